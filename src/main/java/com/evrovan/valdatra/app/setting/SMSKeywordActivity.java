package com.evrovan.valdatra.app.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;

import java.util.ArrayList;

/**
 * The user's SMS block keywords: a message from a stranger that holds one is blocked. Adds a keyword
 * typed in; a long press on a keyword removes it.
 */
public class SMSKeywordActivity extends Activity {
	private KeywordStore store;
	private final ArrayList<String> keywords = new ArrayList<String>();
	private KeywordAdapter adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_keyword_layout);
		store = ServiceLocator.getInstance().getService(KeywordStore.class);
		keywords.addAll(store.getBlackKeywords());
		adapter = new KeywordAdapter(keywords);
		ListView list = (ListView) findViewById(R.id.keyword_list);
		list.setAdapter(adapter);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.removeKeyword(id);
				return true;
			}
		});
		input = (EditText) findViewById(R.id.keyword_input);
		findViewById(R.id.keyword_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addKeyword(input.getText().toString().trim());
			}
		});
	}

	void addKeyword(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			ToastManager.getInstance().show("请输入关键词");
		} else if (adapter.indexOfKeyword(keyword) >= 0) {
			ToastManager.getInstance().show("关键词已存在");
		} else {
			store.addBlackKeyword(keyword);
			keywords.add(keyword);
			adapter.notifyDataSetChanged();
			input.setText("");
		}
	}
}
