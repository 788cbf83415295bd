/*
 * Times named startup steps and sends them, together with OS and device entries, to the web page
 * as a script. recordEvent keeps at most one open event in pendingEvents. Each new call closes the
 * open event with the time elapsed since it began, then opens the new one. finish closes the last
 * event and stops further recording. injectMetrics serializes the collected list into a
 * DOMContentLoaded listener once, and only when the feature flag is on.
 */
package performance

import android.os.Build
import android.util.Log
import android.webkit.WebView

import com.zennetix.sportsdk.Sdk
import com.google.gson.Gson

import java.util.PriorityQueue

import util.tag

object PerformanceReporter {
    /**
     * Starts with OS and device entries, and timed events are appended after them.
     */
    private val defaultEvents = mutableListOf(
        PerformanceEvent(
            "nativeOS", "Android ${Build.VERSION.RELEASE}"
        ),
        PerformanceEvent(
            "nativeDevice", "${Build.MANUFACTURER} ${Build.MODEL}"
        )
    )

    private val pendingEvents = PriorityQueue<String>()
    private var lastEventTime: Long = 0
    private var flushed = false

    fun finish() {
        if (!flushed) {
            // Recording a placeholder gives the last real event its duration, and poll then drops
            // the placeholder.
            recordEvent("")
            pendingEvents.poll()
            flushed = true
        }
    }

    fun recordEvent(event: String) {
        if (flushed) return
        val currentTime = System.currentTimeMillis()
        val lastEvent = pendingEvents.peek()
        lastEvent?.let {
            // Example: an event opened at 1000 ms and closed at 1450 ms is stored with 450
            // milliseconds.
            val elapsedTime = currentTime - lastEventTime
            defaultEvents += PerformanceEvent(it, elapsedTime, "millisecond")
            pendingEvents.poll()
        }
        lastEventTime = currentTime
        pendingEvents.add(event)
    }

    private var metricsInjected = false

    /**
     * The JSON is built when this runs, so the page receives only events recorded before
     * injection.
     */
    fun injectMetrics(webView: WebView) {
        if (metricsInjected) {
            return
        }
        // A null config, missing flag or false leaves metricsInjected false, so a later call can
        // still inject.
        Sdk.config?.features?.performanceTimeMetrics?.let { enabled ->
            if (enabled) {
                val jsDomMetrics = """
                document.addEventListener('DOMContentLoaded', (event) => {
                    console.log("DOM fully loaded and parsed");
                    window.Sportsbook?.sendMessage('PERFORMANCE_METRIC', ${Gson().toJson(defaultEvents)});
                })
            """.trimIndent()
                Log.d(tag, jsDomMetrics)
                webView.evaluateJavascript(jsDomMetrics, null)
                metricsInjected = true
            }
        }
    }
}
