/*
 * Shows the avatar wall: a grid of avatars from the auth service and a header with the user's own
 * avatar. Until a Weibo login exists, a guide panel is shown in place of the grid. A refresh,
 * started from the title button or from showWall, clears old results, arms a 20-minute timeout and
 * hands wallListener to the auth service. The refreshing flag and the title progress follow the
 * refresh until stopRefresh clears them. Tapping an avatar opens AvatarDetailActivity and keeps
 * the user in pendingUser, so the image bytes that come back from AvatarGetActivity are saved for
 * that number. The static helpers take the activity as a parameter and act on its fields. The
 * paused flag keeps the sort dialog from being shown or dismissed while the activity is not
 * visible.
 */
package com.evrovan.valdatra.app.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.common.LoginManager;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.DialogCallback;
import com.evrovan.valdatra.app.ui.widget.SlgImgTitleButton;
import com.evrovan.valdatra.app.ui.widget.SlgProgressBtnTitleLayout;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.service.avatar.AuthService;
import com.evrovan.valdatra.service.avatar.AvatarRefreshListener;
import com.evrovan.valdatra.service.avatar.AvatarUser;

import java.util.ArrayList;
import java.util.Random;

public class AvatarWallActivity extends BaseSlideMenuActivity implements
		OnClickListener, OnAvatarClickListener {
	/**
	 * AvatarGetActivity uses these two codes for its camera and gallery requests.
	 */
	static final int REQUEST_CODE_CAPTURE = 10109;
	static final int REQUEST_CODE_CHOOSE_ALBUM = 10110;
	private static final int REQUEST_CODE_REFRESH_MY_AVATAR = 200;	//点击我的头像
	/**
	 * Code 1 is used when the tapped user has a Weibo id and code 2 otherwise. Both results are
	 * saved the same way.
	 */
	static final int REQUEST_CODE_GET_IMG_FROM_WEIBO = 1;	//微博用户的详情页
	private static final int REQUEST_CODE_DETAIL_GET_IMG_FROM_WEIBO = 2;	//非微博用户的详情页
	private GridView wallGrid;
	AvatarWallAdapter adapter;
	SlgProgressBtnTitleLayout titleLayout;
	FrameLayout myAvatarLayout;
	private LinearLayout myAvatarTip;
	private TextView myAvatarNoCount;
	private ImageView myAvatarImg;
	ImageView myAvatarFilter;
	FrameLayout avatarGuid;
	private AvatarUser myUser;
	ProgressDialog sortDialog;
	SlgImgTitleButton startButton;
	private String[] wallTips = { "最美的一面展示给\n最懂欣赏你的人" };
	AuthService avatarManager;
	String[] guidTexts = { "今天就刷到这里吧，先看看老头像", "歇歇吧，真的没有了，先看看老头像",
			"有一种爱，叫做放手，先看看老头像" };
	boolean paused = false;
	boolean refreshed = false;
	boolean comeInGuid = false;
	private boolean unusedFlag = false;		//没用
	int sortPercent = 0;
	/**
	 * The timeout runnable for a refresh. startRefresh cancels it before posting it again, so only
	 * one is pending.
	 */
	private Runnable refreshRunnable = new RefreshTimeoutRunnable(this);

	/**
	 * Rounds up: 1 done of 3 gives ceil(33.33) = 34, and 3 of 3 gives 100. With a total of 0 the
	 * float division gives NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
	 */
	static int toPercent(int done, int total) {
		return (int) Math.ceil((float) done / total * 100.0F);
	}

	/**
	 * Picks a uniformly random entry; an empty array makes nextInt throw.
	 */
	static String pickRandom(String[] texts) {
		return texts[new Random().nextInt(texts.length)];
	}

	static boolean hasContacts() {
		return ServiceLocator.getInstance().getService(ContactService.class).getContacts().size() != 0;
	}

	static void showReloginDialog(AvatarWallActivity activity) {
		ConfirmDialog dialog = new ConfirmDialog(activity, activity.dialogListener,
				"请重新登录", "微博授权过期，请重新登录", "确定", "取消", (byte) 0);
		dialog.tag = "notBlock";
		dialog.show();
	}

	static boolean markRefreshed(AvatarWallActivity activity) {
		activity.refreshed = true;
		return true;
	}

	/**
	 * Ends a refresh: it stops the title progress, reports 0 to wallListener, clears the flag and
	 * drops the results the auth service holds.
	 */
	static void stopRefresh(AvatarWallActivity activity) {
		activity.titleLayout.stopProgress();
		activity.wallListener.onProgress(0);
		activity.refreshing = false;
		activity.avatarManager.clearResults();
	}

	static void clearRefreshing(AvatarWallActivity activity) {
		activity.refreshing = false;
	}

	static boolean hasWeiboAvatars(AvatarWallActivity activity) {
		return activity.avatarManager.getWeiboAvatarCount() != 0;
	}

	/**
	 * Shows the sort dialog unless paused, and in either case posts SortRunnable 500 ms later.
	 */
	static void showSortProgress(AvatarWallActivity activity) {
		if (!activity.paused) {
			if (activity.sortDialog == null) {
				activity.sortDialog = new ProgressDialog(activity);
			}
			activity.sortDialog = ProgressDialog.show(activity, "", "正在排序...");
		}
		TaskExecutor.getInstance().postDelayed(new SortRunnable(activity), 500L);
	}

	static void startLogin(AvatarWallActivity activity) {
		LoginManager.getInstance().login(activity, activity.loginCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.avatar_wall_layout);
		avatarManager = ServiceLocator.getInstance().getService(AuthService.class);
		myAvatarFilter = (ImageView) findViewById(R.id.my_avatar_filter);
		myAvatarLayout = (FrameLayout) findViewById(R.id.my_avatar);
		myAvatarLayout.setClickable(true);
		myAvatarLayout.setOnClickListener(this);
		myAvatarLayout.setOnTouchListener(new MyAvatarTouchListener(this));
		myAvatarImg = (ImageView) findViewById(R.id.my_avatar_img);
		myAvatarTip = (LinearLayout) findViewById(R.id.my_avatar_show_tip);
		avatarGuid = (FrameLayout) findViewById(R.id.avatar_guid);
		avatarGuid.setClickable(true);
		avatarGuid.setOnClickListener(this);
		avatarGuid.setOnTouchListener(new AvatarGuideTouchListener(this));
		myAvatarNoCount = (TextView) findViewById(R.id.my_avatar_no_count);
		wallGrid = (GridView) findViewById(R.id.grid_wall);
		adapter = new AvatarWallAdapter(avatarManager);
		wallGrid.setAdapter(adapter);
		wallGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter.setOnAvatarClickListener(this);
		startButton = (SlgImgTitleButton) findViewById(R.id.start_sogou_haomatong);
		startButton.setClickable(true);
		startButton.setOnClickListener(this);
		comeInGuid = getIntent().getBooleanExtra("come_in_guid", false);
		titleLayout = (SlgProgressBtnTitleLayout) findViewById(R.id.title_layout);
		titleLayout.setClickable(true);
		titleLayout.setOnBtnClickListener(new TitleRefreshListener(this));
		boolean cameFromScore = getIntent().getBooleanExtra("score_scenery_view_in", false);
		// The first visit is detected by this preference defaulting to true, and the visit flips
		// it to false. Unless the intent came from the score screen, the visit also sets the
		// preference for that screen's guide mask.
		if (SharedPrefs.getInstance().getBoolean("avatar_wall_activity_first_in_avatar_wall", true)) {
			SharedPrefs.getInstance().putBoolean("avatar_wall_activity_first_in_avatar_wall", false);
			if (!cameFromScore) {
				SharedPrefs.getInstance().putBoolean("score_activity_show_mask_guid", true);
			}
		}
		// Without a Weibo login, the guide panel replaces the grid and the title button is
		// disabled. A click on the guide starts the login.
		if (WeiboAccountStore.getInstance().isLoggedIn()) {
			showWall();
		} else {
			avatarGuid.setVisibility(View.VISIBLE);
			wallGrid.setVisibility(View.GONE);
			titleLayout.disableButton();
		}
		// Runs in both branches, so the header always reflects the stored user.
		refreshMyAvatar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_REFRESH_MY_AVATAR:{
			refreshMyAvatar();
			break;
		}
		case REQUEST_CODE_GET_IMG_FROM_WEIBO:{
			if (resultCode == Activity.RESULT_OK) {
				// RESULT_OK here comes from AvatarDetailActivity forwarding the intent from
				// AvatarGetActivity, which carries the bytes under RESULT_KEY.
				saveAvatar(data.getByteArrayExtra(AvatarGetActivity.RESULT_KEY));
			}
			break;
		}
		case REQUEST_CODE_DETAIL_GET_IMG_FROM_WEIBO: {
			if (resultCode == Activity.RESULT_OK) {
				saveAvatar(data.getByteArrayExtra(AvatarGetActivity.RESULT_KEY));
			}
			break;
		}
		default:
			LoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private void saveAvatar(byte[] avatarBytes) {
		// A null image, or no remembered user, ends without a save. After a save pendingUser is
		// cleared, so a later result cannot be applied to the same user.
		if (avatarBytes == null || pendingUser == null)
			return;
		String num = pendingUser.getNumber();
		// The order is: store the bytes, update the service's record and sync it, then refresh the
		// adapter entry and redraw the grid.
		avatarManager.saveAvatar(num, avatarBytes);
		avatarManager.updateAvatar(num);
		avatarManager.syncAvatar(num);
		adapter.updateAvatar(num);
		adapter.notifyDataSetChanged();
		wallGrid.invalidateViews();
		pendingUser = null;
		ToastManager.getInstance().show("头像设置成功!");
	}

	final void showWall() {
		avatarGuid.setVisibility(View.GONE);
		wallGrid.setVisibility(View.VISIBLE);
		// Existing Weibo avatars are loaded directly. Otherwise a full refresh starts, unless a
		// stored preference turns it off.
		if (avatarManager.getWeiboAvatarCount() != 0) {
			loadWeiboAvatars();
		} else {
			if (!SharedPrefs.getInstance().getBoolean("avatarwall_activity_do_not_need_refresh", false))
				startRefresh();
		}
	}

	private void refreshMyAvatar() {
		myUser = WeiboAccountStore.getInstance().getMyUser();
		// With an avatar, the header shows it with a random tip. wallTips holds one entry, so that
		// entry is always the one chosen.
		if (avatarManager.hasAvatar(myUser)) {
			myAvatarTip.setVisibility(View.GONE);
			myAvatarNoCount.setVisibility(View.VISIBLE);
			String tip = wallTips[new Random().nextInt(wallTips.length)];
			myAvatarNoCount.setText(tip);
			myAvatarImg.setImageBitmap(myUser.getAvatarBitmap());
		} else {
			myAvatarTip.setVisibility(View.VISIBLE);
			myAvatarNoCount.setVisibility(View.GONE);
			myAvatarImg.setImageBitmap(WeiboAccountStore.getInstance().getDefaultAvatar());
		}
	}

	final void loadWeiboAvatars() {
		// Switches off the adapter's loading state and reloads it before the background task
		// starts.
		adapter.setLoading(false);
		adapter.reload();
		new LoadWeiboAvatarsTask(this, (byte) 0).execute();
	}


	
	final void startRefresh() {
		// Stops any load in progress before clearing the results and starting the new refresh.
		avatarManager.stopLoading();
		adapter.setLoading(true);
		refreshing = true;
		titleLayout.startProgress();
		TaskExecutor.getInstance().cancel(refreshRunnable);
		// 1200000 ms is 20 minutes. If stopRefresh has not cancelled the runnable by then, it
		// runs.
		TaskExecutor.getInstance().postDelayed(refreshRunnable, 1200000L);
		avatarManager.clearResults();
		avatarManager.prepareRefresh();
		adapter.reload();
		adapter.notifyDataSetChanged();
		avatarManager.refresh(wallListener);
	}

	final void dismissSortDialog() {
		// Skipped while paused; onResume calls this again once the activity is visible.
		if (paused)
			return;
		if (sortDialog != null && sortDialog.isShowing()) {
			sortDialog.dismiss();
			sortDialog = null;
		}
	}

	ArrayList selectedItems = new ArrayList();
	AvatarRefreshListener wallListener = new WallRefreshListener(this);

	private AvatarUser pendingUser = null;
	boolean refreshing = false;

	@Override
	public final void onAvatarClick(AvatarUser user) {
		String number = user.getNumber();
		// Users without a number are ignored, since the detail screen looks the user up by number.
		if (TextUtils.isEmpty(number))
			return;
		Intent intent = new Intent();
		intent.setClass(this, AvatarDetailActivity.class);
		intent.putExtra("avatar_number", number);
		// Kept so that saveAvatar knows whose avatar the returned bytes belong to.
		pendingUser = user;
		boolean beWeiboUser = !TextUtils.isEmpty(user.getWeiboId());
		intent.putExtra("be_weibo_user", beWeiboUser);
		startActivityForResult(intent, 
				beWeiboUser ? REQUEST_CODE_GET_IMG_FROM_WEIBO : REQUEST_CODE_DETAIL_GET_IMG_FROM_WEIBO);
	}

	DialogCallback dialogListener = new AvatarWallDialogCallback(this);

	LoginCallback loginCallback = new AvatarWallLoginCallback(this);

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.start_sogou_haomatong: {
			finish();
			break;
		}
		case R.id.my_avatar: {
			TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// Opening AuthActivity for one's own avatar needs a SIM; with none, only a toast is
			// shown.
			if (manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				ToastManager.getInstance().show("请插入SIM卡后再次尝试");
			} else {
				// On return, request 200 reloads the header whatever the result code.
				startActivityForResult(new Intent(AvatarWallActivity.this,
						AuthActivity.class), REQUEST_CODE_REFRESH_MY_AVATAR);
			}
			break;
		}
		case R.id.avatar_guid: {
			// A login from the guide panel needs a connected network.
			if (!ServiceLocator.getInstance().getService(NetworkMonitor.class)
					.getNetworkStatus().isConnected()) {
				ToastManager.getInstance().show("请联网后再试");
			} else {
				LoginManager.getInstance().login(this, loginCallback);
			}
			break;
		}
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the auth service's loading before the activity is torn down.
		avatarManager.stopLoading();
		super.onDestroy();
	}
	
    @Override
    protected void onPause() {
    	paused = true;
    	super.onPause();
    }

    @Override
	protected void onResume() {
    	super.onResume();
    	paused = false;
    	// Performs a dismissal that was skipped while paused.
    	dismissSortDialog();
	}
}
