package app.prefs

/** Which store holds a key: the default preferences, the encrypted ones, or neither. */
enum class FlagState { DEFAULT, ENCRYPTED, NONE }
