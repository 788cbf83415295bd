/*
 * Builds a two-button alert inside a DialogFragment, so it survives configuration changes; the
 * positive button hands the context to FileShareHelper.sendLogs.
 */
package debug

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.banner.FileShareHelper

/** Debug builds: offers to send the app's logs by mail. */
class DebugLogsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Debug logs")
            .setPositiveButton("Send logs") { _, _ -> FileShareHelper.sendLogs(requireContext()) }
            .setNegativeButton("Close", null)
            .create()

    companion object {
        // The tag under which the fragment manager holds the dialog; every call to show adds a new
        // instance.
        const val TAG = "DebugLogsDialog"

        fun show(fragmentManager: FragmentManager) {
            DebugLogsDialog().show(fragmentManager, TAG)
        }
    }
}
