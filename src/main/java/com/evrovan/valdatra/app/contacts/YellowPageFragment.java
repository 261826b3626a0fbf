/*
 * Yellow-pages tab: category grids, a search bar with history, and a result area, with view
 * switching centralized in setViewState. Focusing the input shows history, and submitting calls
 * search, which records history and starts a SearchTask. The task queries SearchService off the UI
 * thread with the city and coordinates in locationInfo, which the location callback keeps current.
 * onPostExecute then either fills the result views or shows a no-result or no-network tip, and
 * logs the outcome. Back or cancel runs resetSearch, which returns to NORMAL. The receiver and
 * location callback are added in onCreate and removed in onDestroy, while views are bound in
 * onCreateView.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.StrongerEditText;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.yellownumber.CategoryTag;
import com.evrovan.valdatra.app.yellownumber.GridAdapter;
import com.evrovan.valdatra.app.yellownumber.category.CategoryListActivity;
import com.evrovan.valdatra.app.yellownumber.search.ListViewForScrollView;
import com.evrovan.valdatra.app.yellownumber.search.PhoneInfoFrame;
import com.evrovan.valdatra.app.yellownumber.search.VRPhoneInfoFrame;
import com.evrovan.valdatra.app.yellownumber.search.VRPhoneListAdapter;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.location.LocationCallback;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.search2.SearchResult;
import com.evrovan.valdatra.framework.search2.SearchService;
import com.evrovan.valdatra.framework.search.result.SearchItem;
import com.evrovan.valdatra.framework.telephony.DrawableCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as click listener for the search action and clear buttons and as item listener for both
 * category grids; ContactsPageCallbacks lets the host pass back-key events and configure the
 * action bar.
 */
public class YellowPageFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, ContactsPageCallbacks {

	private View rootView;
	// 主内容
	private View contentView;

	private StrongerEditText searchInput;
	private View searchSeparator;
	private View clearButton;
	// 取消按钮、搜索按钮
	private TextView actionButton;

	private LoadingEmptyTipView loadingTip;

	// 搜索历史列表
	private ListView historyList;
	private HistoryAdapter historyAdapter;
	/**
	 * Last non-empty keyword given to search; reportSearchResult sends it as the searched content.
	 */
	private String currentKeyword;

	// 搜索结果页
	private View resultFrame;
	private ListViewForScrollView resultList;
	private VRPhoneListAdapter resultAdapter;

	// 号码信息
	private View phoneFrame;
	private PhoneInfoFrame phoneInfoFrame;
	private VRPhoneInfoFrame vrPhoneInfoFrame;

	// Services
	private LocationService appState;

	/**
	 * Starts from the service's default city; locationListener overwrites city and coordinates,
	 * and SearchTask reads them on its background thread.
	 */
	private LocationInfo locationInfo;

	/**
	 * Null until the first setViewState call, in which case onKeyEvent leaves the back key to the
	 * host.
	 */
	private ViewState viewState;

	private static String noResultTag = "无结果";
	private static String hasResultTag = "有结果";

	// 整个页面是滑动视图，搜索结果展现时需要滚动到顶部
	private ScrollView scrollView;

	/**
	 * NEW_NUMBER_RESULT and NUMBER_RESULT produce the same layout; HINT only records the state
	 * without touching any view.
	 */
	enum ViewState {
		NUMBER_RESULT, NO_RESULT, NO_NET_WORK, HINT, HISTORY, NORMAL, NEW_NUMBER_RESULT
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tab_yn_layout, null);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back is consumed only in these two states; every other state, including
		// NEW_NUMBER_RESULT set after a successful search, returns false so the host handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (viewState == ViewState.NUMBER_RESULT || viewState == ViewState.HISTORY)) {

			resetSearch();

