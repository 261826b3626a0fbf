/*
 * Opens the rating screen after a call to the number saved by RatingReporter. setCaption launches
 * RatingActivity only when all of these hold: the saved number matches, a brand id and the ratable
 * flag are stored, the rating service's shouldShowDialog is false for the located number, and an
 * off-hook time was recorded. The saved state is then cleared, so the prompt shows once.
 */
package com.evrovan.valdatra.app.rating;

import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.phone.PhoneStateListener;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.telephony.CallStateStore;

public class RatingPrompter extends PhoneStateListener {
    private int brandId = 0;

    @Override
    public void setCaption(String number) {
        if (!TextUtils.isEmpty(number) && shouldPromptRating(number)) {
            if (CallStateStore.getInstance().getTimeInCallHookoff() > 0)
            {
                launchRatingActivity(number);
                // Runs even when the launch failed, because launchRatingActivity catches its own
                // exceptions.
                RatingReporter.clearRatingState();
            }
        }
    }

    private boolean shouldPromptRating(String number) {
        RatingService rating_service = ServiceLocator.getInstance().getService(RatingService.class);
        // hasBrandId also stores the brand id in the field that launchRatingActivity reads, so it
        // must run before the launch.
        return isPendingNumber(number) && hasBrandId() && RatingReporter.isRatable() && !rating_service.shouldShowDialog(PhoneCallHelper2.getNumberLocation(number));
    }

    private boolean isPendingNumber(String number) {
        String pendingNumber = RatingReporter.getRatingNumber();
        return !TextUtils.isEmpty(pendingNumber) && pendingNumber.equals(number);
    }

    private boolean hasBrandId() {
        brandId = RatingReporter.getRatingBrandId();
        return brandId != 0;
    }

    private void launchRatingActivity(String number) {
        try {
            Intent ratingActivity = new Intent(serviceContainer.getContext(), RatingActivity.class);
            RatingActivity.putRatingExtras(ratingActivity, number, brandId, RatingReporter.getRatingPromotion());
            ratingActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceContainer.getContext().startActivity(ratingActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
