/*
 * Builds the help-and-feedback screen as one list of headers, dividers and clickable rows, and
 * each clickable row holds a SettingAction. The item click listener looks the row up in the shared
 * adapter, updates its clicked state, redraws the list, then runs the row's action. Each action
 * first bumps a pingback counter under its own key and then opens something. Three help topics and
 * the appeal page open in ResultPartnerDetailActivity. The authentication page goes to whatever
 * app handles a view intent, and the feedback row starts QuestionBackNewStyle.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;

import java.util.ArrayList;

public class HelpFeedbackActivity extends BaseActivity {

	// url
	private static String helpListUrl = "http://m.numbers.example/help/help_list.html";
	private static String helpSmsUrl = "http://m.numbers.example/help/help_info3.html";
	private static String helpOtherUrl = "http://m.numbers.example/help/help_info4.html";
	private static String appealUrl = "http://numbers.example/appeal_m.php";
	private static String authUrl = "http://numbers.example/rz/input_person_m.php";
	
	private ValdatraActionBar actionBar;
	private ListView listView;
	private FrameLayout contentFrame;
	private SettingAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_newstyle_layout);

		actionBar = (ValdatraActionBar) findViewById(R.id.setting_action_bar);
		actionBar.setTitle(R.string.func_help_feedback);
		listView = (ListView) findViewById(R.id.setting_list);
		contentFrame = (FrameLayout)findViewById(R.id.main);
		actionBar.bindActivity(contentFrame, this);
		// Rows are added in display order, so a row's index in this list is the position later
		// handed to the click listener.
		adapter = new SettingAdapter();
		ArrayList<SettingItem> list = new ArrayList<SettingItem>();
		list.add(SettingItem.createHeader("常见问题"));
		list.add(SettingItem.createEntry(R.drawable.icon_help_call, "号码识别", false, "call1", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_sb");
				openPartnerDetail("号码识别", helpListUrl);
			}
		}));
		list.add(SettingItem.createEntry(R.drawable.icon_help_sms, "短信拦截", false, "call1", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_dx");
				openPartnerDetail("短信拦截", helpSmsUrl);
			}
		}));
		list.add(SettingItem.createEntry(R.drawable.icon_help_other, "其他问题", false, "call1", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_qt");
				openPartnerDetail("其他问题", helpOtherUrl);
			}
		}, true));
		list.add(SettingItem.createDivider());
		list.add(SettingItem.createHeader("号码申诉与认证"));
		list.add(SettingItem.createAction(R.drawable.icon_help_appeal, "申诉", "若号码标记显示与实际情况不符，请反馈给我们处理。", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_ss");
				openPartnerDetail("申诉", appealUrl);
			}
		}));
		list.add(SettingItem.createAction(R.drawable.icon_help_auth, "认证", "提交号码信息，认证号码，显示号码专属身份。", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_rz");
				openUrl(authUrl);
			}
		}, true));
		list.add(SettingItem.createDivider());
		list.add(SettingItem.createHeader("问题与意见反馈"));
		list.add(SettingItem.createEntry(R.drawable.icon_help_feed, "反馈", false, "call1", new SettingAction() {
			@Override
			public void execute() {
				PingbackService.getInst().increamentPingBackCount("Feedback_fk");
				startQuestionBack();
			}
		}));
		adapter.setData(list);
		listView.setAdapter(adapter);
		// The ListView's built-in separators are switched off; sections are split by the divider
		// rows added to the list instead.
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * Only a row whose item has an action responds; a null item or an item without an action is
	 * ignored.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SettingItem item = adapter.getItem(position);
			if (item != null && item.getAction() != null) {
				// The item is updated and the list redrawn before the action starts another
				// screen, so the redraw already sees the changed item.
				item.onClicked();
				adapter.notifyDataSetChanged();
				item.getAction().execute();
			}
		}
	};
	
	protected void startQuestionBack() {
		Intent intent = new Intent(this, QuestionBackNewStyle.class);
		startActivity(intent);
	}
	
	/**
	 * ACTION_VIEW leaves the choice of app to the system; unlike openPartnerDetail, an exception
	 * while starting it is not caught here.
	 */
	protected void openUrl(String url) {
		Uri uri = Uri.parse(url);
		final Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * A null title becomes an empty string before it goes into the intent. Any exception while
	 * building or starting the intent is printed and swallowed, so a failed launch leaves the user
	 * on this screen.
	 */
	protected void openPartnerDetail(String title, String url) {
		try {
			Intent intent = new Intent(this, ResultPartnerDetailActivity.class);
			if (title == null) {
				title = "";
			}
			ResultPartnerDetailActivity.initIntent(intent, title, url);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
