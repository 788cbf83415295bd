/*
 * Turns each configuration result into work on the MainWebViewActivity it holds, run on the main
 * thread and chosen by the result's type; any other result type is ignored.
 */
package com.zennetix.sportsdk

import app.config2.ConfigSource.ConfigResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class StateListener(private val activity: MainWebViewActivity) : (ConfigResult) -> Unit {

    override fun invoke(newState: ConfigResult) {
        // Each call starts a new main-dispatcher coroutine, so invoke returns at once and the
        // activity calls below run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            when (newState) {
                is ConfigResult.UpdatedResult ->
                    with(activity) {
                        // The config is applied before refresh, so the reload uses it.
                        MainWebViewActivity.getWebViewHelperOf(this).applyConfig(newState.config)
                        MainWebViewActivity.getWebViewHelperOf(this).refresh()
                    }

                is ConfigResult.LoadedResult ->
                    with(activity) {
                        val application = getApplication()
                        // The Sdk is started with the loaded config before the config is stored on
                        // the activity and the setup, start and resume steps run.
                        Sdk.getInstance().start(newState.config, application)

                        MainWebViewActivity.setConfigOf(this, newState.config)
                        MainWebViewActivity.showNativeSetupScreen(this)
                        onStartCommon()
                        onResumeCommon()
                    }

                is ConfigResult.CachedResult ->
                    with(activity) {
                        // Shows the update dialog only when the cached update differs from the
                        // current one; a null overlayController shows nothing.
                        if (MainWebViewActivity.getConfigOf(this).update != newState.config.update) {
                            overlayController?.showDialog(newState.config.update)
                        }
                    }

                is ConfigResult.EmptyResult ->
                    with(activity) {
                        MainWebViewActivity.showInfoToastOf(this)
                    }

                else -> Unit
            }
        }
    }
}
