package com.evrovan.valdatra.message.prompt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dramelix.bean.MsgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one fragment per message; every data change recreates all pages.
 */
public class SmsPromptAdaptor extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<MsgNode> msgNodes;
	
	private View.OnClickListener clickListener;
	
	public SmsPromptAdaptor(FragmentManager fm) {
		super(fm);
	}

	/**
	 * A null list is ignored and the old pages are kept; each page takes the current clickListener
	 * when the pager instantiates it.
	 */
	public void setMsgNodes(List<MsgNode> msgNodes) {
		if (msgNodes != null) {
			fragments.clear();
			for (final MsgNode node : msgNodes) {
				final SmsPromptFragment fragment = new SmsPromptFragment();
				fragment.setBody(node.body);
				fragment.setOnContentClickListener(clickListener);
				fragments.add(fragment);
			}
			this.msgNodes = msgNodes;
		}
	}
	
	public Fragment getItem(int pos) {
		return fragments != null ? fragments.get(pos) : null;
	}

	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-instantiate every page on
		// notifyDataSetChanged, so removed messages disappear.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The fragment manager may hand back a cached or restored fragment for this position, so its
		// click listener and body are refreshed.
		SmsPromptFragment fragment = (SmsPromptFragment) super.instantiateItem(container, position);
		if (fragment == null) {
			fragment = new SmsPromptFragment();
		}
		fragment.setOnContentClickListener(clickListener);
		if (position >= 0 && position < msgNodes.size()) {
			MsgNode node = msgNodes.get(position);
			fragment.updateBody(node.body);
		}
		return fragment;
	}
	
	public void setClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}
	
}
