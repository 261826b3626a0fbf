/*
 * Lets the user pick a new avatar from the camera, the gallery or their Weibo account, and returns
 * it to the caller as bytes under RESULT_KEY. Camera and gallery results arrive in
 * onActivityResult. It resolves a file path, reads the file through
 * AvatarImageUtil.readImageBytes, and finishes with RESULT_OK, or with -100 when no path was
 * found. The Weibo option appears only when the launching intent carries a Weibo id. Choosing it
 * starts a login, asks for re-login when authorization has expired, or shows a progress dialog
 * while LoginManager fetches the avatar. The paused flag, kept by onPause and onResume, defers
 * closing that dialog until the activity is visible again.
 */
package com.evrovan.valdatra.app.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.common.LoginManager;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;

import java.io.File;

public class AvatarGetActivity extends BaseActivity implements OnClickListener {
	/**
	 * Key for the returned image bytes. AvatarDetailActivity forwards the intent and
	 * AvatarWallActivity reads the bytes with this same constant.
	 */
	static final String RESULT_KEY = "result_img_key"; 
	static final String INIT_WEIBO_ID_KEY = "init_data_weibo_id";
	/**
	 * A fixed camera output path on external storage, shared by all instances. Each capture
	 * overwrites it.
	 */
	private static File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
	/**
	 * Records whether the last camera request wrote to tempFile, so onActivityResult knows whether
	 * to read that file or the returned intent's URI.
	 */
	private boolean captured = false;
	private boolean paused = false;
	/**
	 * Set when dismissProgress is called while paused; onResume then runs the dismissal.
	 */
	private boolean dismissPending = false;
	private String weiboId = null;
	private View captureBtn = null;
	private View chooseAlbumBtn = null;
	private View useWeiboBtn = null;
	private View background = null;
	private long animDuration = 300;
	private ProgressDialog progressDialog;
	
	static void startLogin(AvatarGetActivity activity) {
		// Uses the same authCallback as the Weibo button's login path.
		LoginManager.getInstance().login(activity, activity.authCallback);
	}

