/*
 * Shows a search result that has a name, an icon and several phone numbers, listing the numbers
 * under a header. setData fills the header and replaces the list's adapter with a new
 * PhoneNumberAdapter built from the result's phones. A tap on a row dials its number, and a long
 * press opens the number options. Both listeners are bound once at construction and read the row
 * item back through the adapter, so they follow whichever adapter was set last.
 */
package com.evrovan.valdatra.app.yellownumber.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.framework.search.result.SearchItem;
import com.evrovan.valdatra.framework.search.result.VrPhoneItem;

public class VRPhoneInfoFrame extends FrameLayout {
	private TextView titleView;
    private AutoImageView iconView;
    private PhoneNumberAdapter adapter;
    /**
     * List of numbers; its item listeners are attached once in initView.
     */
    private ListViewForScrollView resultList;

    public VRPhoneInfoFrame(final Context context) {
        super(context);
        initView(context);
    }

    public VRPhoneInfoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VRPhoneInfoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        inflate(context, R.layout.vr_phone_info_frame_layout, this);
        iconView=(AutoImageView) findViewById(R.id.img_phone_icon);
        titleView = (TextView) findViewById(R.id.tv_phone_title);
        resultList=(ListViewForScrollView) findViewById(R.id.vr_phones_results);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
        		// getItemAtPosition resolves through PhoneNumberAdapter.getItem; items that are
        		// not VrPhoneItem, or that have an empty number, are ignored.
        		Object item=parent.getItemAtPosition(position);
        		if(null!=item&&item instanceof VrPhoneItem){
        			VrPhoneItem vr=(VrPhoneItem) item;
        			if(!TextUtils.isEmpty(vr.number)){
        		        DialUtil.dial(parent.getContext(), vr.number, parent);
        			}
        		}
        	}
		});
        resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
        		Object item=parent.getItemAtPosition(position);
        		boolean handled=false;
        		if(null!=item&&item instanceof VrPhoneItem){
        			VrPhoneItem vr=(VrPhoneItem) item;
        			if(!TextUtils.isEmpty(vr.number)){
        		        DialUtil.showNumberOptions(parent.getContext(), vr.number);
        		        handled=true;
        			}
        		}
				// Reports the press as consumed only when options were shown, so other long
				// presses are left to the list's default handling.
				return handled;
			}
		});
    }

    /**
     * A null result leaves the previous content untouched. Each call builds a new adapter; a null
     * phones list yields zero rows, because PhoneNumberAdapter treats it as empty.
     */
    public void setData(SearchItem data) {
    	if(null==data){
    		return;
    	}else{
    		if (!TextUtils.isEmpty(data.icon)) {
                iconView.load(0, -1, "", data.icon);
            } else {
                iconView.setImageResource(R.drawable.yn_search_number_default_logo);
            }
    		titleView.setText(data.name);
            adapter=new PhoneNumberAdapter(data.phones);
            resultList.setAdapter(adapter);
    	}    	
    }

}
