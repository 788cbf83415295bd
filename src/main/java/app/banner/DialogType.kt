/*
 * A plain two-value enum with no fields; DEFAULT covers every dialog except INAPPROPRIATE_DEVICE.
 */
package app.banner

/** What the shown dialog is about; AlertDialogHelper remembers it until the dialog closes. */
enum class DialogType {
    DEFAULT,
    INAPPROPRIATE_DEVICE
}
