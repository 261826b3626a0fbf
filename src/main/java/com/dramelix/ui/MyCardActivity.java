/*
 * Displays the owner's card: the avatar drawn as a circle, the display name or a default string,
 * and one row per phone entry. onResume rebuilds the card each time, so changes saved in
 * MyCardEditActivity appear when the user returns. One click handler serves all controls. Back
 * finishes, edit opens MyCardEditActivity, and the avatar opens a half-screen popup with the
 * picture enlarged. Touches on the scroll view are also fed to a GestureDetector driven by
 * SwipeBackListener.
 */
package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.BitmapUtil;
import com.dramelix.util.DeviceInfo2;
import com.dramelix.util.OwnerProfile;
import com.dramelix.util.SwipeBackListener;

import java.util.ArrayList;

public class MyCardActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    
    private Button editButton;
    private ImageView avatarView;
    private TextView nameView;
    /**
     * Raw avatar kept from refreshCard. The popup shows it without the circle crop, and when it is
     * null the popup uses the bg_contact_self drawable instead.
     */
    private Bitmap avatarBitmap;
    private GestureDetector gestureDetector;
    private ScrollView scrollView;
    private PopupWindow avatarPopup;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        bindViews();
        findViewById(R.id.mycard_back).setOnClickListener(this);
        editButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        gestureDetector = new GestureDetector(this,new SwipeBackListener(this));
        scrollView.setOnTouchListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshCard();
    }
    
    private void refreshCard() {
        avatarBitmap = OwnerProfile.getCircleOwnerAvatar();
        if (avatarBitmap != null) {
            avatarView.setImageBitmap(BitmapUtil.toCircleBitmap(avatarBitmap));
        }
        String name = OwnerProfile.getOwnerDisplayName(this);
        // A null, empty or all-blank name falls back to the default string resource.
        if (name == null || name.trim().length() <= 0) {
            nameView.setText(R.string.mycardedit_displayname_default);
        } else {
            nameView.setText(name);
        }
        
        ViewGroup container = (ViewGroup) findViewById(R.id.phoneNumberViewLayout);
        // Rows are cleared first. Without this, each resume would append another copy of every
        // row.
        container.removeAllViews();
        String phoneNum = DeviceInfo2.getInstance(this).getPhoneNumber();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The device's own number, when known and non-empty, comes first under a fixed label,
        // ahead of the stored entries.
        if (null != phoneNum && !phoneNum.equals("")) {
            View view = inflater.inflate(R.layout.item_contactinfo, null);
            ((TextView) view.findViewById(R.id.numbertype)).setText("手机");
            ((TextView) view.findViewById(R.id.contactnumber)).setText(phoneNum);
            container.addView(view);
        }
        ArrayList<String> nameNums = OwnerProfile.getContactNameEntries(this);
        for (String nameNum : nameNums) {
            // Each stored entry is "label,number", and only an exact two-part split is shown.
            // "Work,555" gives label Work and number 555. "Work," splits to one part, since
            // trailing empty strings are dropped, and "a,b,c" splits to three, so both are
            // skipped.
            String[] pair = nameNum.split(",");
            if (pair == null || pair.length != 2) {
                continue;
            }
            View view = inflater.inflate(R.layout.item_contactinfo, null);
            ((TextView) view.findViewById(R.id.numbertype)).setText(pair[0]);
            ((TextView) view.findViewById(R.id.contactnumber)).setText(pair[1]);
            container.addView(view);
        }
    }
    
    private void bindViews() {
        editButton = (Button) findViewById(R.id.mycard_edit);
        avatarView = (ImageView) findViewById (R.id.mycard_avatar);
        nameView = (TextView) findViewById(R.id.mycard_name);
        scrollView = (ScrollView) findViewById(R.id.scrollView_myCard);
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns Activity.onTouchEvent, which normally returns false, so the scroll view still
        // handles and scrolls the touch while the detector also sees it.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.mycard_back: {
                finish();
                break;
            }
            case R.id.mycard_edit: {
                Intent i = new Intent();
                i.setClass(MyCardActivity.this, MyCardEditActivity.class);
                startActivity(i);
                break;
            }
            case R.id.mycard_avatar: {
                showEnlargedAvatar();
                break;
            }
            
        }
        
    }

    /**
     * The popup spans the full screen width and half its height, centred over the root layout. A
     * 1080 x 2340 display, for example, gives a 1080 x 1170 popup.
     */
    private void showEnlargedAvatar() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        
        View view = LayoutInflater.from(this).inflate(R.layout.enlarged_avatar, null);
        ImageView image = (ImageView) view.findViewById(R.id.enlarged_avatar);
        if (avatarBitmap == null) {
            image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bg_contact_self));
        } else {
            image.setImageBitmap(avatarBitmap);
        }
        
        LinearLayout parentView = (LinearLayout) findViewById(R.id.rootview_mycard);
        
        avatarPopup = new PopupWindow(this);
        avatarPopup.setContentView(view);
        avatarPopup.setWidth(metric.widthPixels);
        avatarPopup.setHeight(metric.heightPixels / 2);
        // With focus, outside touch and a background drawable all set, a touch outside closes the
        // popup. A tap on the picture closes it through the listener below.
        avatarPopup.setFocusable(true);
        avatarPopup.setTouchable(true);
        avatarPopup.setOutsideTouchable(true);
        avatarPopup.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
        avatarPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                avatarPopup.dismiss();
            }

        });

    }
}
