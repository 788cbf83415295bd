/*
 * Gives layout ids under two naming styles. Snake_case names match the resource file, while
 * camelCase names can point to a differently named file, e.g. loginOptionPicker to
 * fragment_login_option_picker and quickPinLogin to fragment_quick_pin_login.
 */
package app.res;

/** Layouts the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class LayoutRes {
    /**
     * Private constructor keeps the class a pure holder of constants.
     */
    private LayoutRes() {}

    public static final int dismissible_webview_layout = R.layout.dismissible_webview_layout;
    /**
     * A camelCase alias of fragment_login_methods_selection.
     */
    public static final int fragmentLoginMethodsSelection = R.layout.fragment_login_methods_selection;
    public static final int fragment_account_validation = R.layout.fragment_account_validation;
    public static final int fragment_external_link = R.layout.fragment_external_link;
    public static final int fragment_login = R.layout.fragment_login;
    public static final int fragment_pattern_login = R.layout.fragment_pattern_login;
    /**
     * From here on most names are camelCase aliases, e.g. webLayout reads web_layout and radioItem
     * reads radio_item.
     */
    public static final int inputDialog = R.layout.input_dialog;
    public static final int linearButtons = R.layout.linear_buttons;
    public static final int loginOptionPicker = R.layout.fragment_login_option_picker;
    public static final int patternPoint = R.layout.pattern_point;
    public static final int quickPinLogin = R.layout.fragment_quick_pin_login;
    public static final int radioItem = R.layout.radio_item;
    public static final int scrollButtons = R.layout.scroll_buttons;
    public static final int settingsLayout = R.layout.settings_layout;
    public static final int webLayout = R.layout.web_layout;
}
