/*
 * Shows the login methods of picker type as a list of radio-button rows, with colors from the
 * config or resource defaults. Only one row can be checked at a time, tracked by
 * lastSelectedPosition. Tapping a row reports the method through onLoginMethodPicked. If the
 * picker list has fewer than two entries, creating a view holder reports the first entry through
 * onLoginOptionChosen instead. The adapter implements GalreViaCallback itself, so both reports
 * reach the delegate through its own overrides.
 */
package app.galrevia

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.banner.FontSet
import app.config3.ColorParser
import app.config3.Config
import app.loginmethod.LoginMethodItem
import app.loginmethod.LoginMethods
import app.loginmethod.MethodType
import app.res.ColorRes
import app.res.LayoutRes

/**
 * Acts as its own GalreViaCallback and forwards both callbacks to delegate, so rows report
 * through one path.
 */
class GalreViaAdapter(
    private val delegate: GalreViaCallback,
    val context: Context,
    private val config: Config,
) : RecyclerView.Adapter<GalreViaViewHolder>(), GalreViaCallback {

    /**
     * -1 matches no position, so no row starts checked. A tap stores the tapped row's position
     * here.
     */
    private var lastSelectedPosition = -1
    /**
     * Built on first use. Row count, labels and tap lookups all read its PICKER list by position,
     * so they index the same data.
     */
    private val pickerMethods by lazy { LoginMethods(context, config) }

    override fun onLoginMethodPicked(method: LoginMethodItem) =
        delegate.onLoginMethodPicked(method)

    override fun onLoginOptionChosen(option: LoginMethodItem) = delegate.onLoginOptionChosen(option)

    /**
     * The single-option check runs on every view holder creation, so with one entry each new
     * holder repeats the onLoginOptionChosen report.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalreViaViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            LayoutRes.radioItem, parent, false
        )
        // With fewer than two options the first one is chosen right away
        if (pickerMethods.get(MethodType.PICKER).size < 2) {
            onLoginOptionChosen(pickerMethods.get(MethodType.PICKER)[0])
        }
        return GalreViaViewHolder(view)
    }

    override fun onBindViewHolder(holder: GalreViaViewHolder, position: Int) =
        holder.binding.run {
            // Each color comes from the config when ColorParser.parse returns a value and falls
            // back to the resource color when it returns null.
            radioButton.buttonTintList =
                ColorStateList.valueOf(
                    ColorParser.parse(config.style.colors.galreViaRowRadioButtonColor)
                        ?: ContextCompat.getColor(holder.binding.root.context, ColorRes.radioTintDefault)
                )
            labelView.setTextColor(
                ColorParser.parse(config.style.colors.galreViaRowText)
                    ?: ContextCompat.getColor(holder.binding.root.context, ColorRes.rowTextDefault)
            )
            labelView.text = pickerMethods.get(MethodType.PICKER)[position].label
            labelView.typeface = FontSet(context).textTypeface
            // For example, after a tap on row 2, lastSelectedPosition is 2, so row 2 binds checked
            // and every other row unchecked.
            radioButton.isChecked = position == lastSelectedPosition
            root.setOnClickListener {
                // The position is stored before the rebind so that the full rebind unchecks the
                // row checked before and checks this one. The picked method is then passed on
                // through this adapter's own callback.
                lastSelectedPosition = holder.adapterPosition
                notifyDataSetChanged()
                onLoginMethodPicked(pickerMethods.get(MethodType.PICKER)[holder.layoutPosition])
            }

        }

    override fun getItemCount(): Int {
        return pickerMethods.get(MethodType.PICKER).size
    }
}
