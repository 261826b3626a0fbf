package com.dramelix.os;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dramelix.SmsHelper;
import com.dramelix.bean.MsgNode;
import com.dramelix.service.MsgService;
import com.dramelix.sim.DualSimUtil;
import com.dramelix.util.Logger2;

import java.util.ArrayList;

/**
 * Watches the SMS provider and collects unread inbox rows past the service's last seen id or date
 * into messages, for MsgService to process.
 */
public class SmsObserver extends ContentObserver {

    private static String TAG = "SmsDbObserver";

    public ArrayList<MsgNode> pending = new ArrayList<MsgNode>();
    private Handler handler;
    private MsgService syncCallback;
    private Context context;

    public SmsObserver(Context outer, MsgService ctxt, Handler handler) {
        super(handler);
        this.handler = handler;
        this.syncCallback = ctxt;
        this.context = outer;
    }

    @Override
    public void onChange(boolean boo) {

        Logger2.error(TAG, "onChange maxId=" + syncCallback.lastMsgId + " maxDate=" + syncCallback.lastMsgDate);

        Uri uri = Uri.parse("content://sms/inbox");
        String[] projection = getProjection();
        String sortOrder = "date desc";
        // A row qualifies if unread and either its _id or its date is past the service's last
        // values, so a row with an old id but a newer date still matches.
        String selection = "(read=0 and (_id>" + syncCallback.lastMsgId + " or date>" + syncCallback.lastMsgDate + " ) )";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
            if (cursor != null) {
                Logger2.warn(TAG, "onChange count=" + cursor.getCount());
                // The list is cleared only when the query returns rows; an empty result leaves
                // earlier entries in place.
                if (cursor.getCount() > 0) {
                    pending.clear();
                }
                while (cursor.moveToNext()) {
                    readMessage(cursor);
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, "onChange Break !!!!");
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // With collected rows the service handles them now; otherwise message 1 is rescheduled 1.5
        // s out, removed first so repeated changes leave one pending.
        if (pending.size() > 0) {
            syncCallback.processPendingSms();
        } else {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    private String[] getProjection() {
        String scProjection[] = {
                "_id",
                "thread_id",
                "protocol",
                "read",
                "status",
                "type",
                "date",
                "address",
                "subject",
                "body"
        };

        // On multi-SIM devices with a known column name, that column is added as the eleventh
        // entry so readMessage can read it.
        String simIdColumnName = DualSimUtil.getAddressColumnName(context);

        String projection[] = null;
        if (DualSimUtil.isMultiSimDevice(context) && simIdColumnName != null) {
            int length = scProjection.length + 1;
            projection = new String[length];
            System.arraycopy(scProjection, 0, projection, 0, length - 1);
            projection[length - 1] = simIdColumnName;
        }

        if (projection != null) {
            return projection;
        } else {
            return scProjection;
        }
    }

    private void readMessage(Cursor cursor) {
        // 28800000 ms is 8 h; Math.abs also drops rows dated more than 8 h ahead of the clock.
        long msgRecvDate = cursor.getLong(cursor.getColumnIndex("date"));
        // only messages received within the last 8 hours
        if (Math.abs(System.currentTimeMillis() - msgRecvDate) > 28800000L) {
            return;
        }
        MsgNode node = new MsgNode();
        node.msgId = cursor.getInt(cursor.getColumnIndex("_id"));
        node.date = cursor.getLong(cursor.getColumnIndex("date"));
        node.threadId = cursor.getInt(cursor.getColumnIndex("thread_id"));
        node.bodyType = cursor.getInt(cursor.getColumnIndex("protocol"));
        // Columns don't map by name: read goes to folder, status to subType, type to status.
        node.folder = cursor.getInt(cursor.getColumnIndex("read"));
        node.subType = cursor.getInt(cursor.getColumnIndex("status"));
        node.status = cursor.getInt(cursor.getColumnIndex("type"));
        node.address = cursor.getString(cursor.getColumnIndex("address"));
        node.address = SmsHelper.normalizeAddress(node.address);
        node.body = cursor.getString(cursor.getColumnIndex("body"));

        // Same test as getProjection, so the SIM column is read only when it was projected.
        String simIdColumnName = DualSimUtil.getAddressColumnName(context);

        if (DualSimUtil.isMultiSimDevice(context) && simIdColumnName != null) {
            node.simId = cursor.getInt(cursor.getColumnIndex(simIdColumnName));
        }

        Logger2.error(TAG, "addNode id=" + node.msgId + " date=" + node.date + " addr=" + node.address + " body=" + node.body);
        pending.add(node);
    }

}
