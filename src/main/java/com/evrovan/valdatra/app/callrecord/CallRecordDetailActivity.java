/*
 * Shows the call history and caller details for one phone number passed in the intent, with
 * actions to call, text, mark, correct the caller's identity, add a contact, blacklist, copy or
 * delete. setContentView triggers onContentChanged, which reads the intent extras and wires the
 * views. onResume then calls refresh, which resolves the caller first because the menu and buttons
 * depend on the contact status it sets. Confirm dialogs report back through onActivityResult by
 * request code. Deletion runs in CallRecordDeleteTask, which calls back through SimpleListener,
 * and a broadcast receiver registered in onCreate can replace the records or re-resolve the
 * caller.
 */
package com.evrovan.valdatra.app.callrecord;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CallLog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.rating.CommentAdapter;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.BitmapUtil;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.ContactSaver;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.mark.CallLogGroup;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.n.RatingSummary;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.report.ReportSink;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements SimpleListener so that CallRecordDeleteTask can report completion back through
 * onRecordsDeleted.
 */
public class CallRecordDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener, SimpleListener {
	/**
	 * Comes from the intent extra "number". Every lookup, menu action, rating request and deletion
	 * uses it.
	 */
	private String phoneNumber;
	/**
	 * The verification banner and its icon appear only when both this and verifyInfoDesc are
	 * non-empty, and the same pair also chooses the caller-info padding.
	 */
	private String verifyInfoUrl;
	private String verifyInfoDesc;

	/**
	 * Holds whatever resolveDisplayName returns, so for a non-contact it is a formatted number
	 * rather than a contact name.
	 */
	private String contactName;

	private ValdatraActionBar actionBar;

	private TextView callerText;
	private TextView callerInfo;
	private TextView callerInfoPre;
	/**
	 * Caller description from describeNumber. A correction report (request 201) is sent only when
	 * this is non-empty, and the value goes in as its tag.
	 */
	private String location;
	private View identityView;

	private CallRecordAdapter callLogAdapter;
	private ListView callLogList;

	private ListView ratingList;

	private ImageView avatarView;

	/**
	 * Written as a side effect of resolveDisplayName, so it is only current after
	 * refreshCallerInfo has run.
	 */
	private boolean isContact;
	/**
	 * Set once in onContentChanged. Records that later arrive through the receiver do not
	 * recompute it.
	 */
	private boolean hasMarkable = false;
	/**
	 * When false, refreshCallerInfo shows the single or the double tab header depending on contact
	 * status.
	 */
	private boolean tabsEnabled = true;
	/**
	 * Starts on the call tab, and switchTab acts only when the requested tab differs.
	 */
	private boolean showCallTab = true;

	/**
	 * Unchecked list from the intent extra "detail". It is null when the extra is absent and is
	 * replaced by non-empty broadcast data.
	 */
	private ArrayList<CallRecord2> records;

	private LinearLayout contentLayout;

	private CallRecordReceiver receiver;

	private LoadingEmptyTipView emptyView;
	private LoadingEmptyTipView ratingEmptyTip;

	private ProgressDialog progressDialog = null;
	private CommentAdapter ratingAdapter;

	/**
	 * One-based page index. loadMoreRatings pre-increments it, so the first "more" tap asks for
	 * page 2.
	 */
	private int ratingPage = 1;

