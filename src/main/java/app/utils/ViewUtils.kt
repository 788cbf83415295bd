/*
 * Small view, context and analytics helpers shared by the screens: visibility toggles, a non-null
 * context check and click-event logging.
 */
package app.utils

import android.content.Context
import android.view.View
import app.config3.Config
import com.zennetix.sportsdk.MainWebViewActivity
import extensions.logAnalyticsEvent

/**
 * GONE frees the views' space in the layout, unlike INVISIBLE.
 */
fun hideViews(views: List<View>) = views.forEach { it.visibility = View.GONE }

fun showViews(views: List<View>) = views.forEach { it.visibility = View.VISIBLE }

/** Extension form of extensions.isValidUrl. */
fun String.isValidUrl(): Boolean = extensions.isValidUrl(this)

/** The fragment's context, which it must have once attached. */
fun safeContext(context: Context?): Context =
    context ?: throw IllegalStateException("Fragment is not attached to a context")

/** Logs a tap on a native login link (register, forgot password) as a named event. */
fun MainWebViewActivity.logClickEvent(config: Config, name: String) =
    logAnalyticsEvent(this, config, name)
