/*
 * Loads the device call log on a background thread and turns it into a CallLogResult. queryCallLog
 * opens the provider cursor sorted newest first, and readCallLogs walks it, filtering and
 * normalizing each row into a CallRecord2 and grouping records by display number. While reading,
 * maybePublishProgress hands throttled, cloned snapshots to setProgress. The final result goes
 * through finishLoad, which sets its status flags, and both progress and final results reach the
 * listener through deliver, which drops them once the task is cancelled.
 */
package com.evrovan.valdatra.app.callrecord;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.SystemClock;
import android.provider.CallLog;
import android.text.TextUtils;

import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.phone.PhoneInfoService;
import com.evrovan.valdatra.app.util.BlockList;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话记录加载任务
 */
final class CallLogLoadTask extends BackgroundTask {

  /**
   * 分批通知中间结果时的单批号码数上限。
   */
  private static int BATCH_SIZE = 22;
  private final Context context;
  private ResultListener listener;
  private PhoneInfoService phoneService;
  /**
   * When false, the slot column is not looked up and every record keeps its default simId.
   */
  private boolean readSimSlot = false;
  /**
   * Uptime deadline for the throttled progress window. -1 means no window has started yet;
   * maybePublishProgress sets it 300 ms ahead each time it opens or renews the window.
   */
  private long nextNotifyTime = -1;

  public CallLogLoadTask(ResultListener listener, Context context, boolean readSimSlot) {
    this.listener = listener;
    this.context = context;
    // Fetched once at construction and used only for missed-call durations.
    this.phoneService = ServiceLocator.getInstance().getService(PhoneInfoService.class);
    this.readSimSlot = readSimSlot;
  }

  @Override
  protected Object doWork() throws Exception {
    return queryCallLog();
  }

  @Override
  protected void onCompletion(Object result, Throwable e, boolean cancelled) {
    finishLoad((CallLogResult) result, e, cancelled);
  }

  @Override
  protected void onProgress(Object progress, int completion, int total) {
    reportProgress((CallLogResult) progress, completion, total);
  }

