package com.dramelix.widget.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycle stores wheel items to reuse.
 */
public class WheelRecycler {
    // References to cache and trash items
    private List<View> cachedViews;
    private List<View> trashViews;
    
    // Wheel to recycle views for
    private WheelView wheelView;
    
    /**
     * Constructor
     * @param wheelView the wheel to recycle views for
     */
    public WheelRecycler(WheelView wheelView) {
        this.wheelView = wheelView;
    }
    
    /**
     * Recycles items from specified layout.
     * Items not included in the specified range are removed from the layout
     * and cached; those with an index outside the adapter are trashed.
     * 
     * @param layout the layout containing items to be cached
     * @param firstItem the number of first item in layout
     * @param range the range of items to keep
     * @return the new number of the first item in layout
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemRange range) {
        // index follows the adapter position of child i. i only advances when a child is kept,
        // because a removal shifts the next child into slot i.
        int index = firstItem;
        for (int i=0; i<layout.getChildCount();) {
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                // Only removals before the first kept child move the layout's first position. For
                // example, firstItem 5, range 6..8 and children 5..9 removes 5 and 9 and returns
                // 6.
                if (i == 0) { // first item
                    firstItem++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return firstItem;
    }
    
    /**
     * Gets item view
     * @return the cached view
     */
    public View getCachedView() {
        return pollView(cachedViews);
    }
    
    /**
     * Gets item view
     * @return the trash view
     */
    public View getTrashView() {
        return pollView(trashViews);
    }

    /**
     * Clears all views
     */
    public void clearAll() {
        if (cachedViews != null) {
            cachedViews.clear();
        }
        if (trashViews != null) {
            trashViews.clear();
        }
    }
    
    /**
     * Adds view to list
     * @param view the view to be added
     * @param list the list of views
     * @return the new list
     */
    private List<View> addToList(View view, List<View> list) {
        // Lists are created on first add and stay null until then, which clearAll and pollView
        // allow for.
        if (list == null) {
            list = new LinkedList<View>();
        }
        list.add(view);
        return list;
    }
    
    /**
     * Adds view to specified cache. Creates a cache list if it is null.
     * @param view the view to be cached
     * @param index the index of view
     */
    private void recycleView(View view, int index) {
		int count = wheelView.getViewAdapter().getItemsCount();

        // Positions outside the adapter are trashed unless the wheel is cyclic. On a cyclic wheel
        // they are cached, because they wrap onto real items.
        if ((index < 0 || index >= count) && !wheelView.isCyclic()) {
            // view is uncached
            trashViews = addToList(view, trashViews);
        } else {
            while (index < 0) {
                index = count + index;
            }
            index %= count;
            // view is cached
            cachedViews = addToList(view, cachedViews);
        }
    }
    
    /**
     * Gets view from specified cache.
     * @param cache the cache
     * @return the first view from cache.
     */
    private View pollView(List<View> cache) {
        // Returns null when the cache is empty or not yet created, otherwise the oldest view
        // added.
        View view = null;
        if (cache != null && cache.size() > 0) {
            view = cache.get(0);
            cache.remove(0);
        }
        return view;
    }
}
