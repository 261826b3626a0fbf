package com.evrovan.valdatra.message.prompt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.valdatra.R;

/**
 * One page of the new-SMS pop-up: the body of one message; a tap on it goes to the click listener.
 */
public class SmsPromptFragment extends Fragment {
	private String body;
	private View.OnClickListener onContentClickListener;
	private TextView content;

	public void setBody(String body) {
		this.body = body;
	}

	/** Sets the listener, and hands it to the body at once when the page is already built. */
	public void setOnContentClickListener(View.OnClickListener listener) {
		this.onContentClickListener = listener;
		if (content != null) {
			content.setOnClickListener(listener);
		}
	}

	/** Sets the body, and shows it at once when the page is already built. */
	public void updateBody(String body) {
		this.body = body;
		if (content != null) {
			content.setText(body);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sms_prompt_fragment, container, false);
		content = (TextView) view.findViewById(R.id.sms_prompt_content);
		content.setText(body);
		content.setOnClickListener(onContentClickListener);
		return view;
	}
}
