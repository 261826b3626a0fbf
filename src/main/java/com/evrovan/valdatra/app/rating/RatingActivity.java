/*
 * Runs as an invisible activity that opens ConfirmDialogCommon to rate one number and then submits
 * the result. onCreate builds the dialog intent, titles it with the normalized number plus any
 * business display text, and starts it for a result. onActivityResult submits the rating when the
 * dialog was confirmed and then always finishes, so this activity lives only as long as the
 * dialog. Callers pass the number, brand id and title through putRatingExtras.
 */
package com.evrovan.valdatra.app.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.n.RatingRecord;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.BusinessCallerInfo;

public class RatingActivity extends BaseActivity {

    public static final int RESULT_REQUEST_CODE = 100;

    private String phoneNumber;
    private int brandId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept hidden so that only the dialog shows.
        setVisible(false);
        PingbackService.getInst().increamentPingBackCount("ADO");

        Intent ratingDialog = new Intent(this, ConfirmDialogCommon.class);
        ratingDialog.putExtra("key_dialog_style", 2);
        ratingDialog.putExtra("key_cancel_btn_text", "以后再说");
        ratingDialog.putExtra("key_confirm_ok_btn_text", "提交");
        phoneNumber = getIntent().getStringExtra(INTENTS_NUMBER);

        if (!TextUtils.isEmpty(phoneNumber)) {
            // From here on phoneNumber holds the getNumberLocation result. That value is recorded
            // as shown, looked up in the cache and later submitted.
            phoneNumber = PhoneCallHelper2.getNumberLocation(phoneNumber);
            RatingService service = ServiceLocator.getInstance().getService(RatingService.class);
            service.recordDialogShown(phoneNumber);
            String number = ContactNameUtil.normalizeNumber(phoneNumber);
            CallInfoCache cache = ServiceLocator.getInstance().getService(CallInfoCache.class);
            Pair callerInfoPair = cache.findPairByNumber(phoneNumber, 0);

            if (callerInfoPair != null && callerInfoPair.first != null) {
                if (callerInfoPair.first instanceof BusinessCallerInfo) {
                    BusinessCallerInfo info = (BusinessCallerInfo) callerInfoPair.first;
                    String content = info.getDisplayText();
                    if (!TextUtils.isEmpty(content)) {
                        // Only BusinessCallerInfo entries with non-empty display text add the
                        // parenthesized suffix. Any other cached type leaves the title as the bare
                        // normalized number.
                        number += "(" + content + ")";
                    }
                }
            }
            ratingDialog.putExtra("key_title", number);
        }
        // A missing brand id reads as 0, which makes submitRating skip sending and saving.
        brandId = getIntent().getIntExtra(INTENTS_BRANDID, 0);
        startActivityForResult(ratingDialog, RESULT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean confirmResult = data.getBooleanExtra("key_confirm_result", false);
                if (confirmResult) {
                    submitRating(data.getStringExtra("key_rating_extra_result_comments"), data.getFloatExtra("key_rating_extra_result_rating_number", 0));
                }
            }
        }
        // Finishing on every result, including cancel or another request code, closes the hidden
        // activity together with its dialog.
        finish();
    }

    private void submitRating(String comments, float rating) {
        PingbackService.getInst().increamentPingBackCount("ADP");
        comments = comments == null ? "" : comments;
        rating = rating < 0.01 ? 0 : rating;
        // Without a brand id or a number nothing is sent or saved, yet the thank-you toast below
        // still shows.
        if (brandId != 0 && !TextUtils.isEmpty(phoneNumber)) {
            long time = System.currentTimeMillis();
            // Backslashes are escaped before quotes. In the other order, the backslash inserted
            // before a quote would itself be doubled, leaving the quote unescaped.
            String json = String.format("{number:\"%s\",brandID:\"%d\",rating:\"%f\", assessment:\"%s\", date:\"%d\"}", phoneNumber, brandId, rating, comments.replace("\\", "\\\\").replace("\"", "\\\""), time);
            // The same rating goes to ReportSink under type 15 and into local storage through
            // RatingService.
            getLogService().sendOrSaveAsync(15, json);
            RatingRecord record = new RatingRecord(phoneNumber, brandId, rating, comments, time);
            RatingService ratingService = ServiceLocator.getInstance().getService(RatingService.class);
            ratingService.saveRating(record);
        }
        Toast.makeText(this, "感谢你的评价！", Toast.LENGTH_LONG).show();
    }

    private ReportSink getLogService() {
        return ServiceLocator.getInstance().getService(ReportSink.class);
    }

    public static final String INTENTS_NUMBER = "INTENTS_NUMBER";
    public static final String INTENTS_BRANDID = "INTENTS_BRANDID";
    public static final String INTENTS_TITLE = "INTENTS_TITLE";

    /**
     * Fills the three extras under the keys above. RatingDetailActivity reads the number under the
     * same "INTENTS_NUMBER" string.
     */
    public static void putRatingExtras(Intent intent, String number, int brandId, String title) {
        intent.putExtra(INTENTS_NUMBER, number);
        intent.putExtra(INTENTS_BRANDID, brandId);
        intent.putExtra(INTENTS_TITLE, title);
    }
}
