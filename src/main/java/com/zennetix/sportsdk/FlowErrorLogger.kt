/*
 * Logs each flow error with its stack trace under the tag "Flow", and emits nothing.
 */
package com.zennetix.sportsdk

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class FlowErrorLogger {

    suspend operator fun <T> invoke(collector: FlowCollector<T>, error: Throwable) {
        Log.e("Flow", error.message, error)
    }
}
