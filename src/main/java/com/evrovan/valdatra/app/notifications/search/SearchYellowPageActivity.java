/*
 * Runs a search screen: the user types into a capped input, picks a city, or taps hint tags or
 * history rows, and each path ends in doSearch, which logs pingbacks, checks the network and
 * launches a search action URI. Each edit starts two lookups: a contact search session whose
 * results fill the adapter's contact and app matches, and a 100 ms debounced keyword request to
 * TaskDispatcher whose string list fills its suggestions; both drop results that no longer match
 * the trimmed input. Hint words come from ItemsProvider through a background task, with a built-in
 * fallback, and are reloaded when CityInfoManager reports them. Receivers are registered in
 * onCreate and removed in onDestroy, and on each resume the clipboard may prefill a recognised
 * number once.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchFactory;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchSession;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchResult;
import com.evrovan.valdatra.app.phone.PhoneContext;
import com.evrovan.valdatra.app.search.city.ChooseCityActivity;
import com.evrovan.valdatra.app.search.main.HistoryAdapter;
import com.evrovan.valdatra.app.search.new_main.action.ActivityLauncher;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.StrongerEditText;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SystemInfo;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.ClipboardUtil;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;
import com.evrovan.valdatra.framework.download.CityInfoManager;
import com.evrovan.valdatra.framework.download.CityListCallback;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.search.ItemsProvider;
import com.evrovan.valdatra.framework.search.TaskDispatcher;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.ThrottledContentObserver;
import com.dramelix.search.SearchHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黄页搜索界面
 */
public class SearchYellowPageActivity extends Activity implements View.OnClickListener {

    private View hintView;
    private int cityWrapperWidth;
    private TextView searchButton;
    private int searchButtonWidth;
    private TextView cityView;
    private View deleteButton;
    private RelativeLayout cityWrapper;
    private StrongerEditText searchInput;
    private LinearLayout hintWordLayout;
    private ListView resultList;
    private ListView historyList;
    private HistoryAdapter historyAdapter;

    /**
     * Holds the two kinds of results shown in resultList: keyword suggestions from
     * suggestionListener and contact/app matches from onSuggestionChanged, all keyed to the
     * current input.
     */
    private SearchResultAdapter suggestionAdapter;
    /**
     * Created lazily by updateSuggestions or onResume and set back to null by
     * releaseSuggestionLoader, so contact or package events force a fresh session on the next
     * keystroke or resume.
     */
    private ContactSearchSession suggestionQuery;
    private boolean enabled = false;

    private com.evrovan.valdatra.core.task.TaskExecutor taskRunner;
    private TaskDispatcher queryManager;
    private NumberLookup numberLookup;

    private BroadcastReceiver sdkReceiver;
    private ThrottledContentObserver contactsObserver;
    private CityChangeReceiver cityChangeReceiver;

    private TextWatcher inputWatcher;

    private ItemsProvider hintSource;
    private LoadingEmptyTipView loadingView;

    /**
     * Handle of the in-flight TaskDispatcher request; queryRunnable and updateSuggestions cancel
     * it before starting another, so at most one keyword request is tracked.
     */
    private Runnable pendingQuery;

    /**
     * Set by doSearch just before launching the search action, and moved into history by onResume
     * when the user comes back; stays empty when the network check fails.
     */
    private String pendingWord = "";

    /**
     * These three keys form the hint JSON schema shared by buildHintObject, which writes them, and
     * addHintViews, which reads word and color.
     */
    static String wordKey = "word";
    static String colorKey = "color";
    static String rangeKey = "range";
    /**
     * Last clipboard text seen by checkClipboard; doSearch and the delete button compare against
     * it to choose which pingback to count.
     */
    private String clipboardText = "";
    private CityInfoManager cityInfoManager;
    private View titleBar;