	/**
	 * While paused the dismissal is deferred until the activity resumes.
	 */
	final void dismissProgress() {
		if (paused) {
			dismissPending = true;
			return;
		}
		// Clearing the flag here means a dismissal run from onResume is not repeated.
		dismissPending = false;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Nulling the reference lets the next Weibo fetch start with no leftover dialog.
			progressDialog = null;
		}
	}

	/**
	 * Closes the progress dialog, or defers that while paused, and shows the failure toast. The
	 * same steps run when starting the fetch throws.
	 */
	static void onFetchAvatarFailed(AvatarGetActivity activity) {
		activity.dismissProgress();
		ToastManager.getInstance().show("获取微博头像失败，请稍后重试！");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_get_layout);
		weiboId = getIntent().getStringExtra(INIT_WEIBO_ID_KEY);
		captureBtn = findViewById(R.id.capture);
		captureBtn.setOnClickListener(this);
		chooseAlbumBtn = findViewById(R.id.choose_album);
		chooseAlbumBtn.setOnClickListener(this);
		useWeiboBtn = findViewById(R.id.use_weibo);
		useWeiboBtn.setOnClickListener(this);
		// A null id means AvatarDetailActivity forwarded none, so the Weibo option is hidden.
		if (weiboId == null) {
			useWeiboBtn.setVisibility(View.GONE);
		}
		
		background = findViewById(R.id.avatar_get_bg);
		background.setClickable(true);
		background.setOnClickListener(this);
		AlphaAnimation out = new AlphaAnimation(0f, 1f);
		out.setDuration(animDuration);
		background.startAnimation(out);
	}

	AvatarImageUtil helper = new AvatarImageUtil();
	/**
	 * Built per instance around this activity and handed to LoginManager by both login paths.
	 */
	LoginCallback authCallback = new AvatarGetLoginCallback(this);

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.capture:{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判斷存儲卡是否可用，存儲照片文件
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				captured = true;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			} else {
				intent.putExtra("outputX", 180);
				intent.putExtra("outputY", 180);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("return-data", true);
				captured = false;
			}
			startActivityForResult(intent, AvatarWallActivity.REQUEST_CODE_CAPTURE);
			break;
		}
		case R.id.choose_album:{
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, AvatarWallActivity.REQUEST_CODE_CHOOSE_ALBUM);
			break;
		}
		case R.id.use_weibo:{
			if (!WeiboAccountStore.getInstance().isLoggedIn()) {
				LoginManager.getInstance().login(this, authCallback);
			} else if (WeiboAccountStore.getInstance().isAuthExpired()) {
				ConfirmDialog dialog = new ConfirmDialog(AvatarGetActivity.this, dialogListener,
						"请重新登录", "微博授权过期，请重新登录", "确定", "取消", (byte) 0);
				dialog.tag = "notBlock";
				dialog.show();
			} else {
				// While paused no dialog is shown, but the fetch still starts.
				if (!paused) {
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(this);
					}
			        progressDialog = ProgressDialog.show(this, "", "正在获取微博头像...");
				}
				// An exception while starting the fetch gets the same cleanup and toast as the
				// failure callback.
				try {
					LoginManager.getInstance().fetchWeiboAvatar(new WeiboAvatarFetchCallback(this));
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgress();
					ToastManager.getInstance().show("获取微博头像失败，请稍后重试！");
				}
			}
			break;
		}
		case R.id.avatar_get_bg:{
			background.setClickable(false);
			// Fades the sheet out over animDuration, with clicks disabled so the fade runs once.
			AlphaAnimation out = new AlphaAnimation(1f, 0f);
			out.setDuration(animDuration);
			out.setAnimationListener(new AvatarGetFadeOutListener(this));
			background.startAnimation(out);
			break;
		}
		}
	}
	

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, cancels included, leave the activity open.
		if (resultCode == Activity.RESULT_OK) {
			String srcPath = null;
			switch (requestCode) {
			case AvatarWallActivity.REQUEST_CODE_CAPTURE: {
				if (captured) {
					srcPath = tempFile.getAbsolutePath();
				} else {
					// Without an output file, the path of the result intent's URI is used. A
					// missing intent or URI leaves srcPath null.
					Uri uri = data != null ? data.getData() : null;
					srcPath = uri != null ? uri.getPath() : null;
				}
				break;
			}
			case AvatarWallActivity.REQUEST_CODE_CHOOSE_ALBUM: {
				if (data != null) {
					Uri uri = data.getData();
	                String[] colNames = { MediaStore.MediaColumns.DATA };
	                // The album URI is resolved to a file path through the DATA column; an empty
	                // cursor, or one without that column, leaves srcPath null.
	                Cursor cursor = this.getContentResolver().query(uri, colNames, null, null, null);
	                try {
	                	if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(colNames[0]) >= 0) {
	                		int column_index = cursor.getColumnIndex(colNames[0]);
	                		srcPath = cursor.getString(column_index); 
	                	}
	                } finally {
	                	if (cursor != null && !cursor.isClosed()) {
	                		cursor.close();
	                	}
	                }
				}
				break;
			}
			default:
				// Other request codes go to LoginManager and return early, so a login result does
				// not finish the activity.
				LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
				return;
			}
			if (srcPath != null) {
				// A new intent replaces the incoming one, so only the image bytes are returned. A
				// null path gives result code -100 instead.
				data = new Intent();
				data.putExtra(RESULT_KEY, AvatarImageUtil.readImageBytes(srcPath));
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(-100);
			}
			finish();
		}
	}
	
    @Override
    protected void onPause() {
    	// Set before super, so any dismissal requested from this point on is deferred.
    	paused = true;
		super.onPause();
	}

    @Override
	protected void onResume() {
    	super.onResume();
    	// The flag is cleared before the deferred dismissal runs; otherwise dismissProgress would
    	// only defer it again.
    	paused = false;
    	if (dismissPending) {
    		dismissProgress();
    	}
	}
	
    /**
     * Receives the answer from the re-login confirm dialog.
     */
    DialogCallback dialogListener = new AvatarGetDialogCallback(this);
}
