package com.evrovan.valdatra.app.search.new_main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.notifications.search.SearchNotifier;
import com.evrovan.valdatra.app.search.city.ChooseCityActivity;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.fare.FareInfo;
import com.evrovan.valdatra.app.search.fare.FareInfoProvider;
import com.evrovan.valdatra.app.search.main.HistoryAdapter;
import com.evrovan.valdatra.app.search.main.RecommendAdapter;
import com.evrovan.valdatra.app.search.main.ResultAdapter;
import com.evrovan.valdatra.app.search.main.ResultDailActivity;
import com.evrovan.valdatra.app.search.new_main.action.ActivityLauncher;
import com.evrovan.valdatra.app.search.new_main.module.BaseModule;
import com.evrovan.valdatra.app.search.new_main.module.ModuleManager;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPage;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.MainPageModule;
import com.evrovan.valdatra.app.search.new_main.service.view.BizServiceView;
import com.evrovan.valdatra.app.search.new_main.service.baidu.ClipboardModule;
import com.evrovan.valdatra.app.search.new_main.service.film.MovieModule;
import com.evrovan.valdatra.app.search.new_main.service.food.FoodModule;
import com.evrovan.valdatra.app.search.new_main.service.joke.JokeService;
import com.evrovan.valdatra.app.search.new_main.service.news.NewsService;
import com.evrovan.valdatra.app.search.new_main.service.pager.PagerService;
import com.evrovan.valdatra.app.search.new_main.service.tab.TabService;
import com.evrovan.valdatra.app.search.new_main.service.weather.WeatherListener;
import com.evrovan.valdatra.app.search.new_main.service.weather.WeatherService;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPCategory;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPEntity;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPFullAdItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.HeaderItemView;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.YPFullAdView;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.FrozenableScrollView;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.StrongerEditText;
import com.evrovan.valdatra.app.ui.widget.pullable.PullToRefreshBase;
import com.evrovan.valdatra.app.ui.widget.pullable.PullToRefreshScrollView;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.ClipboardUtil;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.framework.acts.ActMarker;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;
import com.evrovan.valdatra.framework.download.CityInfoManager;
import com.evrovan.valdatra.framework.download.CityListCallback;
import com.evrovan.valdatra.framework.location.LocationCallback;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.search.AdUpdater;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.MainUpdater;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.HashMap;

/**
 * The activity is the click listener for the action button, the clear button and the no-recommend
 * view, and the item click listener for the result list.
 */
