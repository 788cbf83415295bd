/*
 * Flow error handler that drops every error without logging or emitting anything.
 */
package com.zennetix.sportsdk

import kotlinx.coroutines.flow.FlowCollector

internal class FlowErrorIgnorer {

    @Suppress("UnusedPrivateMember")
    suspend operator fun <T> invoke(collector: FlowCollector<T>, error: Throwable) {
    }
}
