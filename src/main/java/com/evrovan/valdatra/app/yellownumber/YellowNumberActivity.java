/*
 * Runs a phone-directory screen: two category grids open a category list, and a search box
 * searches phone entries for the user's city and coordinates. Typed or history keywords go through
 * search(), which starts a SearchTask; its result comes back to onSearchResult, which picks a
 * ViewState and fills the result views. setViewState is the single place that switches between the
 * history list, the result frame and the empty/loading tip, and viewState records the last choice
 * for the back key. The location callback and the broadcast receiver are registered in onCreate
 * and removed in onDestroy, so both must stay paired there.
 */
package com.evrovan.valdatra.app.yellownumber;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.search.main.HistoryAdapter;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.StrongerEditText;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.yellownumber.category.CategoryListActivity;
import com.evrovan.valdatra.app.yellownumber.search.ListViewForScrollView;
import com.evrovan.valdatra.app.yellownumber.search.PhoneInfoFrame;
import com.evrovan.valdatra.app.yellownumber.search.VRPhoneListAdapter;
import com.evrovan.valdatra.app.yellownumber.search.VRPhoneInfoFrame;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationCallback;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.DrawableCache;
import com.evrovan.valdatra.framework.search2.SearchService;
import com.evrovan.valdatra.framework.search2.SearchResult;
import com.evrovan.valdatra.framework.search.result.SearchItem;
import com.evrovan.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the click listener for the search bar's action and clear buttons, and as the item
 * listener for both category grids.
 */
