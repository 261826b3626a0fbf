/*
 * Computes a new order value for an item dragged within a ListAdapter, using the temporary orders
 * of the target item and of its neighbour. Only pairs where both entries are OrderedItem are
 * changed, and only the moved item's order is set. The list itself is not reordered here.
 */
package com.evrovan.drag;

import android.os.SystemClock;

import com.evrovan.adapter.ListAdapter;
import com.lormetec.util.Logger2;

public class SortHandler {
    /**
     * Does nothing for a null adapter, an unchanged position, or when either item is not an
     * OrderedItem.
     */
    public void moveItem(ListAdapter adapter, int srcPosition, int targetPosition) {
        Logger2.log(SortHandler.class.getSimpleName(), Logger2.DEBUG ? "move:from=" + srcPosition + ",to=" + targetPosition : "");
        if (adapter == null || srcPosition == targetPosition) {
            return;
        }
        Object srcObj = adapter.getItemPosition(srcPosition);
        Object targetObj = adapter.getItemPosition(targetPosition);
        Logger2.log(SortHandler.class.getSimpleName(), Logger2.DEBUG ? "move:from=" + srcObj + ",to=" + targetObj : "");
        if (srcObj instanceof OrderedItem && targetObj instanceof OrderedItem) {
            updateOrder(adapter, (OrderedItem) srcObj, (OrderedItem) targetObj, srcPosition, targetPosition);
        }
    }

    /**
     * Gives the moved item an order between the target and its neighbour,
     * or one step past the target when there is no suitable neighbour.
     */
    private void updateOrder(ListAdapter adapter, OrderedItem srcObj, OrderedItem targetObj, int fromPosition, int toPosition) {
        // Larger values are placed earlier. Moving forward, a previous item at 3000 and a target
        // at 2000 give 2500; without such a neighbour the result is the target plus 1000. Moving
        // backward, a next item at 1000 and a target at 2000 give 1500; otherwise the target minus
        // 1000. Integer division truncates odd sums.
        long startUpdate = SystemClock.uptimeMillis();
        if (srcObj == null || targetObj == null) {
            return;
        }
        // 向前移动
        if (fromPosition > toPosition) {
            Object preObj = adapter.getItemPosition(toPosition - 1);
            if (preObj instanceof OrderedItem && ((OrderedItem) preObj).getTempOrder() >= targetObj.getTempOrder()) {
                srcObj.setOrder((targetObj.getTempOrder() + ((OrderedItem) preObj).getTempOrder()) / 2);
            } else {
                srcObj.setOrder(targetObj.getTempOrder() + 1000);
            }
        } else {
            Object nextObj = adapter.getItemPosition(toPosition + 1);
            if (nextObj instanceof OrderedItem && ((OrderedItem) nextObj).getTempOrder() <= targetObj.getTempOrder()) {
                srcObj.setOrder((targetObj.getTempOrder() + ((OrderedItem) nextObj).getTempOrder()) / 2);
            } else {
                srcObj.setOrder(targetObj.getTempOrder() - 1000);
            }
        }
        Logger2.log(SortHandler.class.getSimpleName(), Logger2.DEBUG ? "updateOrder:fromObj.getOrder()=" + srcObj.getOrder() + "getTempOrder=" + srcObj.getTempOrder() : "");
        Logger2.log(SortHandler.class.getSimpleName(), Logger2.DEBUG ? "updateOrder:toObj.getOrder()=" + targetObj.getOrder() + "getTempOrder=" + targetObj.getTempOrder() : "");

        // The elapsed time is measured with uptimeMillis and is only logged.
        long updateCost = SystemClock.uptimeMillis() - startUpdate;
        Logger2.log(SortHandler.class.getSimpleName(), Logger2.DEBUG ? "updateOrder:cost=" + updateCost : "");
    }
}
