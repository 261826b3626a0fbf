/*
 * Loads one call session's chat messages into a recycler list and handles the call's audio
 * recording, hang-up and caller-address tags, sending most results to the UI as EventBus events.
 * getDatas puts the session's head message at the top of the list once, then appends fetched
 * messages. While the refresh flag is on, getTime asks only for messages after the last shown one,
 * and timer4RefreshData posts RefreshDataCancel every two seconds. When a polled reply's first
 * message has no content and status "ended", polling stops and a HangUpEvent is posted.
 * getRecordInfo opens a disk cache and fetches the record detail, and getSoundFile then gives a
 * cached local path or the remote URL while the audio downloads in the background.
 */
package com.sg.quaririo.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.callback.ResultCallback;
import com.sg.quaririo.R;
import com.sg.quaririo.event.CallItemEvent;
import com.sg.quaririo.event.RecordProgressEvent;
import com.sg.quaririo.event.SoundPathEvent;
import com.sg.quaririo.playback.base.AudioPlayer;
import com.sg.quaririo.model.CallRecord;
import com.sg.quaririo.model.ChatMessage;
import com.sg.quaririo.model.PhoneAddressInfo;
import com.sg.quaririo.model.PhoneAddressPosition;
import com.sg.quaririo.net.AddressRequest;
import com.sg.quaririo.net.CallRecordDetailRequest;
import com.sg.quaririo.net.ChatMessageListRequest;
import com.sg.quaririo.net.HangUpCallRequest;
import com.sg.quaririo.util.CommonUtils;
import com.sg.quaririo.util.DiskCache;
import com.evrovan.activity.BaseActivity;
import com.evrovan.adapter.BaseRecyclerViewAdapter;
import com.evrovan.adapter.ListAdapter;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.callback.RecyclerDataListener;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ThreadPoolUtils;
import com.lormetec.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PhoneChatMessagePresenter extends BaseRefreshPresenter {

    private final static String TAG = "PhoneChatMessagePresenter";

    private final static String PHONE_MSG_CACHE = "phone_assistant_chat_message";
    /**
     * Reopened on every getRecordInfo call and set to null if opening fails, in which case
     * getSoundFile skips the lookup and returns the remote URL.
     */
    private DiskCache mSoundDiskCache;

    /**
     * Resolved lazily as the "sound" cache directory and created if it does not exist yet.
     */
    private File mSoundCacheDir;

    /**
     * Holds only the ChatMessage given to the constructor; it is inserted at the top of the
     * adapter when the adapter is empty, so repeated loads do not duplicate it.
     */
    private List<Object> listHead = new ArrayList<Object>();

    /**
     * Volatile because pool threads in timer4RefreshData read it while callers and the main-thread
     * callback write it.
     */
    private volatile boolean isRefresh = false;

    /**
     * Taken from the head message and sent by the message-list, hang-up and record-detail
     * requests.
     */
    private String sessionID;

    /**
     * Set when the record-detail request succeeds and cleared when it fails.
     */
    private CallRecord recordInfo;

    /**
     * The message must be non-null, since its session id is read here.
     */
    public PhoneChatMessagePresenter(RecyclerDataListener listener, ChatMessage chatMessage) {
        super(listener);
        listHead.add(chatMessage);
        sessionID = chatMessage.getSessionId();
    }

    @Override
    protected boolean needNetRefresh() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refreshData(BaseActivity activity) {
        super.refreshData(activity);
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    protected void getDatas(final BaseActivity activity, final boolean forceRefresh) {
        // Cache is enabled, and the callback runs on the main thread because of
        // CallbackThreadMode.MAIN.
        ChatMessageListRequest chatMessageListRequest = new ChatMessageListRequest();
        chatMessageListRequest.setSessionId(sessionID);
        chatMessageListRequest.setCacheEnabled(true);
        Bundle mBundle = new Bundle();
        // "from_time" is empty unless polling is on and the list ends with a ChatMessage, so only
        // polling asks from the newest shown time.
        mBundle.putString("from_time", getTime());
        chatMessageListRequest.setBundle(mBundle);
        chatMessageListRequest.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                List<ChatMessage> list = null;
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    list = (List<ChatMessage>) objs[0];
                    Logger2.log(TAG, Logger2.enabled ? "LIST.SIZE = " + list.size() : "");
                }
                RecyclerDataListener iView = mIViewRef.get();
                if (iView != null) {
                    BaseRecyclerViewAdapter adapter = iView.getAdapter();
                    if (adapter != null) {
                        if (list != null) {
                            // On the first successful load the adapter is empty, so the head
                            // message goes in before the fetched messages.
                            if (adapter.getDataList().size() == 0) {
                                adapter.insertListAtFirst(listHead);
                            }
                            // Only the first element decides. If it has content, the whole list is
                            // appended. If it has empty content and status "ended" while polling,
                            // polling stops and a HangUpEvent carries that message. The same reply
                            // after polling has stopped adds nothing.
                            if (list.size() > 0 && !TextUtils.isEmpty(list.get(0).getContent())) {
                                adapter.appendList(list);
                            } else if (list.size() > 0 && "ended".equals(list.get(0).getStatus()) && isRefresh()) {
                                setRefresh(false);
                                EventBus.getDefault().post(new HangUpEvent(list.get(0)));
                            }
                        }
                        // Runs even when the reply held no list, so the view is redrawn after
                        // every successful call.
                        adapter.notifyDataSetChanged();
                    }
                    // The pull-down indicator is dismissed after every success while the view is
                    // attached.
                    mIViewRef.get().onPulldownDataCancel();
                }
            }

            @Override
            public void onFailure(Object... objs) {
                RecyclerDataListener iView = mIViewRef.get();
                if (iView != null) {
                    // With no network the pull-down is cancelled; with a network the server is
                    // blamed and the view gets the failure state.
                    if (!NetworkUtil2.isNetworkAvailable(iView.getBaseActivity())) {
                        ToastUtils.showToast(iView.getBaseActivity(), iView.getBaseActivity().getString(R.string.connect_network_todo));
                        iView.onPulldownDataCancel();
                    } else {
                        ToastUtils.showToast(iView.getBaseActivity(), iView.getBaseActivity().getString(R.string.server_error));
                        iView.onPulldownDataFail();
                    }
                }
            }
        });
        chatMessageListRequest.get(CallbackThreadMode.MAIN, activity);
    }

    /**
     * Returns the time of the adapter's last item when polling is on. With only the head message
     * shown, that is the head message's own time. Otherwise it returns an empty string.
     */
    private String getTime() {
        if (mIViewRef.get() != null && isRefresh) {
            ListAdapter adapter = mIViewRef.get().getAdapter();
            if (adapter != null) {
                List<Object> list = adapter.getDataList();
                if (list != null && list.size() > 0) {
                    Object obj = list.get(list.size() - 1);
                    if (obj instanceof ChatMessage) {
                        return ((ChatMessage) obj).getTime();
                    }
                }
            }
        }
        return "";
    }


    /**
     * Sends a form content-type header with a "{}" body. Success posts CallItemEvent and failure
     * is ignored. The view reference must still be set, since it is read without a check.
     */
    public void HangUp() {
        HangUpCallRequest request = new HangUpCallRequest();
        request.setSessionId(sessionID);
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        request.setHeaders(header);
        request.setBody("{}");
        request.setCallback(new ResultCallback() {

            @Override
            public void onSuccess(Object... objs) {
                EventBus.getDefault().post(new CallItemEvent());
            }

            @Override
            public void onFailure(Object... objs) {

            }
        });
        request.post(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());

    }

    /**
     * Prepares the disk cache with a limit of 10 * 1024 * 1024 = 10,485,760 bytes, then fetches
     * the record detail. On success the request's own record info, not the callback arguments,
     * gives the sound path posted in SoundPathEvent.
     */
    public void getRecordInfo() {
        if (mSoundCacheDir == null) {
            mSoundCacheDir = CommonUtils.getCacheFile(mIViewRef.get().getBaseActivity(), "sound");
        }
        if (!mSoundCacheDir.exists()) {
            mSoundCacheDir.mkdirs();
        }

        try {
            mSoundDiskCache = DiskCache.open(mSoundCacheDir, 1, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            mSoundDiskCache = null;
        }

        CallRecordDetailRequest request = new CallRecordDetailRequest();
        request.setSessionId(sessionID);
        request.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                if (request.getRecordInfo() != null) {
                    recordInfo = request.getRecordInfo();
                    String path = getSoundFile(recordInfo);
                    Logger2.log(TAG, Logger2.enabled ? "path = " + path : "");
                    EventBus.getDefault().post(new SoundPathEvent(path));
                }
            }

            @Override
            public void onFailure(Object... objs) {
                recordInfo = null;
            }
        });
        request.get(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
    }

    /**
     * The cache key is the MD5 of the sound URL. On a hit, the path of the entry's value 0 is
     * returned. On a miss or a lookup IOException, a background download is scheduled and the
     * remote URL is returned, so playback can start at once and a later call finds the local file.
     */
    private String getSoundFile(final CallRecord record) {
        String key = CommonUtils.md5(record.getSoundUrl());
        if (mSoundDiskCache != null) {
            try {
                DiskCache.Snapshot snapshot = this.mSoundDiskCache.get(key);
                if (snapshot != null) {
                    return snapshot.getPath(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                saveCache(record);
            }
        });
        return record.getSoundUrl();
    }

    /**
     * Runs on a pool thread. Nothing is written when edit gives no editor. The entry is committed
     * only after a complete download and aborted otherwise, and the cache is flushed in both
     * cases. Any exception is printed and swallowed.
     */
    private void saveCache(CallRecord record) {
        try {
            String key = CommonUtils.md5(record.getSoundUrl());
            DiskCache.Editor editor = mSoundDiskCache.edit(key);
            if (editor != null) {
                OutputStream outputStream = editor.newOutputStream(0);

                if (downloadUrlToStream(record.getSoundUrl(), outputStream)) {
                    editor.commit();
                } else {
                    editor.abort();
                }
                mSoundDiskCache.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Copies the URL's body into the given stream with 1 MB buffers and returns true only if no
     * IOException occurs. The finally block closes the buffered output, and so the editor stream,
     * before saveCache commits.
     */
    private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 1024 * 1024);
            out = new BufferedOutputStream(outputStream, 1024 * 1024);

            byte[] buf = new byte[1024 * 1024];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }

            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Posts the player's position every 200 ms until it stops playing; a null player posts
     * nothing. Each call starts its own loop on the pool, and an interrupt ends it quietly.
     */
    public void timer(final AudioPlayer player) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (player != null && player.isPlaying()) {
                        EventBus.getDefault().post(new RecordProgressEvent(player.getPosition()));
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {

                }
            }
        });
    }

    /**
     * Sleeps 2000 ms per round and checks the flag again after waking, so a setRefresh(false)
     * during the sleep stops it without one more event. Each call starts a separate loop.
     */
    public void timer4RefreshData() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRefresh) {
                        Thread.sleep(1000 * 2);
                        if (isRefresh) {
                            EventBus.getDefault().post(new RefreshDataCancel());
                        }
                    }
                } catch (InterruptedException e) {

                }
            }
        });

    }

    @SuppressWarnings("unchecked")
    public void getAddress(String address) {
        AddressRequest addressRequest = new AddressRequest();
        addressRequest.setPhoneNumber(address);
        addressRequest.setCacheEnabled(false);
        addressRequest.setCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                AddressTag addressTag = new AddressTag();
                if (objs != null && objs.length > 0 && objs[0] instanceof List) {
                    List<PhoneAddressInfo> list = (List<PhoneAddressInfo>) objs[0];
                    Logger2.log(TAG, Logger2.enabled ? "LIST.SIZE = " + list.size() : "");
                    for (PhoneAddressInfo info : list) {
                        List<PhoneAddressPosition> positions = info.getPositions();
                        if (positions != null && !positions.isEmpty()) {
                            for (PhoneAddressPosition position : positions) {
                                // The inner breaks leave the position loop once both flags are
                                // set, and the check below then leaves the outer loop.
                                if (position.isWaimai()) {
                                    addressTag.setTakeaway(true);
                                    if (addressTag.isExpress()) {
                                        break;
                                    }
                                }
                                if (position.isKuaidi()) {
                                    addressTag.setExpress(true);
                                    if (addressTag.isTakeaway()) {
                                        break;
                                    }
                                }
                            }
                            if (addressTag.isTakeaway() && addressTag.isExpress()) {
                                break;
                            }
                        }
                    }
                }
                EventBus.getDefault().post(addressTag);
            }

            @Override
            public void onFailure(Object... objs) {
                // A both-false tag is posted only when the network is up; offline failures post
                // nothing.
                if (NetworkUtil2.isNetworkAvailable(mIViewRef.get().getBaseActivity())) {
                    AddressTag tag = new AddressTag();
                    tag.setExpress(false);
                    tag.setTakeaway(false);
                    EventBus.getDefault().post(tag);
                }
            }
        });
        addressRequest.get(CallbackThreadMode.MAIN, mIViewRef.get().getBaseActivity());
    }

    /**
     * Turning this off ends the polling loop on its next check and makes getTime return an empty
     * string.
     */
    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Carries the "ended" message that stopped polling.
     */
    public class HangUpEvent {

        public ChatMessage chatMessage;

        public HangUpEvent(ChatMessage chatMessage) {
            this.chatMessage = chatMessage;
        }
    }

    /**
     * Empty marker posted by the polling loop every two seconds.
     */
    public class RefreshDataCancel {

    }

    /**
     * Both flags default to false, which is also the result when no position matches.
     */
    public class AddressTag {

        boolean express;

        boolean takeaway;

        public boolean isExpress() {
            return express;
        }

        public boolean isTakeaway() {
            return takeaway;
        }

        public void setExpress(boolean express) {
            this.express = express;
        }

        public void setTakeaway(boolean takeaway) {
            this.takeaway = takeaway;
        }
    }
}
