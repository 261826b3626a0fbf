/*
 * Callback for a click on a list item, given the item's position, its type and an extraViewId
 * value.
 */
package com.evrovan.adapter;

/**
 * 列表中Item的点击事件监听类
 */
public interface ItemClickListener {
    public void onItemClick(int position, int type, int extraViewId);
}
