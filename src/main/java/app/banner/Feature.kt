/*
 * Base type for banner features ordered by an integer priority, with start, stop, enable and
 * disable hooks and a BannerConfig. The comparison helpers compare priority only. BaseFeature
 * fixes priority at 1 with a replaceable default BannerConfig.
 */
package app.banner

import com.zennetix.sportsdk.utils.BannerConfig

abstract class Feature {
    abstract val priority: Int

    abstract val bannerConfig: BannerConfig
    abstract fun start()
    abstract fun stop()
    abstract fun onEnable()
    abstract fun onDisable()

    open fun isLessThan(other: Feature): Boolean = this.priority < other.priority

    open fun isGreaterThan(other: Feature): Boolean = this.priority > other.priority

    open fun hasSamePriority(other: Feature): Boolean = this.priority == other.priority

    abstract class BaseFeature : Feature() {
        override val priority: Int = 1
        override var bannerConfig: BannerConfig = BannerConfig()
    }
}
