/*
 * Copies R.bool ids; the three gradient names all hold the use_gradient_buttons id, so they read
 * the same boolean.
 */
package app.res;

/** Build switches the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class BoolIds {
    /**
     * Private constructor: the class only holds constants.
     */
    private BoolIds() {}

    public static final int ENABLE_LOCATION = R.bool.enable_location;
    public static final int USE_CACHED_REMOTE_CONFIG = R.bool.use_cached_remote_config;
    public static final int gradientButtons = R.bool.use_gradient_buttons;
    public static final int gradientButtonsEnabled = R.bool.use_gradient_buttons;
    public static final int use_gradient_buttons = R.bool.use_gradient_buttons;
}
