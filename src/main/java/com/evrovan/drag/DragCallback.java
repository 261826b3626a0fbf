/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper, with long press starting a
 * drag and swiping turned off. Only view holders that implement Draggable and report drag support
 * get movement flags. When a listener is present, it supplies the drag directions and scroll step
 * and receives each move and draw update. Without a listener, directions come from the layout
 * manager and moves are refused. onSelectedChanged opens a drag by notifying the holder and
 * setting the listener's dragging flag, and clearView closes it by notifying the holder and
 * resetting both flags.
 */
package com.evrovan.drag;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.lormetec.util.Logger2;

public class DragCallback extends ItemTouchHelper.Callback {
    private final String TAG = "MyHelperCallBack";
    private DragListener listener;
    /**
     * Set to true by getAnimationDuration and cleared by resetDragState; it is passed to
     * DragListener.onChildDraw as stillDragging.
     */
    private boolean isDragging = false;
    public DragCallback(DragListener dragListener) {
        this.listener = dragListener;
    }

    /**
     * Holders that are not Draggable, or that do not support drag, get 0, which means no drag and
     * no swipe. For the rest, the directions come from the listener, or from the layout manager
     * when there is no listener, and the swipe flags are always 0.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (viewHolder instanceof Draggable && ((Draggable) viewHolder).isSupportDrag()) {
            if (listener != null) {
                dragFlags = listener.getDragFlags();
            } else {
                RecyclerView.LayoutManager mLayoutManage = recyclerView.getLayoutManager();
                if (mLayoutManage instanceof GridLayoutManager || mLayoutManage instanceof StaggeredGridLayoutManager) {
                    // up | down | left | right
                    dragFlags = 15;
                } else if (mLayoutManage instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManage;
                    // orientation 1 is vertical
                    if (linearLayoutManager.getOrientation() == 1) {
                        // up | down
                        dragFlags = 3;
                    } else {
                        // left | right
                        dragFlags = 12;
                    }
                } else {
                    // left | right
                    dragFlags = 12;
                }
            }
            return makeMovementFlags(dragFlags, 0);
        } else {
            return dragFlags;
        }
    }

    /**
     * Passes the source and target adapter positions to the listener and returns true, so the
     * helper treats the step as done. Without a listener it returns false and the item stays where
     * it is.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        if (listener != null) {
            listener.onItemMoved(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        } else {
            return false;
        }
        return true;

    }

    /**
     * Any non-idle state notifies the holder and marks the listener as dragging. The return to
     * idle is handled by clearView instead.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // 0 is the idle action state
        if (actionState != 0) {
            if (viewHolder instanceof Draggable) {
                ((Draggable) viewHolder).onItemSelected();
            }
            if (listener != null) {
                listener.setDragging(true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * The holder is told the drag ended before the base class restores the view, and the dragging
     * flags are reset last.
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof Draggable) {
            ((Draggable) viewHolder).onItemFinish();
        }
        super.clearView(recyclerView, viewHolder);
        resetDragState();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Sets isDragging before returning the default duration, so draws during the animation that
     * follows report stillDragging as true until clearView runs.
     */
    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDy, float animateYDelta) {
        isDragging = true;
        return super.getAnimationDuration(recyclerView, animationType, animateDy, animateYDelta);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    /**
     * The base class offsets the view by dX and dY first; the listener then sees the same offsets
     * together with isDragging.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (listener != null) {
            listener.onChildDraw(viewHolder, dX, dY, isDragging);
        }
    }

    /**
     * Ignores elapsed time and the size of the overflow, and returns a fixed step with the
     * overflow's sign. With the default step of 5, an overflow of 40 gives 5, -40 gives -5, and 0
     * gives 0, so there is no auto-scroll.
     */
    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        Logger2.log(TAG, Logger2.DEBUG ? "viewSize=" + viewSize + ",viewSizeOutOfBounds=" + viewSizeOutOfBounds + ",totalSize=" + totalSize + ",msSinceStartScroll=" + msSinceStartScroll : "");
        int scrollDis = 5;
        if (listener != null) {
            scrollDis = listener.getScrollSpeed();
        }
        Logger2.log(TAG, Logger2.DEBUG ? "scrollDis=" + scrollDis : "");
        return viewSizeOutOfBounds > 0 ? scrollDis : viewSizeOutOfBounds < 0 ? -scrollDis : 0;
    }

    private void resetDragState() {
        if (listener != null) {
            listener.setDragging(false);
        }
        isDragging = false;
    }

    /**
     * Every use of the listener is null-checked. A missing listener falls back to layout-based
     * directions, a scroll step of 5 and refused moves.
     */
    public interface DragListener {
        /**
         *  设置可被拖动的实现接口Draggable的方向
         */
        int getDragFlags();
        /**
         * 自动滚动的滚动速度
         */
        int getScrollSpeed();

        void onItemMoved(int srcPosition, int targetPosition);

        /**
         * @param stillDragging 是否还在拖动中。一种情况是手指已松开，但item还在飞速的滚动
         */
        void onChildDraw(RecyclerView.ViewHolder viewHolder, float dx, float dy, boolean stillDragging);

        /**
         * @param dragging 是否还在拖动中。一种情况是手指已松开，但item还在飞速的滚动
         */
        void setDragging(boolean dragging);
    }
}