  /**
   * Reads the cursor from its current position. allCallLogs gets only the first kept record for
   * each display key, which under the newest-first sort is the latest call, while allCallLogsMap
   * collects every kept record under that key. A row that fails lookup or column access is logged
   * and skipped without aborting the load.
   */
  private void readCallLogs(HashMap<String, ArrayList<CallRecord2>> allCallLogsMap,
      ArrayList<CallRecord2> allCallLogs, Cursor cursor, boolean shouldFilterAbnormal) {

    // count counts down every row, skipped ones included, so it reaches 0 on the last cursor row.
    // readCount counts kept records and is reset by maybePublishProgress after a throttled
    // publish.
    int count = cursor.getCount();
    int readCount = 0;

    PhoneNumberInfo numberInfo = null;

    boolean isMeizu = "meizu".equalsIgnoreCase(Build.BRAND);

    String slotColumnName = null;

    if (readSimSlot) {
      slotColumnName = DualSimManager.getInstance().getSimExtraKey();
    }

    // An interrupt or a cancel stops the loop early, leaving the partial data in the collections.
    while (!Thread.currentThread().isInterrupted() && !isCancelled() && cursor.moveToNext()) {

      count--;

      CallRecord2 cr = null;

      String name = null;

      try {
        if (shouldFilterAbnormal) {
          // 存在logtype列时，只读取logtype为100的记录
          int logType =
              cursor.getInt(cursor.getColumnIndexOrThrow("logtype"));

          if (logType != 100) {
            continue;
          }
        }

        String number = cursor.getString(cursor
            .getColumnIndexOrThrow("number"));

        // The lookup result is used three times: to choose the display key, for the missed-call
        // duration, and for the tag info.
        numberInfo = PhoneCallHelper2.getTelephonyService().lookupByNumber(number);

        boolean isMobile =
            (numberInfo.getType() == 3)
                || (numberInfo.getType() == 4)
                || (numberInfo.getType() == 0);

        // The chosen string is the grouping key, so records whose lookup yields the same string
        // share one map entry and one list row; an empty key drops the record.
        if (isMobile && !number.startsWith("+86")
              && !number.startsWith("0086")) {
            name = numberInfo.getNumber();

        } else {
            name = numberInfo.getNormalizedNumber();
        }

        if (TextUtils.isEmpty(name)) {
          continue;
        }

        int type =
            cursor.getInt(cursor.getColumnIndexOrThrow("type"));

        // Types other than incoming, outgoing and missed are folded into REJECTED_TYPE, except 10,
        // which is dropped.
        if (!isCallType(type)) {
          if (type == 10) {
            // 类型为10的记录不予显示
            continue;
          }

          type = CallLog.Calls.REJECTED_TYPE;
        }

        cr = new CallRecord2();

        cr.number = number;
        cr.type = type;
        cr.displayNumber = name;
        cr.time =
            cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        cr.id =
            cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        cr.duration =
            cursor.getLong(cursor.getColumnIndexOrThrow("duration"));

        // getColumnIndex returns -1 when the slot column is absent, in which case the record keeps
        // its default simId.
        if (readSimSlot && !TextUtils.isEmpty(slotColumnName)) {
          int simColumnIndex = cursor.getColumnIndex(slotColumnName);

          if (simColumnIndex > 0) {
            cr.simId =
                cursor.getInt(simColumnIndex);
          }
        }

        // Only a positive value from the phone service replaces the provider's duration;
        // CallRecordAdapter later renders missed durations as ring-time text.
        if (cr.type == CallLog.Calls.MISSED_TYPE) {

          long internalDuration =
              phoneService.queryMissedCallDuration(numberInfo, cr.time);

          if (internalDuration > 0) {
            // 之后需要将通话时长加工成“响n秒”、“响一声”，同时附带着色。
            cr.duration = internalDuration;
          }
        }

        // An incoming call with zero duration is stored as rejected, the same rule
        // CallRecordAdapter.normalizeType applies.
        if (cr.type == CallLog.Calls.INCOMING_TYPE && cr.duration == 0) {
          cr.type = CallLog.Calls.REJECTED_TYPE;
        }

      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }

      // This runs after the incoming-to-rejected step, so an incoming record zeroed here stays
      // INCOMING_TYPE in the task and is converted only when the adapter normalizes it. The empty
      // catch absorbs the failure when the rejecttype column is missing.
      if (isMeizu) {
        try {
          String rejectType =
              cursor.getString(cursor
                  .getColumnIndexOrThrow("rejecttype"));

          if (rejectType != null) {
            rejectType = rejectType.trim();
            if (rejectType.equalsIgnoreCase("2")) {
              cr.duration = 0;
            }
          }
        } catch (Exception e) {
        }
      }

      try {

        // For a repeated key the record joins only its group, skipping the tag lookup and the flat
        // list.
        if (allCallLogsMap.get(name) != null) {
          allCallLogsMap.get(name).add(cr);
          readCount =
              maybePublishProgress(count, readCount, new CallLogResult(
                  allCallLogs, allCallLogsMap, false, isCancelled(), null),
                  name);
          continue; // 继续下一个
        }

        // The tag lookup and tag info run once per key, on its first kept record.
        String tagName = BlockList.getInstance().getTagName(numberInfo);
        boolean hasTag = !TextUtils.isEmpty(tagName);

        if (allCallLogsMap.get(name) == null && !isCancelled()) {
          cr.hasTag = hasTag;
          cr.tagName = tagName;
          cr.setInfo(queryTagInfo(numberInfo, hasTag));
          ArrayList<CallRecord2> recordList =
              new ArrayList<CallRecord2>();
          recordList.add(cr);
          allCallLogsMap.put(name, recordList);
        }
        allCallLogs.add(cr);
        readCount =
            maybePublishProgress(count, readCount, new CallLogResult(
                allCallLogs, allCallLogsMap, false, isCancelled(), null),
                name);
      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }
    }
  }

  private NumberTagInfo queryTagInfo(PhoneNumberInfo phoneNumberInfo,
      boolean hasTag) {
    return CallRecordFormatter.getInstance().buildCallInfo(phoneNumberInfo, hasTag);
  }

