/*
 * Centred loading dialog whose style and layout are looked up by resource name at runtime. It
 * shows a rotating icon and a dot text that cycles every half second. createDialog builds the
 * instance and stores it in a static field, and setMessage, runDot and runRefreshAnimal look views
 * up on that stored instance rather than on this. Window focus drives the animation, while onStop
 * cancels the dot timer.
 */
package com.zenbevio.ytmall.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 	加载
 */
public class YT_58_LoadingProgressDialog extends Dialog{
	//进度条dialog
	private static YT_58_LoadingProgressDialog progressDialog = null;
	//上下文
	private Context context = null;
	//动态点计时器
	private Timer dotTimer = null;
	
	/**
	 * 当前构造
	 * @param context
	 */
	public YT_58_LoadingProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * 当前构造
	 * @param context
	 */
	public YT_58_LoadingProgressDialog(Context context,int theme) {
		super(context,theme);
		this.context = context;
	}
	
	/**
	 * 创建一个进度条的样式
	 * @return
	 */
	public static YT_58_LoadingProgressDialog createDialog(Context context) {
		// Each call replaces the static instance, so later setMessage calls made on any instance
		// write to the newest dialog.
		progressDialog = new YT_58_LoadingProgressDialog(context, context.getResources().getIdentifier(
				"ll_loadingProgressDialog", "style", context.getPackageName()));
		progressDialog.setContentView(context.getResources().getIdentifier(
				"yt_58_toast_view", "layout", context.getPackageName()));
		// dimAmount is zeroed before FLAG_DIM_BEHIND is added, so the window behind stays undimmed
		// even with the flag set.
		WindowManager.LayoutParams pa = progressDialog.getWindow().getAttributes();
		pa.dimAmount=0.0f;
		progressDialog.getWindow().setAttributes(pa);
		
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return progressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each focus gain restarts the dot timer and the rotation; losing focus stops the dot timer.
		if (progressDialog == null) {
			return;
		}
		
		//显示加载等待信息...
		if (hasFocus) {
			runDot();
		} else if (dotTimer != null) {
			dotTimer.cancel();
		}
	
		//执行加载动画
		runRefreshAnimal();
		
	}
	
	/**
	 * 不设置标题，直接返回当前对话框
	 * @param strTitle
	 * @return
	 */
	public YT_58_LoadingProgressDialog setTitile(String strTitle) {
		// Ignores strTitle and returns the static instance, so it can be chained like setMessage.
		return progressDialog;
	}

	/**
	 * 设置信息内容
	 * @param strMessage
	 * @return
	 */
	public YT_58_LoadingProgressDialog setMessage(String strMessage) {
		// If the layout has no view with this id, the text is silently left unset.
		TextView tvMsg = (TextView) progressDialog.findViewById(context.getResources().getIdentifier(
				"id_tv_loadingmsg", "id", context.getPackageName()));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		
		return progressDialog;
	}
	
	/**
	 * 动态...
	 */
	private void runDot() {
		final TextView textView = (TextView) progressDialog.findViewById(context.getResources().getIdentifier(
				"loadingmsg_dot", "id", context.getPackageName()));
		
		// The Handler binds to the thread that calls runDot, which is the UI thread when reached
		// from onWindowFocusChanged, so the timer thread only posts messages and the TextView
		// changes on the UI thread.
		final Handler handler = new Handler() {
			
			// count lives in this Handler, so each runDot call restarts the cycle at one dot.
			int count = 0;
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					textView.setText(getDot(count ++ ));
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}

			/**
			 * 按计数循环返回 1~3 个点
			 * @param i
			 * @return String
			 */
			private String getDot(int i) {
				// Cycles by count modulo 3 and pads to three characters: count 0 gives ".  ", 2
				// gives "...", and 3 wraps back to ".  ".
				i %= 3;
				
				StringBuffer sb = new StringBuffer();
				
				if (i == 0) {
					sb.append(".  ");
				} else if (i == 1) {
					sb.append(".. ");
				} else {
					sb.append("...");
				}
				
				return sb.toString();
			}
		};
		
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		
		// A daemon timer ticking every 500 ms; the previous one is cancelled first, and focus loss
		// or dismiss (onStop) cancels it.
		if (dotTimer != null) {
			dotTimer.cancel();
		}
		dotTimer = new Timer(true);
		dotTimer.schedule(task, 0, 500);
	}
	
	/**
	 * 刷新动画
	 */
	private void runRefreshAnimal() {
		ImageView loadingIcon = (ImageView) progressDialog.findViewById(context.getResources().getIdentifier(
				"loading_icon", "id", context.getPackageName()));
		// One full turn about the icon's centre (0.5 of its own width and height), 3000 ms per
		// turn at constant speed, restarting forever.
		RotateAnimation ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setRepeatMode(RotateAnimation.RESTART);
		ra.setDuration(3 * 1000);//	每次时间
		ra.setInterpolator(new LinearInterpolator());
		loadingIcon.startAnimation(ra);
		ra.startNow();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (dotTimer != null) {
			dotTimer.cancel();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for the first back press skips the base Dialog handling, so back does
		// not cancel the dialog, while repeated key events still reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	
}
