package com.zalrilix.android.widgets;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a list is scrolled to its last item, unless a page is loading or
 * the last one is in. mode "verticalListing" watches vertical scrolls, any other horizontal ones.
 */
public abstract class PaginationListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private final String mode;

    public PaginationListener(LinearLayoutManager layoutManager, String mode) {
        this.layoutManager = layoutManager;
        this.mode = mode;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only forward scrolls along the watched axis count. Backward scrolls and zero-distance
        // calls return at once.
        if ((mode.equals("verticalListing") ? dy : dx) <= 0 || isLoading() || isLastPage()) return;
        int first = layoutManager.findFirstVisibleItemPosition();
        // first is -1 when no item is visible. Otherwise the last item is on screen, e.g. first 7
        // plus 3 children reaches 10 items.
        if (first >= 0 && first + layoutManager.getChildCount() >= layoutManager.getItemCount())
            loadMoreItems();
    }

    /**
     * Runs on every forward scroll while the last item shows. isLoading has to turn true before
     * this returns, or the same page is asked for again.
     */
    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
