package com.dramelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.bean.RecipNode;
import com.dramelix.bean.TelNode;
import com.dramelix.service.MsgService;
import com.dramelix.threadchat.ChatListActivity;
import com.dramelix.util.PhoneUtils;
import com.dramelix.widget.ContactLayout;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new message: the recipients in the box at the top (typed numbers, names found while
 * typing, or picked from the contacts), the text below. Sending opens the conversation with the
 * one recipient, or the group of them, which sends the text.
 */
public class CreatMsgActivity extends Activity {

	/** Extra: the text to start with (a forwarded message). */
	static final String EXTRA_BODY = "sms_body";
	private static final int REQUEST_PICK = 1;

	private ContactLayout contactLayout;
	private EditText messageEdit;
	private ListView resultList;
	private SearchContactAdapter adapter;

	/** Opens the compose screen with the text filled in (forwarding). */
	public static void launch(Context context, String body) {
		Intent intent = new Intent(context, CreatMsgActivity.class);
		intent.putExtra(EXTRA_BODY, body);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creatmsg);
		contactLayout = (ContactLayout) findViewById(R.id.activity_creatmsg_contacts);
		messageEdit = (EditText) findViewById(R.id.activity_creatmsg_message);
		resultList = (ListView) findViewById(R.id.activity_creatmsg_search_list);
		contactLayout.initViews(messageEdit);

		adapter = new SearchContactAdapter(this);
		resultList.setAdapter(adapter);
		contactLayout.setOnSearchBarTextChangeListener(new ContactLayout.OnSearchBarTextChangeListener() {
			@Override
			public void onTextChanged(String query) {
				adapter.setFilter(query);
				adapter.notifyDataSetChanged();
				resultList.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < adapter.items.size()) {
					contactLayout.addContactNode(adapter.items.get(position));
				}
			}
		});
		findViewById(R.id.activity_creatmsg_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(CreatMsgActivity.this, CreateActivity.class);
				pick.putStringArrayListExtra("com.dramelix.ui.CreatMsgActivity", contactLayout.getContactList());
				startActivityForResult(pick, REQUEST_PICK);
			}
		});
		findViewById(R.id.activity_creatmsg_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.activity_creatmsg_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String body = getIntent().getStringExtra(EXTRA_BODY);
		if (body != null) {
			messageEdit.setText(body);
		}
	}

	/** The conversations and contacts the recipient box searches while typing. */
	public List<TelNode> getTelNodes() {
		MsgService service = ServiceLocator.getInstance().getService(MsgService.class);
		return service == null ? null : service.getTelNodes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		ArrayList<TelNode> picked = data.getParcelableArrayListExtra("key_selected_data_result");
		if (picked != null) {
			contactLayout.clearContacts();
			contactLayout.addContacts(picked);
		}
	}

	/**
	 * A valid number still in the recipient box counts as a recipient. Nothing is sent without a
	 * recipient or without text.
	 */
	void send() {
		String typed = contactLayout.getInputText();
		if (!TextUtils.isEmpty(typed) && PhoneUtils.isValidPhoneFormat(typed)) {
			contactLayout.addContact(typed);
		}
		List<RecipNode> recipients = contactLayout.getRecipList();
		String body = messageEdit.getText().toString();
		if (recipients.isEmpty()) {
			Toast.makeText(this, "请输入有效的联系人", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(body.trim())) {
			Toast.makeText(this, "请输入短信内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (recipients.size() == 1) {
			RecipNode only = recipients.get(0);
			ChatListActivity.gotoChatListActivity(this, only.address, null, null, false, body, only.simIndex);
		} else {
			TelNode group = new TelNode();
			group.type = TelNode.TYPE_GROUP;
			group.recipNodes = new ArrayList<RecipNode>(recipients);
			group.name = group.getRecipientNames();
			Bundle args = new Bundle();
			args.putString(ChatListActivity.Intent_SendMsg, body);
			ChatListActivity.gotoChatListActivity(this, group, args);
		}
		finish();
	}
}
