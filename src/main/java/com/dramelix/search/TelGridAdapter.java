package com.dramelix.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.TelNode;
import com.dramelix.util.AvatarLoader;

import java.util.List;

class TelGridAdapter extends BaseAdapter {
    private final List<TelNode> nodes;

    private LayoutInflater inflater;

    TelGridAdapter(LayoutInflater inflater, List<TelNode> nodes) {
        this.inflater = inflater;
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    public TelNode getNodeAt(int position) {
        return nodes.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNodeAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TelNode node = getNodeAt(position);

        // A new row is inflated on every call; convertView is not reused.
        convertView = inflater.inflate(R.layout.gridviewitem_thread_smart_sort, null);

        ImageView photoView = (ImageView) convertView.findViewById(R.id.iv_tss_photo);
        // Pinned wins for the photo but lock wins for the name, so a node with both flags shows
        // the pinned image with the stranger-group label.
        if (TelNode.isPinned(node)) {
            photoView.setImageResource(R.drawable.todo_image);
        } else if (TelNode.isStrangerGroup(node)) {
            photoView.setImageResource(R.drawable.main_strangers_btn);
        } else {
            AvatarLoader.getInstance().loadAvatar(node, photoView);
        }

        TextView nameView = (TextView) convertView.findViewById(R.id.tv_tss_name);
        // Falls back to phoneNumber; with neither set, the layout's text stays.
        if (TelNode.isStrangerGroup(node)) {
            nameView.setText(R.string.main_activity_stange_group);
        } else if (node.name != null) {
            nameView.setText(node.name);
        } else if (node.number != null) {
            nameView.setText(node.number);
        }

        // The shared click listener finds the tapped contact through this tag.
        convertView.setTag(node);
        convertView.setOnClickListener(PageContainer.getClickListener());

        return convertView;
    }
}
