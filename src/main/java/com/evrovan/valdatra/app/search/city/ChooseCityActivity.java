package com.evrovan.valdatra.app.search.city;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovan.valdatra.app.region.data.RegionQuery;
import com.evrovan.valdatra.framework.location.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * City picker of the life search. Lists the current city first, then every city of region.db.
 * A pick is saved as the default city, returned as the result intent's action, and, when
 * ChooseCityActivity_broadcast_city_change_intent is set, broadcast as
 * com.sg.valdatra.SEARCH_CITY_CHANGE with the extra "city".
 */
public class ChooseCityActivity extends Activity implements AdapterView.OnItemClickListener {
	public static final String EXTRA_CURRENT_CITY = "ChooseCityActivity_current_city_intent";
	public static final String EXTRA_BROADCAST = "ChooseCityActivity_broadcast_city_change_intent";
	public static final String ACTION_CITY_CHANGE = "com.sg.valdatra.SEARCH_CITY_CHANGE";

	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String current = getIntent().getStringExtra(EXTRA_CURRENT_CITY);
		if (TextUtils.isEmpty(current)) {
			current = LocationService.getInstance().getDefaultCity();
		}
		if (!TextUtils.isEmpty(current)) {
			cities.add(current);
		}
		loadCities();
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	private void loadCities() {
		RegionQuery query = RegionQuery.getInstance();
		List<String> provinces = new ArrayList<String>();
		Cursor roots = query.queryRoots();
		try {
			while (roots != null && roots.moveToNext()) {
				provinces.add(roots.getString(roots.getColumnIndex("_id")));
			}
		} finally {
			if (roots != null) roots.close();
		}
		for (String province : provinces) {
			Cursor children = query.queryChildren(province);
			try {
				while (children != null && children.moveToNext()) {
					String name = children.getString(children.getColumnIndex("region_name"));
					if (!cities.contains(name)) {
						cities.add(name);
					}
				}
			} finally {
				if (children != null) children.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String city = cities.get(position);
		LocationService.getInstance().saveCity(city);
		if (getIntent().getBooleanExtra(EXTRA_BROADCAST, false)) {
			sendBroadcast(new Intent(ACTION_CITY_CHANGE).setPackage(getPackageName()).putExtra("city", city));
		}
		setResult(RESULT_OK, new Intent(city));
		finish();
	}
}
