/*
 * Serves number ratings from a local store and a remote endpoint. Saved ratings and the
 * latest-rating lookup go through RatingTable, and dialog bookkeeping goes through DialogTable.
 * fetchRating runs an HTTP request in a background task, parses the JSON into a RatingSummary and
 * hands it to the callback. Both tables are created on construction against the same
 * DatabaseProvider.
 */
package com.evrovan.valdatra.framework.n;

import android.text.TextUtils;

import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingManager implements RatingService {
    private RatingTable ratingTable;
    private DialogTable dialogTable;
    private LocationProvider settings;
    private HttpClient2 api;

    public RatingManager(DatabaseProvider db, LocationProvider settings, HttpClient2 httpClient) {
        this.ratingTable = new RatingTable(db);
        this.dialogTable = new DialogTable(db);
        this.settings = settings;
        this.api = httpClient;
    }

    @Override
    public RatingRecord getRating(String number) {
        return ratingTable.findLatestRating(number);
    }

    // true when the number is empty or a rating dialog was already shown for it within the last day
    @Override
    public boolean shouldShowDialog(String number) {
        return TextUtils.isEmpty(number) ? true : dialogTable.hasShownToday(number);
    }

    @Override
    public void recordDialogShown(String number) {
        dialogTable.recordShown(number);
    }

    @Override
    public void fetchRating(final String number, final int brandId, final RatingCallback callback) {
        // The request and the parsing run in doWork of a BackgroundTask handed to TaskExecutor,
        // and onCompletion forwards the result to the callback.
        TaskExecutor.getInstance().execute(new BackgroundTask() {

            @Override
            protected Object doWork() throws Exception {
                return load();
            }

            @Override
            protected void onCompletion(Object result, Throwable error, boolean isCanceled) {
                deliver((RatingSummary) result, error, isCanceled);
            }

            protected RatingSummary load() throws Exception {
                return requestRating(number, brandId);
            }

            // The callback receives the summary, which is null when requestRating caught an IO or
            // JSON error; a null callback is skipped.
            protected void deliver(final RatingSummary rating, Throwable error, boolean isCanceled) {
                if (null != callback) {
                    callback.onRatingLoaded(rating);
                }
            }
        });
    }

    @Override
    public void saveRating(RatingRecord rating) {
        ratingTable.insertRating(rating);
    }

    /**
     * Builds the query from the configured URL, with num set to the number and sta to the brand
     * id, e.g. num=123 and sta=7 for brand 7.
     */
    private RatingSummary requestRating(String number, int brandId) {
        RatingSummary rating = null;
        RequestBuilder request = new RequestBuilder(settings.getUrl());
        request.appendParam("num", number);
        request.appendParam("sta", String.valueOf(brandId));
        try {
            JSONObject json = api.getJson(request.build());
            rating = parseRating(json);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stays null if the request or the parsing threw IOException or JSONException.
        return rating;
    }

    private RatingSummary parseRating(JSONObject json) throws JSONException {
        final RatingSummary rating = new RatingSummary();

        // A missing avg_grade gives 0.0, narrowed to float.
        float averageRating = (float) JsonUtils.getDouble(json, "avg_grade", 0.0);
        rating.setAvgGrade(averageRating);

        JSONArray jsonComments = JsonUtils.getJsonArray(json, "comments", null);
        if (jsonComments != null) {
            int len = jsonComments.length();
            for (int i = 0; i < len; i++) {
                // Each comment is parsed in its own try, so one malformed entry is dropped without
                // losing the rest, e.g. a non-numeric timestamp that makes Long.parseLong throw.
                try {
                    JSONObject jsonComment = jsonComments.getJSONObject(i);
                    RatingSummary.Comment comment = RatingSummary.Comment.createNormal();
                    String from = JsonUtils.getString(jsonComment, "from", "");
                    String timestamp = JsonUtils.getString(jsonComment, "timestamp", "0");
                    String content = JsonUtils.getString(jsonComment, "content", "");
                    Integer grade = JsonUtils.getInt(jsonComment, "grade", 0);

                    // Entries lacking from, timestamp or content are skipped; grade alone may be
                    // missing, and then it counts as 0.
                    if (TextUtils.isEmpty(from) || TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(content)) {
                        continue;
                    }
                    comment.setFrom(from);
                    comment.setTimestamp(Long.parseLong(timestamp));
                    comment.setContent(content);
                    comment.setGrade(grade == null ? 0 : grade);
                    rating.addComment(comment);
                } catch (Exception e) {
                    //just ignore the bad data
                }
            }
        }

        // A nonzero more flag appends one marker comment after all parsed comments, so a summary
        // from two valid entries with more=1 holds three items, and the last one answers true to
        // isMore.
        int more = JsonUtils.getInt(json, "more", 0);
        if (more != 0) {
            rating.addComment(RatingSummary.Comment.createMore());
        }

        return rating;
    }


}
