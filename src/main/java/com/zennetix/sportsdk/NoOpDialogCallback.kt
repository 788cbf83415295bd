/*
 * Dialog callback that does nothing with the AlertDialog it is given.
 */
package com.zennetix.sportsdk

import android.app.AlertDialog

internal object NoOpDialogCallback : (AlertDialog) -> Unit {

    override fun invoke(dialog: AlertDialog) {}
}
