/*
 * Holds two metadata keys created once at class load under fixed string names. One is typed to
 * TagCollection and the other to Integer.
 */
package unnamed;

public abstract class CameraTags {
    public static final MetadataKey tagBundleKey;
    public static final MetadataKey useCaseCameraStateTagKey;

    static {
        tagBundleKey = MetadataKeys.create("camerax.tag_bundle", ClassRefs.of(TagCollection.class));
        useCaseCameraStateTagKey = MetadataKeys.create("use_case_camera_state.tag", ClassRefs.of(Integer.class));
    }
}
