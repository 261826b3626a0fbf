package com.zenbevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbevio.pay.utils.MobileSecurePayer;
import com.zenbevio.secure.custom.activity.LLBindCardDetail;
import com.zenbevio.secure.custom.activity.LLBindCardInit;
import com.zenbevio.secure.custom.activity.LLPayAuthSMS;
import com.zenbevio.secure.custom.activity.LLPayFailure;
import com.zenbevio.secure.custom.common.BaseActivity;
import com.zenbevio.secure.custom.common.RequestStore;
import com.zenbevio.secure.custom.activity.LLPayPatternLock;
import com.zenbevio.secure.custom.domain.BankCard;
import com.zenbevio.secure.custom.domain.BankCardItem;
import com.zenbevio.secure.custom.widget.Cell;
import com.zenbevio.secure.custom.domain.PayRequest;
import com.zenbevio.secure.custom.sms.SmsCodeInfo;
import com.zenbevio.ytmall.domain.YtConsumeInfo;
import com.zenbevio.ytmall.activity.YT_ConsumDetail;
import com.zenbevio.ytmall.activity.YT_Main;
import com.zenbevio.ytmall.activity.YT_PayResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {
    private static final String NUMBER = "13800138000";

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        server.clearData();
        // The banks whose cards the pay service takes: card number prefix, bank code, name, type.
        server.put("sdkscreens.banks", new JSONArray().put(new JSONArray().put("622202").put("01020000").put("工商银行").put("0"))
                .put(new JSONArray().put("625965").put("03080000").put("招商银行").put("1")));
    }

    @After
    public void forgetPayments() {
        MobileSecurePayer.answerPaidInTests(false);
        BaseActivity.infoCache.clear();
        RequestStore.getCache().clear();
    }

    /** Runs the main looper until the condition holds (the screens' requests run on other threads). */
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

    private <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    private <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Activity current = from;
        final Intent[] started = new Intent[1];
        await(new Condition() {
            @Override
            public boolean holds() {
                started[0] = shadowOf(current).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Opens the mall for a user, types the number, waits for its products and orders the one chosen. */
    private YT_Main orderTopUp() throws Exception {
        Intent intent = new Intent(app, YT_Main.class).putExtra("intent_user_id", "u7");
        final YT_Main main = Robolectric.buildActivity(YT_Main.class, intent).setup().get();
        this.<TextView>view(main, "input_phonenumb").setText(NUMBER);
        final View next = view(main, "yt_next_step");
        await(new Condition() {
            @Override
            public boolean holds() {
                return next.isEnabled();
            }
        });
        next.performClick();
        return main;
    }

    @Test
    public void aTopUpIsOrderedAndTheStandInPayServiceLeavesItUnpaid() throws Exception {
        final YT_Main main = orderTopUp();

        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未支付"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTopUpThatATestLetsThePayServicePayOpensTheSuccessPage() throws Exception {
        MobileSecurePayer.answerPaidInTests(true);

        YT_Main main = orderTopUp();
        // Each face value's tile shows the discount that its sale price gives (49.75 for 50).
        assertEquals("9.95折", ((TextView) this.<LinearLayout>view(main, "lay_mony50").getChildAt(1)).getText().toString());
        YT_PayResult result = next(main, YT_PayResult.class);

        assertEquals(NUMBER + "  (中国移动)", this.<TextView>view(result, "yt_phonenumb").getText().toString());
        assertEquals("50元", this.<TextView>view(result, "yt_price").getText().toString());
    }

    @Test
    public void aNumberWhoseOperatorSellsNoFiftyGetsAFaceValueItSellsChosen() throws Exception {
        YT_Main main = Robolectric.buildActivity(YT_Main.class,
                new Intent(app, YT_Main.class).putExtra("intent_user_id", "u7")).setup().get();
        JSONObject product = new JSONObject().put("busi_code", "101001").put("oid_goodsitem", "top-up-100")
                .put("price_goods", "100").put("money_order", "99.50");

        main.onResponse(new JSONObject().put("ret_code", "0000").put("transcode", "2020").put("prv_mb", "中国")
                .put("code_belong", "联通").put("name_belong", "联通").put("productlist", new JSONArray().put(product)));

        assertTrue(this.<TextView>view(main, "txt_hint").getText().toString().contains("99.50元"));
        assertTrue(this.<View>view(main, "yt_next_step").isEnabled());
    }

    @Test
    public void payingAnUnpaidBillWithoutANetworkLeavesNoLoadingShownAndThePayButtonTappable() throws Exception {
        YtConsumeInfo bill = new YtConsumeInfo();
        bill.setOwn_goods("话费");
        bill.setPrice_goods("50");
        bill.setNo_order("o1");
        bill.setMb_cust(NUMBER);
        bill.setMoney_order("49.75");
        bill.setDt_order("2026121707000000");
        bill.setSta_order("1");
        YT_ConsumDetail detail = Robolectric.buildActivity(YT_ConsumDetail.class,
                new Intent(app, YT_ConsumDetail.class).putExtra("detail", bill)).setup().get();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        View pay = view(detail, "yt_next_step");
        pay.performClick();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(pay.isClickable());
    }

    /** The order and holder the pay service leaves for its screens, and the Handler of the app that pays. */
    private List<Object> openCashier() throws Exception {
        BaseActivity.infoCache.put("trader_info", new JSONObject().put("name_goods", "top-up")
                .put("money_order", "49.75").put("info_order", "50").put("mod_passwd", "1"));
        BaseActivity.infoCache.put("user_info", new JSONObject().put("oid_userno", "u7").put("user_login", "u7"));
        final List<Object> results = new ArrayList<Object>();
        RequestStore.getCache().put("0_PayRequest", new PayRequest());
        RequestStore.getCache().put("0_Handler", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.obj);
            }
        });
        return results;
    }

    /** Enters a card, its holder's phone and id, and asks for the SMS code that pays with it. */
    private LLPayAuthSMS enterCard() throws Exception {
        LLBindCardInit init = Robolectric.buildActivity(LLBindCardInit.class).setup().get();
        this.<TextView>view(init, "ll_card_no").setText("6222020000000000018");
        view(init, "ll_addbank_btn").performClick();
        LLBindCardDetail detail = next(init, LLBindCardDetail.class);
        this.<TextView>view(detail, "ll_phone_no").setText(NUMBER);
        this.<TextView>view(detail, "ll_idcard_no").setText("11010519491231002X");
        view(detail, "ll_next_btn").performClick();
        LLPayAuthSMS sms = next(detail, LLPayAuthSMS.class);
        this.<TextView>view(sms, "ll_sms_code_et").setText((String) server.data("sdkscreens.sms." + NUMBER));
        view(sms, "ll_pay_btn").performClick();
        return sms;
    }

    @Test
    public void aCardPaymentWithTheRightSmsCodeIsStillUnpaid() throws Exception {
        List<Object> results = openCashier();

        LLPayFailure failure = next(enterCard(), LLPayFailure.class);

        assertTrue(failure.getIntent().getStringExtra("ret_msg").contains("未支付"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aCardPaymentThatATestLetsThePayServicePayReachesThePayingApp() throws Exception {
        final List<Object> results = openCashier();
        server.put("sdkscreens.paid", true);

        final LLPayAuthSMS sms = enterCard();

        await(new Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty();
            }
        });
        assertEquals("0000", new JSONObject(results.get(0).toString()).getString("ret_code"));
        assertTrue(sms.isFinishing());
    }

    @Test
    public void aCodeSmsWordedOtherwiseLeavesTheCodeScreenOpen() throws Exception {
        openCashier();
        BankCard card = new BankCard();
        card.setCard_no("6222020000000000018");
        LLPayAuthSMS sms = Robolectric.buildActivity(LLPayAuthSMS.class,
                new Intent(app, LLPayAuthSMS.class).putExtra("PAY_CARD_REQ", card)).setup().get();
        SmsCodeInfo info = sms.parseSmsCode("验证码123456，尾号0018卡消费49.75元，付款方话费充值【连连支付】");
        assertTrue(info.valid);

        sms.showSmsInterceptDialog(info);

        assertFalse(sms.isFinishing());
    }

    @Test
    public void anUnknownCardIsRefusedWithTheBanksTheWalletSetUpListed() throws Exception {
        openCashier();
        BankCard card = new BankCard();
        card.setId_card("11010519491231002X");
        final LLPayPatternLock lock = Robolectric.buildActivity(LLPayPatternLock.class,
                new Intent(app, LLPayPatternLock.class).putExtra("PAY_CARD_REQ", card)).setup().get();
        List<Cell> pattern = Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(1, 2));
        lock.onPatternDetected(pattern);
        lock.onPatternDetected(pattern);
        await(new Condition() {
            @Override
            public boolean holds() {
                return lock.isFinishing();
            }
        });

        LLBindCardInit init = Robolectric.buildActivity(LLBindCardInit.class).setup().get();
        this.<TextView>view(init, "ll_card_no").setText("6217000000000000004");
        view(init, "ll_addbank_btn").performClick();
        final int list = app.getResources().getIdentifier("ll_bank_list_view", "id", app.getPackageName());
        await(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(list) != null;
            }
        });
        ListView banks = ShadowDialog.getLatestDialog().findViewById(list);
        assertEquals(1, banks.getAdapter().getCount());
        assertEquals("工商银行", ((BankCardItem) banks.getAdapter().getItem(0)).bankname);
    }

    @Test
    public void theCashierOpenedWithoutAnOrderFailsThePaymentAtOnce() throws Exception {
        final List<Object> results = openCashier();
        BaseActivity.infoCache.clear();

        LLBindCardInit init = Robolectric.buildActivity(LLBindCardInit.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1005", new JSONObject(results.get(0).toString()).getString("ret_code"));
        assertTrue(init.isFinishing());
    }
}
