/*
 * Shows an options menu for one call-log entry and carries out the chosen action. onCreate reads
 * the number, name and the contact and blacklist flags from the launching intent. It adds only the
 * items that fit those flags and tags each item with its string resource id, which onMenuItemClick
 * later switches on. Adding a contact and removing from the blacklist act at once and close the
 * screen. Adding to the blacklist and deleting go through a ConfirmDialog whose listener finishes
 * the activity on either button, and a confirmed delete also returns an "intent_del_all" result to
 * the caller.
 */
package com.evrovan.valdatra.app.callrecord;

import android.content.Intent;
import android.os.Bundle;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.ui.SlgMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;

public class CallLogMenuActivity extends SlgMenuActivity {

	private String number;
	private String name;
	/**
	 * Both flags default to false when the extra is absent, so a bare intent shows the add-contact
	 * and add-to-blacklist items.
	 */
	boolean isContact;
	boolean isBlack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		showTitleLine();

		isContact = getIntent().getBooleanExtra("intent_is_contact", false);
		isBlack = getIntent().getBooleanExtra("intent_is_black", false);
		number = getIntent().getStringExtra("intent_number");
		name = getIntent().getStringExtra("intent_name");

		if (!isContact) {
			addMenuItem(
					getResources().getString(
							R.string.call_record_detal_addContent),
					R.string.call_record_detal_addContent, false);
		}

		// Exactly one of the add-to-blacklist and remove-from-blacklist items appears, chosen by
		// isBlack.
		if (!isBlack) {
			addMenuItem(
					getResources().getString(
							R.string.call_record_detal_addBlacklist),
					R.string.call_record_detal_addBlacklist, false);
		} else {
			addMenuItem(
					getResources().getString(
							R.string.call_record_detal_delBlacklist),
					R.string.call_record_detal_delBlacklist, false);
		}

		addMenuItem(
				getResources()
						.getString(R.string.call_record_detal_delDetail),
				R.string.call_record_detal_delDetail, true);

		onMenuInit();
	}

	@Override
	protected void onMenuItemClick(Object marker) {
		// The marker is the Integer resource id that was passed to addMenuItem; an id not listed
		// here is ignored.
		switch ((Integer) marker) {
		case R.string.call_record_detal_addBlacklist:
			showAddBlacklistDialog();
			break;
		case R.string.call_record_detal_addContent:
			addToContacts();
			break;
		case R.string.call_record_detal_delBlacklist:
			removeFromBlacklist();
			break;
		case R.string.call_record_detal_delDetail:
			deleteDetail();
			break;
		}
	}

	private void addToContacts() {
		// 添加到通讯录
		ContactActivityLauncher.getInstance().startAddContact(this, number, "");
		finish();
	}

	/**
	 * Confirming writes the blacklist entry before finishing; cancelling only finishes.
	 */
	private ConfirmListener addBlacklistListener = new ConfirmListener() {
		@Override
		public void onOk(Object arg) {
			addToBlacklist();
			exit();
		}

		@Override
		public void onCancel(Object arg) {
			exit();
		}
	};

	private ConfirmListener deleteAllListener = new ConfirmListener() {

		@Override
		public void onOk(Object arg) {
			Intent intent = new Intent();
			intent.putExtra("intent_del_all", true);
			// The result carries only the "intent_del_all" flag and no number.
			setResult(RESULT_OK, intent);
			exit();
		}

		@Override
		public void onCancel(Object arg) {
			exit();

		}
	};

	private void showAddBlacklistDialog() {
		new ConfirmDialog(this, addBlacklistListener, "",
				"把此号码加入黑名单？",
				"确定",
				"取消")
				.show();
	}

	private void deleteDetail() {
		showDeleteAllDialog();
	}

	private void showDeleteAllDialog() {
		new ConfirmDialog(this, deleteAllListener, "", "删除所有通话记录？",
				"确定",
				"取消")
				.show();
	}

	private void exit() {
		finish();
	}

	private void addToBlacklist() {
		String spamName = "";
		// Only contacts get a stored name, cut to its first 10 characters, so a 14-character name
		// keeps 10; a null name leaves it empty.
		if (isContact) {
			String shortName = name;
			if (shortName != null) {
				if (shortName.length() > 10)
					shortName = shortName.substring(0, 10);
				spamName = shortName;
			}
		}

		PhoneFilterApi phoneFilterApi = ServiceLocator
				.getInstance().get(PhoneFilterApi.class);
		// The same trimmed name fills both name fields of the entry, which is stamped with the
		// current time.
		phoneFilterApi.save(new BlacklistEntry(number, spamName, spamName,
				3, System.currentTimeMillis(),
				"number"));
		ToastManager.getInstance().show("已加入黑名单");
	}

	private void removeFromBlacklist() {
		PhoneFilterApi phoneFilterApi = ServiceLocator
				.getInstance().get(PhoneFilterApi.class);
		// Removal is keyed by the number alone and happens without a confirmation dialog.
		phoneFilterApi.remove(number);
		ToastManager.getInstance().show("已从黑名单中删除！");
		finish();
	}

}