	/**
	 * Clears isLoadingMore on every result so a later "more" tap can fire again. A null summary or
	 * empty comments on page 1 show the empty tip. A null summary on a later page drops the
	 * loading row. Only a page that has comments sets ratingLoaded, so until one arrives,
	 * reopening the tab requests page 1 again.
	 */
	private RatingService.RatingCallback ratingCallback = new RatingService.RatingCallback() {
		@Override
		public void onRatingLoaded(RatingSummary summary) {
			isLoadingMore = false;

			if (summary == null) {
				if (ratingPage == 1) {
					ratingEmptyTip.showEmpty();
				} else {
					ratingEmptyTip.hideAll();
					ratingAdapter.removeLoadingItem();
					ratingAdapter.notifyDataSetChanged();
				}
			} else {
				ArrayList<RatingSummary.Comment> comments = summary.getComments();
				if (comments == null || comments.isEmpty()) {
					if (ratingPage == 1) {
						ratingEmptyTip.showEmpty();
					}
				} else {
					ratingLoaded = true;

					ratingEmptyTip.hideAll();
					// Makes the rating list the visible one once comments exist, then appends them
					// to what the adapter already holds.
					callLogList.setVisibility(View.GONE);
					ratingList.setVisibility(View.VISIBLE);
					ratingAdapter.addComments(comments);
					ratingAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setBackgroundColor(
				Color.parseColor("#ffffff"));
		setContentView(R.layout.call_log_detail_layout);
		// Registered after setContentView, so the adapter that the receiver updates already
		// exists.
		registerReceiver();
	}

	/**
	 * Runs inside setContentView, so all view lookups and intent parsing finish before onResume
	 * calls refresh.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();

		callerInfo = (TextView) findViewById(R.id.caller_info);
		callerInfoPre = (TextView) findViewById(R.id.caller_info_pre);

		phoneNumber = getIntent().getStringExtra("number");

		verifyInfoDesc = getIntent().getStringExtra("v_info_desc");
		verifyInfoUrl = getIntent().getStringExtra("v_info_url");

		if (!TextUtils.isEmpty(verifyInfoDesc)
				&& !TextUtils.isEmpty(verifyInfoUrl)) {
			callerInfo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.call_detail_verify_icon, 0, 0, 0);
			findViewById(R.id.call_record_detail_v_info_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.call_record_detail_v_info_layout)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap counts the "AKQ" pingback and opens the partner detail screen
							// with an empty first argument and the verification URL.
							PingbackService.getInst().increamentPingBackCount(
									"AKQ");
							Intent newIntent = new Intent(
									CallRecordDetailActivity.this,
									ResultPartnerDetailActivity.class);
							ResultPartnerDetailActivity.initIntent(newIntent,
									"", verifyInfoUrl);
							startActivity(newIntent);
						}
					});
			((TextView) findViewById(R.id.call_record_detail_v_info))
					.setText(verifyInfoDesc);
		}

		callLogAdapter = new CallRecordAdapter(this);

		this.callerText = (TextView) findViewById(R.id.caller);
		identityView = findViewById(R.id.call_record_detail_opertion_shenfen);

		// The cast assumes the extra is an ArrayList of CallRecord2.
		Serializable records = getIntent().getSerializableExtra("detail");
		if (records != null) {
			this.records = (ArrayList<CallRecord2>) records;
		}

		contentLayout = (LinearLayout) findViewById(R.id.call_record_content);
		emptyView = (LoadingEmptyTipView) findViewById(R.id.call_record_empty);

		// A non-empty list shows the content and an empty or missing one shows the empty view. The
		// loop stops at the first incoming, missed or rejected call, so for records [outgoing,
		// missed] it sets hasMarkable on the second.
		if (this.records != null && this.records.size() > 0) {
			emptyView.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);

			// 检查此号码是否可标记则展示标记按钮
			for (CallRecord2 record : this.records) {
				if (record.type == CallLog.Calls.INCOMING_TYPE
						|| record.type == CallLog.Calls.MISSED_TYPE
						|| record.type == CallLog.Calls.REJECTED_TYPE) {
					hasMarkable = true;
					break;
				}
			}

		} else {
			emptyView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}

		callLogList = (ListView) findViewById(R.id.callog_list);
		// The adapter starts without records; refreshCallerInfo supplies them on each refresh.
		callLogList.setAdapter(callLogAdapter);
		callLogList.setDivider(null);

		ratingList = (ListView) findViewById(R.id.rating_list);
		// Item clicks matter only for the "more" row (see onItemClick).
		ratingList.setOnItemClickListener(this);

		ratingAdapter = new CommentAdapter();
		ratingList.setAdapter(ratingAdapter);

		avatarView = (ImageView) findViewById(R.id.call_record_detail_avatar);

		actionBar = (ValdatraActionBar) findViewById(R.id.calllog_title_layout);
		actionBar.bindActivity(
				(FrameLayout) findViewById(R.id.call_record_detail_main), this);
		actionBar.setTitle("通话详情");

		actionBar.setBackAction(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallRecordDetailActivity.this.finish();
				CallRecordDetailActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		actionBar.refresh();

		ratingEmptyTip = (LoadingEmptyTipView) findViewById(R.id.rating_empty_tip);
	}

	/**
	 * Does nothing when the requested tab is already shown. Otherwise it swaps the tab indicators,
	 * the two title colors and the visible list. Entering the rating tab calls loadRatings, and
	 * leaving it hides the rating empty tip.
	 */
	private void switchTab(boolean showCallTab) {
		if (this.showCallTab != showCallTab) {
			this.showCallTab = showCallTab;

			findViewById(R.id.call_record_detail_tab_call).setVisibility(
					this.showCallTab ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.call_record_detail_tab_rating).setVisibility(
					this.showCallTab ? View.INVISIBLE : View.VISIBLE);

			((TextView) findViewById(R.id.call_record_detail_tab_title_double_call))
					.setTextColor(Color.parseColor(this.showCallTab ? "#1e6400"
							: "#828282"));
			((TextView) findViewById(R.id.call_record_detail_tab_title_double_rating))
					.setTextColor(Color.parseColor(this.showCallTab ? "#828282"
							: "#1e6400"));

			ratingList.setVisibility(showCallTab ? View.GONE : View.VISIBLE);
			// The divider and its 1dp height are reapplied on every switch, and the call list
			// keeps no divider.
			ratingList
					.setDivider(getResources()
							.getDrawable(
									R.drawable.call_record_detail_rating_list_sep_line));
			ratingList.setDividerHeight(DensityUtil.dpToPx(this, 1f));

			callLogList.setVisibility(showCallTab ? View.VISIBLE : View.GONE);
			callLogList.setDivider(null);

			if (!showCallTab) {
				loadRatings();
			} else {
				ratingEmptyTip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * refreshCallerInfo calls this for non-contacts on every refresh. It makes the tab titles
	 * clickable, and onClick routes those taps to switchTab.
	 */
	private void initTabs() {
		ratingList.setVisibility(View.VISIBLE);

		findViewById(R.id.call_record_detail_tab_title_double_rating)
				.setOnClickListener(this);
		findViewById(R.id.call_record_detail_tab_title_double_call)
				.setOnClickListener(this);
	}

	private boolean ratingLoaded = false;

	/**
	 * Binds the empty tip to the rating list first. The first time, it requests page 1 and shows a
	 * spinner with no message. Once comments have loaded, it only brings the existing list back
	 * into view without requesting again.
	 */
	private void loadRatings() {
		ratingEmptyTip.setVgContentView(ratingList);

		if (!ratingLoaded) {
			requestRatings(1, ratingCallback);
			ratingEmptyTip.showLoadingNoMessage();
		} else {
			ratingList.setVisibility(View.VISIBLE);
			callLogList.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignores a null comment and any comment that is not the "more" entry.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RatingSummary.Comment comment = ratingAdapter.getComment(position);
		if (comment != null && comment.isMore()) {
			loadMoreRatings(view);
		}
	}

	/**
	 * Prevents a second page request while one is in flight. The rating callback clears it.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Replaces the tapped row's "more" text with an image spinning about its own centre, 0 to 361
	 * degrees every 500 ms, and then requests the next page.
	 */
	private void loadMoreRatings(View view) {
		if (!isLoadingMore) {
			isLoadingMore = true;

			TextView tvMore = (TextView) view.findViewById(R.id.more);
			tvMore.setVisibility(View.GONE);

			ImageView ivMore = (ImageView) view.findViewById(R.id.more_loading);
			ivMore.setImageResource(R.drawable.loading_start);

			Animation rotateAnim = new RotateAnimation(0, 361,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(500);
			rotateAnim.setRepeatMode(Animation.INFINITE);
			ivMore.startAnimation(rotateAnim);

			requestRatings(++ratingPage, ratingCallback);
		}
	}

	private void requestRatings(int page, RatingService.RatingCallback callback) {
		getRatingService().fetchRating(phoneNumber, page, callback);
	}

	/**
	 * Resolved from the ServiceLocator on every call rather than cached.
	 */
	private RatingService getRatingService() {
		return ServiceLocator.getInstance().get(
				RatingService.class);
	}

	/**
	 * Clears the action bar and rebuilds it from the current isContact and spam status. Each click
	 * handler calls this again so the menu is rebuilt. "Add contact" appears only for
	 * non-contacts. The blacklist entry asks to remove (204) when isSpamNumber is true and to add
	 * (203) otherwise.
	 */
	private void setupActionMenu() {
		actionBar.reset();

		// 添加到通讯录
		if (!isContact) {
			actionBar.addMenuItem("添加联系人",
					R.drawable.action_bar_add_contacts, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									CallRecordDetailActivity.this,
									ConfirmDialogCommon.class);
							intent.putExtra("key_dialog_style", 3);
							intent.putExtra("key_add_contacts_number",
									phoneNumber);
							// Request code 200 is handled in onActivityResult, which saves the
							// contact and schedules a refresh.
							startActivityForResult(intent, 200);
							setupActionMenu();
						}
					}, false);
		}

		if (CallRecordFormatter.getInstance().isSpamNumber(phoneNumber)) {
			actionBar.addMenuItem("移出黑名单", R.drawable.action_bar_add_blacklist,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showConfirmDialog(204, "把此号码移出黑名单？", "确定");
							setupActionMenu();
						}
					}, false);
		} else {
			actionBar.addMenuItem("加入黑名单", R.drawable.action_bar_add_blacklist,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showConfirmDialog(203, "把此号码加入黑名单？", "确定");
							setupActionMenu();
						}
					}, false);
		}

		actionBar.addMenuItem("删除通话记录", R.drawable.action_bar_del,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showConfirmDialog(202, "删除和TA的通话记录？", "删除");
					}
				}, false);

