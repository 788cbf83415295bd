package com.zennetix.sportsdk.repository.data

import androidx.annotation.Keep

/**
 * Represents a font with a family and weight.
 *
 * The `family` property specifies the font family, while the `weight` property specifies the font weight.
 *
 * @property asFontIdentifier The font family and weight in lowercase format.
 */
@Keep
internal data class Font(
    val family: String = "",
    val weight: String = ""
) {
    /**
     * Computed once at construction, e.g. family "Roboto" and weight "Bold" give "roboto_bold".
     */
    val asFontIdentifier = "${family.lowercase()}_${weight.lowercase()}"
}
