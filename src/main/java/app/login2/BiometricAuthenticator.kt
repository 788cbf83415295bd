/*
 * Shows a system biometric prompt over the hosting activity and reports the outcome once through
 * the completion callback. authenticate builds the prompt on the UI thread and gives it a private
 * callback that wraps completion. An error or cancel yields a failed BiometricResponse carrying
 * the error code and message, and a success yields a successful one. A single unrecognised attempt
 * is only logged and leaves the prompt open for another try.
 */
package app.login2

import android.content.Context
import android.util.Log
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.res.StringRes
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.login.BiometricResponse

class BiometricAuthenticator(private val context: Context) {

    fun authenticate(completion: (BiometricResponse) -> Unit){
        // Precondition: context must be a MainWebViewActivity, or this cast throws before any
        // prompt is shown.
        val activity = context as MainWebViewActivity
        // Prompt callbacks, and so completion, run on the UI thread: both the success and the error
        // paths of the callers show fragments and dialogs.
        val executor = ContextCompat.getMainExecutor(activity)
        activity.runOnUiThread {
            val biometricPrompt = BiometricPrompt(activity, executor, BiometricCallback(completion))
            val title =context.resources.getString(StringRes.biometric_prompt_text)+
                    " ${context.resources.getString(StringRes.biometric_prompt_text_suffix)}"


            val promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(context.resources.getString(StringRes.biometric_prompt_header))
                .setSubtitle(title)
                .setNegativeButtonText(context.resources.getString(StringRes.biometric_prompt_button))
                .build()

            biometricPrompt.authenticate(promptInfo)
        }
    }

    private class BiometricCallback(private val completion: (BiometricResponse) -> Unit) : BiometricPrompt.AuthenticationCallback(){

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Log.e("Biometric", "onAuthenticationError: $errorCode $errString")
            completion.invoke(BiometricResponse(false, errorCode, errString.toString()))
        }

        /**
         * completion is not called here, so it fires only from the error or success paths.
         */
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            Log.e("Biometric", "onAuthenticationFailed")
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            completion.invoke(BiometricResponse(true, null))
        }
    }

    companion object

}
