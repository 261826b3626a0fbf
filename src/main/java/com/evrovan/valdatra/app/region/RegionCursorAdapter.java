/*
 * Fills a list of region rows from a cursor with "region_name" and "_id" columns. newView inflates
 * a row and caches its views in a ViewHolder tag, and bindView then writes the name and stores the
 * row's _id as the name view's tag. RegionListActivity reads that tag on click to query child
 * regions. In select mode each row shows a select icon instead of an arrow, and the row whose name
 * equals highlightName gets a different icon. changeCursor also closes the previously held cursor.
 */
package com.evrovan.valdatra.app.region;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

public class RegionCursorAdapter extends CursorAdapter {
    /**
     * Holds the current cursor so changeCursor can close the one it replaces.
     */
    private Cursor c;
    boolean selectMode = false;
    String highlightName;

    public RegionCursorAdapter(Context context, Cursor c) {
        super(context, c);
        this.c = c;
    }

    public static RegionCursorAdapter create(Context context, Cursor c) {
        return new RegionCursorAdapter(context, c);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // The isClosed check avoids closing a cursor that super.changeCursor has already closed.
        if (c != null && !c.isClosed()) {
            c.close();
        }
        c = cursor;
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        ViewHolder vh = (ViewHolder) view.getTag();
        String name = c.getString(c.getColumnIndex("region_name"));
        String id = c.getString(c.getColumnIndex("_id"));
        vh.nameText.setText(name);
        // The row id travels as a string tag, which onItemClick in the activity passes to
        // queryChildren.
        vh.nameText.setTag(id);

        if (selectMode) {
            vh.arrowView.setVisibility(View.GONE);
            vh.selectView.setVisibility(View.VISIBLE);
            // Matching is by name, so rows with the same name are all highlighted.
            if (highlightName != null && TextUtils.equals(name, highlightName)) {
                vh.selectView.setBackgroundResource(R.drawable.blacklist_icon_select);
            } else {
                vh.selectView.setBackgroundResource(R.drawable.choose_region_list_item_btn_select);
            }
        } else {
            vh.arrowView.setVisibility(View.VISIBLE);
            vh.selectView.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder vh = new ViewHolder();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing the parent with false gives the row the list's layout params without attaching
        // it, because the ListView attaches it itself.
        View view = inflater.inflate(R.layout.choose_region_list_item, parent, false);
        vh.nameText = (TextView) view.findViewById(R.id.choose_region_list_item_title);
        vh.arrowView = view.findViewById(R.id.choose_region_list_item_arrow);
        vh.selectView = view.findViewById(R.id.choose_region_list_item_select);
        view.setTag(vh);
        return view;
    }

    public class ViewHolder {
        public TextView nameText;
        public View arrowView;
        public View selectView;
    }

    public void setHighlightName(String name) {
        this.highlightName = name;
    }
}
