/*
 * Holds string ids and overlaps StringRes: app_name, cancel, warning, security_feature_popup and
 * security_feature_confirm appear in both and hold the same R.string values.
 */
package app.res;

/** Strings (the names the PIN, pattern and file screens use) the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class StringResources {
    private StringResources() {}

    public static final int app_name = R.string.app_name;
    public static final int cancel = R.string.cancel;
    /**
     * The confirm names are camelCase aliases of confirm_action, confirm_message and
     * confirm_question.
     */
    public static final int confirmAction = R.string.confirm_action;
    public static final int confirmMessage = R.string.confirm_message;
    public static final int confirmQuestion = R.string.confirm_question;
    /**
     * The PIN prompts that follow are snake_case, and each name equals its resource name.
     */
    public static final int confirm_current_pin = R.string.confirm_current_pin;
    public static final int confirm_new_pin = R.string.confirm_new_pin;
    public static final int enter_current_pin = R.string.enter_current_pin;
    public static final int incorrect_pattern = R.string.incorrect_pattern;
    public static final int incorrect_pin_attempts = R.string.incorrect_pin_attempts;
    public static final int no_app_to_open_file = R.string.no_app_to_open_file;
    public static final int not_enough_connections = R.string.not_enough_connections;
    public static final int resource_package_anchor = R.string.resource_package_anchor;
    public static final int security_feature_confirm = R.string.security_feature_confirm;
    public static final int security_feature_popup = R.string.security_feature_popup;
    public static final int setup_new_pin = R.string.setup_new_pin;
    public static final int warning = R.string.warning;
}
