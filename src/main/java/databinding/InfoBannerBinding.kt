/*
 * Binds the banner's text view from an already inflated view, looking it up once when bind is
 * called.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zennetix.core_wrapper.R

/** The info banner inside activity_main_web_view.xml. */
class InfoBannerBinding private constructor(private val rootView: View) : ViewBinding {
    val infoBannerText: TextView = rootView.findViewById(R.id.infoBannerText)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(rootView: View): InfoBannerBinding = InfoBannerBinding(rootView)
    }
}
