package com.evrovan.valdatra.app.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.search.express.ExpressDetailActivity;
import com.evrovan.valdatra.app.search.express.SearchExpressActivity;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.search.express.model.ExpressRules;
import com.evrovan.valdatra.app.search.express_send.SendExpressActivity;
import com.evrovan.valdatra.app.search.express_send.SendExpressConfirmActivity;
import com.evrovan.valdatra.app.search.express_send.util.ExpressHistoryCache;
import com.evrovan.valdatra.app.ui.widget.SlgEditTextInput;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.passport.PassportManager;
import com.evrovan.valdatra.framework.passport.PassportService2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A waybill typed on the parcel screen is tracked through the parcel server; a parcel is sent. */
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

        // The parcel screen lists it among the recent lookups.
        SearchExpressActivity again = Robolectric.buildActivity(SearchExpressActivity.class).setup().get();
        final ListView history = (ListView) view(again, "search_express_history_list");
        await(new Condition() {
            @Override
            public boolean holds() {
                return history.getAdapter().getCount() > 0;
            }
        });
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) history.getAdapter().getItem(i);
            listed.add(row.getString(row.getColumnIndex("number")));
        }
        assertTrue(listed.toString(), listed.contains("YT100200"));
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

    /** Signs in the local account, as the send form needs a user. */
    private static void signIn() {
        ((PassportService2) ServiceLocator.getInstance().getService(PassportService2.class)).login(null,
                new PassportManager.LoginListener() {
                    @Override
                    public void onLoginSuccess(String userName) {
                    }

                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onComplete(boolean result) {
                    }
                });
    }

    @Test
    public void aReconnectKeepsTheAddressTypedOnTheSendForm() throws Exception {
        signIn();
        SendExpressActivity send = Robolectric.buildActivity(SendExpressActivity.class).setup().get();
        SlgEditTextInput detail = (SlgEditTextInput) view(send, "send_express_edit_address_detail");
        detail.setText("88 Keyuan Road");
        // The network monitor tells the form that the connection is back.
        send.onNetworkChanged(ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("88 Keyuan Road", detail.getText());
    }

    @Test
    public void aParcelIsSentWithTheCompanyOfferedAndAnOrderIsPlaced() throws Exception {
        // The screen locates the phone for the pick-up address; a known fix lets the location service finish.
        LifeSearchTest.knowWhereWeAre(30.25, 120.15);
        server.put("express.products", new JSONArray().put(new JSONObject().put("id", "sf").put("name", "顺丰速运")
                .put("price", "12").put("phone", "95338")));
        signIn();

        final SendExpressActivity send = Robolectric.buildActivity(SendExpressActivity.class).setup().get();
        final SlgEditTextInput company = (SlgEditTextInput) view(send, "send_express_item_company");
        await(new Condition() {
            @Override
            public boolean holds() {
                return "顺丰速运".equals(company.getText());
            }
        });
        ((SlgEditTextInput) view(send, "send_express_phone_number")).setText("13800138000");
        // The street detail is free text and the region a label: neither is cut to a phone number's 11 characters.
        ((SlgEditTextInput) view(send, "send_express_edit_address_detail")).setText("88 Keyuan Road, Building 3");
        view(send, "send_express_edit_address").findViewById(app.getResources().getIdentifier("slg_edittext_textview", "id",
                app.getPackageName())).performClick();
        Intent picker = shadowOf(send).getNextStartedActivity();
        shadowOf(send).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("choose_region_province", "新疆维吾尔自治区")
                .putExtra("choose_region_city", "伊犁哈萨克自治州").putExtra("choose_region_district", "霍尔果斯市"));
        assertTrue(view(send, "send_express_order").isEnabled());
        view(send, "send_express_order").performClick();

        Intent confirm = shadowOf(send).getNextStartedActivity();
        assertEquals(SendExpressConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        final SendExpressConfirmActivity confirmation = Robolectric.buildActivity(SendExpressConfirmActivity.class, confirm)
                .setup().get();
        assertEquals("新疆维吾尔自治区伊犁哈萨克自治州霍尔果斯市88 Keyuan Road, Building 3", ((TextView) view(confirmation, "send_express_address")).getText().toString());
        view(confirmation, "send_express_botton_btn_area").performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return view(confirmation, "send_express_suc_area").getVisibility() == View.VISIBLE;
            }
        });

        @SuppressWarnings("unchecked")
        Map<String, JSONObject> orders = (Map<String, JSONObject>) server.data("search.orders");
        assertEquals(1, orders.size());
        JSONObject line = orders.values().iterator().next().getJSONArray("products").getJSONObject(0);
        assertEquals("sf", line.getString("id"));
        assertEquals("13800138000", line.getString("sender_telphone"));
        assertEquals("霍尔果斯市", line.getString("sender_district"));
        assertEquals("88 Keyuan Road, Building 3", line.getString("sender_address"));

        // The next form's history menu offers the number sent; its last row, 清除历史记录, forgets it.
        SendExpressActivity next = Robolectric.buildActivity(SendExpressActivity.class).setup().get();
        final SlgEditTextInput phone = (SlgEditTextInput) view(next, "send_express_phone_number");
        final View menu = view(next, "send_express_number_history_menu");
        await(() -> {
            phone.setText("138");
            return menu.getVisibility() == View.VISIBLE;
        });
        ViewGroup rows = (ViewGroup) view(next, "valdatra_menu_item_container");
        assertEquals("138 0013 8000", ((TextView) rows.getChildAt(0).findViewById(app.getResources().getIdentifier(
                "charge_phone_menu_number", "id", app.getPackageName()))).getText().toString());
        ViewGroup clear = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("清除历史记录", ((TextView) clear.getChildAt(0)).getText().toString());
        clear.performClick();
        assertTrue(ExpressHistoryCache.getInstance().getNumberHistory().isEmpty());
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** A parcel SMS is read by its sender's rules only through a key its text holds: none held, no waybill. */
    @Test
    public void aParcelSmsWithNoneOfItsSendersKeysYieldsNoWaybill() {
        ExpressRules rules = new ExpressRules("95338", "顺丰", "单号");
        assertEquals("顺丰", rules.parseExpress("顺丰速运：您的单号123456已发出").company);
        assertNull(rules.parseExpress("圆通快递：您的单号8888已发出"));
    }
}
