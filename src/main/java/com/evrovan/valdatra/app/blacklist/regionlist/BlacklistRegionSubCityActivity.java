/*
 * Lists the cities of one province, passed in through putProvinceExtra, as checkable rows and
 * saves the checked ones to the blacklist. loadCities builds one row per city, tagged "name:code"
 * and carrying a Boolean CITY_CHECK tag. Row clicks, the select-all toggle and checkedCount keep
 * those tags and the confirm button's number in step. After the confirm dialog returns yes, a full
 * selection becomes one "regionmain" entry, while any other selection becomes one "region" entry
 * per city. Two broadcasts then announce the change and close the region screens beneath this one.
 */
package com.evrovan.valdatra.app.blacklist.regionlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistAdapter;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.region.RegionCity;
import com.evrovan.valdatra.framework.telephony.region.RegionQuery;

import java.util.ArrayList;

public class BlacklistRegionSubCityActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater inflater;

	private LinearLayout cityListLayout;

	/**
	 * Counts the rows whose CITY_CHECK tag is true; every path that changes a tag updates this
	 * too, and isAllChecked relies on it.
	 */
	private int checkedCount;

	private ValdatraActionBar actionBar;

	private SlgConfirmButton confirmButton;

	private String provinceName;

	private PinyinInitialSorter cityStore = new PinyinInitialSorter();

	/**
	 * Stays empty when the province has no cities; otherwise loadCities sets it.
	 */
	private String regionTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list_region_sub_layout);
		cityListLayout = (LinearLayout) findViewById(R.id.citylistview);
		inflater = LayoutInflater.from(this);

		// Rows are built before the toggle check below, which reads how many there are.
		loadCities(getIntent().getStringExtra(KEY_PROVINCE));

		confirmButton = (SlgConfirmButton) findViewById(R.id.btn_confirm);
		confirmButton.setNumber(0);
		confirmButton.setTitleSize(18);
		confirmButton.setNumber(0);
		confirmButton.setBackgroundResource(R.drawable.call_record_detail_operator_bar_bg);
		confirmButton.setOnClickListener(this);
		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionBar.bindActivity(((FrameLayout) findViewById(R.id.actionbar_mainframe)), this);

		// The select-all toggle is offered only when there are at least two rows.
		if (cityListLayout.getChildCount() > 1) {
			actionBar.setToggleButton(getResources().getString(R.string.select_all),
					new ValdatraActionBar.ToggleCallback() {

						@Override
						public void onTriggered() {
							setAllChecked(true);
						}

					}, getResources().getString(R.string.cancel), new ValdatraActionBar.ToggleCallback() {

						@Override
						public void onTriggered() {
							setAllChecked(false);
						}

					});
		}
	}

	private static final String KEY_PROVINCE = "intent_province";

	/**
	 * Callers write the province through this method under the private key that onCreate reads
	 * back.
	 */
	public static final void putProvinceExtra(Intent intent, String province) {
		intent.putExtra(KEY_PROVINCE, province);
	}

	private View.OnClickListener cityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every row, so it scans the children to find the clicked view and
			// flips only that row's CITY_CHECK tag.
			final int count = cityListLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View cityView = cityListLayout.getChildAt(i);
				ImageView imageView = (ImageView) cityView.findViewById(R.id.img_check);
				Boolean oldChecked = (Boolean) cityView.getTag(R.id.CITY_CHECK);
				if (cityView == v) {
					Boolean newChecked = !oldChecked;
					if (newChecked) {
						checkedCount++;
						confirmButton.setNumber(checkedCount);
						imageView.setBackgroundResource(R.drawable.blacklist_icon_select);
						// resetFunText runs when the selection reaches every row, for example when
						// the third of three rows is checked.
						if (checkedCount == count) {
							actionBar.resetFunText();
						}
					} else {
						// The check comes before the decrement so that leaving a full selection
						// also resets. For example, with 3 of 3 checked, unchecking one tests 3 ==
						// 3 and then drops the count to 2.
						if (checkedCount == count) {
							actionBar.resetFunText();
						}
						checkedCount--;
						confirmButton.setNumber(checkedCount);
						imageView.setBackgroundResource(R.drawable.blacklist_icon_unselect);
					}
					cityView.setTag(R.id.CITY_CHECK, newChecked);
				}
			}
		}
	};

	/**
	 * finishWithBroadcast sends this action; the province list and region screens register for it
	 * to close themselves.
	 */
	public static final String SUB_CITY_ADD_FINISHED_ACTION = "sub_city_add_finished";

	private void loadCities(String provinceName) {
		this.provinceName = provinceName;
		RegionQuery regionService = getRegionService();
		ArrayList<String> array = new ArrayList<String>();
		for (RegionCity city : regionService.searchByName(provinceName)) {
			// Each city becomes "name:code"; rows later display the part before ':' and save the
			// part after it.
			array.add(String.format("%s:%s", city.getName(), city.getCode()));
		}
		// With no matches the method returns before touching the layout, so regionTitle stays
		// empty.
		if (array.isEmpty()) {
			return;
		}
		cityListLayout.removeAllViews();
		String[] intialed = array.toArray(new String[array.size()]);
		cityStore.sortByInitials(intialed);
		// A province with several cities gets a fixed suffix appended to its title, and a
		// single-city province uses the bare name.
		if (intialed.length > 1) {
			regionTitle = String.format("%s%s", provinceName, "省");
		} else if (intialed.length == 1) {
			regionTitle = provinceName;
		}
		for (int i = 0; i < intialed.length; i++) {
			String name = intialed[i];
			View cityView = inflater.inflate(R.layout.blacklist_region_city_item, null);
			TextView cityTextView = (TextView) cityView.findViewById(R.id.region_name);
			View line = cityView.findViewById(R.id.line);
			line.setVisibility(View.VISIBLE);
			// The plain tag holds "name:code" for getCheckedCities, and the keyed tag holds the
			// check state, starting at false.
			cityView.setTag(name);
			cityView.setTag(R.id.CITY_CHECK, false);
			cityTextView.setText(name.substring(0, name.indexOf(":")));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.topMargin = 3;
			params.bottomMargin = 3;
			params.leftMargin = 10;
			params.rightMargin = 5;
			cityListLayout.addView(cityView);
			cityView.setOnClickListener(cityClickListener);
		}
	}

	/**
	 * Puts every row into the same state; checkedCount ends as the child count or as 0.
	 */
	private void setAllChecked(boolean checkAll) {
		int count = cityListLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View cityView = cityListLayout.getChildAt(i);
			cityView.setTag(R.id.CITY_CHECK, checkAll);
			ImageView imageView = (ImageView) cityView.findViewById(R.id.img_check);
			if (checkAll) {
				checkedCount = cityListLayout.getChildCount();
				confirmButton.setNumber(checkedCount);
				imageView.setBackgroundResource(R.drawable.blacklist_icon_select);
			} else {
				checkedCount = 0;
				confirmButton.setNumber(checkedCount);
				imageView.setBackgroundResource(R.drawable.blacklist_icon_unselect);
			}
		}

	}

	private PhoneFilterApi getBlacklistService() {
		ServiceLocator instance = ServiceLocator.getInstance();
		return instance.getService(PhoneFilterApi.class);
	}

	private RegionQuery getRegionService() {
		ServiceLocator instance = ServiceLocator.getInstance();
		return instance.getService(RegionQuery.class);
	}

	private void addCityBlacklist(String tag) {

		if (tag != null) {
			String[] split = tag.split(":");
			String region = null;
			// A city named like its province keeps its bare name; otherwise the province is
			// prefixed, so province P with city C gives region "PC". split[1], the code, is the
			// entry's first argument.
			if (split[0].equals(provinceName)) {
				region = split[0];
			} else {
				region = String.format("%s%s", provinceName, split[0]);
			}
			BlacklistEntry blacklistEntry = new BlacklistEntry(split[1], region, "", "region");
			getBlacklistService().save(blacklistEntry);
		}

	}

	/**
	 * Each substring starts at ':' and keeps it, so codes A and B join into ":A:B". The result is
	 * saved as a single entry under regionTitle with type "regionmain".
	 */
	private void addProvinceBlacklist(ArrayList<String> checkedCitys) {
		StringBuilder builder = new StringBuilder();
		for (String everyCity : checkedCitys) {
			builder.append(everyCity.substring(everyCity.indexOf(":")));
		}
		BlacklistEntry entry = new BlacklistEntry(regionTitle, builder.toString(), "",
				"regionmain");
		getBlacklistService().save(entry);
	}

	private ArrayList<String> getCheckedCities() {
		ArrayList<String> checkedCities = new ArrayList<String>();
		int count = cityListLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View cityView = cityListLayout.getChildAt(i);
			Boolean checked = (Boolean) cityView.getTag(R.id.CITY_CHECK);
			if (checked) {
				String tag = (String) cityView.getTag();
				checkedCities.add(tag);
			}
		}
		return checkedCities;

	}

	private boolean isAllChecked() {
		int cityCount = cityListLayout.getChildCount();
		// For example, 4 rows with 4 checked gives true. A checkedCount of 1 always gives false,
		// so a single-city province always takes the per-city path.
		return checkedCount == 1 ? false : (cityCount > 0 ? checkedCount == cityCount : false);
	}

	/**
	 * handle events produced by the components
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			showConfirmDialog();
			break;
		default:
			break;
		}
	}

	private void showConfirmDialog() {
		Intent intent = new Intent(this, ConfirmDialogCommon.class);
		intent.putExtra("key_message",  
				getResources().getString(R.string.add_blacklist_content));
		// Request code 1235 ties the dialog's result back to onActivityResult.
		startActivityForResult(intent, 1235);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1235) && (resultCode == RESULT_OK)) {
			if (data.getBooleanExtra("key_confirm_result", false)) {
				boolean allChecked = isAllChecked();
				BlacklistAdapter.newItemCount = 0;
				ArrayList<String> checkedCities = getCheckedCities();
				if (allChecked) {
					addProvinceBlacklist(checkedCities);
				} else {
					for (String everyCity : checkedCities) {
						addCityBlacklist(everyCity);
					}
				}
				Intent updateIntent = new Intent();
				updateIntent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
				sendBroadcast(updateIntent);
				// The update broadcast goes out first, then the finished broadcast, and then this
				// screen closes.
				finishWithBroadcast();
			}
		}
	}

	/**
	 * The finished broadcast closes the province list and region screens, so a save returns the
	 * user past all three.
	 */
	private void finishWithBroadcast() {
		Intent intent = new Intent();
		intent.setAction(SUB_CITY_ADD_FINISHED_ACTION);
		sendBroadcast(intent);
		finish();
	}
}
