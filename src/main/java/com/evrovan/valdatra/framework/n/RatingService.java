/*
 * Contract for rating lookup, remote fetching with an asynchronous callback, saving, and
 * dialog-shown bookkeeping keyed by number.
 */
package com.evrovan.valdatra.framework.n;

public interface RatingService {

    interface RatingCallback {
        void onRatingLoaded(RatingSummary ratings);
    }

    RatingRecord getRating(String number);

    boolean shouldShowDialog(String number);

    void recordDialogShown(String number);

    void fetchRating(String number, int brandId, RatingCallback callback);

    void saveRating(RatingRecord rating);

}