  /**
   * Counts one more kept record and decides whether to publish a clone of result, returning the
   * new running count (0 after a throttled publish). It publishes on the last row, never while the
   * map holds fewer than 11 keys (BATCH_SIZE / 2), and otherwise once the count reaches 11, which
   * opens a 300 ms window. After that it publishes again only when the count reaches 22 and the
   * window has expired. Example: with 15 keys mapped and no window open, the 11th record publishes
   * and returns 0.
   */
  private int maybePublishProgress(int remain, int count, CallLogResult result,
      String name) {

    int newCount = count + 1;
    int items = newCount;

    boolean shouldPublish = false;

    if (remain <= 0) {
      // 所有记录读取完成，发送中间结果。
      items = newCount;
      shouldPublish = true;

    } else
    // 当待查询号码个数太少时，不通知中间结果。
    if (result.taskMap == null || result.taskMap.keySet() == null
        || result.taskMap.keySet().size() < BATCH_SIZE / 2) {
      items = newCount;
      shouldPublish = false;
    } else
    // 为防止通知过于频繁，设置阶段通知时间，满足时间周期才允许进行下一次通知。
    if (nextNotifyTime >= 0 || newCount >= BATCH_SIZE / 2) {
      shouldPublish = true;
      // 通知后重新计数
      items = 0;
      if (nextNotifyTime < 0) {
        nextNotifyTime = SystemClock.uptimeMillis() + 300;
      } else if (nextNotifyTime > 0 && newCount >= BATCH_SIZE
          && nextNotifyTime <= SystemClock.uptimeMillis()) {
        nextNotifyTime = SystemClock.uptimeMillis() + 300;
      } else {
        // 未满足通知条件，继续累计
        shouldPublish = false;
        items = newCount;
      }
    }

    if (shouldPublish) {
      try {
        // The clone gives the listener its own list and per-key lists while reading keeps
        // appending to the originals; the CallRecord2 objects themselves are shared.
        CallLogResult snapshot = (CallLogResult) result.clone();

        setProgress(snapshot, 0, 0);

      } catch (CloneNotSupportedException e) {
        e.printStackTrace();
      }
    }
    return items;
  }

  private boolean isCallType(int type) {
    return (type == CallLog.Calls.INCOMING_TYPE)
        || (type == CallLog.Calls.OUTGOING_TYPE)
        || (type == CallLog.Calls.MISSED_TYPE);
  }

  /**
   * Both progress and final results pass through here, so after a cancel the listener receives
   * nothing, not even the final result.
   */
  private void deliver(CallLogResult result) {
    if (!isCancelled()) {
      listener.onResult(result);
    }
  }

/**
 * Returns null when the provider gives no cursor or no rows, in which case finishLoad hands null
 * to the listener. The finally block closes the cursor even if reading throws.
 */
protected CallLogResult queryCallLog() throws Exception {
        CallLogResult result = null;
        // 此cursor可能为空，故判断之
        Cursor cursor =
                null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    null, null, null, "date DESC");

            int count = 0;

            if (cursor != null) {
                count = cursor.getCount();

                if (count != 0) {

                    HashMap<String, ArrayList<CallRecord2>> callLogMap =
                            new HashMap<String, ArrayList<CallRecord2>>(count / 2);

                    ArrayList<CallRecord2> callLogs =
                            new ArrayList<CallRecord2>(count / 2);

                    String[] columns = cursor.getColumnNames();
                    boolean shouldFilterAbnormal = false;

                    // The logtype filter is enabled only when the cursor has that column, because
                    // otherwise getColumnIndexOrThrow would fail on every row.
                    for (String fieldName : columns) {
                        if (fieldName.equals("logtype")) {
                            shouldFilterAbnormal = true;
                            break;
                        }
                    }

                    readCallLogs(callLogMap, callLogs, cursor, shouldFilterAbnormal);

                    // Captures the cancel state at this moment; finishLoad overwrites both flags
                    // afterwards.
                    result =
                            new CallLogResult(callLogs, callLogMap, true, isCancelled(),
                                    null);
                }
            }

        } finally {
            if ((cursor != null) && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    return result;
  }

  /**
   * Sets the error, the cancel flag and finished on a non-null result before delivering it; a null
   * result is delivered unchanged.
   */
  protected void finishLoad(CallLogResult result, Throwable e, boolean cancelled) {
    super.onCompletion(result, e, cancelled);
    if (result != null) {
      result.error = e;
      result.canceled = cancelled;
      result.finished = true;
    }
    if (e != null) {
      e.printStackTrace();
    }
    deliver(result);
  }

  /**
   * Forwards each progress snapshot, so the listener may see several partial results with finished
   * false before the final one.
   */
  protected void reportProgress(CallLogResult result, int total, int completion) {
    super.onProgress(result, total, completion);
    deliver(result);
  }

}
