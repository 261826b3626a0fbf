package com.dramelix.threadchat;

import android.view.View;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.links.ChatMenuCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * The card of a flight message: flight, route, times and passenger.
 */
class PlaneTicketViewHolder extends BaseItemHolder {

	private static final Set<Integer> shownIds = new HashSet<Integer>();

	private final ChatListCallbacks.PopMenuListener menuListener;
	private final ChatMenuCallback linkCallback;

	PlaneTicketViewHolder(ChatListCallbacks.PopMenuListener menuListener, ChatMenuCallback linkCallback) {
		this.menuListener = menuListener;
		this.linkCallback = linkCallback;
	}

	static void clearShownIds() {
		shownIds.clear();
	}

	static long getShownCount() {
		return shownIds.size();
	}

	@Override
	void findViews(View root) {
		findCardViews(root, R.id.plane_surface, R.id.plane_title, R.id.plane_detail, R.id.plane_sms_text, R.id.plane_sim,
				R.id.plane_datetime, R.id.plane_selection);
	}

	void bind(MergedMsgNode node, int position, boolean selectMode, boolean multiSelectMode, boolean checked,
			boolean showSimInfo) {
		bindCommon(node, position, selectMode, multiSelectMode, checked, showSimInfo, linkCallback, menuListener);
		ContentRecognHelper.PlaneRecogn plane = node.planeRecogn;
		if (plane != null) {
			title.setText(plane.strPlaneCompany + " " + plane.strNumber + " " + plane.RecDateStr);
			detail.setText(plane.strBegLocation + plane.strBegAirport + " " + plane.strBegTime + " → "
					+ plane.strEndLocation + plane.strEndAirport + " " + plane.strEndTime + " " + plane.strPassenger);
		}
		shownIds.add(node.msgId);
	}
}
