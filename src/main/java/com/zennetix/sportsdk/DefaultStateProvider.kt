/*
 * Returns a new WebviewPermissionHandler on each call, so no instance is shared.
 */
package com.zennetix.sportsdk

import app.webview.permission.WebviewPermissionHandler

internal object DefaultStateProvider : () -> WebviewPermissionHandler {

    override fun invoke(): WebviewPermissionHandler {
        return WebviewPermissionHandler()
    }
}
