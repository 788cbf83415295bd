/*
 * Runs the app's update flow from the update model in the config and shows a prompt in a
 * non-cancelable dialog on the main web view activity. Constructing the handler registers it as
 * the activity's overlay controller and starts checkUpdate at once. That check may first hand the
 * user over to a Google Play install of the app. It then picks one path: do nothing, delegate a
 * forced update to AppUpdateChecker, or build the dialog. The dialog's main button either opens
 * the store listing, or downloads the APK with DownloadManager and later installs it once a stored
 * completion flag is set. applyUpdate must set apkFile before startDownload or installApk run, and
 * showDialog must set binding and updateDialog before the refresh methods can update the dialog.
 */
package app.update

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.startActivity
import androidx.core.content.FileProvider

import app.config3.ColorParser
import app.config3.Config
import app.config3.UpdateModel
import app.banner.FontSet
import app.prefs.PrefKey
import app.prefs.PrefsManager
import app.res.R
import app.settings.SettingsFragment
import app.ui.binding.LinearButtonsBinding as LayoutUpdateBinding
import styling.ButtonStyler
import display.dpToPxFloat
import drawable.GradientDrawableFactory
import appupdate.AppUpdateChecker

import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.Sdk
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

import kotlin.system.exitProcess

/**
 * onLater runs when the handler is dismissed without ever having shown a dialog, onDone runs when
 * a shown dialog is dismissed, and onUpdateRequested runs after a Play in-app update is started.
 */
