/*
 * Backs a ListView of rating comments, reusing row views and drawing each entry either as a full
 * comment or, when Comment.isMore() is true, as a "more" row. addComments appends pages and
 * removeLoadingItem drops the trailing entry. Neither method redraws the list, so the caller must
 * call notifyDataSetChanged afterwards. Every row is reported as disabled.
 */
package com.evrovan.valdatra.app.rating;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.util.TimeFormatter;
import com.evrovan.valdatra.framework.n.RatingSummary.Comment;

import java.util.ArrayList;
import java.util.Calendar;

public class CommentAdapter extends BaseAdapter {

    private ArrayList<Comment> comments = new ArrayList<Comment>();
    /**
     * Captured once at construction, and formatTime compares each comment's year against it.
     */
    private int currentYear;

    public CommentAdapter() {
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public Comment getComment(int position) {
        // An out-of-range position gives null, and getView then returns the inflated or recycled
        // view unchanged.
        return position >= 0 && position < comments.size() ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may come from either kind of row, so both branches set the visibility of
        // both sections.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.number_comment_item, parent, false);
        }
        Comment comment = getComment(position);
        if (comment != null) {
            LinearLayout commentItem = (LinearLayout) convertView.findViewById(R.id.comment_item);
            LinearLayout commentMore = (LinearLayout) convertView.findViewById(R.id.comment_more);
            if (comment.isMore()) {
                commentItem.setVisibility(View.GONE);
                commentMore.setVisibility(View.VISIBLE);
                TextView more = (TextView) convertView.findViewById(R.id.more);
                more.setVisibility(View.VISIBLE);
                ImageView moreLoading = (ImageView) convertView.findViewById(R.id.more_loading);
                // Resets the icon, which showMoreLoading in RatingDetailActivity may have swapped
                // when this view was used before.
                moreLoading.setImageResource(R.drawable.more);
            } else {
                commentMore.setVisibility(View.GONE);
                commentItem.setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.rator)).setText(formatRaterName(comment.getFrom()));
                ((TextView) convertView.findViewById(R.id.rating_time)).setText(formatTime(comment.getTimestamp()));
                ((TextView) convertView.findViewById(R.id.rator_comment)).setText(comment.getContent());
                ((RatingBar) convertView.findViewById(R.id.other_rating)).setRating(comment.getGrade());
            }
        }
        return convertView;
    }

    private String formatRaterName(String name) {
        if (TextUtils.isEmpty(name)) {
            name = "北京用户";
        } else {
            // Names longer than 4 characters are cut, e.g. "abcdefg" becomes "abcd...". An empty
            // or null name gets a fixed placeholder.
            if (name.length() > 4) {
                name = String.format("%s...", name.substring(0, 4));
            }
        }
        return name;
    }

    private String formatTime(long time) {
        // A comment from currentYear shows only month, day and time. A comment from any other year
        // also shows a two-digit year.
        return TimeFormatter.format(time, "yyyy").equals(String.valueOf(currentYear)) ? TimeFormatter.format(time, "MM-dd kk:mm") : TimeFormatter.format(time, "yy-MM-dd kk:mm");
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public void addComments(ArrayList<Comment> cs) {
        if (cs != null) {
            // With more than one entry held, the last entry is dropped before the new page is
            // appended, the same rule as removeLoadingItem. With zero or one entry nothing is
            // dropped, and a null list leaves everything unchanged.
            if (comments.size() > 1) {
                comments.remove(comments.size() - 1);
            }
            comments.addAll(cs);
        }
    }

    public void removeLoadingItem() {
        if (comments.size() > 1) {
            comments.remove(comments.size() - 1);
        }
    }

}
