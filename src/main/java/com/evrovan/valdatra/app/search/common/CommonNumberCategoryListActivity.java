/*
 * Shows the numbers of one category, named by the "cat" intent extra, as lettered sections with a
 * letter index bar. onCreate fetches the category's entries from the CallLogSource service into a
 * CommonNumberAdapter shown on a HeadListView. Touching a letter on the LetterListView scrolls to
 * that section and shows the letter in a window overlay, which a shared HideOverlayTask hides
 * after a delay. The overlay is added to the WindowManager in onCreate. In onDestroy any pending
 * hide is cancelled and the overlay is removed.
 */
package com.evrovan.valdatra.app.search.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.CallLogSource;

public class CommonNumberCategoryListActivity extends Activity implements OnItemClickListener {

    private ValdatraActionBar actionBar;

    private HeadListView listView;

    private CommonNumberAdapter adapter;

    private LetterListView letterListView;

    private String category;

    private CallLogSource numberService;

    private HideOverlayTask hideTask;

    private TextView overlayView;

    /**
     * The overlay starts invisible and is neither focusable nor touchable, so touches still reach
     * the list underneath.
     */
    private void showOverlayView(){
        WindowManager.LayoutParams lp;
        overlayView = (TextView) LayoutInflater.from(this).inflate(R.layout.message_contact_overlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);
    }
    
    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Slide-in transition for opening; finish applies the matching slide-out.
    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent == null) {
        	finish();
        }
        
        numberService = ServiceLocator.getInstance().getService(CallLogSource.class);
        // The same category string serves as the action bar title and as the key passed to
        // getRecordsByNumber.
        category = intent.getStringExtra("cat");
        
        setContentView(R.layout.common_number_seach_category_list_layout);
        actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(category);
        actionBar.setBackAction(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (HeadListView) findViewById(R.id.data_list);        
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        adapter = new  CommonNumberAdapter(this);
        adapter.setItems(numberService.getRecordsByNumber(category));
        listView.setAdapter(adapter);
        
        letterListView = (LetterListView) findViewById(R.id.LetterListView);
        letterListView.setOnTouchingLetterChangedListener(new LetterChangedListener());
        letterListView.setColor("#828282");
        
        // One task instance is reused, so cancelling it removes whichever hide is pending.
        hideTask = new HideOverlayTask();
        showOverlayView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
    }

    @Override
    protected void onDestroy() {
        // The overlay was added directly to the WindowManager, so it has to be removed here.
        // Setting it to null makes the listener and the task skip it afterwards.
        TaskExecutor.getInstance().cancel(hideTask);
        if (overlayView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlayView);
            overlayView = null;
        }
        super.onDestroy();
    }
    
    private class LetterChangedListener implements LetterListView.OnTouchingLetterChangedListener{
    	
		@Override
		public void onTouchingLetterChanged(String s){
			// Null means the letter has no section. The list then stays where it is, but the
			// overlay still shows the letter.
			Integer position = adapter.getPositionForLetter(s);
			if (position!=null) {
				listView.setSelection(position.intValue());
			}
			
			if (overlayView!=null) {
				overlayView.setText(s);
				overlayView.setVisibility(View.VISIBLE);
				// hide the letter overlay one second after the last touch
				TaskExecutor.getInstance().cancel(hideTask);
				TaskExecutor.getInstance().postDelayed(hideTask, 1000L);
			}
		}
	}
    
    private class HideOverlayTask implements Runnable{

		@Override
		public void run() {
			// Runs on TaskExecutor after the delay; once onDestroy has removed the overlay, the
			// field is null and the task skips it.
			try {
				if (overlayView != null) {
					overlayView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
}
