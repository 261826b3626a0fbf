package com.dramelix.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dramelix.bean.TelNode;

import java.util.ArrayList;

public class TssPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TelNode> nodes;

    /**
     * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
     * setNodes shows new data.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        // 16 nodes per page: page 2 covers 32 to 47, end clamped to size.
        int start = i * 16;
        int end = start + 16;
        int size = nodes.size();
        end = end <= size ? end : size;

        // Copied so the fragment holds no view into nodes.
        ArrayList<TelNode> subNodes = new ArrayList<TelNode>(nodes.subList(start, end));

        TssFragment tf = new TssFragment();
        tf.setNodes(subNodes);
        return tf;
    }

    @Override
    public int getCount() {
        int size = nodes.size();
        if (size > 16) {
            // Ceiling of size/16: 17 and 32 give 2, 33 gives 3; up to 16, including 0, give one
            // page.
            return (size - 1) / 16 + 1;
        } else {
            return 1;
        }
    }

    public void setNodes(ArrayList<TelNode> nodes) {
        this.nodes = nodes;
        notifyDataSetChanged();
    }

    protected TssPagerAdapter() {
        super(null);
    }
}
