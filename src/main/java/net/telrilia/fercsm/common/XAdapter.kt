/*
 * A base for list adapters. It keeps its own copy of the rows, and subclasses build each row view
 * through getHolder and ViewHolder. getHolder stores the holder in the row view's tag so a
 * recycled row finds it again, and the holder caches child views by id so each findViewById runs
 * once per row view.
 */
package net.telrilia.fercsm.common

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/** A list adapter over a list of T; subclasses build rows with getHolder. */
abstract class XAdapter<T>(val context: Context) : BaseAdapter() {
    private val list = ArrayList<T>()

    /**
     * The rows are copied into the adapter's own list, so later changes to data are not seen until
     * setData is called again.
     */
    fun setData(data: List<T>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    override fun getCount() = list.size

    override fun getItem(position: Int): T = list[position]

    /**
     * The id is just the position, so ids are not stable across setData calls.
     */
    override fun getItemId(position: Int) = position.toLong()

    class ViewHolder(val convertView: View) {
        // Maps a view id to the child found for it, filled on first lookup.
        private val views = SparseArray<View>()

        @Suppress("UNCHECKED_CAST")
        fun <V : View> getView(@IdRes id: Int): V =
                (views[id] ?: convertView.findViewById<View>(id).also { views.put(id, it) }) as V
    }

    companion object {
        /** Reuses the holder of a recycled row, or inflates the layout for a new one. */
        fun getHolder(context: Context, convertView: View?, parent: ViewGroup, @LayoutRes layoutId: Int): ViewHolder =
                convertView?.tag as? ViewHolder
                        ?: ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)).also { it.convertView.tag = it }
    }
}
