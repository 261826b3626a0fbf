package com.evrovan.valdatra.app.mark;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.valdatra.framework.mark.MarkTag;

/**
 * The voice-mark row of the mark screen. Without a voice mark it shows the tag's name (a tap
 * records one); with one it shows its length in seconds, a play button and a button that takes
 * the voice mark back.
 */
public class VoiceMarkView extends LinearLayout {
	private final TextView lengthView;
	private final TextView playView;
	private final TextView cancelView;
	private int voiceLength = -1;

	public VoiceMarkView(Context context, MarkTag tag, final OnClickListener playListener) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		TextView nameView = new TextView(context);
		nameView.setText(tag.getName());
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		lengthView = new TextView(context);
		addView(lengthView);
		playView = new TextView(context);
		playView.setPadding(pad, 0, pad, 0);
		playView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playListener.onClick(VoiceMarkView.this);
			}
		});
		addView(playView);
		cancelView = new TextView(context);
		cancelView.setText("\u64a4\u9500");
		addView(cancelView);
		setVoiceLength(-1);
	}

	/** Listens to the button that takes the voice mark back. */
	public void setListener(OnClickListener listener) {
		cancelView.setOnClickListener(listener);
	}

	/** The voice mark's length in seconds; -1 when the number has none. */
	public void setVoiceLength(int seconds) {
		voiceLength = seconds;
		boolean has = hasVoiceMark();
		lengthView.setText(has ? seconds + "''" : "");
		playView.setVisibility(has ? VISIBLE : GONE);
		cancelView.setVisibility(has ? VISIBLE : GONE);
		reset();
	}

	public boolean hasVoiceMark() {
		return voiceLength > 0;
	}

	public void showPlaying() {
		playView.setText("\u505c\u6b62");
	}

	/** Back to the state of no playback. */
	public void reset() {
		playView.setText("\u64ad\u653e");
	}
}