public class SearchMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Gap sizes in pixels, -1 until onCreate converts 4 dp and 10 dp with the display density; the
     * small gap pads the search-panel spacer and the large gap separates stacked page modules.
     */
    private static int smallGapPx = -1;
    private static int largeGapPx = -1;
    private WeatherService weatherService;
    private ModuleManager moduleManager;
    private List<Refreshable> refreshables;
    private ClipboardModule clipboardModule;
    private com.evrovan.valdatra.core.task.TaskExecutor taskExecutor;
    private HttpClient2 httpClient;
    /**
     * Identity of the newest hint request: doSearch stores its start time here and hands the same
     * value to HintResultCallback, which acts only while the two still match. searchFor and
     * exitSearchMode reset it to 0, so a reply that arrives later is ignored.
     */
    private AtomicLong searchToken = new AtomicLong();
    /**
     * Labels offered by the long-press dialog and compared with the label it returns in
     * onActivityResult; the first leads to adding a contact and the second to copying the number.
     */
    private String primaryCallName = "";
    private String secondaryCallName = "";
    /**
     * Long-pressing a result that has a number opens the confirm dialog under request code 2 and
     * remembers the item in pendingItem, which onActivityResult consumes and clears. Items without
     * a number get no dialog, but the press is still reported as handled.
     */
    private AdapterView.OnItemLongClickListener longClickListener =
            new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    SearchItem item = (SearchItem) resultAdapter.getItem(position);
                    if (item != null && !TextUtils.isEmpty(item.getNumber())) {
                        Intent intent = new Intent(SearchMainActivity.this, ConfirmDialogCommon.class);
                        intent.putExtra("key_message", item.getName());
                        intent.putExtra("key_operator_list_name_array",
                                new String[]{primaryCallName, secondaryCallName});
                        startActivityForResult(intent, 2);
                        pendingItem = item;
                    }
                    return true;
                }
            };
    private LoadingEmptyTipView loadingView;
    private ResultAdapter resultAdapter;
    private YPEntity adEntity;
    private YPCategory category;
    private YPClickableItem clickableItem;
    private NumberLookup numberLookup;
    private HeaderItemView headerView;
    private LinearLayout pageContainer;
    /**
     * One container per module of the last main page that was laid out, in page order; null until
     * loadMainPage first rebuilds.
     */
    private FrameLayout[] moduleLayouts;

    /**
     * Where the activity was started from, as set by parseLaunchIntent; it chooses the tracking
     * tag in handleIntent and decides whether onCreate and onNewIntent refresh the page.
     */
    enum LaunchSource {
        TAB,
        NOTI,
        SHR,
        QUICK,
    }


    private LaunchSource launchSource = LaunchSource.TAB;
    /**
     * Non-zero when the launch intent carried return_to_app_key; back then opens the tab host
     * instead of leaving, and the key is cleared so that happens once.
     */
    private int returnToAppKey = 0;
    /**
     * True from onCreate until the first city refresh result arrives; while it is set, onResume
     * skips the clipboard check and requestCityRefresh runs it instead, half a second after the
     * refresh.
     */
    private boolean cityChanged = false;
    private MainUpdater mainPageSource;
    private AdUpdater adProvider;
    /**
     * Set once a full-screen ad has been bound, so applyFullAd binds at most one per activity
     * instance.
     */
    private boolean adShown;
    private WeatherListener weatherListener = new WeatherListener() {};
    private LocationCallback locationListener = new LocationCallback() {

        @Override
        public void onLocationReceived(LocationInfo location) {
            onLocationUpdate(location);
        }
    };
    /**
     * Called when pending result images finish loading; the adapter is redrawn only while the
     * result list is on screen.
     */
    private BitmapCache.OnCompleteListener resultListener = new BitmapCache.OnCompleteListener() {

        @Override
        public void onComplete() {
            if (resultList.getVisibility() == View.VISIBLE) {
                resultAdapter.notifyDataSetChanged();
            }
        }
    };
    private ListView recommendList;
    private LinearLayout noRecommendView;
    private TextView noRecommendText;
    private RecommendAdapter recommendAdapter;
    private ListView historyList;
    private HistoryAdapter historyAdapter;
    private ListView resultList;
    private StrongerEditText searchInput;
    private TextView actBtn;
    private ValdatraActionBar actionBar;

    int defaultTab = 1;

    /**
     * Hides the soft keyboard as soon as the user drags or flings the hint or history list; the
     * idle state is ignored.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                case SCROLL_STATE_FLING:
                    KeyboardUtil.hideKeyboard(SearchMainActivity.this, searchInput);
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    private View inputSep;
    /**
     * Tapping a hint copies its text into the search bar and searches it at once. Setting the text
     * fires the input watcher, which schedules a debounce, but searchFor cancels that debounce
     * before searching.
     */
    private AdapterView.OnItemClickListener recommendClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            KeyboardUtil.hideKeyboard(SearchMainActivity.this, searchInput);
            searchInput.setText(((TextView) view.findViewById(R.id.hint)).getText());
            searchFor(getQuery(true), false);
        }
    };
    /**
     * The last history row acts as the clear-history row; any other row searches its own text.
     */
    private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (position == historyAdapter.getCount() - 1) {
                clearHistory();
            } else {
                KeyboardUtil.hideKeyboard(SearchMainActivity.this, searchInput);
                searchFor(((TextView) view.findViewById(R.id.hint)).getText()
                        .toString(), false);
            }
        }
    };
    private String currentCity = "";
    /**
     * Initial debounce task, replaced by a SearchDebounceTask on the first keystroke. It runs only
     * while it is still the current task, and onDestroy nulls the field so nothing runs
     * afterwards.
     */
    private Runnable searchDebounce = new Runnable() {

        @Override
        public void run() {
            if (searchDebounce == this) {
                String q = getQuery(true);
                if (!TextUtils.isEmpty(q)) {
                    doSearch(q);
                }
            }
        }
    };
    private String searchHint;
    /**
     * Stamp of the newest debounce task; a SearchDebounceTask runs only if its own stamp still
     * equals this value.
     */
    private AtomicLong searchTime = new AtomicLong();
    /**
     * Receives full search results and passes status and items to onSearchResult; the version and
     * keyword are not used.
     */
    private TaskDispatcher.ItemsCallback searchCallback = new TaskDispatcher.ItemsCallback() {

        @Override
        public void onItems(ArrayList<SearchItem> items, int status, int version,
                            String keyword) {
            onSearchResult(status, items);
        }
    };
    private FrozenableScrollView frozenableScrollView;
    private ViewGroup resultWrapper;
    private View clearBtn;
    private FrameLayout resultLayout;

    /**
     * Handles act broadcasts sent through the local broadcast manager on intent_show_notify_act.
     * It takes focus off the input, reports the tracking entities with the noti_ tag and, when an
     * act string is present, opens it ten milliseconds later on the action bar's queue.
     */
    private BroadcastReceiver actReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String act = intent.getStringExtra("key_act");
            focusSearchBar(false);

            dispatchTracking("noti_", "noti_");

            if (!TextUtils.isEmpty(act)) {
                ViewUtil.postDelayed(actionBar, 10, new Runnable() {

                    @Override
                    public void run() {
                        ActivityLauncher.launch(SearchMainActivity.this, act, "noti_");
                        // After launching, pairFor maps the act to its tracking keys: the first
                        // key, when not null, names an analytics event, and the second is a
                        // ping-back counter that is incremented.
                        Pair<String, String> pair = pairFor(act);
                        // Unknown actions have no tracking keys
                        if (pair != null) {
                            if (pair.first != null) {
                                getFlurry().logEvent(pair.first, new HashMap<String, String>());
                            }
                            PingbackService.getInst().increamentPingBackCount(pair.second);
                        }
                    }

                    // Compares the whole act string, query included, so an act with other
                    // parameters matches no entry and gets no tracking.
                    private Pair<String, String> pairFor(String act) {
                        Pair<String, String> pair = null;
                        if (!TextUtils.isEmpty(act)) {
                            if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.SMSAction?cmd=ye")) {
                                pair = Pair.create("", "notice_CYE");
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.SMSAction?cmd=ll")) {
                                pair = Pair.create("", "notice_CLL");
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.YPPayAction?type=chf")) {
                                pair = Pair.create("", "notice_CHF");
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.express.SearchExpressActivity")) {
                                pair = Pair.create("", "notice_CKD");
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.taxi.DidiTaxiActivity")) {
                                pair = Pair
                                        .create("", "notice_DC");
                            } else if (act
                                    .equals("")) {
                                pair = Pair
                                        .create("",
                                                "notice_ZGZ");
                            }
                        }
                        return pair;
                    }
                });
            }
        }
    };

    /**
     * Asks the city info manager to refresh its data sets, then continues on the UI thread by
     * posting to pageContainer. The main page is reloaded only when at least one city came back,
     * but the full ad, the pull view and the search input are reset on every result, including
     * null or empty ones.
     */
    private void requestCityRefresh() {
        // The home page's and the full-screen ad's data sets, under the records the Application registers
        // them with; the third key is lost and no data set of the tree is read after the refresh for it.
        cityInfoManager.update(new String[]{"yp_main", "yp_full_ad", ""}, new CityListCallback() {

            @Override
            public void onResult(int status, String[] cities) {
                // Example: a null array and a zero-length array both give false, so the current
                // modules stay in place.
                final boolean hasCity = cities != null && cities.length > 0;
                ViewUtil.postDelayed(pageContainer, 0, new Runnable() {

                    @Override
                    public void run() {
                        Log.i("change_city_", "refresh comp");
                        if (hasCity) {
                            loadMainPage();
                        }
                        applyFullAd();
                        // Ends the pull view's refreshing state, whether a user pull or
                        // refreshPage(true) started it.
                        pullRefresh.onRefreshComplete();
                        // Only a refresh that completes while cityChanged is still true, which is
                        // the first one after onCreate, checks the clipboard, 500 ms later.
                        if (cityChanged) {
                            ViewUtil.postDelayed(pullRefresh, 500, new Runnable() {

                                @Override
                                public void run() {
                                    checkClipboard();
                                }
                            });
                        }
                        cityChanged = false;
                        // Re-enables the input, which initViews disables at startup and onPullDown
                        // disables while a refresh runs.
                        searchInput.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Back first closes the search panel if the result wrapper is showing, and consumes the key.
     * Otherwise a pending return_to_app_key sends the user to the tab host on tab index 1 as a new
     * task and finishes this activity; without that key the normal back behaviour runs. Exceptions
     * from either path are printed and swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rv = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (SearchMainActivity.this.resultWrapper.getVisibility() != View.GONE) {
                exitSearchMode();
                return rv;
            }
            try {
                if (returnToAppKey != 0) {
                    returnToAppKey = 0;
                    Intent intent = new Intent(this, MainTabHostActivity.class);
                    SharedPrefs.getInstance().putInt("init_tab_index", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("init_short_cut_key_ex", true);
                    startActivity(intent);
                    finish();
                } else {
                    super.onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every other key, and a back press that did not close the search panel, still reaches the
        // base class.
        rv = super.onKeyDown(keyCode, event);
        return rv;
    }

    /**
     * Reads the launch extras in a fixed order: a non-zero desktop-shortcut value wins over the
     * notification flag, which wins over the quick-search flag, and anything else counts as a tab
     * launch. A null intent leaves launchSource and returnToAppKey unchanged.
     */
    private void parseLaunchIntent(Intent intent) {
        if (intent != null) {
            int from = intent.getIntExtra("from_desktop_shortcut", 0);
            returnToAppKey = intent.getIntExtra("return_to_app_key", 0);
            if (from != 0) {
                launchSource = LaunchSource.SHR;
            } else if (intent.getBooleanExtra("is_click_from_notification", false)) {
                launchSource = LaunchSource.NOTI;
                getFlurry().logEnterEvent("");
            } else if (intent.getBooleanExtra("is_from_quick_search", false)) {
                launchSource = LaunchSource.QUICK;
            } else {
                launchSource = LaunchSource.TAB;
            }
        }
    }

    /**
     * Hands the current ad entity, category and clickable item to SchemeIntents with the given key
     * and tag.
     */
    private void dispatchTracking(String key, String tag) {
        SchemeIntents.dispatchEntity(key, tag, adEntity);
        SchemeIntents.dispatchCategory(key, tag, category);
        SchemeIntents.dispatchItem(key, tag, clickableItem);
    }

    /**
     * Applies a launch intent after parseLaunchIntent has set launchSource. It picks the tracking
     * tag and counts shortcut and notification launches, moves focus off the input, reports the
     * tracking entities and counts any ping-back extra. It then opens the act_extra action ten
     * milliseconds later on the action bar's message queue.
     */
    private void handleIntent(final Intent intent) {
        if (intent != null) {
            String tag = "";
            switch (launchSource) {
                case SHR:
                    PingbackService.getInst().increamentPingBackCount("");
                    tag = "";
                    break;
                case NOTI:
                    PingbackService.getInst().increamentPingBackCount("");
                    tag = "";
                    break;
                case QUICK:
                    tag = "";
                    break;
                default:
                    break;
            }

            focusSearchBar(false);
            dispatchTracking(tag, tag);
            String pingback = intent.getStringExtra("");
            final String act = intent.getStringExtra("act_extra");
            if (!TextUtils.isEmpty(pingback)) {
                PingbackService.getInst().increamentPingBackCount(pingback);
            }
            if (!TextUtils.isEmpty(act)) {
                // Copied into a final local so the posted runnable can read the tag chosen above.
                final String launchTag = tag;
                ViewUtil.postDelayed(actionBar, 10, new Runnable() {

                    @Override
                    public void run() {
                        ActivityLauncher.launch(SearchMainActivity.this, act, launchTag);
                        String flurry = flurryKeyFor(act);
                        if (flurry != null) {
                            getFlurry().logEvent(flurry, new HashMap<String, String>());
                        }
                    }

                    // Same exact-match table as the broadcast handler's pairFor, but it yields
                    // only an analytics event key; null means no event is logged.
                    private String flurryKeyFor(String act) {
                        String rv = null;
                        if (!TextUtils.isEmpty(act)) {
                            if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.SMSAction?cmd=ye")) {
                                rv = "";
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.SMSAction?cmd=ll")) {
                                rv = "";
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.new_main.action.YPPayAction?type=chf")) {
                                rv = "";
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.express.SearchExpressActivity")) {
                                rv = "";
                            } else if (act
                                    .equals("act://com.sg.valdatra/com.evrovan.valdatra.app.search.taxi.DidiTaxiActivity")) {
                                rv = "";
                            } else if (act
                                    .equals("")) {
                                rv = "";
                            }
                        }
                        return rv;
                    }
                });
            }
        }
    }

    /**
     * Request codes for the fare confirm dialogs: 3 sends the balance command and 4 the data
     * command, each only when the dialog reports a confirmed result.
     */
    private static final int CHECK_FARE_SEND_MESSAGE_BY_CONFIRM = 3;

    private static final int CHECK_FARE_SEND_MESSAGE_BY_CANCEL = 4;

    private FareInfoProvider fareInfoProvider;

    /**
     * Sends one SMS to the operator's service number from the current fare info: the balance
     * command when confirm is true, otherwise the data command. Without fare info only a toast is
     * shown. Send failures are printed and otherwise ignored, after the sending toast has already
     * appeared.
     */
    private void sendFareSms(boolean confirm) {
        FareInfo fareInfo = fareInfoProvider.getCurrentFareInfo();
        if (fareInfo == null) {
            ToastManager.getInstance().show(R.string.search_check_tel_fare_unknown_sp);
        } else {
            ToastManager.getInstance().show(R.string.search_check_tel_fare_sending_sms);
            try {
                SmsManager smsManager = SmsManager.getDefault();
                smsManager.sendTextMessage(fareInfo.getServiceNumber(), null,
                        confirm ? fareInfo.getBalanceCommand() : fareInfo.getDataCommand(), null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result row whose long-press dialog is open; set after the dialog starts and cleared once its
     * result has been handled.
     */
    private SearchItem pendingItem;

    /**
     * A re-delivered intent is counted like a fresh open, then reparsed and handled; of the four
     * launch sources only the desktop shortcut triggers a page refresh here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PingbackService.getInst().increamentPingBackCount("YLALL");
        if (isNetworkAvailable()) {
            PingbackService.getInst().increamentPingBackCount("YLALL_net");
        }
        parseLaunchIntent(intent);
        handleIntent(intent);
        if (launchSource != LaunchSource.NOTI && launchSource != LaunchSource.QUICK && launchSource != LaunchSource.TAB) {
            refreshPage(true);
        }
    }

    private void setCity(String city) {

    }

    /**
     * Registers the content modules with the module manager in a fixed order. It also adds the
     * clipboard and food modules to refreshables, the list that receives onLoadMore on pull-up, so
     * refreshables must exist before this runs, as onCreate ensures.
     */
    private void initModules() {
        FoodModule foodModule = new FoodModule(this);
        moduleManager.register(new PagerService(this));
        moduleManager.register(new TabService(this));
        moduleManager.register(new BizServiceView(this));
        clipboardModule = new ClipboardModule(this);
        moduleManager.register(clipboardModule);
        moduleManager.register(new MovieModule(this));
        moduleManager.register(new NewsService(this));
        moduleManager.register(new JokeService(this));
        moduleManager.register(foodModule);

        refreshables.add(clipboardModule);
        refreshables.add(foodModule);
    }

    /**
     * Leaves the pull mode unchanged when some refreshable that is a BaseModule has a key equal to
     * one of the page's module types. Only when none matches, or either list is null or empty, is
     * the mode set to pull from the start. Example: with page types a and b and a refreshable
     * keyed b, the method returns early.
     */
    private void updateRefreshMode(MainPageModule[] modules) {
        if (refreshables != null && refreshables.size() > 0 && modules != null && modules.length > 0) {
            for (Refreshable refreshable : refreshables) {
                if (refreshable instanceof BaseModule) {
                    BaseModule baseModule = (BaseModule) refreshable;
                    for (int i = 0; i < modules.length; i++) {
                        if (TextUtils.equals(baseModule.getKey(), modules[i].type)) {
                            return;
                        }
                    }
                }
            }
        }
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Order matters here. The location service is fetched before initViews because
     * readLocationExtras inside it uses that service, and handleIntent runs after initViews
     * because it touches the action bar and the search input. The city info manager is fetched
     * before refreshPage can lead to requestCityRefresh, and quick-search launches skip the
     * initial refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskExecutor = ServiceLocator.getInstance().get(
                com.evrovan.valdatra.core.task.TaskExecutor.class);
        httpClient = ServiceLocator.getInstance().get(HttpClient2.class);
        weatherService = new WeatherService(taskExecutor, httpClient);
        moduleManager = new ModuleManager(this);
        refreshables = new ArrayList<Refreshable>();

        initModules();

        // Keeps onResume from checking the clipboard until the first city refresh result has
        // arrived.
        cityChanged = true;
        adShown = false;

        numberLookup = ServiceLocator.getInstance().get(
                NumberLookup.class);

        PingbackService.getInst().increamentPingBackCount("YLALL");
        if (isNetworkAvailable()) {
            PingbackService.getInst().increamentPingBackCount("YLALL_net");
        }

        smallGapPx = DensityUtil.dpToPx(this, 4.0F);
        largeGapPx = DensityUtil.dpToPx(this, 10.0F);

        displayMetrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        cityLocator = LocationService.getInstance();
        fareInfoProvider = ServiceLocator.getInstance().get(
                FareInfoProvider.class);

        searchService = ServiceLocator.getInstance().get(
                TaskDispatcher.class);
        setContentView(R.layout.yp_search_main_layout);
        cityChangeReceiver = new CityChangeReceiver();
        // Registered through registerAppReceiver so it is not exported on newer platform levels;
        // onDestroy unregisters it.
        registerAppReceiver(cityChangeReceiver, new IntentFilter("com.sg.valdatra.SEARCH_CITY_CHANGE"));

        adProvider = ServiceLocator.getInstance().get(AdUpdater.class);
        mainPageSource = ServiceLocator.getInstance().get(MainUpdater.class);

        parseLaunchIntent(getIntent());

        initViews();
        handleIntent(getIntent());

        cityInfoManager = ServiceLocator.getInstance().get(CityInfoManager.class);
        if (launchSource != LaunchSource.QUICK) {
            refreshPage(true);
        }
        // Registered with the local broadcast manager, so it receives only broadcasts sent within
        // this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(actReceiver, new IntentFilter("intent_show_notify_act"));
    }

    /**
     * From API level TIRAMISU on, runtime receivers take an explicit export flag; this passes
     * RECEIVER_NOT_EXPORTED there and uses the plain call on older levels.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Offers the clipboard text as a search when it looks like a known phone number. The text is
     * skipped when it is empty, exactly 4 or 6 characters long, equal to the last value offered,
     * 20 characters or longer, or has anything but digits and '+'; it is offered only when
     * numberLookup finds an entry. Example: 12345 passes the length tests, 1234 and 123456 do not,
     * and 12a45 fails the character test.
     */
    private void checkClipboard() {
        String clip = ClipboardUtil.getText(this);
        if (!TextUtils.isEmpty(clip) && clip.length() != 4 && clip.length() != 6) {
            String lastCheckedClip = SharedPrefs.getInstance().getString(
                    "yp_search_clipboard_key", "");
            if (TextUtils.isEmpty(lastCheckedClip) || !lastCheckedClip.equals(clip)) {
                boolean isNumber = true;
                if (!TextUtils.isEmpty(clip) && clip.length() < 20) {
                    for (int i = 0; i < clip.length(); i++) {
                        char c = clip.charAt(i);
                        if (!Character.isDigit(c) && c != '+') {
                            isNumber = false;
                            break;
                        }
                    }
                    try {
                        if (isNumber && numberLookup.lookupByNumber(clip) != null) {
                            // Stored before the input is filled, so the same clip is not offered
                            // again on the next resume.
                            SharedPrefs.getInstance().putString("yp_search_clipboard_key", clip);
                            final String c = clip;
                            // Filled 200 ms later with the caret at the end, and the search panel
                            // is opened as if the user had focused the bar.
                            searchInput.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    searchInput.setText(c);
                                    searchInput.setSelection(c.length());
                                    showSearchPanel();
                                }
                            }, 200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        getFlurry().onPageEnd("");
        super.onPause();
    }

    /**
     * locationInfo is set by initViews during onCreate, so it is present when this runs; the
     * clipboard check waits for the first city refresh.
     */
    @Override
    protected void onResume() {
        getFlurry().onPageStart("");
        super.onResume();
        if (!cityChanged) {
            checkClipboard();
        }
        currentCity = locationInfo.getCity();

        setCity(currentCity);
    }

    /**
     * Nulling searchDebounce makes any queued debounce task and any late hint callback do nothing.
     * The unregister calls share one try block, so a failure in one skips the calls after it.
     */
    @Override
    protected void onDestroy() {
        try {
            searchDebounce = null;
            cityLocator.removeLocationCallback(locationListener);
            unregisterReceiver(cityChangeReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Acts only on RESULT_OK and dispatches on the request code: 1 is the city chooser, whose
     * chosen city comes back as the intent action; 3 and 4 are the fare dialogs; 2 is the
     * long-press dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            boolean result = data != null
                    && data.getBooleanExtra("key_confirm_result", false);
            if (requestCode == 1) {
                String city = data.getAction();
                locationInfo.setCity(city);
                if (!actionBar.getTxFunctionCityBtnName().equalsIgnoreCase(city)) {
                    actionBar.setTxFunctionCityBtnName(city);
                    // While the search panel's action button is visible the page refreshes
                    // directly, without the loading state; otherwise refreshPage shows the pull
                    // indicator.
                    refreshPage(actBtn.getVisibility() == View.VISIBLE ? false : true);
                }
            } else if (requestCode == CHECK_FARE_SEND_MESSAGE_BY_CONFIRM) {
                if (result) {
                    sendFareSms(true);
                }
            } else if (requestCode == CHECK_FARE_SEND_MESSAGE_BY_CANCEL) {
                if (result) {
                    sendFareSms(false);
                }
            } else if (requestCode == 2) {
                // The returned label picks the action; a label that matches neither name just
                // clears pendingItem.
                String operator = data.getStringExtra("key_operator_result_name");
                if (pendingItem != null) {
                    if (primaryCallName.equals(operator)) {
                        ContactActivityLauncher.getInstance().startAddContact(this, pendingItem.getNumber(),
                                pendingItem.getName());
                    } else if (secondaryCallName.equals(operator)) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(pendingItem.getNumber());
                        ToastManager.getInstance().show("\u5df2\u590d\u5236\u53f7\u7801\u5230\u526a\u5207\u677f");
                    }
                    pendingItem = null;
                }
            }
        }
    }
    private YPFullAdView fullAdView;
    private CityInfoManager cityInfoManager;

    private Runnable pendingSearch;

    private CityChangeReceiver cityChangeReceiver;
    /**
     * Asks whether to open the location settings. If they open, the activity starts listening for
     * location updates; otherwise a toast is shown, and cancel does nothing.
     */
    private void showLocationDialog() {
        ConfirmDialog dialog = null;
        String message = "使用定位服务，能获得更准确的信息，是否在设置中开启？";
        dialog = new ConfirmDialog(this, new ConfirmListener() {

            @Override
            public void onOk(Object object) {
                if (cityLocator.openLocationSettings(SearchMainActivity.this)) {
                    cityLocator.addLocationCallback(locationListener);
                } else {
                    ToastManager.getInstance().show("");
                }
            }

            @Override
            public void onCancel(Object object) {
            }
        }, "", message, "", "");
        dialog.tag = "";
        dialog.show();
    }

    /**
     * With showLoading, the refresh starts through the pull view's refreshing state, which is
     * posted to pageContainer and skipped if a refresh is already showing. Without it, the city
     * refresh runs at once with no indicator.
     */
    private void refreshPage(boolean showLoading) {
        Log.i("autoRefresh", "showLoading:" + showLoading);
        if (showLoading) {
            if (!pullRefresh.isRefreshing()) {
                ViewUtil.postDelayed(pageContainer, 0, new Runnable() {

                    @Override
                    public void run() {
                        pullRefresh.setRefreshing(true);
                    }
                });
            }
        } else {
            requestCityRefresh();
        }
    }

    /**
     * Any fix with a city updates the stored coordinates. A city that differs from the current one
     * asks the user first; on OK the fix replaces locationInfo, the city is shown and saved, the
     * search notifier refreshes in the background and the page reloads with the loading state.
     */
    private void onLocationUpdate(final LocationInfo location) {
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            locationInfo.setLatitude(location.getLatitude());
            locationInfo.setLongitude(location.getLongitude());
            if (!location.getCity().equals(locationInfo.getCity())) {
                ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmListener() {

                    @Override
                    public void onOk(Object object) {
                        locationInfo = location;
                        currentCity = locationInfo.getCity();
                        actionBar.setTxFunctionCityBtnName(currentCity);
                        cityLocator.saveCity(currentCity);
                        setCity(currentCity);
                        try {
                            ServiceLocator.getInstance().get(
                                    SearchNotifier.class).refreshAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        refreshPage(true);
                    }

                    @Override
                    public void onCancel(Object object) {
                    }
                }, "", "GPS\u5b9a\u4f4d\u5230\u60a8\u5f53\u524d\u5728" + location.getCity()
                        + "\uff0c\u4e00\u952e\u5207\u6362\u5417\uff1f", "", "");
                dialog.tag = "";
                dialog.show();
            }
        }
    }

    /**
     * Handles com.sg.valdatra.SEARCH_CITY_CHANGE broadcasts. A non-empty city that differs,
     * ignoring case, from the action bar's function button name becomes the current city and
     * triggers a refresh, shown or direct depending on the action button, as in onActivityResult.
     */
    class CityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sg.valdatra.SEARCH_CITY_CHANGE")) {
                try {
                    String city = intent.getStringExtra("city");
                    if (!TextUtils.isEmpty(city)
                            && !city.equalsIgnoreCase(actionBar.getTxFunctionBtnName())) {
                        locationInfo.setCity(city);
                        actionBar.setTxFunctionCityBtnName(city);
                        currentCity = city;
                        setCity(city);
                        refreshPage(actBtn.getVisibility() == View.VISIBLE ? false : true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the intent's coordinates and city when latitude and longitude are both non-zero and a
     * city is present. Otherwise it starts from the default city and either listens for a location
     * fix or, when the location service reports that a refresh is needed, shows the settings
     * dialog. Example: a latitude of 0 with any longitude falls back to the default city.
     */
    private void readLocationExtras(Intent intent) {
        if (intent != null) {
            double lat = intent.getDoubleExtra("lat", 0);
            double lon = intent.getDoubleExtra("lng", 0);
            String city = intent.getStringExtra("city");
            if (lat != 0 && lon != 0 && !TextUtils.isEmpty(city)) {
                locationInfo = new LocationInfo(lat, lon, city, System.currentTimeMillis());
            } else {
                locationInfo = new LocationInfo(cityLocator.getDefaultCity());
                long updateTime = System.currentTimeMillis();
                boolean definitelyNeedsRecheck = cityLocator.needsLocationRefresh();
                if (!definitelyNeedsRecheck) {
                    cityLocator.addLocationCallback(locationListener);
                } else {
                    showLocationDialog();
                }
            }
        }
    }

    /**
     * Routes a tapped result by its option: 1 and 5 open the dial screen, 6 and 7 open the partner
     * page when online, and 15 opens the shop detail; other options do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchItem item = (SearchItem) resultAdapter.getItem(position);
        if (item != null) {
            switch (item.getOption()) {
                case 1:
                case 5:
                    openDial(item, item.getOption());
                    break;
                case 6:
                case 7:
                    if(isNetworkAvailable()) {
                        openPartnerDetail(item.getAddress(), item.getUrl());
                    } else {
                        ToastManager.getInstance().show("\u5f53\u524d\u7f51\u7edc\u4e0d\u901a\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                    }
                    break;
                case 15:
                    openShopDetail(item);
                    break;
            }
        }
    }

    /**
     * The action button and the no-recommend view share one behaviour: while a query is being
     * typed (inSearchMode) they submit it, otherwise they close the search panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yp_main_search_no_recommend_view:
            case R.id.yp_search_main_search_bar_input_act_btn:
                if (inSearchMode) {
                    searchFor(getQuery(true), true);
                }else
					exitSearchMode();
                break;
            case R.id.yp_search_main_search_bar_input_clear_btn:
                // Clearing the text fires the watcher, which shows history, while focus stays on
                // the input for a new query.
                searchInput.setText("");
                focusSearchBar(true);
                break;
        }
    }

    /**
     * Binds the item only when the ad provider's current act is a full-screen ad item; any other
     * act leaves adShown false, so a later refresh may try again.
     */
    private void applyFullAd() {
        if (!adShown) {
            try {
                ActMarker obj = adProvider.getAct();
                if (obj instanceof YPFullAdItem) {
                    YPFullAdItem item = (YPFullAdItem) obj;
                    fullAdView.setData(item);
                    adShown = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Amount of the last main-page record that was laid out; it starts at -100 so the first record
     * with a larger amount always rebuilds.
     */
    private long lastUpdateTime = -100;

    /**
     * Reads the main page on the task executor and applies it on completion. A record newer than
     * lastUpdateTime rebuilds the module containers, then modules render fully on the first load
     * or after a rebuild and are otherwise only updated. An error, a cancellation or a null page
     * changes nothing.
     */
    private void loadMainPage() {
        taskExecutor.execute(new BackgroundTask() {

            @Override
            protected Object doWork() throws Exception {
                return loadPage();
            }

            protected MainPage loadPage() throws Exception {
                MainUpdater updater = ServiceLocator.getInstance().get(
                        MainUpdater.class);
                return (MainPage) updater.getAct();
            }

            @Override
            protected void onCompletion(Object object, Throwable th, boolean cancelled) {
                handleResult((MainPage) object, th, cancelled);
            }

            protected void handleResult(MainPage page, Throwable th, boolean cancelled) {
                super.onCompletion(page, th, cancelled);
                if (page != null && !cancelled && th == null) {
                    try {
                        boolean updateModule = true;
                        SmsRecord record = mainPageSource.getRecord();
                        // Example: with lastUpdateTime at -100, a record amount of 5 rebuilds and
                        // stores 5; a second load with amount 5 keeps the layout and only updates.
                        if (record == null || record.amountValue() <= lastUpdateTime) {
                            updateModule = false;
                        } else {
                            lastUpdateTime = record.amountValue();

                            if (moduleLayouts != null) {
                                dynamicViews.removeAllViews();
                            }

                            searchHint = page.search_hint;
                            searchInput.setHint(searchHint);
                            moduleManager.clearContainers();
                            // Each page module gets its own hidden FrameLayout, registered under
                            // the module's type so the module manager can fill and show it.
                            moduleLayouts = new FrameLayout[page.modules.length];
                            dynamicViews.removeAllViews();
                            for (int i = 0; i < page.modules.length; i++) {
                                FrameLayout content = new FrameLayout(SearchMainActivity.this);
                                content.setVisibility(View.GONE);
                                moduleLayouts[i] = content;
                                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Example: with three modules, the first two get largeGapPx below
                                // them and the last gets 0.
                                llp.bottomMargin = i == page.modules.length - 1 ? 0 : largeGapPx;
                                dynamicViews.addView(moduleLayouts[i], llp);
                                moduleManager.putContainer(page.modules[i].type, moduleLayouts[i]);
                            }
                            updateRefreshMode(page.modules);
                        }
                        // Extras handed to every module: a refresh flag, the city and the
                        // coordinates as latitude,longitude.
                        Intent extra = new Intent();
                        extra.putExtra("shouldRefresh", true);
                        extra.putExtra("city", locationInfo.getCity());
                        extra.putExtra("poi", locationInfo.getLatitude() + "," + locationInfo.getLongitude());
                        if (!firstModuleLoaded || updateModule) {
                            firstModuleLoaded = true;
                            moduleManager.renderAll(extra);
                        } else {
                            // In this branch updateModule is always false.
                            moduleManager.updateAll(extra, updateModule);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Binds views and listeners, reads the location from the launch intent and starts the first
     * main-page load. The search input starts disabled, and requestCityRefresh enables it once the
     * first refresh result arrives.
     */
    private void initViews() {
        pullRefresh = (PullToRefreshScrollView) findViewById(R.id.yp_main_pull_refresh);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDown(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down disables the input while the city refresh runs.
                searchInput.setEnabled(false);
                requestCityRefresh();
            }

            @Override
            public void onPullUp(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks each refreshable to load more, then ends the pull after a fixed 200
                // ms instead of waiting for the loads.
                if (refreshables != null) {
                    for (Iterator<Refreshable> iterator = refreshables.iterator(); iterator.hasNext();) {
                        Refreshable refreshable = iterator.next();
                        refreshable.onLoadMore();
                    }
                }
                pullRefresh.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullRefresh.onRefreshComplete();
                    }
                }, 200);
            }
        });
        frozenableScrollView = pullRefresh.getScrollView();
        pageContainer = (LinearLayout) findViewById(R.id.yp_main_page);
        dynamicViews = (LinearLayout) findViewById(R.id.yp_main_dynamic_views);
        fullAdView = (YPFullAdView) findViewById(R.id.yp_full_ad);
        fullAdView.setVisibility(View.GONE);
        loadingView = (LoadingEmptyTipView) findViewById(R.id.yp_search_main_loading);
        resultLayout = (FrameLayout) findViewById(R.id.yp_main_search_result_layout);
        searchInput = (StrongerEditText) findViewById(R.id.yp_search_main_search_bar_input);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                // The IME search action submits a non-blank query, and a blank one only shows a
                // toast; other editor actions are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                        searchFor(getQuery(true), true);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "\u8bf7\u8f93\u5165\u70b9\u4ec0\u4e48\u5427", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        searchInput.addTextChangedListener(new SearchInputWatcher());
        searchInput.setClickable(true);
        searchInput.setEnabled(false);
        // Focus given to the input by the user opens the search panel.
        searchInput.setFocusByUserListener(new Runnable() {

            @Override
            public void run() {
                showSearchPanel();
            }
        });
        searchInput.setFocusable(true);
        resultWrapper = (ViewGroup) findViewById(R.id.yp_main_search_result_layout_wrapper);
        clearBtn = findViewById(R.id.yp_search_main_search_bar_input_clear_btn);
        clearBtn.setOnClickListener(this);
        inputSep = findViewById(R.id.yp_search_main_search_bar_input_sep);
        actBtn = (TextView) findViewById(R.id.yp_search_main_search_bar_input_act_btn);
        actBtn.setOnClickListener(this);
        actionBar = (ValdatraActionBar) findViewById(R.id.yp_main_search_action_bar);
        actionBar.showCityButton();
        actionBar.setFocusable(true);
        actionBar.setFocusableInTouchMode(true);
        actionBar.setClickable(true);
        readLocationExtras(getIntent());
        // Replaces a null or empty city with an empty string before it is shown on the city
        // button.
        if (TextUtils.isEmpty(locationInfo.getCity())) {
            locationInfo.setCity("");
        }
        actionBar.setTxFunctionCityBtnName(locationInfo.getCity());
        // Opens the city chooser under request code 1 with the current city and asks it to
        // broadcast the change.
        actionBar.setTxFunctionCityBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchMainActivity.this, ChooseCityActivity.class);
                intent.putExtra("ChooseCityActivity_current_city_intent", locationInfo.getCity());
                intent.putExtra("ChooseCityActivity_broadcast_city_change_intent", true);
                startActivityForResult(intent, 1);
            }
        });
        resultAdapter = new ResultAdapter(this, this, resultListener);
        resultList = (ListView) findViewById(R.id.yp_main_search_result);
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener(this);
        resultList.setOnItemLongClickListener(longClickListener);
        resultList.setDivider(null);
        noRecommendView = (LinearLayout) findViewById(R.id.yp_main_search_no_recommend_view);
        noRecommendView.setOnClickListener(this);
        noRecommendText = (TextView) findViewById(R.id.yp_main_search_no_recommend);
        recommendAdapter = new RecommendAdapter(this);
        recommendList = (ListView) findViewById(R.id.yp_main_search_recommend);
        recommendList.setOnScrollListener(scrollListener);
        recommendList.setAdapter(recommendAdapter);
        recommendList.setOnItemClickListener(recommendClickListener);
        recommendList.setDivider(null);
        historyAdapter = new HistoryAdapter(this);
        historyAdapter.setOnClearListener(new Runnable() {

            @Override
            public void run() {
                clearHistory();
            }
        });
        historyList = (ListView) findViewById(R.id.yp_main_search_history);
        historyList.setOnScrollListener(scrollListener);
        historyList.setOnItemClickListener(historyClickListener);
        historyList.setAdapter(historyAdapter);
        historyList.setDivider(null);
        loadMainPage();
    }

    private PullToRefreshScrollView pullRefresh;

    /**
     * Set on the first render, so later loads without a newer record only update the modules.
     */
    private boolean firstModuleLoaded = false;

    private DisplayMetrics displayMetrics;

    private WindowManager windowManager;

    private LocationService cityLocator;

    /**
     * Current city and coordinates; replaced by readLocationExtras and when a location fix is
     * accepted, and changed in place by city choices.
     */
    private LocationInfo locationInfo;

    private TaskDispatcher searchService;

    /**
     * Stamps searchTime with the current time and returns a task carrying the same stamp, so
     * creating a newer task makes every older one obsolete.
     */
    private Runnable createDebounceTask() {
        long ts = System.currentTimeMillis();
        searchTime.set(ts);
        return new SearchDebounceTask(ts);
    }

    /**
     * Runs the hint search only if it is still the current debounce task and its stamp still
     * matches searchTime, so a reset to 0 or a newer keystroke cancels it; a blank query is
     * skipped.
     */
    class SearchDebounceTask implements Runnable {
        private long dueTime;

        public SearchDebounceTask(long ts) {
            dueTime = ts;
        }

        @Override
        public void run() {
            if (this == searchDebounce && dueTime == searchTime.get()) {
                String q = getQuery(true);
                if (!TextUtils.isEmpty(q)) {
                    doSearch(q);
                }
            }
        }

    }

    /**
     * Applies hints only while the activity is alive, the list is non-empty, its token is the
     * newest hint request and the first hint equals the current trimmed query. The first hint
     * becomes the adapter header and the rest become its items. Example: for the query piz, hints
     * piz and pizza give the header piz and one item, pizza; a single hint is also written to the
     * no-recommend text.
     */
    class HintResultCallback implements TaskDispatcher.StringListCallback {
        private long dueTime;

        public HintResultCallback(long ts) {
            dueTime = ts;
        }

        @Override
        public void onResult(String query, final ArrayList<String> hints) {
            if (searchDebounce != null && hints != null && hints.size() != 0) {
                if (dueTime == searchToken.get() && getQuery(true).equals(hints.get(0))) {
                    String hint = "";
                    if (hints.size() == 1) {
                        hint += hints.get(0);
                        noRecommendText.setText(hint);
                        setViewState(ViewState.HINT);
                    }
                    // The adapter update and the HINT state run on the UI thread; the header is
                    // removed from the list before the remaining hints become the items.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            recommendAdapter.setHeader(hints.remove(0));
                            recommendAdapter.setItems(hints);
                            setViewState(ViewState.HINT);
                        }
                    });
                }
            }
        }
    }

    /**
     * Which panel the search area shows; setViewState sets the list visibilities for each state.
     */
    enum ViewState {
        RESULT, NO_RESULT, HINT, HISTORY
    }
    private ViewState viewState;
    /**
     * True while the user is editing a query; decides whether the action button submits or closes
     * the panel.
     */
    private boolean inSearchMode;

    /**
     * Implemented by modules that can load more content when the page is pulled up.
     */
    public interface Refreshable {
        void onLoadMore();
    }

    /**
     * Last query searched or set by searchFor. The watcher skips debouncing when the text equals
     * it, ignoring case, so searchFor's own setText starts no hint search.
     */
    private String lastQuery;

    private LinearLayout dynamicViews;

    /**
     * Turns edits of the search bar into state: empty text shows history, and new text shows the
     * clear button, enters search mode and restarts the 300 ms debounce.
     */
    class SearchInputWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

            if (TextUtils.isEmpty(s)) {
                inputSep.setVisibility(View.VISIBLE);
                clearBtn.setVisibility(View.GONE);
                actBtn.setText("");
                inSearchMode = false;
                setViewState(ViewState.HISTORY);
            } else {
                String curQuery = s.toString();
                if (!curQuery.equalsIgnoreCase(lastQuery)) {
                    // Text longer than 40 characters is cut to 40 with a toast; the setText
                    // re-enters this watcher with the shortened text before this call goes on.
                    if (s.length() > 40) {
                        ToastManager.getInstance().show("\u62b1\u6b49\u6700\u591a40\u4e2a\u5b57\uff01");
                        searchInput.setText(curQuery.substring(0, 40));
                        searchInput.setSelection(40);
                    }
                    clearBtn.setVisibility(View.VISIBLE);
                    actBtn.setText("");
                    inSearchMode = true;

                    // Cancels the previous debounce before scheduling the new one, so only the
                    // last edit within 300 ms reaches doSearch.
                    if (searchDebounce != null) {
                        TaskExecutor.getInstance().cancel(searchDebounce);
                    }
                    searchDebounce = createDebounceTask();
                    TaskExecutor.getInstance().postDelayed(searchDebounce, 300);
                }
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
    }

    private View hintSpacer;


    /**
     * Opens the search panel: it scrolls past the header when one has been laid out, places the
     * spacer, shows history and reveals the action button and separator.
     */
    private void showSearchPanel() {
        if (headerView != null) {
            int hh = headerView.getHeight();
            if (hh > 0) {
                pullRefresh.scrollTo(0, hh);
            }
        }
        showHeaderSpacer();
        setViewState(ViewState.HISTORY);
        actBtn.setVisibility(View.VISIBLE);
        inputSep.setVisibility(View.VISIBLE);
    }

    private void focusSearchBar(boolean focusOnInput) {
        if (focusOnInput) {
            searchInput.requestFocus();
        } else {
            searchInput.setHint(searchHint);
            actionBar.requestFocus();
        }
    }

    // Inserts a spacer so the result panel starts just below the search bar.
    private void showHeaderSpacer() {
        // Removes the previous spacer so repeated opens do not stack spacers.
        if (hintSpacer != null) {
            resultWrapper.removeView(hintSpacer);
        }
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int[] location = new int[2];
        searchInput.getLocationOnScreen(location);
        hintSpacer = new View(this);
        hintSpacer.setPadding(0, 0, 0, 0);
        // The height is the input's bottom edge on screen, minus the top of the visible window
        // frame, plus the small gap. Example: an input top of 150 px, a height of 96 px, a frame
        // top of 60 px and a gap of 12 px give 198 px.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                location[1] + searchInput.getHeight() - frame.top + smallGapPx);
        llp.bottomMargin = 0;
        llp.topMargin = 0;
        resultWrapper.addView(hintSpacer, 0, llp);
        resultWrapper.setVisibility(View.VISIBLE);
        // Freezes the page scroll and disables pulling while the panel covers the page;
        // exitSearchMode undoes both.
        frozenableScrollView.setFrozen(true);
        pullRefresh.setPullable(false);
    }

    /**
     * Records the state and shows the matching list while hiding the others. HINT falls back to
     * the no-recommend view when the adapter is empty, HISTORY falls back to an empty tip and
     * RESULT scrolls to the first row; RESULT and NO_RESULT both leave search mode.
     */
    private void setViewState(ViewState vs) {
        viewState = vs;
        if (vs == ViewState.HINT) {
            resultList.setVisibility(View.GONE);
            historyList.setVisibility(View.GONE);
            if (recommendAdapter.getCount() == 0) {
                recommendList.setVisibility(View.GONE);
                noRecommendView.setVisibility(View.VISIBLE);
            } else {
                recommendList.setVisibility(View.VISIBLE);
                noRecommendView.setVisibility(View.GONE);
                recommendAdapter.notifyDataSetChanged();
            }
            hideEmptyTip();
        } else if (vs == ViewState.HISTORY) {
            noRecommendView.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            if (historyAdapter.hasHistory()) {
                historyList.setVisibility(View.VISIBLE);
                historyAdapter.notifyDataSetChanged();
                hideEmptyTip();
            } else {
                showEmptyTip(R.drawable.noresult_wangzai_logo, "", "\u6682\u65e0\u5386\u53f2\u8bb0\u5f55");
                historyList.setVisibility(View.GONE);
            }
        } else if (vs == ViewState.RESULT) {
            inSearchMode = false;
            actBtn.setText("");
            historyList.setVisibility(View.GONE);
            noRecommendView.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            resultList.setSelectionFromTop(0, 0);
            resultList.setSelection(0);

            hideEmptyTip();
        } else if (vs == ViewState.NO_RESULT) {
            actBtn.setText("");
            inSearchMode = false;
            historyList.setVisibility(View.GONE);
            noRecommendView.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            showEmptyTip(R.drawable.noresult_wangzai_logo2, "\u672a\u627e\u5230\u641c\u7d22\u7ed3\u679c,",
                    "\u4e0d\u59a8\u6362\u4e2a\u5173\u952e\u8bcd\u8bd5\u8bd5\r\n\u6bd4\u5982\u76f4\u63a5\u641c\u9152\u5e97\u3001\u5feb\u9012\u3001\u80af\u5fb7\u57fa");
        }
    }

    /**
     * Asks the network monitor from the service locator for the current connection status.
     */
    private boolean isNetworkAvailable() {
        return ServiceLocator.getInstance().get(NetworkMonitor.class)
                .getNetworkStatus().isConnected();
    }

    private String getQuery(boolean trim) {
        String text = searchInput.getText().toString();
        return trim ? text.trim() : text;
    }

    /**
     * Status 1 shows the results, 20 shows the no-result tip and 10 shows a server toast with
     * history; any other status only clears the input's focus.
     */
    private void onSearchResult(int status, ArrayList<SearchItem> results) {
        searchInput.clearFocus();
        switch (status) {
            case 1:
                resultAdapter.setCards(results);
                resultAdapter.notifyDataSetChanged();
                setViewState(ViewState.RESULT);
                focusSearchBar(false);
                break;
            case 20:
                setViewState(ViewState.NO_RESULT);
                break;
            case 10:
                ToastManager.getInstance().show("\u62b1\u6b49\uff0c\u670d\u52a1\u5668\u4e0d\u5728\u5bb6\uff01");
                setViewState(ViewState.HISTORY);
                break;
        }
    }

    /**
     * Shows the result layout with the loading view in its loading state; a later setViewState
     * hides or replaces it.
     */
    private void showResultLoading(String message) {
        resultLayout.setVisibility(View.VISIBLE);
        loadingView.showLoading(message);
    }

    /**
     * Shows the shared loading view as an empty tip; a resource id of 0 or less keeps the current
     * image.
     */
    private void showEmptyTip(int resId, String title, String detail) {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setTitle(title);
        loadingView.setDetail(detail);
        if (resId > 0) {
            loadingView.setImg(getResources().getDrawable(resId));
        }
        loadingView.showEmpty();
    }

    private void hideEmptyTip() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Clears stored history and resets lastQuery, so the same text can be debounced again, then
     * shows the history state, which becomes the empty tip.
     */
    private void clearHistory() {
        lastQuery = "";
        ToastManager.getInstance().show(
                getResources().getString(R.string.search_clear_history_toast));
        historyAdapter.clearHistory();
        historyAdapter.notifyDataSetChanged();
        setViewState(ViewState.HISTORY);
        KeyboardUtil.hideKeyboard(this, searchInput);
    }

    private void openPartnerDetail(String appName, String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("www"))) {
            if (url.startsWith("www")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
            ResultPartnerDetailActivity.initIntent(intent, appName, url);
            startActivity(intent);
        }
    }

    /**
     * Opens the dial screen only for items with a name; items of type 10 also carry a source label
     * and their link.
     */
    private void openDial(SearchItem item, int option) {
        String title = item.getName();
        String tel = item.getNumber();
        if (!TextUtils.isEmpty(title)) {
            Intent intent = new Intent(SearchMainActivity.this, ResultDailActivity.class);

            ResultDailActivity.putDailExtras(intent, title, tel,
                    option, item.getUrl(), item.getType() == 10 ? "\u6765\u81ea\u5927\u4f17\u70b9\u8bc4"
                            : "", item.getType() == 10 ? item.getLink() : "");
            startActivity(intent);
        }
    }

    /**
     * Offline taps show a toast. Online, the detail screen gets the shop id when there is one,
     * otherwise the name and a one-element number array.
     */
    private void openShopDetail(SearchItem item) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, DetailInfoActivity.class);
            String id = item.getDetailId();
            if (!TextUtils.isEmpty(id)) {
                intent.putExtra("key_shop_id", id);
            } else {
                intent.putExtra("key_extra_data_name", item.getName());
                intent.putExtra("key_extra_data_tel_array",
                        new String[]{item.getNumber()});
            }
            PingbackService.getInst().increamentPingBackCount("");
            startActivity(intent);
        }
    }

    /**
     * Undoes showSearchPanel. It scrolls to the top and resets lastQuery and both stamps, so
     * pending debounce and hint callbacks drop. It then clears the text, which the watcher turns
     * into the history state, hides the panel, unfreezes the page and hides the keyboard.
     */
    private void exitSearchMode() {
        frozenableScrollView.fullScroll(ScrollView.FOCUS_UP);
        lastQuery = "";
        searchTime.set(0);
        searchToken.set(0);
        searchInput.clearFocus();
        searchInput.setText("");
        resultWrapper.setVisibility(View.GONE);
        pullRefresh.setPullable(true);
        frozenableScrollView.setFrozen(false);
        focusSearchBar(false);
        actBtn.setVisibility(View.GONE);
        inputSep.setVisibility(View.GONE);
        KeyboardUtil.hideKeyboard(this, searchInput);
    }

    /**
     * Starts a hint request stamped with the current time; the returned task is kept so searchFor
     * can cancel it.
     */
    private void doSearch(String q) {
        long token = System.currentTimeMillis();
        searchToken.set(token);
        pendingSearch = searchService.createCallbackTask(q, locationInfo.getCity(),
                new HintResultCallback(token));
    }
    /**
     * Runs a full search for q after counting it, resetting both stamps and cancelling the
     * debounce and any pending hint request. With fromHistory true, a blank query is refused with
     * a toast and a non-blank one is added to history. With false, q becomes lastQuery and is
     * written to the bar without starting a debounce. Offline, only a toast is shown.
     */
    private void searchFor(final String q, boolean fromHistory) {
        PingbackService.getInst().increamentPingBackCount("");
        searchToken.set(0);
        searchTime.set(0);
        TaskExecutor.getInstance().cancel(searchDebounce);
        if (pendingSearch != null) {
            searchService.cancel(pendingSearch);
            pendingSearch = null;
        }

        if (!isNetworkAvailable()) {
            ToastManager.getInstance().show("\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5");
        } else {
            KeyboardUtil.hideKeyboard(SearchMainActivity.this, searchInput);

            boolean isEmpty = TextUtils.isEmpty(q);

            if (fromHistory) {
                if (isEmpty) {
                    ToastManager.getInstance().show("\u8bf7\u5ba2\u5b98\u586b\u4e00\u4e2a\u5173\u952e\u8bcd");
                    if (!searchInput.isFocused()) {
                        searchInput.requestFocus();
                    }
                    return;
                }
                historyAdapter.addHistory(q);
            } else {
                lastQuery = q;
                searchInput.setText(q);
            }
            // Places the caret at the end of the text.
            Selection.setSelection(searchInput.getEditableText(), searchInput.getText().length());
            showResultLoading("");
            // The query is encoded with ByteTextCodec before being added to the ping-back content.
            PingbackService.getInst().addPingBackContent(
                    "", new ByteTextCodec().encodeString(q), false
            );
            // Results come back through searchCallback into onSearchResult.
            searchService.createTask(0, q, q, locationInfo.getCity(), searchCallback, "", locationInfo.getLatitude(), locationInfo.getLongitude());
        }
    }

}
