/*
 * Tests FeatureMatcher, which pairs requested features with offered ones and returns the offers in
 * request order, or null when no full pairing exists; an empty request gives an empty list. The
 * cases show an offer must share the request's id and have at least its rank, that a policy clash
 * or a count mismatch fails the match, and that metadata keys are registered by name with their
 * types.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class CameraFeatureTest {
    static FeatureDescriptor feature(int id, int rank, ConflictPolicy policy) {
        return new FeatureDescriptor(id, new CaptureCapability(rank), policy);
    }

    static ArrayList<FeatureDescriptor> list(FeatureDescriptor... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Offers two features with id 1, at ranks 2 and 1 under different policies, and one with id 2.
     */
    final FeatureMatcher matcher = new FeatureMatcher();
    final FeatureDescriptor first = feature(1, 2, ConflictPolicy.DEFAULT);
    final FeatureDescriptor second = feature(1, 1, ConflictPolicy.SHARED);
    final FeatureDescriptor other = feature(2, 1, ConflictPolicy.EXCLUSIVE);

    @Test
    public void matchesFeaturesAndDeclaresKeys() {
        matcher.add(first);
        matcher.add(other);
        // The id-2 request with rank 0 takes the rank-1 offer and the SHARED id-1 request takes
        // the DEFAULT rank-2 offer, so the result follows request order.
        assertEquals(Arrays.asList(other, first),
                matcher.findMatchingOrder(list(feature(2, 0, ConflictPolicy.DEFAULT), feature(1, 2, ConflictPolicy.SHARED))));
        assertTrue(matcher.findMatchingOrder(list()).isEmpty());

        assertSame(CameraTags.tagBundleKey, MetadataKey.REGISTRY.get("camerax.tag_bundle"));
        assertEquals(TagCollection.class, CameraTags.tagBundleKey.type);
        assertSame(CameraTags.useCaseCameraStateTagKey, MetadataKey.REGISTRY.get("use_case_camera_state.tag"));
        assertEquals(Integer.class, CameraTags.useCaseCameraStateTagKey.type);
        assertEquals(30, (int) (Integer) FpsRangeFeature.fpsRange.getUpper());
    }

    @Test
    public void refusesSizeMismatchPolicyClashAndLowRank() {
        matcher.add(first);
        matcher.add(second);
        assertNull(matcher.findMatchingOrder(list(feature(1, 0, ConflictPolicy.DEFAULT))));
        // Only the first offer has rank 2, so the rank-2 request takes it whatever the order.
        assertEquals(Arrays.asList(second, first),
                matcher.findMatchingOrder(list(feature(1, 1, ConflictPolicy.DEFAULT), feature(1, 2, ConflictPolicy.DEFAULT))));
        // No offer reaches rank 3, two EXCLUSIVE requests clash, and id 2 is not offered in this
        // test, so each returns null.
        assertNull(matcher.findMatchingOrder(list(feature(1, 3, ConflictPolicy.DEFAULT), feature(1, 1, ConflictPolicy.DEFAULT))));
        assertNull(matcher.findMatchingOrder(list(feature(1, 1, ConflictPolicy.EXCLUSIVE), feature(1, 1, ConflictPolicy.EXCLUSIVE))));
        assertNull(matcher.findMatchingOrder(list(feature(1, 1, ConflictPolicy.DEFAULT), feature(2, 1, ConflictPolicy.DEFAULT))));
    }
}
