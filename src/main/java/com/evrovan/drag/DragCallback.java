package com.evrovan.drag;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.a.a_2;

import com.lormetec.util.Logger2;

public class DragCallback extends a_2.a_3 {
    private final String TAG = "MyHelperCallBack";
    private DragListener listener;
    private boolean isDragging = false;
    /**
     * The listener may be null; every call on it is guarded, and defaults apply without it.
     */
    public DragCallback(DragListener dragListener) {
        this.listener = dragListener;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        // Holders that are not Draggable, or that refuse drag, get 0. Listener flags override the
        // defaults derived from the layout manager.
        int dragFlags = 0;
        if (viewHolder instanceof Draggable && ((Draggable) viewHolder).isSupportDrag()) {
            if (listener != null) {
                dragFlags = listener.getDragFlags();
            } else {
                RecyclerView.i mLayoutManage = recyclerView.getLayoutManager();
                if (mLayoutManage instanceof GridLayoutManager || mLayoutManage instanceof StaggeredGridLayoutManager) {
                    // up | down | left | right
                    dragFlags = 15;
                } else if (mLayoutManage instanceof LinearLayoutManager){
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManage;
                    // orientation 1 is vertical
                    if (linearLayoutManager.g() == 1) {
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
            return b(dragFlags, 0);
        } else {
            return dragFlags;
        }
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.v srcViewHolder, RecyclerView.v targetViewHolder) {
        if (listener != null) {
            listener.onItemMoved(srcViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        } else {
            return false;
        }
        return true;

    }

    @Override
    public void b(RecyclerView.v viewHolder, int actionState) {
        // 0 is the idle action state
        if (actionState != 0) {
            if (viewHolder instanceof Draggable) {
                ((Draggable) viewHolder).onItemSelected();
            }
            if (listener != null) {
                listener.setDragging(true);
            }
        }
        super.b(viewHolder, actionState);
    }

    @Override
    public void d(RecyclerView recyclerView, RecyclerView.v viewHolder) {
        if (viewHolder instanceof Draggable) {
            ((Draggable) viewHolder).onItemFinish();
        }
        super.d(recyclerView, viewHolder);
        resetDragState();
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public long a(RecyclerView recyclerView, int animationType, float animateDy, float animateYDelta) {
        // Stays true until resetDragState, so onChildDraw still reports dragging after the finger
        // lifts.
        isDragging = true;
        return super.a(recyclerView, animationType, animateDy, animateYDelta);
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public void a(RecyclerView.v viewHolder, int direction) {

    }

    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.v viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (listener != null) {
            listener.onChildDraw(viewHolder, dX, dY, isDragging);
        }
    }

    @Override
    public int a(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        Logger2.log(TAG, Logger2.DEBUG ? "viewSize=" + viewSize + ",viewSizeOutOfBounds=" + viewSizeOutOfBounds + ",totalSize=" + totalSize + ",msSinceStartScroll=" + msSinceStartScroll : "");
        int scrollDis = 5;
        if (listener != null) {
            scrollDis = listener.getScrollSpeed();
        }
        Logger2.log(TAG, Logger2.DEBUG ? "scrollDis=" + scrollDis : "");
        return viewSizeOutOfBounds > 0 ? scrollDis : viewSizeOutOfBounds < 0 ? -scrollDis : 0;
    }

    /**
     * Both flags must be cleared together, otherwise the listener and onChildDraw disagree on
     * whether a drag is active.
     */
    private void resetDragState() {
        if (listener != null) {
            listener.setDragging(false);
        }
        isDragging = false;
    }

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
        void onChildDraw(RecyclerView.v viewHolder, float dx, float dy, boolean stillDragging);

        /**
         * @param dragging 是否还在拖动中。一种情况是手指已松开，但item还在飞速的滚动
         */
        void setDragging(boolean dragging);
    }
}