    /**
     * 关键字结果监听器
     */
    private TaskDispatcher.StringListCallback suggestionListener = new TaskDispatcher.StringListCallback() {
        @Override
        public void onResult(String key, ArrayList<String> categories) {
            // queryRunnable is nulled in onDestroy, so results arriving after that are ignored. A
            // list is shown only when its first entry equals the trimmed input: for input "bank"
            // and ["bank", "bank hours", "bank near"], the echo is removed and two suggestions
            // remain; a single entry or a mismatch clears suggestions.
            if (queryRunnable != null) {
                if (categories != null && categories.size() > 1
                        && searchInput.getText().toString().trim().equals(categories.get(0))) {
                    categories.remove(0);
                    suggestionAdapter.setSuggestions(categories);
                } else {
                    suggestionAdapter.clearSuggestions();
                }
                suggestionAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Cancels the previous suggestion request and starts a new one for the current input.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs from the 100 ms delay posted in updateSuggestions; it rereads the input instead
            // of capturing it, so the request uses the text present when the delay ends.
            if (queryRunnable != null) {
                if (pendingQuery != null) {
                    queryManager.cancel(pendingQuery);
                    pendingQuery = null;
                }
                String word = searchInput.getText().toString().trim();
                // Empty input leaves pendingQuery null, so no request is made and earlier
                // suggestions stay until updateSuggestions clears them.
                if (!TextUtils.isEmpty(word)) {
                    pendingQuery = queryManager.createCallbackTask(word,
                            LocationService.getInstance().getDefaultCity(), suggestionListener);
                }
            }
        }
    };

    enum ViewMode {
        SUGESTION, HINT, HISTORY;
    }

    /**
     * HINT shows the hint panel, SUGESTION shows resultList, and both hide the loading view;
     * HISTORY makes no visibility change here.
     */
    private void setViewMode(ViewMode mode) {
        switch (mode) {
            case HINT:
                resultList.setVisibility(View.GONE);
                hintView.setVisibility(View.VISIBLE);
                hideLoading();
                break;
            case SUGESTION:
                hintView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                hideLoading();
                break;
            case HISTORY:

                break;
        }
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Reached from the history adapter's clear callback and from tapping the last history row; the
     * keyboard is hidden after the list is emptied.
     */
    private void clearHistory() {
        ToastManager.getInstance()
                .show(getResources().getString(R.string.search_clear_history_toast));
        historyAdapter.clearHistory();
        historyAdapter.notifyDataSetChanged();
        setViewMode(ViewMode.HISTORY);
        SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchInput);
    }

    /**
     * Reads the width 50 ms later so the wrapper has had a layout pass after a text or size
     * change; reading it at once could return the old width.
     */
    private void measureCityWrapper() {
        cityView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cityWrapperWidth = cityWrapper.getWidth();
            }
        }, 50);
    }

    private void measureSearchButton() {
        searchButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchButtonWidth = searchButton.getWidth();
            }
        }, 50);
    }

    /**
     * Resets the wrapper to WRAP_CONTENT so its width follows the new city name, then measures it
     * again.
     */
    public void setCity(String city) {
        cityView.setText(city);
        cityWrapper.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        cityWrapper.requestLayout();
        measureCityWrapper();
    }

    /**
     * Shared by every hint tag view; sends the tag text, encoded by ByteTextCodec, in a pingback
     * before searching for it.
     */
    private View.OnClickListener hintClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchNotificationTagView view = (SearchNotificationTagView) v;
            SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchInput);
            String hintWordText = view.getText().toString();
            PingbackService.getInst().addPingBackContent("DP_S_HOT@64",
                    new ByteTextCodec().encodeString(hintWordText), false);
            doSearch(hintWordText);
        }
    };

    private void reportFocusPingback() {
        PingbackService.getInst().increamentPingBackCount("Sear_focus");
    }

    /**
     * overridePendingTransition is called before super.onCreate and setContentView before any
     * findViewById. cityInfoManager must be assigned before registerHintListener, which uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        super.onCreate(savedInstanceState);
        PingbackService.getInst().increamentPingBackCount("Sear_all");
        setContentView(R.layout.search_yellow_page_layout);

        // The extra defaults to false, so launches without it never count the notification
        // pingback.
        boolean fromNotification = getIntent().getBooleanExtra(
                "is_click_from_notification", false);
        if (fromNotification) {
            PingbackService.getInst().increamentPingBackCount("TZ_SB_CL");
        }

        numberLookup = ServiceLocator.getInstance().getService(NumberLookup.class);
        taskRunner = ServiceLocator.getInstance().getService(
                com.evrovan.valdatra.core.task.TaskExecutor.class);

        hintView = findViewById(R.id.search_notification_yellow_page);
        hintWordLayout = (LinearLayout) findViewById(R.id.hint_word_layout);

        cityView = (TextView) findClickableView(R.id.search_notification_change_city);
        cityView.setText(LocationService.getInstance().getDefaultCity());
        cityWrapper = (RelativeLayout) findViewById(R.id.search_city_wrapper);
        titleBar = findViewById(R.id.search_title_bar);
        searchButton = (TextView) findClickableView(R.id.search_action_btn);
        searchButton.setOnClickListener(this);

        deleteButton = findClickableView(R.id.search_notification_del_btn);
        searchInput = (StrongerEditText) findViewById(R.id.search_notification_input);
        // A tap on the input brings back cursor and keyboard, since setInputFocus(false) hides the
        // cursor and moves focus elsewhere.
        searchInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setInputFocus(true);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, unspecified and done actions all submit the trimmed text; other actions
                // return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || actionId == EditorInfo.IME_ACTION_DONE) {

                    doSearch(searchInput.getText().toString().trim());
                    handled = true;
                }
                return handled;
            }
        });
        searchInput.setFocusByUserListener(new Runnable() {
            public void run() {
                reportFocusPingback();
            }
        });

        inputWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the text at 40 characters: pasting 45 shows the toast, keeps the first 40
                // and puts the cursor at the end. The setText call runs this watcher again with 40
                // characters, which then passes the check.
                if (s.length() > 40) {
                    ToastManager.getInstance().show("抱歉最多40个字！");
                    searchInput.setText(s.toString().substring(0, 40));
                    searchInput.setSelection(40);
                }
                // Empty text hides the delete button and chooses HISTORY; updateSuggestions then
                // switches empty input to HINT.
                boolean showHistory = (s.length() == 0);
                deleteButton.setVisibility(showHistory ? View.GONE : View.VISIBLE);
                setViewMode(showHistory ? ViewMode.HISTORY : ViewMode.SUGESTION);
                updateSuggestions();
            }

        };
        searchInput.addTextChangedListener(inputWatcher);
        loadingView = (LoadingEmptyTipView) findViewById(R.id.yp_search_main_loading);

        // initialize result views
        resultList = (ListView) findViewById(R.id.search_result_list);
        resultList.setDivider(getResources().getDrawable(R.drawable.shape_line));
        resultList.setDividerHeight(1);
        // Hides the keyboard when a touch starts on the results; returning false lets the list
        // still scroll and handle clicks.
        resultList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SearchHelper.setKeyboardVisible(false, getApplicationContext(), resultList);
                }
                return false;
            }
        });
        suggestionAdapter = new SearchResultAdapter(this);
        resultList.setAdapter(suggestionAdapter);

        queryManager = ServiceLocator.getInstance().getService(TaskDispatcher.class);

        registerReceivers();

        // Registers the location listener when no location newer than five minutes is available;
        // onNewIntent does this again.
        refreshPhoneData();

        // make input beginning.
        setInputFocus(true);

        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setOnClearListener(new Runnable() {
            @Override
            public void run() {
                clearHistory();
            }
        });
        historyList = (ListView) findViewById(R.id.search_history);
        historyList.setOnScrollListener(historyScrollListener);
        historyList.setOnItemClickListener(historyItemClickListener);
        historyList.setAdapter(historyAdapter);
        historyList.setDivider(null);

        // Refreshes the list only when stored history exists; an empty adapter needs no refresh.
        if (historyAdapter.hasHistory()) {
            historyAdapter.notifyDataSetChanged();
        }

        hintSource = ServiceLocator.getInstance().getService(ItemsProvider.class);
        buildDefaultHints();
        // Loads hint words in the background; HintLoadTask adds either the loaded words or the
        // built-in list to hintWordLayout.
        taskRunner.execute(new HintLoadTask(hintSource));

        measureSearchButton();
        measureCityWrapper();
        // Opens the keyboard after 500 ms, while setInputFocus above requests it at once.
        showKeyboardDelayed(searchInput);

        cityInfoManager = ServiceLocator.getInstance().getService(CityInfoManager.class);
        registerHintListener();
    }

    private void registerHintListener() {
        // Asks CityInfoManager to update "KSchHint"; when the callback names that entry first, the
        // provider's items replace all hint views on the hint layout's thread via a zero-delay
        // post.
        cityInfoManager.update(new String[] {
                "KSchHint"
        }, new CityListCallback() {
            @Override
            public void onResult(int code, String[] names) {
                if (names != null && names.length > 0 && names[0].equals("KSchHint")) {
                    ViewUtil.postDelayed(hintWordLayout, 0, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONArray hints = hintSource.getItems();
                                // A null or empty list keeps the current hint views instead of
                                // clearing them.
                                if (hints != null && hints.length() > 0) {
                                    hintWordLayout.removeAllViews();
                                    addHintViews(hints);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The TimerTask runs on the Timer's own thread after 500 ms and calls showSoftInput from
     * there; a new Timer is created on every call.
     */
    private void showKeyboardDelayed(final EditText input) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager manager = (InputMethodManager) input.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(input, 0);
            }

        }, 500);
    }

    /**
     * Built-in hint words, each with a color and a range; HintLoadTask falls back to them when
     * loading fails, returns nothing or is cancelled.
     */
    private JSONArray buildDefaultHints() {
        JSONArray localHints = new JSONArray();
        localHints.put(buildHintObject("麦当劳", 1, 2));
        localHints.put(buildHintObject("工商银行", 1, 1));
        localHints.put(buildHintObject("找工作", 2, 2));
        localHints.put(buildHintObject("车票", 1, 3));
        localHints.put(buildHintObject("链家", 1, 3));
        localHints.put(buildHintObject("查快递", 2, 2));
        localHints.put(buildHintObject("歌华有线", 1, 3));
        localHints.put(buildHintObject("查流量", 2, 3));
        Log.e("DEMO", localHints.toString());
        return localHints;
    }

    /**
     * Returns null when JSONException is thrown, so a hint array can then hold a null entry.
     */
    private JSONObject buildHintObject(String name, int color, int range) {
        JSONObject value = null;
        try {
            value = new JSONObject();
            value.put(wordKey, name);
            value.put(colorKey, color);
            value.put(rangeKey, range);
        } catch (JSONException e) {
            e.printStackTrace();
            value = null;
        }
        return value;
    }

    /**
     * Fills rows left to right inside the screen width minus 15 dp on each side; each tag takes
     * its measured width plus 8 dp. At 1080 px and density 3, rows hold 990 px; tags of 324 px
     * leave 666, then 342, then 18, and a fourth starts a new row with 666 left.
     */
    private void addHintViews(JSONArray hints) throws JSONException {
        int contentWidth = DensityUtil.getScreenWidth(this) - DensityUtil.dpToPx(15 * 2);
        LinearLayout row = createHintRow();
        int len = hints.length();
        int leftWidth = contentWidth;

        for (int i = 0; i < len; i++) {
            // Throws ClassCastException or JSONException if an entry is not an object with word
            // and color keys; the color goes to the tag view, while range is not read here.
            JSONObject hint = (JSONObject) hints.get(i);
            SearchNotificationTagView view = createHintView(hint.getString(wordKey),
                    hint.getInt(colorKey));
            int itemW = view.getMeasureWidth() + DensityUtil.dpToPx(8);
            // The comparison is strict, so a tag exactly as wide as the space left starts a new
            // row.
            if (leftWidth > itemW) {
                row.addView(view);
                leftWidth -= itemW;
            } else {
                // A new row is started even when the current one is empty, so a tag wider than the
                // content width still gets a row of its own.
                hintWordLayout.addView(row);
                row = createHintRow();
                row.addView(view);
                leftWidth = contentWidth - itemW;
            }
        }
        // Adds the last row, which is never added in the loop; with no hints this adds one empty
        // row.
        hintWordLayout.addView(row);
    }

    private SearchNotificationTagView createHintView(String name, int color) {
        SearchNotificationTagView view = new SearchNotificationTagView(this, name, color);
        view.setOnClickListener(hintClickListener);
        return view;
    }

    private LinearLayout createHintRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the city wrapper is hidden, Back clears the input and is consumed; when it is
        // visible the default Back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && cityWrapper.getVisibility() != View.VISIBLE) {
            clearSearchInput();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearSearchInput() {
        // Only sets text when there is some, so the watcher is not fired again for input that is
        // already empty.
        if (searchInput.getText().toString().length() > 0) {
            searchInput.setText("");
        }
        SearchHelper.setKeyboardVisible(false, getApplicationContext(), resultList);
        setViewMode(ViewMode.HINT);
    }

    /**
     * True shows cursor, focus and keyboard; false hides the cursor, moves focus to the delete
     * button so the input loses it, and hides the keyboard.
     */
    private void setInputFocus(boolean visible) {
        if (visible) {
            searchInput.setCursorVisible(true);
            searchInput.requestFocus();
            KeyboardUtil.showSoftInput(this, searchInput);
        } else {
            searchInput.setCursorVisible(false);
            deleteButton.requestFocus();
            SearchHelper.setKeyboardVisible(false, getApplicationContext(), resultList);
        }
    }

    /**
     * setIntent stores the new intent so later getIntent calls see it instead of the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshPhoneData();
        PingbackService.getInst().increamentPingBackCount("Sear_all");
    }

    @Override
    protected void onDestroy() {
        // queryRunnable is nulled so late TaskDispatcher results and delayed runs do nothing; any
        // exception here is printed so super.onDestroy still runs.
        try {
            unregisterReceivers();
            queryRunnable = null;
            releaseSuggestionLoader();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 刷新电话相关数据
     */
    private void refreshPhoneData() {
        try {
            // 5 * 60 * 1000 ms is five minutes. The location listener is registered only when
            // the location is missing or stale (its time is 0).
            if (PhoneContext.getInstance().getLocationWithin(5 * 60 * 1000).getTime() == 0) {
                PhoneContext.getInstance().registerLocationListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the city label only for a non-empty name that differs from the shown one, ignoring
     * case, which avoids a relayout for the same city.
     */
    class CityChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.sg.valdatra.SEARCH_CITY_CHANGE")) {
                try {
                    String cityName = intent.getStringExtra("city");
                    if (!TextUtils.isEmpty(cityName)
                            && !cityName.equalsIgnoreCase(cityView.getText().toString())) {
                        setCity(cityName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void registerReceivers() {
        // Each registration is guarded by a null check, so calling this again does not register
        // the same receiver twice.
        if (cityChangeReceiver == null) {
            cityChangeReceiver = new CityChangeReceiver();
            registerReceiver(cityChangeReceiver, new IntentFilter("com.sg.valdatra.SEARCH_CITY_CHANGE"));
        }

        if (contactsObserver == null) {
            // Contact data changes drop the contact search session so the next query builds a new
            // one.
            contactsObserver = new ThrottledContentObserver() {
                @Override
                public void onThrottledChange() {
                    releaseSuggestionLoader();
                }
            };
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                    true, contactsObserver);
        }

        if (sdkReceiver == null) {
            sdkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    releaseSuggestionLoader();
                }
            };
            // Package events also drop the contact search session; the matches include app
            // results, which may depend on installed packages.
            SystemInfo.registerPackageReceiver(this, sdkReceiver, 7);
        }
    }

    /**
     * Unregisters in one try block, skipping receivers that were never created.
     */
    private void unregisterReceivers() {
        try {
            if (contactsObserver != null) {
                getContentResolver().unregisterContentObserver(contactsObserver);
            }
            if (sdkReceiver != null) {
                unregisterReceiver(sdkReceiver);
            }
            if (cityChangeReceiver != null) {
                unregisterReceiver(cityChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a view and makes this activity its click listener, so its clicks reach onClick below.
     */
    private View findClickableView(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * 数据监听器
     */
    private void onSuggestionChanged(SearchResult result) {
        // A null result clears only the contact and app matches, leaving keyword suggestions.
        // Non-null results apply only when their query equals the current trimmed input, so an
        // answer for "ban" arriving after the user typed "bank" is dropped.
        if (result == null) {
            // nothing left.
            suggestionAdapter.clearMatches();
            suggestionAdapter.notifyDataSetChanged();

        } else if (searchInput.getText().toString().trim().equals(result.getQuery())) {
            // Only ContactSearchResult values update the adapter; other SearchResult types are
            // ignored.
            if (result instanceof ContactSearchResult) {
                ContactSearchResult res = (ContactSearchResult) result;
                suggestionAdapter.setKeyword(res.getQuery());
                suggestionAdapter.setContactMatches(res.getContactMatches());
                suggestionAdapter.setAppMatches(res.getAppMatches());
                suggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    private AbsListView.OnScrollListener historyScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling and flinging hide the keyboard; the idle state does nothing.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchInput);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // nothing now.
        }
    };

    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Treats the final adapter position as the clear-history row; every other row searches
            // for the text in its hint view.
            if (position == (historyAdapter.getCount() - 1)) {
                clearHistory();
            } else {
                SearchHelper.setKeyboardVisible(false, getApplicationContext(), searchInput);
                PingbackService.getInst().increamentPingBackCount("Cli_history");

                TextView hint = (TextView) view.findViewById(R.id.hint);
                String hintWord = hint.getText().toString();
                doSearch(hintWord);
            }
        }
    };

    private boolean isNetworkAvailable() {
        NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(
                NetworkMonitor.class);
        return networkMonitor.getNetworkStatus().isConnected();
    }

    /**
     * Empty words are ignored. The clipboard match selects the pingback name; without a network a
     * toast is shown and nothing else happens, so pendingWord keeps its earlier value.
     */
    private void doSearch(String word) {
        if (!TextUtils.isEmpty(word)) {
            if (word.equals(clipboardText)) {
                PingbackService.getInst().increamentPingBackCount("Sear_after_diapaly");
            } else {
                PingbackService.getInst().increamentPingBackCount("Sear_content");
            }
            if (!isNetworkAvailable()) {
                ToastManager.getInstance().show("没有网络，请打开网络连接");
                return;
            } else {
                // Saved before launching so onResume can add the word to history when the user
                // returns.
                pendingWord = word;
                PingbackService.getInst().increamentPingBackCount("AKK");
                ActivityLauncher.launch(this, String.format(
                        "inn://app.search.new_main.action.SearchAction?word=%s&type=0", word),
                        "quick_");
                hideKeyboard();
            }
        }
    }

    /**
     * Hides the keyboard only when the input method manager reports it active.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) searchInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(searchInput.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Results come back through onSuggestionChanged, which filters them against the current input.
     */
    private ContactSearchSession createSuggestionLoader() {
        return ContactSearchFactory.createContactSearch(new SearchResultListener() {
            @Override
            public void onResult(SearchResult result) {
                onSuggestionChanged(result);
            }
        });
    }

    /**
     * Called from afterTextChanged on every edit; it sends the text to the contact session and
     * reschedules the keyword request.
     */
    private void updateSuggestions() {
        String shortWord = searchInput.getText().toString().trim();
        // Empty input clears both result kinds and switches to hints; the contact query is still
        // sent below with the empty text.
        suggestionAdapter.collapse();
        if (TextUtils.isEmpty(shortWord)) {
            suggestionAdapter.clearMatches();
            suggestionAdapter.clearSuggestions();
            suggestionAdapter.notifyDataSetChanged();
            setViewMode(ViewMode.HINT);
        }

        if (suggestionQuery == null) {
            suggestionQuery = createSuggestionLoader();
        }

        suggestionQuery.sendQuery(shortWord);
        // Cancels any earlier delayed run and the tracked request, then posts a new run after 100
        // ms, so quick typing sends one keyword request after a pause instead of one per
        // keystroke.
        if (queryRunnable != null) {
            TaskExecutor.getInstance().cancel(queryRunnable);
        }
        if (pendingQuery != null) {
            queryManager.cancel(pendingQuery);
            pendingQuery = null;
        }
        if (!TextUtils.isEmpty(shortWord)) {
            TaskExecutor.getInstance().postDelayed(queryRunnable, 100);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.search_action_btn:
                PingbackService.getInst().increamentPingBackCount(
                        "DP_S_S_CLICK");// 颗粒度埋点
                String keyword = searchInput.getText().toString();
                // The length is tested before trimming, so input of spaces skips this branch; its
                // trimmed form is empty, so no text pingback is sent and doSearch ignores it.
                if (keyword.length() == 0) {
                    SearchHelper.setKeyboardVisible(false, getApplicationContext(), resultList);
                    setViewMode(ViewMode.HINT);
                    return;
                }
                String interactPingback = null;
                keyword = keyword.trim();

                if (!TextUtils.isEmpty(keyword)) {
                    // Keywords longer than 10 characters are cut to their first 9: a 12-character
                    // keyword sends 9, while one of exactly 10 is sent whole.
                    interactPingback = (keyword.length() > 10) ? keyword.substring(0, 9) : keyword;
                    PingbackService.getInst().addPingBackContent(
                            "DS_S_SEARCH_TEXT@64",
                            new ByteTextCodec().encodeString(interactPingback), false);
                }
                doSearch(searchInput.getText().toString().trim());
                break;

            case R.id.search_notification_change_city:
                PingbackService.getInst().increamentPingBackCount("C_city");
                Intent intent = new Intent(this, ChooseCityActivity.class);
                // This extra is passed to ChooseCityActivity, and CityChangeReceiver above listens
                // for the city change broadcast.
                intent.putExtra("ChooseCityActivity_broadcast_city_change_intent", true);
                startActivity(intent);
                break;
            case R.id.search_notification_del_btn:
                // Counts a separate pingback when the text deleted is the clipboard text that was
                // placed in the input.
                if (searchInput.getText().toString().equals(clipboardText)) {
                    PingbackService.getInst().increamentPingBackCount("CC_dispaly");
                }
                searchInput.setText("");
                clearSearchInput();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the contact session if a receiver dropped it, checks the clipboard, and records a
     * search launched before leaving into history.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (suggestionQuery == null) {
            suggestionQuery = createSuggestionLoader();
        }

        checkClipboard();
        if (!TextUtils.isEmpty(pendingWord)) {
            historyAdapter.addHistory(pendingWord);
            clearPendingWord();
        }
    }

    private void clearPendingWord() {
        pendingWord = "";
    }

    /**
     * Rejects empty text and text of exactly 4 or 6 characters, then records it in clipboardText.
     * The stored cache holds the last number placed in the input, so the same clipboard content is
     * offered once only.
     */
    private void checkClipboard() {
        String word = ClipboardUtil.getText(this);
        if (TextUtils.isEmpty(word) || (word.length() == 4) || (word.length() == 6)) {
            return;
        }

        boolean allIsDigit = true;
        this.clipboardText = word;
        String cache = SharedPrefs.getInstance().getString(
                "yp_search_clipboard_key", "");

        if ((!TextUtils.isEmpty(cache)) && (cache.equals(word))) {// clip是否是老的
            return;
        }

        // Only text under 20 characters made of digits and '+' is looked up; "123" passes, "12a"
        // does not.
        if (TextUtils.isEmpty(word) || word.length() >= 20) {
            return;
        }
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (!Character.isDigit(c) && (c != '+')) {
                allIsDigit = false;
                break;
            }
        }
        try {
            // A number that NumberLookup finds is saved to the cache first and placed in the input
            // 50 ms later with the cursor at its end; setting the text fires the watcher, which
            // starts suggestions for it.
            if (allIsDigit && (numberLookup.lookupByNumber(word) != null)) {
                final String copied = word;
                SharedPrefs.getInstance().putString("yp_search_clipboard_key", copied);
                searchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setInputFocus(true);
                        PingbackService.getInst().increamentPingBackCount("display");
                        searchInput.setText(copied);
                        searchInput.setSelection(copied.length());
                    }
                }, 50);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the session and nulls it; updateSuggestions or onResume creates a new one when
     * needed.
     */
    private void releaseSuggestionLoader() {
        if (suggestionQuery != null) {
            suggestionQuery.cancel();
            suggestionQuery = null;
        }
    }

    /**
     * doWork reads hints from the provider and onCompletion passes them on; cancellation, errors,
     * null and empty results all lead to the built-in hints.
     */
    class HintLoadTask extends BackgroundTask {

        private ItemsProvider hintSource;

        public HintLoadTask(ItemsProvider hintSource) {
            super();
            this.hintSource = hintSource;
        }

        @Override
        protected Object doWork() throws Exception {
            return loadHints();
        }

        @Override
        protected void onCompletion(Object result, Throwable error, boolean cancelled) {
            onHintsLoaded((JSONArray) result, error, cancelled);
        }

        protected JSONArray loadHints() throws Exception {
            return hintSource.getItems();
        }

        protected void onHintsLoaded(JSONArray result, Throwable error, boolean cancelled) {
            // Unlike registerHintListener, this path adds views without clearing hintWordLayout
            // first.
            if (!this.isCancelled() && result != null && result.length() > 0) {
                try {
                    addHintViews(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    addHintViews(buildDefaultHints());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
