/*
 * List adapter for settings rows that takes its data as an array or a list and hands every
 * non-null item to one shared renderer to build or reuse the row view.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;

public class SettingAdapter extends BasicAdapter<SettingItem> {
    private ItemRenderer itemRenderer = new ItemRenderer();

    /**
     * Copies the array into a mutable list before passing it to the base adapter's list setter.
     */
    public void setData(SettingItem[] items) {
        setData(new ArrayList<SettingItem>(Arrays.asList(items)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);

        // For a null item the recycled view is returned unchanged, so it may be null.
        if (item != null) {
            convertView = itemRenderer.createView(item, convertView);
        }

        return convertView;
    }

}
