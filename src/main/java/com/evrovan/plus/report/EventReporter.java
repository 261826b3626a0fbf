package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.ReportEvent;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queues events in a preferences file of their own, so they survive a restart, and sends the queue
 * in one request on the reporter's own thread. Events leave the queue only once the server has
 * taken them; a failed send keeps them for the next flush.
 */
public class EventReporter extends ReportManager {
    private static final String TAG = EventReporter.class.getCanonicalName();
    private static EventReporter instance;

    /** Preference key of the last successful report time. */
    protected String timeKey = "last_report_time";
    /** Least time between two batched reports, in milliseconds. */
    protected long BASE_INTERVAL = 60 * 1000L;

    private final Object lock = new Object();
    private Handler handler;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context);
        }
        return instance;
    }

    EventReporter(Context context) {
        super(context.getApplicationContext());
    }

    protected String getThreadName() {
        return "EventReportThread";
    }

    protected String getCacheName() {
        return "event_cache";
    }

    private SharedPreferences cache() {
        return context.getSharedPreferences(getCacheName(), Context.MODE_PRIVATE);
    }

    private List<ReportEvent> readQueue() {
        List<ReportEvent> events = null;
        String stored = cache().getString("events", null);
        if (stored != null) {
            Type type = new TypeToken<ArrayList<ReportEvent>>() {
            }.getType();
            events = JsonUtil.fromJson(stored, type);
        }
        return events == null ? new ArrayList<ReportEvent>() : events;
    }

    public void addEvent(ReportEvent event) {
        synchronized (lock) {
            List<ReportEvent> events = readQueue();
            events.add(event);
            cache().edit().putString("events", JsonUtil.toJson(events)).commit();
        }
    }

    /** Sends the queue now if the last report is at least BASE_INTERVAL old. */
    public void checkReport(long now) {
        long last = PrefUtils.getLong(context, timeKey, 0L);
        if (now - last >= BASE_INTERVAL || now < last) {
            flush();
        }
    }

    /** Sends the queued events on the reporter's thread. */
    public void flush() {
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(getThreadName());
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                send();
            }
        });
    }

    private void send() {
        List<ReportEvent> events;
        synchronized (lock) {
            events = readQueue();
        }
        if (events.isEmpty()) {
            return;
        }
        byte[] body;
        try {
            body = JsonUtil.toJson(events).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        Response response = sendWithRetry(baseUrl() + "/api/v1/event", null, body, "POST");
        if (response.getStatus() != 4) {
            Logger2.error(TAG, "events not sent, kept: " + events.size());
            return;
        }
        synchronized (lock) {
            List<ReportEvent> queued = readQueue();
            List<ReportEvent> rest = new ArrayList<ReportEvent>(
                    queued.subList(Math.min(events.size(), queued.size()), queued.size()));
            cache().edit().putString("events", JsonUtil.toJson(rest)).commit();
        }
        PrefUtils.putLong(context, timeKey, System.currentTimeMillis());
    }

    @Override
    protected Response request(String urlStr, Map<String, String> parameters, byte[] data, String method) {
        if (parameters == null) {
            parameters = new HashMap<String, String>();
        }
        parameters.put("ts", String.valueOf(System.currentTimeMillis()));
        parameters.put("udId", udId);
        parameters.put("uid", SogouPlus.getUserId());
        parameters.put("sgId", SogouPlus.getSgId());
        parameters.put("token", token);
        Type type = new TypeToken<Response<Object>>() {
        }.getType();
        return httpClient.requestAs(urlStr, parameters, data, type, method, encrypted);
    }
}
