/*
 * Copies R.anim ids when the class is initialised, so the three enter names hold one value and the
 * three exit names another.
 */
package app.res;

/** Fragment transition animations the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class AnimRes {
    /**
     * Private constructor: only the static fields are used.
     */
    private AnimRes() {}

    public static final int enter = R.anim.enter_anim;
    public static final int enterAnim = R.anim.enter_anim;
    public static final int enter_anim = R.anim.enter_anim;
    public static final int exit = R.anim.exit_anim;
    public static final int exitAnim = R.anim.exit_anim;
    public static final int exit_anim = R.anim.exit_anim;
}
