/*
 * A three-step region picker that moves from province to city to district. The level field records
 * which list the adapter shows. Three tab labels show the chosen names, and tapping a tab goes
 * back to that level's list, while an underline view marks the active tab. Intent extras can
 * preselect names and open the picker at the deepest given level. Choosing a district returns the
 * three names with RESULT_OK, and the action bar button finishes with result code 100.
 */
package com.evrovan.valdatra.app.region;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.region.data.RegionQuery;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

public class RegionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * These are compile-time constants, which is what lets the switch statements use them as case
     * labels.
     */
    public final int provinceLevel = 0;
    public final int cityLevel = 1;
    public final int districtLevel = 2;
    private ValdatraActionBar actionBar;
    private TextView provinceView;
    private TextView cityView;
    private TextView districtView;
    
    private View provinceLineFocus;
    private View cityLineFocus;
    private View districtLineFocus;
    private View currentLineFocus;

    private ListView listView;
    private RegionCursorAdapter adapter;

    /**
     * 0 shows provinces, 1 shows the chosen province's cities and 2 shows that city's districts.
     * onItemClick pushing it to 3 ends the picker.
     */
    private int level = 0;
    
    private String province;
    private String city;
    private String district;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_list_layout);
        initActionBar();
        initRegionViews();
        
        applyIntentRegion(getIntent());
    }

    /**
     * The extras are applied from the top down, because choosing a new province clears city in
     * selectRegionLevel. The local variables shadow the fields and are the ones used for the
     * queries below. For example, province "A" with city "B" gives level 2 and loads the districts
     * of A/B.
     */
    private void applyIntentRegion(Intent intent) {
        String province = intent.getStringExtra("choose_region_province");
        String city = intent.getStringExtra("choose_region_city");
        String district = intent.getStringExtra("choose_region_district");
        level = 0;
        if(!TextUtils.isEmpty(province)) {
            selectRegionLevel(provinceLevel, province);
            level = 1;
        }
        if(!TextUtils.isEmpty(city)) {
            selectRegionLevel(cityLevel, city);
            level = 2;
        }
        if(!TextUtils.isEmpty(district)) {
            selectRegionLevel(districtLevel, district);
            // A preset district does not advance past level 2: the district list stays open with
            // that district highlighted.
            level = 2;
            adapter.setHighlightName(district);
        }
        Cursor cursor = null;
        switch(level) {
        case provinceLevel:
            cursor = RegionQuery.getInstance().queryRoots();
            break;
        case cityLevel:
            cursor = RegionQuery.getInstance().queryChildrenByName(province);
            break;
        case districtLevel:
            cursor = RegionQuery.getInstance().queryChildrenByNestedName(province,city);
            break;
        }
        adapter.changeCursor(cursor);
    }

    private void initActionBar() {
        actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
        actionBar.bindActivity(null, this);
        actionBar.addRightButton(R.drawable.navigation_region_location_bg, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 100 is a custom result code with no data, distinct from RESULT_OK, so the caller
                // can tell the two exits apart.
                setResult(100);
                finish();
            }
        });
    }

    private void initRegionViews() {
        provinceView = (TextView) findViewById(R.id.choose_region_province);
        cityView = (TextView) findViewById(R.id.choose_region_city);
        districtView = (TextView) findViewById(R.id.choose_region_dist);
        provinceLineFocus = findViewById(R.id.choose_region_province_line_focus);
        cityLineFocus = findViewById(R.id.choose_region_city_line_focus);
        districtLineFocus = findViewById(R.id.choose_region_dist_line_focus);
        currentLineFocus = provinceLineFocus;
        listView = (ListView) findViewById(R.id.choose_region_list);
        // The list starts with no cursor, and applyIntentRegion loads the first one.
        adapter = RegionCursorAdapter.create(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        provinceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This tab only responds once a province is chosen. It reopens the province list
                // with the current province highlighted and keeps the lower choices until a
                // different province is picked.
                if(!TextUtils.isEmpty(province)) {
                    if(currentLineFocus!=null)
                    currentLineFocus.setVisibility(View.GONE);
                    provinceLineFocus.setVisibility(View.VISIBLE);
                    currentLineFocus = provinceLineFocus;
                    level = provinceLevel;
                    adapter.setHighlightName(province);
                    adapter.changeCursor(RegionQuery.getInstance().queryRoots());
                }
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reopens the chosen province's city list, with the current city highlighted.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    if (currentLineFocus != null)
                        currentLineFocus.setVisibility(View.GONE);
                    level = cityLevel;
                    cityLineFocus.setVisibility(View.VISIBLE);
                    currentLineFocus = cityLineFocus;
                    adapter.setHighlightName(city);
                    adapter.changeCursor(RegionQuery.getInstance().queryChildrenByName(province));
                }
            }
        });

        districtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reopens the district list of the chosen province and city, with the current
                // district highlighted.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(district)) {
                    level = districtLevel;
                    if (currentLineFocus != null)
                        currentLineFocus.setVisibility(View.GONE);
                    districtLineFocus.setVisibility(View.VISIBLE);
                    currentLineFocus = districtLineFocus;

                    adapter.setHighlightName(district);
                    adapter.changeCursor(RegionQuery.getInstance().queryChildrenByNestedName(province, city));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name and the _id tag both come from the ViewHolder that RegionCursorAdapter.bindView
        // filled.
        String name = ((RegionCursorAdapter.ViewHolder) view.getTag()).nameText.getText().toString();
        String objectId = ((RegionCursorAdapter.ViewHolder) view.getTag()).nameText.getTag().toString();
        // The pick is recorded at the current level before level advances. At level 1, picking a
        // city sets level to 2 and loads that city's children by its id.
        selectRegionLevel(level, name);
        level++;
        if (level <= 2) {
            adapter.changeCursor(RegionQuery.getInstance().queryChildren(objectId));
        } else {
            adapter.setHighlightName(district);
            adapter.notifyDataSetChanged();
            Intent i = new Intent();
            i.putExtra("choose_region_province", province);
            i.putExtra("choose_region_city", city);
            i.putExtra("choose_region_district", district);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Stores the name for the given level and, when it changed, clears the next level's name and
     * resets the labels. It then moves the underline to the next level's tab, since the next list
     * shown is one level down.
     */
    private void selectRegionLevel(int level, String name) {
        if(currentLineFocus!=null) {
            currentLineFocus.setVisibility(View.GONE);
        }
        switch (level) {
        case provinceLevel:
            //如果新省和之前不一样，则把市清除
            if(!TextUtils.equals(name, province)) {
                province = name;
                city = null;
                
                provinceView.setText(province);
                // The tab labels fall back to the placeholders for city and district.
                cityView.setText("市");
                districtView.setText("区");
            }
            cityLineFocus.setVisibility(View.VISIBLE);
            currentLineFocus = cityLineFocus;
            break;
        case cityLevel:
            //如果新市和之前不一样，则把区清除
            if(!TextUtils.equals(city, name)) {
                city = name;
                district = null;
                cityView.setText(city);
                districtView.setText("区");
            }
            districtLineFocus.setVisibility(View.VISIBLE);
            currentLineFocus = districtLineFocus;
            // From the district list on, rows show the select icon instead of the drill-down
            // arrow.
            adapter.setSelectMode(true);
            break;
        case districtLevel:
            // The district is the last level, so the underline stays on the district tab.
            district = name;
            districtLineFocus.setVisibility(View.VISIBLE);
            currentLineFocus = districtLineFocus;
            districtView.setText(district);
            break;
        }
    }
}
