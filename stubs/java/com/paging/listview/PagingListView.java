// Stand-in for the PagingListView library: a ListView that asks its listener for more items when scrolled to the end while it has more.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private FrameLayout mLoadingFooter;
    private Pagingable mListener;
    private boolean mHasMoreItems;
    private boolean mLoading;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLoadingFooter = new FrameLayout(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mLoadingFooter.setPadding(padding, padding, padding, padding);
        mLoadingFooter.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // The loading footer counts as an item, so an empty list with more to come asks at once.
                if (totalCount > 0 && first + visibleCount >= totalCount && mHasMoreItems && !mLoading
                        && mListener != null) {
                    mLoading = true;
                    mListener.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable listener) {
        mListener = listener;
    }

    /** Shows the loading footer while there are more items, and hides it otherwise. */
    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            removeFooterView(mLoadingFooter);
        } else if (getFooterViewsCount() == 0) {
            addFooterView(mLoadingFooter, null, false);
        }
    }

    /** Ends a load; new items go to a PagingBaseAdapter. */
    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        setHasMoreItems(hasMoreItems);
        mLoading = false;
        if (newItems != null && !newItems.isEmpty()) {
            ListAdapter adapter = getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter instanceof PagingBaseAdapter) {
                ((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
            }
        }
    }
}
