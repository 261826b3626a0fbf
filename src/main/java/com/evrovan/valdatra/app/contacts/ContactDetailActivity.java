/*
 * Shows one phone-book contact, read by id from the launching intent, with its name, extra info
 * line, avatar and list of numbers. From this screen the user can call, text, copy, share by SMS,
 * block, edit or delete the contact. onCreate loads the contact and builds the action bar, header
 * and number list only if the contact has a name and at least one number; otherwise it finishes.
 * Confirmation dialogs, the editor and permission requests all come back through onActivityResult,
 * told apart by request codes 100 to 104. The loaded contact is shared state that is replaced
 * after an edit, and the contact id is kept in the activity's own intent so later edit and delete
 * calls read the current one.
 */
package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.util.BitmapUtil;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.ContactSaver;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailActivity extends Activity {
	/**
	 * Intent extra key holding the id of the contact to show; onActivityResult rewrites it after
	 * an edit so it always names the contact on screen.
	 */
	public static String EXTRA_CONTACT_ID = "contact_id";
	/**
	 * Result extra set to true when this screen finishes because its contact was deleted.
	 */
	public static String EXTRA_EDIT_DELETE = "edit_delete";

	protected ContactService telephony;
	/**
	 * Loaded contact; every action reads its name and phones at click time, and it is replaced
	 * when the editor returns.
	 */
	private ContactInfo2 contact;
	protected ValdatraActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail_layout);
		telephony = ServiceLocator.getInstance().get(ContactService.class);
		// The id may be absent, in which case ContactInfo2 receives null and the validity check
		// below decides whether the screen stays open.
		String contactId = this.getIntent().getStringExtra(EXTRA_CONTACT_ID);
		contact = new ContactInfo2(this, contactId);
		if (isInvalidContact(contact)) {
			Toast.makeText(this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			initActionBar();
			showContact();
			showNumbers();
		}
	}

	/**
	 * A contact is unusable when it is null, has an empty display name or has no phone numbers, so
	 * everything built afterwards may assume at least one phone entry.
	 */
	private boolean isInvalidContact(ContactInfo2 contact) {
		return contact == null
				|| TextUtils.isEmpty(contact.displayName)
				|| contact.phones.length() == 0;
	}

	private void initActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.contact_detail_action_bar);
		final FrameLayout actionv = (FrameLayout) findViewById(R.id.actionbar_mainframe);
		actionBar.bindActivity(actionv, this);
		actionBar.setRightButton(R.drawable.contacts_button_edit_bg,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("CONTACT_BJ");
						// requestAuthority gets request code 103 here and 104 for delete; when it
						// returns false, a later result with that code and a confirmed flag makes
						// onActivityResult run the same action.
						if(ContactsFragment.requestAuthority(ContactDetailActivity.this, 103)==true){
							openEditor();
						}						
					}
				});
		
		actionBar.addMenuItem("共享联系人", R.drawable.share_menu_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A malformed phone entry aborts the share, and the exception is only logged.
				try {
					PingbackService.getInst().increamentPingBackCount("CONTACT_SHARE");
					shareContact(contact);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);
		actionBar.addMenuItem("加入黑名单", R.drawable.action_bar_add_blacklist,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("CONTACT_BALCK");
						confirmBlacklist();
					}
				}, false);
		actionBar.addMenuItem("删除", R.drawable.action_bar_del,
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("CONTACT_DEL");
						if(ContactsFragment.requestAuthority(ContactDetailActivity.this, 104)==true){
							confirmDelete();
						}						
					}
				}, true);
	}

	/**
	 * Only opens the confirmation dialog; the deletion itself runs in onActivityResult under
	 * request code 101 when the dialog reports a confirmed result.
	 */
	protected void confirmDelete() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_message", "确定删除此联系人吗？");
		startActivityForResult(intent, 101);
	}

	protected void deleteContact() {
		// Reads the id from the current intent rather than from the loaded contact, which is why
		// the editor result rewrites that intent.
		ContactSaver.deleteContact(this, this.getIntent().getStringExtra(
				EXTRA_CONTACT_ID));
	}

	protected void openEditor() {
		Intent intent = new Intent(this, ContactEditActivity.class);
		String contactId = this.getIntent().getStringExtra(EXTRA_CONTACT_ID);
		intent.putExtra(ContactEditActivity.contactIdExtra, contactId);
		intent.putExtra(ContactEditActivity.actionTitleExtra, "编辑联系人");
		// Code 102 makes the editor's result reload this screen with the id it returns.
		startActivityForResult(intent, 102);
	}

	private void confirmBlacklist() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_title", "确定加入黑名单？");
		intent.putExtra("key_message",
				"加入黑名单的联系人可以在\r\n[我的]-[黑名单]中长按进行删除");
		// Request code 100 routes the dialog's answer to addToBlacklist.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code, so a dismissed dialog or editor
		// leaves the screen unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 100:
			if (data != null
					&& data.getBooleanExtra("key_confirm_result", false)) {
				try {
					addToBlacklist(contact);
					Toast.makeText(this,
							"已将" + contact.displayName + "加入黑名单",
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case 101:
			if (data != null
					&& data.getBooleanExtra("key_confirm_result", false)) {
				deleteContact();
				// The caller gets RESULT_OK with EXTRA_EDIT_DELETE set, and the screen closes
				// because its contact no longer exists.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_EDIT_DELETE, true);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case 102:
			String contactId = data.getStringExtra(ContactEditActivity.newContactIdExtra);
			// The returned intent becomes this activity's intent and receives the new id, so
			// openEditor and deleteContact now act on the edited contact. The action bar is not
			// rebuilt because its listeners read the contact field and intent at click time.
			this.setIntent(data);
			this.getIntent().putExtra(EXTRA_CONTACT_ID, contactId);
			contact = new ContactInfo2(this, contactId);
			if (isInvalidContact(contact)) {
				Toast.makeText(this, "获取联系人信息失败", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showContact();
				showNumbers();
			}
			break;
		case 103:
			if(data.getBooleanExtra("key_confirm_result", false)==true){
				openEditor();
			}
			break;
		case 104:
			if(data.getBooleanExtra("key_confirm_result", false)==true){
				confirmDelete();
			}
			break;
		}
	}
	
	/**
	 * Builds one SMS body from a name line followed by one line per number in the form
	 * [type]normalized-number; with lines separated by CRLF and none after the last. For example,
	 * a contact with two numbers gives three lines, and only the first two end in CRLF.
	 */
	protected void shareContact(ContactInfo2 contact) throws JSONException {
		StringBuffer buffer=new StringBuffer();
		buffer.append("[姓名]");
		buffer.append(contact.displayName);
		buffer.append(";\r\n");
		int count = contact.phones.length();
		for (int i = 0; i < count; i++) {
			JSONObject item = (JSONObject) contact.phones.get(i);
			String number = item.getString(ContactInfo2.numberKey);
			buffer.append("["+item.getString(ContactInfo2.typeKey)+"]");
			buffer.append(ContactNameUtil.normalizeNumber(number));
			buffer.append(";");
			if(i != count-1) {
				buffer.append("\r\n");
			}
		}
		String sendMsg=buffer.toString();
		
		// An smsto: URI with no recipient opens the messaging app with the body filled in, leaving
		// the user to choose the recipient.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", sendMsg);
		startActivity(intent);
		
	}

	private void showContact() {
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(contact.displayName);
		TextView tvCompany = (TextView) findViewById(R.id.tv_company);
		// The company line is hidden entirely when extraInfo is empty, so the layout closes the
		// gap.
		if (TextUtils.isEmpty(contact.extraInfo)) {
			tvCompany.setVisibility(View.GONE);
		} else {
			tvCompany.setVisibility(View.VISIBLE);
			tvCompany.setText(contact.extraInfo);
		}
		View vTrans = findViewById(R.id.v_trans);
		ImageView imgAvatar = (ImageView) findViewById(R.id.main_tab_my_avatar_img);
		RelativeLayout rlAvatarBg = (RelativeLayout) findViewById(R.id.avatar_bg);
		// Without a photo, the default head image and background are used and the v_trans overlay
		// is hidden. With a photo, the avatar is circle-cropped and a blurred strip of the same
		// photo fills the header background behind the visible overlay.
		if (contact.photo == null) {
			vTrans.setVisibility(View.GONE);
			imgAvatar.setImageResource(R.drawable.my_head_default);
			rlAvatarBg.setBackgroundResource(R.drawable.phonebook_details_head_bg);
		} else {
			vTrans.setVisibility(View.VISIBLE);
			Bitmap avatarBmp = BitmapUtil.cropCircle(contact.photo);
			imgAvatar.setImageBitmap(avatarBmp);
			
			Bitmap cropedAvatar = contact.photo;
			Bitmap blurAvatar = BitmapUtil.blurBitmap(cropAvatar(cropedAvatar));
			rlAvatarBg.setBackgroundDrawable(new BitmapDrawable(blurAvatar));
		}
	}
	
	// Takes a vertically centered strip of the photo for the header background.
	private Bitmap cropAvatar(Bitmap avatarBmp) {
		// Strip height is width * dp(178) / screen width, so the strip keeps the header's shape and
		// scales with the photo width.
		int cropHeight = (int) ((float) (avatarBmp.getWidth() * DensityUtil.dpToPx(178.0F)) / getResources().getDisplayMetrics().widthPixels);
		// The strip is centred vertically and never taller than the photo itself.
		cropHeight = Math.max(1, Math.min(cropHeight, avatarBmp.getHeight()));
		// For example, a photo 720 px wide and 720 px high, a dpToPx(178) of 534 and a 1080 px
		// screen give a strip height of 720*534/1080 = 356. The strip then starts at y =
		// (720-356)/2 = 182.
		return Bitmap.createBitmap(avatarBmp, 0, (avatarBmp.getHeight()-cropHeight)/2, avatarBmp.getWidth(), cropHeight);
	}

	private void showNumbers() {
		ListView lvNumbers = (ListView) findViewById(R.id.conact_numbers_list);
		// The adapter keeps a reference to this phones array, and after an edit a new adapter is
		// set for the reloaded contact.
		lvNumbers.setAdapter(new ContactNumberAdapter(contact.phones));
	}

	/**
	 * Each row is one JSON phone object holding number and type under ContactInfo2's keys, and
	 * item ids are simply positions.
	 */
	class ContactNumberAdapter extends BaseAdapter {
		private JSONArray numbers;

		public ContactNumberAdapter(JSONArray phones) {
			this.numbers = phones;
		}

		@Override
		public int getCount() {
			return numbers.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the position is outside the array, because the JSONException is
			// only logged.
			Object item = null;
			try {
				item = numbers.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows are reused as they are, so every text, tag and listener below is set
			// again on each call.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.contact_number_item_layout, parent,
								false);
			}
			String number = null;
			String type = null;
			try {
				JSONObject item = (JSONObject) getItem(position);
				number = item.getString(ContactInfo2.numberKey);
				type = item.getString(ContactInfo2.typeKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TextView tvNumber = (TextView) convertView
					.findViewById(R.id.contact_number);
			tvNumber.setText(number);
			TextView tvType = (TextView) convertView
					.findViewById(R.id.contact_number_type);
			// The type label gets " | " plus the region appended only when the number is non-empty
			// and the lookup returns a region; the lookup runs on every bind.
			if (TextUtils.isEmpty(number)) {
				tvType.setText(type);
			} else {
				PhoneNumberInfo info = getNumberQueryService().lookupByNumber(
						number);
				if (TextUtils.isEmpty(info.getRegion())) {
					tvType.setText(type);
				} else {
					tvType.setText(type + " | " + info.getRegion());
				}
			}

			// Each control carries the row's number as its tag, and the listeners read it back
			// from the view, so a recycled row acts on the number it now shows.
			bindClick(convertView, R.id.btn_dial, number,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PingbackService.getInst().increamentPingBackCount("CONTACT_CALL");
							String number = (String) v.getTag();
							DialUtil.dial(ContactDetailActivity.this, number, v);
						}
					});
			// Tapping anywhere on the row dials, just like the dial button.
			bindClick(convertView, R.id.search_item_whole, number,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PingbackService.getInst().increamentPingBackCount("CONTACT_CALL");
							String number = (String) v.getTag();
							DialUtil.dial(ContactDetailActivity.this, number, v);
						}
					});
			bindLongClick(convertView, R.id.search_item_whole, number,
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							PingbackService.getInst().increamentPingBackCount("contact_cp");
							String number = (String) v.getTag();
							copyNumber(number);
							// Returning true consumes the long press, so the row's click listener
							// does not also dial.
							return true;
						}
					});

			bindClick(convertView, R.id.btn_sms, number,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PingbackService.getInst().increamentPingBackCount("CONTACT_SMS");
							String number = (String) v.getTag();
							DialUtil.sendSms(ContactDetailActivity.this, number);
						}
					});
			return convertView;
		}
	}

	/**
	 * Places the number on the clipboard as plain text under the label "text" and confirms with a
	 * toast naming the number.
	 */
	private void copyNumber(String number) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("text", number);
		clipboard.setPrimaryClip(clipData);
		Toast.makeText(ContactDetailActivity.this, "号码" + number + "已复制到剪切板",
				Toast.LENGTH_SHORT).show();
	}

	private void bindLongClick(View view, int id, String tag,
			View.OnLongClickListener listener) {
		View btnCall = view.findViewById(id);
		btnCall.setTag(tag);
		btnCall.setOnLongClickListener(listener);
	}

	/**
	 * Looks up the child view by id, tags it with the number and sets the listener; the name
	 * btnCall is reused for every control, including the SMS button and the whole row.
	 */
	private void bindClick(View view, int id, String tag,
			View.OnClickListener listener) {
		View btnCall = view.findViewById(id);
		btnCall.setTag(tag);
		btnCall.setOnClickListener(listener);
	}

	/**
	 * Looked up on each call rather than cached, so it runs once per bound row.
	 */
	private NumberLookup getNumberQueryService() {
		return ServiceLocator.getInstance().get(
				NumberLookup.class);
	}

	/**
	 * Saves one entry per phone, with the display name in both name fields, the current time and
	 * the source "contact". A malformed phone entry throws partway through, which leaves earlier
	 * numbers saved and skips the success toast in onActivityResult.
	 */
	protected void addToBlacklist(ContactInfo2 contact) throws JSONException {
		PhoneFilterApi blackListAPI = ServiceLocator
				.getInstance().get(PhoneFilterApi.class);
		// Every phone of the contact is saved blocking both calls and SMS.
		int blockedType = 3;
		int count = contact.phones.length();
		for (int i = 0; i < count; i++) {
			JSONObject item = (JSONObject) contact.phones.get(i);
			String number = item.getString(ContactInfo2.numberKey);
			BlacklistEntry entry = new BlacklistEntry(number,
					contact.displayName, contact.displayName, blockedType,
					System.currentTimeMillis(), "contact");
			blackListAPI.save(entry);
		}

	}
}
