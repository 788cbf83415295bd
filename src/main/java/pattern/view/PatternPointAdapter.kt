package pattern.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

class PatternPointAdapter(
    private val context: Context,
    private val itemList: List<View?>
) : BaseAdapter() {
    override fun getCount(): Int = itemList.size
    override fun getItem(position: Int): Any? = itemList[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Each position has its own point view, so a recycled convertView is not used. The cast
        // fails on a null list entry or a non-PatternPointView.
        return itemList[position] as PatternPointView
    }
}
