/*
 * Drives a pull-to-refresh list of call records. getDatas pages records from the server in either
 * direction, anchored on the create time of the first or last loaded record, and feeds the results
 * into the adapter of the view held in mIViewRef, whose get() may return null. Item clicks either
 * open a details screen and mark the record read, or confirm a delete and remove the row once the
 * server agrees. The loaded list is mirrored to a JSON file in the cache directory so a failed
 * first load can still show records. A separate flow picks the active banner with the highest
 * priority, downloads its image and posts it over EventBus, while isBannerShow tells the click
 * paths to shift positions by one.
 */
package com.sg.quaririo.ui.presenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sg.quaririo.R;
import com.sg.quaririo.net.CallRecordDetailRequest;
import com.sg.quaririo.net.CallRecordListRequest;
import com.sg.quaririo.net.DeleteCallRecordRequest;
import com.sg.quaririo.net.HangUpCallRequest;
import com.sg.quaririo.net.MarkCallRecordReadRequest;
import com.sg.quaririo.net.BannerInfoRequest;
import com.sg.quaririo.util.PreferenceUtil2;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.network.request.RequestHelper;
import com.sg.quaririo.ui.activity.PhoneCallDetailsActivity;
import com.sg.quaririo.ui.fragment.QuariRioListFragment;
import com.sg.quaririo.views.CustomDialog;
import com.sg.quaririo.model.BannerInfo;
import com.sg.quaririo.model.CallRecord;
import com.callback.ResultCallback;
import com.evrovan.callback.RecyclerDataListener;
import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.view.SlideRecyclerView;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.apt.service.http.Listener;
import com.lormetec.util.FileUtils;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.StringUtils;
import com.lormetec.util.ThreadPoolUtils;
import com.lormetec.util.ToastUtils;
import com.lormetec.util.DeviceCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuariRioListPresenter extends BaseRefreshPresenter {
    private static final String TAG = "QuariRioListPresenter";
    /**
     * Set from outside through setBannerShow; when true, the recycler has one extra row ahead of
     * the records, so click positions are one larger than data indexes and are reduced by one
     * before indexing the data list.
     */
    private boolean isBannerShow = false;
    /**
     * Guards against opening the details page twice from quick taps. It is reset from a pool
     * thread in setPhoneRecordRead, so volatile makes that write visible to the main thread that
     * reads it.
     */
    private volatile boolean isOpenActivity = false;
    /**
     * Holds whichever confirmation dialog was built last, so cancelDialog can close it from any
     * button handler and drop the reference.
     */
    private Dialog dialog = null;
    public QuariRioListPresenter(RecyclerDataListener iView) {
        super(iView);
    }
    @Override
    protected boolean needNetRefresh() {
        return false;
    }

    /**
     * Builds one page request for the bound number. isPrev fetches records newer than the first
     * loaded one and inserts them at the top; otherwise records older than the last loaded one are
     * appended.
     */
    @Override
    protected void getDatas(final BaseActivity baseActivity, final boolean isPrev) {
        final CallRecordListRequest request = new CallRecordListRequest();
        request.setNumber(bindNumber(baseActivity));
        // The request-level cache is turned off; the fallback for a failed load is the file
        // written by saveCache and read back in onFailure.
        request.setCacheEnabled(false);
        Bundle bundle = new Bundle();
        // Anchors the page on a loaded record's create time, or on an empty string when the
        // adapter has no records yet.
        String time = getTime(isPrev);
        bundle.putString("from_time", time);
        // Page size of thirty records per request.
        bundle.putString("count", "30");
        bundle.putString("action", isPrev ? "prev" : "next");
        request.setBundle(bundle);
        request.setCallback(new ResultCallback(){
            @Override
            public void onSuccess(Object... objects) {
                List resultList = null;
                // Only a List in the first slot counts as data; any other payload leaves
                // resultList null, so nothing is added, but the page counter and the received
                // callbacks below still run.
                if (null != objects && objects.length > 0 && objects[0] instanceof List) {
                    resultList = (List) objects[0];
                    Logger2.log(TAG, Logger2.enabled ? "LIST.SIZE = " + resultList.size() : "");
                }
                RecyclerDataListener iView = mIViewRef.get();
                if (null != iView) {
                    BaseRecyclerViewAdapter adapter = iView.getAdapter();
                    if (null != adapter) {
                        if (null != resultList) {
                            if (isPrev) {
                                // The "no new data" toast only appears when a pull-down brings
                                // back nothing while records are already shown; an empty first
                                // load stays silent.
                                if (resultList.size() == 0 && adapter.getItemCount() > 0) {
                                    ToastUtils.showToast(iView.getBaseActivity(), R.string.phone_assistant_has_no_new_date);
                                }
                                adapter.insertListAtFirst(resultList);
                            } else {
                                adapter.appendList(resultList);
                            }
                        }
                        // Incremented on every success that reaches a live adapter, including when
                        // resultList is null.
                        mCurrentPage++;
                        adapter.notifyDataSetChanged();
                    }
                    if (isPrev) {
                        // A pull-down is reported finished when the server says there is at most
                        // one page, e.g. getMaxPage() of 1 gives isFinished true and 3 gives
                        // false.
                        int totalPage = request.getMaxPage();
                        isFinished = totalPage <= 1;
                        iView.onPulldownDataReceived(isFinished);
                    } else {
                        // The pull-up callback takes the inverse of hasMore, so true means no
                        // further pages remain.
                        iView.onPullupDataReceived(request.hasMore() ? false : true);
                    }
                }

            }

            // Failures first try the file cache, and only when the list is empty; otherwise they
            // are reported as a network problem or a server error, depending on connectivity.
            @Override
            public void onFailure(Object... objects) {
                RecyclerDataListener iView = mIViewRef.get();
                if (null != iView) {
                    ListAdapter adapter = iView.getAdapter();
                    // Cached records are shown only when nothing is displayed yet, so a failed
                    // refresh never doubles rows already on screen.
                    if (null != adapter && adapter.getItemCount() == 0) {
                        List list = readCache();
                        if (list.size() > 0) {
                            adapter.appendList(list);
                            // After showing cached data the list is marked as not finished so the
                            // user can pull again once the network recovers, and the method
                            // returns without the cancel or fail callbacks.
                            isFinished = false;
                            iView.onPulldownDataReceived(isFinished);
                            QuariRioUserConfigPresenter.showErrorMessage(mIViewRef.get().getBaseActivity());
                            return;
                        }
                    }
                    // Without a network the pull is cancelled rather than failed, and a prompt to
                    // connect is shown; with a network the failure is treated as a server error.
                    if (!NetworkUtil2.isNetworkAvailable(iView.getBaseActivity())) {
                        if (isPrev) {
                            iView.onPulldownDataCancel();
                        } else {
                            iView.onPullupDataCancel();
                        }
                        ToastUtils.showToast(iView.getBaseActivity(), R.string.connect_network_todo);
                    } else {
                        if (isPrev) {
                            iView.onPulldownDataFail();
                        } else {
                            iView.onPullupDataFail();
                        }
                        ToastUtils.showToast(iView.getBaseActivity(), R.string.server_error);
                    }
                }
            }
        });
        request.get(CallbackThreadMode.MAIN, baseActivity);
    }

    /**
     * Returns the create time of the first record for a pull-down or of the last record for a
     * pull-up, relying on the list being kept in create-time order by insertListAtFirst and
     * appendList. An empty or missing list, or a non-CallRecord at that end, gives an empty
     * string.
     */
    private String getTime(boolean isPrev) {
        if (null != mIViewRef.get()) {
            ListAdapter adapter = mIViewRef.get().getAdapter();
            if (adapter != null) {
                List dataList = adapter.getDataList();
                if (dataList != null && dataList.size() > 0) {
                    Object obj;
                    if (isPrev) {
                        obj = dataList.get(0);
                    } else {
                        obj = dataList.get(dataList.size()-1);
                    }
                    if (obj instanceof CallRecord) {
                        return ((CallRecord) obj).getCreateTime();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the listener that handles both a tap on a whole row and a tap on the row's delete
     * control, resolving the tapped row to its CallRecord first.
     */
    @Override
    public ItemClickListener createClicklistener() {
        return new ItemClickListener() {
            @Override
            public void onItemClick(final int position, final int type, int extraViewId) {
                Logger2.log(TAG, Logger2.enabled ? "onItemClick position = " + position : "");
                // 4097: whole item clicked, 4098: delete view clicked
                if (type == 4097) {
                    if (mIViewRef.get() instanceof QuariRioListFragment) {
                        RecyclerView rv = ((QuariRioListFragment) mIViewRef.get()).getRV();
                        // While the slide menu of a row is open, a tap on the row is ignored so
                        // closing the menu does not also open the details page.
                        if (rv instanceof SlideRecyclerView) {
                            boolean menuOpen = ((SlideRecyclerView) rv).isMenuOpen();
                            if (menuOpen)
                                return;
                        }
                    }
                }
                CallRecord record = null;
                if (null != mIViewRef.get()) {
                    ListAdapter adapter = mIViewRef.get().getAdapter();
                    Object obj = null;
                    if (adapter != null) {
                        // With the banner shown, recycler position 1 is data index 0, so position
                        // 0 maps to index -1 and is not a CallRecord; the null check below then
                        // drops the click.
                        if (isBannerShow) {
                            obj = adapter.getItemPosition(position - 1);
                        } else {
                            obj = adapter.getItemPosition(position);
                        }
                    }
                    if (obj instanceof CallRecord) {
                        record = (CallRecord) obj;
                    }
                }
                if (null == record) {
                    return;
                }
                Logger2.log(TAG, Logger2.enabled ? "type = " + type + ", record read = " + record.isRead() : "");
                if (type == 4097) {
                    // Builds a query string for the ping-back with the record's read flag, number,
                    // label and summary, using empty strings for null fields.
                    StringBuilder sb = new StringBuilder();
                    sb.append("call_list_cell_ch=1")
                        .append("&extra1=").append(record.isRead() ? "1" : "0")
                        .append("&extra2=").append(record.getNumber() == null ? "" : record.getNumber())
                        .append("&extra3=").append(record.getLabel() == null ? "" : record.getLabel())
                        .append("&extra7=").append(record.getSummary() == null ? "" : record.getSummary());
                    CommonUtils.sendPingback(sb.toString(), 1, mIViewRef.get().getBaseActivity());

                    // The data index is passed on, because notifyItemChanged goes to the list's
                    // own adapter, whose positions don't count the banner.
                    setPhoneRecordRead(isBannerShow ? position - 1 : position, record);
                } else if (type == 4098) {
                    // A record whose call has not ended cannot be deleted; the user gets an
                    // informational dialog instead of the confirmation.
                    if (record.isCallEnded()) {
                        // The raw recycler position is passed on here; deleteRecord converts it to
                        // a data index when the banner is shown.
                        showDeleteDialog(position, record);
                    } else {
                        showDisDeleteDialog();
                    }
                }

            }
        };
    }
    /**
     * Opens the details page for a record with request code 100 and, if the record is unread, asks
     * the server to mark it read. The local read flag changes only after the server confirms, and
     * position must be a data index because notifyItemChanged goes to the list's adapter.
     */
    private void setPhoneRecordRead(final int position, final CallRecord record) {
        // A second tap inside the guard window does nothing at all, including no mark-read
        // request.
        if (!isOpenActivity) {
            isOpenActivity = true;
            Intent intent = new Intent(mIViewRef.get().getBaseActivity(), PhoneCallDetailsActivity.class);
            intent.putExtra("PHONE_LABEL", record.getLabel());
            intent.putExtra("PHONE_CREATE_TIME", record.getCreateTime());
            intent.putExtra("CALLING_NUMBER", record.getNumber());
            intent.putExtra("SESSION_ID", record.getSessionId());
            intent.putExtra("PHONE_CALL_STATE", record.isCallEnded());
            intent.putExtra("PHONE_SUMMARY", record.getSummary());
            intent.putExtra("PHONE_CONTACT_NAME", record.getContactName());

            // Request code 100 identifies this launch when the details page returns a result to
            // the hosting activity.
            mIViewRef.get().getBaseActivity().startActivityForResult(intent, 100);
            Logger2.log(TAG, Logger2.enabled ? "startActivity record.isRead() = " + record.isRead() : "");
            if (!record.isRead()) {
                MarkCallRecordReadRequest recordRead = new MarkCallRecordReadRequest();
                recordRead.setSessionId(record.getSessionId());
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                recordRead.setHeaders(headers);
                // The mark-read call is sent as a form-encoded post with an empty JSON object as
                // body; the session id set above identifies the record.
                recordRead.setBody("{}");
                recordRead.setCallback(new ResultCallback() {
                    @Override
                    public void onSuccess(Object... objects) {
                        // A failed mark-read leaves the record unread, so the next open of the
                        // details page sends the request again.
                        if (null != mIViewRef.get()) {
                            record.setRead(true);
                            ListAdapter adapter = mIViewRef.get().getAdapter();
                            if (null != adapter) {
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object... objects) {

                    }
                });
                recordRead.post(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
            }

            // blocks reopening the details page for a short while
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DeviceCompat.sleep(500L);
                    isOpenActivity = false;
                }
            });
        }
    }
    /**
     * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
     */
    private void cancelDialog() {
        if (null != dialog) {
            dialog.cancel();
            dialog = null;
        }
    }
    /**
     * Shows the delete confirmation. Cancel only closes it; confirm either warns about the missing
     * network and closes, or starts deleteRecord and leaves the dialog open until the delete
     * request answers.
     */
    private void showDeleteDialog(final int position, final CallRecord record) {
        dialog = new CustomDialog.Builder(mIViewRef.get().getBaseActivity())
                .cancelTouchout(false)
                .view(R.layout.dialog_layout)
                .style(R.style.MyDialog)
                .setContent(R.id.message, "确定删除该通话吗？")
                .addViewOnclick(R.id.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDialog();
                    }
                })
                .addViewOnclick(R.id.affirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!NetworkUtil2.isNetworkAvailable(mIViewRef.get().getBaseActivity())) {
                            ToastUtils.showToast(mIViewRef.get().getBaseActivity(), R.string.connect_network_todo);
                            cancelDialog();
                        } else {
                            deleteRecord(position, record);
                        }
                    }
                })
                .build();
        dialog.show();
    }
    /**
     * Sends the delete for the record's session id; both outcomes show a toast and close the
     * dialog, and only success removes the row.
     */
    private void deleteRecord(final int position, CallRecord record) {
        final DeleteCallRecordRequest request = new DeleteCallRecordRequest();
        request.setSessionId(record.getSessionId());
        request.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                ToastUtils.showToast(mIViewRef.get().getBaseActivity(), R.string.delete_succ);
                cancelDialog();
                ListAdapter adapter = mIViewRef.get().getAdapter();
                if (null != adapter) {
                    // The row is removed locally only after the server confirms the delete. The
                    // list's own adapter doesn't count the banner, so both calls take the data
                    // index and adapter and view stay in step.
                    int index = isBannerShow ? position - 1 : position;
                    adapter.removeAtPosition(index);
                    adapter.notifyItemRemoved(index);
                }
            }

            @Override
            public void onFailure(Object... objects) {
                ToastUtils.showToast(mIViewRef.get().getBaseActivity(), R.string.delete_fail);
                cancelDialog();
            }
        });
        request.get(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
    }
    /**
     * Shown instead of the delete confirmation while a call is still in progress; the cancel
     * button and divider are hidden so only the close button remains.
     */
    private void showDisDeleteDialog() {
        dialog = new CustomDialog.Builder(mIViewRef.get().getBaseActivity())
                .cancelTouchout(false)
                .view(R.layout.dialog_layout)
                .style(R.style.MyDialog)
                .setVisible(R.id.line, View.GONE)
                .setVisible(R.id.cancel, View.GONE)
                .setContent(R.id.affirm, "关闭")
                .setContent(R.id.message,"正在与来电通话中\n请在通话完成后删除")
                .addViewOnclick(R.id.affirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelDialog();
                    }
                })
                .build();
        dialog.show();
    }
    /**
     * A number counts as bound only when the stored value is non-empty and not the "-1" default
     * that bindNumber returns when nothing was saved.
     */
    public static boolean isBingding(Context context) {
        String number = bindNumber(context);
        if (TextUtils.isEmpty(number) || "-1".equals(number)) {
            return false;
        }
        return true;
    }
    /**
     * Reads the bound phone number from preferences, falling back to "-1" when no value is stored.
     */
    public static String bindNumber(Context context) {
        return (String) PreferenceUtil2.get(context, "PHONE_NUMBER", "-1");
    }
    private static final String PHONE_RECORDS_CACHE = "phone_assistant_records.json";
    /**
     * Serializes every CallRecord in the adapter to a JSON array on a pool thread and writes it to
     * the cache file. An empty list skips the write, so the previous file stays in place.
     */
    public void saveCache() {
        if (null != mIViewRef.get()) {
            final ListAdapter adapter = mIViewRef.get().getAdapter();
            if (null != adapter) {
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        List dataList = adapter.getDataList();
                        if (dataList.size() > 0) {
                            JSONArray array = new JSONArray();
                            for (Object obj : dataList) {
                                if (obj instanceof CallRecord) {
                                    JSONObject jsonObject = CallRecordListRequest.toJson((CallRecord) obj);
                                    if (null != jsonObject) {
                                        array.put(jsonObject);
                                    }
                                }
                            }
                            // The file lives in the adapter context's cache directory under a
                            // fixed name, the same path readCache and removeCach use.
                            FileUtils.writeFile(adapter.getContext().getCacheDir() + File.separator + PHONE_RECORDS_CACHE, array.toString());
                        }
                    }
                });
            }
        }
    }
    /**
     * Clears the cache by writing an empty string, which readCache treats as no data and answers
     * with an empty list.
     */
    public void removeCach() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = mIViewRef.get().getAdapter();
                if (null != adapter) {
                    FileUtils.writeFile(adapter.getContext().getCacheDir() + File.separator + PHONE_RECORDS_CACHE, "");
                }
            }
        });
    }
    /**
     * Parses the cache file back into CallRecord objects with the same request class that produced
     * the JSON. No view, an empty file or a parse error each give an empty list, and records that
     * fail to parse are skipped.
     */
    public List<Object> readCache() {
        // The shared empty list is returned in the no-data cases, so callers only read the result
        // and never add to it.
        List resultList = Collections.EMPTY_LIST;
        if (null != mIViewRef.get()) {
            String data = FileUtils.readFileString(mIViewRef.get().getBaseActivity().getCacheDir() + File.separator + PHONE_RECORDS_CACHE);
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONArray array = new JSONArray(data);
                    if (null != array) {
                        int len = array.length();
                        resultList = new ArrayList(len);
                        for (int i = 0 ; i < len ; i++) {
                            JSONObject object = array.getJSONObject(i);
                            CallRecord record = CallRecordListRequest.parseRecord(object);
                            if (null != record) {
                                resultList.add(record);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }
    private void saveQuariRioRecord(CallRecord record) {
        if (null != record) {
            PreferenceUtil2.putValue(mIViewRef.get().getBaseActivity(), "PHONE_LABEL", record.getLabel());
            PreferenceUtil2.putValue(mIViewRef.get().getBaseActivity(), "PHONE_CREATE_TIME", record.getCreateTime());
            PreferenceUtil2.putValue(mIViewRef.get().getBaseActivity(), "CALLING_NUMBER", record.getNumber());
            PreferenceUtil2.putValue(mIViewRef.get().getBaseActivity(), "SESSION_ID", record.getSessionId());
        }
    }

    /**
     * Fetches banner entries, with the callback on a background thread, then selects one and
     * downloads its image; a failure is ignored and no banner appears.
     */
    public void requestBanner(final BaseActivity activity) {
        BannerInfoRequest request = new BannerInfoRequest();
        request.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // Only a List in the first slot is read; any other payload leaves the banner
                // unchanged.
                if (null != objects && objects[0] instanceof List) {
                    List list = (List) objects[0];
                    final BannerInfo bannerInfo = dealBannerInfo(list);
                    Logger2.log(TAG, Logger2.enabled ? "bannerInfo = " + bannerInfo : "");
                    if (null != bannerInfo) {
                        Logger2.log(TAG, Logger2.enabled ? "IMAGE = " + bannerInfo.getImageUrl() : "");
                        downloadImage(activity, bannerInfo);
                    }
                }
            }

            @Override
            public void onFailure(Object... objects) {

            }
        });
        request.get(CallbackThreadMode.BACKGROUND, activity);
    }

    /**
     * Picks, among the BannerInfo entries whose start and end bounds include the current time, the
     * one with the highest priority; on equal priority the earlier entry wins. For active
     * priorities 2, 5 and 5 the first 5 is returned; with none active the result is null.
     */
    private BannerInfo dealBannerInfo(List list) {
        BannerInfo result = null;
        if (null != list && list.size() > 0) {
            Logger2.log(TAG, Logger2.enabled ? "list.size = " + list.size() : "");
            long time = System.currentTimeMillis();
            for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                Object obj = iterator.next();
                if (obj instanceof BannerInfo) {
                    Logger2.log(TAG, Logger2.enabled ? "START = " + ((BannerInfo) obj).getStartTime() + ", time = " + time + ", END = " + ((BannerInfo) obj).getEndTime() : "");
                    // Both bounds are inclusive and compared with System.currentTimeMillis, so
                    // start and end are treated as epoch milliseconds.
                    if (time >= ((BannerInfo) obj).getStartTime() && time <= ((BannerInfo) obj).getEndTime()) {
                        if (null == result) {
                            result = (BannerInfo) obj;
                        } else {
                            if (((BannerInfo) obj).getPriority() > result.getPriority()) {
                                result = (BannerInfo) obj;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Downloads the banner image into the cache directory and, once it arrives, stores the local
     * path in the banner and posts an event of type 1 carrying it over EventBus. A missing or
     * empty image URL skips the whole step.
     */
    private void downloadImage(final BaseActivity activity, final BannerInfo bannerInfo) {
        if (null != bannerInfo && !StringUtils.isEmpty(bannerInfo.getImageUrl())) {
            Logger2.log(TAG, Logger2.enabled ? "image url = " + bannerInfo.getImageUrl() : "");
            // The file name is the md5 of the image URL, so the same URL always maps to the same
            // cached file path.
            String localPath = CommonUtils.md5(bannerInfo.getImageUrl());
            RequestHelper.downloadFile(bannerInfo.getImageUrl(), activity.getCacheDir() + File.separator + localPath, null, new Listener(){
                @Override
                public void onResponse(Object response, Map map) {
                    onFileDownloaded((String) response, map);
                }
                public void onFileDownloaded(String localPath, Map<String, String> headers) {
                    Logger2.log(TAG, Logger2.enabled ? "DOWNLOAD FILE = " + localPath : "");
                    QuariRioListFragment.EventObj eventObj = new QuariRioListFragment.EventObj();
                    eventObj.type = 1;
                    bannerInfo.setImagePath(localPath);
                    eventObj.msg = bannerInfo;
                    EventBus.getDefault().post(eventObj);
                }
            }, null);
        }
    }
    /**
     * Asks the server to hang up the call for a session, then refreshes that record whether the
     * hang-up succeeded or failed, so the row never keeps showing a live call.
     */
    public void hangUp(final String sessionId) {
        HangUpCallRequest hangUpCallRequest = new HangUpCallRequest();
        hangUpCallRequest.setSessionId(sessionId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        hangUpCallRequest.setHeaders(headers);
        hangUpCallRequest.setBody("{}");
        hangUpCallRequest.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                updateCallState(sessionId);
            }

            @Override
            public void onFailure(Object... objects) {
                updateCallState(sessionId);
            }
        });
        hangUpCallRequest.post(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
    }
    /**
     * Fetches the latest details for a session and hands them to updateRecord on both success and
     * failure, since the row is marked ended either way.
     */
    public void updateCallState(final String sessionId) {
        final CallRecordDetailRequest request = new CallRecordDetailRequest();
        request.setSessionId(sessionId);
        request.setCallback(new ResultCallback(){
            @Override
            public void onSuccess(Object... objects) {
                CallRecord record = request.getRecordInfo();
                updateRecord(sessionId, record);
            }

            @Override
            public void onFailure(Object... objects) {
                CallRecord record = request.getRecordInfo();
                updateRecord(sessionId, record);
            }
        });
        request.get(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
    }

    /**
     * Finds the first record with the given session id, marks it ended and, when details arrived,
     * copies over their label and summary before redrawing the list. Without a match nothing
     * changes.
     */
    private void updateRecord(String sessionId, CallRecord record) {
        if (null != mIViewRef.get()) {
            List list = mIViewRef.get().getAdapter().getDataList();
            if (null != list && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    CallRecord callRecord = (CallRecord) list.get(i);
                    if (callRecord.getSessionId().equals(sessionId)) {
                        // The ended state is set even when no details came back, e.g. after a
                        // failed detail request.
                        callRecord.setState("ended");
                        if (null != record) {
                            callRecord.setLabel(record.getLabel());
                            callRecord.setSummary(record.getSummary());
                        }
                        mIViewRef.get().getAdapter().notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
    /**
     * Exposes the flag that click and delete handling use to subtract the banner row from recycler
     * positions.
     */
    public boolean isBannerShow() {
        return isBannerShow;
    }

    public void setBannerShow(boolean isBannerShow) {
        this.isBannerShow = isBannerShow;
    }
}
