// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView, an AAR no jar
// registry serves). A ViewGroup that creates and binds one ViewHolder per adapter item, reusing
// holders of the same view type on every rebind, and lays them out in a list or grid as its
// LayoutManager says, scrolling with View.scrollTo. Only the members this project calls.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int INVALID_TYPE = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final SparseArray<List<ViewHolder>> pool = new SparseArray<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> itemTouchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            rebind();
        }
    };
    private final State state = new State();
    private final Rect tmpRect = new Rect();
    private int contentWidth;
    private int contentHeight;
    private int scrollState = SCROLL_STATE_IDLE;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean hasFixedSize;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    // ---- adapter and layout manager ----

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        clearHolders(false);
        pool.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        scrollTo(0, 0);
        rebind();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // Only stored; measuring and layout never read it, unlike the library, which skips a full
        // relayout on adapter changes when it is set.
        this.hasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return hasFixedSize;
    }

    public void setItemAnimator(Object animator) {
        // No item animations: changes show at once.
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    public void addItemDecoration(ItemDecoration decoration, int index) {
        decorations.add(index < 0 ? decorations.size() : index, decoration);
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decoration) {
        decorations.remove(decoration);
        requestLayout();
        invalidate();
    }

    public int getItemDecorationCount() {
        return decorations.size();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void clearOnScrollListeners() {
        scrollListeners.clear();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        itemTouchListeners.remove(listener);
        if (activeTouchListener == listener) {
            activeTouchListener = null;
        }
    }

    // ---- binding ----

    private void clearHolders(boolean keepInPool) {
        for (ViewHolder holder : holders) {
            if (adapter != null) {
                // Called for every holder on each rebind, even for items that stay on screen; the
                // library calls it only when a view leaves for the pool.
                adapter.onViewRecycled(holder);
            }
            holder.position = NO_POSITION;
            // Every holder goes to the pool, whatever setIsRecyclable says; the library keeps
            // non-recyclable holders out of it.
            if (keepInPool) {
                List<ViewHolder> list = pool.get(holder.itemViewType);
                if (list == null) {
                    list = new ArrayList<>();
                    pool.put(holder.itemViewType, list);
                }
                list.add(holder);
            }
        }
        holders.clear();
        removeAllViewsInLayout();
    }

    @SuppressWarnings("unchecked")
    void rebind() {
        clearHolders(true);
        if (adapter != null) {
            int count = adapter.getItemCount();
            // Creates and binds a view for every adapter item, not just the visible ones as the
            // library does, so the cost grows with the whole item count.
            for (int position = 0; position < count; position++) {
                int type = adapter.getItemViewType(position);
                ViewHolder holder = null;
                List<ViewHolder> list = pool.get(type);
                if (list != null && !list.isEmpty()) {
                    holder = list.remove(list.size() - 1);
                }
                if (holder == null) {
                    holder = adapter.createViewHolder(this, type);
                }
                holder.ownerRecyclerView = this;
                holder.bindingAdapter = adapter;
                adapter.bindViewHolder(holder, position);
                holders.add(holder);
                View itemView = holder.itemView;
                if (itemView.getParent() instanceof ViewGroup && itemView.getParent() != this) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (!(lp instanceof LayoutParams)) {
                    lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
                }
                ((LayoutParams) lp).viewHolder = holder;
                addViewInLayout(itemView, -1, lp, true);
            }
        }
        state.itemCount = adapter == null ? 0 : adapter.getItemCount();
        requestLayout();
        invalidate();
    }

    public ViewHolder getChildViewHolder(View child) {
        if (child == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LayoutParams && ((LayoutParams) lp).viewHolder != null) {
            return ((LayoutParams) lp).viewHolder;
        }
        for (ViewHolder holder : holders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        // A view that is not a child gives null here; the library throws IllegalArgumentException
        // for a view whose parent is another view.
        return null;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) {
        return getChildAdapterPosition(child);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // Any position below the item count finds a holder, since all items are bound; the library
        // gives null for items it has not laid out.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    public View findChildViewUnder(float x, float y) {
        float cx = x + getScrollX();
        float cy = y + getScrollY();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Uses the laid-out bounds and ignores translation, unlike the library, which adds
            // each child's translationX and translationY, so a dragged item is hit at its old
            // place.
            if (child.getVisibility() == VISIBLE && cx >= child.getLeft() && cx < child.getRight()
                    && cy >= child.getTop() && cy < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    List<ViewHolder> holders() {
        return holders;
    }

    // ---- measure and layout ----

    private boolean isVerticalLayout() {
        return layoutManager == null || layoutManager.getLayoutOrientation() == VERTICAL;
    }

    private int spanCount() {
        return layoutManager == null ? 1 : Math.max(1, layoutManager.getLayoutSpanCount());
    }

    private int spanSize(int position) {
        return layoutManager == null ? 1 : Math.max(1, Math.min(spanCount(), layoutManager.getLayoutSpanSize(position)));
    }

    private void itemOffsets(View child, Rect out) {
        out.set(0, 0, 0, 0);
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.set(0, 0, 0, 0);
            decoration.getItemOffsets(one, child, this, state);
            out.left += one.left;
            out.top += one.top;
            out.right += one.right;
            out.bottom += one.bottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean vertical = isVerticalLayout();
        int spans = spanCount();
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        // The cross axis size that items share: known only when the spec gives it.
        int crossAvailable = vertical
                ? (widthMode == MeasureSpec.UNSPECIFIED ? -1 : widthSize - padH)
                : (heightMode == MeasureSpec.UNSPECIFIED ? -1 : heightSize - padV);
        int main = 0;
        int crossMax = 0;
        int lineMain = 0;
        int lineCross = 0;
        int used = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int size = spanSize(i);
            if (used + size > spans) {
                main += lineMain;
                crossMax = Math.max(crossMax, lineCross);
                lineMain = 0;
                lineCross = 0;
                used = 0;
            }
            if (child.getVisibility() == GONE) {
                used += size;
                continue;
            }
            itemOffsets(child, tmpRect);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int decoMain = vertical ? tmpRect.top + tmpRect.bottom : tmpRect.left + tmpRect.right;
            int decoCross = vertical ? tmpRect.left + tmpRect.right : tmpRect.top + tmpRect.bottom;
            int marginMain = vertical ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;
            int marginCross = vertical ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            int cellCross = crossAvailable < 0 ? -1 : crossAvailable * size / spans;
            int crossSpec;
            int crossLp = vertical ? lp.width : lp.height;
            if (cellCross < 0) {
                crossSpec = crossLp >= 0 ? MeasureSpec.makeMeasureSpec(crossLp, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                int room = Math.max(0, cellCross - decoCross - marginCross);
                if (crossLp >= 0) {
                    crossSpec = MeasureSpec.makeMeasureSpec(crossLp, MeasureSpec.EXACTLY);
                } else if (crossLp == ViewGroup.LayoutParams.MATCH_PARENT || spans > 1) {
                    crossSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.EXACTLY);
                } else {
                    crossSpec = MeasureSpec.makeMeasureSpec(room, MeasureSpec.AT_MOST);
                }
            }
            int mainLp = vertical ? lp.height : lp.width;
            int mainSpec = mainLp >= 0 ? MeasureSpec.makeMeasureSpec(mainLp, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(crossSpec, mainSpec);
            } else {
                child.measure(mainSpec, crossSpec);
            }
            int childMain = (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + decoMain + marginMain;
            int childCross = (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + decoCross + marginCross;
            lineMain = Math.max(lineMain, childMain);
            lineCross += childCross;
            used += size;
        }
        main += lineMain;
        crossMax = Math.max(crossMax, lineCross);
        contentWidth = (vertical ? crossMax : main) + padH;
        contentHeight = (vertical ? main : crossMax) + padV;
        setMeasuredDimension(resolve(widthMode, widthSize, Math.max(contentWidth, getSuggestedMinimumWidth())),
                resolve(heightMode, heightSize, Math.max(contentHeight, getSuggestedMinimumHeight())));
    }

    private static int resolve(int mode, int size, int wanted) {
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, wanted);
        }
        return wanted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVerticalLayout();
        boolean reverse = layoutManager != null && layoutManager.isLayoutReversed();
        int spans = spanCount();
        int width = r - l;
        int height = b - t;
        int crossAvailable = vertical ? width - getPaddingLeft() - getPaddingRight()
                : height - getPaddingTop() - getPaddingBottom();
        int main = vertical ? getPaddingTop() : getPaddingLeft();
        int count = getChildCount();
        int i = 0;
        List<int[]> placed = new ArrayList<>();
        while (i < count) {
            // Gather one line of items that fit in the span count.
            int used = 0;
            int start = i;
            int lineMain = 0;
            while (i < count && (used == 0 || used + spanSize(i) <= spans)) {
                View child = getChildAt(i);
                used += spanSize(i);
                if (child.getVisibility() != GONE) {
                    itemOffsets(child, tmpRect);
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    int childMain = vertical
                            ? child.getMeasuredHeight() + tmpRect.top + tmpRect.bottom + lp.topMargin + lp.bottomMargin
                            : child.getMeasuredWidth() + tmpRect.left + tmpRect.right + lp.leftMargin + lp.rightMargin;
                    lineMain = Math.max(lineMain, childMain);
                }
                i++;
            }
            int spanIndex = 0;
            for (int k = start; k < i; k++) {
                View child = getChildAt(k);
                int size = spanSize(k);
                int cross = (vertical ? getPaddingLeft() : getPaddingTop())
                        + (spans > 1 || crossAvailable > 0 ? crossAvailable * spanIndex / spans : 0);
                spanIndex += size;
                if (child.getVisibility() == GONE) {
                    continue;
                }
                itemOffsets(child, tmpRect);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int left;
                int top;
                if (vertical) {
                    left = cross + tmpRect.left + lp.leftMargin;
                    top = main + tmpRect.top + lp.topMargin;
                } else {
                    left = main + tmpRect.left + lp.leftMargin;
                    top = cross + tmpRect.top + lp.topMargin;
                }
                placed.add(new int[]{k, left, top});
            }
            main += lineMain;
        }
        int contentMain = main + (vertical ? getPaddingBottom() : getPaddingRight());
        for (int[] p : placed) {
            View child = getChildAt(p[0]);
            int left = p[1];
            int top = p[2];
            if (reverse) {
                // Reverse layout: the first item at the end of the main axis.
                if (vertical) {
                    top = Math.max(contentMain, height) - top - child.getMeasuredHeight();
                } else {
                    left = Math.max(contentMain, width) - left - child.getMeasuredWidth();
                }
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        if (vertical) {
            contentHeight = contentMain;
        } else {
            contentWidth = contentMain;
        }
        if (layoutManager != null && layoutManager.pendingScrollPosition != NO_POSITION) {
            int position = layoutManager.pendingScrollPosition;
            int offset = layoutManager.pendingScrollOffset;
            layoutManager.pendingScrollPosition = NO_POSITION;
            scrollToPositionNow(position, offset);
        } else {
            clampScroll();
        }
        state.itemCount = adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDrawOver(canvas, this, state);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        boolean vertical = isVerticalLayout();
        return new LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof LayoutParams) {
            return new LayoutParams((LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    // ---- scrolling ----

    private int maxScrollX() {
        return Math.max(0, contentWidth - getWidth());
    }

    private int maxScrollY() {
        return Math.max(0, contentHeight - getHeight());
    }

    private void clampScroll() {
        int x = Math.max(0, Math.min(getScrollX(), maxScrollX()));
        int y = Math.max(0, Math.min(getScrollY(), maxScrollY()));
        if (x != getScrollX() || y != getScrollY()) {
            scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Listeners hear onScrolled only when the scroll offset changes; the library also calls it
        // with 0, 0 after a layout changes the visible range.
        dispatchOnScrolled(l - oldl, t - oldt);
    }

    void dispatchOnScrolled(int dx, int dy) {
        onScrolled(dx, dy);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onScrollStateChanged(int state) {
    }

    private void setScrollState(int newState) {
        if (newState == scrollState) {
            return;
        }
        scrollState = newState;
        onScrollStateChanged(newState);
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, newState);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void scrollBy(int x, int y) {
        boolean vertical = isVerticalLayout();
        int nx = vertical ? getScrollX() : Math.max(0, Math.min(getScrollX() + x, maxScrollX()));
        int ny = vertical ? Math.max(0, Math.min(getScrollY() + y, maxScrollY())) : getScrollY();
        // Scrolls by moving this view's own scroll offset, so getScrollX and getScrollY change; in
        // the library these stay 0, because its scrollTo is not supported and the layout manager
        // offsets the children instead.
        scrollTo(nx, ny);
    }

    public void smoothScrollBy(int dx, int dy) {
        // Jumps at once with no animation, unlike the library's smooth scroll.
        scrollBy(dx, dy);
    }

    public void scrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        } else {
            // Without a layout manager this still scrolls; the library logs an error and does
            // nothing.
            scrollToPositionNow(position, 0);
        }
    }

    public void smoothScrollToPosition(int position) {
        // Jumps at once, as scrollToPosition does; the library animates.
        scrollToPosition(position);
    }

    void scrollToPositionNow(int position, int offset) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        if (isLayoutRequested() || getWidth() == 0 && getHeight() == 0) {
            if (layoutManager != null) {
                layoutManager.pendingScrollPosition = position;
                layoutManager.pendingScrollOffset = offset;
            }
            return;
        }
        View child = getChildAt(position);
        if (isVerticalLayout()) {
            int y = child.getTop() - getPaddingTop() - offset;
            scrollTo(getScrollX(), Math.max(0, Math.min(y, maxScrollY())));
        } else {
            int x = child.getLeft() - getPaddingLeft() - offset;
            scrollTo(Math.max(0, Math.min(x, maxScrollX())), getScrollY());
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return isVerticalLayout() ? Math.max(contentHeight, getHeight()) : getHeight();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    public int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public int computeHorizontalScrollRange() {
        return isVerticalLayout() ? getWidth() : Math.max(contentWidth, getWidth());
    }

    @Override
    public int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public int computeHorizontalScrollExtent() {
        return getWidth();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!isVerticalLayout()) {
            return false;
        }
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isVerticalLayout()) {
            return false;
        }
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScrollX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activeTouchListener = null;
        }
        for (OnItemTouchListener listener : new ArrayList<>(itemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e)) {
                activeTouchListener = listener;
                return true;
            }
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE: {
                int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Claims the drag on the layout axis even with no layout manager; the library does
                // not scroll without one.
                float d = isVerticalLayout() ? Math.abs(e.getY() - downY) : Math.abs(e.getX() - downX);
                if (d > slop) {
                    lastX = e.getX();
                    lastY = e.getY();
                    setScrollState(SCROLL_STATE_DRAGGING);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, e);
            if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                int dx = (int) (lastX - e.getX());
                int dy = (int) (lastY - e.getY());
                lastX = e.getX();
                lastY = e.getY();
                setScrollState(SCROLL_STATE_DRAGGING);
                scrollBy(dx, dy);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No fling: the state goes straight to idle and never to SCROLL_STATE_SETTLING,
                // which the library enters after a fling.
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return super.onTouchEvent(e);
        }
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private boolean stableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            stableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return stableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.itemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.position = position;
            holder.bindingAdapter = this;
            if (stableIds) {
                holder.itemId = getItemId(position);
            }
            // Always passes an empty payload list, so payloads given to notifyItemChanged never
            // reach onBindViewHolder, unlike the library.
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // A second registration is ignored here, as is unregistering an unknown observer; the
            // library throws IllegalStateException in both cases.
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public final boolean hasObservers() {
            return !observers.isEmpty();
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) {
                o.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    /** Every finer change falls back to onChanged: the RecyclerView rebinds all items. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType = INVALID_TYPE;
        long itemId = NO_ID;
        boolean recyclable = true;
        RecyclerView ownerRecyclerView;
        Adapter<?> bindingAdapter;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }

        public final int getLayoutPosition() {
            return position;
        }

        public final int getBindingAdapterPosition() {
            return position;
        }

        public final int getAbsoluteAdapterPosition() {
            return position;
        }

        public final int getOldPosition() {
            // Always NO_POSITION here; the library can report an earlier position during animated
            // changes.
            return NO_POSITION;
        }

        public final int getItemViewType() {
            return itemViewType;
        }

        public final long getItemId() {
            return itemId;
        }

        public final Adapter<?> getBindingAdapter() {
            return bindingAdapter;
        }

        public final void setIsRecyclable(boolean recyclable) {
            this.recyclable = recyclable;
        }

        public final boolean isRecyclable() {
            return recyclable;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{position=" + position + ", type=" + itemViewType + "}";
        }
    }

    /** Says how items are arranged; the RecyclerView measures and places them accordingly. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int pendingScrollPosition = NO_POSITION;
        int pendingScrollOffset;

        public abstract LayoutParams generateDefaultLayoutParams();

        int getLayoutOrientation() {
            return VERTICAL;
        }

        int getLayoutSpanCount() {
            return 1;
        }

        int getLayoutSpanSize(int position) {
            return 1;
        }

        boolean isLayoutReversed() {
            return false;
        }

        public int getChildCount() {
            // Counts every bound item, since all items are children here; in the library it counts
            // only laid-out views.
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public int getItemCount() {
            Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getPosition(View view) {
            return recyclerView == null ? NO_POSITION : recyclerView.getChildAdapterPosition(view);
        }

        public View findViewByPosition(int position) {
            if (recyclerView == null || position < 0 || position >= recyclerView.getChildCount()) {
                return null;
            }
            // Returns the child at that index, which here is the item at that position whether or
            // not it shows; the library returns only views it has laid out.
            return recyclerView.getChildAt(position);
        }

        public void scrollToPosition(int position) {
            if (recyclerView != null) {
                recyclerView.scrollToPositionNow(position, 0);
            } else {
                pendingScrollPosition = position;
                pendingScrollOffset = 0;
            }
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            scrollToPosition(position);
        }

        public boolean canScrollVertically() {
            return getLayoutOrientation() == VERTICAL;
        }

        public boolean canScrollHorizontally() {
            return getLayoutOrientation() == HORIZONTAL;
        }

        public void requestLayout() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }

        public int getWidth() {
            return recyclerView == null ? 0 : recyclerView.getWidth();
        }

        public int getHeight() {
            return recyclerView == null ? 0 : recyclerView.getHeight();
        }

        /** Index of the first (or last) child that shows at least partly (or wholly) in the viewport. */
        int findVisible(boolean first, boolean completely) {
            if (recyclerView == null) {
                return NO_POSITION;
            }
            RecyclerView rv = recyclerView;
            int start = rv.getScrollY();
            int end = start + rv.getHeight();
            int startX = rv.getScrollX();
            int endX = startX + rv.getWidth();
            boolean vertical = getLayoutOrientation() == VERTICAL;
            int count = rv.getChildCount();
            for (int k = 0; k < count; k++) {
                int i = first ? k : count - 1 - k;
                View child = rv.getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                int a = vertical ? child.getTop() : child.getLeft();
                int b = vertical ? child.getBottom() : child.getRight();
                int lo = vertical ? start : startX;
                int hi = vertical ? end : endX;
                if (rv.getWidth() == 0 && rv.getHeight() == 0) {
                    return i;
                }
                boolean shows = completely ? a >= lo && b <= hi : b > lo && a < hi;
                if (shows) {
                    return i;
                }
            }
            return NO_POSITION;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder viewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super((MarginLayoutParams) source);
        }

        public int getViewAdapterPosition() {
            return viewHolder == null ? NO_POSITION : viewHolder.getAdapterPosition();
        }

        public int getViewLayoutPosition() {
            return getViewAdapterPosition();
        }

        public int getAbsoluteAdapterPosition() {
            return getViewAdapterPosition();
        }

        public int getBindingAdapterPosition() {
            return getViewAdapterPosition();
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            onDraw(c, parent);
        }

        @Deprecated
        public void onDraw(Canvas c, RecyclerView parent) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
            onDrawOver(c, parent);
        }

        @Deprecated
        public void onDrawOver(Canvas c, RecyclerView parent) {
        }

        @Deprecated
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.set(0, 0, 0, 0);
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            getItemOffsets(outRect, parent.getChildAdapterPosition(view), parent);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static class State {
        int itemCount;

        public int getItemCount() {
            return itemCount;
        }

        public boolean isPreLayout() {
            // Always false, as there is no pre-layout pass here; the library returns true during
            // the pre-layout of predictive animations.
            return false;
        }

        public boolean willRunPredictiveAnimations() {
            return false;
        }
    }
}
