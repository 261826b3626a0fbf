package com.dramelix.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.valdatra.R;
import com.dramelix.bean.TelNode;

import java.util.List;

/**
 * 全联通讯录的某一个分页
 */
public class TssFragment extends Fragment {
    private List<TelNode> nodes = null;

    /**
     * Call before the view is created; a null list reaches TelGridAdapter, whose getCount would
     * then throw.
     */
    public void setNodes(List<TelNode> nodes) {
        this.nodes = nodes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thread_smart_sort, container, false);

        TssGridView gridView = (TssGridView) rootView.findViewById(R.id.rootview_fragment_thread_smart_sort);
        // The adapter uses this list as is.
        gridView.setAdapter(new TelGridAdapter(inflater, nodes));
        return rootView;
    }
}
