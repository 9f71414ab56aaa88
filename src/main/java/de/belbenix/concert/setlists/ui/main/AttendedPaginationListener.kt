package de.belbenix.concert.setlists.ui.main

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the list is scrolled to its last item, unless a page is loading or
 * all totalCount items are there.
 */
abstract class AttendedPaginationListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    abstract val totalCount: Int

    abstract val isLoading: Boolean

    abstract fun loadMoreItems()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val itemCount = layoutManager.itemCount
        if (!isLoading && itemCount < totalCount && layoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
            loadMoreItems()
        }
    }
}
