/*
 * Displays one message thread as a ListView of bubbles and cards, and handles loading, drag
 * merging, batch selection and deletion. Background tasks fetch messages and post LoadResult
 * objects to ChatMessageHandler, which fills items on the first load and prepends older pages as
 * the list is scrolled to its top. Any change to items shows up only when refreshItemsAt copies it
 * into displayItems on the UI thread, because displayItems is the list the inner adapter draws. A
 * long-press timer turns a held finger into a drag in merge mode, where drops merge groups through
 * a MergeSplitTransaction applied in exitMergeMode, or into a popup menu otherwise. setup must run
 * first, since it creates the adapter, load handler and timer the other paths rely on.
 */
package com.dramelix.threadchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.view.MotionEventCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.message.recognize.RecognizeActionHelper;
import com.dramelix.SmsHelper;
import com.dramelix.ThreadPools;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.TelNode;
import com.dramelix.kernel.ContentRecognHelper;
import com.dramelix.os.SmsDatabaseHelper;
import com.dramelix.report.KpiManager;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.util.AdMarker;
import com.dramelix.util.AvatarLoader;
import com.dramelix.util.MultipartSmsUtil;
import com.dramelix.util.OwnerProfile;
import com.dramelix.vr.BankCardManager;
import com.dramelix.vr.MergeTask;
import com.dramelix.vr.MergeType;
import com.dramelix.vr.PendingTickets;
import com.dramelix.vr.TrainTicketsActivity;
import com.dramelix.widget.LoadingDialog;
import com.dramelix.widget.ProgressPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements several callback interfaces so the drag helper, the long-press timer, the batch bar
 * and the card holders can call straight back into the list. Nothing here works until setup has
 * been called.
 */
