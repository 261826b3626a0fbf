/*
 * Builds and runs a vertical list of mark tags inside MiniScrollView. setItems creates the rows: a
 * voice row, the given items, a "more" row, and blank rows up to five. The views of each row sit
 * at the same index in three parallel lists. Taps go from onTouch to onItemTap to selectItem,
 * which highlights one row, fades its submit button in and the previous one out, and reports to
 * actionListener with numeric codes. On each scroll, onScrollOffset pushes the rows near the
 * viewport sideways along a circular arc, so the list bends around a fixed point. show and hide
 * slide the whole list in and out.
 */
package com.evrovan.valdatra.app.mark.mini.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.ArrayList;
import java.util.Collection;

public class MiniMarkListView extends LinearLayout implements View.OnTouchListener, ScrollChangeListener {
    
	private MiniScrollView scrollView;
	MiniMarkActionListener actionListener;
	
	/**
	 * setItems appends to this list, so calling it twice adds all rows again.
	 */
	private ArrayList<MarkItem> markItems = new ArrayList<MarkItem>();
	
	/**
	 * These three lists must stay index-aligned; addItemRow and updateVoiceItem insert and remove
	 * at the same index in all of them.
	 */
	private ArrayList<View> itemTextViews = new ArrayList<View>();
	private ArrayList<View> itemRows = new ArrayList<View>();
	private ArrayList<View> itemWholeViews = new ArrayList<View>();
	
	private int showThreshold;
	private int hideThreshold;

	private int dragOffset;
	private int restPosition;
	
	private boolean firstShow = true;
	
	/**
	 * selectedSubmit is the old row's submit button being faded out, and pendingSubmit is the new
	 * one being faded in; SubmitFadeListener reads both.
	 */
	private View selectedRow = null;
	View selectedSubmit = null;
	
	View pendingSubmit = null;
	private ImageView soundIcon;
	AnimationDrawable soundAnimation;
	
	private View voiceItemView;
	
