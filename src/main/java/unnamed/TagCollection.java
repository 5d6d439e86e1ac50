package unnamed;

import java.util.LinkedHashMap;

/** The tags bundled with a camera request, by name: the value type of CameraTags.tagBundleKey. */
public final class TagCollection extends LinkedHashMap<String, Object> {
}
