/*
 * Lets the user pick SMS recipients from call-log entries shown through CreateActivityAdapter, and
 * returns the chosen TelNode list to the caller. onCreate reads the intent extras and wires the
 * views; onResume either re-sorts and re-marks the shown rows or, when none are shown yet, builds
 * the list through resetSearch. Selection lives in selectedNodes, which is handed to the search
 * field, and in adapter.checkedStates, keyed by row position; the two are kept in step by
 * restoreSelection and syncCheckedState. Scrolling near the end starts a background thread to load
 * more entries, which then posts message 1 to uiHandler so the views are refreshed on the main
 * thread.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.dramelix.bean.TelNode;
import com.dramelix.search.CreateMsgEditText;
import com.dramelix.util.Logger2;
import com.dramelix.util.SortComparators;
import com.dramelix.util.SwipeBackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 从通话记录中选择短信收件人。
 * 列表滚动到底部时分页加载更多通话记录。
 */
public class CreateCallLogActivity extends Activity implements View.OnTouchListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Recipients chosen so far, matched by name plus number through containsNode, capped at 100 in
     * onItemClick and returned by submitResult.
     */
    public ArrayList<TelNode> selectedNodes = new ArrayList<TelNode>();


    public  CreateActivityAdapter adapter;
    //手势返回
    private GestureDetector gestureDetector;
    //搜索用得到的控件
    public CreateMsgEditText searchEditText;
    private RelativeLayout searchLayout;
    private View backButton;
    private TextView titleText;
    //通话记录显示
    private ListView contactList;
    private Placeholder placeholderFirst = null;
    private Placeholder placeholderSecond = null;
    //加载更多的底部控件
    private LinearLayout loadingFooter;
    //确定按钮
    private SlgConfirmButton confirmButton;
    //异步线程
    private Thread loadThread;
    //当前点击的节点
    public TelNode clickedNode = null;
    /**
     * Set in onCreate when the spmaFilterListActivity extra is present, whatever its value; the
     * back button clears it again.
     */
    private boolean fromSpmaFilter=false;
    public String smsBody = "";

    //新建短信传过来预选的数据列表保存在此
    public ArrayList<String> preselectedNumbers = new ArrayList<String>();
    public ArrayList<String> pendingNumbers = new ArrayList<String>();

    public ArrayList<TelNode> nodeBackup = new ArrayList<TelNode>();
    //关于字母查询的控件

    private ImageView quickSearchBar;
    private TextView toastText;
    public Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info("CreMsgSelCalLogActivity", "onCreate in");
        super.onCreate(savedInstanceState);
        //加载预选联系人
        preselectedNumbers = getIntent().getStringArrayListExtra(
                "com.dramelix.ui.CreateCallLogActivity");
        //备份选择前的tel节点
        nodeBackup.clear();
        nodeBackup.addAll(selectedNodes);


        //内容视图
        setContentView(R.layout.conact_select);
        //初始化输入控件
        searchEditText = (CreateMsgEditText) findViewById(R.id.conact_select_search_edittext);
        backButton = findViewById(R.id.conact_select_back_btn);

        //通话记录列表
        contactList = (ListView) this.findViewById(R.id.conact_select_contact_list);

        // The search layout starts hidden, and resetSearch hides it again.
        searchLayout = (RelativeLayout) findViewById(R.id.main_searchMsg_relayout1);
        searchLayout.setVisibility(View.GONE);

        // 初始化Adapter
        adapter = new CreateActivityAdapter(this, 3, this, preselectedNumbers);

        // getStringExtra returns null when the extra is absent, so only its presence matters here.
        String fromSpma=getIntent().getStringExtra("com.dramelix.ui.spmaFilterListActivity.add");
        if(fromSpma!=null)
            fromSpmaFilter=true;

        titleText=(TextView) findViewById(R.id.conact_select_title_textview);
        titleText.setText("通话记录");

        //输入框   选择数量控件
        confirmButton = (SlgConfirmButton) findViewById(R.id.conact_select_sure);
        //设置输入框
        searchEditText.setActivityContent(selectedNodes);
        //confirmButtom 信息完善
        confirmButton.init();
        // The count starts at 0 even though loadSelectedFromIntent adds recipients later in
        // onCreate; the real total appears at the next updateSelectedCount, for example from
        // resetSearch during onResume.
        confirmButton.setBackgroundResource(R.drawable.toolbar_background);
        confirmButton.setNumber(0);
        confirmButton.setTitleSize(18);//设置字体大小
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitResult();
            }
        });
        //读取已选择的收件人
        loadSelectedFromIntent(getIntent());

        // Leaving by this button drops the filter flag and sets no result, so the caller gets no
        // selection back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromSpmaFilter=false;
                finish();
            }
        });
        //quicksearchbar
        quickSearchBar = (ImageView) findViewById(R.id.conact_select_quick_search_bar);
        toastText = (TextView) findViewById(R.id.conact_select_toast_text);
        //关于手势返回
        resources=this.getBaseContext().getResources();
        // Touches on the list reach this detector through onTouch, so a swipe handled by
        // SwipeBackListener can close the screen.
        gestureDetector=new GestureDetector(this, new SwipeBackListener(this));

        placeholderFirst = new Placeholder();
        placeholderSecond = new Placeholder();
        // Stays null when the intent has no sms_body extra.
        smsBody = getIntent().getStringExtra("sms_body");
        Logger2.info("CreMsgSelCalLogActivity", "onCreate out");
    }

    /**
     * 提交刚才选择好的新建短信模式的收件人
     */
    private void submitResult() {
        Intent intent = new Intent();
        // The caller reads the whole current selection under key_selected_data_result, even when
        // it is empty.
        intent.putExtra("key_selected_data_result", selectedNodes);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /** 加载更多记录完成后刷新界面的 handler
     * */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes only from the loader thread in onScroll, after loadMoreCallLogs has
            // returned.
            switch (msg.what) {
                case 1: {
                    Logger2.info("CreateCallLogActivity", "handler ----------------------= ");
                    // New rows may hold preselected numbers, so selection is restored before the
                    // count is refreshed and the list is redrawn.
                    restoreSelection();
                    updateSelectedCount();
                    adapter.notifyDataSetChanged();
                    loadingFooter.setVisibility(View.GONE);
                    // Once every entry is loaded, for example nextLoadIndex 45 of callLogTotal 45,
                    // the footer is removed so it is no longer shown.
                    if (adapter.nextLoadIndex == adapter.callLogTotal) {
                        contactList.removeFooterView(loadingFooter);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 更新选择的confirmButton
     */
    private void updateSelectedCount() {
        int extraCount = countExtraNodes();
        // The button shows selectedNodes.size() plus countExtraNodes(); with 3 selected recipients
        // it shows 3.
        int count = selectedNodes.size() + extraCount;

        confirmButton.setNumber(count);
    }

    /**
     *预选中 恢复已选择项
     */
    public void restoreSelection() {
        // preselectedNumbers is null when the intent lacks that extra, and then nothing is
        // restored.
        if (preselectedNumbers != null) {
            for (String number : preselectedNumbers) {
                for (int i = 0; i < adapter.displayList.size(); i++) {
                    // Only the first row with a matching number is used, because of the break
                    // below; later rows with the same number stay unchecked.
                    if (number.equals(adapter.displayList.get(i).number)) {
                        // Skipping recipients that are already selected, compared by name and
                        // number, keeps repeated loads from adding the same one twice.
                        if (!containsNode(selectedNodes,
                                adapter.displayList.get(i))) {
                            searchEditText.addNode(adapter.displayList
                                    .get(i));
                            adapter.checkedStates.put(i, true);
                        }
                        // 找到对应号码后跳出内层循环
                        break;
                    }
                }
            }
        }
    }
    /**
     * 额外选择的数量，目前始终为0
     * @return 0
     */
    private int countExtraNodes() {
        // count is never changed, so this always returns 0; the set is built but its result is not
        // used, and only the readAllCallLogNumbers call affects state.
        int count = 0;
        Set<String> extraSet = new HashSet<String>();
        extraSet.addAll(adapter.callLogNumbers);
        for (int i = 0; i < adapter.displayList.size(); i++) {
            extraSet.remove(adapter.displayList.get(i).number);
        }
        adapter.readAllCallLogNumbers();
        return count;
    }

    /**
     * 写到TelNode里面 便于选择
     * @param intent
     */
    private void loadSelectedFromIntent(Intent intent) {
        // A null intent or a missing extra leaves the selection unchanged; entries are appended
        // without any duplicate check.
        if (intent != null) {
            final ArrayList<TelNode> array = intent.getParcelableArrayListExtra("key_selected_data");
            if (array != null) {
                selectedNodes.addAll(array);
            }
        }
    }

    /**
     * Order matters: setupListView fills displayList and attaches the adapter before
     * restoreSelection scans it, and syncCheckedState runs last so the check flags match the final
     * selectedNodes.
     */
    public void resetSearch() {
        titleText.setText("通话记录");
        searchLayout.setVisibility(View.GONE);
        quickSearchBar.setVisibility(View.INVISIBLE);
        toastText.setVisibility(View.INVISIBLE);
        setupListView();
        restoreSelection();
        adapter.notifyDataSetChanged();
        updateSelectedCount();
        syncCheckedState();
    }

    //同步CheckItem。
    private void syncCheckedState() {
        // Clears keys 0 to size-1 first, so rows for recipients that were removed do not stay
        // checked.
        int checkSize=adapter.checkedStates.size();
        if(adapter.checkedStates.size()>0)
        {
            for(int j=0;j<checkSize;j++)
            {
                adapter.checkedStates.put(j, false);
            }
        }

        // Then checks every row whose name and number both match a selected node, so a repeated
        // entry is checked on every row where it appears; nodes without a number are skipped.
        if(selectedNodes!=null&&selectedNodes.size()>0&&adapter.displayList!=null&&adapter.displayList.size()>0){
            for(TelNode node:selectedNodes){
                if(node.number!=null) {
                    int size=adapter.displayList.size();
                    for(int i=0;i<size;i++){
                        if(adapter.displayList.get(i).name.equals(node.name)&& adapter.displayList.get(i).number.equals(node.number)){
                            adapter.checkedStates.put(i, true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        Logger2.info("CreMsgSelCalLogActivity", "onResume in");
        super.onResume();
        // With rows already shown, newCallLogNodes and displayList refer to the same list, so the
        // sort reorders the shown rows in place, newest date first.
        if(adapter.displayList.size() != 0){
            adapter.newCallLogNodes = adapter.displayList;
            if (adapter.hasNewCallLogs())
                Collections.sort(adapter.newCallLogNodes, new SortComparators.TelNodeDateDescComparator());

            adapter.displayList = adapter.newCallLogNodes;
            // Sorting moves rows to new positions, so the position-keyed check flags are rebuilt
            // from selectedNodes.
            syncCheckedState();
        }
        else
        {
                // With nothing shown yet, the list is built and the selection restored.
                resetSearch();
        }

        adapter.notifyDataSetChanged();
        Logger2.info("CreMsgSelCalLogActivity", "onResume out");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.error("FHT", "onConfigurationChanged:");
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Logger2.info("CreateMsgActivity", "Item clicked: " + id);

        // The footer is added as not selectable, so the position indexes the adapter's display
        // list.
        clickedNode = adapter.getDisplayList().get(position);

        // Rows without a number cannot be recipients and are ignored.
        if (null == clickedNode.number) {
            return;
        }
        //selectedNodes不为null且不包含选中的这一项时
        if (selectedNodes != null && !containsNode(selectedNodes, clickedNode)) {
            // At 100 recipients a new one is refused with a toast and nothing changes; clicking an
            // already selected row still removes it through the else branch.
            if(selectedNodes.size()>=100){
                Toast.makeText(this, "已达到发送人数上限", Toast.LENGTH_SHORT).show();
                return;
            }
            //点击联系人选择电话后自动将选择的电话号码写入
            searchEditText.addNode(clickedNode);
            adapter.checkedStates.put(position, true);
            //将选中的设为true
            adapter.notifyDataSetChanged();
            syncCheckedState();
        } else if (selectedNodes != null) {
                // A row that is already selected is deselected instead.
                toggleItem(view, position);  //删除
                adapter.notifyDataSetChanged();
        }
        updateSelectedCount();
    }

    /**
     * 当数据集需要判断自己是否包含自己是否其相同类型的对象的时候请使用这个。
     * @param selectedData
     *            目标集合。
     * @param o
     *            集合项目的基本格式。
     * @return
     */
    public boolean containsNode(ArrayList<TelNode> selectedData, TelNode o) {
        // Two nodes count as the same recipient when both name and number are equal; other fields
        // are ignored.
        for (TelNode node : selectedData) {
            if (node.name.equals(o.name) && node.number.equals(o.number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 取消选择item的操作
     * @param view
     * @param position
     */
    public void toggleItem(View view, int position) {
        TelNode node = adapter.getDisplayList().get(position);
        // Nothing happens unless the row has a number and is currently selected.
        if (node.number != null && selectedNodes != null) {

            if (containsNode(selectedNodes, node)) {

                if(adapter.checkedStates.size()>0)
                {
                    // When the clicked row is checked, every row with the same name and number is
                    // unchecked, so duplicate rows are cleared together.
                    if(adapter.checkedStates.get(position)){       //将已选中的设为false
                        int size=adapter.displayList.size();
                        for(int i=0;i<size;i++){
                            if(adapter.displayList.get(i).name.equals(node.name)&& adapter.displayList.get(i).number.equals(node.number)){
                                adapter.checkedStates.put(i, false);
                            }
                        }
                    }

                }
                // The recipient is taken out through the search field, then the confirm count is
                // refreshed.
                searchEditText.removeNode(node);
                updateSelectedCount();
            }
        }
    }



    //占位类
    public final class Placeholder {

    }


    /**
     * 初始化LISTVIEW
     */

    private void setupListView() {
        // The footer is added before setAdapter, which ListView requires on older platform levels;
        // the listeners then route clicks, scrolls and touches back to this activity.
        adapter.setupList();
        addLoadingFooter();
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(this);
        contactList.setOnScrollListener(this);
        contactList.setOnTouchListener(this);
    }
    private void addLoadingFooter() {
        // The footer is not selectable and stays hidden until onScroll starts a load.
        View view = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);
        loadingFooter = (LinearLayout) view.findViewById(R.id.load_id);
        contactList.addFooterView(view, null, false);
        loadingFooter.setVisibility(View.GONE);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() is called, and the key is then still passed on to the default handling.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees each touch, but the return value is the activity's own onTouchEvent
        // result.
        gestureDetector.onTouchEvent(event);

        return super.onTouchEvent(event);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        // With 20 or fewer call-log entries the footer is removed on every scroll callback.
        if( adapter.callLogTotal <= 20){
            contactList.removeFooterView(loadingFooter);
        }
        // Loading starts when the last visible position reaches getCallLogOffset() and entries
        // remain; with an offset of 20, first item 12 and 8 visible, 12 + 8 = 20 starts a load.
        if (firstVisibleItem + visibleItemCount >= adapter.getCallLogOffset()

               && adapter.nextLoadIndex < adapter.callLogTotal){

            loadingFooter.setVisibility(View.VISIBLE);
            // Only one loader runs at a time; further scroll callbacks during a load just keep the
            // footer visible.
            if(loadThread == null || !loadThread.isAlive()){
                loadThread = new Thread(){
                    @Override
                    public void run(){
                        // The load runs off the main thread, and the handler message moves the
                        // view refresh back onto it.
                        adapter.loadMoreCallLogs();
                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }

                };
                loadThread.start();
            }
        }
    }
}
