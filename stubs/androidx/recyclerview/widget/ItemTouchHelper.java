// Stand-in for androidx.recyclerview.widget.ItemTouchHelper (AndroidX RecyclerView AAR): a long
// press on an item that the Callback lets move starts a drag; crossing another item asks
// Callback.onMove to swap them; a fling-free swipe past half the item width calls onSwiped.
package androidx.recyclerview.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;
    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private final Callback callback;
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder selected;
    private int actionState = ACTION_STATE_IDLE;
    private float downX;
    private float downY;
    private long downTime;
    private View downView;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    downTime = e.getEventTime();
                    downView = rv.findChildViewUnder(e.getX(), e.getY());
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    if (downView == null) {
                        return false;
                    }
                    RecyclerView.ViewHolder holder = rv.getChildViewHolder(downView);
                    if (holder == null) {
                        return false;
                    }
                    int flags = callback.getMovementFlags(rv, holder);
                    int dragFlags = (flags >> (ACTION_STATE_DRAG * 8)) & 0xff;
                    int swipeFlags = (flags >> (ACTION_STATE_SWIPE * 8)) & 0xff;
                    // A long press counts only when a move event arrives after the timeout, so a
                    // finger held still never starts a drag here, unlike the library, which starts
                    // it from a long-press gesture.
                    boolean longPressed = e.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout();
                    int slop = ViewConfiguration.get(rv.getContext()).getScaledTouchSlop();
                    if (dragFlags != 0 && longPressed && callback.isLongPressDragEnabled()) {
                        select(holder, ACTION_STATE_DRAG);
                        return true;
                    }
                    // Only horizontal swipes start here; the library also swipes UP and DOWN when
                    // those flags are set.
                    if (swipeFlags != 0 && callback.isItemViewSwipeEnabled()
                            && Math.abs(e.getX() - downX) > slop && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
                        select(holder, ACTION_STATE_SWIPE);
                        return true;
                    }
                    return false;
                }
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (selected == null) {
                return;
            }
            float dx = e.getX() - downX;
            float dy = e.getY() - downY;
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (actionState == ACTION_STATE_DRAG) {
                        moveIfNeeded(rv, e, dx, dy);
                    } else {
                        selected.itemView.setTranslationX(dx);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    RecyclerView.ViewHolder holder = selected;
                    int state = actionState;
                    select(null, ACTION_STATE_IDLE);
                    // Only the distance counts: a fast fling below the threshold does not swipe,
                    // unlike the library, which also accepts flings above an escape velocity.
                    if (state == ACTION_STATE_SWIPE && e.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(dx) >= holder.itemView.getWidth() * callback.getSwipeThreshold(holder)) {
                        callback.onSwiped(holder, dx < 0 ? LEFT : RIGHT);
                    }
                    callback.clearView(rv, holder);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(touchListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Selects without checking the callback's drag flags or the holder's parent, unlike the
        // library, which logs an error and ignores such a call.
        select(viewHolder, ACTION_STATE_DRAG);
    }

    public void startSwipe(RecyclerView.ViewHolder viewHolder) {
        select(viewHolder, ACTION_STATE_SWIPE);
    }

    private void select(RecyclerView.ViewHolder holder, int state) {
        if (selected != null) {
            // The old item snaps back at once; the library animates it back to its place.
            selected.itemView.setTranslationX(0);
            selected.itemView.setTranslationY(0);
        }
        selected = holder;
        actionState = holder == null ? ACTION_STATE_IDLE : state;
        callback.onSelectedChanged(holder, actionState);
    }

    /**
     * No auto-scroll near the edges and no Callback.onMoved call here, both of which the library
     * does while dragging.
     */
    private void moveIfNeeded(RecyclerView rv, MotionEvent e, float dx, float dy) {
        View target = rv.findChildViewUnder(e.getX(), e.getY());
        if (target == null || target == selected.itemView) {
            selected.itemView.setTranslationX(dx);
            selected.itemView.setTranslationY(dy);
            return;
        }
        RecyclerView.ViewHolder targetHolder = rv.getChildViewHolder(target);
        if (targetHolder == null || !callback.canDropOver(rv, selected, targetHolder)) {
            return;
        }
        int to = targetHolder.getAdapterPosition();
        if (callback.onMove(rv, selected, targetHolder)) {
            // The adapter rebinds; keep dragging the holder now at the target position.
            RecyclerView.ViewHolder moved = rv.findViewHolderForAdapterPosition(to);
            selected = moved;
            downX = e.getX();
            downY = e.getY();
        }
    }

    public abstract static class Callback {
        public static final int DEFAULT_DRAG_ANIMATION_DURATION = 200;
        public static final int DEFAULT_SWIPE_ANIMATION_DURATION = 250;

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * 8);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            return true;
        }

        public boolean isLongPressDragEnabled() {
            return true;
        }

        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
            return .5f;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0);
            viewHolder.itemView.setTranslationY(0);
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private int defaultDragDirs;
        private int defaultSwipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            defaultDragDirs = dragDirs;
            defaultSwipeDirs = swipeDirs;
        }

        public void setDefaultSwipeDirs(int defaultSwipeDirs) {
            this.defaultSwipeDirs = defaultSwipeDirs;
        }

        public void setDefaultDragDirs(int defaultDragDirs) {
            this.defaultDragDirs = defaultDragDirs;
        }

        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return defaultSwipeDirs;
        }

        public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return defaultDragDirs;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(getDragDirs(recyclerView, viewHolder), getSwipeDirs(recyclerView, viewHolder));
        }
    }
}
