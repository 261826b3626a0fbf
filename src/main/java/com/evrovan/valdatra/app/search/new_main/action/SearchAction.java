/*
 * Turns intent extras into a search request and opens the extra result screen with a slide
 * transition. onCreate reads the query fields and captures the last known location once. isValid
 * requires a word and a type, and perform builds the result intent and then finishes.
 */
package com.evrovan.valdatra.app.search.new_main.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.location.LocationService;

public class SearchAction extends YPActionBase {
    private String word;
    private String type;
    private String category;
    private String description;
    private String title;
    private LocationInfo location;
    private String[] attachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        word = getExtra("word");
        type = getExtra("type");
        category = getExtra("cat");
        description = getExtra("desc");
        title = getExtra("title");
        attachments = getExtraArray("attach");
        // The location is read here, so perform uses the one known at creation; if none is known,
        // the city is sent empty and both coordinates as 0.
        location = LocationService.getInstance().getLastLocation();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(word) && !TextUtils.isEmpty(type);
    }

    @Override
    public void perform() {
        try {
            Intent i = new Intent(this, ExtraResultActivity.class);
            // type must parse as an integer; a non-numeric value throws, the error is logged and
            // the screen closes without opening results.
            ExtraResultActivity.putSearchExtras(
                    i,
                    Integer.parseInt(type),
                    description,
                    word,
                    location == null ? "" : location.getCity(),
                    title,
                    2,
                    category,
                    location == null ? 0 : location.getLatitude(),
                    location == null ? 0 : location.getLongitude()
            );
            // Attachments and a non-empty title are also put as plain extras, on top of those set
            // by putSearchExtras.
            if (attachments != null) {
                i.putExtra("attach", attachments);
            }
            if (!TextUtils.isEmpty(title)) {
                i.putExtra("title", title);
            }
            startActivity(i);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }
}
