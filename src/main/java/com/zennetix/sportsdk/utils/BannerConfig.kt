/*
 * Holds a banner's text, colors and typeface, with defaults from app color resources and the
 * default typeface.
 */
package com.zennetix.sportsdk.utils

import android.graphics.Typeface
import androidx.annotation.Keep
import app.res.ColorRes

@Keep
data class BannerConfig (val text: String = "",
                          val textColor: Int = ColorRes.bannerText,
                          val typeface: Typeface? = Typeface.DEFAULT,
                          val backgroundColor: Int = ColorRes.bannerBackground)
