package testsupport

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/** What a device gives the app before it starts: the key store, and Firebase set up from its options. */
fun installDeviceServices(app: Application) {
    FakeAndroidKeyStore.install()
    if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(
        app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build()
    )
}
