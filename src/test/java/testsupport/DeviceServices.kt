/*
 * Prepares a Robolectric application the way a device would, before the app's code runs.
 */
package testsupport

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * What a device gives the app that Robolectric doesn't: the key store, and the content providers that the
 * manifest declares (FirebaseInitProvider sets Firebase up from the app's own values).
 */
fun installDeviceServices(app: Application) {
    FakeAndroidKeyStore.install()
    // Reads the providers the manifest declares for the app's own package, or none if the list is
    // null, and creates each by class name, which runs its onCreate.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().forEach {
        Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create()
    }
}
