/*
 * Wraps a RecyclerView in a frame together with a centred empty-state TextView and a top
 * ProgressBar. A downward drag at the top of the list becomes onRefresh, and a downward scroll
 * that reaches the end becomes onLoadMore. The refreshing and loadingMore flags gate both
 * callbacks, and setRefreshing(false) is the only place loadingMore is cleared, so the host must
 * call it when each request ends. setAdapter registers a data observer so inserts, removals and
 * full changes recompute the empty view and the footer inset, which an item decoration reserves
 * and draws under the last item.
 */
package cn.sinata.xldutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with pull-down refresh and load-more at the end of the list.
 * The mode says which of the two are on. The load-more text ("没有更多", "暂无数据") is drawn
 * under the last item, or in the middle when the list is empty.
 * Written in Java: callers use both setX(...) and property syntax.
 */
public class SwipeRefreshRecyclerLayout extends FrameLayout {

    /**
     * None turns off both gestures, Top allows only pull-to-refresh, Bottom only load-more and
     * Both allows both; canRefresh and canLoadMore read it.
     */
    public enum Mode {
        None, Both, Top, Bottom
    }

    /**
     * Both callbacks come from touch or scroll handling on the UI thread, after the layout has set
     * its own flag, so neither fires again until setRefreshing(false) is called.
     */
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * An adapter set on this list directly, not through setAdapter, gets no observer, so the empty
     * view and the footer inset do not follow its changes.
     */
    public RecyclerView mRecyclerView;
    private final ProgressBar mProgressBar;
    private final TextView mEmptyView;

    private Mode mode = Mode.Both;
    private OnRefreshListener onRefreshListener;
    /**
     * Used both as the footer under the last item and as the empty-view text; null or an empty
     * string hides both.
     */
    private String loadMoreText = "";
    private boolean refreshing = false;
    private boolean loadingMore = false;

    private final int touchSlop;
    private float downY;
    /**
     * Set by onInterceptTouchEvent once a pull starts; while it is true, onTouchEvent moves the
     * progress bar instead of passing events on.
     */
    private boolean dragging = false;
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Height of the inset under the last item and also the unit of the pull gesture: the bar stops
     * at twice this value, and a release past it, counted in half the drag distance, refreshes.
     */
    private final int footerHeight;

    /**
     * Inserts, removals and full changes update the empty view and the footer; range changes and
     * moves keep the default empty callbacks, so they update nothing.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SwipeRefreshRecyclerLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footerHeight = (int) (40 * density);
        // scaledDensity makes the 14 sp footer text follow the user's font scale.
        footerPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        footerPaint.setColor(0xFF999999);
        footerPaint.setTextAlign(Paint.Align.CENTER);

        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(0xFF999999);
        mEmptyView.setVisibility(View.GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        int size = (int) (36 * density);
        // Top-centre with an 8 dp margin; onTouchEvent shifts it with translationY during a pull.
        LayoutParams pp = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        pp.topMargin = (int) (8 * density);
        addView(mProgressBar, pp);

        // Footer text below the last item.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the last adapter position gets the inset, e.g. position 19 of 20 items;
                // state.getItemCount() is the count at layout time.
                if (showFooter() && parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
                    outRect.bottom = footerHeight;
                }
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!showFooter()) {
                    return;
                }
                // Only attached children are walked, so the text is drawn only while the last item
                // is on screen.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                        // Ascent is negative, so subtracting the mean of descent and ascent lowers
                        // the baseline: with descent 4 and ascent -16, the baseline sits 6 px
                        // below the inset's centre, which centres the text.
                        float y = child.getBottom() + footerHeight / 2f - (footerPaint.descent() + footerPaint.ascent()) / 2f;
                        c.drawText(loadMoreText, parent.getWidth() / 2f, y, footerPaint);
                    }
                }
            }
        });

        // Load more when the end of the list is reached while scrolling down.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll that leaves the list unable to scroll further;
                // content shorter than the view produces no such scroll.
                if (dy > 0 && canLoadMore() && !recyclerView.canScrollVertically(1)) {
                    // Set before the call, so scroll events during the request fail canLoadMore.
                    loadingMore = true;
                    onRefreshListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Needs both text and at least one item; the mode is not consulted.
     */
    private boolean showFooter() {
        return loadMoreText != null && !loadMoreText.isEmpty()
                && mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0;
    }

    private boolean canLoadMore() {
        return (mode == Mode.Both || mode == Mode.Bottom) && onRefreshListener != null && !refreshing && !loadingMore;
    }

    private boolean canRefresh() {
        return (mode == Mode.Both || mode == Mode.Top) && onRefreshListener != null && !refreshing;
    }

    /**
     * Called from the observer, setLoadMoreText and setAdapter; invalidateItemDecorations makes
     * the footer inset follow a change in text or item count.
     */
    private void updateEmptyView() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mEmptyView.setText(loadMoreText);
        mEmptyView.setVisibility(empty && loadMoreText != null && !loadMoreText.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.invalidateItemDecorations();
    }

    /**
     * Takes the gesture only for a downward move beyond the touch slop that starts with the list
     * already at its top; otherwise the RecyclerView keeps the events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, so onTouchEvent measures the pull from where the finger
                // landed.
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canRefresh() && !mRecyclerView.canScrollVertically(-1) && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float distance = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mProgressBar.setVisibility(View.VISIBLE);
                // Half the drag, capped at twice footerHeight, minus footerHeight: with
                // footerHeight 40, a 60 px drag gives -10, and any drag of 160 px or more gives
                // 40.
                mProgressBar.setTranslationY(Math.min(distance / 2f, footerHeight * 2f) - footerHeight);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                mProgressBar.setTranslationY(0);
                // Refreshes only on an UP after more than twice footerHeight of drag (80 px when
                // footerHeight is 40); a cancel or a short pull only restores the bar to match the
                // refreshing state.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance / 2f > footerHeight && canRefresh()) {
                    setRefreshing(true);
                    onRefreshListener.onRefresh();
                } else {
                    mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
                }
                return true;
            default:
                return true;
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    /**
     * With a null listener, canRefresh and canLoadMore are false, so neither gesture does
     * anything.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public String getLoadMoreText() {
        return loadMoreText;
    }

    public void setLoadMoreText(String text) {
        this.loadMoreText = text;
        updateEmptyView();
    }

    // Both isRefreshing and refreshing are used as properties.
    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    // Ending a refresh also ends a load-more in progress.
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            loadingMore = false;
        }
        // Also hides a bar left visible by a pull.
        mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    /**
     * Moves the observer from the old adapter to the new one; with null, the list counts as empty
     * and the empty text shows if there is any.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = mRecyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        updateEmptyView();
    }
}
