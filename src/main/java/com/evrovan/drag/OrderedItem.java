/*
 * An item with a settable sort order and a separate temporary order.
 */
package com.evrovan.drag;

public interface OrderedItem {
    long getOrder();
    long getTempOrder();
    void setOrder(long order);
}
