/*
 * Holds a RecyclerView row and reaches the row's views through an EmptyStateBinding bound to its
 * root view.
 */
package app.login3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EmptyStateBinding

class LoginMethodViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val binding = EmptyStateBinding.bind(view)
}
