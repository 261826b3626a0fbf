/*
 * Search screen for common numbers. onCreate lays out a three-column grid of category names and a
 * list of hot entries, both read once from the CallLogSource service, and then wires up the search
 * input. Each text change caps the text at 40 characters, switches between the NORESULT and RESULT
 * layouts and calls doSearch, which hands the trimmed query to ContactBigramSearch. Results come
 * back through searchCallback into the ContactAdapter list. Tapping a category opens
 * CommonNumberCategoryListActivity for it and tapping a hot entry dials it. The cancel button
 * returns to the HINT layout, which clears the input and hides the keyboard.
 */
package com.evrovan.valdatra.app.search.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.ContactView;
import com.evrovan.valdatra.app.search.common.contact.ContactBigramSearch;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.ValdatraListViewInnerScrollView;
import com.evrovan.valdatra.app.ui.widget.StrongerEditText;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.telephony.CallLogSource;
import com.evrovan.valdatra.framework.telephony.ContactEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonNumberSearchActivity extends Activity implements OnClickListener {

	private ScrollView scrollView;

	private StrongerEditText searchInput;

	private View clearButton;

	private View separator;

	private TextView cancelButton;

	private ValdatraListViewInnerScrollView resultList;

	private View hotArea;

	private ValdatraActionBar actionBar;

	private SearchResultListener searchCallback;

	private ContactAdapter resultAdapter;

	private ContactBigramSearch searcher;

	private LoadingEmptyTipView emptyView;

	private TextWatcher inputWatcher;

	/**
	 * Layout modes: HINT is the idle screen with the hot area and no cancel button. RESULT shows
	 * the result list. NORESULT keeps the hot area but shows the cancel button while the input is
	 * empty.
	 */
	enum ResultState {
		RESULT, NORESULT, HINT;
	}

	/**
	 * Pixel sizes computed in onCreate from 11dp, 46dp and 0.5dp. They are static, so they hold
	 * the values of the most recently created instance and are zero before any onCreate.
	 */
	private static int marginSmall;

	private static int itemHeight;

	private static int dividerWidth;

	private static int textColor = Color.parseColor("#353535");

	private static int dividerColor = Color.parseColor("#e6e6e6");

	/**
	 * Pressed-state backgrounds, indexed by row position (0 top, 1 middle, 2 bottom) and then by
	 * column 0 to 2.
	 */
	private static int[][] catIcons = new int[][] {
			{ R.drawable.common_number_search_cat_00, R.drawable.common_number_search_cat_01,
					R.drawable.common_number_search_cat_02 },
			{ R.drawable.common_number_search_cat_10, R.drawable.common_number_search_cat_11,
					R.drawable.common_number_search_cat_12 },
			{ R.drawable.common_number_search_cat_20, R.drawable.common_number_search_cat_21,
					R.drawable.common_number_search_cat_22 } };

	private LinearLayout categoryLayout;

	private LinearLayout hotAreaLayout;

	private CallLogSource telephonyService;

	/**
	 * Maps a category name to its entries; the map's key order decides the order of the cells in
	 * the grid.
	 */
	private Map<String, ArrayList<ContactEntry>> categoryMap;

	private ArrayList<ContactEntry> hotList;

	private void initSearch() {
		searchCallback = new SearchResultListener() {

			@Override
			public void onResult(SearchResult result) {
				// Results arrive from the searcher asynchronously. An empty result always clears
				// the list. A non-empty one is applied only if its query still equals the trimmed
				// current input, so results for older text are dropped.
				ArrayList<Object> items = result.getItems();
				if (items == null || items.isEmpty()) {
					resultAdapter.setData(new ArrayList<>(), "");
					resultAdapter.notifyDataSetChanged();
				} else {
					String current = searchInput.getText().toString().trim();
					if (!TextUtils.isEmpty(current) && current.equals(result.getQuery())) {
						resultAdapter.setData(items, current);
						resultAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		searcher = new ContactBigramSearch(searchCallback);
	}

	/**
	 * NORESULT leaves emptyView and the input text untouched.
	 */
	private void showState(ResultState state) {
		switch (state) {
		case HINT:
			resultList.setVisibility(View.GONE);
			hotArea.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// setText runs the input watcher, which switches to NORESULT and shows the separator
			// and cancel button. Hiding them after this call is what leaves the HINT layout in
			// place.
			searchInput.setText("");
			setInputFocus(false);
			separator.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			break;
		case RESULT:
			resultList.setVisibility(View.VISIBLE);
			hotArea.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			separator.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			break;
		case NORESULT:
			resultList.setVisibility(View.GONE);
			hotArea.setVisibility(View.VISIBLE);
			separator.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null or empty map leaves the current grid unchanged.
	 */
	private void showCategories(Map<String, ArrayList<ContactEntry>> catMap) {
		if (catMap == null || catMap.size() <= 0) {
			return;
		}
		categoryLayout.removeAllViews();

		int catLength = catMap.size();
		// Rounds up: 7 categories give 7 / 3 = 2 full rows plus 1 for the remainder, so 3 rows
		// holding 3, 3 and 1.
		int rowCount = catLength / 3 + (catLength % 3 == 0 ? 0 : 1);
		// One iterator serves all the rows, so each row picks up where the previous one stopped.
		Iterator<String> itr = catMap.keySet().iterator();
		for (int i = 0; i < rowCount; i++) {
			List<String> categories = new ArrayList<String>();
			List<List<ContactEntry>> cats = new ArrayList<List<ContactEntry>>();

			int j = 0;
			// takes up to three categories; the last row ends when the iterator runs out
			try {
				while (true) {
					String cat = itr.next();
					if (TextUtils.isEmpty(cat)) {
						break;
					}
					categories.add(cat);
					cats.add(catMap.get(cat));
					++j;
					if (j % 3 == 0) {
						break;
					}
				}
			} catch (Exception e) {
			}

			// The first row gets position 0, the last row 2 and the rest 1. With a single row it
			// is 0; with two rows it is 0 and 2.
			View row = createCategoryRow(categories, cats, i == 0 ? 0 : (i == rowCount - 1 ? 2 : 1), i);
			if (row != null) {
				LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				categoryLayout.addView(row, params);
				if (i != rowCount - 1) {// not the last row, add a bottom divider
					params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerWidth);
					// The horizontal divider is inset on both sides by its own thickness.
					params.leftMargin = dividerWidth;
					params.rightMargin = dividerWidth;
					View divider = new View(this);
					divider.setBackgroundColor(dividerColor);
					categoryLayout.addView(divider, params);
				}
			}
		}

		categoryLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * @param catList
	 *            , list of cateogry
	 * @param cats
	 *            , list of list,category"catList.get(i)" has cats "cats.get(i)"
	 * @param position
	 *            , location of current row, 0 top, 1 middle, 2 bottom
	 */
	private View createCategoryRow(List<String> catList, List<List<ContactEntry>> cats, int position, int rowIndex) {

		// Null, mismatched or empty lists give null, and showCategories skips that row.
		if (catList == null || cats == null || catList.size() != cats.size() || catList.size() == 0) {
			return null;
		}

		LinearLayout row = null;

		int size = cats.size();
		row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);

		// There are always three slots; missing ones are invisible placeholders of the same
		// weight, so a short last row keeps the column widths of the full rows.
		for (int i = 0; i < 3; i++) {

			View child = null;
			// Zero width with weight 1 splits the row width equally among the three slots.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemHeight, 1.0F);
			if (i < size) {

				TextView item = new TextView(this);
				item.setClickable(true);
				item.setTextColor(textColor);
				item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
				item.setGravity(Gravity.CENTER);

				final String catName = catList.get(i);
				item.setText(catName);
				item.setPadding(0, 0, 0, 0);

				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Counts each category tap under "Cli_number_class" before opening the
							// list.
							PingbackService.getInst().increamentPingBackCount("Cli_number_class");

							Intent intent = new Intent(CommonNumberSearchActivity.this,
									CommonNumberCategoryListActivity.class);
							// The category list reads this extra as both its title and its lookup
							// key.
							intent.putExtra("cat", catName);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});

				// background image shown only while pressed
				StateListDrawable stateListDrawable = new StateListDrawable();
				// position must be 0 to 2 and i below 3; the caller and the loop bound keep both
				// in range.
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(
						catIcons[position][i]));
				item.setBackgroundDrawable(stateListDrawable);

				child = item;
			} else {
				child = new View(this);
				child.setVisibility(View.INVISIBLE);
			}

			row.addView(child, params);
			// For one to three cells, each row gets exactly two divider views, some of them
			// invisible. With 2 cells they follow slots 0 and 2; with 1 cell they follow slots 1
			// and 2. This keeps the cell widths aligned across rows.
			if (i!=(size-1)) {
				View divider = new View(this);
				divider.setBackgroundColor(dividerColor);
				params = new LinearLayout.LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT);
				params.bottomMargin = marginSmall;
				params.topMargin = marginSmall;
				if(i>=size) divider.setVisibility(View.INVISIBLE);
				row.addView(divider, params);
			}
		}
		return row;
	}

	/**
	 * A null or empty list adds nothing; items are appended to whatever hotAreaLayout already
	 * holds.
	 */
	private void showHotItems(List<ContactEntry> hotList) {

		if (hotList == null || hotList.size() <= 0) {
			return;
		}

		int pos = 0;
		for (ContactEntry record : hotList) {
			View item = createHotItem(record, pos++);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			hotAreaLayout.addView(item, params);
		}
	}

	private View createHotItem(ContactEntry contact, int pos) {

		final String name = contact.name;
		final String number = contact.number;
		final String category = contact.category;
		// A rank of 0 or above is counted in pingbacks, as "hotV" plus rank for the arrow and
		// "hotC" plus rank for a row tap, for example "hotC2". Negative ranks are not counted.
		final int rank = contact.rank;

		final ContactView item = new ContactView(this);
		item.setDailName(name);
		item.setDailNumber(number);
		item.hideRegion();
		// The arrow hides the keyboard and opens the detail screen via recordCall.
		item.setArrowClicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CallSearchHelper.reportDial(category);
				if (rank >= 0) {
					PingbackService.getInst().increamentPingBackCount("hotV" + rank);
				}
				KeyboardUtil.hideKeyboard(getApplicationContext(), searchInput);
				recordCall(number, name);
			}
		});
		item.setClickable(true);
		item.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap hides the keyboard, reports, and dials; exceptions are caught and
				// ignored.
				try {
					KeyboardUtil.hideKeyboard(getApplicationContext(), searchInput);
					CallSearchHelper.reportDialAll();
					CallSearchHelper.reportDial(category);

					if (rank >= 0) {
						PingbackService.getInst().increamentPingBackCount("hotC" + rank);
					}
					DialUtil.dial(CommonNumberSearchActivity.this, number, item);
				} catch (Exception e) {
				}
			}
		});

		return item;
	}

	private void recordCall(String number, String name) {
		CallSearchHelper.openDetailActivity(this, name, number);
	}

	/**
	 * Unfocusing moves focus to the clear button, so the input no longer holds it, and then hides
	 * the keyboard.
	 */
	private void setInputFocus(boolean focus) {
		if (focus) {
			searchInput.setCursorVisible(true);
			searchInput.requestFocus();
			KeyboardUtil.showSoftInput(this, searchInput);
		} else {
			searchInput.setCursorVisible(false);
			clearButton.requestFocus();
			KeyboardUtil.hideKeyboard(this, searchInput);
		}
	}

	/**
	 * Registers this activity as the click listener; onClick dispatches on the view id.
	 */
	private View findClickableView(int id) {
		View view = findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		super.onCreate(savedInstanceState);

		// These sizes must be set before showCategories builds its rows with them.
		dividerWidth = DensityUtil.dpToPx(this, 0.5);
		marginSmall = DensityUtil.dpToPx(this, 11.0F);
		itemHeight = DensityUtil.dpToPx(this, 46.0F);

		setContentView(R.layout.common_number_search_layout);
		scrollView = (ScrollView) findViewById(R.id.common_number_search_scroll);
		emptyView = (LoadingEmptyTipView) findViewById(R.id.common_number_search_empty);
		resultList = (ValdatraListViewInnerScrollView) findViewById(R.id.common_number_search_result_list);
		hotArea = findViewById(R.id.common_number_hot_area);

		telephonyService = ServiceLocator.getInstance().getService(CallLogSource.class);

		clearButton = findClickableView(R.id.common_number_search_clear_btn);
		separator = findClickableView(R.id.common_number_search_sep);
		cancelButton = (TextView) findClickableView(R.id.common_number_cancle_act_btn);
		cancelButton.setOnClickListener(this);
		cancelButton.setText("取消");

		searchInput = (StrongerEditText) findViewById(R.id.common_number_search_input);
		searchInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setInputFocus(true);
			}
		});

		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search, done and enter actions are consumed, so TextView's default handling is
				// skipped; searching already happens on each text change.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					return true;
				}
				return false;
			}
		});
		searchInput.setFocusByUserListener(new Runnable() {

			@Override
			public void run() {
				onFocusByUser();
			}
		});
		inputWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ToastManager toastManager;

				// Over 40 characters, a toast is shown and the text is cut back to 40 with the
				// cursor at the end. The setText call runs this watcher again with the shortened
				// text.
				if (s.length() > 40) {
					toastManager = ToastManager.getInstance();
					toastManager.show("抱歉最多40个字！");
					searchInput.setText(s.toString().substring(0, 40));
					searchInput.setSelection(40);
				}

				// Empty text shows the NORESULT layout, not HINT, so the cancel button stays
				// visible.
				boolean hint = s.length() == 0;
				clearButton.setVisibility(hint ? View.GONE : View.VISIBLE);
				showState(hint ? ResultState.NORESULT : ResultState.RESULT);
				doSearch();
			}
		};

		searchInput.addTextChangedListener(inputWatcher);

		actionBar = (ValdatraActionBar) findViewById(R.id.common_number_search_action_bar);
		actionBar.setBackAction(new OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtil.hideKeyboard(CommonNumberSearchActivity.this, searchInput);
				finish();
			}
		});

		resultAdapter = new ContactAdapter(this);
		resultList.setAdapter(resultAdapter);
		resultList.setOnScrollListener(scrollListener);
		// A drag on the scroll view hides the keyboard. Returning false lets the scroll view still
		// handle the touch.
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					KeyboardUtil.hideKeyboard(CommonNumberSearchActivity.this, searchInput);
				}
				return false;
			}
		});
		resultList.setDivider(this.getResources().getDrawable(R.color.white));
		resultList.setDividerHeight(1);

		categoryLayout = (LinearLayout) findViewById(R.id.common_number_search_cat);
		hotAreaLayout = (LinearLayout) findViewById(R.id.common_number_search_hot_area);
		// Categories and hot entries are read once here and are not refreshed while the screen
		// stays open.
		categoryMap = telephonyService.getRecordsByNumberMap();
		showCategories(categoryMap);
		hotList = telephonyService.getRecentRecords();
		showHotItems(hotList);

		// Creates the searcher that doSearch sends queries to.
		initSearch();
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KeyboardUtil.hideKeyboard(CommonNumberSearchActivity.this, searchInput);
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The keyboard is hidden once the result list starts a touch scroll or a fling; the
			// idle state is ignored.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				KeyboardUtil.hideKeyboard(CommonNumberSearchActivity.this, searchInput);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void doSearch() {
		// Whitespace-only input clears the list without querying. Otherwise a "Sear_number"
		// pingback is counted for each query sent, and results arrive later through
		// searchCallback.
		String query = searchInput.getText().toString().trim();
		if (TextUtils.isEmpty(query)) {
			resultAdapter.setData(new ArrayList<>(), "");
			resultAdapter.notifyDataSetChanged();
		} else {
			PingbackService.getInst().increamentPingBackCount("Sear_number");
			searcher.sendQuery(query);
		}
	}

	private void onFocusByUser() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Cancel switches to the HINT layout, which clears the input and drops focus.
		case R.id.common_number_cancle_act_btn:
			this.showState(ResultState.HINT);
			break;

		case R.id.common_number_search_clear_btn:
			// Clearing runs the input watcher, which hides this button, shows NORESULT and empties
			// the result list.
			searchInput.setText("");
			break;
		}
	}
}
