package com.evrovan.valdatra.app.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.search.express.ExpressDetailActivity;
import com.evrovan.valdatra.app.search.express.SearchExpressActivity;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: a waybill number typed on the parcel screen is tracked through the parcel server. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startServer() {
        server = ReplacementServer.start();
        server.clearData();
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private View view(Activity activity, String name) {
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** Types the number on the parcel screen and opens the detail that its search button asks for. */
    private ExpressDetailActivity track(String number) {
        SearchExpressActivity search = Robolectric.buildActivity(SearchExpressActivity.class).setup().get();
        ((TextView) view(search, "search_express_number")).setText(number);
        view(search, "search_express_search").performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpressDetailActivity.class.getName(), detail.getComponent().getClassName());
        return Robolectric.buildActivity(ExpressDetailActivity.class, detail).setup().get();
    }

    @Test
    public void aWaybillIsTrackedWithItsCompanyAndTracesAndKept() throws Exception {
        server.put("express.YT100200", new JSONObject().put("company", "圆通速递").put("state", 0)
                .put("data", new JSONArray()
                        .put(new JSONObject().put("time", "2026-12-13 18:00").put("context", "派送中，派件员电话13912345678"))
                        .put(new JSONObject().put("time", "2026-12-13 08:00").put("context", "到达北京转运中心"))));

        final ExpressDetailActivity detail = track("YT100200");
        final ListView traces = (ListView) view(detail, "search_express_detail_status_list");
        await(new Condition() {
            @Override
            public boolean holds() {
                return traces.getAdapter().getCount() == 2;
            }
        });

        assertEquals("圆通速递", ((TextView) view(detail, "search_express_detail_item_company")).getText().toString());
        assertEquals(View.VISIBLE, view(detail, "search_express_detail_makecall_area").getVisibility());
        ExpressRecord kept = ExpressHistoryDao.getInstance().findByNumber("YT100200");
        assertEquals("派送中，派件员电话13912345678", kept.getStatusInfo());
    }

    @Test
    public void aParcelSignedForIsKeptAsDeliveredWhateverTheServersState() throws Exception {
        server.put("express.SF300", new JSONObject().put("company", "顺丰速运").put("state", 1)
                .put("data", new JSONArray().put(new JSONObject().put("time", "2026-12-14 09:00").put("context", "已签收"))));

        final ExpressDetailActivity detail = track("SF300");
        final ListView traces = (ListView) view(detail, "search_express_detail_status_list");
        await(new Condition() {
            @Override
            public boolean holds() {
                return traces.getAdapter().getCount() == 1;
            }
        });

        assertEquals(View.GONE, view(detail, "search_express_detail_makecall_area").getVisibility());
        assertEquals(Integer.valueOf(3), ExpressHistoryDao.getInstance().findByNumber("SF300").getStatus());
    }
}