		actionBar.addMenuItem("复制号码",
				R.drawable.chatlist_titlebar_menuitem_copynum,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						copyNumber();
					}
				}, true);
		// the more button shows only once the bar holds items (onContentChanged's refresh ran before any)
		actionBar.refresh();
	}

	private void copyNumber() {
		// Does nothing for a null or empty number, so no toast appears either.
		if (!TextUtils.isEmpty(phoneNumber)) {
			ClipboardManager cmb = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(phoneNumber);
			Toast.makeText(this, "号码被复制", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows the success toast right after calling remove, without checking any result.
	 */
	private void removeFromBlacklist() {
		ServiceLocator.getInstance().get(
				PhoneFilterApi.class).remove(phoneNumber);
		Toast.makeText(this, "已从黑名单中删除！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A name is recorded only for contacts. It falls back to "" when null and is cut to its first
	 * 10 characters, so a 12-character name keeps characters 0 to 9. The same name fills both name
	 * arguments of BlacklistEntry.
	 */
	private void addToBlacklist() {
		String name = "";

		if (isContact) {
			name = contactName;
			if (name == null) {
				name = "";
			} else if (name.length() > 10) {
				name = name.substring(0, 10);
			}
		}

		ServiceLocator.getInstance().get(
				PhoneFilterApi.class).save(new BlacklistEntry(phoneNumber,
				name, name, 3, System
						.currentTimeMillis(), "number"));
		Toast.makeText(this, "已加入黑名单", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens ConfirmDialogCommon with the message. onActivityResult receives the answer under
	 * requestCode, and the action runs only when key_confirm_result is true.
	 */
	private void showConfirmDialog(int requestCode, String showContent,
			String btnText) {
		Intent intent = new Intent(CallRecordDetailActivity.this,
				ConfirmDialogCommon.class);
		intent.putExtra("key_message", showContent);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the same slide animation as the action-bar back button and returns true to
		// consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the number's info and asks ContactService for a display name. A non-empty name
	 * marks the caller as a contact. Otherwise isContact is cleared and a type-based formatted
	 * number is returned instead.
	 */
	private String resolveDisplayName(String number) {
		PhoneNumberInfo info = ServiceLocator.getInstance()
				.get(NumberLookup.class).lookupByNumber(number);
		String name = ServiceLocator.getInstance().get(
				ContactService.class).getDisplayName(info);

		if (!TextUtils.isEmpty(name)) {
			isContact = true;
		} else {
			isContact = false;
			name = ContactNameUtil.formatNumberByType(info);
		}

		return name;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume, so changes made in other screens, such as a saved contact or
		// a blacklist edit, show up here.
		refresh();
	}

	/**
	 * Order matters: refreshCallerInfo sets isContact before the menu and the buttons read it.
	 */
	private void refresh() {
		refreshCallerInfo();
		setupActionMenu();
		updateOperationButtons();
	}

	private void updateOperationButtons() {
		View markView = findViewById(R.id.call_record_detail_opertion_mark);
		// The mark button and its separator appear only for a non-contact whose records include an
		// incoming, missed or rejected call.
		if (!isContact && hasMarkable) {
			markView.setVisibility(View.VISIBLE);
			findViewById(R.id.line_mark).setVisibility(View.VISIBLE);
			markView.setOnClickListener(CallRecordDetailActivity.this);
		} else {
			markView.setVisibility(View.GONE);
			findViewById(R.id.line_mark).setVisibility(View.GONE);
		}

		findViewById(R.id.call_record_detail_opertion_makecall)
				.setOnClickListener(this);
		findViewById(R.id.call_record_detail_opertion_sms)
				.setOnClickListener(this);
	}

	/**
	 * Listens for record updates and for the mark-list action. The receiver instance is created
	 * once and reused, and onDestroy unregisters it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				"action_update_callrecord_detail");
		filter.addAction("mark.phonelist.MarkPhoneListActivity");
		if (receiver == null) {
			receiver = new CallRecordReceiver();
		}

		getBroadcastService().register(receiver, filter);
	}

	private class CallRecordReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The update action is matched exactly, while the mark action is matched ignoring
			// case.
			if (intent.getAction().equals(
					"action_update_callrecord_detail")) {
				updateRecords(intent);
			} else if (intent.getAction().equalsIgnoreCase(
					"mark.phonelist.MarkPhoneListActivity")) {
				refreshCallerInfo();
			}
		}

		/**
		 * A missing or empty "data" list leaves the current records and adapter untouched. Only
		 * non-empty data replaces both.
		 */
		private void updateRecords(Intent intent) {
			Serializable records = intent
					.getSerializableExtra("data");
			ArrayList<CallRecord2> datas = null;

			if (records != null) {
				datas = (ArrayList<CallRecord2>) records;
			}

			if (datas != null && datas.size() > 0) {
				CallRecordDetailActivity.this.records = datas;
				callLogAdapter.setRecords(CallRecordDetailActivity.this.records);
				callLogAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Runs for contacts only and looks the photo up by contactName. A null photo leaves the avatar
	 * as it was, and any photo found is cropped to a circle.
	 */
	private void loadAvatar() {
		if (isContact) {
			ContactService contactService = ServiceLocator
					.getInstance().get(ContactService.class);
			Bitmap photo = contactService
					.getContactPhoto(this.contactName);

			if (photo != null) {
				avatarView.setImageBitmap(BitmapUtil.cropCircle(photo));
			}
		}
	}

	/**
	 * Re-resolves the name and contact status, then rebuilds the caller line. getLengthDelta
	 * splits location into a prefix view and the rest. For example, with "Beijing Mobile" and
	 * index 7 the prefix is "Beijing" and the main text is " Mobile", plus " " and the number for
	 * contacts. A negative index hides the prefix.
	 */
	private void refreshCallerInfo() {
		this.contactName = resolveDisplayName(phoneNumber);

		ContactNameUtil.FormatResult contactNameInfo = ContactNameUtil.getInstance()
				.describeNumber(phoneNumber, isContact);

		if (contactNameInfo.hasName()) {
			identityView.setVisibility(View.VISIBLE);
			findViewById(R.id.line_shenfen).setVisibility(View.VISIBLE);
			identityView.setOnClickListener(this);
		} else {
			identityView.setVisibility(View.GONE);
			findViewById(R.id.line_shenfen).setVisibility(View.GONE);
		}

		callerText.setText(this.contactName);

		this.location = contactNameInfo.getText();
		int splitIndex = contactNameInfo.getLengthDelta();

		// Clears the text and padding first, so styling from a previous matched state does not
		// carry over.
		callerInfo.setText("");
		callerInfo.setPadding(0, 0, 0, 0);
		callerInfo.invalidate();

		if (splitIndex >= 0) {
			callerInfoPre.setVisibility(View.VISIBLE);
			callerInfoPre.setText(location.substring(0, splitIndex));
			callerInfo
					.setText(location.substring(splitIndex)
							+ (isContact ? " " + phoneNumber : ""));
		} else {
			callerInfoPre.setVisibility(View.GONE);
			callerInfo.setText(location + (isContact ? " " + phoneNumber : ""));
		}

		// A matched description gets a tag background with white text. Its left padding is dropped
		// when the verification icon already sits on the left.
		if (contactNameInfo.isMatched()) {
			callerInfo.setBackgroundResource(R.drawable.call_record_tag_bg);
			callerInfo.setTextColor(Color.WHITE);
			if (!TextUtils.isEmpty(verifyInfoDesc)
					&& !TextUtils.isEmpty(verifyInfoUrl)) {
				callerInfo.setPadding(0, 0, DensityUtil.dpToPx(this, 3f), 0);
			} else {
				callerInfo.setPadding(DensityUtil.dpToPx(this, 2f), 0,
						DensityUtil.dpToPx(this, 3f), 0);
			}
		} else {
			callerInfo.setBackgroundColor(Color.TRANSPARENT);
			callerInfo.setTextColor(Color.parseColor("#828282"));
		}

		// Pushes records into the adapter on every refresh, including null when none were passed.
		callLogAdapter.setRecords(records);
		callLogAdapter.notifyDataSetChanged();

		loadAvatar();

		if (!tabsEnabled) {
			findViewById(R.id.call_record_detail_tab_title_double)
					.setVisibility(isContact ? View.GONE : View.VISIBLE);
			findViewById(R.id.call_record_detail_tab_title_single)
					.setVisibility(isContact ? View.VISIBLE : View.GONE);
			findViewById(R.id.call_record_detail_tabs).setVisibility(
					isContact ? View.GONE : View.VISIBLE);
		}

		// Non-contacts get the rating tabs wired. For contacts the rating empty tip is hidden
		// instead.
		if (!isContact) {
			initTabs();
		} else {
			ratingEmptyTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		getBroadcastService().unregister(receiver);
		super.onDestroy();
	}

	/**
	 * Needs a non-empty number. When the number already belongs to a call-log group, that group's
	 * tag and the "C_dfmk" success pingback are passed, and otherwise "C_dsmk". Every launch
	 * counts "C_dmk" and logs a source event.
	 */
	private void openMark() {
		if (!TextUtils.isEmpty(phoneNumber)) {
			Intent intent = new Intent(this, MiniMarkActivity.class);
			intent.putExtra("data_number", phoneNumber);
			intent.putExtra("mark_source", 0);
			intent.putExtra("mark_source_ex", 1);
			CallLogGroup group = ServiceLocator.getInstance()
					.get(CallLogManager.class)
					.findGroup(PhoneCallHelper2.getTelephonyService().lookupByNumber(
							phoneNumber));
			if (group != null) {
				intent.putExtra("mark_tag", group.getTag());
				intent.putExtra("mark_success_pingback", "C_dfmk");
			} else {
				intent.putExtra("mark_success_pingback", "C_dsmk");
			}
			PingbackService.getInst().increamentPingBackCount("C_dmk");
			getFlurry().recordSourceEvent("用户标记_用户标记开始", "通话记录详情");
			startActivity(intent);
		}
	}

	private void deleteRecords() {
		// Without records nothing is deleted, no broadcast is sent and no progress dialog is
		// shown.
		if (records != null) {
			showDeleteProgress();

			CallRecordDeleteTask delTask = new CallRecordDeleteTask(this,
					this.phoneNumber);
			delTask.execute();

			// The refresh notification goes out right after the task starts, without waiting for
			// the deletion to finish.
			Intent intent = new Intent("notify_call_log_refresh");
			CallRecordEvent refreshType = new CallRecordEvent(
					1, this.phoneNumber);
			intent.putExtra("call_logr_efresh_type",
					refreshType);
			ServiceLocator.getInstance().get(
					Broadcaster.class).send(intent);
		}
	}

	@Override
	public void onRecordsDeleted() {
		dismissDeleteProgress();

		ToastManager.getInstance().show("已删除");

		finish();
	}

	private void showDeleteProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		// ProgressDialog.show builds and shows a new dialog, and the field keeps it so
		// dismissDeleteProgress can close it.
		progressDialog = ProgressDialog.show(this, "", "正在删除...");
	}

	private void dismissDeleteProgress() {
		// Clears the field after dismissing, so a later delete starts fresh.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void callNumber(String number) {
		DialUtil.dial(this, number, callLogList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled dialogs and null data are ignored. The confirm flag matters only for codes 202
		// to 204.
		if (resultCode == android.app.Activity.RESULT_OK && data != null) {
			boolean ok = data.getBooleanExtra("key_confirm_result", false);
			switch (requestCode) {
			case 200:// 添加联系人
				String addContactsName = data
						.getStringExtra("key_add_contacts_result");
				boolean isUpdate = data.getBooleanExtra(
						"key_add_contacts_result_is_update", false);
				if (!TextUtils.isEmpty(addContactsName)) {
					try {
						// With isUpdate, the result holds two parts joined by "__#__", passed to
						// ContactSaver.updateContact as name and pingYing. Otherwise the whole
						// string goes to saveContact. If the separator is missing, nameArr[1]
						// throws, the catch logs it, and neither the toast nor the refresh
						// happens.
						if (isUpdate) {
							String[] nameArr = addContactsName
									.split("__#__");
							addToContacts(nameArr[0], nameArr[1], phoneNumber);
						} else {
							updateContact(addContactsName, phoneNumber);
						}
						ToastManager.getInstance().show("添加成功");
						// Posts the refresh 50 ms later through the list view rather than running
						// it immediately.
						ViewUtil.postDelayed(callLogList, 50, new Runnable() {
							@Override
							public void run() {
								refresh();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 201:// 身份
				String singleEditResult = data
						.getStringExtra("key_single_edit_result");
				if (!TextUtils.isEmpty(singleEditResult)
						&& !TextUtils.isEmpty(location)) {
					// Reports type 14 with the number, the time in seconds and the user's text as
					// reason. For example, 123456789 ms becomes ctime=123456.
					ServiceLocator.getInstance().get(
							ReportSink.class).sendOrSaveAsync(
							14,
							String.format("num=%s&ctime=%s&reason=%s&tag=%s", ""
									+ phoneNumber,
									System.currentTimeMillis() / 1000,
									singleEditResult, location));
					ToastManager.getInstance().show("感谢参与纠错，小秘书将在2天内核实号码身份");
				}
				break;
			case 202:
				if (ok) {
					deleteRecords();
				}
				break;
			case 203:
				if (ok) {
					addToBlacklist();
				}
				break;
			case 204:
				if (ok) {
					removeFromBlacklist();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes the name, pingYing and number through to ContactSaver.updateContact.
	 */
	private void addToContacts(String name, String pingYing, String number)
			throws RemoteException, OperationApplicationException {
		ContactSaver.updateContact(this, name, pingYing, number);
	}

	/**
	 * Passes its two arguments through to ContactSaver.saveContact.
	 */
	private void updateContact(String pingYing, String number)
			throws RemoteException, OperationApplicationException {
		ContactSaver.saveContact(this, pingYing, number);
	}

	/**
	 * Counts the "C_fe" pingback and opens dialog style 4 with its hint, button and empty-input
	 * texts. The entered text comes back under request 201.
	 */
	private void openEditNumber() {
		PingbackService.getInst().increamentPingBackCount("C_fe");
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_dialog_style", 4);
		intent.putExtra("key_single_edit_hint", "请输入号码正确身份");
		intent.putExtra("key_single_edit_ok_btn_text", "完成");
		intent.putExtra("key_single_edit_empty_hit", "不能为空");
		startActivityForResult(intent, 201);
	}

	/**
	 * A static class, so it holds no implicit reference to the activity; it reports back only
	 * through the listener.
	 */
	public static final class CallRecordDeleteTask extends
			AsyncTask<Void, Void, Void> {
		private final SimpleListener listener;
		private final String searchToken;

		CallRecordDeleteTask(SimpleListener simpleListener,
				String strPhoneNumber) {
			this.listener = simpleListener;
			// Trimmed once here. Each normalized row is also trimmed before the comparison, so
			// surrounding spaces never block a match.
			this.searchToken = strPhoneNumber.trim();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reads the NUMBER column of every call-log row and normalizes each value. It collects
			// the raw strings whose normalized form equals searchToken, ignoring case, then
			// deletes rows by exact raw match in one batch. This way the same number stored in
			// differently formatted strings is removed together.
			Cursor cursor = null;
			Set<String> resultTokens = null;

			Uri uri = CallLog.Calls.CONTENT_URI;
			try {
				ContentResolver cr = ServiceLocator.getInstance().getContext()
						.getContentResolver();
				cursor = cr.query(uri, new String[] { CallLog.Calls.NUMBER }, null,
						null, null);

				if (cursor != null) {
					// The capacity of a quarter of the row count is only a sizing hint, and the
					// set grows as needed.
					resultTokens = new HashSet<String>(
							(cursor.getCount() / 4));
					while (cursor.moveToNext()) {
						String number = cursor.getString(0);
						String nativeNumber = normalizeNumber(number);

						// 收集归一化后与目标号码相同的原始号码
						if ((!resultTokens.contains(number) && nativeNumber
								.trim().equalsIgnoreCase(searchToken))) {
							resultTokens.add(number);
						}
						Log.d("ValdatraApplication",
								"CallRecordDetailActivity.DelRecordTask.doInBackground(raw,nativeNumber)"
										+ number + "," + nativeNumber);
					}

					if (resultTokens != null && resultTokens.size() > 0) {
						ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
								resultTokens.size());

						for (String itemToken : resultTokens) {

							ops.add(ContentProviderOperation
									.newDelete(uri)
									.withSelection("number=?",
											new String[] { itemToken }).build());
						}

						// Batch failures are printed and swallowed, so onPostExecute still reports
						// completion.
						try {
							ServiceLocator.getInstance().getContext()
									.getContentResolver()
									.applyBatch(CallLog.AUTHORITY, ops);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} finally {
				// Closing in finally releases the cursor even when the loop or the batch setup
				// throws.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}

		/**
		 * Normalizes through NumberLookup. Categories 3, 4 and 0 use getNumber, and every other
		 * category uses getNormalizedNumber. Empty input returns "" without a lookup.
		 */
		private String normalizeNumber(String number) {
			if (TextUtils.isEmpty(number)) {
				return "";
			}

			String nativeNumber;

			PhoneNumberInfo numberInfo = ServiceLocator
					.getInstance().get(NumberLookup.class)
					.lookupByNumber(number);

			int numberCategory = numberInfo.getType();

			boolean isLocal = (numberCategory == 3
					|| numberCategory == 4 || numberCategory == 0);

			if (isLocal) {
				nativeNumber = numberInfo.getNumber();
			} else {
				nativeNumber = numberInfo.getNormalizedNumber();
			}

			return nativeNumber;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (listener != null) {
				listener.onRecordsDeleted();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.call_record_detail_opertion_sms:
			DialUtil.sendSms(this, phoneNumber);
			break;
		case R.id.call_record_detail_opertion_mark:
			openMark();
			break;
		case R.id.call_record_detail_opertion_makecall:
			callNumber(phoneNumber);
			break;
		case R.id.call_record_detail_opertion_shenfen:
			openEditNumber();
			break;
		case R.id.call_record_detail_tab_title_double_call:
			switchTab(true);
			break;		
		case R.id.call_record_detail_tab_title_double_rating:
			switchTab(false);
			break;
		}
	}
}
