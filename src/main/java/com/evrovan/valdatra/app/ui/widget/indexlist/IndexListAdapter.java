package com.evrovan.valdatra.app.ui.widget.indexlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter of rows grouped in sections (one per index letter) for a HeadListView. Each row gets
 * its section's header shown when it is the first of its section, and the list's pinned header
 * shows the section of the top row; the next section's header pushes it up as it comes.
 */
public abstract class IndexListAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	private int pinnedSection = -1;

	/** The row's own view, without its section header. */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	/** Shows the row's section header when displaySectionHeader, hides it otherwise. */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	/** Fills the list's pinned header for the row at position; alpha fades it as it is pushed up. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/** Called when the pinned header comes to show another section. */
	protected abstract void onSectionSelected(int section);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getItemView(position, convertView, parent);
		int section = getSectionForPosition(position);
		bindSectionHeader(view, position, section >= 0 && getPositionForSection(section) == position);
		return view;
	}

	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = getSectionForPosition(position);
		if (section < 0) {
			return PINNED_HEADER_GONE;
		}
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && nextSectionPosition > position && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof HeadListView) {
			((HeadListView) view).configureHeaderView(firstVisibleItem);
		}
		int section = getCount() == 0 ? -1 : getSectionForPosition(firstVisibleItem);
		if (section != pinnedSection) {
			pinnedSection = section;
			if (section >= 0) {
				onSectionSelected(section);
			}
		}
	}
}
