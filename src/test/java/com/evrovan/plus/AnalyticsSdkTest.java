package com.evrovan.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSdkTest {

    /** The events of the given id that have reached the analytics endpoint. */
    @SuppressWarnings("unchecked")
    private static int count(ReplacementServer server, String eventId) throws Exception {
        int found = 0;
        Object events = server.data("sdkscreens.events");
        for (String event : events == null ? Collections.<String>emptyList() : (List<String>) events) {
            JSONObject data = new JSONObject(event).optJSONObject("data");
            if (data != null && eventId.equals(data.optString("id"))) {
                found++;
            }
        }
        return found;
    }

    /** Like count, waiting up to ten seconds for a first one. */
    private static int received(ReplacementServer server, String eventId) throws Exception {
        for (int wait = 0; wait < 100 && count(server, eventId) == 0; wait++) {
            Thread.sleep(100);
        }
        return count(server, eventId);
    }

    @Test
    public void anEventWithAttributesReachesTheServerAfterTheDeviceSignsUp() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();

        SogouPlus.onEvent(app, "login_qq", Collections.singletonMap("result", "ok"));

        assertEquals(1, received(server, "login_qq"));
        assertEquals("1120", SogouPlus.getAppId());
        assertTrue(SogouPlus.getUdId().length() > 0);
    }

    @Test
    public void eventsThatCannotBeSentAreKeptAndGoOutWithTheNextReport() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SogouPlus.onEvent(app, "warm_up", Collections.singletonMap("n", "1"));
        assertEquals(1, received(server, "warm_up"));

        System.setProperty(ReplacementServer.SETTING, server.baseUrl() + "/offline");
        SogouPlus.onEvent(app, "while_offline", Collections.singletonMap("n", "2"));
        Thread.sleep(1500);
        assertEquals(0, count(server, "while_offline"));
        System.setProperty(ReplacementServer.SETTING, server.baseUrl());

        SogouPlus.onEvent(app, "back_online", Collections.singletonMap("n", "3"));
        assertEquals(1, received(server, "back_online"));
        assertEquals(1, received(server, "while_offline"));
    }
}
