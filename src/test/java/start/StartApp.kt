/*
 * Boots the app under Robolectric with native graphics and reports what it shows. It installs
 * device services, creates MainWebViewActivity, and lets main-looper tasks and background threads
 * run for about three seconds. It then prints the application, the activity state, the web view
 * URL and the visible fragments, and draws the decor view into a PNG.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.zennetix.sportsdk.MainWebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit
import testsupport.installDeviceServices

/**
 * The start command (mvn -Pstart test): boots the manifest's Application and launcher activity in
 * Robolectric, prints what a user would see and writes target/start-window.png. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        installDeviceServices(app)
        val controller = Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        // Lets the config loader and the page timers run as they would after launch.
        repeat(30) {
            // Each round advances the main looper by 100 ms and then sleeps as long so background
            // threads get real time; 30 rounds make about three seconds.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        val activity = controller.get()
        val webView = activity.binding.mainWebView
        val shadowWebView = shadowOf(webView)
        println("== App started")
        println("Application: ${activity.application.javaClass.name}")
        println("Activity:    ${activity.javaClass.name} (${activity.lifecycle.currentState})")
        // When url is null, the base URL of the last loadDataWithBaseURL is printed instead.
        println("Web view URL: ${webView.url ?: shadowWebView.lastLoadDataWithBaseURL?.baseUrl}")
        println("Fragments:   ${activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass.simpleName }}")
        val decor = activity.window.decorView
        // createBitmap needs positive sides, so a decor view not yet measured still gives a 1 by 1
        // bitmap.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative, so the file lands under target in the working directory.
        val png = File("target/start-window.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window PNG:  ${png.absolutePath}")
    }
}