			return true;
		}
		return false;
	}

	@Override
	public void setActionBar(ValdatraActionBar bar) {
		bar.hideTitle();
		bar.removeActionButtons();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

		// Paired with the unregister in onDestroy; an unmatched register or unregister would leak
		// the receiver or throw.
		getActivity().registerReceiver(showInputReceiver,
				new IntentFilter("show_input_keyboard"));
	}

	private void initViews() {
		contentView = rootView.findViewById(R.id.main_content);
		// 搜索结果页UI
		bindViews();

		// 初始化黄页分类
		initTopGrid();
		initBottomGrid();
	}

	private void initData() {
		// 确定定位城市
		appState = LocationService.getInstance();
		locationInfo = new LocationInfo(appState.getDefaultCity());
		appState.addLocationCallback(locationListener);
	}

	/**
	 * Fixes that are null or have no city are ignored entirely, so their coordinates are dropped
	 * too and the previous values stay in place.
	 */
	private LocationCallback locationListener = new LocationCallback() {
		@Override
		public void onLocationReceived(LocationInfo loc) {
			if (loc == null || TextUtils.isEmpty(loc.getCity()))
				return;
			locationInfo.setLatitude(loc.getLatitude());
			locationInfo.setLongitude(loc.getLongitude());
			locationInfo.setCity(loc.getCity());
		}
	};

	/**
	 * 获取搜索框内容，方便做一些当前状态预处理.
	 *
	 * @return 搜索框的文字.
	 */
	private String getSearchText(boolean isTrim) {
		String searchText = searchInput.getText().toString();

		if (isTrim) {
			return searchText.trim();
		} else {
			return searchText;
		}
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(showInputReceiver);
		appState.removeLocationCallback(locationListener);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		getStatistics().onPageStart("电话大全");
		super.onResume();
	}

	@Override
	public void onPause() {
		getStatistics().onPageEnd("电话大全");
		super.onPause();
	}

	private void bindViews() {
		clearButton = rootView
				.findViewById(R.id.yp_search_main_search_bar_input_clear_btn);
		clearButton.setOnClickListener(this);

		actionButton = (TextView) rootView
				.findViewById(R.id.yp_search_main_search_bar_input_act_btn);
		actionButton.setOnClickListener(this);

		searchSeparator = rootView
				.findViewById(R.id.yp_search_main_search_bar_input_sep);

		searchInput = (StrongerEditText) rootView
				.findViewById(R.id.yp_search_main_search_bar_input);
		searchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the IME search action is consumed; an empty or all-space entry
						// shows a toast instead of searching, and other actions return false for
						// default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// 搜索
							String keyword = v.getText().toString().trim();
							if (!TextUtils.isEmpty(keyword)) {
								search(getSearchText(true), true);
							} else {
								Toast.makeText(
										getActivity().getApplicationContext(),
										"请输入点什么吧", Toast.LENGTH_SHORT).show();
							}
							return true;
						}
						return false;
					}
				});

		searchInput.addTextChangedListener(new SearchTextWatcher());

		searchInput.setClickable(true);
		// Called when the user focuses the input: opens the history panel and counts a pingback.
		searchInput.setFocusByUserListener(new Runnable() {
			@Override
			public void run() {
				showHistory();
				PingbackService.getInst().increamentPingBackCount("DHDQ_SSK");
			}
		});
		searchInput.setFocusable(true);

		// 提示View，该view用于处理初始化，加载等的提示信息
		loadingTip = (LoadingEmptyTipView) rootView
				.findViewById(R.id.yp_search_main_loading);
		loadingTip.setClickable(true);

		// 历史记录Adapter
		historyAdapter = new HistoryAdapter(getActivity());
		historyAdapter.setOnClearListener(new Runnable() {
			public void run() {
				clearHistory();
			}
		});

		// 历史记录
		historyList = (ListView) rootView
				.findViewById(R.id.yp_main_search_history);
		historyList.setOnScrollListener(scrollListener);
		historyList.setOnItemClickListener(historyItemClickListener);
		historyList.setAdapter(historyAdapter);

		// 搜索结果
		resultFrame = rootView.findViewById(R.id.search_result_frame);

		// 整个结果页滚动视图
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);

		resultList = (ListViewForScrollView) rootView
				.findViewById(R.id.list_results);
		setupListListeners(resultList);

		phoneFrame = rootView.findViewById(R.id.tv_phone_frame);
		phoneInfoFrame = (PhoneInfoFrame) phoneFrame
				.findViewById(R.id.view_phone_info);
		vrPhoneInfoFrame = (VRPhoneInfoFrame) phoneFrame
				.findViewById(R.id.view_vr_phone_info);
	}

	private void setupListListeners(ListView list) {
		// A tap dials the first phone of the tapped SearchItem; items with no phones and
		// non-SearchItem rows do nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					if (item instanceof SearchItem) {
						SearchItem contact = (SearchItem) item;
						if (contact.phones == null || contact.phones.size() == 0)
							return;
						String number = contact.phones.get(0).number;
						DialUtil.dial(parent.getContext(), number,
								parent);
					}
				}
			}
		});

		// Returns true only when number options were shown, so other long presses fall through to
		// default handling.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item == null)
					return false;
				else if (item instanceof SearchItem) {
					SearchItem contact = (SearchItem) item;
					if (contact.phones == null || contact.phones.size() == 0)
						return false;
					String number = contact.phones.get(0).number;
					DialUtil.showNumberOptions(parent.getContext(), number);
					return true;
				} else
					return false;
			}
		});
	}

	/**
	 * Empty keywords are ignored. When enterKeyPressed is true the keyword goes into history; when
	 * false (a history tap) it is written into the input, which fires SearchTextWatcher and turns
	 * the action button into the search label. Each call starts a new SearchTask without
	 * cancelling earlier ones, so the views reflect whichever task finishes last.
	 */
	private void search(String keyword, boolean enterKeyPressed) {
		if (!TextUtils.isEmpty(keyword)) {
			this.currentKeyword = keyword;
			// 主动发起的搜索写入搜索历史
			if (enterKeyPressed) {
				historyAdapter.addHistory(keyword);
			} else {
				searchInput.setText(keyword);
			}

			new SearchTask().execute(new String[] { keyword });
			// 关闭键盘
			KeyboardUtil.hideKeyboard(getActivity(), searchInput);
		}
	}

	private SearchService getSearchService() {
		return ServiceLocator.getInstance().getService(SearchService.class);
	}

	/**
	 * Re-entering HISTORY after clearing rebuilds the panel from the adapter's current contents.
	 */
	private void clearHistory() {
		ToastManager.getInstance().show(
				getResources().getString(R.string.search_clear_history_toast));
		historyAdapter.clearHistory();
		historyAdapter.notifyDataSetChanged();

		setViewState(ViewState.HISTORY);
		KeyboardUtil.hideKeyboard(getActivity(), searchInput);
	}

	/**
	 * Single place that maps a state to view visibility. NO_RESULT and NO_NET_WORK only change the
	 * label and show the tip view, leaving historyList and resultFrame as they were.
	 */
	private void setViewState(ViewState viewState) {
		this.viewState = viewState;

		switch (viewState) {
		// Falls through to NUMBER_RESULT on purpose, sharing its layout.
		case NEW_NUMBER_RESULT:

		case NUMBER_RESULT:
			actionButton.setText("取消");
			historyList.setVisibility(View.GONE);
			resultFrame.setVisibility(View.VISIBLE);
			loadingTip.setVisibility(View.GONE);
			break;
		case NO_RESULT:
			actionButton.setText("取消");

			showEmptyTip(R.drawable.noresult_wangzai_logo2, "未找到搜索结果,",
					"不妨换个关键词试试\r\n比如直接搜酒店、快递、肯德基");
			break;
		case NO_NET_WORK:
			actionButton.setText("取消");
			showEmptyTip(R.drawable.noresult_wangzai_logo, "网络不给力,",
					"亲,网络不给力，\n请检查网络或再次刷新…");
			break;
		case HISTORY:
			resultFrame.setVisibility(View.GONE);

			if (historyAdapter.hasHistory()) {
				historyList.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
				loadingTip.setVisibility(View.GONE);
			} else {
				showEmptyTip(R.drawable.noresult_wangzai_logo, "", "暂无历史记录");
				historyList.setVisibility(View.GONE);
			}

			break;
		case HINT:

			break;
		case NORMAL:
			historyList.setVisibility(View.GONE);
			resultFrame.setVisibility(View.GONE);
			loadingTip.setVisibility(View.GONE);
			break;
		}
	}

	private void showEmptyTip(int resId, String title, String detail) {
		loadingTip.setVisibility(View.VISIBLE);
		loadingTip.setTitle(title);
		loadingTip.setDetail(detail);

		// A resId of 0 keeps whatever image the tip view already has.
		if (resId > 0) {
			loadingTip.setImg(getResources().getDrawable(resId));
		}

		loadingTip.showEmpty();
	}

	private void showHistory() {
		setViewState(ViewState.HISTORY);

		actionButton.setVisibility(View.VISIBLE);
		searchSeparator.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty field switches to the history panel. Otherwise input is capped at 40 characters:
	 * pasting 45 characters shows a toast, sets the text to the first 40 and puts the cursor at
	 * 40. That setText re-enters afterTextChanged with length 40, which passes the check, so there
	 * is no loop.
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				searchSeparator.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.GONE);
				actionButton.setText("取消");
				setViewState(ViewState.HISTORY);
			} else {

				String str = s.toString();
				if (s.length() > 40) {
					ToastManager.getInstance().show("抱歉最多40个字！");
					searchInput.setText(str.substring(0, 40));
					searchInput.setSelection(40);
				}

				clearButton.setVisibility(View.VISIBLE);
				actionButton.setText("搜索");
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Dragging or flinging the history list hides the keyboard without changing the view state.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				KeyboardUtil.hideKeyboard(getActivity(), searchInput);
				// 停留在当前ViewState
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// do nothing
		}
	};

	private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last adapter row is treated as the clear control. With getCount() of 4, position
			// 3 clears and positions 0 to 2 search.
			if (position == historyAdapter.getCount() - 1) {
				clearHistory();
			} else {
				KeyboardUtil.hideKeyboard(getActivity(), searchInput);

				// The keyword comes from the row's hint TextView, not from the adapter's data.
				TextView label = (TextView) view.findViewById(R.id.hint);
				String text = label.getText().toString();
				search(text, false);
			}
		}
	};


	/**
	 * Logs one event per finished search, recording the keyword, the network type name and whether
	 * anything was found.
	 */
	private void reportSearchResult(String result) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("内容", currentKeyword);
		params.put("网络", getNetworkType());
		params.put("结果", result);
		getStatistics().logEvent(
				"搜索框_搜索结果", params);
	}

	public String getNetworkType() {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(
				NetworkMonitor.class);
		return networkMonitor.getNetworkStatus().getTypeName();
	}

	/**
	 * execute is given a String[]; since String[] is an Object[], that same array arrives as
	 * params, so the cast in doInBackground succeeds.
	 */
	private class SearchTask extends AsyncTask<Object, Object, SearchResult> {

		protected SearchResult searchRemote(String... keyword) {
			// The location fields are read on the worker thread while locationListener may be
			// updating them on another.
			String city = locationInfo.getCity();
			double latitude = locationInfo.getLatitude();
			double longtitude = locationInfo.getLongitude();
			Log.e("Demo", "search: " + keyword[0]);
			Log.e("Demo", "city: " + city);
			Log.e("Demo", "latitude: " + latitude);
			Log.e("Demo", "longitude: " + longtitude);
			SearchService searchService = getSearchService();
			SearchResult result = searchService.search(keyword[0], city,
					latitude, longtitude);
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background query starts, and replaces the tip
			// view's content with a loading indicator.
			loadingTip.showLoadingNoMessage();
		}

		@Override
		protected SearchResult doInBackground(Object... params) {

			return searchRemote((String[]) params);
		}

		@Override
		protected void onPostExecute(SearchResult result) {
			// If the fragment is no longer attached when the query returns, the result is dropped
			// and nothing is reported.
			if (isAdded()) {
				handleResult(result);
			}
		}

		protected void handleResult(SearchResult result) {
			// A null result and an empty result are handled alike; the current connection state
			// decides whether the user sees "no result" or "no network".
			if (result == null || !result.hasResult()) {
				// 区分网络问题和无结果
				if (isNetworkAvailable()) {
					setViewState(ViewState.NO_RESULT);
				} else {
					setViewState(ViewState.NO_NET_WORK);
				}
				reportSearchResult(noResultTag);
				return;
			}

			setViewState(ViewState.NEW_NUMBER_RESULT);

			showResult(result);

			reportSearchResult(hasResultTag);
		}
	}

	private boolean isNetworkAvailable() {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(
				NetworkMonitor.class);
		return networkMonitor.getNetworkStatus().isConnected();
	}

	/**
	 * Scrolls the page to the top. The number-info frame prefers vrPhoneInfo when both kinds are
	 * present and hides entirely when both are null. The list gets a new adapter per search and is
	 * hidden when items is null or empty.
	 */
	private void showResult(SearchResult result) {
		// 回滚到页面顶部
		scrollView.smoothScrollTo(0, 0);
		// 展现号码信息
		if ((result.vrPhoneInfo == null && result.phoneInfo == null))
			phoneFrame.setVisibility(View.GONE);
		else {
			phoneFrame.setVisibility(View.VISIBLE);
			if (result.vrPhoneInfo != null) {
				// VR 运营商区属信息
				phoneInfoFrame.setVisibility(View.GONE);
				vrPhoneInfoFrame.setVisibility(View.VISIBLE);
				vrPhoneInfoFrame.setData(result.vrPhoneInfo);
			} else {
				// 常规(非VR) 运营商区属信息
				phoneInfoFrame.setVisibility(View.VISIBLE);
				vrPhoneInfoFrame.setVisibility(View.GONE);
				phoneInfoFrame.setData(result.phoneInfo);
			}
		}

		if (result.items != null && result.items.size() > 0) {
			resultList.setVisibility(View.VISIBLE);
			resultAdapter = new VRPhoneListAdapter(result.items);
			resultList.setAdapter(resultAdapter);
		} else {
			resultList.setVisibility(View.GONE);
		}
	}

	// 黄页分类显示表格
	private void initBottomGrid() {
		GridView bottomGridView = (GridView) rootView
				.findViewById(R.id.yellow_number_list_bottom);
		bottomGridView.setOnItemClickListener(this);
		bottomGridView
				.setAdapter(new GridAdapter(GridAdapter.TYPE_BOTTOM));
	}

	private void initTopGrid() {
		GridView topGridView = (GridView) rootView
				.findViewById(R.id.yellow_number_list_top);
		topGridView.setOnItemClickListener(this);
		topGridView.setAdapter(new GridAdapter(GridAdapter.TYPE_TOP));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Requires each grid cell's view tag to be a CategoryTag; the cast fails otherwise. The
		// category name is passed to CategoryListActivity under "cat".
		final CategoryTag ct = (CategoryTag) view.getTag();

		PingbackService.getInst().increamentPingBackCount(ct.categoryCode);
		Intent intent = new Intent(getActivity(), CategoryListActivity.class);
		intent.putExtra("cat", ct.name);
		DrawableCache drawablecache = ServiceLocator.getInstance().getService(
				DrawableCache.class);
		drawablecache.recordUse(ct.name);
		startActivity(intent);
		
		Map<String, String> eventValuePairs = new HashMap<String, String>();
		eventValuePairs.put("名称", ct.name);
		getStatistics().logEvent("打开电话大全_列表", eventValuePairs);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 搜索
		case R.id.yp_search_main_search_bar_input_act_btn:
			// The button label decides its role: SearchTextWatcher sets the search label for
			// non-empty text and the cancel label for empty text.
			if (isSearchButton()) {
				search(getSearchText(true), true);
				PingbackService.getInst().increamentPingBackCount("DHDQ_SSKSS");
			} else {
				resetSearch();
			}
			break;
			
		case R.id.yp_search_main_search_bar_input_clear_btn:
			// Emptying the text already triggers the watcher's switch to HISTORY; the explicit
			// call below sets the same state again after focusing.
			searchInput.setText("");
			focusInput(true);
			setViewState(ViewState.HISTORY);
			break;

		}
	}

	private void focusInput(boolean focus) {
		if (focus) {
			searchInput.requestFocus();
		} else {
			contentView.requestFocus();
		}
	}

	/**
	 * Opens history, then waits 100 ms on the input's handler before focusing it and requesting
	 * the soft keyboard.
	 */
	private BroadcastReceiver showInputReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showHistory();
			ViewUtil.postDelayed(searchInput, 100L, new Runnable() {
				@Override
				public void run() {
					searchInput.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchInput, 0);
				}
			});
		}
	};

	/**
	 * Order matters: setText("") fires the watcher, which switches to HISTORY, so NORMAL must be
	 * set last to win.
	 */
	private void resetSearch() {
		// 重置搜索状态
		searchInput.clearFocus();
		searchInput.setText("");
		focusInput(false);

		actionButton.setVisibility(View.GONE);
		searchSeparator.setVisibility(View.GONE);

		KeyboardUtil.hideKeyboard(getActivity(), searchInput);
		setViewState(ViewState.NORMAL);
	}

	private boolean isSearchButton() {
		return actionButton.getText().toString().equals("搜索");
	}

	/**
	 * Looks up the statistics reporter from the service locator on every call, without caching it.
	 */
	protected FlurryReporter2 getStatistics() {
		return ServiceLocator.getInstance().getService(FlurryReporter2.class);
	}
}