final class ChatListView
        extends ListView
        implements View.OnClickListener,
        AbsListView.OnScrollListener,
        ChatListCallbacks.TimedSelectListener,
        ChatListCallbacks.ChatListActions,
        ChatListCallbacks.SelectListener,
        DragHelper.DropListener,
        AlternateTimer.ToggleListener {

    /**
     * Keyword painted in the target message only; setup turns null into an empty string, which
     * switches highlighting off.
     */
    private String highlightKeyword;
    /**
     * Id of the message to jump to; a value above zero also lets addHeaderIfNeeded attach the
     * header view.
     */
    private int targetMsgId;
    /**
     * SIM slot handed, together with the pending text, to the delayed send that follows the first
     * load.
     */
    private int simIndex;

    private ChatListAdapter adapter;
    /**
     * Inflated once and reused, because the header is removed whenever a load result lands and can
     * be re-added when older history is requested.
     */
    private LinearLayout headerView;
    private LayoutInflater inflater;

    // --- Message data ---
    private ChatThread threadData;
    /**
     * Number, thread id and type are copied from the thread's primary TelNode in setup and passed
     * into every load task.
     */
    private String threadNumber;
    private int threadId;
    private int threadType;
    /**
     * True on multi-SIM devices; the item binders receive it to decide whether to show the SIM
     * label.
     */
    private boolean showSimInfo;
    /**
     * Text to send automatically once messages have loaded; it is set to null as soon as a delayed
     * send is scheduled, so it goes out only once.
     */
    private String pendingSendText;
    /**
     * Receives load task results on the main thread; setup creates it before the first load
     * because that task reports to it.
     */
    private ChatMessageHandler loadHandler;
    private ChatListActivity activity;

    // --- Drag merge / split ---
    private MergeSplitTransaction mergeController;
    /**
     * Item index of the bubble currently under the dragged message, or -1; rewritten on every drag
     * move and read by onDrop.
     */
    private int mergeTargetIndex = -1;

    // --- Gesture detection ---
    private AlternateTimer gestureHelper;
    /**
     * touchEnded and touchMoved let the long-press timer callbacks ignore a finger that has
     * already lifted or moved.
     */
    private boolean touchEnded;
    private boolean touchMoved;
    /**
     * dragArmed is set by onFirst in merge mode and starts a drag on the next move; menuArmed, set
     * by onSecond, keeps that drag from starting.
     */
    private boolean dragArmed;
    private boolean menuArmed;
    /**
     * Down coordinates are kept twice: view-local ones for pointToPosition, and raw screen ones
     * for bounds checks, the drag start and the tap distance.
     */
    private int touchDownRawX;
    private int touchDownRawY;
    private int touchDownX;
    private int touchDownY;

    // --- Batch selection ---
    private int leftCount;
    /**
     * leftCount, rightCount and splitCount count items that cannot be selected. They are increased
     * by handler message 102, and splitCount also follows address labels added or removed here.
     * isAllSelected and toggleAllLoaded subtract them from the selection array length.
     */
    private int rightCount;
    private int splitCount;
    private int selectedCount;
    /**
     * Parallel to items, one flag per item index. It is null outside batch mode and grows at the
     * front when older messages are prepended.
     */
    private boolean[] selectedItems;
    /**
     * True from entering batch mode until the first touch or select-all, so bound text rows slide
     * in only on that first draw.
     */
    private boolean selectionAnimating;

    // --- Scroll ---
    private int scrollState;
    /**
     * Starts at -1 so the first onScroll call can never look like arriving at the top.
     */
    private int lastFirstVisible = -1;
    private boolean firstLoadDone;
    /**
     * Item index of the message being dragged, or -1. It is reset on each down in
     * onInterceptTouchEvent, not on up, so onDrop can still read it.
     */
    private int pressedIndex = -1;

    // --- Load state ---
    private boolean selectMode;
    /**
     * selectMode is merge mode (drag and split); multiSelectMode is batch selection; allLoaded
     * reports that no older messages remain.
     */
    private boolean multiSelectMode;
    private boolean allLoaded;
    private BatchBarController selectionListener;

    // --- Loading dialogs ---
    private LoadingDialog historyLoadingDialog;
    /**
     * Each of these dialogs is non-null only while its work runs, and the isLoadingHistory,
     * isDeleting and isTrainLoading checks test exactly that. In batch mode onTouchEvent swallows
     * touches while any of them is showing.
     */
    private ProgressPopup deleteProgress;
    private LoadingDialog trainLoadingDialog;
    public final String logTag = "ChatListView";

    /**
     * Message list.
     */
    private List<ThreadItem> items = new ArrayList<ThreadItem>();

    /**
     * Cleared while the drawn list is being replaced.
     */
    private AtomicBoolean ready = new AtomicBoolean(true);

    /**
     * Drawn message list.
     */
    private List<ThreadItem> displayItems = new ArrayList<ThreadItem>();

    /**
     * Paging cursor for older messages: Long.MAX_VALUE means no upper bound, and every load result
     * replaces it.
     */
    private long beforeTime = Long.MAX_VALUE;

    /**
     * Passed back into each later load task together with beforeTime; null until the first result
     * arrives.
     */
    private ArrayList<MsgNode> loadedNodes = null;
    /**
     * Exists only during a drag: created on the move that starts it, then dismissed and cleared on
     * up or cancel.
     */
    private DragHelper dragOverlay;

    /**
     * The constructors only pass through to ListView; setup does the real initialisation.
     */
    @SuppressLint("Instantiatable")
    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ChatListView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

    /**
     * Builds a fresh display list and swaps it in. Merged groups are replaced by their display
     * node and dropped when that is null, call-log and address-label items are copied, and any
     * other item type is left out. A full refresh scrolls to the bottom; otherwise a position of
     * zero or more is selected, and -1 keeps the current scroll. The position is a ListView
     * position, so callers add the header count.
     */
    private synchronized void refreshItemsAt(final List<ThreadItem> items, final int position, final boolean doFullRefresh) {
        // The list passed in is read when the runnable runs on the UI thread, not when it is
        // posted, so edits made before then are included.
        post(new Runnable() {
                @Override
                public void run() {
                    List<ThreadItem> displayItems = new ArrayList<ThreadItem>();
                    if (items != null) {
                        for (ThreadItem i : items) {
                            if (i instanceof MergedMsgNode) {
                                MergedMsgNode mnode = ((MergedMsgNode)i).toDisplayNode();
                                if (mnode != null)
                                    displayItems.add(mnode);
                            } else if (i instanceof ThreadListItem) {
                                ThreadListItem li = (ThreadListItem) i;
                                displayItems.add(new ThreadListItem(li.time, li.state, li.duration));
                            } else if (i instanceof TextThreadItem) {
                                TextThreadItem ti = (TextThreadItem) i;
                                displayItems.add(new TextThreadItem(ti.getAddress()));
                            }
                        }
                    }

                    // ready stays false while the adapter switches lists; onTouchEvent hands
                    // touches straight to ListView during that window.
                    ready.compareAndSet(true, false);
                    ChatListView.this.displayItems = displayItems;
                    ChatListView.this.requestLayout();
                    adapter.notifyDataSetChanged();

                    if (doFullRefresh) {
                        scrollToBottom();
                    } else if (position >= 0) {
                        setSelection(position);
                    }
                    ready.compareAndSet(false, true);

                }
            }
        );
    }

    /**
     * Same as refreshItemsAt with no position, so only a full refresh moves the scroll.
     */
    private synchronized void refreshItems(final List<ThreadItem> items, final boolean doFullRefresh) {
        refreshItemsAt(items, -1, doFullRefresh);
    }

    @Override
    public ChatListAdapter getAdapter(){
        return adapter;
    }

    /**
     * If some group already contains the new group's id, only its status is copied over; otherwise
     * the group is appended. Either way the list is rebuilt and scrolled to the bottom.
     */
    public void addMergedNode(MergedMsgNode group) {
        boolean replaced = false;
        for (ThreadItem e : items) {
            if (e instanceof MergedMsgNode) {
                MergedMsgNode node = (MergedMsgNode)e;
                if (node.containsId(group.msgId)) {
                    node.status = group.status;
                    replaced = true;
                    break;
                }
            }
        }
        if (!replaced) {
            items.add(group);
        }
        refreshList(true);
    }

    /**
     * Applies a status change to the newest matching bubble by scanning from the end. In travel
     * threads the group decides through updateMember which member changed; elsewhere the bubble's
     * own id must equal the message id. Nothing is redrawn when no bubble matches.
     */
    public void applyNewMessage(MsgNode m){
        MergedMsgNode toRefresh = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            ThreadItem e = items.get(i);
            if (e.isMessage()) {
                // Items reporting isMessage are treated as merged groups throughout this class.
                MergedMsgNode node = (MergedMsgNode)e;
                if (threadData.isTravel()) {
                    MsgNode newlyNode = node.updateMember(m);
                    if(newlyNode != null){
                        toRefresh = node;
                        // A group bubble with nothing pending and nothing sent is removed; a
                        // failed member is added back as a bubble of its own.
                        if(toRefresh.getPendingCount() == 0 && toRefresh.getSentCount() == 0){
                            items.remove(i);
                        }
                        if(newlyNode.status == TextBasedSmsColumns.MESSAGE_TYPE_FAILED){
                            items.add(new MergedMsgNode(newlyNode, false));
                        }
                        break;
                    }
                } else if (node.msgId == m.msgId) {
                    toRefresh = node;
                    toRefresh.setStatus(m.status);
                    break;
                }
            }
        }
        if (toRefresh != null) {
            redraw();
        }
    }

    /**
     * Must run before the view is used. Fields are set first because addHeaderIfNeeded reads
     * targetMsgId and the adapter constructor reads threadData and activity, and the handler
     * exists before loadHistory starts the task that reports to it.
     */
    void setup(ChatThread threadData, ChatListActivity activity, int targetMsgId, String highlightKeyword, String pendingSendText, int simIndex){
        this.threadData = threadData;
        this.activity = activity;
        this.highlightKeyword = highlightKeyword != null ? highlightKeyword : "";
        this.targetMsgId = targetMsgId;

        TelNode mainTelNode = threadData.getPrimaryNode();
        this.threadId = mainTelNode.threadId;
        this.threadType = mainTelNode.type;
        threadNumber = mainTelNode.number;

        this.pendingSendText = pendingSendText != null ? pendingSendText : "";
        this.showSimInfo = DualSimUtil.isMultiSimDevice(this.getContext());
        this.simIndex = simIndex;

        addHeaderIfNeeded();

        inflater = LayoutInflater.from(this.activity);
        adapter = new ChatListAdapter();
        this.setAdapter(adapter);

        loadHandler = new ChatMessageHandler(this.activity, this);
        loadHistory();

        gestureHelper = new AlternateTimer(this);

        // Clears the holders' static tallies so reportStatistics counts only what this thread
        // shows.
        TrainTicketHolder.clearSelected();
        BankMsgHolder.clearSelected();
        PlaneTicketViewHolder.clearShownIds();
        OweViewHolder.clearShownIds();
        RecognitionCardHolder.clearRecognKeys();
        AdItemHolder.clearSelected();
        AdMulViewHolder.clearShownIds();
    }

    /**
     * Only the adapter field changes; rows show the new owner avatar when they are next bound.
     */
    void updateAvatar(){
        if(adapter != null){
            adapter.defaultAvatar = OwnerProfile.getCircleOwnerAvatar();
        }
    }

    /**
     * Gathers counts from the card holders' static tallies, which setup resets, and records them
     * all in one asynchronous KPI call.
     */
    void reportStatistics(){

        Map<String, Long> mapData = new HashMap<String, Long>();
        mapData.put("AB9", TrainTicketHolder.selectedCount());
        mapData.put("ABB", BankMsgHolder.selectedCount());
        mapData.put("ADE", PlaneTicketViewHolder.getShownCount());
        mapData.put("ADI", OweViewHolder.getShownCount());
        mapData.put("AE5", RecognitionCardHolder.countRecognType14());
        mapData.put("AE7", RecognitionCardHolder.countRecognType17());
        mapData.put("AES", RecognitionCardHolder.countRecognType20());
        mapData.put("AE9", RecognitionCardHolder.countRecognType16());
        mapData.put("AEB", RecognitionCardHolder.countRecognType10And22());
        mapData.put("AF0", RecognitionCardHolder.countExtraKeys());
        mapData.put("AF2", AdMulViewHolder.getShownCount() + AdItemHolder.selectedCount());
        KpiManager.recordKpiMapAsync(mapData);

    }

    @SuppressLint("InflateParams")
    private void addHeaderIfNeeded(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && targetMsgId > 0){
            if(headerView == null)
                headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.chatlist_header, null);
            addHeaderView(headerView);
        }
    }

    /**
     * Removes the header only when one is attached.
     */
    private void removeHeader() {
        int count = getHeaderViewsCount();
        if(count > 0){
            removeHeaderView(headerView);
        }
    }

    /**
     * Starts the first load with no time bound (Long.MAX_VALUE) and no previously loaded nodes.
     * Recognition is skipped for special threads and railway numbers. Every task in this class
     * goes to the same singleThreadPool.
     */
    private void loadHistory() {
        MessageLoadTask.Builder builder = new MessageLoadTask.Builder(getContext(), loadHandler, threadData, threadId, threadType, threadData.getSenderName(), threadNumber, true, Long.MAX_VALUE, null);
        builder.setLoadRecognition(!threadData.isSpecial());
        builder.setTargetMsgId(targetMsgId);
        if (AdMarker.isRailwayNumber(threadNumber)) {
            builder.setLoadRecognition(false);
        }
        ThreadPools.singleThreadPool.execute(builder.build());
    }

    /**
     * Tells the activity once the first page is on screen; onVoiceClick waits for this flag.
     */
    private void markFirstLoadDone() {
        firstLoadDone = true;
        activity.notifyFirstLoadingFinished();
    }

    boolean isFirstLoadDone() {
        return firstLoadDone;
    }

    /**
     * Rebuilds the drawn list from items; true also scrolls to the bottom.
     */
    void refreshList(boolean doFullRefresh) {
        refreshItems(items, doFullRefresh);
    }

    void refreshListAt(int position) {
        refreshItemsAt(items, position, false);
    }

    /**
     * Rebuild that keeps the current scroll position.
     */
    void redraw() {
        refreshList(false);
    }

    int itemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Returns null instead of throwing for an index outside items.
     */
    ThreadItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Newest item that is a message group, or null when the thread holds only labels or call
     * entries.
     */
    MergedMsgNode getLastMergedNode() {
        for (int i = items.size() - 1; i >= 0; i--) {
            ThreadItem e = items.get(i);
            if (e.isMessage()) {
                return (MergedMsgNode)e;
            }
        }
        return null;
    }

    /**
     * Returns the newest item that has this view type and is a merged group, or null.
     */
    MergedMsgNode findMergedNodeByKind(int kind) {
        for(int i = items.size() - 1; i >= 0;i--){
            if(items.get(i).getViewType() == kind && items.get(i) instanceof MergedMsgNode){
                return (MergedMsgNode)items.get(i);
            }
        }
        return null;
    }

    /** The SIM of the last message (0 when there is none): replies go out on it. */
    int getLastMergedCount() {
        MergedMsgNode node = getLastMergedNode();
        return node != null ? node.simId : 0;
    }

    /**
     * Any failure, such as a bad index or an item that is not a group, yields an empty string, and
     * so does a null body.
     */
    String getTextAt(int index) {
        String text = null;
        try {
            MergedMsgNode node = (MergedMsgNode) items.get(index);
            text = node.body;
        } catch (Exception e) {
        }
        return text != null ? text : "";
    }

    /**
     * Returns false for a bad index instead of throwing.
     */
    boolean isItemFlagged(int index) {
        boolean flagged = false;
        try {
            ThreadItem item = items.get(index);
            flagged = item.isFlagged();
        } catch (Exception e) {
        }
        return flagged;
    }

    boolean hasMergedItems() {
        for (ThreadItem i : items) {
            if (i.isMessage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: 30 items with leftCount 4 and splitCount 6 give 20.
     */
    int getPlainCount() {
        return items.size() - leftCount - splitCount;
    }

    /**
     * Scans from the newest item and adds the message to the first selectable group that still has
     * pending or sent members and the same body. With no such group it becomes a new bubble at the
     * end. Only the new-bubble path redraws.
     */
    void appendMessage(MsgNode m) {
        boolean merged = false;
        MergedMsgNode toRefresh = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            ThreadItem e = items.get(i);
            if (e.isSelectable()) {
                toRefresh = (MergedMsgNode)e;
                if ((toRefresh.getPendingCount() > 0 || toRefresh.getSentCount() > 0)
                        && m.body.equals(toRefresh.body)) {
                    toRefresh.addNode(m, false);
                    merged = true;
                    break;
                }
            }
        }
        if (!merged) {
            toRefresh = new MergedMsgNode(m, false, true);
            items.add(toRefresh);
            redraw();
        }
    }

    /**
     * Ignores a node whose id some group already contains. Otherwise it runs ad and content
     * recognition on the node, adds an address label first in special threads, appends it, scrolls
     * to the bottom and looks up caller details when the contact is a stranger.
     */
    void addNewNode(MergedMsgNode newNode) {
        if (!hasNodeWithId(newNode.msgId)) {
            Context context = this.getContext();

            int simId = threadData.getPrimaryId();
            AdMarker.recognizeNode(context, threadData.getPrimaryAddress(), newNode, simId, true, items);

            ContentRecognHelper helper = ContentRecognHelper.getInstance(SmsHelper.getAppContext());

            ChatUiHelper.fillRecognResults(helper, newNode, "200,7", helper.GetPreRecognType(newNode.contactName, newNode.address), false);

            if(threadData.isSpecial()){
                items.add(new TextThreadItem(newNode.address));
            }

            if(activity.inBatchOpsMode()){
                selectionListener.onItemsChanged();
            }

            items.add(newNode);
            refreshList(true);
            loadItemDetail(newNode);
        }
    }

    /**
     * Like addNewNode, but without the duplicate check or recognition.
     */
    void appendNode(MergedMsgNode newNode) {
        if(threadData.isSpecial()){
            items.add(new TextThreadItem(newNode.address));
        }
        items.add(newNode);
        refreshList(true);
        loadItemDetail(newNode);
    }

    /**
     * Matches any member id of a group, not only the group's own id.
     */
    private boolean hasNodeWithId(int targetId) {
        for (int i = items.size() - 1; i >= 0; i--) {
            ThreadItem item = items.get(i);
            if(item.isMessage()){
                MergedMsgNode node = (MergedMsgNode) item;
                if(node.containsId(targetId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces the group at position with the nodes split returns, keeps every other item, then
     * sorts the whole list by the items' natural order. Example: [A, B, C] with B split into B1
     * and B2 becomes [A, B1, B2, C] before sorting. It does not redraw, so the caller must
     * refresh.
     */
    public List<MergedMsgNode> splitMergedNode(int position) {
        MergedMsgNode itemtosplit = (MergedMsgNode) items.get(position);
        List<MergedMsgNode> splittedNodes = itemtosplit.split(getContext(), threadId, itemtosplit.address);
        List<ThreadItem> newItems = new ArrayList<ThreadItem>();
        for (int i = 0; i < position; i++) {
            newItems.add(items.get(i));
        }
        newItems.addAll(splittedNodes);
        int end = items.size();
        for (int i = position + 1; i < end; i++) {
            newItems.add(items.get(i));
        }
        Collections.sort(newItems);
        items = newItems;
        return splittedNodes;
    }

    /**
     * Does not touch the counters or redraw.
     */
    void removeItem(int position) {
        items.remove(position);
    }

    /**
     * Removes the item only when it is an address label, keeping splitCount in step.
     */
    void removeSplitMarker(int position) {
        if (items.get(position).isAddressLabel()) {
            items.remove(position);
            splitCount--;
        }
    }

    /**
     * Takes the result of the first load. The header is removed before positions are computed. A
     * negative position scrolls to the bottom; an in-range one is selected, and an out-of-range
     * one falls back to the last item, so position 50 among 20 items selects 19. The scroll
     * listener is registered only here, so scrolling cannot page in older messages before the
     * first load lands.
     */
    private void setItems(List<ThreadItem> items, int position) {
        removeHeader();
        this.items = items;
        refreshList(position < 0);
        if(position >= 0){
            int selectPos = -1;
            if(position >= 0 && position < this.items.size()){
                selectPos = getHeaderViewsCount() + position;
            }else if(this.items.size() > 0){
                selectPos = this.items.size() - 1 + getHeaderViewsCount();
            }
            if(selectPos >= 0){
                refreshListAt(selectPos);
            }
        }else{
            scrollToBottom();
        }
        setOnScrollListener(this);
    }

    /**
     * For the Backwards direction a page of older messages goes in front of items; other
     * directions leave items unchanged. The header is removed whenever a page lands.
     */
    private void prependItems(SearchDirection dir, ArrayList<ThreadItem> newItems) {
        int currpos = getFirstVisiblePosition();
        int insertCount = newItems.size();
        switch(dir){
            case Backwards:
                newItems.addAll(items);
                items = newItems;
                break;
            default:
                break;
        }

        removeHeader();

        if(multiSelectMode){
            historyLoadingDialog.dismiss();
            historyLoadingDialog = null;

            // The selection array grows to the new size with the old flags copied to its end,
            // since the new items sit in front. Example: 4 old flags and 10 new items give 14
            // flags, the old ones at indexes 10 to 13.
            boolean[] newSelected = new boolean[items.size()];
            Arrays.fill(newSelected, false);
            System.arraycopy(selectedItems, 0, newSelected, newSelected.length - selectedItems.length, selectedItems.length);
            selectedItems = newSelected;

            redraw();
            // Moving the selection by the inserted count keeps the same messages on screen.
            setSelection(currpos + insertCount + getHeaderViewsCount());
        }else{
            // Outside batch mode the list lands on the last of the newly loaded items, just above
            // where the old top was.
            refreshListAt(getHeaderViewsCount() + insertCount - 1);
        }
    }

    /**
     * Maps the touch to an item and, for a selectable item, checks that the raw screen point lies
     * strictly inside its text bubble; points on the edges count as outside, and items without
     * that bubble view return false.
     */
    private boolean isTouchOnText(int x, int y, int rawX, int rawY) {
        int listPosition = pointToPosition(x, y);
        int position = listPosition - this.getHeaderViewsCount();
        if (position >= 0 && position < items.size()) {
            ThreadItem item = items.get(position);
            if (item.isSelectable()) {
                View itemView = getChildAt(listPosition - getFirstVisiblePosition());
                View contentView = itemView.findViewById(R.id.tv_chatcontent);
                if (contentView != null) {
                    int[] location = new int[2];
                    contentView.getLocationOnScreen(location);
                    if (rawX > location[0] && rawX < location[0] + contentView.getWidth()) {
                        if (rawY > location[1] && rawY < location[1] + contentView.getHeight()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In batch mode every touch is intercepted so children never see it; onTouchEvent turns
        // taps into selection toggles.
        if (multiSelectMode) {
            return true;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressedIndex = -1;
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                touchDownRawX = (int) ev.getRawX();
                touchDownRawY = (int) ev.getRawY();
                touchMoved = false;
                touchEnded = false;
                dragArmed = false;
                menuArmed = false;
                // Only a press on a text bubble starts the long-press timer, whose callbacks
                // onFirst and onSecond arm a drag or open the menu.
                if (isTouchOnText(touchDownX, touchDownY, touchDownRawX, touchDownRawY)) {
                    gestureHelper.start();
                }
                break;

            case MotionEvent.ACTION_UP:
                touchEnded = true;
                gestureHelper.stop();
                break;

            case MotionEvent.ACTION_MOVE: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();
                // A drag starts on the first move after onFirst armed it, provided onSecond has
                // not opened the menu. Once pressedIndex is set this method returns true, and the
                // later events of the gesture go to onTouchEvent, so a drag is not started twice.
                if (dragArmed && !menuArmed) {
                    final int listPosition = pointToPosition(x, y);
                    final int position = listPosition - this.getHeaderViewsCount();
                    if (position >= 0) {
                        ThreadItem item = items.get(position);
                        if (item.isSelectable()) {
                            pressedIndex = position;
                            View itemView = getChildAt(listPosition - getFirstVisiblePosition());
                            View contentView = itemView.findViewById(R.id.tv_chatcontent);
                            item.setDimmed(true);
                            dragOverlay = new DragHelper(this, contentView,
                                touchDownRawX, touchDownRawY, this);
                            dragOverlay.startDrag((int) ev.getRawX(), (int) ev.getRawY());
                        }
                    }
                }
                if (pressedIndex >= 0) {
                    // Once a drag has started, the rest of the gesture belongs to this view.
                    return true;
                }
                break;
            }

            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshItemsAt swaps lists, positions and items may disagree, so touches skip all
        // logic here.
        if (!ready.get()) {
            return super.onTouchEvent(ev);
        }

        boolean consumed = false;

        final int action = MotionEventCompat.getActionMasked(ev);

        if (multiSelectMode) {
            selectionAnimating = false;
            // Touches are swallowed while history loads, a delete runs or train tickets load.
            if (historyLoadingDialog != null ||
                deleteProgress != null ||
                trainLoadingDialog != null) {
                return true;
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = (int) ev.getX();
                    touchDownY = (int) ev.getY();
                    touchDownRawX = (int) ev.getRawX();
                    touchDownRawY = (int) ev.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    final int dx = (int) ev.getRawX() - touchDownRawX;
                    final int dy = (int) ev.getRawY() - touchDownRawY;
                    // A touch counts as a tap when the finger ends within the scaled touch slop of
                    // where it went down. Example: dx 3 and dy 4 give 5, which is a tap when the
                    // slop is 8.
                    final int dist = (int) Math.sqrt(dx * dx + dy * dy);
                    final int p = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (dist < p) {
                        // The tap selects the item under the down point, not the up point;
                        // toggleSelection ignores the header and out-of-range positions.
                        final int position = pointToPosition(touchDownX, touchDownY) - this.getHeaderViewsCount();
                        toggleSelection(position);
                    }
                    break;

                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Any move cancels the long-press timer.
                gestureHelper.stop();
                touchMoved = true;

                if (pressedIndex >= 0) {
                    MergedMsgNode pnode = (MergedMsgNode) items.get(pressedIndex);
                    final int fp = getFirstVisiblePosition();
                    final int count = getChildCount();
                    for (int i = 0; i < count; i++) {
                        int position = i + fp - this.getHeaderViewsCount();
                        if (position >= 0) {
                            ThreadItem item = items.get(position);
                            // Only items that can merge with the dragged one and lie within five
                            // positions of it stay bright; the rest are dimmed, and the dragged
                            // item itself stays dimmed. Example: with the drag at 10, a mergeable
                            // item at 14 stays bright but one at 16 is dimmed.
                            if (MultipartSmsUtil.canMergeChat(item, pnode) && Math.abs(position - pressedIndex) <= 5) {
                                item.setDimmed(false);
                            } else {
                                item.setDimmed(true);
                            }
                            if (position == pressedIndex || Math.abs(position - pressedIndex) > 5) {
                                items.get(pressedIndex).setDimmed(true);
                            }
                        }
                    }
                    final int rawX = (int) ev.getRawX();
                    final int rawY = (int) ev.getRawY();

                    dragOverlay.moveTo(rawX, rawY);
                    // Positive top or bottom offsets from the drag helper auto-scroll by that
                    // amount over 50 ms, but only while the visible edge item is still within five
                    // positions of the dragged one. Otherwise, and whenever the drag is away from
                    // both edges, the list is disabled so it does not scroll under the finger.
                    final int toptoggle = dragOverlay.getTopOffset();
                    final int logoff = dragOverlay.getBottomOffset();
                    if (toptoggle > 0) {
                        boolean b = Math.abs(fp - pressedIndex) <= 5;
                        if (!b) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                            smoothScrollBy(-toptoggle, 50);
                        }
                    } else if (logoff > 0) {
                        boolean b = Math.abs(fp + count - 1 - pressedIndex) <= 5;
                        if (!b) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                            smoothScrollBy(logoff, 50);
                        }
                    } else {
                        setEnabled(false);
                    }

                    // Find the bubble the dragged message is dropped on.
                    mergeTargetIndex = -1;
                    DragHelper.DropPosition where = DragHelper.DropPosition.None;
                    View bubbleView = null;
                    // The first visible candidate that the drag helper reports as Before or After
                    // becomes the merge target; candidates exclude the dragged item and anything
                    // more than five positions away.
                    for (int i = 0; i < count; i++) {
                        int position = i + fp - this.getHeaderViewsCount();
                        if (position >= 0) {
                            ThreadItem item = items.get(position);
                            if (MultipartSmsUtil.canMergeChat(item, pnode) && position != pressedIndex &&
                                Math.abs(position - pressedIndex) <= 5) {
                                // The bubble is looked up as a text view first, then as the
                                // railway or bank card surface.
                                bubbleView = getChildAt(i).findViewById(R.id.tv_chatcontent);
                                if (bubbleView == null) {
                                    bubbleView = getChildAt(i).findViewById(R.id.railway_ticket_surface);
                                }
                                if (bubbleView == null) {
                                    bubbleView = getChildAt(i).findViewById(R.id.bank_surface);
                                }
                                where = dragOverlay.getDropPosition(bubbleView);
                                if (where != DragHelper.DropPosition.None) {
                                    mergeTargetIndex = position;
                                    break;
                                }
                            }
                        }
                    }
                    // The indicator is drawn over the target bubble's screen rectangle, or hidden
                    // when there is no target.
                    if (bubbleView != null && where != DragHelper.DropPosition.None) {
                        int[] location = new int[2];
                        bubbleView.getLocationOnScreen(location);
                        dragOverlay.showIndicator(where, location[0], location[1],
                                bubbleView.getWidth(), bubbleView.getHeight());
                    } else {
                        dragOverlay.showIndicator(DragHelper.DropPosition.None, 0, 0, 0, 0);
                    }
                    // Rebuilding on every move applies the dim flags set above.
                    redraw();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pressedIndex is left set here, so onDrop can still read it; the next down clears
                // it.
                touchEnded = true;
                if (pressedIndex >= 0) {
                    dragOverlay.dismiss();
                    dragOverlay = null;
                }
                break;

            default:
                break;
        }

        if (!consumed) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Adds to the counters rather than replacing them, so each message 102 accumulates.
     */
    private void updateCounts(int log, int miss, int unknown) {
        leftCount += log;
        rightCount += miss;
        splitCount += unknown;
    }

    /**
     * Uses the drawn list size plus the header count, so it reflects the last refresh that has
     * actually run.
     */
    void scrollToBottom() {
        final int n = displayItems.size();
        if (n > 0) {
            setSelection(n - 1 + getHeaderViewsCount());
        }
    }

    @Override
    public void onDrop(DragHelper.DropPosition where) {
        setEnabled(true);
        for (ThreadItem item : items) {
            item.setDimmed(false);
        }
        if (mergeTargetIndex >= 0 && where != DragHelper.DropPosition.None) {
            MergedMsgNode src = (MergedMsgNode)items.get(pressedIndex),
                          dst = (MergedMsgNode) items.get(mergeTargetIndex);

            ContentRecognHelper helper = ContentRecognHelper.getInstance(SmsHelper.getAppContext());
            Context context = this.getContext();

            boolean isSplittedThread = threadData.isSpecial();
            switch (where) {
                case Before:
                    // The transaction receives both groups' ids, dates and bodies before mergeWith
                    // changes them.
                    mergeController.pushMerge(
                        src.status, src.getIds(), src.getDates(), src.body, dst.getIds(),
                        dst.getDates(), dst.body, dst.threadId);
                    src.mergeWith(context, src.threadId, dst, MergedMsgNode.MergeType.DragMerge);
                    src.stripSharedPrefix();

                    AdMarker.refreshAd(context, threadData.getPrimaryAddress(), src);

                    ChatUiHelper.fillRecognResults(helper, src, "200,7", helper.GetPreRecognType(dst.contactName, dst.address), false);

                    items.remove(mergeTargetIndex);
                    if (isSplittedThread) {
                        int sp = mergeTargetIndex - 1;
                        if (sp >= 0) {
                            if (items.get(sp).isAddressLabel()) {
                                items.remove(sp);
                            }
                        }
                    }
                    // setOpType records the kind of the latest change, which exitMergeMode reads
                    // when saving.
                    mergeController.setOpType(MergeSplitTransaction.OpType.Merge);
                    break;
                case After:
                    mergeController.pushMerge(
                        dst.status, dst.getIds(), dst.getDates(), dst.body, src.getIds(),
                        src.getDates(), src.body, src.threadId);
                    dst.mergeWith(context, dst.threadId, src, MergedMsgNode.MergeType.DragMerge);
                    dst.stripSharedPrefix();

                    AdMarker.refreshAd(context, threadData.getPrimaryAddress(), dst);

                    ChatUiHelper.fillRecognResults(helper, dst, "200,7", helper.GetPreRecognType(dst.contactName, dst.address), false);

                    items.remove(pressedIndex);
                    if (isSplittedThread) {
                        int sp = pressedIndex - 1;
                        if (sp >= 0) {
                            if (items.get(sp).isAddressLabel()) {
                                items.remove(sp);
                            }
                        }
                    }
                    mergeController.setOpType(MergeSplitTransaction.OpType.Merge);
                    break;
                default:
                    break;
            }
            KpiManager.removeKpiAsync("b55");
        }
        redraw();
    }

    @Override
    public void onFirst() {
        if (!touchEnded && !touchMoved) {
            if (selectMode) {
                dragArmed = true;
            }
        }
    }

    @Override
    public void onSecond() {
        if (touchEnded || touchMoved) {
            return;
        }
        if (!selectMode) {
            menuArmed = true;
            if (dragOverlay == null && pressedIndex < 0) {
                // position is a ListView position here; the item index below subtracts the header
                // count.
                int position = pointToPosition(touchDownX, touchDownY);
                View itemView = getChildAt(position - getFirstVisiblePosition());
                final SmsTextView contentView = (SmsTextView)itemView.findViewById(R.id.tv_chatcontent);
                if (contentView != null) {
                    MergedMsgNode msgNode = (MergedMsgNode) items.get(position - getHeaderViewsCount());
                    // Recognition spans are added to the bubble before the menu opens.
                    contentView.addRecognitionSpans(activity, false, msgNode.replyRecogns);
                    // The tag that bindTextItem set is reused; failing that, a holder is built
                    // from the adapter's item at this position.
                    ThreadItemHolder t = (ThreadItemHolder) contentView.getTag();
                    if (t == null) {
                        t = new ThreadItemHolder();
                        t.position = position;
                        ThreadItem item = adapter.getMessageAt(position);
                        if (item != null && item instanceof MergedMsgNode) {
                            t.node = (MergedMsgNode) item;
                        }
                    }
                    activity.showPopMenu(t);
                    KpiManager.removeKpiAsync("b45");
                }
            }
        }
    }

    /**
     * Each merge session gets a new transaction, which is handed the current items; the redraw
     * brings in swing animations and split buttons.
     */
    void enterMergeMode() {
        mergeController = new MergeSplitTransaction(getContext());
        selectMode = true;
        redraw();
        mergeController.cloneNodes(items);
    }

    /**
     * When applying with pending changes, the current time and the kind of the last change are
     * saved for the thread. applyPending runs for both apply and discard and returns the list to
     * use, or null to keep items. The controller stays set and nothing is redrawn here.
     */
    void exitMergeMode(boolean apply) {
        selectMode = false;
        if (apply){
            if(hasMergeResult()){
                SmsDatabaseHelper dbHelper = SmsDatabaseHelper.getInstance(activity);
                if(getMergeState() == MergeSplitTransaction.OpType.Merge){
                    dbHelper.saveThreadAddonTime(threadId, System.currentTimeMillis(), MsgAction.DragMerge);
                }
                if(getMergeState() == MergeSplitTransaction.OpType.Split){
                    dbHelper.saveThreadAddonTime(threadId, System.currentTimeMillis(), MsgAction.Split);
                }
            }
        }
        List<ThreadItem> newItems = mergeController.applyPending(apply, threadData.isSpecial());
        if (newItems != null) {
            items = newItems;
        }
    }

    /**
     * Posts a rebuild, then drops the controller so hasMergeResult reports false.
     */
    void cancelMerge() {
        redraw();
        mergeController = null;
    }

    boolean isMergeMode() {
        return selectMode;
    }

    /**
     * False when no merge session has started.
     */
    boolean hasMergeResult() {
        return mergeController != null ? mergeController.hasPending() : false;
    }

    private MergeSplitTransaction.OpType getMergeState() {
        return mergeController != null ? mergeController.getOpType() : null;
    }

    /**
     * Bubble width is recomputed because the selection column takes room. The flag array starts
     * all false at the current item count.
     */
    @Override
    public void enterBatchMode(BatchBarController actionListener) {
        multiSelectMode = true;
        adapter.computeBubbleWidth();
        selectedItems = new boolean[items.size()];
        Arrays.fill(selectedItems, false);
        selectedCount = 0;
        selectionAnimating = true;
        redraw();
        selectionListener = actionListener;
    }

    @Override
    public void exitSelection() {
        multiSelectMode = false;
        adapter.computeBubbleWidth();
        selectedItems = null;
        redraw();
        historyLoadingDialog = null;
        selectionListener = null;
    }

    @Override
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public boolean isAllSelected() {
        return selectedCount + leftCount + rightCount + splitCount == selectedItems.length;
    }

    @Override
    public void toggleSelection(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ThreadItem item = items.get(position);
        if (item.isSelectable()) {
            selectedItems[position] = !selectedItems[position];
            selectedCount += selectedItems[position] ? 1 : -1;
            redraw();
            selectionListener.onSelectedCountChanged(selectedCount);
        }
    }

    @Override
    public void toggleSelectAll() {
        selectionAnimating = false;
        if (allLoaded) {
            toggleAllLoaded();
        } else {
            historyLoadingDialog = new LoadingDialog(getContext(), this);
            historyLoadingDialog.show();
            // All messages must be loaded before they can be selected.
            MessageLoadTask.Builder builder = new MessageLoadTask.Builder(activity, loadHandler, threadData, threadId, threadType, threadData.getSenderName(), threadNumber, false, beforeTime, loadedNodes);
            builder.setDirection(SearchDirection.Backwards);
            builder.setLoadRecognition(false).setLoadDraft(false).setLoadAll(true);
            ThreadPools.singleThreadPool.execute(builder.build());
        }
    }

    /**
     * If all were selected, every flag is cleared and the count goes to zero; otherwise every flag
     * is set and the count is the array length minus the unselectable items. Flags are set on
     * unselectable items too, but only selectable ones are counted.
     */
    private void toggleAllLoaded() {
        boolean allSelected = isAllSelected();
        Arrays.fill(selectedItems, !allSelected);
        if(allSelected) {
            selectedCount = 0;
        } else {
            selectedCount = selectedItems.length - leftCount - rightCount - splitCount;
        }
        redraw();
        selectionListener.onSelectedCountChanged(selectedCount);
    }

    @Override
    public boolean isLoadingHistory() {
        return historyLoadingDialog != null;
    }

    @Override
    public boolean isDeleting() {
        return deleteProgress != null;
    }

    @Override
    public void deleteSelected() {
        deleteProgress = new ProgressPopup(getContext(), this);
        deleteProgress.show(0.1f);
        ChatListHandler handler = new ChatListHandler(this);
        List<ThreadItem> itemCopy = new ArrayList<ThreadItem>();
        itemCopy.addAll(items);

        BatchDeleteTask batchDeletor = new BatchDeleteTask(
            activity, handler, threadData, itemCopy, selectedItems);
        ThreadPools.singleThreadPool.execute(batchDeletor);
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("__ct__", String.valueOf(selectedCount));
        KpiManager.recordKpiAsync("c3-3", selectedCount);
    }

    /**
     * Ignored once the popup is gone.
     */
    void setDeleteProgress(float progress) {
        if (deleteProgress != null) {
            deleteProgress.setProgress(progress);
        }
    }

    /**
     * Replaces items with what remains. In special threads every address label is dropped and
     * rebuilt so each remaining message has its own label above it and splitCount matches; other
     * non-message items are left out there. Example: [label a, m1, label b, call entry, m2]
     * becomes [label of m1, m1, label of m2, m2] with splitCount 2. It does not redraw; the
     * selection listener is told instead.
     */
    void onDeleteFinished(List<ThreadItem> itemsLeft) {
        if (deleteProgress != null) {
            deleteProgress.setProgress(1.0f);
            deleteProgress.dismiss();
        }
        deleteProgress = null;

        if (threadData != null && threadData.isSpecial()) {
            LinkedList<ThreadItem> list = new LinkedList<ThreadItem>(itemsLeft);
            Iterator<ThreadItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                ThreadItem i = iterator.next();
                if (i.isAddressLabel()) {
                    iterator.remove();
                }
            }
            items.clear();
            splitCount = 0;
            for (ThreadItem item : list) {
                if(item.isMessage()){
                    items.add(new TextThreadItem(item.getAddress()));
                    splitCount++;
                    items.add(item);
                }
            }
        } else {
            items = itemsLeft;
        }

        if (selectionListener != null) {
            selectionListener.onItemsChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem == 0 && lastFirstVisible > 0){
            if(!selectMode && scrollState != SCROLL_STATE_IDLE && !allLoaded) {
                if(multiSelectMode){
                    historyLoadingDialog = new LoadingDialog(getContext(), this);
                    historyLoadingDialog.show();

                    MessageLoadTask.Builder builder = new MessageLoadTask.Builder(activity, loadHandler, threadData, threadId, threadType, threadData.getSenderName(), threadNumber, false, beforeTime, loadedNodes);
                    builder.setDirection(SearchDirection.Backwards);
                    builder.setLoadRecognition(false).setLoadDraft(false);
                    ThreadPools.singleThreadPool.execute(builder.build());
                }else{
                    addHeaderIfNeeded();
                    MessageLoadTask.Builder builder = new MessageLoadTask.Builder(activity, loadHandler, threadData, threadId, threadType, threadData.getSenderName(), threadNumber, false, beforeTime, loadedNodes);
                    builder.setDirection(SearchDirection.Backwards);
                    builder.setLoadRecognition(!threadData.isSpecial());
                    if (AdMarker.isRailwayNumber(threadNumber)) {
                        builder.setLoadRecognition(false);
                    }
                    ThreadPools.singleThreadPool.execute(builder.build());
                }
            }
        }
        // Updated on every call, so reaching the top fires only once until the list moves away
        // again.
        lastFirstVisible = firstVisibleItem;
    }

    /**
     * Only for a stranger primary contact: a background task looks up details for the node and
     * reports to ContactLookupHandler.
     */
    private void loadItemDetail(ThreadItem node) {
        TelNode tel = threadData.getPrimaryNode();
        if (tel.isStranger()) {
            ContactLookupHandler callLogHandler = new ContactLookupHandler(this);
            PeopleRecognizeTask callLogLoadTask = new PeopleRecognizeTask(activity, threadId, threadNumber, node, callLogHandler);
            ThreadPools.singleThreadPool.execute(callLogLoadTask);
        }
    }

    @Override
    public void onTitleChanged(String name, String number, int type) {
        threadData.setName(name);
        threadData.setNumber(number);
        if (!multiSelectMode) {
            activity.setTitleName();
        }
        redraw();
    }

    /**
     * Reads only displayItems, so what it draws changes only when refreshItemsAt swaps the list
     * in. Positions it receives are indexes into that list without the header, because ListView
     * wraps the adapter when headers exist.
     */
    public class ChatListAdapter extends BaseAdapter {
        private TelNode telNode;
        private int bubbleMaxWidth;
        /**
         * Starts at 62 and is replaced by the text view's left plus right padding on each text
         * bind.
         */
        private int horizontalPadding = 62;
        private Bitmap defaultAvatar;

        @Override
        public Object getItem(int position) {
            return getMessageAt(position);
        }

        /**
         * Built in setup after threadData and activity are set, since it reads both and resets the
         * recognition card watermark.
         */
        private ChatListAdapter(){
            computeBubbleWidth();
            RecognitionCardHolder.resetWatermark();
            defaultAvatar = OwnerProfile.getCircleOwnerAvatar();
            telNode = threadData.getPrimaryNode();
        }

        /**
         * A 240 dpi screen 480 px wide uses a fixed dimension. Otherwise the width is the screen
         * width minus the avatar margins and either the selection column (batch mode) or the
         * far-side margin. Example with assumed values: a 1080 px screen minus 30, 120, 20 and 60
         * px gives 850 px.
         */
        private void computeBubbleWidth() {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager)
                activity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            Resources resources = getResources();
            if (metrics.densityDpi == 240 && metrics.widthPixels == 480) {
                bubbleMaxWidth = (int)resources.getDimension(R.dimen.chatlist_contentview_maxWidth);
            } else if(multiSelectMode){
                bubbleMaxWidth = metrics.widthPixels - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_screenside_distance)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_width)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_msg_distance)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_selection_width)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_selection_marginLeft)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_selection_msg_dist);
            }else{
                bubbleMaxWidth = metrics.widthPixels - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_screenside_distance)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_width)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_avatar_msg_distance)
                    - resources.getDimensionPixelSize(R.dimen.chatlist_msg_screenside_distance);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        public ThreadItem getMessageAt(int position) {
            return position >= 0 && position < displayItems.size() ? displayItems.get(position) : null;
        }

        @Override
        public int getViewTypeCount() {
            // Matches types 0 to 14 in getView; a type of -1 is AdapterView's ignore type, so such
            // rows are never recycled.
            return 15;
        }

        @Override
        public int getItemViewType(int position) {
            return displayItems.get(position).getViewType();
        }

        /**
         * Used for recognized items of type 14: looks up the same views as a plain text row and
         * adds the cached recognition view into the action frame.
         */
        private void bindHolder(MergedMsgNode node, View cached, View view, MergedMsgItemView holder) {
            holder.selectionIndicator = (ImageView) view.findViewById(R.id.selectionIndicator);
            holder.avatar = (ImageView) view.findViewById(R.id.chat_icon);
            holder.content = (SmsTextView) view.findViewById(R.id.tv_chatcontent);
            holder.smartMergeFlag = (ImageView) view.findViewById(R.id.mergesplit_smartMergeFlag);
            holder.splitSmsView = view.findViewById(R.id.chatlist_splitsms);
            holder.resendButton = (ImageView) view.findViewById(R.id.chat_resend);
            holder.splitButton = (ImageView) view.findViewById(R.id.mergesplit_splitsms);
            holder.simIndicator = (TextView) view.findViewById(R.id.iv_sim_num);
            holder.msgIndicator = (TextView) view.findViewById(R.id.tv_msgIndicator);
            holder.gifIcon = (ImageView) view.findViewById(R.id.chatlist_sms_iamge_gif);
            if(node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX){
                holder.avatar.setOnClickListener(activity);
            }else{
                holder.avatar.setOnClickListener(ChatListView.this);
            }
            holder.content.setText(node.body);
            FrameLayout bounds = (FrameLayout)view.findViewById(R.id.action_frame);
            bounds.addView(cached);
            holder.actionFrame = bounds;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View ret = convertView;

            try {
                ThreadItem item = getMessageAt(position);
                int type = getItemViewType(position);
                ChatViewHolder chatHolder = null;
                MmsPartPreview mmsHolder = null;
                CallLogHolder callLogHolder = null;
                TrainTicketHolder trainTicketHolder = null;
                BankMsgHolder bankMsgHolder = null;
                SouyidaiItem souyidaiHolder = null;
                MergedMsgItemView itemViewHolder = null;
                AdItemHolder adItemHolder = null;
                AdMulViewHolder multiImgHolder = null;
                PlaneTicketViewHolder planeTicketHolder = null;
                RecognitionCardHolder recognizeViewHolder = null;
                OweViewHolder oweMsgHolder = null;
                TextItemHolder textThreadHolder = null;

                // A recycled view is reused with its tag's holder; ListView recycles only within
                // one view type. Placeholder views carry no holder and are rebuilt instead.
                if(convertView != null && !(convertView instanceof PlaceholderView)){
                    // Selectable items pick their holder by type; the other branches cover MMS,
                    // items reporting isFailed (call-log holder) and address labels.
                    if(item.isSelectable()){
                        if(type == 14){
                            itemViewHolder = (MergedMsgItemView)convertView.getTag();
                        } else if (type == 5) {
                            trainTicketHolder = (TrainTicketHolder)convertView.getTag();
                        }else if(type == 6){
                            bankMsgHolder = (BankMsgHolder)convertView.getTag();
                        }else if(type == 7){
                            souyidaiHolder = (SouyidaiItem) convertView.getTag();
                        } else if(type == 8){
                            oweMsgHolder = (OweViewHolder) convertView.getTag();
                        } else if (type == 9) {
                            planeTicketHolder = (PlaneTicketViewHolder)convertView.getTag();
                        }else if(type == 10){
                            recognizeViewHolder = (RecognitionCardHolder)convertView.getTag();
                        }else if(type == 12){
                            adItemHolder = (AdItemHolder)convertView.getTag();
                        }else if(type == 13){
                            multiImgHolder = (AdMulViewHolder)convertView.getTag();
                        } else {
                            chatHolder = (ChatViewHolder)convertView.getTag();
                        }
                    }else if(item.isMms()){
                        mmsHolder = (MmsPartPreview)convertView.getTag();
                    }else if(item.isFailed()){
                        callLogHolder = (CallLogHolder)convertView.getTag();
                    }else if(type == 11){
                        textThreadHolder = (TextItemHolder)convertView.getTag();
                    }
                }else{
                    // New rows inflate the layout for their type and keep the holder in the view's
                    // tag.
                    switch(type){
                        case 0:
                            chatHolder = new ChatViewHolder();
                            ret = inflater.inflate(R.layout.item_chat_text_left, null);
                            bindTextHolder((MergedMsgNode) item, ret, chatHolder);
                            ret.setTag(chatHolder);
                            break;
                        case 1:
                            chatHolder = new ChatViewHolder();
                            ret = inflater.inflate(R.layout.item_chat_text_right, null);
                            bindTextHolder((MergedMsgNode) item, ret, chatHolder);
                            ret.setTag(chatHolder);
                            break;
                        case 2:
                            mmsHolder = new MmsPartPreview();
                            ret = inflater.inflate(R.layout.item_chat_mms_left, null);
                            bindMmsHolder((MergedMsgNode)item, ret, mmsHolder);
                            ret.setTag(mmsHolder);
                            break;
                        case 3:
                            mmsHolder = new MmsPartPreview();
                            ret = inflater.inflate(R.layout.item_chat_mms_right, null);
                            bindMmsHolder((MergedMsgNode)item, ret, mmsHolder);
                            ret.setTag(mmsHolder);
                            break;
                        case 4:
                            callLogHolder = new CallLogHolder();
                            ret = inflater.inflate(R.layout.item_chat_calllog, null);
                            callLogHolder.content = (TextView)ret.findViewById(R.id.textcontent);
                            ret.setTag(callLogHolder);
                            break;
                        case 5:
                            trainTicketHolder = new TrainTicketHolder(activity);
                            ret = inflater.inflate(R.layout.item_chat_railway_ticket, null);
                            trainTicketHolder.attach(activity);
                            trainTicketHolder.initViews(ret);
                            ret.setTag(trainTicketHolder);
                            break;
                        case 6:
                            bankMsgHolder = new BankMsgHolder(activity, activity, ChatListView.this);
                            ret = inflater.inflate(R.layout.item_chat_bank, null);
                            bankMsgHolder.attach(activity);
                            bankMsgHolder.initViews(ret);
                            ret.setTag(bankMsgHolder);
                            break;
                        case 7:
                            souyidaiHolder = new SouyidaiItem(activity, activity);
                            ret = inflater.inflate(R.layout.souyidai, null);
                            souyidaiHolder.attach(activity);
                            souyidaiHolder.initViews(ret);
                            ret.setTag(souyidaiHolder);
                            break;
                        case 8:
                            oweMsgHolder = new OweViewHolder(activity, activity);
                            ret = inflater.inflate(R.layout.item_chat_owe, null);
                            oweMsgHolder.attach(activity);
                            oweMsgHolder.initViews(ret);
                            ret.setTag(oweMsgHolder);
                            break;
                        case 9:
                            planeTicketHolder = new PlaneTicketViewHolder(activity, activity);
                            ret = inflater.inflate(R.layout.item_chat_plane, null);
                            planeTicketHolder.attach(activity);
                            planeTicketHolder.initViews(ret);
                            ret.setTag(planeTicketHolder);
                            break;
                        case 10:
                            recognizeViewHolder = new RecognitionCardHolder(activity, activity);
                            ret = inflater.inflate(R.layout.item_chat_common_vr, null);
                            recognizeViewHolder.attach(activity);
                            recognizeViewHolder.initViews(ret);
                            ret.setTag(recognizeViewHolder);
                            break;
                        case 11:
                            textThreadHolder = new TextItemHolder();
                            ret = inflater.inflate(R.layout.item_chat_from_which_addr, null);
                            textThreadHolder.addressView = (TextView)ret.findViewById(R.id.from_which_addr);
                            ret.setTag(textThreadHolder);
                            break;
                        case 12:
                            adItemHolder = new AdItemHolder();
                            ret = inflater.inflate(R.layout.item_ad_single_vr, null);
                            adItemHolder.initViews(ret);
                            ret.setTag(adItemHolder);
                            break;
                        case 13:
                            multiImgHolder = new AdMulViewHolder();
                            ret = inflater.inflate(R.layout.item_multiple_layout, null);
                            multiImgHolder.initViews(ret);
                            ret.setTag(multiImgHolder);
                            break;
                        case 14:
                            itemViewHolder = new MergedMsgItemView();
                            View cached = RecognizeActionHelper.getInstance().getRecognizeView(item.getAddress(), ((MergedMsgNode)item).getRecognData());
                            ret = inflater.inflate(R.layout.recogcached_item_chat_text_left, null);
                            bindHolder((MergedMsgNode) item, cached, ret, itemViewHolder);
                            ret.setTag(itemViewHolder);
                            break;
                        default:
                            break;
                    }
                }

                // Binding runs for new and recycled rows alike.
                switch(type){
                    case 0:
                    case 1:
                        ret = bindTextItem(position, (MergedMsgNode)item, ret, chatHolder, type);
                        break;
                    case 2:
                        AvatarLoader.getInstance().loadAvatar(telNode, mmsHolder.avatar);
                        // Left MMS items go on with the common MMS binding.
                    case 3:
                        mmsHolder.bind(activity, (MergedMsgNode)item, threadType == TelNode.TYPE_GROUP, defaultAvatar);
                        break;
                    case 4:
                        callLogHolder.bind((ThreadListItem) item);
                        break;
                    case 5:
                        // Card rows read their check state from selectedItems, which is null
                        // outside batch mode.
                        boolean checked = selectedItems == null ? false : selectedItems[position];
                        trainTicketHolder.bindData((MergedMsgNode)item, position,
                                selectMode, multiSelectMode, checked, showSimInfo);
                        trainTicketHolder.setupGestures();
                        break;
                    case 6:
                        checked = selectedItems == null ? false : selectedItems[position];
                        bankMsgHolder.bindData(telNode, (MergedMsgNode)item, position,
                                selectMode, multiSelectMode, checked, showSimInfo);
                        bankMsgHolder.setupGestures();
                        break;
                    case 7:
                        checked = selectedItems == null ? false : selectedItems[position];
                        souyidaiHolder.bind(telNode, (MergedMsgNode)item, position,
                                selectMode, multiSelectMode, checked, showSimInfo);
                        souyidaiHolder.setupGestures();
                        break;
                    case 8:
                        checked = selectedItems == null ? false : selectedItems[position];
                        oweMsgHolder.bind(telNode, (MergedMsgNode)item, position,
                                selectMode, multiSelectMode, checked, showSimInfo);
                        oweMsgHolder.setupGestures();
                        break;
                    case 9:
                        checked = selectedItems == null ? false : selectedItems[position];
                        planeTicketHolder.bind((MergedMsgNode) item, position,
                                selectMode, multiSelectMode, checked, showSimInfo);
                        planeTicketHolder.setupGestures();
                        break;
                    case 10:
                        checked = selectedItems == null ? false : selectedItems[position];
                        recognizeViewHolder.bindMessage(activity, (MergedMsgNode) item,
                                position, selectMode, multiSelectMode, checked, showSimInfo, threadData);
                        recognizeViewHolder.setupGestures();
                        break;
                    case 11:
                        textThreadHolder.bind((TextThreadItem)item);
                        break;
                    case 12:
                        adItemHolder.bindData((MergedMsgNode) item, activity);
                        break;
                    case 13:
                        multiImgHolder.bind((MergedMsgNode)item, activity);
                        break;
                    case 14:
                        // The cached recognition view is fetched again on every bind.
                        View cached = RecognizeActionHelper.getInstance().getRecognizeView(item.getAddress(), ((MergedMsgNode)item).getRecognData());
                        itemViewHolder.bind((MergedMsgNode)item, cached, activity, activity);
                        break;
                    default:
                        break;
                }

                // Rows of the ignore type get a plain MMS layout with nothing bound.
                if(type == -1){
                    ret = inflater.inflate(R.layout.item_chat_mms_left, null);
                }
            }catch(Exception e){
                // Any failure while building or binding yields a hidden placeholder, so the row
                // takes no space instead of breaking the list; the next bind at that position
                // builds a fresh view.
                ret = new PlaceholderView(parent.getContext());
                ret.setVisibility(View.GONE);
            }

            return ret;
        }

        /**
         * Caches view lookups in the holder. Avatar clicks on incoming messages go to the
         * activity, and all others go to this view's onClick.
         */
        private void bindTextHolder(MergedMsgNode node, View convertView, ChatViewHolder holder) {
            holder.selectionIndicator = (ImageView) convertView.findViewById(R.id.selectionIndicator);
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_icon);
            holder.content = (SmsTextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.smartMergeFlag = (ImageView) convertView.findViewById(R.id.mergesplit_smartMergeFlag);
            holder.splitSmsView = convertView.findViewById(R.id.chatlist_splitsms);
            holder.resendButton = (ImageView) convertView.findViewById(R.id.chat_resend);
            holder.splitButton = (ImageView) convertView.findViewById(R.id.mergesplit_splitsms);
            holder.simIndicator = (TextView) convertView.findViewById(R.id.iv_sim_num);
            holder.msgIndicator = (TextView) convertView.findViewById(R.id.tv_msgIndicator);
            holder.gifIcon = (ImageView)convertView.findViewById(R.id.chatlist_sms_iamge_gif);
            if(node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX){
                holder.avatar.setOnClickListener(activity);
            }else{
                holder.avatar.setOnClickListener(ChatListView.this);
            }
        }

        /**
         * Both download buttons take the bubble width less the container padding; for example 850
         * minus 20 and 20 gives 810.
         */
        private void bindMmsHolder(MergedMsgNode node,
                View convertView, MmsPartPreview holder) {
            holder.avatar = (ImageView)convertView.findViewById(R.id.chatlist_mmsitem_avatar);
            holder.container = (ViewGroup)convertView.findViewById(R.id.chat_mmscontainer);
            holder.image = (ImageView)convertView.findViewById(R.id.chatlist_mmsimage);
            holder.text = (TextView)convertView.findViewById(R.id.chatlist_mmstext);
            holder.downloadButton = (ImageView)convertView.findViewById(R.id.chatlist_mmsdownload);
            holder.redownloadButton = (ImageView)convertView.findViewById(R.id.chatlist_mms_redownload);
            holder.msgIndicator = (TextView) convertView.findViewById(R.id.tv_msgIndicator);
            int width = bubbleMaxWidth - holder.container.getPaddingLeft() - holder.container.getPaddingRight();
            ViewGroup.LayoutParams params = holder.downloadButton.getLayoutParams();
            params.width = width;
            holder.downloadButton.setLayoutParams(params);
            ViewGroup.LayoutParams params2 = holder.redownloadButton.getLayoutParams();
            params2.width = width;
            holder.redownloadButton.setLayoutParams(params2);
        }

        /**
         * Binds one text bubble: selection mark, text with optional keyword highlight, animation,
         * recognition spans, avatar, background, status, split button, width, bottom padding, SIM
         * label and group recipients. Its ThreadItemHolder tag is what onSecond uses to build the
         * popup menu.
         */
        private View bindTextItem(int position, MergedMsgNode node,
                View convertView, ChatViewHolder holder, int type) {
            boolean previousConnected = isSameGroup(position - 1, position);
            boolean nextConnected = isSameGroup(position, position + 1);
            int mleft = holder.content.getPaddingLeft();
            int mtop = holder.content.getPaddingTop();
            int mright = holder.content.getPaddingRight();
            horizontalPadding = mleft + mright;
            if (multiSelectMode) {
                holder.selectionIndicator.setVisibility(View.VISIBLE);
                if (selectedItems != null && position >= 0
                    && position < selectedItems.length
                    && selectedItems[position]) {
                    holder.selectionIndicator.setImageResource(R.drawable.blacklist_icon_select);
                } else {
                    holder.selectionIndicator.setImageResource(R.drawable.blacklist_icon_unselect);
                }
            } else {
                holder.selectionIndicator.setVisibility(View.GONE);
            }
            int[] lengths = node.getLengths();
            ThreadItemHolder tag = new ThreadItemHolder();
            tag.position = position;
            tag.node = node;
            tag.itemView = holder.content;
            tag.bodyView = holder.content;
            holder.content.setTag(tag);

            // The keyword is highlighted only in the group that contains the target message.
            if (!TextUtils.isEmpty(highlightKeyword)&& node.containsId(targetMsgId)) {
                holder.content.setText(highlightKeyword(node.body, highlightKeyword));
            } else {
                holder.content.setText(node.body);
            }
            // In merge mode each bubble plays the swing animation; otherwise any animation is
            // cleared, because a recycled row may still carry one.
            if (selectMode) {
                Animation animation = AnimationUtils.loadAnimation(ChatListView.this.getContext(), R.anim.chat_item_swing);
                holder.content.startAnimation(animation);
            } else {
                holder.content.clearAnimation();
            }
            holder.content.setMagnifyViewListener(activity);
            holder.content.setMsgBox(node.status);
            holder.content.addRecognitionSpans(activity, !selectMode, node.replyRecogns);
            holder.content.setSegmentsLength(lengths);
            holder.content.setUniqueMsgId(node.getIdsString());

            // With isSameGroup returning false, every bubble shows its avatar and is sized from
            // its own text below.
            if(previousConnected){
                holder.avatar.setVisibility(View.INVISIBLE);
            }else{
                holder.avatar.setVisibility(View.VISIBLE);
                if(node.status == TextBasedSmsColumns.MESSAGE_TYPE_INBOX){
                    AvatarLoader.getInstance().loadAvatar(threadData.getPrimaryNode(), holder.avatar);
                }
                holder.avatar.setTag(node);
            }

            ChatUiHelper.bindBubbleBackground(holder.content, node, previousConnected);
            ChatUiHelper.bindTextStyle(holder.content, node);
            ChatUiHelper.bindGifIcon(node, holder.gifIcon);

            ChatUiHelper.bindStatusViews(node, position, holder, tag, activity, multiSelectMode);

            // The split button is shown only for merged bubbles in merge mode.
            holder.splitButton.setVisibility(View.GONE);
            // The listener reads the position from the tag, so a recycled button acts on its
            // latest row. The split is recorded in the transaction before activity.splitNode
            // changes the list.
            if(selectMode && node.isMultiple() && !multiSelectMode){
                holder.splitButton.setVisibility(View.VISIBLE);
                holder.splitButton.setTag(Integer.valueOf(position));
                holder.splitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       int position = (Integer) v.getTag();
                       MergedMsgNode item = (MergedMsgNode) items.get(position);
                       mergeController.pushSplit(
                               item.status, item.getIds(), item.getDates(), item.body, item.threadId);
                       activity.splitNode(position);

                       mergeController.setOpType(MergeSplitTransaction.OpType.Split);

                       KpiManager.removeKpiAsync("b54");
                    }
                });
            }

            if (previousConnected || nextConnected) {
                int maxNeeded = measureBubbleWidth(position, holder.content.getPaint());
                if (maxNeeded > 0) {
                    holder.content.setWidth(maxNeeded);
                }
            } else {
                // A lone bubble is as wide as its text plus padding, capped at bubbleMaxWidth.
                // Example: 300 px of text and 62 px padding give 362; 900 px of text is cut to 850
                // when that is the cap.
                if(node.body != null){
                    int textNeeded = (int) holder.content.getPaint().measureText(node.body) + horizontalPadding;
                    if (textNeeded > bubbleMaxWidth) {
                        textNeeded = bubbleMaxWidth;
                    }
                    holder.content.setWidth(textNeeded);
                }
            }

            Resources res = getResources();
            // Multi-part bubbles get extra bottom padding (the split strip's margins plus its text
            // size) when smart-merged or when neither mode is active. Otherwise, and for single
            // bubbles, the bottom padding equals the top, and single bubbles also hide the merge
            // flag and split strip.
            if(node.isMultiple()){
                boolean isRemoved = false;
                if(node.isSmartMerged()){
                    isRemoved = true;
                }else if(!selectMode && !multiSelectMode){
                    isRemoved = true;
                }
                if(isRemoved){
                    float extra = res.getDimension(R.dimen.chatlist_splitsms_topmargin)
                        + res.getDimension(R.dimen.chatlist_splitsms_textsize)
                        + res.getDimension(R.dimen.chatlist_splitsms_bottommargin);
                    holder.content.setPadding(mleft, mtop, mright, (int)extra);
                }else{
                    holder.content.setPadding(mleft, mtop, mright, mtop);
                }
            }else{
                holder.content.setPadding(mleft, mtop, mright, mtop);
                holder.smartMergeFlag.setVisibility(View.GONE);
                holder.splitSmsView.setVisibility(View.GONE);
            }

            ChatUiHelper.bindDialLabel(holder.simIndicator, node.status, showSimInfo, node.simId);

            ChatUiHelper.bindMsgIndicator(holder.msgIndicator, threadType == TelNode.TYPE_GROUP, node);

            // For outgoing group messages that have sent members, a line lists the recipients
            // after a gray prefix and is kept within the bubble width.
            if(type == 1){
                TextView recipientsDetails = (TextView)convertView.findViewById(R.id.tv_group_recipients);
                if(threadType == TelNode.TYPE_GROUP && node.getSentCount() > 0){
                    SpannableString sentSuccess = new SpannableString("已成功发送给: " + node.contactName);
                    ForegroundColorSpan span = new ForegroundColorSpan(0xFFA9A9A9);
                    sentSuccess.setSpan(span, 0, "已成功发送给: ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recipientsDetails.setText(sentSuccess);
                    recipientsDetails.setMaxWidth(bubbleMaxWidth);
                    recipientsDetails.setVisibility(View.VISIBLE);
                }else{
                    recipientsDetails.setVisibility(View.GONE);
                }
            }

            // Left rows slide the whole row in, and right rows slide only the selection mark, by
            // the selection column width over 500 ms.
            if(multiSelectMode && selectionAnimating){
                float width = res.getDimension(R.dimen.chatlist_selection_width) + res.getDimension(R.dimen.chatlist_selection_marginLeft);
                TranslateAnimation move = new TranslateAnimation(-width, 0, 0, 0);
                move.setDuration(500);
                if(type == 0){
                    convertView.startAnimation(move);
                }else if(type == 1){
                    holder.selectionIndicator.startAnimation(move);
                }
            }

            // Outgoing bubbles show the owner avatar; incoming ones were loaded from the contact
            // above.
            if(node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX && defaultAvatar != null){
                holder.avatar.setImageBitmap(defaultAvatar);
            }
            return convertView;
        }

        // Bubbles are never grouped with their neighbours.
        private boolean isSameGroup(int position1, int position2) {
            return false;
        }

        /**
         * Reads items, not displayItems, at the same index.
         */
        private String getBodyAt(int position) {
            return ((MergedMsgNode) items.get(position)).body;
        }

        /**
         * Widest body among the position and its grouped neighbours, plus padding, capped at
         * bubbleMaxWidth; a single body already too wide returns the cap at once. A null body
         * gives 0, which leaves the width unchanged.
         */
        private int measureBubbleWidth(int position, TextPaint pt) {
            String body = getBodyAt(position);
            if (body == null) {
                return 0;
            }
            int widest = (int) pt.measureText(body);
            if (widest + horizontalPadding > bubbleMaxWidth) {
                return bubbleMaxWidth;
            }
            int count = items.size();
            for (int i = position + 1; i < count; i++) {
                if (!isSameGroup(i - 1, i)) break;
                String next = getBodyAt(i);
                if (next == null) break;
                int width = (int) pt.measureText(next);
                widest = widest > width ? widest : width;
            }
            for (int i = position - 1; i >= 0; i--) {
                if (!isSameGroup(i, i + 1)) break;
                String previous = getBodyAt(i);
                if (previous == null) break;
                int width = (int) pt.measureText(previous);
                widest = widest > width ? widest : width;
            }
            int preferred = widest + horizontalPadding;
            return preferred > bubbleMaxWidth ? bubbleMaxWidth : preferred;
        }

        /**
         * Colors only the first occurrence; for example "abc123" with "123" colors indexes 3 to 6.
         * Text without the keyword comes back unstyled.
         */
        private SpannableStringBuilder highlightKeyword(String text, String keyword) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            int i = text.indexOf(keyword);
            int j = i + keyword.length();
            if (i >= 0 && j <= text.length()) {
                int color = Color.parseColor("#00f0ff");
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                ssb.setSpan(colorSpan, i, j, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }

        /**
         * Marks failed rows so getView never reuses them.
         */
        class PlaceholderView extends View {
            public PlaceholderView(Context context) {
                super(context);
            }
        }
    }

    /**
     * Holds the activity weakly so a queued send does not keep it alive; if the activity is gone
     * by then, the text is not sent.
     */
    private static class SendDelayHandler extends Handler {

        private WeakReference<ChatListActivity> activityRef;
        private String pendingText;
        private int pendingSimIndex;

        SendDelayHandler(ChatListActivity activity, String pendingText, int pendingSimIndex){
            activityRef = new WeakReference<ChatListActivity>(activity);
            this.pendingText = pendingText;
            this.pendingSimIndex = pendingSimIndex;
        }

        @Override
        public void handleMessage(Message msg){
            ChatListActivity activity = activityRef.get();
            if(activity != null){
                activity.sendMsgOnFirstLoading(pendingText, pendingSimIndex);
            }
        }
    }

    /**
     * Main-thread side of the load tasks. Message 100 carries a LoadResult, 101 a draft, 102
     * counter increments in arg1, arg2 and an optional Integer, and 103 a select-all toggle.
     */
    static class ChatMessageHandler extends Handler {
        private ChatListActivity activity;
        private ChatListView listView;
        public ChatMessageHandler(ChatListActivity activity, ChatListView listView){
            this.activity = activity;
            this.listView = listView;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 100){
                LoadResult result = (LoadResult) msg.obj;
                // Paging state is updated before the items, so the next scroll load starts from
                // these values.
                listView.loadedNodes = result.loadedNodes;
                listView.beforeTime = result.beforeTime;
                listView.allLoaded = result.allLoaded;

                if(result.isInitial){
                    listView.setItems(result.items, result.position);
                    listView.markFirstLoadDone();
                    // The pending text is sent 800 ms later and cleared at once, so it goes out
                    // only once, whichever load result comes first.
                    if(!TextUtils.isEmpty(listView.pendingSendText)){
                        SendDelayHandler delayer = new SendDelayHandler(activity, listView.pendingSendText, listView.simIndex);
                        listView.pendingSendText = null;
                        delayer.sendEmptyMessageDelayed(0, 800);
                    }
                }else{
                    listView.prependItems(result.direction, result.items);
                    if(!TextUtils.isEmpty(listView.pendingSendText)){
                        SendDelayHandler delayer = new SendDelayHandler(activity, listView.pendingSendText, listView.simIndex);
                        listView.pendingSendText = null;
                        delayer.sendEmptyMessageDelayed(0, 800);
                    }
                }
            }else if(msg.what == 101){
                MsgNode draft = (MsgNode) msg.obj;
                activity.setDraft(draft);
            }else if(msg.what == 102){
                // A missing or non-Integer obj counts as 0.
                int unknown = (msg.obj instanceof Integer) ? ((Integer) msg.obj).intValue() : 0;
                listView.updateCounts(msg.arg1, msg.arg2, unknown);
            } else if(msg.what == 103){
                listView.toggleAllLoaded();
            }
        }
    }

    /**
     * With everything loaded, the current items go to PendingTickets at once. Otherwise a
     * TrainTicket MergeTask runs first while the dialog shows.
     */
    void onTrainTicketClick() {
        if (allLoaded) {
            PendingTickets.tickets = items;
            openTrainTickets();
            return;
        }
        trainLoadingDialog = new LoadingDialog(getContext(), this);
        trainLoadingDialog.show();

        int simId = threadData.getPrimaryId();
        ChatListCallbacks.VrLoadHandler handler = new ChatListCallbacks.VrLoadHandler(this,
                MergeType.TrainTicket);
        MergeTask mergeTask = new MergeTask(getContext(), handler, simId,
                threadData.getPrimaryAddress(), MergeType.TrainTicket);
        ThreadPools.singleThreadPool.execute(mergeTask);
    }

    private void openTrainTickets() {
        Context context = getContext();
        Intent intent = new Intent();
        intent.setClass(context, TrainTicketsActivity.class);
        context.startActivity(intent);
    }

    boolean isTrainLoading() {
        return trainLoadingDialog != null;
    }

    void dismissTrainLoading() {
        if(trainLoadingDialog != null){
            trainLoadingDialog.dismiss();
            trainLoadingDialog = null;
        }
    }

    /**
     * Acts only while the loading dialog is still shown, so a result that arrives after
     * dismissTrainLoading is ignored. Merged tickets come before the current items.
     */
    void onTrainListReady(ArrayList<MergedMsgNode> mergedItems, MergeType type) {
        if(trainLoadingDialog != null){
            trainLoadingDialog.dismiss();
            trainLoadingDialog = null;

            if(type == MergeType.TrainTicket){
                List<ThreadItem> all = new ArrayList<ThreadItem>();
                all.addAll(mergedItems);
                all.addAll(items);
                PendingTickets.tickets = all;
                openTrainTickets();
            }
        }
    }

    /**
     * Points the bank manager at this thread's contact before opening the transactions for the
     * chosen number and date.
     */
    @Override
    public void onTimedSelect(String num, long date) {
        BankCardManager manager = BankCardManager.getInstance();
        manager.setCurrentNode(threadData.getPrimaryNode());
        manager.openTransactions(this.getContext(), num, date);
    }

    /** Opens the bank cards found in this thread. */
    void onVoiceClick() {
        // Before the first load finishes, a toast is shown instead.
        if(firstLoadDone){
            BankCardManager.getInstance().openBankCards(this.getContext(), threadData.getPrimaryNode());
        }else{
            Toast.makeText(getContext(), "正在加载短信", Toast.LENGTH_LONG).show();
        }
    }
}
