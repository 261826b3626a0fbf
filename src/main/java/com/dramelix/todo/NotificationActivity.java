package com.dramelix.todo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.os.TodoManager;
import com.dramelix.stats.StatsTracker;
import com.dramelix.util.AppSettings;

import java.io.IOException;

/**
 * 提醒通知，包含铃声 文本提醒等建议
 */
public class NotificationActivity extends Activity {

	public static boolean isShowing = false;
	private long todoId;
	private String todoContent;
	private MediaPlayer mMediaPlayer;
	/**
	 * Lets onResume start the sound only on the first resume after onCreate, not each time the
	 * screen comes back to the foreground.
	 */
	private boolean mediaPlayerPrepared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the dialog show and turn the screen on while the device is locked.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.dlg_todo_notification);
		Intent intent = getIntent();
		todoId = intent.getLongExtra("INTENT_EXTRAS_TODO_ID", 0);
		todoContent = intent.getStringExtra("INTENT_EXTRAS_TODO_CONTENT");

		TextView tvContent = (TextView) findViewById(R.id.todo_notify_dlg_msg);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvContent.setText(todoContent);

		// 如果文字显示只有一行的情况下，设置为居中显示。
		int textWidth = (int) tvContent.getPaint().measureText(todoContent);
		// Available width is the dialog width dimension minus the text view's side padding. For
		// example, 300 px with 20 px padding on each side leaves 260 px, so a 200 px line is
		// centered.
		int screenWidth = this.getResources().getDimensionPixelSize(R.dimen.todo_notification_dlg_width) - tvContent.getPaddingLeft() - tvContent.getPaddingRight();
		
		if(textWidth < screenWidth) {
			tvContent.setGravity(Gravity.CENTER);
		}

		// Reset for this new instance so the first onResume plays the sound.
		mediaPlayerPrepared = false;
		StatsTracker.onEvent("AAO");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reminder sent to an already open screen is not displayed. If its id is positive and
		// its content is present, it is re-armed 30000 ms (30 s) from now.
		long todoId = intent.getLongExtra("INTENT_EXTRAS_TODO_ID", 0);
		String todoContent = intent.getStringExtra("INTENT_EXTRAS_TODO_CONTENT");
		if (todoId > 0 && todoContent != null) {
			TodoAlarmScheduler.schedule(this, todoId,
					System.currentTimeMillis() + 30000L, todoContent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//应用逻辑判断(第一次创建Activity时加载一次铃声)
		if (!mediaPlayerPrepared) {
			playRingtone();
		}
		
		// Set after the first resume so later resumes skip the sound, while markTodoNotified still
		// runs on every resume.
		mediaPlayerPrepared = true;
		markTodoNotified();

	}

	private void markTodoNotified() {
		TodoManager dbHelper = TodoManager.getInstance(this);
		dbHelper.setRemindTime(todoId, 0);
		dbHelper.setNotified(todoId, true);
		TodoItem.removedIds.add(todoId);
	}

	/**
	 * Stops and releases the player, then nulls it, so repeated calls or a muted run (no player
	 * created) do nothing.
	 */
	private void stopRingtone() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * When muted no player is made, so mMediaPlayer stays null. prepare() is synchronous. Any of
	 * the caught exceptions leaves the screen showing without sound.
	 */
	private void playRingtone() {
		if (AppSettings.isMuted()) {
			return;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(NotificationActivity.this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Releasing the sound and clearing isShowing here lets the next alarm open the reminder screen
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopRingtone();
		isShowing = false;
	}
}
