/*
 * An overlay that recommends a better service and offers a confirm and a cancel button. A caller
 * fills the launch intent with putRecommendExtras, and onCreate records a display pingback and
 * then reads those extras in initViews. Cancel raises the per-number counter in RecommendCounter,
 * so the overlay stops being offered for that number. Confirm records a usage pingback and opens
 * SearchMainActivity. A touch released on the blank area above the button bar closes the overlay.
 */
package com.evrovan.valdatra.app.recommendation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_main.SearchMainActivity;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.util.PingbackService;

// 浮层
public class ExpandedRecommendActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout operatorLayout;
    private FrameLayout backgroundLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanded_number_layout);
        backgroundLayout = (FrameLayout) findViewById(R.id.expandedbg);
        // operatorLayout is only assigned later in initViews, so this listener relies on onCreate
        // having finished before the first touch arrives.
        backgroundLayout.setOnTouchListener(touchListener);
        // 展示次数
        PingbackService.getInst().increamentPingBackCount("numb-pop");
        initViews();
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // 点击按键布局上方的空白处时关闭
                    if (event.getY() < (backgroundLayout.getHeight() - operatorLayout.getHeight())) {
                        finish();
                        // After finish the break falls through to return true. A release over the
                        // buttons returns false instead, and every other action is consumed with
                        // true.
                        break;
                    }
                    return false;
            }
            return true;
        }
    };

    private String content;
    private String number;
    private boolean showNumber;

    private void initViews() {
        content = getIntent().getStringExtra("intent_expanded_recommend");
        number = getIntent().getStringExtra("intent_expanded_recommend_number");
        // When the flag is missing the buttons are shown by default.
        showNumber = getIntent().getBooleanExtra("intent_expanded_recommend_should_show_num", true);
        ((TextView) findViewById(R.id.confirm_dilog_title)).setText("为你推荐更好的服务");
        ((TextView) findViewById(R.id.confirm_dilog_msg)).setText(content);
        findViewById(R.id.confirm_dilog_cancle).setOnClickListener(this);
        findViewById(R.id.confirm_dilog_ok).setOnClickListener(this);
        operatorLayout = (LinearLayout) findViewById(R.id.confirm_dilog_oprator_ok_cancel);
        // With showNumber false the confirm and cancel buttons are hidden, so the overlay can only
        // be closed by touching the blank area.
        operatorLayout.setVisibility(showNumber ? View.VISIBLE : View.GONE);
    }

    private void confirmAndOpenSearch() {
        // The usage pingback needs a number, so an empty number skips it but still opens the
        // search screen.
        if (!TextUtils.isEmpty(number)) {
            PingbackService.getInst().addPingBackContent("numb-use", number, false);
        }
        startActivity(new Intent(this, SearchMainActivity.class));
        finish();
    }

    /**
     * A null intent or an empty recommendation text leaves the intent untouched. The number may be
     * null, and the confirm path then skips its pingback.
     */
    public static void putRecommendExtras(Intent intent, String recommend, String number, boolean showNumber) {
        if (intent == null || TextUtils.isEmpty(recommend))
            return;
        intent.putExtra("intent_expanded_recommend", recommend);
        intent.putExtra("intent_expanded_recommend_number", number);
        intent.putExtra("intent_expanded_recommend_should_show_num", showNumber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_dilog_cancle:
                // Once the count reaches 1, RecommendCounter.shouldShowRecommend returns false for
                // this number until resetCounts zeroes it.
                RecommendCounter.increaseCount(number);
                finish();
                break;
            case R.id.confirm_dilog_ok:
                confirmAndOpenSearch();
                break;
            case R.id.expandedbg:
                finish();
                break;
            default:
                break;
        }
    }
}
