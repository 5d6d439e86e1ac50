/*
 * Describes a fixed 30-to-30 frame-rate range as a capture feature with no capability constraint.
 */
package unnamed;

import android.util.Range;

public final class FpsRangeFeature extends CaptureFeature {
	/**
	 * Built once in the static initializer with equal lower and upper bounds.
	 */
	public static final Range fpsRange;

	static {
		Integer fps = 30;
		fpsRange = new Range<>(fps, fps);
	}

	@Override
	public final CaptureCapability getConstraint() {
		return null;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FpsRangeFeature").append("(minFps=").append(fpsRange.getLower()).append(", maxFps=").append(fpsRange.getUpper());
		builder.append(')');
		return builder.toString();
	}
}
