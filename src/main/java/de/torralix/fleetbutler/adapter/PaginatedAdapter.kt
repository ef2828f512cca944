package de.torralix.fleetbutler.adapter

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

/**
 * A list that loads its entries a page at a time: a loading row closes the list while more pages
 * may come, and binding it at the end loads the next page. View type 0 is an entry, 1 the
 * loading row.
 */
abstract class PaginatedAdapter<T, VH : ViewHolder> : RecyclerView.Adapter<ViewHolder>() {

    fun interface OnItemClickListener<T> {
        fun onItemClick(view: View?, item: T)
    }

    protected val mEntries = mutableListOf<T>()
    protected var mOnItemClickListener: OnItemClickListener<T>? = null
    private var mPage = 0
    private var mHasMore = true
    private var mLoading = false
    private var mEmptyState: View? = null
    // The context handed to the latest request: an answer that brings another one is out of date.
    private var mRequest: Context? = null

    abstract fun loadPage(context: Context, page: Int)

    abstract fun onCreateEntryViewHolder(parent: ViewGroup): VH?

    abstract fun onBindEntryViewHolder(holder: VH, position: Int)

    fun setOnItemClickListener(listener: OnItemClickListener<T>) {
        mOnItemClickListener = listener
    }

    /**
     * Sets the layout manager and loads the first page; later pages load when the loading row
     * at the end is shown.
     */
    fun applyScrollListener(recyclerView: RecyclerView, layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
        if (mPage == 0) loadMore(recyclerView.context)
    }

    fun applyEmptyState(recyclerView: RecyclerView, emptyState: View?) {
        mEmptyState = emptyState
        updateEmptyState()
    }

    fun reload(context: Context, animated: Boolean) {
        mPage = 0
        mHasMore = true
        mLoading = false
        mEntries.clear()
        notifyDataSetChanged()
        loadMore(context)
    }

    fun loadMore(context: Context) {
        if (mLoading || !mHasMore) return
        mLoading = true
        mRequest = ContextWrapper(context)
        loadPage(mRequest!!, mPage + 1)
    }

    fun onPageLoaded(context: Context, page: Int, entries: List<T>) {
        if (context !== mRequest || page != mPage + 1) return
        mLoading = false
        mPage = page
        mHasMore = entries.isNotEmpty()
        mEntries.addAll(entries)
        notifyDataSetChanged()
        updateEmptyState()
    }

    fun onPageLoadFailed(context: Context, page: Int) {
        if (context !== mRequest) return
        mLoading = false
        mHasMore = false
        notifyDataSetChanged()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        mEmptyState?.visibility = if (mEntries.isEmpty() && !mHasMore) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = mEntries.size + if (mHasMore) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < mEntries.size) 0 else 1

    open fun onCreateLoadingViewHolder(parent: ViewGroup): ViewHolder = object : ViewHolder(ProgressBar(parent.context)) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        if (viewType == 0) onCreateEntryViewHolder(parent)!! else onCreateLoadingViewHolder(parent)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            onBindEntryViewHolder(holder as VH, position)
        } else if (position != 0) {
            // Posted: a page may arrive at once, and the list can't change while it is laid out.
            holder.itemView.post { loadMore(holder.itemView.context) }
        }
    }
}
