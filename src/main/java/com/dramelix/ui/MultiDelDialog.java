/*
 * Shows a progress dialog for a batch delete and relays cancel and finish signals back to the
 * screen that started it. Creating the dialog registers a receiver for progress and finish
 * broadcasts, draws "0 / total" and broadcasts the start action. That broadcast is local when the
 * source is "MainStrangerActivity" and context-wide otherwise. Progress broadcasts advance the bar
 * and deletedCount. A finish broadcast, the cancel control or the back key sends a cancel
 * broadcast with an index, split the same local-or-global way, and then cancel() unregisters the
 * receiver.
 */
package com.dramelix.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.util.Logger2;

public class MultiDelDialog extends Dialog implements View.OnClickListener{
    
    /**
     * Total count as a string. It is shown after the slash and parsed with Integer.parseInt for
     * the bar's maximum, so it must hold a decimal integer or onCreate throws
     * NumberFormatException.
     */
    private String totalNum = null;
    private TextView progressText;
	private ProgressBar progressBar;
	private TextView cancelButton;
    private String sourceActivity = null;
    /**
     * This flag is separate from Dialog.isShowing(). It is set true in the constructor, not in
     * show(), and false in cancel(). Progress and finish updates are ignored once it is false.
     */
    private boolean isShowing = false;
    /**
     * Last count shown by a progress update, e.g. 5 after an inc_num of 4. cancelDelete sends it
     * as the index extra.
     */
    public int deletedCount = 0;
	
	public  MultiDelDialog(Context context, String num , String sourceActivity) {
		super(context, R.style.mydialog);
		totalNum = num;
		this.isShowing = true;
		this.sourceActivity = sourceActivity;
	}

