/*
 * Shows a list of payment options for the kind of payment named by the type extra, and opens the
 * one the user picks. onCreate reads type before initViews, which inflates the layout, wires back
 * navigation and adds one row per option to the container. Each of the three known types adds a
 * web option opened through SchemeIntents and an app option opened by its scheme URI. An unknown
 * type leaves the list empty and the title blank.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

public class YPPayAction extends Activity {
    private ValdatraActionBar actionBar;
    private LinearLayout container;
    private String type;
    /**
     * Fixed scheme URI used by the app option for the repay type.
     */
    private String alipayRepayUrl = "alipays://platformapi/startapp?appId=09999999&sourceId=XIAOYUAN&outTradeNo=9999&cardNumberType=TAIL";
    /**
     * Fixed scheme URI shared by the app option for the ll and chf types.
     */
    private String alipayRechargeUrl = "alipays://platformapi/startapp?appId=10000003&sourceId=XIAOYUAN&actionType=recharge";

    private void initViews() {
        setContentView(R.layout.yp_repay_layout);
        // container must be set before any addOperator call, since every row is added to it.
        container = (LinearLayout) findViewById(R.id.repay_item_layout);
        actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        // The action bar back button and the hardware back key both finish with the same slide-out
        // animation.
        actionBar.setBackAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        String title="";
        // Each branch passes the same text it uses as the title to the web option as its extras.
        if ("repay".equalsIgnoreCase(type)){
            addOperator("百度钱包", "随身随付的\"有优惠的钱包\"", R.drawable.yp_repay_baidupay,
                    "https://life.baifubao.com/ebbp/nologin/order/apply/form?bizType=1001000&subBizType=1001001&accessChannel=WAP&rb=1", false,"还信用卡");
            addOperatorWithoutExtra("支付宝", "国内领先的独立第三方支付平台", R.drawable.yp_repay_alipay, alipayRepayUrl, true);
            title = "还信用卡";
        }else if ("ll".equalsIgnoreCase(type)){
            addOperator("百度钱包", "随身随付的\"有优惠的钱包\"", R.drawable.yp_repay_baidupay,
                    "https://life.baifubao.com/ebbp/nologin/order/apply/form?bizType=1003000&subBizType=1003002&accessChannel=WAP&requestFrom=h5index&rb=1#/liuliang", false,"充流量");
            addOperatorWithoutExtra("支付宝", "国内领先的独立第三方支付平台", R.drawable.yp_repay_alipay, alipayRechargeUrl, true);
            title = "充流量";
        } else if ("chf".equalsIgnoreCase(type)) {
            addOperator("百度钱包", "随身随付的\"有优惠的钱包\"", R.drawable.yp_repay_baidupay,
                    "https://www.baifubao.com/wap/0/charge/0?channel_no=YOUR_CHANNEL_NO&device_token=BaiduWallet_H5_common_charge", false,"充话费");
            addOperatorWithoutExtra("支付宝", "国内领先的独立第三方支付平台", R.drawable.yp_repay_alipay, alipayRechargeUrl, true);
            title = "充话费";
        }
        actionBar.setTitle(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the closing animation runs; other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is read before initViews because the choice of rows and the title depend on it.
        type = getIntent().getStringExtra("type");
        initViews();
    }

    /**
     * Inflates one option row, fills in the logo, the name and the second text line, and adds a
     * click handler chosen by isSchemaUrl.
     */
    private void addOperator(String merchantName, String merchantNumber, int logoId, String url, boolean isSchemaUrl, String extras) {
        View v = LayoutInflater.from(this).inflate(R.layout.search_result_operator, null);
        ((ImageView) v.findViewById(R.id.op_merchant_img)).setImageResource(logoId);
        ((TextView) v.findViewById(R.id.op_merchant_name)).setText(merchantName);
        ((TextView) v.findViewById(R.id.op_merchant_number)).setText(merchantNumber);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-scheme options build their intent through SchemeIntents with the given
                // extras; scheme options are opened by ACTION_VIEW.
                if (!isSchemaUrl) {
                    Intent i = SchemeIntents.buildIntentFromUri(url, extras);
                    startActivity(i);
                } else {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (Exception e) {
                        // If no app handles the scheme URI, a fixed payment web page is opened
                        // instead; a second failure is ignored.
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse("http://m.alipay.com"));
                            startActivity(i);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        });
        container.addView(v);
    }

    private void addOperatorWithoutExtra(String merchantName, String merchantNumber, int logoId, String url, boolean isSchemaUrl) {
        addOperator(merchantName, merchantNumber, logoId, url, isSchemaUrl, null);
    }
}
