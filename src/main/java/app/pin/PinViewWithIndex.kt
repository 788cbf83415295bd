/*
 * Pairs a PIN input field with an integer index.
 */
package app.pin

import app.banner.PinInputField

data class PinViewWithIndex(
    val pinIndex: Int,
    val pinView: PinInputField
)
