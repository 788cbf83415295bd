/*
 * navigationIcon equals ic_navigation and navigationIconAlternate equals ic_navigation_alternate,
 * so either spelling resolves to the same drawable.
 */
package app.res;

/** Drawables the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class DrawableRes {
    /**
     * Not instantiable.
     */
    private DrawableRes() {}

    public static final int ic_navigation = R.drawable.ic_navigation;
    public static final int ic_navigation_alternate = R.drawable.ic_navigation_alternate;
    public static final int navigationIcon = R.drawable.ic_navigation;
    public static final int navigationIconAlternate = R.drawable.ic_navigation_alternate;
}
