package com.dramelix.threadchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dramelix.bean.TelNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The people of a group conversation: its node under "KEY_TEL_NODE2" and one node per recipient
 * under ChatListActivity.KEY_TEL_NODE. A tap opens the conversation with that person.
 */
public class ChatInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelNode group = getIntent().getParcelableExtra("KEY_TEL_NODE2");
		final ArrayList<TelNode> people = getIntent().getParcelableArrayListExtra(ChatListActivity.KEY_TEL_NODE);
		if (group != null) {
			setTitle(group.getDisplayName());
		}
		List<String> rows = new ArrayList<String>();
		if (people != null) {
			for (TelNode node : people) {
				rows.add(node.getDisplayName() + "  " + node.getFormattedAddress());
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatListActivity.gotoChatListActivity(ChatInfoActivity.this, people.get(position), null);
			}
		});
		setContentView(list);
	}
}
