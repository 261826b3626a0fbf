/*
 * Shows the results of one search described by intent extras. onCreate reads the query, falls back
 * to the last saved location, starts a task through the TaskDispatcher, and fills a ResultAdapter
 * with local service entries and parsed clickable items. The dispatcher answers through
 * searchCallback, which shows an error tip, an empty tip or the result list, and can regroup items
 * under category header rows. Taps are routed by item type and option to dialing, details, actions
 * or web pages, and long taps offer add-contact or copy. Dialog screens report back through
 * onActivityResult, which acts on the item or number stored in pendingItem or pendingPhone before
 * each launch.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.phone.PhoneContext;
import com.evrovan.valdatra.app.search.action.SearchActionFactory;
import com.evrovan.valdatra.app.search.action.handler.SearchAction;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.new_main.service.SearchEntry;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;
import com.evrovan.valdatra.framework.search.TaskDispatcher;
import com.evrovan.valdatra.framework.query.model.SearchQuery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExtraResultActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private ValdatraActionBar actionBar;
    private ListView resultList;
    private ResultAdapter resultAdapter;
    private LoadingEmptyTipView emptyTipView;
    private View goSogouView;

    /**
     * A value of 1 keeps items in the order received; only 2 makes groupByCategory build category
     * header rows. It is read from the intent after startSearch has been called.
     */
    private int showType = 1;// 2：按类别分组显示
    private String searchSource;
    private int searchType;
    private String searchName;
    private String keyword;
    private String place;
    /**
     * onCreate treats zero in either coordinate as unknown and calls loadLocation.
     */
    private double latitude;
    private double longitude;

    private String searchTitle;

    private String categoryName = "";
    /**
     * resultTotal and searchSessionId are copied from the latest callback and handed to
     * ResultDailActivity by dialItem.
     */
    private int resultTotal;
    private String searchSessionId;

    /**
     * Looked up through the ServiceLocator on each call. startSearch creates tasks with it, and
     * onStop clears the current task's cache.
     */
    private TaskDispatcher getSearchService() {
        return ServiceLocator.getInstance()
                .get(TaskDispatcher.class);
    }

    private boolean loadingMore = false;
    private int pageIndex = 1;



    /**
     * Receives each batch from the dispatcher. It stores the total and session id first so later
     * taps see them, hides the web-search entry, and then branches on status. Any status other
     * than 10, 20 or 1 leaves the screen with only the loading tip hidden.
     */
    private TaskDispatcher.ItemsCallback searchCallback = new TaskDispatcher.ItemsCallback() {

        @Override
        public void onItems(ArrayList<SearchItem> items, int status, int total, String searchSessionId) {
            if (pageIndex == 1) {// 第一页则隐藏loading
                hideLoading();
            }
            loadingMore = false;

            resultTotal = total;
            ExtraResultActivity.this.searchSessionId = searchSessionId;
            // Hidden up front so that it stays visible only on the success branch below.
            goSogouView.setVisibility(View.INVISIBLE);
            switch (status) {
            case 10:// 网络错误
                showEmptyTip(R.drawable.noresult_wangzai_logo, "",
                        "亲,网络不给力，\n请检查网络或再次刷新…", "再次刷新", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startSearch();
                            }
                        });
                break;
            case 20:// 0结果
                // With no items, the tip offers the external web search. If items are still
                // present, showNoResult decides between showing the empty view and dropping the
                // last card.
                if (items == null || items.size() == 0) {
                    showEmptyTip(R.drawable.noresult_wangzai_logo2, "",
                            "未找到搜索结果,\n建议换个关键字或去搜狗搜索试试！", "去搜狗搜索",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    openSogouSearch();
                                }
                            });

                } else {
                    showNoResult();
                }
                break;
            case 1: // 有结果，显示去搜狗搜索入口
                goSogouView.setVisibility(View.VISIBLE);
                showGroupedList(items);
                break;
            }
        }
    };

    /**
     * Called when the bitmap cache finishes loading. It refreshes the list so loaded images
     * appear, but skips the refresh while loadingMore is set.
     */
    private BitmapCache.OnCompleteListener dataListener = new BitmapCache.OnCompleteListener() {
        @Override
        public void onComplete() {
            if (loadingMore)
                return;
            resultAdapter.notifyDataSetChanged();
        }
    };

    /**
     * These labels are shown in ConfirmDialogCommon and then compared with the label it returns in
     * onActivityResult, so the text must match exactly in both places.
     */
    private String callType = "打电话";
    private String addContactLabel = "添加联系人";
    private String copyNumberLabel = "复制号码";
    /**
     * pendingItem belongs to request 666 and pendingPhone to request 101. Each is set when its
     * dialog is launched and read when the result comes back.
     */
    private SearchItem pendingItem;
    private String pendingPhone;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Only items with a phone number get the add-contact / copy dialog, and the item is
            // kept so onActivityResult can act on it. The listener returns true for every
            // position, so the long press is consumed and does not also fire a normal click.
            SearchItem item = (SearchItem) resultAdapter.getItem(position);
            if (item != null) {
                if (item != null && !TextUtils.isEmpty(item.getNumber())) {
                    Intent intent = new Intent(ExtraResultActivity.this,
                            ConfirmDialogCommon.class);
                    intent.putExtra("key_message", item.getName());
                    intent.putExtra("key_operator_list_name_array", new String[] {
                            addContactLabel, copyNumberLabel });
                    startActivityForResult(intent, 666);
                    pendingItem = item;
                }
            }
            return true;
        }

    };
    /**
     * groupKeys keeps categories in first-seen order, and groupMap holds each category's items.
     * Both are rebuilt by groupByCategory and read by buildGroupedList and flattenGroups.
     */
    private HashMap<String, ArrayList<SearchItem>> groupMap;
    private ArrayList<String> groupKeys;
    ArrayList<SearchItem> extraItems;

    /**
     * Counts a pingback, then opens an external search page for the URL-encoded keyword inside
     * ResultPartnerDetailActivity, titled with searchTitle. It is reached from the header entry
     * and from the zero-result tip.
     */
    private void openSogouSearch() {
        PingbackService.getInst().increamentPingBackCount("Cli_web");
        String url = "http://wap.evrovan.com/web/searchList.jsp?keyword=" + URLEncoder.encode(keyword);
        Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
        ResultPartnerDetailActivity.initIntent(intent, searchTitle, url);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_result_layout);

        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.search_no_result);

        goSogouView = findViewById(R.id.action_go_sogou);
        goSogouView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSogouSearch();
            }
        });

        goSogouView.setVisibility(View.INVISIBLE);

        resultList = (ListView) findViewById(R.id.search_result);
        // The tip view is given the list so it can swap between the list and its loading, empty
        // and error states.
        emptyTipView.setVgContentView(resultList);
        resultList.setOnItemClickListener(this);
        resultList.setOnItemLongClickListener(itemLongClickListener);

        // dataListener lets the adapter's image loads trigger list refreshes.
        resultAdapter = new ResultAdapter(this, this, dataListener);
        resultList.setAdapter(resultAdapter);

        resultList.setDivider(null);
        // Each key read here is written by putSearchExtras. A missing keyword stays null and is
        // still used as the title fallback, for the service lookup and for the search task.
        keyword = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_WORD);
        place = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_PLACE);
        searchType = getIntent().getIntExtra(EXTRA_RESULT_ACTIVITY_SEARCH_TYPE,
                0);
        searchName = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_NAME);
        latitude = getIntent().getDoubleExtra(EXTRA_RESULT_ACTIVITY_LAT, 0);
        longitude = getIntent().getDoubleExtra(EXTRA_RESULT_ACTIVITY_LON, 0);
        // A coordinate of exactly 0 counts as missing, and then both values are replaced from
        // PhoneContext's last saved location.
        if (latitude == 0 || longitude == 0) {
            loadLocation();
        }

        searchTitle = getIntent().getStringExtra(
                EXTRA_RESULT_ACTIVITY_SEARCH_TITLE);
        actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        // An empty title falls back to the keyword, which the action bar and the web-search page
        // both use.
        if (TextUtils.isEmpty(searchTitle)) {
            searchTitle = keyword;
        }

        actionBar.bindActivity(null, this);
        actionBar.setTitle(searchTitle);
        actionBar.setBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
            }
        });

        categoryName = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_CATEGORY);

        // Starts the remote search. The local service matches and the attached clickable items
        // below are handed to the adapter separately.
        startSearch();

        showType = getIntent().getIntExtra(EXTRA_RESULT_ACTIVITY_SHOW_TYPE, 1);

        // The "attach" extra holds JSON strings, one per clickable item.
        addClickableItems(getIntent().getStringArrayExtra("attach"));
        searchServices(keyword);
    }

    private void searchServices(String keyword) {
    	// Local service entries that match the keyword are put into the adapter at once,
    	// independently of the remote search.
    	List<SearchEntry> entries = ServiceRepository.getInstance().search(keyword);
    	resultAdapter.setServices(entries);
    	resultAdapter.notifyDataSetChanged();
	}

	/**
	 * Overwrites both coordinates even when only one of them was zero.
	 */
	private void loadLocation() {
        LocationInfo li = PhoneContext.getInstance().loadLastLocation();
        latitude = li.getLatitude();
        longitude = li.getLongitude();
    }

    /**
     * Shows the loading tip, then asks the dispatcher for a new task, whose results arrive through
     * searchCallback. The network-error tip also uses this as its retry action.
     */
    private void startSearch() {
        showSearching();
        getSearchService().createTask(searchType, searchName, keyword, place,
                searchCallback, categoryName, latitude,
                longitude);
    }

    private void showEmptyTip(int resId, String title, String detail,
            String btnText, View.OnClickListener listener) {
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setTitle(title);
        emptyTipView.setDetail(detail);
        // A resId of 0 or below keeps the tip's current image, while the title, detail and button
        // are replaced on every call.
        if (resId > 0) {
            emptyTipView.setImg(getResources().getDrawable(resId));
        }
        emptyTipView.showEmpty();
        emptyTipView.showButton(btnText, listener);

    }

    private void addClickableItems(String[] models) {
        // Parses each string as a JSONObject and maps it to a YPClickableItem. A failure on any
        // string drops the whole list, because setClickableItems runs only after the loop. The
        // LocationInfo built below from the current coordinates and place is created whenever at
        // least one string is given, even after a parse failure.
        if (models != null && models.length > 0) {
            try {
                ArrayList<YPClickableItem> result = new ArrayList<YPClickableItem>();
                for (int i = 0; i < models.length; i++) {
                    result.add(JsonMapper.fromJson(YPClickableItem.class,
                            new JSONObject(models[i])));
                }
                resultAdapter.setClickableItems(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            locationInfo = new LocationInfo(latitude, longitude, place,
                    System.currentTimeMillis());
        }
    }

    /**
     * Null unless addClickableItems received strings; runAction passes it as-is to
     * SearchActionFactory.createAction.
     */
    private LocationInfo locationInfo;

    // 分组
    private ArrayList<SearchItem> groupByCategory(ArrayList<SearchItem> items) {
        // Returns the input list untouched unless showType is 2. Otherwise items are bucketed by
        // category in first-seen order; for example, categories A, B, A give keys [A, B], with A
        // holding items 1 and 3. A single item with an empty category ends grouping and returns
        // the original list, leaving groupMap and groupKeys partly filled.
        ArrayList<SearchItem> ret = items;
        if (showType != 2) {
            return ret;
        }
        groupMap = new HashMap<String, ArrayList<SearchItem>>();

        groupKeys = new ArrayList<String>();

        for (SearchItem item : items) {
            String category = item.getCategory();
            if (TextUtils.isEmpty(category)) {
                return ret;
            } else {
                if (!groupKeys.contains(category)) {
                    groupKeys.add(category);
                }
                ArrayList<SearchItem> groupByThislist = groupMap.get(category);
                if (groupByThislist == null) {
                    groupByThislist = new ArrayList<SearchItem>();
                    groupByThislist.add(item);
                    groupMap.put(category, groupByThislist);
                } else {
                    groupByThislist.add(item);
                }
            }
        }
        ret = buildGroupedList();
        return ret;
    }

    /**
     * Rebuilds the full list as a header row per category followed by all of its items. Every
     * selected flag is cleared so no row keeps the marker set by buildGroupedList. It depends on
     * groupByCategory having filled groupKeys and groupMap.
     */
    private ArrayList<SearchItem> flattenGroups() {
        ArrayList<SearchItem> allInOnePhoneArray = new ArrayList<SearchItem>();
        for (String groupKey : groupKeys) {
            allInOnePhoneArray.add(SearchItem.fromKeyword(groupKey));
            ArrayList<SearchItem> searchItems = groupMap.get(groupKey);
            for (SearchItem item : searchItems)
                item.setSelected(false);
            allInOnePhoneArray.addAll(searchItems);
        }
        return allInOnePhoneArray;
    }

    private ArrayList<SearchItem> buildGroupedList() {
        ArrayList<SearchItem> result = new ArrayList<SearchItem>();

        // Only the first category is capped. With more than 4 items it shows a header and the
        // first 4, marks the 4th as selected, and appends a "more" row built with source 0.
        // Example: A has 6 items and B has 2, giving an A header, A1–A4, the more row, a B header,
        // B1 and B2, 9 rows in all. Later categories always show every item.
        for (int i = 0; i < groupKeys.size(); i++) {
            if (i == 0) {
                String groupKey = groupKeys.get(0);
                result.add(SearchItem.fromKeyword(groupKey));
                ArrayList<SearchItem> list = groupMap.get(groupKey);
                if (list != null && list.size() > 4) {
                    result.addAll(list.subList(0, 4));
                    SearchItem moreItem = SearchItem.fromSource(0, String
                            .format("%s%s%s", "更多", groupKey, "号码"));
                    SearchItem lastItem = result.get(result.size() - 1);
                    if (lastItem != null) // selected
                        lastItem.setSelected(true);
                    result.add(moreItem);
                } else {
                    result.addAll(groupMap.get(groupKey));
                }
            } else {
                String groupKey = groupKeys.get(i);
                result.add(SearchItem.fromKeyword(groupKey));
                result.addAll(groupMap.get(groupKey));
            }
        }

        return result;
    }


    @Override
    protected void onStop() {

        // Clears the current task's cache whenever the screen stops, before the base class handles
        // onStop.
        getSearchService().getCurrent().clearCache();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 按条目类型和选项分发点击
    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) {
        // Type 5 dials regardless of option, and other types are dispatched by option. Options 6
        // and 7 open a web page only when the network is connected, and unlisted options do
        // nothing.
        SearchItem item = (SearchItem) resultAdapter.getItem(position);
        if (item != null) {
            if (item.getType() == 5) {
                dialItem(item, item.getOption());
            } else {
                switch (item.getOption()) {
                case 1:
                case 5: {
                    dialItem(item, item.getOption());
                    break;
                }
                case 10: {
                    // Replaces the capped grouped view with every category's full item list.
                    showFlatList(view, item.getSourceId());
                    break;
                }
                case 15: {
                    openDetail(item);
                    break;
                }
                case 20: {
                    openActionItem(item);
                    break;
                }
                case 6:
                case 7: {
                    if (isNetworkAvailable()) {
                        openWebUrl(item.getAddress(), item.getUrl());
    
                    } else {
                        ToastManager.getInstance().show("当前网络不通请稍后重试！");
                    }
    
                    break;
                }
                default:
                    break;
                }
            }
        }
    }

    private void openDetail(SearchItem item) {
        // 检查网络
        NetworkMonitor monitor = ServiceLocator
                .getInstance().get(NetworkMonitor.class);

        // Without a connection only a toast is shown. Otherwise DetailInfoActivity gets the shop
        // id when the item has one, or else the name and a one-element number array.
        if (!monitor.getNetworkStatus().isConnected()) { // mobile disconnected
            Toast.makeText(this, "网络不通", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, DetailInfoActivity.class);
            String shopid = item.getDetailId();
            if (!TextUtils.isEmpty(shopid)) {
                intent.putExtra("key_shop_id", shopid);
            } else {
                intent.putExtra("key_extra_data_name", item.getName());
                intent.putExtra("key_extra_data_tel_array", new String[] { item.getNumber() });
            }
            // 跳转Pingback
            PingbackService.getInst().increamentPingBackCount("YP_L_DT");
            startActivity(intent);
        }
    }

    /**
     * The item's extra query supplies both the pingback tag and the action.
     */
    private void openActionItem(SearchItem item) {
        PingbackService.getInst().increamentPingBackCount(
                item.getExtra().getPingbackTag());
        runAction(item.getExtra());

    }

    private void runAction(SearchQuery query) {
        SearchActionFactory factory = SearchActionFactory.getInstance();
        SearchAction action = factory.createAction(query, locationInfo, 1);
        // The factory may return no action for a query, and then nothing happens.
        if (action != null) {
            action.execute(this, null);
        }
    }

    private boolean isNetworkAvailable() {	
		NetworkMonitor monitor = ServiceLocator.getInstance().get(NetworkMonitor.class);
		return monitor.getNetworkStatus().isConnected();
	}

    /**
     * Does nothing when the name is empty. A number with no URL goes to the call confirmation
     * dialog. Otherwise ResultDailActivity opens, receiving the option as its type, the result
     * total and session id under the action keys, and, for type 10 only, the item's link as the
     * rating.
     */
    private void dialItem(SearchItem item, int option) {
        String name = item.getName();
        String number = item.getNumber();
        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(number) && TextUtils.isEmpty(item.getUrl())) {
                showOperatorDialog(name, number);
            } else {
                Intent intent = new Intent(this, ResultDailActivity.class);
                intent.putExtra(EXTRA_SEARCH_ACTION_TYPE, "" + resultTotal);
                intent.putExtra(EXTRA_SEARCH_ACTION_KEYWORD, searchSessionId);

                // 类型为10的条目才带评分
                String rating="";
                if(item.getType()==10)
                	rating=item.getLink();
                // The rating must be empty or parseable as a float, because putDailExtras parses
                // it.
                ResultDailActivity.putDailExtras(intent, name, number, option, item.getUrl(),searchSource,rating);
                startActivity(intent);
            }

        }
    }

    private void showOperatorDialog(String name, String number) {
        // 跳转到弹出窗口页面
        pendingPhone = number;
        Intent intent = new Intent(this, ConfirmDialogCommon.class);
        intent.putExtra("key_title", number + "(" + name + ")");
        intent.putExtra("key_operator_list_name_array",
                new String[] { callType });
        startActivityForResult(intent, 101);

    }

    private void openWebUrl(String addr, String url) {
        if (!TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("www"))) {
            Log.v("topic", "*****" + url);
            if (url.startsWith("www")) {
                url = "http://" + url;
            }
            Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
            ResultPartnerDetailActivity.initIntent(intent, addr, url);
            startActivity(intent);
        }
    }

    private void showFlatList(View view, int sourceId) {
        // Replaces the adapter's cards with the flattened list and scrolls back to the first row.
        ArrayList<SearchItem> allInOnePhoneArray = flattenGroups();
        

		if (extraItems != null && !extraItems.isEmpty()) {
        	allInOnePhoneArray.addAll(0, extraItems);
        } 
        resultList.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);

        resultAdapter.setCards(allInOnePhoneArray);
        resultList.setSelectionFromTop(0, 0);

        resultAdapter.notifyDataSetChanged();
        resultList.setSelection(0);
    }

    private void showGroupedList(ArrayList<SearchItem> items) {
        // Puts the grouped list, or the raw list when grouping is skipped, into the adapter, makes
        // the list visible and hides the tip.
        ArrayList<SearchItem> result = groupByCategory(items);
       
		if (extraItems != null && !extraItems.isEmpty()) {
			result.addAll(0, extraItems);
        }
        resultList.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);

        resultAdapter.setCards(result);

        resultList.setSelectionFromTop(0, 0);

        resultAdapter.notifyDataSetChanged();
        resultList.setSelection(0);

    }

    private void showNoResult() {
        // With no cards yet, the empty view replaces the list. With cards already shown, a toast
        // says there are no more and the adapter's last card is removed.
        if (!resultAdapter.hasCards()) {
            resultList.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            ToastManager.getInstance().show("对不起真的没有了");
            resultAdapter.removeLastCard();
        }
    }

    private void showSearching() {
        emptyTipView.showLoading("正在搜索...");
    }

    private void hideLoading() {
        emptyTipView.hideAll();

    }

    private final static String EXTRA_RESULT_ACTIVITY_SEARCH_TYPE = "extra_result_activity_search_type";
    private final static String EXTRA_RESULT_ACTIVITY_NAME = "extra_result_activity_name";
    private final static String EXTRA_RESULT_ACTIVITY_WORD = "extra_result_activity_word";
    private static final String EXTRA_RESULT_ACTIVITY_PLACE = "extra_result_activity_place";
    private static final String EXTRA_RESULT_ACTIVITY_SEARCH_TITLE = "extra_result_activity_search_title";
    private static final String EXTRA_RESULT_ACTIVITY_SHOW_TYPE = "extra_result_activity_show_type";
    private static final String EXTRA_RESULT_ACTIVITY_CATEGORY = "extra_result_activity_category";
    private static final String EXTRA_RESULT_ACTIVITY_LAT = "extra_result_activity_lat";
    private static final String EXTRA_RESULT_ACTIVITY_LON = "extra_result_activity_lon";

	private static final String EXTRA_SEARCH_ACTION_TYPE = "search_action_type";
    private static final String EXTRA_SEARCH_ACTION_KEYWORD = "search_action_keyword";

    /**
     * Counterpart of the reads in onCreate, so callers that fill the intent through here get
     * matching keys and types. A latitude or longitude of 0 makes the activity fall back to the
     * last saved location.
     */
    public static void putSearchExtras(Intent intent, int searchType,
            String searchName, String keyword, String place,
            String searchTitle,int showType,String category,double latitude,double longitude) {
        intent.putExtra(EXTRA_RESULT_ACTIVITY_SEARCH_TYPE, searchType);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_NAME, searchName);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_WORD, keyword);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_PLACE, place);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_SEARCH_TITLE, searchTitle);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_SHOW_TYPE, showType);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_CATEGORY, category);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_LAT, latitude);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_LON, longitude);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are ignored. For request 666 the returned label selects add-contact
        // or copy for pendingItem, which is then cleared. For request 101 a case-insensitive match
        // on the call label dials pendingPhone.
        if (data != null) {
            if (requestCode == 666) {// 长按手机联系人
                String callerType = data.getStringExtra("key_operator_result_name");
                if(pendingItem == null)
                    return;
                if(addContactLabel.equals(callerType)){
                    addToContacts(pendingItem);
                } else if (copyNumberLabel.equals(callerType)) {
                    copyNumber(pendingItem);
                }
                pendingItem = null;
            }
            if (requestCode == 101) {
                String callerType = data
                        .getStringExtra("key_operator_result_name");
                if (callType.equalsIgnoreCase(callerType)) {
                    DialUtil.dial(this, pendingPhone, actionBar);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back closes with the same slide animation as the action bar's back button and is
        // reported as handled. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in,
                    R.anim.slide_right_out);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    private void addToContacts(SearchItem item) {
        ContactActivityLauncher.getInstance().startAddContact(this, item.getNumber(),item.getName());
    }
    
    private void copyNumber(SearchItem item) {
        // Uses the text-only clipboard API and stores the number as plain text.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setText(item.getNumber());
        ToastManager.getInstance().show("已复制号码到剪切板");
    }
}
