/*
 * Shows a call panel for one search result that fades in, filled from the extras written by
 * putDailExtras plus two action extras set by the caller. onCreate chooses between a two-button
 * layout, a single "details" button when there is no number, and a single dial button; type 1 or
 * an empty URL always gives the dial button. The buttons either dial or pass the result to
 * onDialAction and then finish. Tapping the backdrop fades the panel out and finishes when the
 * fade ends.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.util.DialUtil;

public class ResultDailActivity extends BaseActivity implements View.OnClickListener {

    private String name;
    private String number;
    private int type;
    private String url;
    private String source;// 来源
    private float rating;// 评分
    private String actionType;
    private String actionKeyword;

    private RelativeLayout dailBackLayout;
    private TextView nameView;
    private TextView numberView;
    private FrameLayout missedCallView;
    private LinearLayout buttonsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_dail_layout);
        // Defaults to -1 when absent; putDailExtras also writes -1 for an empty rating.
        rating = getIntent().getFloatExtra(KEY_RATING, -1);
        source = getIntent().getStringExtra(KEY_SOURCE);
        // These two keys are put on the intent by the caller directly, not by putDailExtras.
        actionType = getIntent().getStringExtra(EXTRA_SEARCH_ACTION_TYPE);
        actionKeyword = getIntent().getStringExtra(EXTRA_SEARCH_ACTION_KEYWORD);

        nameView = (TextView)findViewById(R.id.name);
        numberView = (TextView)findViewById(R.id.number);
        type = getIntent().getIntExtra(KEY_TYPE, 1);
        name = getIntent().getStringExtra(KEY_NAME);
        nameView.setText(name);

        number = getIntent().getStringExtra(KEY_NUMBER);
        url = getIntent().getStringExtra(KEY_URL);

        missedCallView = (FrameLayout)findViewById(R.id.missed_call_callout);
        missedCallView.setOnClickListener(this);
        buttonsLayout = (LinearLayout)findViewById(R.id.two_button);

        AlphaAnimation alphaAnimation =new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(300);

        dailBackLayout = (RelativeLayout)findViewById(R.id.dail_back);
        dailBackLayout.startAnimation(alphaAnimation);
        dailBackLayout.setOnClickListener(this);
        dailBackLayout.setClickable(true);
        // updateNumberState runs only when the type is not 1 and a URL is present.
        if (type != 1 && !TextUtils.isEmpty(url)) {
            updateNumberState();
        } else {
            showSingleButton();
        }
    }

    @Override
    public void onClick(View v) {
        // left_button and right_button get listeners only in the numbered branch of
        // updateNumberState.
        switch (v.getId()) {
            case R.id.dail_back:
                fadeOutAndFinish();
                break;
            case R.id.left_button:
                DialUtil.dial(this, number);
                finish();
                break;
            case R.id.right_button:
                onDialAction(name, url);
                finish();
                break;
            case R.id.missed_call_callout:
            	// Dials when a number exists and otherwise passes the name and url on; the
            	// activity finishes in either case.
            	if (!TextUtils.isEmpty(number)) {
            		DialUtil.dial(this, number);
        		} else {
        			onDialAction(name, url);
        		}
                finish();
                break;
        }
    }

	private void updateNumberState() {
		// Without a number, the two buttons are hidden and the single button is relabelled; with a
		// number, the two buttons get this activity as their listener.
		if (TextUtils.isEmpty(number)) {
			numberView.setText("无联系电话");
			missedCallView.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.GONE);
			TextView button = (TextView) this.findViewById(R.id.one_btn_tv);
			button.setText("详情");
		} else {
			numberView.setText(number);
			missedCallView.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			TextView button = (TextView) this.findViewById(R.id.left_button);
			button.setOnClickListener(this);
			button = (TextView) this.findViewById(R.id.right_button);
			button.setOnClickListener(this);
		}

	}

    private void onDialAction(String actionName, String actionPage) {
        // 暂无操作
    }

    private void showSingleButton() {
        missedCallView.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        // The number is shown as given, even when it is null.
        numberView.setText(number);
        TextView button = (TextView)ResultDailActivity.this.findViewById(R.id.one_btn_tv);
        button.setText("拨号");
    }

    private final static String KEY_TYPE = "type";
    private final static String KEY_NUMBER = "number";
    private final static String KEY_URL = "url";
    private final static String KEY_NAME = "name";
    private final static String KEY_RATING = "rating";
    private final static String KEY_SOURCE = "source";
    private final static String EXTRA_SEARCH_ACTION_TYPE = "search_action_type";
    private final static String EXTRA_SEARCH_ACTION_KEYWORD = "search_action_keyword";

    /**
     * Writes every key onCreate reads except the two action keys. The rating must be empty or a
     * float string, since Float.parseFloat throws NumberFormatException otherwise; "4.5" stores
     * 4.5f and "" stores -1f.
     */
    public static void putDailExtras(Intent intent, String name, String number,
            int type, String url, String source, String rating) {
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_NAME, name);
        intent.putExtra(KEY_NUMBER, number);
        intent.putExtra(KEY_SOURCE, source);
        if (!TextUtils.isEmpty(rating)) {
            intent.putExtra(KEY_RATING, Float.parseFloat(rating));
        } else {
            intent.putExtra(KEY_RATING, -1f);
        }
        intent.putExtra(KEY_TYPE, type);
    }

    private void fadeOutAndFinish() {
        // The backdrop is disabled first so a second tap cannot restart the 300 ms fade. finish
        // runs from onAnimationEnd, so the panel closes only after it has faded.
        dailBackLayout.setClickable(false);
        AlphaAnimation alphaAnimation =new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
        dailBackLayout.startAnimation(alphaAnimation);
    }
}