class UpdateHandler(
    val context: Context,
    private val config: Config,
    private val onDone: (() -> Unit)? = null,
    private val onLater: (() -> Unit)? = null,
    private val onUpdateRequested: (() -> Unit)? = null
) {
    /**
     * The context must be a MainWebViewActivity, otherwise construction fails with a
     * ClassCastException.
     */
    private val activity = context as MainWebViewActivity
    /**
     * One builder is reused by every showDialog call, and each call gives it a freshly inflated
     * view before create().
     */
    private val dialogBuilder = AlertDialog.Builder(activity)
    private val settingsStoreLazy = lazy { PrefsManager(context) }
    /**
     * Lazy, so the checker is only built when a forced in-app update is actually requested.
     */
    private val controllerLazy = lazy { AppUpdateChecker(activity, config) }

    private var settingsFragment: SettingsFragment? = null
    /**
     * Set once in init from config.update; isForced, isSkippedVersion, startDownload and the
     * button handlers always read this construction-time model.
     */
    private val updateInfo: UpdateModel

    //For Force upgrade APK download
    private var apkFile: File = File("", "")
    private var apkFileName = ""
    private var updateView: View? = null
    private var binding: LayoutUpdateBinding? = null

    //Update dialog
    private var updateDialog: AlertDialog? = null

    private val settings get() = settingsStoreLazy.value
    private val controller get() = controllerLazy.value
    /**
     * Derived from the construction-time model, so it can differ from the type of a model later
     * passed to checkUpdate.
     */
    private val isForced get() = updateInfo.updateType == UpdateModel.UpdateType.ForcedUpdate

    /**
     * The primary constructor's init, which already calls checkUpdate, runs before
     * settingsFragment is assigned, so the first check sees it as null.
     */
    constructor(settingsFragment: SettingsFragment, context: Context, config: Config, onDone: (() -> Unit)?, onLater: (() -> Unit)?):
            this(context, config, onDone, onLater){
        this.settingsFragment = settingsFragment
    }

    init {
        // Must be assigned before checkUpdate below, because applyUpdate and isForced read it.
        updateInfo = config.update
        activity.overlayController = this
        if (updateView == null) {
            updateView = View(activity)
        }
        // The update dialog can therefore appear while the handler is still being constructed.
        checkUpdate(updateInfo)
    }

    /**
     * fromSettingsMenu lets an optional update be shown again even if the user skipped that
     * version.
     */
    fun checkUpdate(update: UpdateModel, fromSettingsMenu: Boolean = false){
        Log.d("Update", update.toString())

        removeConflictingPackage(update.googlePlay)

        // The dismiss callback only runs on the early-return paths, where updateDialog is still
        // null, so it ends up calling onLater.
        applyUpdate(update, fromSettingsMenu) {
            dismissDialog()
        }
    }

    /**
     * All four conditions must hold: migration is flagged, the running package differs from the
     * Play package, that package is installed, and launching it succeeds. Only then is the
     * uninstall prompt started and the process killed.
     */
    private fun removeConflictingPackage(googlePlay: UpdateModel.GooglePlayConfig) {
        if (googlePlay.migratedToGooglePlay) {
            if (context.applicationContext.packageName != googlePlay.pkg) {
                if (isPackageInstalled(googlePlay.pkg)) {
                    if (launchPackage(googlePlay.pkg)) {
                        uninstallSelf()
                        exitApp()
                    }
                }
            }
        }
    }

    /**
     * The parameter shadows the field: the update type comes from the parameter, but the in-app
     * update switch is read from the construction-time model.
     */
    private fun applyUpdate(updateInfo: UpdateModel, fromSettingsMenu: Boolean, onDismiss: () -> Unit) {
        val type = updateInfo.updateType
        // 1. Nincs elérhető frissítés → kilépünk, nincs mit tennünk
        if (type == UpdateModel.UpdateType.NoAvailableUpdate) {
            onDismiss()
            return
        }

        // 2. Optional update, nem fromSettingsMenu, de user már skippelte → kilépünk, nincs mit tennünk
        if (type == UpdateModel.UpdateType.OptionalUpdate &&
            !fromSettingsMenu && isSkippedVersion()
        ) {
            onDismiss()
            return
        }

        // 3. Play Store in-app update elérhető → delegáljuk a kontrollernek
        if (this.updateInfo.googlePlay.inAppUpdate && type == UpdateModel.UpdateType.ForcedUpdate) {
            controller.startInAppUpdate()
            onUpdateRequested?.invoke()
        } else {
            // Előkészítjük az APK fájlt a manuális letöltéshez
            apkFileName = apkFileName(updateInfo.latestVersion)
            // From Q onward the app-specific external Downloads directory is used, which needs no
            // storage permission; older versions write into the shared public Downloads directory.
            apkFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    apkFileName
                )
            } else {
                File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    apkFileName
                )
            }

            // Any earlier dialog is dismissed first, so repeated checks do not stack dialogs on
            // the activity.
            updateDialog?.dismiss()
            showDialog(isForced = type == UpdateModel.UpdateType.ForcedUpdate)
        }
    }

    /**
     * Returns false only when NameNotFoundException is thrown; any other exception from starting
     * the activity propagates to the caller.
     */
    private fun launchPackage(packageName: String): Boolean {
        return try {
            val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(packageName)
            context.startActivity(launchIntent)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun uninstallSelf() {
        val packageURI: Uri = Uri.parse("package:" + context.packageName)
        val uninstallIntent: Intent = Intent(Intent.ACTION_DELETE, packageURI)
        context.startActivity(uninstallIntent)
    }

    /**
     * Presence test: getPackageInfo throws NameNotFoundException for a package that is not
     * installed, which maps to false.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        val packageManager: PackageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    /**
     * For appName "Foo" and version "2.1" this gives "/Foo_v_2.1.apk", and a null version gives
     * "/Foo_v_null.apk". File(parent, child) joins the leading slash onto the Downloads directory.
     */
    private fun apkFileName(versionNumber: String?): String{
        return "/${Sdk.instance.sdkParams.appName}_v_" + versionNumber + ".apk"
    }

    /*
    * Installs the downloaded apk, asking for the install permission first if needed
    */
    fun installApk() {
        //If user did not have unknown_app_source enabled, request permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            // Uses request code 40124 and returns without installing, so the user must press
            // install again afterwards. When opened from settings, the stored skipped version is
            // cleared and the fragment navigates back.
            activity.requestPermissions(arrayOf(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), 40124)
            settingsFragment?.let {
                settings.put(PrefKey.USER_SKIPPED_UPDATE_BUILD_NUMBER, null)
                it.navigateBack()
            }
            return
        }
        //Define Intent
        val promptInstall = Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        try {
            // For new file provider install
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider that covers apkFile's directory; a
                // mismatch throws and ends in the catch below.
                val apkUri = FileProvider.getUriForFile(activity,
                    Sdk.instance.sdkParams.fileProviderAuthority,
                    apkFile) ?: Uri.parse("")
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                promptInstall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                promptInstall.setData(apkUri)
            } else {//Support for lower versions pre Nougat
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                promptInstall.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            }
            // Request code 40125; any result is delivered to the activity, not to this handler.
            activity.startActivityForResult(promptInstall, 40125)
        } catch (e: Exception) {
            // Failures are logged, sent to Crashlytics with the app version and file name, and
            // shown to the user as a long toast.
            Log.e("UpdateHandler", "Error with startActivityForResult: " + e.message)
            val text: String = e.toString()
            FirebaseCrashlytics.getInstance().log("Error on APK install. " + text + " VersionNumber: " + Sdk.instance.sdkParams.versionName + " " + Sdk.instance.sdkParams.versionCode + " FileName: " + apkFileName)
            Toast.makeText(activity, "Error on APK install, please try again. $e", Toast.LENGTH_LONG).show()
        }
    }



    /**
     * Starts download using download manager
     */
    fun startDownload() {
        // A null latest version leaves an empty suffix in the notification title.
        val versionNumber = updateInfo.latestVersion ?: ""
        val request = DownloadManager.Request(Uri.parse(updateInfo.link))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setTitle(Sdk.instance.sdkParams.appName + " " + versionNumber)
        request.setDescription("Downloading..")
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setMimeType("application/vnd.android.package-archive")
        // Writes to apkFile as chosen by applyUpdate. This class only reads the download-complete
        // preference and never sets it.
        request.setDestinationUri(Uri.fromFile(apkFile))

        // get download service and enqueue file
        val manager: DownloadManager =
            activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The download id returned by enqueue is not kept, so progress is not tracked here.
        manager.enqueue(request)
    }

    /*
    * Shows the update dialog
    * */
    fun showDialog(isForced: Boolean = this.isForced) {
        if(!isActivityAlive()){
            return
        }
        // A new binding replaces the previous one, so later refresh calls act on the most recently
        // shown dialog.
        binding = LayoutUpdateBinding.inflate(activity.layoutInflater)
        updateView = binding!!.root

        dialogBuilder.setView(updateView)
        // Not cancelable, so only the two buttons can close it.
        dialogBuilder.setCancelable(false)
        updateDialog = dialogBuilder.create()
        updateDialog?.show()

        binding?.progressBar?.visibility = View.GONE
        ButtonStyler.style(binding!!, config.style.colors)

        applyFonts()
        applyColors()
        bindButtons(isForced)

        // If an earlier download already finished, the dialog goes straight to the install prompt
        // instead of the update message.
        if (isDownloadComplete()){
            refreshDialog(isForced)
        }
        else{
            showUpdateMessage(isForced)
        }
    }

    private fun isActivityAlive(): Boolean {
        return activity != null && !activity.isFinishing()
    }

    /*
    * Whether the user skipped the build number of this update
    */
    private fun isSkippedVersion(): Boolean {
        // Compares the stored build number with latestVersion. The empty-string default never
        // equals a null latestVersion, so an update without a version is never treated as skipped.
        return settings.getString(PrefKey.USER_SKIPPED_UPDATE_BUILD_NUMBER, "") == updateInfo.latestVersion
    }

    private fun exitApp(){
        (context as Activity).finish()
        // exitProcess kills the process at once, so no code after a call to exitApp runs.
        exitProcess(0)
    }

    private fun isDownloadComplete(): Boolean{
        return settings.getBoolean(PrefKey.FORCE_UPGRADE_APK_DOWNLOAD_COMPLETE, false)
    }

    /**
     * Hides both buttons while downloading, and since the dialog cannot be cancelled, the user
     * waits until a refresh shows the install prompt.
     */
    fun showDownloadPrompt(){
        binding?.apply {
            statusText.text = activity.resources.getString(R.string.download_in_progress)
            textView.text = activity.resources.getString(R.string.download_note)
            progressBar.visibility = View.VISIBLE
            secondaryButton.visibility = View.GONE
            tertiaryButton.visibility = View.GONE
        }
    }


    /**
     * Rebuilds the install prompt using the forced flag of the construction-time model.
     */
    fun refresh() = refreshDialog(isForced)

    /** Shows the dialog for a changed update config. */
    fun showDialog(update: UpdateModel) = checkUpdate(update)

    /**
     * Displays download or install prompt
     */
    fun refreshDialog(isForced: Boolean = false){
        if(updateDialog == null){
            showDialog(isForced)
            return
        }
        updateDialog?.show()
        binding?.apply {
            root.visibility = View.VISIBLE
            statusText.text = activity.resources.getString(R.string.download_Title)
            this.textView.text = activity.resources.getString(R.string.download_update_message)
            //Set install button visible, hide progress bar
            progressBar.visibility = View.GONE
            secondaryButton.visibility = View.VISIBLE
            tertiaryButton.visibility = View.VISIBLE
            tertiaryButton.text = activity.resources.getString(R.string.install)
        }
        // Overrides the message set just above, so a forced update shows download_available
        // instead.
        binding?.textView?.text =
            if (isForced) activity.resources.getString(R.string.download_available)
            else activity.resources.getString(R.string.download_update_message)
        val secondaryButtonText =
            if (isForced) activity.resources.getString(R.string.exit) else activity.resources.getString(
                R.string.later
            )
        binding?.secondaryButton?.let { it.text = secondaryButtonText }
    }

    /**
     * A null dialog means none was ever shown, so onLater runs; otherwise the dialog is dismissed
     * while the activity is alive and onDone runs.
     */
    fun dismissDialog(){
        if (updateDialog == null) {
            onLater?.invoke()
        } else {
            if(isActivityAlive()){
                updateDialog?.dismiss()
            }
            onDone?.invoke()
        }
    }

    /*
    * Fills the update dialog with the update available message
    * */
    fun showUpdateMessage(isForced: Boolean = false){
        // The second line reads, for version 2.1, as the "new" text, then "2.1", then the
        // "available" text, followed by the changes text on a new line.
        val line1String =
            activity.resources.getString(R.string.download_update_notification_New) + " " + activity.resources
                .getString(R.string.download_optional_title)
        val line2String =
            (activity.resources.getString(R.string.download_update_notification_New) + " "
                    + updateInfo.latestVersion + " " + activity.resources
                .getString(R.string.download_update_available_notification) + "\n"
                    + activity.resources.getString(R.string.download_changes))
        binding?.statusText?.text = line1String
        binding?.textView?.text = line2String
        binding?.tertiaryButton?.text = activity.resources.getString(R.string.download_Button)

        val secondaryButton =
            if (isForced) activity.resources.getString(R.string.exit) else activity.resources.getString(
                R.string.later)
        binding?.secondaryButton?.let { it.text = secondaryButton }
    }

    /**
     * Each color is parsed from the config and falls back to its resource color when the parser
     * returns null.
     */
    private fun applyColors() {
        binding?.let {
            val rootView = it.root
            val statusText = it.statusText
            val textView = it.textView
            val negativeButton = it.secondaryButton
            val positiveButton = it.tertiaryButton

            rootView.setBackgroundColor(ColorParser.parseColor(config.style.colors.forceUpgradeViewBackground) ?: getColor(context, R.color.force_upgrade_view_background))
            statusText.setTextColor(ColorParser.parseColor(config.style.colors.forceUpgradeTitleTextColor) ?: getColor(context, R.color.force_upgrade_title_text))
            textView.setTextColor(ColorParser.parseColor(config.style.colors.forceUpgradeMessageTextColor) ?: getColor(context, R.color.force_upgrade_message_text))
            negativeButton.setTextColor(ColorParser.parseColor(config.style.colors.forceUpgradeNegativeButtonTextColor) ?: getColor(context, R.color.force_upgrade_negative_button_text))
            negativeButton.setBackgroundColor(ColorParser.parseColor(config.style.colors.forceUpgradeNegativeButtonBackgroundColor) ?: getColor(context, R.color.force_upgrade_negative_button_background))
            positiveButton.setTextColor(ColorParser.parseColor(config.style.colors.forceUpgradePositiveButtonTextColor) ?: getColor(context, R.color.force_upgrade_positive_button_text))

            // With the is_buyer flag the positive button gets a rounded base layer with a
            // left-to-right two-color gradient drawn over it. The background tint is cleared so it
            // does not recolor the layers.
            if (context.resources.getBoolean(R.bool.is_buyer)) {

                val layerBackground =
                    GradientDrawableFactory.createGradientDrawable(
                        fillColor = ColorParser.parseColor(Sdk.instance.config?.style?.colors?.transparent) ?: getColor(context, R.color.transparent),
                        cornerRadius = 6f.dpToPxFloat
                    )

                val layerMain = GradientDrawableFactory.createGradientDrawable(
                    fillColor = 0,
                    strokeWidth = 0f,
                    strokeColor = 0,
                    fillColorList = listOf(
                        ColorParser.parseColor(Sdk.instance.config?.style?.colors?.gradientPositiveButtonLeft) ?: getColor(context, R.color.gradient_positive_button_left),
                        ColorParser.parseColor(Sdk.instance.config?.style?.colors?.gradientPositiveButtonRight) ?: getColor(context, R.color.gradient_positive_button_right)
                    )
                )
                val layerList = LayerDrawable(arrayOf(layerBackground, layerMain))
                positiveButton.background = layerList
                positiveButton.backgroundTintList = null
            } else {
                positiveButton.setBackgroundColor(ColorParser.parseColor(config.style.colors.forceUpgradePositiveButtonBackgroundColor) ?: getColor(context, R.color.force_upgrade_positive_button_background))
            }
        }
    }

    private fun applyFonts() {
        val fontSet = FontSet(context)
        binding?.let {
            it.statusText.typeface = fontSet.titleTypeface
            it.textView.typeface = fontSet.textTypeface
            it.secondaryButton.typeface = fontSet.ctaButtonTypeface
            it.tertiaryButton.typeface = fontSet.ctaButtonTypeface
        }
    }

    /**
     * The forced flag is captured when the listeners are bound, not read at click time.
     */
    private fun bindButtons(isForced: Boolean) {
        binding?.secondaryButton?.setOnClickListener { onLaterClick(isForced, this, it) }
        binding?.tertiaryButton?.setOnClickListener { onUpdateClick(this, it) }
    }

    /**
     * For a forced update the process exits here, so the skipped version is only stored for
     * optional updates.
     */
    private fun onLaterClick(isForced: Boolean, handler: UpdateHandler, it: View){
        if(isForced){
            if(handler.isActivityAlive()){
                updateDialog?.dismiss()
            }
            handler.activity.finishAndRemoveTask()
            exitProcess(0)
        }
        settings.put(PrefKey.USER_SKIPPED_UPDATE_BUILD_NUMBER, handler.updateInfo.latestVersion)
        handler.dismissDialog()
    }

    private fun onUpdateClick(handler: UpdateHandler, it: View){
        if (handler.updateInfo.googlePlay.migratedToGooglePlay) {
            // Falls back to the running package when no Play package is configured. The market
            // link opens the store app, and the https page is used if no activity can handle it.
            val packageName: String = if (handler.updateInfo.googlePlay.pkg.isNotEmpty()) handler.updateInfo.googlePlay.pkg else context.packageName
            try {
                startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")), null);
            } catch (e: ActivityNotFoundException) {
                startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")), null)
            }
            exitApp()
        }
        else{
            //Below API 33 writing the apk to external storage needs the storage permission
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && handler.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // Request code 20123. The click stops here, so after granting the permission the
                // user must press the button again to start the download.
                handler.activity.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 20123)
            }
            else{
                // The same button either installs a finished download or starts a new one and
                // switches the dialog to the in-progress view.
                if(handler.isDownloadComplete()){
                    installApk()
                }
                else{
                    handler.startDownload()
                    handler.showDownloadPrompt()
                }
            }
        }
    }
}
