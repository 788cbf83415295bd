/*
 * Declares a callback that receives permission names and whether all were granted.
 */
package app.webview.permission

interface PermissionCallback {
    fun onPermissionResult(permissions: Array<out String>, allGranted: Boolean) {
        // Default implementation
    }
}
