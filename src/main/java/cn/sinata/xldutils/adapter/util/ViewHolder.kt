package cn.sinata.xldutils.adapter.util

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// Item holder that caches the child views looked up by id.
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    val context: Context
        get() = itemView.context

    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    // Untyped form: bind(id) gives a View.
    @JvmName("bindView")
    fun bind(id: Int): View = bind<View>(id)

    fun setText(id: Int, text: CharSequence?): ViewHolder {
        bind<TextView>(id).text = text
        return this
    }
}
