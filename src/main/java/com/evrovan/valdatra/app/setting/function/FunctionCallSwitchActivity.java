/*
 * Supplies the call-related switch list for FunctionSwitchActivity: six on/off items keyed by
 * setting names, a courtesy-refuse item, and a Weibo-share item showing whether an account is
 * bound. Results from screens these items open come back through onActivityResult, which routes
 * them to the item at the index carried in the result.
 */
package com.evrovan.valdatra.app.setting.function;

import android.content.Intent;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.avatar.WeiboAccountStore;
import com.evrovan.valdatra.app.ui.widget.SlgTitleLayout;

import java.util.ArrayList;

public class FunctionCallSwitchActivity extends FunctionSwitchActivity {

	private String bindStatus;
	private WeiboShareItem shareWeiboItem;

	@Override
	protected final void prepareLayout() {
		SlgTitleLayout titleLayout = (SlgTitleLayout) findViewById(R.id.slg_title);
		titleLayout.setTitleText(R.string.func_toggle_call);
	}

	@Override
	protected final ArrayList<FunctionItem> createItems() {
		items = new ArrayList<FunctionItem>();
		items.add(new CheckSwitchItem(this, "be_show_region", getResources()
				.getString(R.string.region_show), getResources().getString(
				R.string.function_switch_region_show), true, 0));
		items.add(new CheckSwitchItem(this, "mark_stranger_switch", getResources()
				.getString(R.string.mark_strange_call), getResources()
				.getString(R.string.function_switch_mark_show), true, 0));
		items.add(new CheckSwitchItem(this, "be_block_null_phone_new_key", getResources()
				.getString(R.string.block_null_call), null, false, 0));
		// Turning these two off is counted, as on the new-style call settings.
		items.add(new CheckSwitchItem(this, "show_missed_call_dialog", getResources().getString(
                R.string.show_missed_call_setting_title),

                null, null, "MA", true, 0));
		items.add(new CheckSwitchItem(this, "be_play_mark_audio", getResources().getString(
                R.string.play_mark_audio),

                null, null, "ADC", false, 0));
		items.add(new CheckSwitchItem(this, "be_show_contact_weibo", getResources()
				.getString(R.string.show_contact_weibo), null, true, 0));
		// The index passed is the list size before adding, so the courtesy item gets 6 and the
		// share item below gets 7, matching their positions; onActivityResult relies on that
		// match.
		items.add(new CourtesyRefuseItem(this, getResources().getString(
				R.string.function_switch_courtesy_refuse), getResources()
				.getString(R.string.function_switch_courtesy_refuse_use_void),
				items.size()));

		// "已绑定" means bound and "未绑定" not bound; onResume recomputes this the same way.
		if(WeiboAccountStore.getInstance().isLoggedIn()) {
			bindStatus = "已绑定";
		}else{
			bindStatus = "未绑定";
		}
		shareWeiboItem = new WeiboShareItem(this, getResources().getString(
				R.string.share_to_weibo), bindStatus, items.size());
		items.add(shareWeiboItem);
		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(data == null) {
			return;
		}
			// A missing key_item_index extra falls back to item 0, and the item there must be a
			// SwitchItem for the cast to succeed. requestCode and resultCode are not consulted.
			int itemIndex = data.getIntExtra(
					"key_item_index", 0);
			((SwitchItem) items.get(itemIndex)).onResult(
					data);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(WeiboAccountStore.getInstance().isLoggedIn()) {
			bindStatus = "已绑定";
		}else{
			bindStatus = "未绑定";
		}
		// shareWeiboItem stays null until createItems has run, hence the check; refreshing here
		// updates the label after the user binds or unbinds elsewhere.
		if (shareWeiboItem != null)
			shareWeiboItem.setStatus(bindStatus);
	}

}
