/*
 * Creates a contact or edits an existing one, with an avatar, a name, a company and a growing list
 * of phone rows. onCreate loads the contact named by the id extra, or fills in the name and number
 * extras for a new one. It then builds the action bar, avatar, phone rows and name fields, and
 * only after that populateFields writes data into them. Choosing an avatar runs through a chain of
 * activity results: option dialog, then camera or gallery, then crop, then bitmap. Saving inserts
 * a contact through ContactSaver and returns its id. The back paths compare the form with the
 * loaded contact and ask through a dialog before dropping edits.
 */
package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.soundcloud.android.crop.Crop;
import com.evrovan.valdatra.app.bootstrap_ad.banner.FileAccessProvider;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ContactEditView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.BitmapUtil;
import com.evrovan.valdatra.app.util.ContactSaver;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.telephony.ContactService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactEditActivity extends Activity {
	/**
	 * These are intent extra keys. contactIdExtra selects edit mode, the name and number keys fill
	 * in or return values, and newContactIdExtra carries the saved contact's id back in the
	 * result.
	 */
	public static String contactIdExtra = "contact_id";
	public static String contactNameExtra = "contact_name";
	public static String contactNumberExtra = "contact_number";
	public static String actionTitleExtra = "action_title";
	public static String contactDetailExtra = "contact_detail";
	public static String newContactIdExtra = "new_contact_id";
	
	protected ValdatraActionBar actionBar;
	/**
	 * Set to true only when the launching intent has no contact id. It decides which pingback
	 * counter save and cancel increment.
	 */
	private boolean isNewContact = false;
	/**
	 * These are the avatar chooser labels. onActivityResult matches the returned label against
	 * index 0 for the camera and index 1 for the gallery, so the order must stay as it is.
	 */
	private static final String[] optionNames = { "\u62cd\u7167", "\u9009\u53d6\u7167\u7247" };
	private File tempDir;
	/**
	 * Holds the path of the file the camera writes to, so request 102 can crop it without reading
	 * the returned intent.
	 */
	private String cameraImagePath;
	
	private ImageView avatarView;
	private ContactEditView nameView;
	private ContactEditView companyView;
	private LinearLayout phoneGroup;
	/**
	 * Holds the uncropped bitmap that doSave hands to ContactSaver. It stays null until an avatar
	 * is loaded or chosen.
	 */
	private Bitmap avatarBitmap;
	/**
	 * Holds the loaded contact in edit mode and is null for a new contact. hasUnsavedChanges and
	 * loadContact read it.
	 */
	private ContactInfo2 contactInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_add_layout);
		
		String contactId = getIntent().getStringExtra(contactIdExtra);
		if(contactId != null) {
			contactInfo = new ContactInfo2(this, contactId);
			// A contact with no display name or no phones cannot be edited here, so the screen
			// shows an error and closes instead of opening an empty form.
			if(isInvalidContact(contactInfo)) {
				Toast.makeText(this, "\u83b7\u53d6\u8054\u7cfb\u4eba\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} else {
			isNewContact = true;
		}
		
		ensureTempDir();
		
		initActionBar();
		
		initAvatar();
		
		initPhoneGroup();
		
		initNameFields();
		
		// This must run after the init calls, since it writes into the views they look up.
		populateFields();
	}
	
	private void populateFields() {
		if(contactInfo != null) {
			try {
				loadContact(contactInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			String incomingName = getIntent().getStringExtra(contactNameExtra);
			String phoneNumber = getIntent().getStringExtra(contactNumberExtra);
			if(!TextUtils.isEmpty(incomingName)) {
				setName(incomingName);
			}
			if(!TextUtils.isEmpty(phoneNumber)) {
				// Replaces the single empty row added by initPhoneGroup with the incoming number,
				// shown in green, and follows it with a fresh empty row.
				phoneGroup.removeAllViews();
				phoneGroup.addView(createPhoneRow(phoneNumber, "\u624b\u673a", ContactEditPhoneView.greenColor));
				phoneGroup.addView(createEmptyPhoneRow());
			}
		}
	}

	private void loadContact(ContactInfo2 contact) throws JSONException {
		if(contact.photo != null) {
			setAvatar(contact.photo, true);
		}
		setName(contact.displayName);
		setCompany(contact.extraInfo);
		// Removes the empty row from initPhoneGroup so stored phones come first, in stored order.
		// hasUnsavedChanges relies on that order when it compares rows by index.
		phoneGroup.removeAllViews();
		int n = contact.phones.length();
		for(int i = 0; i < n; i++) {
			JSONObject phoneElement = contact.phones.getJSONObject(i);
			String number = phoneElement.getString(ContactInfo2.numberKey);
			String typeName = phoneElement.getString(ContactInfo2.typeKey);
			phoneGroup.addView(addPhoneRow(number, typeName));
		}
		
		// A number passed along with an existing contact is added as an extra green row. The form
		// then has one row more than the stored phones plus the empty row, so it counts as
		// changed.
		String phoneNumber = getIntent().getStringExtra(contactNumberExtra);
		if(!TextUtils.isEmpty(phoneNumber)) {
			phoneGroup.addView(createPhoneRow(phoneNumber, "\u624b\u673a", ContactEditPhoneView.greenColor));
		}
		
		phoneGroup.addView(createEmptyPhoneRow());
	}
	
	private void setAvatar(Bitmap bitmap, boolean sideBySide) {
		// Keeps the original bitmap for saving; only the view gets the circular crop.
		avatarBitmap = bitmap;
		bitmap = BitmapUtil.cropCircle(bitmap);
		avatarView.setImageBitmap(bitmap);
	}

	private boolean isInvalidContact(ContactInfo2 contactInfo) {
		return contactInfo == null 
				|| TextUtils.isEmpty(contactInfo.displayName)
				|| contactInfo.phones.length() == 0;
	}

	private void initNameFields() {
		nameView = (ContactEditView) findViewById(R.id.edit_contact_name);
		nameView.setHint("\u59d3\u540d");
		
		companyView = (ContactEditView) findViewById(R.id.edit_contact_company);
		companyView.setHint("\u516c\u53f8");
	}
	
	private String getName() {
		return nameView.getText();
	}
	
	private void setName(String name) {
		nameView.setText(name);
	}
	
	private String getCompany() {
		return companyView.getText();
	}
	
	private void setCompany(String company) {
		companyView.setText(company);
	}

	private void initPhoneGroup() {
		phoneGroup = (LinearLayout) findViewById(R.id.contact_phone_group);
		phoneGroup.addView(createEmptyPhoneRow());
	}

	private ContactEditPhoneView addPhoneRow(String number, String type) {
		return createPhoneRow(number, type, null);
	}

	/**
	 * Rows built here report deletions and text changes back to this activity, and a delete
	 * request simply removes the row from phoneGroup.
	 */
	private ContactEditPhoneView createPhoneRow(String number, String defaultTypeLabel, String phoneNumberColor) {
		ContactEditPhoneView phoneView = new ContactEditPhoneView(this, number, defaultTypeLabel, phoneNumberColor);
		phoneView.setOnDeleteListener(
				new ContactEditPhoneView.PhoneDeleteListener() {
					@Override
					public void onDeleteRequested(ContactEditPhoneView row) {
						if(row != null) {
							phoneGroup.removeView(row);
						}
					}
				});
		phoneView.setEditChangerListener(editChangeListener);
		// Records the position this row will have after it is added.
		phoneView.setTag(Integer.valueOf(phoneGroup.getChildCount()));
		return phoneView;
	}

	private ContactEditPhoneView createEmptyPhoneRow() {
		// A null number and type leave the row's text empty and its default type label in place.
		return addPhoneRow(null, null);
	}
	
	// Keeps a single empty row at the end of the phone list.
	private ContactEditPhoneView.PhoneEditListener editChangeListener = new ContactEditPhoneView.PhoneEditListener() {
		@Override
		public void onPhoneCleared(ContactEditPhoneView w) {
			// For example, with rows "123" and "", clearing "123" leaves two empty rows. The loop
			// skips the cleared row and removes the other empty one, so one empty row remains.
			int emptyRowCount = countEmptyPhones();
			if(emptyRowCount > 1) {
				int n = phoneGroup.getChildCount();
				for(int i = 0; i < n; i++) {
					ContactEditPhoneView subView = (ContactEditPhoneView) phoneGroup.getChildAt(i);
					if(TextUtils.isEmpty(subView.getPhone())) {
						// The row that was just cleared is kept; another empty row is removed.
						if(subView != w) {
							phoneGroup.removeView(subView);
							break;
						}
					}
				}
			}
		}
		
		@Override
		public void onPhoneFilled() {
			// This runs on every change that leaves text in a row, so the count check stops a new
			// empty row from being added on each keystroke.
			if(countEmptyPhones() == 0) {
				phoneGroup.addView(createEmptyPhoneRow());
			}
		}
	};

	protected int countEmptyPhones() {
		int emptyRowCount = 0;
		int n = phoneGroup.getChildCount();
		for(int i = 0; i < n; i++) {
			ContactEditPhoneView subView = (ContactEditPhoneView) phoneGroup.getChildAt(i);
			// getPhone trims, so a row holding only spaces counts as empty.
			if(TextUtils.isEmpty(subView.getPhone())) {
				++emptyRowCount;
			}
		}
		return emptyRowCount;
	}
	
	private void initActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.contact_add_action_bar);
		actionBar.bindActivity((FrameLayout) findViewById(R.id.actionbar_mainframe), this);
		actionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// If reading the stored phones throws, the screen closes without asking.
					if(hasUnsavedChanges()) {
						showDiscardDialog();
					} else {
						sendCancelPingback();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}
		});
		
		actionBar.addRightButton(R.drawable.navigation_icon_complete, new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disabling the button stops a second tap from inserting the contact twice. It is
				// re-enabled only when saving failed, since success finishes the activity.
				v.setClickable(false);
				if(!saveContact()) {
					v.setClickable(true);
				}
			}
		});
		
		String actionTitle = getIntent().getStringExtra(actionTitleExtra);
		if(actionTitle != null) {
			actionBar.setTitle(actionTitle);
		}
	}
	
	protected void showDiscardDialog() {
		Intent discardConfirmIntent = new Intent(this, ConfirmDialogCommon.class);
		discardConfirmIntent.putExtra("key_message", "\u8981\u820d\u5f03\u60a8\u6240\u505a\u7684\u4fee\u6539\u5417\uff1f");
		discardConfirmIntent.putExtra("key_message_gravity_flag", Gravity.CENTER);
		discardConfirmIntent.putExtra("key_confirm_ok_btn_color", Color.parseColor("#828282"));
		// Request 104 comes back in onActivityResult, which finishes the screen when the user
		// confirms.
		startActivityForResult(discardConfirmIntent, 104);
	}
	
	private void sendCancelPingback() {
		if(isNewContact) {
			PingbackService.getInst().increamentPingBackCount("CONTACT_XJQX");
		} else {
			PingbackService.getInst().increamentPingBackCount("CONTACT_BJQX");
		}
	}

	/**
	 * For a new contact, a non-empty name or more than one row counts as a change. For an existing
	 * contact, the result is true on a different name, a row count other than stored phones plus
	 * one, or any row whose number or type differs at the same index. For example, two stored
	 * phones and rows "a", "b", "" give 2 == 3 - 1; rows 0 and 1 match, and row 2 is empty and
	 * last, so the result is false. The company and the avatar are not compared.
	 */
	protected boolean hasUnsavedChanges() throws JSONException {
		boolean ret;
		
		String newName = getName();
		int n = phoneGroup.getChildCount();
		String[] newNumbers = new String[n];
		String[] newAreas = new String[n];
		for(int i = 0; i < n; i++) {
			ContactEditPhoneView w = (ContactEditPhoneView) phoneGroup.getChildAt(i);
			String phone = w.getPhone();
			String area = w.getType();
			newNumbers[i] = phone;
			newAreas[i] = area;
		}
		if(contactInfo == null) {
			ret = !TextUtils.isEmpty(newName) || n > 1;
		} else {
			if(!contactInfo.displayName.equals(newName)) {
				ret = true;
			} else {
				// The trailing row is the empty one, so an unchanged contact has one row more than stored phones.
				if(contactInfo.phones.length() != n - 1) {
					ret = true;
				} else {
					JSONArray oldPhones = contactInfo.phones;
					ret = false;
					for(int i = 0; i < n; i++) {
						String newNum = newNumbers[i];
						if(TextUtils.isEmpty(newNum)) {
							// An empty row before the last one means a stored number was cleared,
							// so the lists differ.
							if(i != n - 1) {
								ret = true;
							}
							break;
						} else {
							JSONObject phoneElement = oldPhones.getJSONObject(i);
							String oldNumber = phoneElement.getString(ContactInfo2.numberKey);
							String oldType = phoneElement.getString(ContactInfo2.typeKey);
							if(!newNum.equals(oldNumber)) {
								ret = true;
								break;
							} else if(!oldType.equals(newAreas[i])) {
								ret = true;
								break;
							}
						}
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				boolean unsaved = hasUnsavedChanges();
				if(unsaved) {
					// The dialog consumes the back key, and finishing waits for result 104.
					showDiscardDialog();
					return true;
				} else {
					sendCancelPingback();
					// With no changes, the default back handling closes the activity.
					return super.onKeyDown(keyCode, event);
				}
			} catch (JSONException e) {
				return super.onKeyDown(keyCode, event);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	protected boolean saveContact() {
		if(isNewContact) {
			// The confirm pingback is counted before validation, so a rejected attempt also
			// counts.
			PingbackService.getInst().increamentPingBackCount("CONTACT_XJQD");
		} else {
			PingbackService.getInst().increamentPingBackCount("CONTACT_BJQD");
		}
		String newContactId = doSave();
		// A null or empty id means validation or insertion failed, and the screen stays open.
		if(!TextUtils.isEmpty(newContactId)) {
			Intent result = new Intent();
			result.putExtra(newContactIdExtra, newContactId);
			result.putExtra(contactNameExtra, getName());
			
			setResult(RESULT_OK, result);
			finish();
			return true;
		}
		
		return false;
	}

	protected String doSave() {
		String newContactId = null;
		
		String personName = getName();
		if(TextUtils.isEmpty(personName)) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u59d3\u540d", Toast.LENGTH_SHORT).show();
		} else {
			// Every row is collected, including the trailing empty one. Each type label is turned
			// into a code through ContactService.
			int n = phoneGroup.getChildCount();
			String[] phones = new String[n];
			int[] typeCodes = new int[n];
			for(int i = 0; i < n; i++) {
				ContactEditPhoneView w = (ContactEditPhoneView) phoneGroup.getChildAt(i);
				String phone = w.getPhone();
				String typeName = w.getType();
				phones[i] = phone;
				typeCodes[i] = getPhoneTypeMapper().getTypeCode(typeName);
			}
			// Only the form with a single empty row is rejected here.
			if(n == 1 && TextUtils.isEmpty(phones[0])) {
				Toast.makeText(this, "\u8bf7\u8f93\u5165\u53f7\u7801", Toast.LENGTH_SHORT).show();
			} else {
				// An edit inserts a new contact and deletes the old one only once the insert
				// succeeded, so a failed insert keeps the old contact. The new id comes from the raw
				// contact id, and it differs from the id that was passed in.
				long contactId = ContactSaver.insertContact(this, personName, getCompany(), avatarBitmap,
						phones, typeCodes);
				String oldContactId = getIntent().getStringExtra(contactIdExtra);
				if(oldContactId != null && contactId > 0) {
					ContactSaver.deleteContact(this, oldContactId);
				}
				if(contactId > 0) {
					// The returned id is looked up from the raw contact id that the insert
					// produced.
					newContactId = ContactSaver.getContactIdByRawId(this, contactId + "");
				}
			}
		}
		
		return newContactId;
	}

	private ContactService getPhoneTypeMapper() {
		return ServiceLocator.getInstance().getService(ContactService.class);
	}
	
	private void ensureTempDir() {
		// Camera captures go into a Temp directory under external storage.
		if(tempDir == null) {
			File extStorageDir = Environment.getExternalStorageDirectory();
			tempDir = new File(extStorageDir, "Temp");
		}
		
		if(!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Deletes the whole Temp directory and everything in it when the screen is destroyed.
		if(tempDir != null && tempDir.exists()) {
			FileUtils.deleteRecursively(tempDir);
		}
	}

	private void initAvatar() {
		avatarView = (ImageView) findViewById(R.id.main_tab_my_avatar_img);
		findViewById(R.id.view_avatar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAvatarPicker();
			}
		});
	}
	
	protected void showAvatarPicker() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_title", "\u8bbe\u7f6e\u5934\u50cf");
		intent.putExtra("key_operator_list_name_array", optionNames);
		intent.putExtra("key_title_message_spliter", true);
		// The dialog returns the chosen label in key_operator_result_name, which is handled under
		// request 100.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code, such as a cancelled picker, is ignored for every request.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if(data != null) {
					String result = data.getStringExtra("key_operator_result_name");
					if (TextUtils.isEmpty(result))
						return;
		
					if (optionNames[0].equalsIgnoreCase(result)) {
						takePhoto();
					} else if (optionNames[1]
							.equalsIgnoreCase(result)) {
						pickFromGallery();
					} 
				}
				break;
			case 101:
				// The gallery pick returns a Uri in data, which goes on to cropping.
				if(data != null) {
					cropImage(data.getData());
				}
				break;
			case 102:
				// The image is read from cameraImagePath rather than from data. An exception, for
				// example from a null path, is printed and ignored.
				try {
					cropImage(Uri.fromFile(new File(cameraImagePath)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 103:
				if(data != null) {
					// Takes a bitmap from the "data" extra, or from the intent's Uri when that
					// extra is absent.
					setAvatarFromIntent(data);
				}
				break;
			case 6709:
				// Result code of the crop screen started in cropImage, returned through
				// Crop.
				Uri output = Crop.getOutput(data);
				setAvatarFromUri(output);
				break;
			case 104:
				// key_confirm_result is true when the user chose to discard the edits.
				boolean discard = data.getBooleanExtra("key_confirm_result", false);
				if(discard) {
					sendCancelPingback();
					finish();
				}
				break;
			}
		}
	}

	private void setAvatarFromUri(Uri output) {
		Bitmap bm = loadBitmap(output);
		if(bm != null) {
			setAvatar(bm, false);
		}
	}

	private void setAvatarFromIntent(Intent data) {
		Bitmap bm = (Bitmap) data.getParcelableExtra("data");
		if(bm == null) {
			bm = loadBitmap(data.getData());
		}
		
		if(bm != null) {
			setAvatar(bm, false);
		}
	}
	
	/**
	 * Returns null when the content resolver cannot read the image, so callers leave the avatar
	 * unchanged.
	 */
	private Bitmap loadBitmap(Uri output) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media
					.getBitmap(getContentResolver(), output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	private void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(intent, 101);
        } catch(ActivityNotFoundException e) {
            // No app can pick an image; nothing to do.
        }
	}

	private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The timestamp in the name gives each capture its own file.
        String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis());
        Uri photoUri = Uri.fromFile(new File(tempDir, fileName));
        // The camera writes through the provider where a file:// address may not leave the app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileAccessProvider.getUriToShare(new File(tempDir, fileName)));
        cameraImagePath = photoUri.getPath();
        startActivityForResult(intent, 102);
    }

	private void cropImage(Uri mImageCaptureUri) {
		if(mImageCaptureUri != null) {
			// Crop output always goes to the same file in the app cache and is overwritten by each
			// crop. The result is square and at most 320 by 320.
			Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
			Crop.of(mImageCaptureUri, outputUri)
				.withMaxSize(320, 320)
				.asSquare()
				.start(this);
		}
	}
}