public class YellowNumberActivity extends Activity implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * These two labels are the only values reportSearch sends as the result field.
	 */
	private static String NO_RESULT_TEXT = "无结果";
	private static String HAS_RESULT_TEXT = "有结果";

	private ValdatraActionBar actionBar;
	private StrongerEditText searchInput;

	private TextView actionButton;
	private View separator;
	private View clearButton;
	private LoadingEmptyTipView loadingView;
	private ListView historyList;
	private HistoryAdapter historyAdapter;

	/**
	 * Set by search() before its task starts and read by reportSearch when a task finishes, so the
	 * reported keyword is the most recently started one.
	 */
	private String currentKeyword;

	private View resultFrame;
	private ListViewForScrollView resultList;
	private VRPhoneListAdapter resultAdapter;

	private View phoneFrame;
	private PhoneInfoFrame phoneInfoView;
	private VRPhoneInfoFrame vrPhoneInfoView;

	// for location manager
	private LocationService locationManager;
	/**
	 * One object that lives for the whole activity; the location callback changes its fields in
	 * place and SearchTask reads them, so the reference itself is never replaced.
	 */
	private LocationInfo locationInfo;
	/**
	 * Null until the first setViewState call; onKeyDown reads it to decide whether the back key
	 * cancels the search.
	 */
	private ViewState viewState;

	// 滚动到顶部
	private ScrollView resultScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_yn_layout);
		initActionBar();
		initViews();
		initTopGrid();
		initBottomGrid();
		initLocation();
		// The "show_input_keyboard" action makes inputReceiver show history and raise the
		// keyboard; onDestroy unregisters the same receiver.
		registerReceiver(inputReceiver, new IntentFilter(
				"show_input_keyboard"));
	}

	private void initLocation() {
		locationManager = LocationService.getInstance();
		// Seeded from the default city so a search before the first update still has a city to
		// send.
		locationInfo = new LocationInfo(locationManager.getDefaultCity());
		locationManager.addLocationCallback(locationListener);
	}

	/**
	 * Both paths read the live text of the input box; only search calls pass true, so searches
	 * never carry leading or trailing spaces.
	 */
	private String getKeyword(boolean trim) {
		String keyword = searchInput.getText().toString();
		if (trim) {
			return keyword.trim();
		} else {
			return keyword;
		}
	}

	private LocationCallback locationListener = new LocationCallback() {
		@Override
		public void onLocationReceived(LocationInfo info) {
			// Updates without a city are dropped, so the default city seeded in initLocation stays
			// in use instead of being cleared.
			if (info == null || TextUtils.isEmpty(info.getCity())) {
				return;
			}

			// Copies into the shared object rather than storing info, so a SearchTask started
			// later reads the new values.
			locationInfo.setLatitude(info.getLatitude());
			locationInfo.setLongitude(info.getLongitude());
			locationInfo.setCity(info.getCity());
		}
	};

	@Override
	protected void onDestroy() {
		// Removes the receiver and location callback before the superclass teardown so neither
		// fires into a destroyed activity.
		unregisterReceiver(inputReceiver);
		locationManager.removeLocationCallback(locationListener);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The same page name must be passed to onPageStart here and onPageEnd in onPause for the
		// stats pair to match.
		getStatsAgent().onPageStart("电话大全");
		super.onResume();
	}

	@Override
	protected void onPause() {
		getStatsAgent().onPageEnd("电话大全");
		super.onPause();
	}

	private void initViews() {
		clearButton = findViewById(R.id.yp_search_main_search_bar_input_clear_btn);
		clearButton.setOnClickListener(this);
		actionButton = (TextView) findViewById(R.id.yp_search_main_search_bar_input_act_btn);
		actionButton.setOnClickListener(this);
		separator = findViewById(R.id.yp_search_main_search_bar_input_sep);
		searchInput = (StrongerEditText) findViewById(R.id.yp_search_main_search_bar_input);
		// Returns true only for the search IME action, so other editor actions keep their default
		// handling; blank or whitespace-only input shows a toast instead of searching.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean valid = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					valid = true;
					String keyword = v.getText().toString().trim();
					if (!TextUtils.isEmpty(keyword)) {
						search(getKeyword(true), true);
					} else {
						Toast.makeText(getApplicationContext(), "请输入点什么吧",
								Toast.LENGTH_SHORT).show();
					}
				}
				return valid;
			}
		});
		searchInput.addTextChangedListener(new SearchTextWatcher());
		searchInput.setClickable(true);
		// Runs when the user focuses the box: the history list is shown and a pingback counter is
		// incremented.
		searchInput.setFocusByUserListener(new Runnable() {
			@Override
			public void run() {
				showHistory();
				PingbackService.getInst().increamentPingBackCount("DHDQ_SSK");
			}
		});
		searchInput.setFocusable(true);
		loadingView = (LoadingEmptyTipView) findViewById(R.id.yp_search_main_loading);
		loadingView.setClickable(true);
		historyAdapter = new HistoryAdapter(this);
		historyAdapter.setOnClearListener(new Runnable() {
			@Override
			public void run() {
				clearHistory();
			}
		});
		historyList = (ListView) findViewById(R.id.yp_main_search_history);
		// to manage imm when list is scrolled
		historyList.setOnScrollListener(scrollListener);
		historyList.setOnItemClickListener(itemClickListener);
		historyList.setAdapter(historyAdapter);
		resultFrame = findViewById(R.id.search_result_frame);
		resultScroll = (ScrollView) findViewById(R.id.scrollview);
		resultList = (ListViewForScrollView) findViewById(R.id.list_results);
		initResultList(resultList);
		phoneFrame = findViewById(R.id.tv_phone_frame);
		phoneInfoView = (PhoneInfoFrame) phoneFrame
				.findViewById(R.id.view_phone_info);
		vrPhoneInfoView = (VRPhoneInfoFrame) phoneFrame
				.findViewById(R.id.view_vr_phone_info);
	}

	/**
	 * A tap dials the item's first phone number, and a long press opens options for that number;
	 * items with no phones do nothing, and the long press then returns false so the event is not
	 * consumed.
	 */
	private void initResultList(ListView list) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null && item instanceof SearchItem) {
					SearchItem searchItem = (SearchItem) item;
					if (searchItem.phones != null
							&& searchItem.phones.size() != 0) {
						DialUtil.dial(parent.getContext(),
								searchItem.phones.get(0).number, parent);
					}

				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				boolean handled = false;
				if (item == null) {
					handled = false;
				} else if (item instanceof SearchItem) {
					SearchItem searchItem = (SearchItem) item;
					if (searchItem.phones != null
							&& searchItem.phones.size() != 0) {
						handled = true;
						DialUtil.showNumberOptions(parent.getContext(),
								searchItem.phones.get(0).number);
					} else {
						handled = false;
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}

	/**
	 * Empty queries are ignored. With addToHistory false (a history tap) the keyword is written
	 * into the box instead, which fires SearchTextWatcher and turns the action button into the
	 * search label. Nothing here cancels an earlier task, so each result is shown when its own
	 * task finishes.
	 */
	private void search(String query, boolean addToHistory) {
		if (!TextUtils.isEmpty(query)) {
			currentKeyword = query;
			if (addToHistory) {
				historyAdapter.addHistory(currentKeyword);
			} else {
				searchInput.setText(query);
			}
			new SearchTask().execute(new String[] { query });
			KeyboardUtil.hideKeyboard(this, searchInput);
		}
	}

	/**
	 * Sends the keyword, the current city and the result label as one stats event.
	 */
	private void reportSearch(String count) {
		Map<String, String> args = new HashMap<String, String>();
		args.put("内容", currentKeyword);
		args.put("网络", getCity());
		args.put("结果", count);
		getStatsAgent().logEvent("搜索框_搜索结果", args);
	}

	public String getCity() {
		return locationInfo.getCity();
	}

	private SearchService getSearchService() {
		return ServiceLocator.getInstance().get(SearchService.class);
	}

	/**
	 * 异步搜索task
	 * 
	 */
	private class SearchTask extends AsyncTask<String, Void, SearchResult> {
		@Override
		protected void onPreExecute() {
			loadingView.showLoadingNoMessage();
		}

		@Override
		protected SearchResult doInBackground(String... params) {
			// City and coordinates are read when the background work runs, not when search() was
			// called, so a location update in between is used.
			String city = locationInfo.getCity();
			double latitude = locationInfo.getLatitude();
			double longitude = locationInfo.getLongitude();

			Log.e("Demo", "search: " + params[0]);
			Log.e("Demo", "city: " + city);
			Log.e("Demo", "latitude: " + latitude);
			Log.e("Demo", "longitude: " + longitude);

			return getSearchService().search(params[0], city,
					latitude, longitude);
		}

		@Override
		protected void onPostExecute(SearchResult result) {
			onSearchResult(result);
		}
	}

	private void showResult(SearchResult result) {
		// Scrolls back to the top so a new result does not open at the previous scroll position.
		resultScroll.smoothScrollTo(0, 0);
		if (result.phoneInfo != null || result.vrPhoneInfo != null) {
			phoneFrame.setVisibility(View.VISIBLE);
			// When both kinds of phone info are present, the VR frame wins and the plain frame is
			// hidden.
			if (result.vrPhoneInfo != null) {
				phoneInfoView.setVisibility(View.GONE);
				vrPhoneInfoView.setVisibility(View.VISIBLE);
				vrPhoneInfoView.setData(result.vrPhoneInfo);
			} else {
				phoneInfoView.setVisibility(View.VISIBLE);
				vrPhoneInfoView.setVisibility(View.GONE);
				phoneInfoView.setData(result.phoneInfo);
			}
		} else {
			phoneFrame.setVisibility(View.GONE);
		}

		if (result.items != null && result.items.size() > 0) {
			resultList.setVisibility(View.VISIBLE);
			// A new adapter is built for every result instead of updating the old one.
			resultAdapter = new VRPhoneListAdapter(result.items);
			resultList.setAdapter(resultAdapter);
		} else {
			resultList.setVisibility(View.GONE);
		}
	}

	/*
	 * 查询返回结果
	 */
	protected void onSearchResult(SearchResult result) {
		// A null result and a result without content are treated alike; the network check then
		// picks between the no-result and no-network tips.
		if (result != null && result.hasResult()) {
			setViewState(ViewState.NEW_NUMBER_RESULT);
			showResult(result);
			reportSearch(HAS_RESULT_TEXT);
		} else {
			if (hasNetwork()) {
				setViewState(ViewState.NO_RESULT);
			} else {
				setViewState(ViewState.NO_NET_WORK);
			}
			reportSearch(NO_RESULT_TEXT);
		}
	}

	private boolean hasNetwork() {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().get(
				NetworkMonitor.class);
		// Asks the shared NetworkMonitor at the moment of the call, so the choice reflects
		// connectivity when the search finished.
		return networkMonitor.getNetworkStatus().isConnected();
	}

	/**
	 * Empties the history, shows a toast, and re-enters HISTORY so the empty-history tip replaces
	 * the list.
	 */
	private void clearHistory() {
		ToastManager.getInstance().show(
				getResources().getString(R.string.search_clear_history_toast));
		historyAdapter.clearHistory();
		historyAdapter.notifyDataSetChanged();
		setViewState(ViewState.HISTORY);
		KeyboardUtil.hideKeyboard(this, searchInput);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back cancels the search only in the NUMBER_RESULT and HISTORY states; every other state,
		// including a null one, goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (viewState == ViewState.NUMBER_RESULT || viewState == ViewState.HISTORY)) {
			cancelSearch();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void setViewState(ViewState state) {
		viewState = state;
		// HINT has no case, so setting it only updates viewState without changing any view.
		switch (state) {
		case NUMBER_RESULT:
		case NEW_NUMBER_RESULT:
			actionButton.setText("取消");
			historyList.setVisibility(View.GONE);
			resultFrame.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			break;
		case NO_RESULT:
			actionButton.setText("取消");
			// The empty and no-network tips reuse loadingView, which also carries the loading
			// spinner started in SearchTask.onPreExecute.
			showEmptyTip(
					R.drawable.noresult_wangzai_logo2,
					"未找到搜索结果,",
					"不妨换个关键词试试\r\n比如直接搜酒店、快递、肯德基");
			break;
		case NO_NET_WORK:
			actionButton.setText("取消");
			showEmptyTip(R.drawable.noresult_wangzai_logo, "网络不给力,",
					"亲,网络不给力，\n请检查网络或再次刷新…");
			break;
		case HISTORY:
			resultFrame.setVisibility(View.GONE);
			// With no history the empty tip is shown in place of the list, with an empty title.
			if (historyAdapter.hasHistory()) {
				historyList.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
				loadingView.setVisibility(View.GONE);
			} else {
				showEmptyTip(R.drawable.noresult_wangzai_logo, "", "暂无历史记录");
				historyList.setVisibility(View.GONE);
			}
			break;
		case NORMAL:
			historyList.setVisibility(View.GONE);
			resultFrame.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			break;
		}
	}

	private void showEmptyTip(int img, String title, String content) {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setTitle(title);
		loadingView.setDetail(content);
		// Resource ids are positive, so a value of 0 or less leaves the previously set image in
		// place.
		if (img > 0) {
			loadingView.setImg(getResources().getDrawable(img));
		}
		loadingView.showEmpty();
	}

	/**
	 * Besides switching to HISTORY, makes the action button and separator visible again after
	 * cancelSearch hid them.
	 */
	private void showHistory() {
		setViewState(ViewState.HISTORY);
		actionButton.setVisibility(View.VISIBLE);
		separator.setVisibility(View.VISIBLE);
	}

	enum ViewState {
		NUMBER_RESULT, NO_RESULT, NO_NET_WORK, HINT, HISTORY, NORMAL, NEW_NUMBER_RESULT
	}

	/**
	 * A touch scroll or fling of the history list hides the keyboard; idle and other states do
	 * nothing.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				KeyboardUtil.hideKeyboard(YellowNumberActivity.this, searchInput);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			default:
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Both grids send clicks to this activity's onItemClick; they differ only in the GridAdapter
	 * type passed in.
	 */
	private void initBottomGrid() {
		GridView grid = (GridView) findViewById(R.id.yellow_number_list_bottom);
		grid.setOnItemClickListener(this);
		grid.setAdapter(new GridAdapter(GridAdapter.TYPE_BOTTOM));
	}

	private void initTopGrid() {
		GridView nlist = (GridView) findViewById(R.id.yellow_number_list_top);
		nlist.setOnItemClickListener(this);
		GridAdapter adapter = new GridAdapter(
				GridAdapter.TYPE_TOP);
		nlist.setAdapter(adapter);
	}

	private void initActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.main_tab_yn_action_bar);
		actionBar.setVisibility(View.VISIBLE);
		// Binds the action bar to this activity with a null first argument, then refreshes it.
		actionBar.bindActivity(null, this);
		actionBar.refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each grid cell's tag must be a CategoryTag. Another tag type throws ClassCastException,
		// and a null tag fails at categoryCode.
		CategoryTag item = (CategoryTag) view.getTag();
		// The category code drives the pingback, while the category name is both the "cat" extra
		// for CategoryListActivity and the key recorded in DrawableCache.
		PingbackService.getInst().increamentPingBackCount(item.categoryCode);
		Intent intent = new Intent(this, CategoryListActivity.class);
		intent.putExtra("cat", item.name);
		ServiceLocator.getInstance().get(DrawableCache.class)
				.recordUse(item.name);
		startActivity(intent);
		Map<String, String> param = new HashMap<String, String>();
		param.put("名称", item.name);
		getStatsAgent().logEvent("打开电话大全_列表", param);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yp_search_main_search_bar_input_act_btn:
			// The button's label decides the action: with the search label it searches the trimmed
			// text, otherwise it cancels.
			if (isSearchMode()) {
				search(getKeyword(true), true);
				PingbackService.getInst().increamentPingBackCount("DHDQ_SSKSS");
			} else {
				cancelSearch();
			}
			break;
		case R.id.yp_search_main_search_bar_input_clear_btn:
			// Clearing the text fires SearchTextWatcher, which already switches to HISTORY; focus
			// is then requested on the input and HISTORY is set again.
			searchInput.setText("");
			focusInput(true);
			setViewState(ViewState.HISTORY);
			break;
		}

	}

	// 聚焦输入框或查询入口
	private void focusInput(boolean toSearch) {
		if (toSearch) {
			searchInput.requestFocus();
		} else {
			actionBar.requestFocus();
		}
	}

	/**
	 * Focus is moved to the action bar and the text cleared first; clearing fires the watcher,
	 * which selects HISTORY, so setViewState(NORMAL) has to run last to leave the screen in
	 * NORMAL.
	 */
	private void cancelSearch() {
		searchInput.clearFocus();
		searchInput.setText("");
		focusInput(false);
		actionButton.setVisibility(View.GONE);
		separator.setVisibility(View.GONE);
		KeyboardUtil.hideKeyboard(this, searchInput);
		setViewState(ViewState.NORMAL);
	}

	class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear button, relabels the action button as cancel and shows
			// history.
			if (TextUtils.isEmpty(s)) {
				separator.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.GONE);
				actionButton.setText("取消");
				setViewState(ViewState.HISTORY);
			} else {
				String input = s.toString();
				// A 41-character paste is cut to its first 40 characters with the cursor at the
				// end; the setText call re-enters this method with 40 characters, which passes the
				// check.
				if (s.length() > 40) {
					ToastManager.getInstance().show("抱歉最多40个字！");
					searchInput.setText(input.substring(0, 40));
					searchInput.setSelection(40);
				}
				clearButton.setVisibility(View.VISIBLE);
				actionButton.setText("搜索");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};

	/**
	 * The search mode is not stored anywhere else; it is read back from the label that
	 * SearchTextWatcher and setViewState write.
	 */
	private boolean isSearchMode() {
		return actionButton.getText().toString().equals("搜索");
	}

	protected FlurryReporter2 getStatsAgent() {
		return ServiceLocator.getInstance().get(FlurryReporter2.class);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last position of the history list is treated as the clear-history row; any other
			// row searches its keyword without adding it to history again.
			if (position == historyAdapter.getCount() - 1) {
				clearHistory();
			} else {
				KeyboardUtil.hideKeyboard(YellowNumberActivity.this, searchInput);
				// The keyword comes from the row's TextView with id hint, so each history row
				// layout must contain that view.
				search(((TextView) view.findViewById(R.id.hint)).getText()
						.toString(), false);
			}
		}
	};

	private BroadcastReceiver inputReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showHistory();
			// The focus request and soft keyboard are posted on the input view 100 ms after
			// showHistory has run.
			ViewUtil.postDelayed(searchInput, 100L, new Runnable() {
				@Override
				public void run() {
					searchInput.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(searchInput, 0);
				}
			});
		}
	};

}
