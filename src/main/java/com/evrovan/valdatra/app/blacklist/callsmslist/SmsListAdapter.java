/*
 * Draws one SMS or MMS row for the blacklist picker: the tick state from isIntercepted, a sender
 * label built from the name or number plus cached contact text, the formatted time, the body, an
 * unread tip icon and an avatar. A recognised public-number name replaces the sender label when
 * one is found.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.framework.incoming.CallItemDetail;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.PubNumRecognizer;
import com.dramelix.util.AvatarLoader;

public class SmsListAdapter extends BlacklistBaseAdapter {


	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		View v = convertView;
		// Reuses the recycled row when one is given and inflates smslist_item only otherwise.
		if(v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.smslist_item, parent, false);
		}			
		CallItemDetail item = (CallItemDetail)getItem(position);
		// getItem returns null past the end of the list; in that case the row is returned
		// unfilled.
		if(item != null){
			TextView name = (TextView)v.findViewById(R.id.sms_number_name);
			TextView time = (TextView)v.findViewById(R.id.sms_date);
			TextView body = (TextView)v.findViewById(R.id.sms_body);
			ImageView check = (ImageView)v.findViewById(R.id.img_check);
			ImageView logo = (ImageView)v.findViewById(R.id.img_logo);

			if(item.isIntercepted){
				check.setBackgroundResource(R.drawable.blacklist_icon_select);				
			}else{
				check.setBackgroundResource(R.drawable.blacklist_icon_unselect);
			}
	

			// dateText caches the contact display text on the item, so the lookup runs only the
			// first time the row is drawn. If the lookup returns null, the unknown-number string
			// is stored instead.
			if (item.dateText == null || item.dateText.equals("")) {
				String	betterName = ContactNameUtil.getInstance().getDisplayText(
						item.number, item.isOutgoing);
				if (betterName != null) {
					item.dateText = betterName;
				} else {
					item.dateText = parent.getContext().getResources()
							.getString(R.string.unkown_number);
				}

			}
			
			
			String showName = "";
			
			// An empty name falls back to the number, so number 555 with text Mobile gives
			// 555(Mobile).
			if (item.name == null || item.name.equals("")) {
				showName = item.number + "(" + item.dateText + ")";
			} else {
				showName = item.name + "(" + item.dateText + ")";
			}
			
			String recoName = PubNumRecognizer.getInstance().pubRecognize(item.number);
			if(!TextUtils.isEmpty(recoName)) {
				name.setText(recoName);
			} else {
				name.setText(showName);
			}

			time.setText(formatTime(item.timestamp));
			body.setText(item.sourceText);
			// durationSeconds carries the SMS read column here, so 0 shows the tip icon. Any other
			// value clears all compound drawables, since rows are recycled.
			if (item.durationSeconds == 0){
				name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blacklist_message_icon_tips, 0);
			}else{
				name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}			
	
			// The avatar is requested on every bind, keyed by the sender's number.
			AvatarLoader.getInstance().loadAvatar(
					TelNode.fromAddress(item.number),
					logo);
		
		}
		return v;
	}
}
