/*
 * Renders one phone lookup result into an inflated layout and offers call, SMS and blacklist
 * actions for it. setData stores the number in the phoneNumber field and picks one of three bind
 * paths by the result's runtime type. Each bind path fills the title, icon and mark views and
 * calls setCityAndCarr for the location line. The click listeners are bound once during
 * construction and read phoneNumber only when tapped, so they act on whatever number the latest
 * setData call stored, or on null after setData(null).
 */
package com.evrovan.valdatra.app.yellownumber.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.search.result.InvalidPhoneInfo;
import com.evrovan.valdatra.framework.search.result.MarkedPhoneInfo;
import com.evrovan.valdatra.framework.search.result.PhoneInfo;

public class PhoneInfoFrame extends FrameLayout {

    /**
     * Number used by the call, SMS and blacklist actions; it is read at click time rather than
     * captured, so it always follows the latest setData.
     */
    private String phoneNumber;
    private TextView numberView;
    private AutoImageView iconView;
    private TextView titleView;
    private TextView markView;

    public PhoneInfoFrame(final Context context) {
        super(context);
        initView(context);
    }

    public PhoneInfoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PhoneInfoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here; inflating with this as root attaches the layout to the
     * frame first, so the findViewById calls below can find the child views.
     */
    private void initView(final Context context) {
        inflate(context, R.layout.phone_info_frame_layout, this);
        titleView = (TextView) findViewById(R.id.tv_phone_title);
        numberView = (TextView) findViewById(R.id.tv_phone_number);
        markView =(TextView) findViewById(R.id.tv_phone_mark);
        iconView = (AutoImageView) findViewById(R.id.img_phone_icon);
        bindClickListeners(this);
    }

    /**
     * anchor is the frame itself; dial receives it as well as its context, and SMS receives only
     * its context.
     */
    private void bindClickListeners(final View anchor) {
        View call = findViewById(R.id.tv_phone_call);
        call.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialUtil.dial(anchor.getContext(), phoneNumber, anchor);
            }
        });
        View sms = findViewById(R.id.tv_phone_sms);
        sms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialUtil.sendSms(anchor.getContext(), phoneNumber);
            }
        });
        View addBlack =findViewById(R.id.tv_phone_add_black);
        addBlack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBlacklist(v.getContext(),phoneNumber);
            }
        });
    }

    /**
     * Looks up the filter service through ServiceLocator on each click, saves a new entry stamped
     * with the current time, then shows a short toast.
     */
    private void addToBlacklist(Context context,String phone){
        PhoneFilterApi api=ServiceLocator.getInstance().getService(PhoneFilterApi.class);
        BlacklistEntry entry=new BlacklistEntry(phone,"","", 3,System.currentTimeMillis(),"number");
        api.save(entry);
        Toast.makeText(context, "已加入黑名单", Toast.LENGTH_SHORT).show();
    }

    /**
     * Types are checked in order, MarkedPhoneInfo first, then InvalidPhoneInfo, then the plain
     * fallback. A null result only clears the number, so the views keep showing the previous
     * result.
     */
    public void setData(PhoneInfo data) {
        if(null==data){
            phoneNumber=null;            
        }else{
            phoneNumber=data.number;
            if (data instanceof MarkedPhoneInfo) {
                bindMarkedInfo((MarkedPhoneInfo) data);
            } else if (data instanceof  InvalidPhoneInfo) {
                bindInvalidInfo((InvalidPhoneInfo)data);
            } else {
                bindPlainInfo(data);
            }
        }
    }

    /**
     * Plain result: default logo, the number itself as title, and an emptied mark view that stays
     * visible.
     */
    private void bindPlainInfo(PhoneInfo data) {
        iconView.setImageResource(R.drawable.yn_search_number_default_logo);
        titleView.setText(data.number);
        setCityAndCarr(data);
        markView.setText("");
        markView.setVisibility(View.VISIBLE);
    }

    /**
     * Invalid result: the user mark becomes the title, the location line comes from
     * setCityAndCarr, and the mark view is always visible with the amount and user mark.
     */
    private void bindInvalidInfo(InvalidPhoneInfo invalidData) {
        if (invalidData.usermark.contains("")||invalidData.usermark.contains("")) {
            iconView.setImageResource(R.drawable.invalid_name);
        }
        else {
            iconView.setImageResource(R.drawable.yn_search_number_default_logo);
        }

        titleView.setText(invalidData.usermark);
        setCityAndCarr(invalidData);

        markView.setVisibility(View.VISIBLE);
        markView.setText("" + invalidData.amount + "" + invalidData.usermark + "\"");
    }

    /**
     * Builds the location line. The province goes in front unless it equals the city, so province
     * "A", city "B" and carrier "C" give "AB-C", while city "X" with province "X" and no carrier
     * gives "X". The carrier is added only when a city exists.
     */
    private void setCityAndCarr(PhoneInfo data) {
        StringBuffer sb = new StringBuffer();
        if (!TextUtils.isEmpty(data.city)) {
            if (data.city.equals(data.province)) {
                sb.append(data.city);
            } else {
                sb.append(data.province);
                sb.append(data.city);
            }
            if (!TextUtils.isEmpty(data.carrier)) {
                sb.append("-");
                sb.append(data.carrier);
            }
        } else {
            // With no city, a marked result shows its number in the location line instead.
            if (data instanceof MarkedPhoneInfo) {
                sb.append(data.number);
            } else {
                sb.append("");
            }
        }
        numberView.setText(sb.toString());
    }

    /**
     * Marked result: the icon is loaded through AutoImageView.load when an icon URL is present,
     * otherwise the default logo is used.
     */
    private void bindMarkedInfo(MarkedPhoneInfo data) {
        titleView.setText(data.title);
        if (!TextUtils.isEmpty(data.icon)) {
            iconView.load(0, -1, "", data.icon);
        } else {
            iconView.setImageResource(R.drawable.yn_search_number_default_logo);
        }
        setCityAndCarr(data);
        if (!TextUtils.isEmpty(data.usermark)) {
            markView.setVisibility(View.VISIBLE);
            markView.setText("" + data.amount +""+ data.usermark + "\"");
        } else {
            markView.setText("");
            markView.setVisibility(View.GONE);
        }
    }

}
