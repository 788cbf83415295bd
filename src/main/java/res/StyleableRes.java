/*
 * Republishes the generated PatternView attribute array and the positions of its columns, rows and
 * strokeWidth entries under one class that cannot be instantiated.
 */
package res;

/** PatternView's declared attributes (values/ui.xml). */
public final class StyleableRes {
    private StyleableRes() {}

    public static final int[] PatternView = R.styleable.PatternView;
    public static final int PatternView_columns = R.styleable.PatternView_columns;
    public static final int PatternView_rows = R.styleable.PatternView_rows;
    public static final int PatternView_strokeWidth = R.styleable.PatternView_strokeWidth;
}
