/*
 * Shows recipient candidates built from SearchHit results and colors the matched part green.
 * setData stores the user's input and then passes the hits to BasicAdapter. getView chooses by
 * match type: type 1 colors the hit ranges inside the name, and type 2 colors the input's
 * characters inside the formatted number, counting '-' separators into the span. Each row also
 * shows MessageUtil's region for the unformatted number.
 */
package com.evrovan.valdatra.message.presentation.recipient;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.framework.bigram.SearchHit;
import com.evrovan.valdatra.message.presentation.basic.BasicAdapter;
import com.evrovan.valdatra.message.presentation.message.MessageUtil;

import java.util.ArrayList;

public class RecipientInputAdapter extends BasicAdapter {
	/**
	 * Must be non-null whenever type 2 rows are drawn, because its length and characters are read
	 * there.
	 */
	private String currentInput;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipient_candidate_item, parent, false);
		}
		SearchHit contactMatchItem = (SearchHit) getItem(position);
		if (contactMatchItem != null) {
			TextView nameView = (TextView) convertView.findViewById(R.id.recipient_candidate_name);
			TextView numberView = (TextView) convertView.findViewById(R.id.recipient_candidate_number);
			TextView regionView = (TextView) convertView.findViewById(R.id.recipient_candidate_region);

			String number;
			String name;
			// A match type other than 1 or 2 leaves a recycled row's views as they were.
			switch (contactMatchItem.getMatchType()) {
			case 1:// 拼音匹配到姓名
				int[] index = contactMatchItem.getHitIndexes();
				int[] length = contactMatchItem.getHitLengths();
				name = contactMatchItem.getContact().getName();
				SpannableString nameSpan = new SpannableString(name);
				// Hit i colors the characters from index[i] up to index[i]+length[i], so both
				// arrays must have the same length.
				for (int i = 0; i < index.length; i++) {
					nameSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#5AD705")), index[i], index[i] + length[i],
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				nameView.setText(nameSpan);
				// Name matches show the number at getNumberIndex, while number matches show
				// the one that matched.
				number = contactMatchItem.getContact().getNumbers()[contactMatchItem.getNumberIndex()];
				numberView.setText(formatNumber(number));
				regionView.setText(MessageUtil.getRegion(number));
				break;
			case 2:// 数字匹配到号码
				nameView.setText(contactMatchItem.getContact().getName());
				number = contactMatchItem.getContact().getNumbers()[contactMatchItem.getHitNumberIndex()];
				String formatedNumber = formatNumber(number);
				SpannableString ss = new SpannableString(formatedNumber);
				// Example: input "1381" and formatted "138-1234" give {0, 1}, so the span covers 0
				// to 0+1+4=5, which is "138-1".
				int[] temp = getSpannableParams(formatedNumber);
				int start = temp[0];
				int len = temp[1];
				if (start != -1) {
					ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5AD705")), start, start + len + currentInput.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				numberView.setText(ss);
				regionView.setText(MessageUtil.getRegion(number));
				break;
			}

		}

		return convertView;
	}

	/**
	 * 
	 * @param formatedNumber
	 * @return 返回2位，0为起始位置(未匹配时为-1)，1为匹配段中'-'的个数
	 */
	private int[] getSpannableParams(String formatedNumber) {
		// Tries each start offset in turn. Input and text advance together, while a '-' advances
		// only the text because j-- cancels the j++. The first offset that consumes the whole
		// input wins. An empty input matches at 0 with 0 dashes.
		int tempStart = -1;
		int tempLen = 0;
		for (int i = 0; i < formatedNumber.length(); i++) {
			String sub = formatedNumber.substring(i);
			int j = 0;
			int k = 0;
			tempLen = 0;
			for (j = 0, k = 0; j < currentInput.length() && k < sub.length(); j++, k++) {
				// The loop stops at the end of sub, so charAt(k) stays within the remaining text.
				if (sub.charAt(k) == '-') {
					tempLen++;
					j--;
				} else if (sub.charAt(k) != currentInput.charAt(j)) {
					break;
				}
			}
			// A j below the input length means a mismatch or that the text ran out, so the next
			// offset is tried.
			if (j == currentInput.length()) {
				tempStart = i;
				break;
			}
		}
		return new int[] { tempStart, tempLen };
	}

	private String formatNumber(String number) {
		// Formats the number that lookupByNumber returns, not the raw input, and normalizes it
		// through ContactNameUtil.
		return ContactNameUtil.normalizeNumber(PhoneCallHelper2.getTelephonyService().lookupByNumber(number).getNumber());
	}

	/**
	 * currentInput must be set before super.setData, because getView and getSpannableParams
	 * read it.
	 */
	public void setData(ArrayList data, String input) {
		currentInput = input;
		super.setData(data);
	}

}
