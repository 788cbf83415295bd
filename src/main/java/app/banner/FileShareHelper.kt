/*
 * Writes base64 file data to the app's private files, opens a file in another app through a
 * FileProvider URI, reads the app version name, and shares a logcat dump through an email chooser.
 * openFile and sendLogs both build content URIs with the package name as authority, so a
 * FileProvider under that authority must cover the directories they use. sendLogs uses
 * getAppVersionName and the name lookup from ResourceLookup to build the mail subject.
 */
package app.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import app.res.StringResources
import com.zennetix.sportsdk.Sdk
import java.io.File
import java.io.IOException

object FileShareHelper {

    @Suppress("DEPRECATION")
    @Throws(IOException::class)
    fun saveBase64Pdf(
        context: Context,
        base64PDF: String,
        fileName: String,
        mimeType: String
    ) {
        // MODE_PRIVATE replaces any existing file of the same name in the internal files
        // directory; use closes the stream even when decoding or writing throws.
        context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
            // A leading data-URL prefix for the given type is stripped first, e.g.
            // "data:application/pdf;base64,AAAA" becomes "AAAA"; Base64.decode throws
            // IllegalArgumentException on malformed input.
            it.write(
                Base64.decode(
                    base64PDF.replace("^data:$mimeType;base64,".toRegex(), ""),
                    Base64.DEFAULT
                )
            )
            it.flush()
        }
    }

    fun getAppVersionName(context: Context): String {
        // Any failure is logged and yields an empty string, so the caller always gets a String.
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName
        } catch (e: Exception) {
            Log.e("javaClass", e.toString())
            ""
        }
    }

    fun openFile(context: Context, file: File, mimeType: String) {
        // A missing file is skipped without notice.
        if (file.exists()) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            // getUriForFile throws IllegalArgumentException when no provider under this authority
            // covers the file's directory.
            val fileUri = FileProvider.getUriForFile(
                context, context.applicationContext.packageName, file
            )
            intent.setDataAndType(fileUri, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Checking for a handler first shows a toast naming the file instead of throwing
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                Toast.makeText(
                    context,
                    context.resources.getString(
                        StringResources.no_app_to_open_file,
                        file.name
                    ),
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    fun sendLogs(context: Context) {
        // Returns without doing anything unless logging is enabled in the SDK parameters.
        if (!Sdk.instance.sdkParams.isLoggingEnabled) return
        val logsDir = File(context.getExternalFilesDir(null), "app_logs")
        if (!logsDir.exists()) {
            logsDir.mkdirs()
        }
        val destinationFile = File(logsDir, "logs.txt")
        // The old dump is removed so each share contains only the current logcat output.
        destinationFile.delete()
        try {
            // logcat dumps the log to the file and exits (-d); the file is complete before it is
            // shared.
            Runtime.getRuntime().exec("logcat -d -f " + destinationFile.absolutePath).waitFor()
        } catch (e: IOException) {
            // An exec failure is only printed, and the share still goes ahead with whatever file
            // exists.
            e.printStackTrace()
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("vnd.android.cursor.dir/email")
        val logsUri: Uri = FileProvider.getUriForFile(
            context,
            context.packageName,
            destinationFile
        )
        // This grant names the app's own package; the receiving app gets read access from the flag
        // on the intent.
        context.grantUriPermission(
            context.packageName,
            logsUri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        )
        intent.putExtra(Intent.EXTRA_STREAM, logsUri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The subject reads "<app name> <version> logs", e.g. "MyApp 1.2.0 logs", where the name
        // comes from the string resource "appNameFromCI" or else app_name.
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            "${
                ResourceLookup.getResourceValue(
                    context,
                    "appNameFromCI",
                    String::class.java,
                    context.getString(StringResources.app_name)
                ) as String
            } ${getAppVersionName(context)} logs"
        )
        // Needed because the context may not be an activity, and starting from a non-activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(Intent.createChooser(intent, "Send logs via email"), null)
    }
}
