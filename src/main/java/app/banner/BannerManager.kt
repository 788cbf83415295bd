/*
 * Shows one banner at a time for a queue of prioritised features. The queue lives in the companion
 * object, so every BannerManager instance shares it. addListener compares a new feature with the
 * queue head to decide whether it takes over the banner, waits disabled, or only restyles it.
 * removeListener removes a feature. If that feature is the head, the banner first animates to its
 * end colour, stays for three seconds and hides, and then the next head is shown and re-enabled.
 * View changes are posted with runOnUiThread.
 */
package app.banner

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zennetix.sportsdk.MainWebViewActivity
import com.zennetix.sportsdk.utils.BannerConfig
import app.config3.ColorParser
import res.R
import java.util.Timer
import java.util.TimerTask

/**
 * A class for managing the banner shown on the android client.
 *
 */
class BannerManager(context: Context) {

    /**
     * Throws ClassCastException if the context is not that activity.
     */
    val activity: MainWebViewActivity = context as MainWebViewActivity
    /**
     * May be null, and then the text and background colours fall back to the white and black
     * resources.
     */
    private val settings = activity.configOrNull()
    private val bannerLayout by lazy { activity.binding.infoBannerLayout }
    private val bannerBinding by lazy { activity.binding.infoBanner }

    companion object {
        /**
         * The setter is private, so callers outside this class can read the shared queue but
         * cannot replace it.
         */
        var queue = FeatureQueue()
            private set
    }

    fun addListener(feature: Feature) {
        // With an empty queue the feature becomes the head and is shown and started at once.
        if (queue.isEmpty()) {
            queue.enqueue(feature)
            showFeature(feature)
        } else {
            val runningFeature = queue.asQueue().first()
            when {
                // The newcomer takes the banner and the old head is disabled but stays queued, so
                // showNext can enable it again later.
                feature.isLessThan(runningFeature) -> {
                    queue.enqueue(feature)
                    showFeature(feature)
                    runningFeature.onDisable()
                }

                // The feature waits in the queue disabled and is not started.
                feature.isGreaterThan(runningFeature) -> {
                    queue.enqueue(feature)
                    feature.onDisable()
                    return
                }

                // Same priority only refreshes the style and text, without changing visibility and
                // without calling start.
                feature.hasSamePriority(runningFeature) -> {
                    showIfFirst(feature)
                    return
                }

                else -> return
            }
        }
        // Reached only from the empty-queue and isLessThan branches.
        feature.start()
    }

    /**
     * With animated true the banner animates and lingers before hiding; with false it hides at
     * once.
     */
    fun removeListener(feature: Feature, animated: Boolean) {
        if (queue.isEmpty()) return

        // Removing the head waits until the banner is hidden, and only then is the next feature
        // shown.
        if (feature == queue.asQueue().first()) {
            setVisible(animated, feature.bannerConfig) {
                queue.removeIfPresent(feature)
                feature.stop()
                showNext()
            }
        } else {
            // A feature that is not the head leaves without touching the banner.
            queue.removeIfPresent(feature)
            feature.stop()
        }
    }

    private fun showFeature(feature: Feature) {
        if (!isFirstInQueue(feature)) return
        val bannerConfig = feature.bannerConfig
        activity.runOnUiThread { showStyled(bannerConfig) }
    }

    private fun showIfFirst(feature: Feature) {
        if (!isFirstInQueue(feature)) return
        val bannerConfig = feature.bannerConfig
        activity.runOnUiThread { applyStyle(bannerConfig) }
    }

    /**
     * Compares priority, not identity, so any feature with the head's priority counts as first.
     */
    private fun isFirstInQueue(feature: Feature) =
        feature.hasSamePriority(queue.asQueue().first())

    /**
     * Calls onEnable to re-enable a head that addListener disabled when something else took over.
     */
    private fun showNext() {
        if (queue.isEmpty()) return
        val runningFeature = queue.asQueue().first()
        showFeature(runningFeature)

        runningFeature.onEnable()
    }

    /**
     * Same styling as showStyled but leaves visibility unchanged.
     */
    private fun applyStyle(bannerConfig: BannerConfig) {
        val textContent = bannerBinding.infoBannerText
        textContent.typeface = bannerConfig.typeface
        textContent.setTextColor(run {
                val  color = ColorParser.parse(settings?.style?.colors?.white)
                color ?: ContextCompat.getColor(bannerBinding.root.context, R.color.white)
        })
        textContent.setBackgroundColor(run {
                val  color = ColorParser.parse(settings?.style?.colors?.black)
                color ?: ContextCompat.getColor(bannerBinding.root.context, R.color.black)
        })
        textContent.text = bannerConfig.text
    }

    private fun showStyled(bannerConfig: BannerConfig) {
        val textContent = bannerBinding.infoBannerText
        textContent.typeface = bannerConfig.typeface
        textContent.setTextColor(run {
                val  color = ColorParser.parse(settings?.style?.colors?.white)
                color ?: ContextCompat.getColor(bannerBinding.root.context, R.color.white)
        })
        textContent.setBackgroundColor(run {
                val  color = ColorParser.parse(settings?.style?.colors?.black)
                color ?: ContextCompat.getColor(bannerBinding.root.context, R.color.black)
        })

        textContent.text = bannerConfig.text
        bannerLayout.visibility = View.VISIBLE
    }

    private fun animateToComplete(color: Int?, text: String?, completion: (() -> Unit)?) {
        val textContent: TextView = bannerBinding.infoBannerText
        val endColor = color ?: Color.GREEN
        val endText = text ?: activity.resources.getString(R.string.done)
        // Falls back to 0, transparent black, when the background is not a ColorDrawable.
        val colorFrom = textContent.backgroundColor()
        // A configured color is a resource id; the fallback is already a color value
        val colorTo = if (color != null) endColor.resolveColor() else endColor

        // The property name makes ObjectAnimator call setBackgroundColor. ArgbEvaluator blends
        // each channel from colorFrom to colorTo over 500 ms.
        val objectAnimator =
            ObjectAnimator.ofObject(textContent, "backgroundColor", ArgbEvaluator(), colorFrom, colorTo)
        objectAnimator.duration = 500
        objectAnimator.repeatCount = 0
        objectAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}

            // The text changes only after the colour finishes, and a cancelled animation never
            // runs completion.
            override fun onAnimationEnd(animator: Animator) {
                textContent.text = endText
                completion?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {}

        })
        objectAnimator.start()
    }

    private fun View.backgroundColor(): Int = (background as? ColorDrawable)?.color ?: 0

    private fun Int.resolveColor(): Int {
        return activity.getColor(this)
    }

    private fun setVisible(
        visible: Boolean,
        bannerConfig: BannerConfig,
        completion: (() -> Unit)?
    ) {
        activity.runOnUiThread {
            if (visible) {
                animateToComplete(bannerConfig.backgroundColor, bannerConfig.text) {
                    // Keep the completed banner on screen for a while before hiding it
                    val timer = Timer()
                    // TimerTask runs on the timer's own thread, so the hide after 3000 ms is
                    // posted back to the UI thread.
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // The timer's thread ends once its only task has run.
                            timer.cancel()
                            activity.runOnUiThread {
                                bannerLayout.visibility = View.GONE

                                completion?.invoke()
                            }
                        }
                    }, 3000)
                }
            } else {
                bannerLayout.visibility = View.GONE
                completion?.invoke()
            }
        }
    }

}
