// Stand-in for com.chanven.lib.cptr.PtrFrameLayout (Ultra pull-to-refresh with load-more, an AAR):
// a frame around one content view. Pulling down at the top starts a refresh when the PtrHandler
// allows it; reaching the end of a RecyclerView content with load-more on asks for more.
package com.chanven.lib.cptr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * The header is shown and hidden only by toggling its visibility, and neither the header nor the
 * content ever follows the finger, whereas the library scrolls them by the pull distance.
 * Load-more works here only when the content view is a RecyclerView, and no footer is added.
 */
public class PtrFrameLayout extends FrameLayout {

    private PtrHandler ptrHandler;
    private OnLoadMoreListener loadMoreListener;
    private View headerView;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;
    private boolean refreshing;
    private int loadingMinTime;
    private long loadStart;
    private float downY;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            maybeLoadMore();
        }
    };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        hasMore = true;
        View content = getContentView();
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).removeOnScrollListener(scrollListener);
            if (enable) {
                ((RecyclerView) content).addOnScrollListener(scrollListener);
            }
        }
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    private boolean pullToRefresh = true;

    /** Whether pulling the list down starts a refresh. */
    public void setPullToRefresh(boolean pullToRefresh) {
        // This stub stores the value but never reads it. In the library, true starts the refresh
        // while still pulling, once the offset passes the refresh height, and false waits for the
        // release.
        this.pullToRefresh = pullToRefresh;
    }

    public void setLoadingMinTime(int millis) {
        loadingMinTime = millis;
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            header.setVisibility(GONE);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void autoRefresh() {
        beginRefresh();
    }

    private void beginRefresh() {
        if (refreshing || ptrHandler == null) {
            return;
        }
        refreshing = true;
        loadStart = SystemClock.uptimeMillis();
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
        }
        ptrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        long wait = Math.max(0, loadStart + loadingMinTime - SystemClock.uptimeMillis());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                if (headerView != null) {
                    headerView.setVisibility(GONE);
                }
            }
        }, wait);
    }

    void maybeLoadMore() {
        View content = getContentView();
        if (!loadMoreEnable || !hasMore || loadingMore || loadMoreListener == null || content == null) {
            return;
        }
        if (!content.canScrollVertically(1)) {
            loadingMore = true;
            loadStart = SystemClock.uptimeMillis();
            loadMoreListener.loadMore();
        }
    }

    public void loadMoreComplete(final boolean hasMore) {
        long wait = Math.max(0, loadStart + loadingMinTime - SystemClock.uptimeMillis());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                PtrFrameLayout.this.hasMore = hasMore;
            }
        }, loadingMore ? wait : 0);
    }

    /** Loading finished and there is nothing more to load. */
    public void setNoMoreData() {
        loadMoreComplete(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ptrHandler != null && !refreshing) {
            View content = getContentView();
            float dy = ev.getY() - downY;
            if (dy > headerThreshold() && content != null && !content.canScrollVertically(-1)
                    && ptrHandler.checkCanDoRefresh(this, content, headerView)) {
                return true;
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            maybeLoadMore();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Any release after an intercepted downward move past 48dp starts a refresh. There is
            // none of the library's offset-ratio check at release.
            beginRefresh();
        }
        return true;
    }

    private float headerThreshold() {
        return 48 * getResources().getDisplayMetrics().density;
    }
}
