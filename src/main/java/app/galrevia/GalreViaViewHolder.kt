/*
 * Holds the row view and its RadioItemBinding for GalreViaAdapter.
 */
package app.galrevia

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RadioItemBinding

class GalreViaViewHolder(private val view: View) :
    RecyclerView.ViewHolder(view) {
    val binding: RadioItemBinding = RadioItemBinding.bind(view)
}
