package com.flurry.android;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt): sends nothing. An
 * event counts as recorded once the agent has been initialised with a key, and fails before.
 */
public final class FlurryAgent {

    private static volatile boolean initialised;

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
        initialised = context != null && apiKey != null && apiKey.length() > 0;
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        return status(eventId);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, boolean timed) {
        return status(eventId);
    }

    public static void endTimedEvent(String eventId) {
    }

    public static void setLocation(float latitude, float longitude) {
    }

    private static FlurryEventRecordStatus status(String eventId) {
        return initialised && eventId != null
                ? FlurryEventRecordStatus.kFlurryEventRecorded : FlurryEventRecordStatus.kFlurryEventFailed;
    }
}