	@Override
	public void cancel() {
		super.cancel();
		this.isShowing = false;
		// The receiver is nulled after unregistering, so a repeated cancel() skips
		// unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
		// registered.
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setupViews() {
		if(receiver == null){
			receiver = new DeleteIncReceiver();
		}
        // The receiver is registered before the start broadcast below, so progress sent as soon as
        // the batch begins is not missed.
        filter.addAction("act_fin_num");
        filter.addAction("act_inc_num");
		// From API 33 (TIRAMISU) the receiver is registered as not exported, so only this app's
		// broadcasts reach it. Older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(receiver, filter);
		}
		progressText = (TextView) findViewById(R.id.down_tv);
		progressText.setText("0 / " + totalNum);
		
		progressBar = (ProgressBar) findViewById(R.id.down_pb);
		progressBar.setMax(Integer.parseInt(totalNum));
		
		cancelButton = (TextView) findViewById(R.id.down_cancel);
		cancelButton.setOnClickListener(this);
		
		// For source "MainStrangerActivity" the start action goes out through
		// LocalBroadcastManager, and for any other source as a context-wide broadcast.
		// cancelHandler and cancelDelete make the same split.
		if(sourceActivity.equals("MainStrangerActivity")){
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_muti_del_stranger"));
		}else{
			getContext().sendBroadcast(new Intent("action_muti_del"));
		}
        // Resets the count for the new run, so a cancel before any progress reports 0.
        deletedCount = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.down_cancel:
			Logger2.info("MultiDelDialog", "click cancel 2");
			cancelDelete();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_del_dialog);
		setupViews();
	}
    
	@Override
	public void show() {
		super.show();
	}
    
    private Thread deleteThread;
	/**
	 * Message 100 carries a zero-based index in arg1 and shows arg1 + 1, so arg1 4 gives "5 /
	 * total". Message 110 finishes the same way as the act_fin_num broadcast. The no-argument
	 * Handler binds to the looper of the thread that builds the dialog.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int finishNum = msg.arg1 + 1;
				Logger2.info("MultiDelDialog", "handleMessage finishNum = " + finishNum);
				if(isShowing && progressBar != null && progressText != null){
					progressBar.setProgress(finishNum);
					progressText.setText(finishNum + " / " + totalNum);
                    deletedCount = finishNum;
				}
				break;
			case 110:
				Logger2.info("MultiDelDialog", "handleMessage DEL_FINISH = " + msg.arg1);
				if(isShowing){
					// A notifier thread is started only when none is alive, so repeated finish
					// signals do not queue several cancel broadcasts while one is pending.
					if(deleteThread == null || !deleteThread.isAlive()){
						deleteThread = new Thread() {
							public void run() {
								// A fresh Message leaves arg1 at 0, so the cancel broadcast from
								// this path carries index 0.
								Message msg = new Message();
								msg.what = 1;
								cancelHandler.sendMessage(msg);
							};
						};
						deleteThread.start();
					}
					cancel();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Turns a what-1 message into the cancel broadcast, with msg.arg1 as the index extra. Other
	 * message values are ignored.
	 */
	private Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (sourceActivity.equals("MainStrangerActivity")) {
					Intent intent = new Intent();
					intent.setAction("action_muti_del_stranger_cancle");
					intent.putExtra(
                            "action_muti_stranger_cancle_index",
                            msg.arg1);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction("action_muti_cancle");
					intent.putExtra(
							"action_muti_cancle_index",
							msg.arg1);
					getContext().sendBroadcast(intent);
				}
				break;
			}
			
		}
	};
	/**
	 * Stops the batch through BatchDeleteManager first, then reports deletedCount as the index,
	 * e.g. 7 when the bar last showed "7 / 20". Finally it closes the dialog, which also
	 * unregisters the receiver.
	 */
	public void cancelDelete(){
		BatchDeleteManager.getInstance().cancel();
		if (sourceActivity.equals("MainStrangerActivity")) {
			Intent intent = new Intent();
			intent.setAction("action_muti_del_stranger_cancle");
			intent.putExtra(
					"action_muti_stranger_cancle_index",
					deletedCount);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction("action_muti_cancle");
			intent.putExtra("action_muti_cancle_index",
                    deletedCount);
			getContext().sendBroadcast(intent);
		}
		cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger2.info("MultiDelDialog", "onKeyDown keyCode = " + keyCode + " event = " + event);
		// Only the down event of the back key cancels. The key is still passed to super, so the
		// default back handling runs too.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Logger2.info("MultiDelDialog", "onKeyDown 1 keyCode = " + keyCode + " event = " + event);
			Logger2.info("MultiDelDialog", "onKeyDown click cancel");
			cancelDelete();
		}
		return super.onKeyDown(keyCode, event);
	}
   /**
    * Created lazily in setupViews and cleared in cancel(). While it is non-null it is registered.
    */
   DeleteIncReceiver receiver;
   IntentFilter filter = new IntentFilter();
   /**
    * Any exception in onReceive, including one from a null action, is caught and printed rather
    * than thrown.
    */
   public class DeleteIncReceiver extends BroadcastReceiver{
       @Override
       public void onReceive(Context context, final Intent intent) {
            try {
                if(intent.getAction().equals("act_inc_num")){
                    // A missing inc_num yields -1 and the broadcast is dropped. The value is a
                    // zero-based index, so 0 displays as 1.
                    final int finishNum = intent.getIntExtra("inc_num", -1);
                    if(finishNum < 0){
                        return;
                    }
                    if(isShowing){
                        final int num = finishNum + 1;
                        Logger2.info("MultiDelDialog", "handleMessage finishNum = " + num);
                        if(isShowing && progressBar != null && progressText != null){
                        	// The update is posted to the progress bar, so it runs later on the UI
                        	// thread's queue.
                        	progressBar.post(new Runnable() {
								
								@Override
								public void run() {
									progressBar.setProgress(num);
	                                progressText.setText(num + " / " + totalNum);
	                                deletedCount = num;
								}
							});
                        }
                    }
                }else if(intent.getAction().equals("act_fin_num")){
                    if(isShowing){
                        if(deleteThread == null || !deleteThread.isAlive()){
                            deleteThread = new Thread() {
                                public void run() {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    cancelHandler.sendMessage(msg);
                                };
                            };
                            deleteThread.start();
                        }
                        cancel();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
       }
   }
}
