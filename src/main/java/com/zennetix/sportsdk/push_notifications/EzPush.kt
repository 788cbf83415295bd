/*
 * Registers this device for push notifications with one of two back ends, chosen by a config
 * string: an EzPush REST service or an IMS integration. The object is a singleton whose mode,
 * device id and network client are set once by initialize, and every other entry point depends on
 * that setup having run first. In EzPush mode, initialization builds a Retrofit service and sends
 * the Firebase token at once. Later calls launch IO coroutines that post request bodies through
 * apiClient.fetch. In IMS mode no network client is built; the stored IMS fields are combined with
 * the Firebase token and handed to a WebView as a script.
 */
package com.zennetix.sportsdk.push_notifications

import androidx.annotation.Keep
import android.app.Application
import android.util.Log
import android.webkit.WebView
import com.zennetix.sportsdk.CommandParser
import com.google.firebase.messaging.FirebaseMessaging
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import app.config3.SDKConfig
import device.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.banner.ApiClient
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import com.google.gson.GsonBuilder
import kotlinx.coroutines.Dispatchers
import retrofit2.converter.gson.GsonConverterFactory

object EzPush {

    /**
     * Set to true only after every field for the chosen mode has been assigned. It blocks
     * re-initialization and keeps the public methods from reading unassigned lateinit fields.
     */
    private var initialized = false
    /**
     * fetchImsRegistration reads this without checking initialized, so calling it before
     * initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var userRegistrationType: UserRegistrationType
    private lateinit var ezPushApplicationID: String
    private lateinit var ezPushBaseUrl: String
    private lateinit var hwid: String
    private lateinit var apiClient: ApiClient
    private lateinit var service: PushService
    private val gsonBuilder = GsonBuilder()

    /**
     * Stays -1 until IMS initialization stores the configured id.
     */
    private var imsId: Int = -1
    private lateinit var imsApplication: String

    private fun resolveHwid(application: Application): String {
        return AppInfo.hwid(application)
    }

    private fun initializeIms(application: Application, imsId: Int, imsApplication: String) {
        // Once either mode has initialized, further calls do nothing, so the mode cannot be
        // switched at runtime.
        if (initialized) return
        userRegistrationType = UserRegistrationType.IMSIntegration
        this.imsId = imsId
        this.imsApplication = imsApplication
        this.hwid = resolveHwid(application)
        initialized = true
    }

    private fun initializeEzPush(application: Application, appId: String, baseUrl: String) {
        // Logged before the guard, so repeated calls still produce this line.
        Log.d(this::class.java.simpleName, "initialize")
        if (initialized) return

        userRegistrationType = UserRegistrationType.EzPushProject
        ezPushApplicationID = appId
        ezPushBaseUrl = baseUrl
        // apiClient supplies both the Retrofit base URL and the fetch wrapper that every request
        // below goes through.
        apiClient = ApiClient(ezPushBaseUrl)

        val gson = gsonBuilder.create()
        // BASIC logging records the request and response lines, not the bodies.
        val okHttpClient = OkHttpClient().newBuilder().addInterceptor(HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }).build()

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(apiClient.baseUrl)
            .addConverterFactory(gson?.let { GsonConverterFactory.create(it) } ?: GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        service = retrofit.create(PushService::class.java)

        this.hwid = resolveHwid(application)

        // The flag must be set before registerDevice runs, because registerDevice(token) returns
        // early while it is false.
        initialized = true
        registerDevice()
    }

