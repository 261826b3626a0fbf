/*
 * Shows one number's average rating and pages through its comments. onCreate fills the header from
 * intent extras and requests page 1. loadListener handles every page result, and tapping a "more"
 * row requests the next page. The page counter and the loadingMore flag are shared between the
 * click path and the callback. loadingMore blocks a second request until a result arrives, and
 * page tells the callback whether it is handling the first page.
 */
package com.evrovan.valdatra.app.rating;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.n.RatingService.RatingCallback;
import com.evrovan.valdatra.framework.n.RatingSummary;
import com.evrovan.valdatra.framework.n.RatingSummary.Comment;

import java.util.ArrayList;

public class RatingDetailActivity extends BaseActivity implements OnItemClickListener {
    /**
     * Number of the last page requested, starting at 1 and incremented before each further
     * request.
     */
    private int page = 1;

    private RatingBar ratingBar;
    private TextView numberRatedView;
    private TextView numberTagView;
    private ListView commentsList;
    private CommentAdapter commentAdapter;
    private LoadingEmptyTipView emptyTipView;

    private String number;

    private RatingCallback loadListener = new RatingCallback() {
        @Override
        public void onRatingLoaded(RatingSummary ratingSummary) {
            // Cleared on every result, empty or not, so a later "more" tap can request again.
            loadingMore = false;
            if (ratingSummary == null) {
                // No summary on the first page means there is nothing to show. On a later page,
                // only the trailing entry is removed.
                if (page == 1) {
                    emptyTipView.showEmpty();
                } else {
                    emptyTipView.hideAll();
                    commentAdapter.removeLoadingItem();
                    commentAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<Comment> comments = ratingSummary.getComments();
                float avgGrade = ratingSummary.getAvgGrade();
                // Averages under 0.1 hide the bar, so an unrated number shows no stars.
                if (avgGrade < 0.1) {
                    ratingBar.setVisibility(View.GONE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(ratingSummary.getAvgGrade());
                }
                if (comments == null || comments.isEmpty()) {
                    // An empty later page changes nothing in the list.
                    if (page == 1) {
                        emptyTipView.showEmpty();
                    }
                } else {
                    emptyTipView.hideAll();
                    // When the adapter holds more than one entry, its last entry is replaced by
                    // this page's comments.
                    commentAdapter.addComments(comments);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rating_detail_layout);
        number = getIntent().getStringExtra("INTENTS_NUMBER");
        String tag = getIntent().getStringExtra("INTENTS_TAG");
        numberRatedView = (TextView) findViewById(R.id.number_rated);
        // The header shows the normalized number, while the raw extra is what loadRatings sends.
        numberRatedView.setText(ContactNameUtil.normalizeNumber(number));
        numberTagView = (TextView) findViewById(R.id.number_tag);
        numberTagView.setText(tag);
        commentAdapter = new CommentAdapter();
        commentsList = (ListView) findViewById(R.id.comments_list);
        commentsList.setAdapter(commentAdapter);
        commentsList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        commentsList.setOnItemClickListener(this);
        ratingBar = (RatingBar) findViewById(R.id.avg_rating);
        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.rating_empty_tip);
        emptyTipView.setVgContentView(commentsList);
        loadRatings(1, loadListener);
        emptyTipView.showLoadingNoMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Comment comment = commentAdapter.getComment(position);
        // Only "more" rows react. Ordinary comment rows and out-of-range positions are ignored.
        if (comment != null && comment.isMore()) {
            showMoreLoading(view);
        }
    }

    private boolean loadingMore = false;

    private void showMoreLoading(View moreItem) {
        if (!loadingMore) {
            loadingMore = true;
            TextView more = (TextView) moreItem.findViewById(R.id.more);
            more.setVisibility(View.GONE);
            ImageView moreLoading = (ImageView) moreItem.findViewById(R.id.more_loading);
            moreLoading.setImageResource(R.drawable.loading_start);
            // Rotates the icon about its center by 361 degrees every 500 ms.
            RotateAnimation rotate = new RotateAnimation(0f, 361f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(500);
            rotate.setRepeatMode(Animation.INFINITE);
            moreLoading.startAnimation(rotate);
            // The field is incremented before the call, so the callback sees a page above 1 and
            // takes the later-page branches. The parameter of loadRatings shadows this field.
            loadRatings(++page, loadListener);
        }
    }

    private void loadRatings(int page, RatingCallback loadListener) {
        getRatingService().fetchRating(number, page, loadListener);
    }

    private RatingService getRatingService() {
        return ServiceLocator.getInstance().getService(RatingService.class);
    }
}
