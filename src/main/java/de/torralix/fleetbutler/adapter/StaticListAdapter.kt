/*
 * Base for fixed lists: it feeds the given entries through the paging base as page 1 and shows
 * each as one text line from getText, with taps passed to the item click listener.
 */
package de.torralix.fleetbutler.adapter

import android.content.Context
import android.view.ViewGroup

/**
 * A paginated list whose entries are all known: they are its first page, one line each.
 */
abstract class StaticListAdapter<T>(private val entries: List<T>) : PaginatedAdapter<T, TextRowViewHolder>() {

    abstract fun getText(context: Context, item: T): String?

    override fun loadPage(context: Context, page: Int) {
        // Any later page is empty, which ends paging: with three entries, page 1 adds three, page
        // 2 adds none.
        onPageLoaded(context, page, if (page == 1) entries else emptyList())
    }

    override fun onCreateEntryViewHolder(parent: ViewGroup) =
        TextRowViewHolder.create(parent, android.R.layout.simple_list_item_1)

    override fun onBindEntryViewHolder(holder: TextRowViewHolder, position: Int) {
        val item = mEntries[position]
        holder.text1.text = getText(holder.itemView.context, item)
        holder.itemView.setOnClickListener { mOnItemClickListener?.onItemClick(it, item) }
    }
}
