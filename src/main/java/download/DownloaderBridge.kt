/*
 * Holds the file name, MIME type and blob URL from prepare until the page calls back with that
 * blob's base64 data, then saves the data and opens the saved file.
 */
package download

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import app.banner.FileShareHelper
import java.io.File

/**
 * "DownloadFileBlobData" interface of the page: the blob prepared by the htcmd download command
 * comes back as a data URL, is saved under its file name and opened.
 */
class DownloaderBridge(private val context: Context, private val webView: WebView) {
    private var fileName = ""
    private var mimeType = ""
    private var url = ""

    fun prepare(fileName: String, mimeType: String, url: String) {
        this.fileName = fileName
        this.mimeType = mimeType
        this.url = url
    }

    @JavascriptInterface
    fun getBase64FromBlobData(base64Data: String, blobUrl: String) {
        // Only the most recently prepared blob is accepted; a newer prepare makes the callback for
        // an older one be ignored.
        if (blobUrl != url) {
            Log.d("DownloaderBridge", "no download prepared for $blobUrl")
            return
        }
        FileShareHelper.saveBase64Pdf(context, base64Data, fileName, mimeType)
        // JavaScript interface calls arrive off the main thread, so opening the file is posted to
        // the web view's thread.
        webView.post { FileShareHelper.openFile(context, File(context.filesDir, fileName), mimeType) }
    }
}
