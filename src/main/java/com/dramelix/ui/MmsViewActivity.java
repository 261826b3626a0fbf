package com.dramelix.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.PartNode;
import com.dramelix.util.BitmapUtil;

import java.util.ArrayList;

public class MmsViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_view);
        
		findViewById(R.id.mmsview_back).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				MmsViewActivity.this.finish();
			}
		});
        
        // getExtras() must return non-null here; a missing list leaves only the back button on
        // screen.
        ArrayList<PartNode> data = getIntent().getExtras().getParcelableArrayList("PartList");
        if(data != null){
            // The screen width in pixels is the width argument for every image decode below.
            int maxWidth = getResources().getDisplayMetrics().widthPixels;
        	LayoutInflater li = LayoutInflater.from(this);
        	ViewGroup layout = (ViewGroup) findViewById(R.id.mms_layout);
        	
        	for (PartNode part : data) {
    			if(part != null){
    				switch(part.contentType){
    				// text part
    				case 1:
    				{
    					TextView text = (TextView) li.inflate(R.layout.mmstext_textview, null);
    					text.setText(part.text);
    					layout.addView(text);
    					break;
    				}
    				// image parts
    				case 20:
    				case 21:
    				case 22:
    				case 23:
    				case 24:
    				{
    					Bitmap bmp = BitmapUtil.decodeSampledBitmap(this, Uri.parse("content://mms/part/" + part.partId), maxWidth, 0);
    					if(bmp != null){
    				        ImageView image = (ImageView) li.inflate(R.layout.mmsimage_imageview, null); 
    				        image.setImageBitmap(bmp);
    				        layout.addView(image);
    					}
    					break;
    				}
    				}
    			}
    		}
        }
	}
}
