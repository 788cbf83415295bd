package com.zennetix.sportsdk.repository.data

import androidx.annotation.Keep

/**
 * Represents a collection of fonts.
 *
 * This class provides a type-safe structure for organizing our font ids.
 *
 * @property titleFont The font style for titles, typically used for headings and prominent text.
 * @property navigationTextFont The font style for navigation elements, ensuring clarity and consistency in navigation components.
 * @property subTitleFont The font style for subtitles, used for secondary headings or descriptive text.
 * @property textFont The primary font style for body text, ensuring readability across the app.
 * @property buttonFont The font style for button labels, ensuring consistent typography for interactive elements.
 * @property ctaButtonFont The font style for call-to-action buttons, emphasizing their importance with a distinct style.
 * @property pinErrorFont The font style for error messages related to pin-related actions.
 * @property numberFont The font style for numerical content, ensuring clarity and readability for numbers and digits.
 */
@Keep
internal data class Fonts(
    val titleFont: Font? = null,
    val navigationTextFont: Font? = null,
    val subTitleFont: Font? = null,
    val textFont: Font? = null,
    val settingsSectionHeaderFont: Font? = null,
    val settingsOptionFont: Font? = null,
    val buttonFont: Font? = null,
    val ctaButtonFont: Font? = null,
    val pinErrorFont: Font? = null,
    val numberFont: Font? = null,
)
