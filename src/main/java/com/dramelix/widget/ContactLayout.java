/*
 * Provides a recipient entry bar that switches between a collapsed one-line summary and an
 * expanded area of selectable chips followed by a free-text input. initViews must run first,
 * because it finds the child views and creates the chip list that every other method uses. Typed
 * text becomes a chip when Enter, a trailing separator or loss of focus submits a valid phone
 * format. Chips can also be added through addContact, addContactNode and addContacts, and new
 * chips are created only in addChip, which ignores duplicate addresses. After a change,
 * relayoutChips positions the chips, resizes the scroll area and notifies the update listener, and
 * updateSummary rebuilds the collapsed text.
 */
package com.dramelix.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;
import com.dramelix.bean.RecipNode;
import com.dramelix.bean.TelNode;
import com.dramelix.report.KpiManager;
import com.dramelix.util.PhoneUtils;
import com.dramelix.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactLayout extends RelativeLayout {
	
	public interface OnContactUpdateListener {
		void onChanged();
	}

	public interface OnSearchBarTextChangeListener {
		void onTextChanged(String query);
	}

	private TextView summaryView;
	/**
	 * Holds the EditText passed to initViews; recipients are typed into inputField, not into this
	 * field.
	 */
	public EditText editText;
	/**
	 * Chips in the order they were added, which is also their layout order and summary order; the
	 * list is created in initViews.
	 */
	private ArrayList<ContactChip> chips;
	private ScrollView expandedScroll;
	private EditText inputField;
	private RelativeLayout chipContainer;
	private TextView titleView;
	private Context context;

	private RelativeLayout collapsedLayout;
	private OnSearchBarTextChangeListener searchListener;
	private OnContactUpdateListener contactListener;

	public ContactLayout(Context context) {
		super(context);
		this.context = context;
	}

	public ContactLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ContactLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setOnSearchBarTextChangeListener(
			OnSearchBarTextChangeListener listener) {
		searchListener = listener;
	}

	public void setOnContactUpdateListener(OnContactUpdateListener listener) {
		contactListener = listener;
	}

	public void initViews(EditText editText) {
		collapsedLayout = (RelativeLayout) findViewById(R.id.activity_creatmsg_top_1);
		// Tapping the summary shows the expanded chip area and focuses the input, just like
		// expandInput.
		collapsedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				expandedScroll.setVisibility(View.VISIBLE);
				collapsedLayout.setVisibility(View.GONE);
				inputField.requestFocus();
			}
		});

		summaryView = (TextView) findViewById(R.id.activity_creatmsg_top_content_1);
		this.editText = editText;
		this.chips = new ArrayList<ContactChip>();

		expandedScroll = (ScrollView) findViewById(R.id.activity_creatmsg_top_2);
		chipContainer = (RelativeLayout) findViewById(R.id.activity_creatmsg_top_2_Layout);
		titleView = (TextView) findViewById(R.id.activity_creatmsg_top_title_2);
		inputField = (EditText) findViewById(R.id.activity_creatmsg_top_content_2);

		// Tapping the input leaves chip-selection mode: every chip is deselected and the search
		// listener receives the current query.
		inputField.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				inputField.setCursorVisible(true);
				for (int i = 0; i < chips.size(); i++) {
					chips.get(i).deselect();
				}
				if (searchListener != null) {
					searchListener.onTextChanged(inputField.getText()
							.toString());
				}
			}
		});

		inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus commits any pending text: a valid phone format becomes a chip, and
				// anything else shows a toast and is dropped. It then resets the search, deselects
				// all chips and collapses back to the refreshed summary.
				if (!hasFocus) {
					if (inputField.getText().toString().trim().length() > 0) {
						if (PhoneUtils.isValidPhoneFormat(inputField.getText()
								.toString().trim())) {
							addContact(inputField.getText().toString().trim());
						} else {
							Toast.makeText(context, "请输入有效的联系人",
									Toast.LENGTH_SHORT).show();
							inputField.setText("");
						}
					}

					if (searchListener != null) {
						searchListener.onTextChanged("");
					}
					for (int i = 0; i < chips.size(); i++) {
						chips.get(i).deselect();
					}

					expandedScroll.setVisibility(View.GONE);
					collapsedLayout.setVisibility(View.VISIBLE);
					updateSummary();
				}
			}
		});

		inputField.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View aView, int keyCode, KeyEvent keyEvent) {
				// Enter is always consumed, on both key down and key up. On key down it commits
				// valid text, or it clears focus when the text is empty or invalid, which in turn
				// triggers the collapse in the focus listener.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						if (inputField.getText().toString().trim().length() > 0) {
							if (PhoneUtils.isValidPhoneFormat(inputField
									.getText().toString().trim())) {
								addContact(inputField.getText().toString()
										.trim());
							} else {
								Toast.makeText(context, "请输入有效的联系人",
										Toast.LENGTH_SHORT).show();
								inputField.setText("");
								if (inputField.isFocused()) {
									inputField.clearFocus();
								}
							}
						} else {
							if (inputField.isFocused()) {
								inputField.clearFocus();
							}
						}
					}
					return true;
				}

				// Backspace on an empty input acts in two presses. The first press selects the
				// last chip and sends its address to the search listener; the second press removes
				// the first selected chip. The method returns false, so the key still reaches the
				// field.
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
							&& (inputField.getText().toString().trim()
									.length() == 0)) {
						if (chips.size() > 0) {
							ContactChip focusView = getFocusNameView();
							if (focusView != null) {
								chipContainer.removeView(focusView);
								chips.remove(focusView);
								relayoutChips();
								inputField.setCursorVisible(true);

								if (searchListener != null) {
									searchListener.onTextChanged(inputField
											.getText().toString());
								}
							} else {
								chips.get(chips.size() - 1).select();
								inputField.setCursorVisible(false);
								if (searchListener != null) {
									searchListener
											.onTextChanged(chips
													.get(chips.size() - 1).address);
								}
							}
						}
					}
				}

				return false;
			}

		});

		this.inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String tmp = s.toString();
				// A trailing space, list separator, ASCII comma or full-width comma ends an entry.
				// The text before it becomes a chip if it is a valid phone format; otherwise only
				// the separator is removed. Example: "abc," is reset to "abc" with the cursor at
				// the end.
				if (tmp.endsWith(" ") || tmp.endsWith("、") || tmp.endsWith(",")
						|| tmp.endsWith("，")) {
					if (inputField.getText().toString().length() > 1) {
						tmp = tmp.substring(
								0,
								inputField.getText().toString().length() - 1);

						if (PhoneUtils.isValidPhoneFormat(tmp)) {
							// The watcher is detached while addContact clears the field, so that
							// clearing does not re-enter this callback.
							inputField.removeTextChangedListener(this);
							addContact(tmp);
							inputField.addTextChangedListener(this);
						} else {
							inputField.setText(tmp);
							inputField.setSelection(tmp.length());
						}
					} else {
						Toast.makeText(context, "请输入有效的联系人",
								Toast.LENGTH_SHORT).show();
						inputField.setText("");
					}
				}

				// A value of 0 for before means text was inserted with nothing replaced, so the
				// scroll area moves down one input height.
				if (before == 0) {
					expandedScroll.scrollBy(0, inputField.getHeight());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit forwards the full text to the search listener, and any non-empty text
				// clears chip selection.
				if (searchListener != null) {
					searchListener.onTextChanged(inputField.getText()
							.toString());
				}
				if (inputField.getText().toString().length() > 0) {
					for (int i = 0; i < chips.size(); i++) {
						chips.get(i).deselect();
					}
				}
			}
		});
	}


	public int getContactCount() {
		return (chips != null) ? chips.size() : 0;
	}

	public String getInputText() {
		return inputField.getText().toString().trim();
	}

	public void setEditText(String EditTextT) {
		inputField.setText(EditTextT);
	}
	
	public ArrayList<String> getContactList() {
		ArrayList<String> contactsList= new ArrayList<String>();
		for (ContactChip chip : chips) {
			contactsList.add(chip.address);
		}
		return contactsList;
	}

	
	/**
	 * The name is the chip's visible text, which is either a display name or the raw address.
	 * simIndex stays 0 unless an address lookup finds a node, in which case that node's index is
	 * used.
	 */
	public List<RecipNode> getRecipList() {
		List<RecipNode> recipNodesList = new ArrayList<RecipNode>();
		for(ContactChip chip : chips){
			RecipNode recipNode = new RecipNode();
			recipNode.name=chip.getText().toString();
			recipNode.address=chip.address;
			//获取卡数
			recipNode.simIndex = 0;
			TelNode mtelNode = SmsHelper.findNodeByAddress(chip.address);
			if(null != mtelNode){
				recipNode.simIndex = mtelNode.simIndex;
			}
			
			recipNodesList.add(recipNode);
		}
		return recipNodesList;
	}

	
	/**
	 * Tries an address lookup, then a number lookup, then parsing the address. If all three fail,
	 * name stays null and addChip shows the address instead.
	 */
	public void addContact(String address) {
		TelNode node = SmsHelper.findNodeByAddress(address);

		String name = null;
		if (null != node) {
			name = node.getDisplayName();
		} else {
			node = SmsHelper.findNodeByNumber(address);
			if (null != node) {
				name = node.getDisplayName();
			} else {
				node = TelNode.fromAddress(address);
				if (null != node) {
					name = node.getDisplayName();
				}
			}
		}

		addChip(name, address);
		inputField.setText("");
		relayoutChips();
	}

	/**
	 * When a chip is selected, the node overwrites that chip's address and text rather than adding
	 * a new chip. If an unselected chip already holds the node's formatted address, a toast is
	 * shown and nothing changes. With no chip selected, it adds a chip through addChip.
	 */
	public void addContactNode(TelNode node) {
		if (node != null) {
			ContactChip focusView = getFocusNameView();
			if (focusView != null) {
				for (int i = 0; i < chips.size(); i++) {
					ContactChip contactNameView = chips.get(i);

					if (!contactNameView.isChipSelected()) {
						if (node.getFormattedAddress().equals(
								contactNameView.address)) {
							Toast.makeText(context, "已添加过该联系人",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

				focusView.address = node.getFormattedAddress();
				focusView.setText(node.getDisplayName());
				inputField.setCursorVisible(true);

				for (int i = 0; i < chips.size(); i++) {
					chips.get(i).deselect();
				}
			} else {
				addChip(node.getDisplayName(), node.getFormattedAddress());
			}

			inputField.setText("");
			relayoutChips();
		}
	}

	/**
	 * A null or empty list does nothing. Unlike the single-add paths, this method also refreshes
	 * the collapsed summary.
	 */
	public void addContacts(ArrayList<TelNode> nodes) {
		if (nodes != null && nodes.size() != 0) {
			for (TelNode node : nodes) {
				addChip(node.getDisplayName(), node.getFormattedAddress());
			}

			inputField.setText("");
			relayoutChips();
			updateSummary();
		}
	}

	/**
	 * The search is reset to the empty text, and because the list is now empty, updateSummary
	 * leaves the summary blank.
	 */
	public void clearContacts() {
		for (ContactChip nameView : chips) {
			chipContainer.removeView(nameView);
		}
		chips.clear();
		inputField.setText("");
		inputField.setCursorVisible(true);
		if (searchListener != null) {
			searchListener.onTextChanged(inputField.getText().toString());
		}
		relayoutChips();
		updateSummary();
	}

	private void addChip(String name, String address) {
		// Duplicates are found by exact string match on the address, so two differently formatted
		// forms of one number count as separate chips.
		for (int i = 0; i < chips.size(); i++) {
			if (address.equals(chips.get(i).address)) {
				return;// already exist
			}
		}

		final ContactChip chip = new ContactChip(context);
		chip.address = address;

		// Without a name, the chip shows its address. The KPI entry keyed "ABV" is removed both
		// here and when the name itself passes the phone-format check.
		if ((name == null) || (name.length() == 0)) {
			chip.setText(address);
			KpiManager.removeKpiAsyncWithContext(context, "ABV");
		} else {
			if (PhoneUtils.isValidPhoneFormat(name.trim())) {
				KpiManager.removeKpiAsyncWithContext(context, "ABV");
			}
			chip.setText(name);
		}

		chips.add(chip);
		chipContainer.addView(chip);
		// Clicking a chip deselects every chip with a different address and clears the input. If
		// this chip is selected afterwards, its address goes to the search listener; otherwise the
		// cursor returns to the input and the chips are laid out again.
		chip.setOnClickViewListener(new ContactChip.OnChipClickListener() {
			@Override
			public void onClick() {
				for (int i = 0; i < chips.size(); i++) {
					ContactChip localNameView = chips.get(i);
					if (!localNameView.address.equals(chip.address)) {
						localNameView.deselect();
					}
				}
				inputField.setCursorVisible(false);
				inputField.setText("");
				if (chip.isChipSelected()) {
					if (searchListener != null) {
						searchListener.onTextChanged(chip.address);
					}
				} else {
					inputField.setCursorVisible(true);
					relayoutChips();
				}
			}

		});
	}

	/**
	 * The first loop finds lastIndex, the last leading name that fits in the container width minus
	 * the title and 5 dp. The second loop rebuilds the text from chips 0 through lastIndex, joined
	 * by the list separator, and adds a count suffix if some chips were left out.
	 */
	private void updateSummary() {
		this.summaryView.setText("");
		if (chips.size() == 0) {
			return;
		}

		int width = chipContainer.getWidth() - titleView.getWidth()
				- dpToPx(5);
		int index = 0;
		int lastIndex = 0;
		String text = "";
		for (index = 0; index < chips.size(); index++) {
			ContactChip chip = chips.get(index);

			summaryView.setText(chip.getText());
			if (!TextUtils.isEmpty(summaryView.getText())) {
				summaryView.append("、");
			}
			int txtWidth = (int) summaryView.getPaint().measureText(
					summaryView.getText().toString());
			summaryView.setText(text);
			txtWidth = txtWidth
					+ (int) summaryView.getPaint().measureText(
							summaryView.getText().toString());

			if (txtWidth >= width) {
				// measure with a placeholder suffix to see how many names still fit
				text += "…等10人";
				summaryView.setText(text);
				txtWidth = (int) summaryView.getPaint().measureText(
						summaryView.getText().toString());
				// If the text still overflows with the suffix added, the name before the failing
				// one is dropped as well. Example: an overflow at index 4 gives lastIndex 2,
				// otherwise 3; an overflow at index 0 or 1 ends at 0 after the floor below.
				if (txtWidth >= width) {
					lastIndex = index - 2;
				} else {
					lastIndex = index - 1;
				}

				lastIndex = (lastIndex < 0) ? 0 : lastIndex;
				break;
			}

			text += chip.getText();
			if ((index != chips.size() - 1) && !TextUtils.isEmpty(text.trim())
					&& !text.endsWith("、")) {
				text += "、";
			}
			lastIndex = index;
		}

		text = "";
		for (int i = 0; i <= lastIndex; i++) {
			ContactChip chip = chips.get(i);
			text += chip.getText();
			if ((i != lastIndex) && !TextUtils.isEmpty(text.trim())
					&& !text.endsWith("、")) {
				text += "、";
			}
		}
		// The suffix shows the total number of chips, not the number hidden. Example: with 7 chips
		// and lastIndex 2, three names are shown, then the suffix with 7.
		if (lastIndex + 1 != chips.size()) {
			text += ("…等" + String.valueOf(chips.size()) + "人");
		}

		summaryView.setText(text);
	}

	/**
	 * Returns the first selected chip, or null when none is selected; callers treat null as not
	 * being in selection mode.
	 */
	private ContactChip getFocusNameView() {
		ContactChip focusedView = null;
		for (int i = 0; i < chips.size(); i++) {
			ContactChip tmp = chips.get(i);
			if (tmp.isChipSelected()) {
				focusedView = tmp;
				break;
			}
		}

		return focusedView;
	}

	/**
	 * Places chips by absolute margins and wraps when a chip would pass the view's width. The
	 * first line starts right of the title and later lines start 5 dp from the edge; chips, padding
	 * included, stand 5 dp apart. Each line sits one title height plus 2 dp lower.
	 */
	private void relayoutChips() {
		int width = getWidth();
		// Height cap for the scroll area: four title heights plus 6 dp. Once a line's top passes
		// it, the area stops growing.
		int normalHeight = titleView.getHeight() * 4 + dpToPx(6);
		int twoLineHeight = titleView.getHeight() * 2
				+ dpToPx(2);
		int startX = titleView.getLeft() + titleView.getWidth()
				+ dpToPx(5);
		int startY = titleView.getTop();
		int lineCou = 1;
		for (int i = 0; i < chips.size(); i++) {
			ContactChip chip = chips.get(i);

			int chipWidth = (int) chip.getPaint().measureText(
					chip.getText().toString()) + chip.getPaddingLeft()
					+ chip.getPaddingRight();

			// Recomputed for each chip as the height of lineCou + 1 rows, each one title height
			// plus 2 dp. Example: with a 40 px title, 2 dp as 4 px, and lineCou 2, the result is 3
			// × 44 = 132 px.
			twoLineHeight = (lineCou + 1) * titleView.getHeight()
					+ (lineCou + 1) * dpToPx(2);

			if (chipWidth + startX > width) {
				startX = dpToPx(5);
				lineCou++;
				startY += (titleView.getHeight() + dpToPx(2));
				twoLineHeight = (lineCou + 1) * titleView.getHeight()
						+ (lineCou + 1) * dpToPx(2);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) chip
					.getLayoutParams();
			lp.setMargins(startX, startY, 0, 0);
			chip.setLayoutParams(lp);

			startX += chipWidth + dpToPx(5);
		}

		// When less than a third of the width is left after the last chip, the input starts a new
		// line. Example: for a width of 900, a startX of 650 passes 600 and wraps.
		if (startX > width * 2 / 3) {
			startX = dpToPx(5);
			lineCou++;
			startY += (titleView.getHeight() + dpToPx(2));
			twoLineHeight += (titleView.getHeight() + dpToPx(2));
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputField
				.getLayoutParams();
		// The margin is measured from the title's right edge. On the first line it is therefore 5
		// dp, and on wrapped lines, where startX is small, it becomes negative.
		lp.leftMargin = startX - titleView.getLeft()
				- titleView.getWidth();
		lp.topMargin = startY;
		inputField.setLayoutParams(lp);

		// The height is capped at normalHeight once lines pass it; otherwise it grows to
		// twoLineHeight when more than one line exists.
		if (startY > normalHeight) {
			RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) expandedScroll
					.getLayoutParams();
			slp.height = normalHeight;
			expandedScroll.setLayoutParams(slp);
		} else {
			if (lineCou != 1) {
				RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) expandedScroll
						.getLayoutParams();
				slp.height = twoLineHeight;
				expandedScroll.setLayoutParams(slp);
			}
		}

		if (contactListener != null) {
			contactListener.onChanged();
		}

		// A single line resets the height to the dimen resource. This step runs after the update
		// listener has already been notified.
		if (lineCou == 1) {
			RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) expandedScroll
					.getLayoutParams();
			slp.height = getResources().getDimensionPixelSize(
					R.dimen.main_item_search_height);
			expandedScroll.setLayoutParams(slp);
		}
	}

	/**
	 * Does the same as tapping the summary, and requires initViews to have run.
	 */
	public void expandInput() {
		expandedScroll.setVisibility(View.VISIBLE);
		collapsedLayout.setVisibility(View.GONE);
		inputField.requestFocus();
	}
	
	/**
	 * Returns dp unscaled when no context is held.
	 */
	private int dpToPx(int dp) {
		if (context != null) {
			return ViewUtils.dpToPx(context, dp);
		}
		return dp;
	}
}