	public MiniMarkListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	public MiniMarkListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		scrollView = (MiniScrollView) findViewById(R.id.miniScrollView);
		scrollView.setHintViews(findViewById(R.id.more_hint_top), findViewById(R.id.more_hint_bottom));
		scrollView.setScrollListener(this);
		// Converts dp to pixels with rounding. dragOffset comes to -130dp, and restPosition is the
		// vertical point the arc in onScrollOffset bends around.
		showThreshold = (int) (200.0f * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
		hideThreshold = (int) (70.0f * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
		dragOffset = hideThreshold - showThreshold;
		restPosition = (int) (152.5f * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
	public final void setActionListener(MiniMarkActionListener actionListener) {
		this.actionListener = actionListener;
	}

	private static View bindItem(View view, MarkItem item) {
		// A null item gets placeholder text and no tag, so onItemTap ignores taps on that row.
		boolean voice = item != null && item.isVoice();
		TextView text = (TextView) view.findViewById(voice ? R.id.mini_list_voice_mark_text : R.id.markItem);
		if (item == null) {
			text.setText("  ");
		} else {
			String s = item.getName();
			// Names longer than six characters become their first five plus "...": "ABCDEFG"
			// becomes "ABCDE...", while a six-character name is kept whole.
			if (s != null && s.length() > 6) {
				s = String.format("%s...", s.substring(0, 5));
			}
			text.setText(s);
		}
		if (item != null) {
			view.setTag(item);
		}
		// Returns the text view, not the row, for the itemTextViews list.
		return text;
	}
	
	
	private View addItemRow(MarkItem item, boolean after) {
		ViewGroup container = (ViewGroup) this.findViewById(R.id.listView);
		ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View itemView;
		if (item != null && item.isVoice()) {
			itemView = LayoutInflater.from(getContext()).inflate(R.layout.mini_mark_voice_item, null);
			itemView.findViewById(R.id.mini_submit_voice).setOnClickListener(new VoiceSubmitListener(this, item));
			// soundIcon and soundAnimation always refer to the voice row built most recently.
			soundIcon = (ImageView) itemView.findViewById(R.id.mini_voice_mark_sound_icon);
			soundIcon.setImageResource(R.drawable.mark_voice_play_anim);
			soundAnimation = (AnimationDrawable) soundIcon.getDrawable();
			itemView.findViewById(R.id.mini_voice_del).setOnClickListener(new VoiceDeleteListener(this, item));
			
			itemView.findViewById(R.id.mini_list_voice_ready_to_play_item).setOnClickListener(new VoicePlayListener(this, item));
			
			// A new voice row starts ready to record: the commit part is hidden and not clickable,
			// and the record part is shown.
			final View voiceReadyToCommit = itemView.findViewById(R.id.mini_list_voice_ready_to_commit_item);
			voiceReadyToCommit.setVisibility(View.INVISIBLE);
			voiceReadyToCommit.setClickable(false);
			final View voiceReadyToRecordItem = itemView.findViewById(R.id.mini_list_voice_ready_to_record_item);
			voiceReadyToRecordItem.setVisibility(View.VISIBLE);
			voiceReadyToRecordItem.setClickable(true);
			
			View text = bindItem(itemView, item);
			if (!after) {
				container.addView(itemView, lp);
				itemTextViews.add(text);
				itemRows.add(itemView);
				itemWholeViews.add(itemView.findViewById(R.id.mini_list_voice_whole_item));
			} else {
				// With after set, the row goes in at index 1 in the container and in all three
				// lists, just behind the first row.
				container.addView(itemView, 1);
				itemTextViews.add(1, text);
				itemRows.add(1, itemView);
				itemWholeViews.add(1, itemView.findViewById(R.id.mini_list_voice_whole_item));
			}
			
			Log.i("mini_list_voice", "id:" + itemView.getId());
			itemView.findViewById(R.id.mini_list_voice_ready_to_record_item).setOnClickListener(new VoiceRecordListener(this, itemView));
		} else {
			itemView = LayoutInflater.from(getContext()).inflate(R.layout.mark_item, null);
			final View submit = itemView.findViewById(R.id.mini_submit);
			// The submit button starts hidden and inert; selectItem makes it clickable and fades
			// it in.
			submit.setVisibility(View.INVISIBLE);
			submit.setClickable(false);
			View text = bindItem(itemView, item);
			if (!after) {
				container.addView(itemView, lp);
				itemTextViews.add(text);
				itemRows.add(itemView);
				itemWholeViews.add(itemView.findViewById(R.id.markItemTotal));
			} else {
				container.addView(itemView, 1);
				itemTextViews.add(1, text);
				itemRows.add(1, itemView);
				itemWholeViews.add(1, itemView.findViewById(R.id.markItemTotal));
			}
			// Only normal rows get the touch listener; voice rows work only through their own
			// click listeners.
			itemView.setOnTouchListener(this);
		}
		return itemView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the whole gesture, so the row reacts once, on ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onItemTap(v);
		}
		return true;
	}

	private void selectItem(View row, MarkItem item) {
		// voice row only reacts while it is ready to record
		if (item != null && item.isVoice()) {
			View recordItem = row.findViewById(R.id.mini_list_voice_ready_to_record_item);
			if (recordItem.getVisibility() == View.VISIBLE) {
				// Code 3 asks to record, the same code VoiceRecordListener sends.
				actionListener.onStateChange(3);
			}
			return;
		}
		
		selectedSubmit = null;
		if (selectedRow != null) {
			selectedSubmit = selectedRow.findViewById(R.id.mini_submit);
			
			selectedRow.setBackgroundColor(Color.TRANSPARENT);
			
			// fillAfter keeps the old button transparent; SubmitFadeListener sets its real
			// visibility later.
			AlphaAnimation safeDisableInvisible = new AlphaAnimation(1.0f, 0.0f);
			safeDisableInvisible.setDuration(100);
			safeDisableInvisible.setFillAfter(true);
			selectedSubmit.setClickable(false);
			selectedSubmit.startAnimation(safeDisableInvisible);
		}
		
		pendingSubmit = null;
		// Passing the selected row again, as clearSelection does, only clears the selection; any
		// other non-null row becomes the new selection.
		if (selectedRow != row) {
			selectedRow = row;
			selectedRow.setBackgroundResource(R.drawable.mini_item_selected);
			pendingSubmit = selectedRow.findViewById(R.id.mini_submit);
			// The submit listener is attached only when an item is given.
			if (item != null) {
				pendingSubmit.setOnClickListener(new ItemSubmitListener(this, item));
			}
			AlphaAnimation safeEnableVisible = new AlphaAnimation(0.0f, 1.0f);
			safeEnableVisible.setDuration(300);
			safeEnableVisible.setFillAfter(true);
			
			
			safeEnableVisible.setAnimationListener(new SubmitFadeListener(this));
			pendingSubmit.setClickable(true);
			pendingSubmit.startAnimation(safeEnableVisible);
		} else {
			selectedRow = null;
		}
		// set tag hint visibility according to the clickable status of submit item.
		for (View rowView : this.itemRows) {
			if (rowView == null) {
				continue;
			}
			View submitButton = rowView.findViewById(R.id.mini_submit);
			TextView hint = (TextView) rowView.findViewById(R.id.miniTagHint);
			if (submitButton != null && hint != null) {
				if ((submitButton.isClickable() || "".equals(hint.getText()))) {
					hint.setVisibility(View.INVISIBLE);
				} else {
					hint.setVisibility(View.VISIBLE);
				} 
			}
		}
	} 
	
	
	public final void setItems(Collection<MarkItem> items) {
		if (items != null) {
			// A fixed voice item always leads the list and a "more" item always ends it.
			String voice = "\u8bed\u97f3\u6807\u8bb0";
			MarkItem v = new MarkItem(voice, MarkItem.TYPE_VOICE);
			markItems.add(v);
			markItems.addAll(items);
			String moreString = this.getContext().getResources().getString(R.string.mini_mark_more);
			markItems.add(new MarkItem(moreString));
			
			for (int i = 0; i < markItems.size(); i++) {
				addItemRow(markItems.get(i), false);
			}
			
			// Example: one given item yields voice, item and more, which is three rows, so two
			// blank rows are added.
			while (itemRows.size() < 5) {
				addItemRow(null, false);
			}
			
			// The last row is never a voice row, because "more" or a blank row always ends the
			// list, so the separator ids are present.
			View lastRow = itemRows.get(itemRows.size() - 1);
			lastRow.findViewById(R.id.markItem_sep_down).setVisibility(View.INVISIBLE);
			lastRow.findViewById(R.id.markItem_sep_up).setVisibility(View.INVISIBLE);
		}
	}

	public final void updateVoiceItem(MarkItem item) {
		// A null or empty name removes the inserted voice row from index 1 everywhere. A name with
		// text inserts that row once at index 1 or rebinds its text.
		if (item == null || TextUtils.isEmpty(item.getName())) {
			if (voiceItemView != null) {
				itemTextViews.remove(1);
				itemRows.remove(1);
				itemWholeViews.remove(1);
				((ViewGroup)this.findViewById(R.id.listView)).removeViewAt(1);
				
				voiceItemView = null;
			}
		} else {
			if (voiceItemView == null) {
				voiceItemView = addItemRow(item, true);
			} else {
				bindItem(voiceItemView, item);
			}
		}
	}

	public final void stopVoicePlayback() {
		if (soundAnimation != null) {
			// Resets to the first frame so the icon looks idle again.
			soundAnimation.stop();
			soundAnimation.selectDrawable(0);
		}
	}

	public final void updateVoiceTime(int record) {
		ViewGroup listView = (ViewGroup) findViewById(R.id.listView);
		View voiceItem = listView.getChildAt(0);
		// A positive count switches child 0 to ready to commit and shows, for example, 5 as 5'';
		// zero or less goes back to ready to record.
		if (record > 0) {
			View voiceTune = voiceItem.findViewById(R.id.mini_list_voice_ready_to_commit_item);
			voiceTune.setVisibility(View.VISIBLE);
			TextView time = (TextView) voiceItem.findViewById(R.id.mini_list_voice_time);
			time.setText(record + "''");
			View voiceRecord = voiceItem.findViewById(R.id.mini_list_voice_ready_to_record_item);
			voiceRecord.setVisibility(View.INVISIBLE);
		} else {
			View voiceTune = voiceItem.findViewById(R.id.mini_list_voice_ready_to_commit_item);
			voiceTune.setVisibility(View.INVISIBLE);
			View voiceRecord = voiceItem.findViewById(R.id.mini_list_voice_ready_to_record_item);
			voiceRecord.setVisibility(View.VISIBLE);
		}
		voiceItem.invalidate();
	}

	
	// this is called when list container is tapped directly.
	public final void onItemTap(View v) {
		// Blank rows carry no tag, and taps are dropped while no listener is set.
		if (actionListener == null || v.getTag() == null) {
			return;
		}
		final MarkItem item = (MarkItem) v.getTag();
		if (item.isMore() == true) {
			// The "more" row clears the selection and is highlighted directly, without a submit
			// button.
			selectItem(selectedRow, null);
			v.setBackgroundResource(R.drawable.mini_item_selected);
			actionListener.onMoreClicked();
		} else {
			selectItem(v, item);
			// selectItem returned early for voice items, so this only clears any earlier
			// selection.
			if (item.isVoice()) {
				selectItem(selectedRow, null);
			} else {
				actionListener.onStateChange(2);
			}
		}
	}

	public final void show() {
		this.setVisibility(VISIBLE);
		// The first show sets the scroll position and lays out the arc once.
		if (firstShow) {
			initScrollPosition();
			firstShow = false;
		}
		clearAnimation();
		AnimationSet set = new AnimationSet(true);
		// Slides in from 240px to the left while fading in, both over 100 ms.
		TranslateAnimation translateAnim = new TranslateAnimation(-240, 0, 0, 0);
		translateAnim.setDuration(100);
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(100);
		alphaAnim.setInterpolator(new AccelerateInterpolator());
		set.addAnimation(translateAnim);
		set.addAnimation(alphaAnim);
		this.setAnimation(set);
		set.startNow();
	}

	@Override
	public final void onScrollOffset(int offset) {
		// calculate offset according to the height of the first item.
		View listItem = itemRows.get(0);
		int itemHeight = listItem.getHeight();
		// Heights are zero before layout, and the division below needs a nonzero height.
		if (itemHeight == 0) {
			return;
		}
		// Only rows near the viewport move. With scrollY 250, a row height of 100 and a view
		// height of 400, top is 2, so start is 0 and end is min(size - 1, 9).
		int top = scrollView.getScrollY() / itemHeight;
		int start = Math.max(0, top - 2);
		int end = Math.min(itemTextViews.size() - 1, top + 2 + scrollView.getMeasuredHeight()/itemHeight + 1);
		int distance = 0;
		int threshold = 0;
		int offsetLeftX = 0;
		int squareThreshold = 0;
		for (int i = start; i <= end; i++) {
			View item = itemWholeViews.get(i);
			View row = itemRows.get(i);
			// y is the centre of the row's whole view, measured from the top of the visible area.
			int y = row.getTop() + item.getMeasuredHeight() / 2 - offset;
			distance  = showThreshold + y - restPosition;
			squareThreshold = showThreshold - y + restPosition;
			
			// The product equals showThreshold squared minus (y - restPosition) squared, so its
			// square root is the half-chord of a circle of radius showThreshold centred at
			// restPosition. In dp, a row at restPosition gets 200 - 130 = 70, and a row 120 away
			// gets 160 - 130 = 30.
			threshold = squareThreshold * distance;
			
			offsetLeftX = 0;
			// Rows farther than showThreshold from restPosition get a target left of 0.
			if (threshold >= 0) {
				offsetLeftX = (int) (Math.sqrt(threshold) + dragOffset);
			}
			// Subtracting the current left turns the target position into the relative shift that
			// offsetLeftAndRight needs.
			offsetLeftX -= item.getLeft();
			item.offsetLeftAndRight(offsetLeftX);
		}
		// Any scroll clears the current selection.
		this.selectItem(selectedRow, null);
	}
	
	public final void clearSelection() {
		selectItem(selectedRow, null);
	}

	public final boolean hasSelection() {
		return selectedRow != null;
	}

	public final void setTagHint(String tagName, String hintText) {
		// A null tagName leaves every hint as it is.
		if (tagName == null) {
			return;
		}
		final int size = this.itemWholeViews.size();
		// Starts at 1, so row 0 never shows a hint; every other hint is cleared, and hintText
		// appears only on rows whose item name equals tagName.
		for (int i = 1; i < size; i++) {
			View v = this.itemWholeViews.get(i);
			TextView textView = (TextView) v.findViewById(R.id.miniTagHint);
			textView.setText("");
			textView.setVisibility(View.INVISIBLE);
			View row = this.itemRows.get(i);
			if (row.getTag() != null) {
				MarkItem tagItem = (MarkItem) row.getTag();
				String name = tagItem.getName();
				if (tagName.equals(name)) {
					textView.setText(hintText);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	public final void hide() {
		this.clearAnimation();
		// Slides left by the right edge plus 20px over 300 ms; HideAnimationListener makes the
		// list invisible at the end.
		TranslateAnimation animation = new TranslateAnimation(0, this.getRight() * (-1) - 20, 0, 0);
		animation.setDuration(300);
		animation.setAnimationListener(new HideAnimationListener(this));
		this.setAnimation(animation);
        animation.start();
	}

	public final void nudgeScroll() {
		final int pos = scrollView.getScrollY();
		// force refresh by small scroll change.
		scrollView.scrollTo(-1, pos + 2);
		scrollView.scrollTo(1, pos - 1);
	}
	
	public final void initScrollPosition() {
		// Scrolling to 1 and back fires onScrollChanged even when the list is already at 0.
		scrollView.scrollTo(0, 1);
		scrollView.scrollTo(0, 0);
		scrollView.getScrollY();
		onScrollOffset(0);
		scrollView.updateHints();
	}
	

	/** Submits the recorded voice as the mark. */
	static class VoiceSubmitListener implements View.OnClickListener {
		private final MiniMarkListView list;

		VoiceSubmitListener(MiniMarkListView list, MarkItem item) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// Code 1 submits the recorded voice.
			list.actionListener.onStateChange(1);
		}
	}

	/** Drops the recorded voice. */
	static class VoiceDeleteListener implements View.OnClickListener {
		private final MiniMarkListView list;

		VoiceDeleteListener(MiniMarkListView list, MarkItem item) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			list.stopVoicePlayback();
			// Playback is stopped before code 2 is reported.
			list.actionListener.onStateChange(2);
		}
	}

	/** Plays the recorded voice back, animating the sound icon meanwhile. */
	static class VoicePlayListener implements View.OnClickListener {
		private final MiniMarkListView list;

		VoicePlayListener(MiniMarkListView list, MarkItem item) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			if (list.soundAnimation != null) {
				list.soundAnimation.start();
			}
			// Code 4 asks for playback.
			list.actionListener.onStateChange(4);
		}
	}

	/** Records a voice mark. */
	static class VoiceRecordListener implements View.OnClickListener {
		private final MiniMarkListView list;

		VoiceRecordListener(MiniMarkListView list, View row) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			list.actionListener.onStateChange(3);
		}
	}

	/** Marks the number with the selected tag. */
	static class ItemSubmitListener implements View.OnClickListener {
		private final MiniMarkListView list;
		private final MarkItem item;

		ItemSubmitListener(MiniMarkListView list, MarkItem item) {
			this.list = list;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			list.actionListener.onMarkItemSelected(item);
		}
	}

	/** Once the new submit button has faded in, the old one is really hidden and the new one shown. */
	static class SubmitFadeListener implements Animation.AnimationListener {
		private final MiniMarkListView list;

		SubmitFadeListener(MiniMarkListView list) {
			this.list = list;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The old button is hidden only when it differs from the new one.
			if (list.selectedSubmit != null && list.selectedSubmit != list.pendingSubmit) {
				list.selectedSubmit.setVisibility(View.INVISIBLE);
			}
			if (list.pendingSubmit != null) {
				list.pendingSubmit.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** The list is gone once it has slid out. */
	static class HideAnimationListener implements Animation.AnimationListener {
		private final MiniMarkListView list;

		HideAnimationListener(MiniMarkListView list) {
			this.list = list;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			list.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