    private fun registerDevice() {
        Log.d(this::class.java.simpleName, "registerDevice")
        // The IMS path never builds apiClient or service, so every network call is guarded by
        // this type check.
        if (userRegistrationType != UserRegistrationType.EzPushProject) return
        Log.d(this::class.java.simpleName, "FirebaseMessaging.getInstance()")
        // The token arrives asynchronously. Nothing is sent if the token is null or the task
        // fails, since no failure listener is attached.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token != null) registerDevice(token)
        }
    }

    /**
     * Registers the device under the given push token (at start-up and on each token refresh).
     */
    fun registerDevice(token: String) {
        // This method is public and may be called on a token refresh, so it rechecks both the flag
        // and the mode before touching the EzPush-only lateinit fields.
        if (!initialized || userRegistrationType != UserRegistrationType.EzPushProject) return
        val registrationId = DeviceRegistrationId(hwid, ezPushApplicationID)
        val registerDeviceBody = RegisterDeviceBody(registrationId, token, "2")

        Log.d(this::class.java.simpleName, "registerDeviceBody: $registerDeviceBody")

        // Each call creates its own scope on the IO dispatcher. The scope is never cancelled, and
        // a SupervisorJob keeps one failed request from cancelling others.
        val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        scope.launch {
            Log.d(this@EzPush::class.java.simpleName, "sendRequest")
            (apiClient.fetch({
                service.registerDevice(registerDeviceBody).await()
            }, "Request error with body: $registerDeviceBody") as? EmptyResponseBody)?.value?.let { response ->
                Log.d(this@EzPush::class.java.simpleName, "respose: $response")
            }
        }
    }

    fun fetchImsRegistration(completion: (IMSRegistrationData?) -> Unit) {
        // In EzPush mode the completion runs synchronously with null. Before initialize has run,
        // reading userRegistrationType throws instead.
        if (userRegistrationType != UserRegistrationType.IMSIntegration) return completion(null)
        // Reading these throws early if the IMS data was never set
        imsApplication
        hwid
        // The completion runs only when the token fetch succeeds with a non-null token; otherwise
        // the caller is never called back.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            if (token != null) {
                val info = IMSRegistrationData(
                    imsId = this.imsId,
                    imsApplication = this.imsApplication,
                    deviceId = this.hwid,
                    pushToken = token,
                    deviceType = "android"
                )
                completion(info)
            }
        }
    }

    fun initialize(application: Application, ezPush: SDKConfig.EzPush) {
        // Any unrecognised integrationType falls back to EzPushProject through fromValue.
        when (UserRegistrationType.fromValue(ezPush.integrationType)) {
            UserRegistrationType.IMSIntegration -> initializeIms(
                application,
                ezPush.imsId,
                ezPush.imsApplication
            )

            UserRegistrationType.EzPushProject -> initializeEzPush(
                application,
                ezPush.key,
                ezPush.url
            )
        }
    }

    fun injectIntoWebView(webView: WebView) {
        // In EzPush mode the completion receives null, so no script is injected.
        fetchImsRegistration { imsRegistration ->
            if (imsRegistration != null) {
                val script = CommandParser.JsBridge.instance.pushRegistrationScript(
                    imsRegistration.imsApplication,
                    imsRegistration.deviceId,
                    imsRegistration.pushToken,
                    imsRegistration.deviceType
                )
                // The call runs inside the Firebase success listener, which the Tasks API invokes
                // on the main thread that WebView requires.
                webView.evaluateJavascript(script, null)
            }
        }
    }

    fun registerPushAsOpened(pushId: String) {
        if (!initialized) {
            println("EzPush.registerPushAsOpened returning because EzPush is not initialized")
            return
        }

        // In IMS mode the call returns silently with no log message.
        if (userRegistrationType != UserRegistrationType.EzPushProject) return

        val notificationOpenedBody = NotificationOpenedBody(hwid, ezPushApplicationID, pushId)
        val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        scope.launch {
            apiClient.fetch({
                service.notificationOpened(notificationOpenedBody).await()
            }, "Request error with body: $notificationOpenedBody")
        }
    }

    fun updateUserId(userId: String) {
        if (!initialized) {
            println("EzPush.updateUserId returning because EzPush is not initialized")
            return
        }

        // As with registerPushAsOpened, IMS mode returns without logging.
        if (userRegistrationType != UserRegistrationType.EzPushProject) return

        val updateUserIdBody = UpdateUserIdBody(DeviceRegistrationId(hwid, ezPushApplicationID), userId)
        val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
        scope.launch {
            apiClient.fetch({
                service.updateUserId(updateUserIdBody).await()
            }, "Request error with body: $updateUserIdBody")
        }
    }

    /**
     * The paths start with "/", so Retrofit resolves them against the host root and drops any path
     * segment in the base URL.
     */
    interface PushService {
        @POST("/pt.openapi.push.devreg/registerDevice/1.0")
        @Headers("Content-Type: application/json")
        fun registerDevice(@Body registrationData: RegisterDeviceBody): Deferred<Response<EmptyResponseBody>>

        @POST("/pt.openapi.push.devreg/updateUserId")
        @Headers("Content-Type: application/json")
        fun updateUserId(@Body userData: UpdateUserIdBody): Deferred<Response<EmptyResponseBody>>

        @POST("/pt.openapi.push/notificationOpened/1.0")
        @Headers("Content-Type: application/json")
        fun notificationOpened(@Body data: NotificationOpenedBody): Deferred<Response<EmptyResponseBody>>
    }

    @Keep
    data class NotificationOpenedBody(val hwid: String, val applicationId: String, val notificationId: String)

    @Keep
    data class EmptyResponseBody(val value: String?)

    @Keep
    data class EzPushTag(val key: String, val value: String)

    @Keep
    data class DeviceRegistrationId(val hwid: String, val applicationId: String)

    /**
     * Gson serializes the property name as it stands, so the JSON key is "_id".
     */
    @Keep
    data class RegisterDeviceBody(val _id: DeviceRegistrationId, val pushToken: String, val platform: String)

    @Keep
    data class UpdateUserIdBody(val deviceRegistrationId: DeviceRegistrationId, val userIdentity: String)

    @Keep
    data class UpdateTagsBody(val deviceRegistrationId: DeviceRegistrationId, val tags: List<EzPushTag>)

    enum class UserRegistrationType {
        EzPushProject,
        IMSIntegration;

        companion object {
            /**
             * Matching is exact and case-sensitive. For example, "Ims" gives IMSIntegration, while
             * "ims" or an empty string gives EzPushProject.
             */
            fun fromValue(value: String): UserRegistrationType {
                return when (value) {
                    "EzPush" -> EzPushProject
                    "Ims" -> IMSIntegration
                    else -> EzPushProject
                }
            }
        }
    }

    /**
     * Built only in fetchImsRegistration, which always sets deviceType to "android".
     */
    data class IMSRegistrationData(
        val imsId: Int,
        val imsApplication: String,
        val deviceId: String,
        val pushToken: String,
        val deviceType: String
    )
}
