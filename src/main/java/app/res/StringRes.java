/*
 * Gives each string id one or more Java names in three styles: upper-case, camelCase and
 * snake_case. Fields that share a resource hold the same int, e.g. CANCEL and cancel both read
 * R.string.cancel, so either can be passed to getString. Every value is read from R when the class
 * is initialised.
 */
package app.res;

/** Strings the code names, as static ints for Kotlin and the Java bindings. Several names can lead to one resource. */
public final class StringRes {
    /**
     * Never instantiated; only the static ids are used.
     */
    private StringRes() {}

    /**
     * Upper-case names come first. Some have a snake_case twin further down with the same id, such
     * as CAMERA_DOCUMENTS_ACCESS, CANCEL, OK and USER_DECLINED_TITLE. The others, like
     * LOCATION_DECLINED_MESSAGE, appear only once.
     */
    public static final int CAMERA_DOCUMENTS_ACCESS = R.string.camera_documents_access;
    public static final int CANCEL = R.string.cancel;
    public static final int LOCATION_DECLINED_MESSAGE = R.string.location_declined_message;
    public static final int OK = R.string.ok;
    public static final int UNKNOWN_APPS_PERMISSION = R.string.unknown_apps_permission;
    public static final int USER_DECLINED_MESSAGE = R.string.user_declined_message;
    public static final int USER_DECLINED_TITLE = R.string.user_declined_title;
    /**
     * camelCase names can differ from the resource name, e.g. appName reads app_name and
     * configNotLoaded reads config_not_loaded.
     */
    public static final int appName = R.string.app_name;
    public static final int appSubmitAlertMessage = R.string.app_submit_alert_message;
    public static final int biometric = R.string.biometric;
    public static final int biometric_prompt_button = R.string.biometric_prompt_button;
    public static final int biometric_prompt_header = R.string.biometric_prompt_header;
    public static final int biometric_prompt_text = R.string.biometric_prompt_text;
    public static final int biometric_prompt_text_suffix = R.string.biometric_prompt_text_suffix;
    public static final int broken_link_message = R.string.broken_link_message;
    public static final int camera_documents_access = R.string.camera_documents_access;
    public static final int cancel = R.string.cancel;
    public static final int configNotLoaded = R.string.config_not_loaded;
    public static final int default_app_name = R.string.default_app_name;
    /**
     * hintWithAppName and messageWithAppName are camelCase aliases of hint_with_app_name and
     * message_with_app_name.
     */
    public static final int hintWithAppName = R.string.hint_with_app_name;
    public static final int login_error = R.string.login_error;
    public static final int login_method_biometric = R.string.login_method_biometric;
    public static final int login_method_default = R.string.login_method_default;
    public static final int login_method_keep_logged_in = R.string.login_method_keep_logged_in;
    public static final int login_method_pattern = R.string.login_method_pattern;
    public static final int login_method_pin = R.string.login_method_pin;
    public static final int login_title = R.string.login_title;
    public static final int lost_password = R.string.lost_password;
    public static final int messageWithAppName = R.string.message_with_app_name;
    public static final int no = R.string.no;
    public static final int ok = R.string.ok;
    public static final int pattern_login_error_message = R.string.pattern_login_error_message;
    public static final int pin_login_error_message = R.string.pin_login_error_message;
    public static final int registration = R.string.registration;
    /**
     * securityFeaturePopup and security_feature_popup hold the same id; securityFeatureConfirm has
     * no snake_case twin in this class.
     */
    public static final int securityFeatureConfirm = R.string.security_feature_confirm;
    public static final int securityFeaturePopup = R.string.security_feature_popup;
    public static final int security_feature_popup = R.string.security_feature_popup;
    public static final int thankYou = R.string.thank_you;
    public static final int user_declined_title = R.string.user_declined_title;
    public static final int warning = R.string.warning;
    /**
     * yes and no have no upper-case forms, unlike ok and OK.
     */
    public static final int yes = R.string.yes;
}
