/*
 * Turns activity resume and pause callbacks, counted events, custom events and activity pings into
 * ReportEvent objects for two reporters. Page views and page durations go to the realtime
 * reporter, which is flushed at once. Session start and end events go to the session reporter; a
 * resume starts a new session based on the stored last pause time, pauseDelay and the session
 * timeout. Event counts gather per clock-hour window and are flushed when a later event crosses
 * the window end, or by a timer task that a pause posts and a quick resume cancels. Active times
 * are kept at most once per clock hour and sent on each onActive call.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.ReportEvent;
import com.evrovan.plus.model.api.ActiveTimes;
import com.evrovan.plus.model.api.ActivityRecord;
import com.evrovan.plus.model.api.CustomEvent;
import com.evrovan.plus.model.api.EventCounts;
import com.evrovan.plus.model.api.PageEvent;
import com.evrovan.plus.model.api.SessionEvent;
import com.evrovan.plus.util.AppUtil;
import com.evrovan.plus.util.DeviceHelper;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger2;
import com.evrovan.plus.util.PrefUtils;
import com.evrovan.plus.util.TaskTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionTracker {
    private static final String TAG = SessionTracker.class.getCanonicalName();

    private String appVersion;

    private static SessionTracker instance;

    /**
     * Milliseconds between a pause and the timer task. A resume that comes sooner than this after
     * the last pause removes the pending task and stays in the current session.
     */
    private static long pauseDelay = 3000L;
    private EventReporter sessionReporter;
    private EventReporter realtimeReporter;

    /**
     * Static time marks in milliseconds, where 0 means not yet set. initEventCountWindow and
     * loadState fill them lazily, at most once per process unless later code moves them.
     */
    private static long eventCountWindowEnd = 0;
    private static long lastActiveTime = 0;
    private static long nextActiveWindowEnd = 0;

    /**
     * Per-event-id counts for the current hour window. flushEventCounts swaps the whole map under
     * its lock, so it can post a finished map while counting continues into a new one.
     */
    private Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    /**
     * Stays null until loadState restores it from SharedPreferences or creates an empty list;
     * flushActiveTimes relies on that having happened first.
     */
    private List<Long> activeTimes = null;

    /**
     * When true, each pause appends an activity record to SharedPreferences and the next
     * session-end event carries those records.
     */
    private boolean recordActivities = false;

    /**
     * Resume time per activity class name. It is set in handleResume and removed in handlePause; a
     * pause with no entry only logs an error.
     */
    private final Map<String, Long> resumeTimes = new HashMap<String, Long>();

    private Handler timerHandler = null;
    /**
     * Runs on the RTReportTimer thread pauseDelay after a pause. It closes the current count
     * window and sends any queued realtime events.
     */
    private TaskTimer.TimerCallback timerTask = new TaskTimer.TimerCallback() {

        @Override
        public void execute() {
            long now = System.currentTimeMillis();
            flushEventCounts(now);
            // flush rt events
            realtimeReporter.flush();
        }
    };

    public synchronized static SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context);
        }

        return instance;
    }

    private SessionTracker(Context context) {
        appVersion = DeviceHelper.getInfo(context).getAppVer();
        sessionReporter = EventReporter.getInstance(context);
        realtimeReporter = RealtimeReporter.getInstance(context);

        // The thread is started once per singleton and its looper runs every posted timerTask.
        HandlerThread handlerThread = new HandlerThread("RTReportTimer");
        handlerThread.start();
        timerHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only the first call sets the end; after that flushEventCounts moves it forward.
     */
    private void initEventCountWindow(long now) {
        if (eventCountWindowEnd == 0) {
            eventCountWindowEnd = nextHourStart(now);
        }
    }

    /**
     * Restores the active-time state saved by onActive, once per process. On first use
     * lastActiveTime is 0, so nextActiveWindowEnd becomes the hour after the epoch and the first
     * onActive falls past it.
     */
    private void loadState(Context context) {
        if (lastActiveTime == 0) {
            lastActiveTime = PrefUtils.getLong(context, "last_active_time", (long) 0);
        }
        if (nextActiveWindowEnd == 0) {
            nextActiveWindowEnd = nextHourStart(lastActiveTime);
        }
        if (activeTimes == null) {
            String strActiveTimes = PrefUtils.getString(context, "active_time", null);
            if (strActiveTimes != null) {
                // The stored value is a JSON array of longs; if it fails to parse and yields null,
                // an empty list is used below.
                activeTimes = JsonUtil.fromJson(strActiveTimes, new TypeToken<ArrayList<Long>>() {
                }.getType());
            }

            if (activeTimes == null) {
                activeTimes = new ArrayList<Long>();
            }

        }
    }

    /**
     * interval is the gap since the previous pause, or 0 when none is stored. Example: prevPageEnd
     * 10,000 and now 25,000 give an interval of 15,000 ms.
     */
    private void reportPageView(String page, long now, long prevPageEnd) {
        PageEvent pageEvent = new PageEvent();
        pageEvent.start = now;
        if (prevPageEnd > 0) {
            pageEvent.interval = now - prevPageEnd;
        } else {
            pageEvent.interval = 0l;
        }
        pageEvent.page = page;

        realtimeReporter.addEvent(new ReportEvent(2, now, appVersion, pageEvent));
        realtimeReporter.flush();
    }

    /**
     * start is the stored last_resume_time, so the duration covers the span since the latest
     * resume or pause write. If no time is stored, start equals now and the duration is 0.
     */
    private void reportPageDuration(String page, long now, long start) {
        PageEvent pageEvent = new PageEvent();
        pageEvent.start = start;
        pageEvent.duration = now - start;
        pageEvent.page = page;

        realtimeReporter.addEvent(new ReportEvent(3, now, appVersion, pageEvent));
        realtimeReporter.flush();
    }

    /**
     * Truncates to the hour in the default time zone and adds one hour. Example: 14:37:12.500
     * gives 15:00:00.000, and exactly 15:00:00.000 gives 16:00:00.000.
     */
    static long nextHourStart(long from) {
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(from);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        cal.add(Calendar.HOUR_OF_DAY, 1);

        return cal.getTimeInMillis();
    }

    /**
     * The window end moves to the hour after now even when no counts are queued. Example: the end
     * is 15:00 and the flush runs at 15:20, so the counts are reported with start 14:00 and the
     * new end is 16:00.
     */
    private void flushEventCounts(long now) {
        Map<String, Integer> currentCounts = null;
        synchronized (eventCounts) {
            if (eventCounts.size() > 0) {
                // swap event counts
                currentCounts = eventCounts;
                eventCounts = new HashMap<String, Integer>();
            }
        }

        if (currentCounts != null) {

            EventCounts ec = new EventCounts();
            ec.counts = currentCounts;
            // start is one hour before the window end being closed, not before now, so counts held
            // over several idle hours are still dated to the last open window.
            ec.start = (eventCountWindowEnd - 3600 * 1000);

            realtimeReporter.addEvent(new ReportEvent(5, now,
                    appVersion, ec));
        }

        eventCountWindowEnd = nextHourStart(now);
        Logger2.debug(TAG, "endEventCounts at: " + now);
    }

    /**
     * Swaps out the list and deletes its saved copy under the list's lock, queues at most one
     * event for the taken entries, then always flushes the realtime reporter.
     */
    private void flushActiveTimes(Context context, long now) {
        List<Long> currentActiveTimes = null;
        synchronized (activeTimes) {
            if (activeTimes.size() > 0) {
                // swap active times
                currentActiveTimes = activeTimes;
                activeTimes = new ArrayList<Long>();

                PrefUtils.remove(context, "active_time");
            }
        }

        if (currentActiveTimes != null) {
            ActiveTimes ac = new ActiveTimes();
            ac.active = currentActiveTimes;
            realtimeReporter.addEvent(new ReportEvent(9, now, appVersion, ac));
        }

        realtimeReporter.flush();
    }

    /**
     * Log lines go through the custom event path under the id pluslog, with the level kept as a
     * decimal string.
     */
    public void logMessage(Context ctx, int lev, String tag, String message, long now) {
        Map<String, String> attribs = new HashMap<String, String>();
        attribs.put("level", String.valueOf(lev));
        attribs.put("tag", tag);
        attribs.put("msg", message);
        reportCustomEvent(ctx, "pluslog", attribs, now);
    }

    public void onResume(final Context context, long now) {
        handleResume(context, now);
    }

    public void onPause(final Context context, long now) {
        handlePause(context, now);
    }

    /**
     * Runs on every activity resume. It sets up the count window, records the page start and
     * decides between continuing or replacing the session. It then stamps last resume and pause
     * times and lets the session reporter check whether to send.
     */
    private void handleResume(Context context, long now) {

        initEventCountWindow(now);

        String currentPageName = context.getClass().getName();

        SharedPreferences pref = PrefUtils.getPrefs(context);
        if (pref == null) {
            throw new RuntimeException("pref == null in " + currentPageName + " at " + now);
        }

        {
            // 1. record resume time for `pageView/Duration` event
            resumeTimes.put(currentPageName, now);
            Logger2.debug(TAG, "onResume for " + currentPageName);
        }

        SharedPreferences.Editor editor = pref.edit();

        // activate_time is written only on the first resume ever recorded.
        if (pref.getLong("activate_time", 0) == 0) {
            // activate
            editor.putLong("activate_time", now);
        }

        int versionCode = pref.getInt("version_code", 0);
        int curVersionCode = AppUtil.getVersionCode(context);
        // A stored version code of 0 means none was saved yet, which is not treated as an upgrade;
        // it is saved further down instead.
        if (versionCode != 0 && curVersionCode != versionCode) {
            Logger2.info(TAG, "restart session after upgrade in " + currentPageName);
            editor.putInt("version_code", curVersionCode);
            editor.remove("session_start_time").remove("last_resume_time").remove("last_pause_time");
            if (recordActivities) {
                editor.remove("session_activities");
            }
            // Committed before the reads below, so after an upgrade start and lastPause read as 0.
            // No previous-session event is then sent, and a new session starts with interval 0.
            editor.commit();
        }


        long start = pref.getLong("session_start_time", 0);
        long lastPause = pref.getLong("last_pause_time", 0);

        // 2. start report pageView
        reportPageView(currentPageName, now, lastPause);

        // Example with a 30,000 ms timeout and lastPause 100,000: resuming at 102,000 cancels the
        // pending flush, at 120,000 continues the session, and at 131,000 starts a new one. When
        // lastPause is 0, only the timeout test can hold, so a new session starts.
        if (pauseDelay + lastPause > now) {
            // resumed within the pause delay: cancel the pending flush
            timerHandler.removeCallbacks(timerTask);

        } else if (SogouPlus.getSessionTimeout() + lastPause < now) {
            // 3. start a new session
            // 4.1 report last session
            if (lastPause > 0) {
                // The session is taken to end at the last pause, so the gap before this resume is
                // not counted in its duration.
                long lastSession = lastPause - start;

                Logger2.debug(TAG, "End last session in " + currentPageName + ". last session time: " + lastSession / 1000 + "s");

                SessionEvent session = new SessionEvent();
                session.start = start;
                session.duration = lastSession;

                {
                    if (recordActivities) {
                        session.activities = new ArrayList<ActivityRecord>();

                        String lastActs = pref.getString("session_activities", "");
                        if (!TextUtils.isEmpty(lastActs)) {
                            editor.remove("session_activities");

                            // Records are stored as comma-joined JSON objects, so brackets make
                            // them one array. With nothing stored, activities stays an empty list.
                            String strActivities = "[" + lastActs + "]";
                            session.activities = JsonUtil.fromJson(strActivities, new TypeToken<List<ActivityRecord>>() {
                            }.getType());
                        }
                    }

                    // The finished-session event is queued with type 1 whether or not activities
                    // were recorded.
                    sessionReporter.addEvent(new ReportEvent(1, now,
                            appVersion, session));
                }

            }

            // 4.2 start new session
            Logger2.debug(TAG, "Start new session in " + currentPageName + ". start at: " + now / 1000 + "s");
            // The new start is written through the same editor and committed at the end of the
            // method.
            start = now;
            editor.putLong("session_start_time", start);

            {
                SessionEvent sevent = new SessionEvent();
                sevent.start = start;

                if (lastPause > 0) {
                    // The interval measures the idle gap since the last pause, or 0 on a first run
                    // or after an upgrade reset.
                    sevent.interval = now - lastPause;
                } else {
                    sevent.interval = 0l;
                }

                sessionReporter.addEvent(new ReportEvent(0, now,
                        appVersion, sevent));
            }

        } else {
        	Logger2.debug(TAG, "Continue last session in " + currentPageName + ", start from " + start);
        }

        // The first run stores the current version, so later launches can detect an upgrade.
        if (versionCode == 0) {
            editor.putInt("version_code", curVersionCode);
        }
        // Both marks are set to now, so a later resume with no pause in between still measures its
        // gap from this resume.
        editor.putLong("last_resume_time", now);
        editor.putLong("last_pause_time", now);

        editor.commit();

        // Called after the session events are queued and saved, with the same timestamp.
        sessionReporter.checkReport(now);
    }

    /**
     * Posts the timer first, then reports the page duration from the stored resume mark. Both
     * marks are moved to now, and with recordActivities the activity's time since its own resume
     * is appended.
     */
    private void handlePause(Context context, long now) {

        timerHandler.postDelayed(timerTask, pauseDelay);

        String page = context.getClass().getName();
        SharedPreferences pref = PrefUtils.getPrefs(context);
        if (pref == null) {
            throw new RuntimeException("pref == null in " + page + " at " + now);
        }

        {
            // The stored mark, not resumeTimes, dates the page duration; it defaults to now,
            // giving 0.
            long lastResumeTime = pref.getLong("last_resume_time", now);
            reportPageDuration(page, now, lastResumeTime);
        }

        SharedPreferences.Editor editor = pref.edit();

        // 2. change last resume/pause time
        editor.putLong("last_resume_time", now);
        editor.putLong("last_pause_time", now);
        editor.commit();

        // Removing the entry means a second pause for the same class without a resume logs an
        // error and records nothing.
        Long startTime = resumeTimes.remove(page);
        if (startTime == null) {
            Logger2.error(TAG, "activity start time not set in " + page);
        } else {
            long duration = (now - startTime);

            Logger2.debug(TAG, "onPause for " + page + ", duration:"
                    + (duration / 1000));

            //保存本次Activity记录
            if (recordActivities) {
                ActivityRecord record = new ActivityRecord(page, duration);

                String recordsJson = pref.getString("session_activities", "");
                // Records are joined with commas without brackets; handleResume adds the brackets
                // when it reads them back.
                if (!TextUtils.isEmpty(recordsJson)) {
                    recordsJson += ",";
                }
                recordsJson += JsonUtil.toJson(record);

                editor.remove("session_activities");
                editor.putString("session_activities", recordsJson);
                editor.commit();
            }

        }


    }

    /**
     * Increments the count for eventId in the current hour window. If now has reached the window
     * end, the old window is flushed first, so the event counts toward the new one. Before any
     * resume the end is 0, so the first event sets up the window through that flush.
     */
    public void countEvent(Context context, String eventId, long now) {
        String page = context.getClass().getName();
        Logger2.debug(TAG, "onEvent with " + eventId + " in " + page + ". at: " + now / 1000 + "s");

        if (now >= eventCountWindowEnd) {
            flushEventCounts(now);
        }

        Integer count = eventCounts.get(eventId);
        if (count == null) {
            count = 1;
        } else {
            count++;
        }
        eventCounts.put(eventId, count);
    }

    /**
     * Queued with type 10 and flushed at once, not counted. The CustomEvent holds the caller's
     * attribs map itself.
     */
    public void reportCustomEvent(Context context, String eventId, Map<String, String> attribs, long now) {
        String page = context.getClass().getName();
        Logger2.debug(TAG, "onEvent with " + eventId + " in " + page + ". at: " + now / 1000 + "s");

        CustomEvent customEvent = new CustomEvent();
        customEvent.id = eventId;
        customEvent.attribs = attribs;

        realtimeReporter.addEvent(new ReportEvent(10, now, appVersion, customEvent));
        realtimeReporter.flush();
    }

    /**
     * Records now as an active time when it is at or past the hour window end, or earlier than the
     * last active time. Example: on the first call ever at 14:10 it records and sets the end to
     * 15:00; a call at 14:40 records nothing, and one at 15:05 records and moves the end to 16:00.
     */
    public void onActive(Context context, long now) {
        String page = context.getClass().getName();
        Logger2.debug(TAG, "onActive in " + page + ". at: " + now / 1000 + "s");

        loadState(context);

        // 一小时内只记录一次活跃时间
        if (now >= nextActiveWindowEnd || now < lastActiveTime) {
            // The window restarts from the hour after now, so windows stay clock-aligned and not
            // anchored to the first ping.
            nextActiveWindowEnd = nextHourStart(now);
            activeTimes.add(now);

            PrefUtils.putString(context, "active_time", JsonUtil.toJson(activeTimes));
        }

        // Updated on every call, recorded or not, so the clock-going-back check compares with the
        // latest ping.
        lastActiveTime = now;
        PrefUtils.putLong(context, "last_active_time", lastActiveTime);

        // report the collected active times
        flushActiveTimes(context, now);
    }
}
