/*
 * Maps each constant to the string it is stored under, the lowercase form of the constant name.
 * BIOMETRIC_KEY, DEFAULT_LOGIN_KEY, KEEP_USER_LOGGED_IN_KEY, PATTERN_LOCK_KEY and PIN_NUMBER_KEY
 * double as the login method keys of LoginMethodItem.
 */
package app.prefs

/**
 * The keys PrefsManager stores under. The login-method keys also name the stored login method.
 */
enum class PrefKey(val key: String) {
    AVAILABLE_LANGUAGE_LIST("available_language_list"),
    BIOMETRIC_KEY("biometric_key"),
    CAMERA_KEY("camera_key"),
    DEFAULT_LANGUAGE("default_language"),
    DEFAULT_LOGIN_KEY("default_login_key"),
    FIRST_LAUNCH("first_launch"),
    FORCE_UPGRADE_APK_DOWNLOAD_COMPLETE("force_upgrade_apk_download_complete"),
    FORGOT_DETAILS_URL("forgot_details_url"),
    GEO_RESTRICTION_ALLOWED_COUNTRIES("geo_restriction_allowed_countries"),
    GEO_RESTRICTION_ENABLED("geo_restriction_enabled"),
    KEEP_USER_LOGGED_IN_KEY("keep_user_logged_in_key"),
    LANGUAGE("language"),
    LAUNCH_COUNT("launch_count"),
    MOJITO_VERSION("mojito_version"),
    OPAP_REMEMBER_ME("opap_remember_me"),
    PATTERN_LOCK_KEY("pattern_lock_key"),
    PICKER_SHOWN("picker_shown"),
    PIN_NUMBER_KEY("pin_number_key"),
    POST_NOTIFICATION_KEY("post_notification_key"),
    REGISTRATION_URL("registration_url"),
    SELECTED_LANGUAGE("selected_language"),
    USER_DATA("user_data"),
    USER_SKIPPED_UPDATE_BUILD_NUMBER("user_skipped_update_build_number");

    /**
     * Returns the same value as key. Changing a key string moves where its value is looked up, so
     * data stored under the old name would no longer be read.
     */
    fun keyName(): String = key
}
