/*
 * A constraint layout holding a web view and a close button that adds itself to a given parent
 * and, when the button is tapped, takes itself out of that parent and destroys the web view.
 * Nothing is shown until attach is called.
 */
package app.banner

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.config3.ColorParser
import app.res.ColorRes
import app.res.IdRes
import app.res.LayoutRes
import com.zennetix.sportsdk.Sdk

class DismissibleWebviewLayout(
    context: Context,
    attributeSet: AttributeSet?=null,
    defStyleAttr: Int = 1,
    private val parentLayout: ViewGroup)
    : ConstraintLayout(context, attributeSet, defStyleAttr) {

    private val closeListener = OnClickListener {
        dismissLayout(it)
    }

    val dismissibleWebviewCloseButton: ImageButton
    val dismissibleWebview: WebView

    init {
        inflate(context, LayoutRes.dismissible_webview_layout, this)
        dismissibleWebviewCloseButton = findViewById(IdRes.dismissible_webview_close_button)
        dismissibleWebview = findViewById(IdRes.dismissible_webview)

        // If the config or its white color is missing, or parsing gives null, the close button is
        // tinted with the white resource.
        val color = Sdk.instance.config?.style?.colors?.white
        val parsedColor: Int? = ColorParser.parse(color)
        dismissibleWebviewCloseButton.backgroundTintList =
            ColorStateList.valueOf(
                parsedColor ?: ContextCompat.getColor(context, ColorRes.white),
            )

        dismissibleWebviewCloseButton.setOnClickListener(closeListener)
    }

    fun attach() {
        parentLayout.addView(this)
    }

    fun destroyWebView() {
        dismissibleWebview.destroy()
    }

    private fun dismissLayout(view: View) {
        // The layout leaves the parent before the web view is destroyed, so no destroyed web view
        // stays in the view hierarchy.
        parentLayout.removeView(this)
        destroyWebView()
    }
}
