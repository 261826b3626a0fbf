package com.evrovan.valdatra.app.search;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.valdatra.app.search.account.AccountBlankAcitvity;
import com.evrovan.valdatra.app.search.charge.ChargePhoneActivity;
import com.evrovan.valdatra.app.search.main.ResultDetailActivity;
import com.evrovan.valdatra.app.search.new_main.action.YPPayAction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A phone's credit is topped up; the WeChat Pay stand-in leaves the order unpaid. Pay links. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTopUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    interface Condition {
        boolean holds() throws Exception;
    }

    private ReplacementServer server;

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

    /** Opens the top-up screen; without an account it signs in first and comes back. */
    private ChargePhoneActivity openSignedIn() {
        ChargePhoneActivity first = Robolectric.buildActivity(ChargePhoneActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent login = shadowOf(first).getNextStartedActivity();
        assertEquals(AccountBlankAcitvity.class.getName(), login.getComponent().getClassName());
        AccountBlankAcitvity blank = Robolectric.buildActivity(AccountBlankAcitvity.class, login).setup().get();
        Intent back = shadowOf(blank).getNextStartedActivity();
        assertEquals(ChargePhoneActivity.class.getName(), back.getComponent().getClassName());
        return Robolectric.buildActivity(ChargePhoneActivity.class, back).setup().get();
    }

    private void priceLoaded(final ChargePhoneActivity charge, String number) throws Exception {
        ((TextView) view(charge, "charge_phone_edit_phone")).setText(number);
        await(new Condition() {
            @Override
            public boolean holds() {
                return view(charge, "charge_phone_btn_apply").isEnabled();
            }
        });
    }

    @Test
    public void aTopUpIsOrderedForTheMiddlePriceAndTheStandInLeavesItUnpaid() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        final ChargePhoneActivity charge = openSignedIn();
        priceLoaded(charge, "13800138000");
        assertEquals("138 0013 8000", ((TextView) view(charge, "charge_phone_edit_phone")).getText().toString());
        assertEquals("30元", ((TextView) view(charge, "charge_phone_tv_price_title")).getText().toString());
        assertEquals("29.85", ((TextView) view(charge, "charge_phone_tv_price_actual")).getText().toString());
        assertTrue(((TextView) view(charge, "charge_phone_tv_phone_location")).getText().toString().contains("中国移动"));

        view(charge, "charge_phone_btn_apply").performClick();
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.showedToast("请求支付失败，请稍后重试！");
            }
        });
        assertFalse(charge.isFinishing());
        JSONObject order = (JSONObject) server.data("search.topup.13800138000");
        assertEquals("wait", order.getString("status"));
        assertTrue(order.getString("product_id").endsWith("-30"));
    }

    @Test
    public void withoutWeChatNoOrderIsPlaced() throws Exception {
        final ChargePhoneActivity charge = openSignedIn();
        priceLoaded(charge, "18912345678");
        assertTrue(((TextView) view(charge, "charge_phone_tv_phone_location")).getText().toString().contains("中国电信"));

        view(charge, "charge_phone_btn_apply").performClick();
        assertNull(server.data("search.topup.18912345678"));
        assertEquals(app.getString(app.getResources().getIdentifier("un_install_weixin", "string", app.getPackageName())),
                ShadowToast.getTextOfLatestToast());
    }

    /** A valid number edited into an invalid one before its prices come: pay stays off for the number now entered. */
    @Test
    public void thePricesOfANumberNoLongerEnteredDoNotEnablePay() throws Exception {
        final ChargePhoneActivity charge = openSignedIn();
        TextView phone = (TextView) view(charge, "charge_phone_edit_phone");
        phone.setText("13800138000");
        final Dialog loading = ShadowDialog.getLatestDialog();
        phone.setText("1380013800");
        await(new Condition() {
            @Override
            public boolean holds() {
                return !loading.isShowing();
            }
        });
        assertFalse(view(charge, "charge_phone_btn_apply").isEnabled());
    }

    @Test
    public void aPhoneCreditLinkOffersBaiduWalletsPageAndAlipay() {
        YPPayAction pay = Robolectric.buildActivity(YPPayAction.class, new Intent(app, YPPayAction.class)
                .putExtra("type", "chf")).setup().get();
        ViewGroup choices = (ViewGroup) view(pay, "repay_item_layout");
        assertEquals(2, choices.getChildCount());

        choices.getChildAt(0).performClick();
        Intent wallet = shadowOf(pay).getNextStartedActivity();
        assertEquals(ResultDetailActivity.class.getName(), wallet.getComponent().getClassName());
        assertTrue(wallet.getStringExtra("intent_url").startsWith("https://www.baifubao.com/wap/0/charge/"));
        assertEquals("充话费", wallet.getStringExtra("intent_title"));

        choices.getChildAt(1).performClick();
        assertEquals("alipays", shadowOf(pay).getNextStartedActivity().getData().getScheme());
    }
}
