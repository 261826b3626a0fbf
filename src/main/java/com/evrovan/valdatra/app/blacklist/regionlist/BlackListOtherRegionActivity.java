/*
 * Shows the province list supplied by RegionListAdapter and, when a row is tapped, opens
 * BlacklistRegionSubCityActivity for that province. A receiver registered in onCreate closes this
 * screen when the sub-city screen broadcasts that it has finished saving. That lets the whole
 * chain of region screens close together after a save.
 */
package com.evrovan.valdatra.app.blacklist.regionlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

public class BlackListOtherRegionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView provinceListView;

    private RegionListAdapter provinceAdapter = new RegionListAdapter();

    private OtherRegionFinishReceiver finishReceiver = new OtherRegionFinishReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.black_list_other_region_layout);
        actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
        actionBar
                .bindActivity(((FrameLayout) findViewById(R.id.actionbar_mainframe)), this);

        provinceListView = (ListView) findViewById(R.id.provincelistview);
        provinceListView.setDividerHeight(1);
        provinceListView.setAdapter(provinceAdapter);
        provinceListView.setOnItemClickListener(this);

        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(finishReceiver, new IntentFilter(
                BlacklistRegionSubCityActivity.SUB_CITY_ADD_FINISHED_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }


    private class OtherRegionFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast that matches the filter closes the screen; the intent's contents are
            // not read.
            closeActivity();
        }
        
    }

    private ValdatraActionBar actionBar;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        String province = provinceAdapter.getProvince(position);
        // A null or empty province name is ignored, so such a row opens nothing.
        if (!TextUtils.isEmpty(province)) {
            Intent intent = new Intent(this, BlacklistRegionSubCityActivity.class);
            // The province goes through putProvinceExtra so that the extra's key stays private to
            // the sub-city screen.
            BlacklistRegionSubCityActivity.putProvinceExtra(intent, province);
            startActivity(intent);
        }
        
    }

    private void closeActivity() {
        finish();
    }

}
