package com.evrovan.valdatra.app.setting.function;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.phone.PhoneCallHelper;
import com.evrovan.valdatra.app.setting.RefuseCallSetting;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.util.SharedPrefs;

/**
 * Row of the call switches that chooses what a refused caller hears, through the same choice
 * dialog and forwarding codes as the new-style call settings.
 */
public class CourtesyRefuseItem extends SwitchItem {

	private static final String[] ANSWERS = new String[] { "返回忙音", "返回空号", "返回已关机", "返回已停机" };

	public CourtesyRefuseItem(Context context, String title, String description, int index) {
		super(context, null, title, description, null, new Intent(context, ConfirmDialogCommon.class)
				.putExtra("key_title", title).putExtra("key_operator_list_name_array", ANSWERS), index);
	}

	@Override
	public void onResult(Intent intent) {
		super.onResult(intent);
		String answer = intent.getStringExtra("key_operator_result_name");
		if (ANSWERS[0].equals(answer)) {
			RefuseCallSetting.getInstance().setRefuseMode(0);
			PhoneCallHelper.dialForwardingPlanA(context);
		} else if (ANSWERS[1].equals(answer)) {
			RefuseCallSetting.getInstance().setRefuseMode(1);
			PhoneCallHelper.dialForwardingPlanB(context);
		} else if (ANSWERS[3].equals(answer)) {
			RefuseCallSetting.getInstance().setRefuseMode(2);
			PhoneCallHelper.dialForwardingPlanD(context);
		} else if (ANSWERS[2].equals(answer)) {
			RefuseCallSetting.getInstance().setRefuseMode(3);
			PhoneCallHelper.dialForwardingPlanC(context);
		} else {
			return;
		}
		SharedPrefs.getInstance().putString("KEY_SETTING_REFRUSE_CALL_INFO", answer);
	}
}
