/*
 * Adapter positions are shifted by headerCount(). With a header, position 0 is the header and
 * position p shows mData[p - 1]; without one, positions match mData directly. Assigning headerView
 * refreshes the whole list, and the header view itself becomes the only TYPE_HEADER holder.
 * context is set when the adapter is attached and again on each holder creation.
 */
package cn.sinata.xldutils.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.sinata.xldutils.adapter.util.ViewHolder

/**
 * Adapter over mData with one item layout and an optional header view above the items.
 * onBind and the item click get the position in mData (the header is not counted).
 */
abstract class HFRecyclerAdapter<T>(val mData: ArrayList<T>, private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ITEM = 2
    }

    lateinit var context: Context

    var headerView: View? = null
        /**
         * The JVM setter is renamed so that it does not clash with setHeaderView(View). Java code
         * calls setHeader(null) to remove the header.
         */
        @JvmName("setHeader") set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ((view: View, position: Int) -> Unit)? = null
        /**
         * The JVM setter is renamed so that it does not clash with the setOnItemClickListener
         * function below.
         */
        @JvmName("setItemClickListener") set

    fun setHeaderView(view: View) {
        headerView = view
    }

    fun setOnItemClickListener(listener: (view: View, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    private fun headerCount(): Int = if (headerView == null) 0 else 1

    override fun getItemCount(): Int = mData.size + headerCount()

    /**
     * Example: with a header and 3 items, the count is 4, position 0 is TYPE_HEADER, and positions
     * 1 to 3 are TYPE_ITEM.
     */
    override fun getItemViewType(position: Int): Int =
        if (position < headerCount()) TYPE_HEADER else TYPE_ITEM

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        if (viewType == TYPE_HEADER) {
            // The !! holds because TYPE_HEADER is reported only while headerView is set. A view
            // can have only one parent, so the header is detached from any earlier parent before
            // it is wrapped.
            val header = headerView!!
            (header.parent as? ViewGroup)?.removeView(header)
            if (header.layoutParams == null) {
                // RecyclerView needs layout params on each child. A header built in code without
                // params gets full width and wraps its own height.
                header.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return ViewHolder(header)
        }
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The header view comes ready-made from headerView, so nothing is bound or set on it here.
        if (getItemViewType(position) == TYPE_HEADER) return
        val dataPosition = position - headerCount()
        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured at bind, because inserts and
            // moves shift it. A removed holder reports -1, which gives p < 0 and is skipped.
            val p = holder.adapterPosition - headerCount()
            if (p >= 0) {
                onItemClickListener?.invoke(it, p)
            }
        }
        onBind(holder, dataPosition, mData[dataPosition])
    }
}
