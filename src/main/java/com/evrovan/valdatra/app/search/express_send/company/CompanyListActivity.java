/*
 * Lets the user pick a courier company from a list passed in as a serializable intent extra, with
 * the currently chosen name marked. A tap returns the tapped company's name, icon resource and
 * code as the activity result and closes the screen.
 */
package com.evrovan.valdatra.app.search.express_send.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

import java.util.List;

public class CompanyListActivity extends Activity implements AdapterView.OnItemClickListener{
	private ValdatraActionBar actionBar;
	private ListView companyListView;
	private CompanyListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_express_company_list);
		initActionBar();
		initList();
	}

	private void initActionBar() {
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
	}

	private void initList() {
		companyListView = (ListView) findViewById(R.id.choose_company_list);
		adapter = new CompanyListAdapter();
		String company = getIntent().getStringExtra("choose_company");
		if (!TextUtils.isEmpty(company)) {
			adapter.setSelectedName(company);
		}
		// The unchecked cast trusts the caller to put a list of CompanyItem; when the extra is
		// absent the adapter shows no rows.
		List<CompanyListAdapter.CompanyItem> items = (List<CompanyListAdapter.CompanyItem>) getIntent().getSerializableExtra("company_list");
		adapter.setItems(items);
		companyListView.setAdapter(adapter);
		companyListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The values come from the holder that getView tagged onto the row, not from the adapter
		// by position.
		String name = ((CompanyListAdapter.CompanyViewHolder) view.getTag()).titleView.getText().toString();
		int iconRes = ((CompanyListAdapter.CompanyViewHolder) view.getTag()).iconRes;
		String code = ((CompanyListAdapter.CompanyViewHolder) view.getTag()).code;
		// Updates the selection mark before finishing; the result intent carries the same name.
		adapter.setSelectedName(name);
		adapter.notifyDataSetChanged();
		Intent data = new Intent();
		data.putExtra("choose_company", name);
		data.putExtra("choose_company_icon", iconRes);
		data.putExtra("choose_company_code", code);
		setResult(RESULT_OK, data);
		finish();
	}
}
