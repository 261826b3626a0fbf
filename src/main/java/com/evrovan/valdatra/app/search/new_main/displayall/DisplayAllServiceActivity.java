/*
 * Builds a screen listing every service group from ServiceRepository, each as a titled block whose
 * services are laid out in rows of four. onCreate computes pixel sizes, wires the action bar's
 * back button to finish, fetches the groups and calls populateGroups, which splits each group's
 * service list into rows and hands each row to createRow. In a group whose type is "recommend",
 * only the first row uses recommend item views at twice the row height. Closing the screen by any
 * path runs the overridden finish and its slide animation.
 */
package com.evrovan.valdatra.app.search.new_main.displayall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_main.service.ServiceRepository;
import com.evrovan.valdatra.app.search.new_main.service.base.ServiceViewHelper;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceEntity;
import com.evrovan.valdatra.app.search.new_main.service.base.entity.ServiceGroup;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.RecommendItemView;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.ServiceItemView;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;

import java.util.ArrayList;
import java.util.List;

public class DisplayAllServiceActivity extends Activity {
	private LinearLayout container;
	private ValdatraActionBar bar;
	private List<ServiceGroup> groups;
	
	/**
	 * Row height in pixels for normal items; recommend rows use twice this value.
	 */
	private int iconSize;
	private int margin;
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both sizes must be set before populateGroups runs, since createRow and the group margins
		// read them.
		iconSize = DensityUtil.dpToPx(43.0F);
		margin = DensityUtil.dpToPx(10.0F);
		setContentView(R.layout.display_all_service_layout);
		
		container = (LinearLayout) findViewById(R.id.display_all_container);
		bar = (ValdatraActionBar) findViewById(R.id.yp_display_all_bar);
		bar.setTitle("全部分类");
		bar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisplayAllServiceActivity.this.finish();
			}
		});
		// The repository hands back its own list, which it clears and refills whenever it detects
		// a newer version.
		groups = ServiceRepository.getInstance().getGroups();
		
		populateGroups();
	}
	
	private void populateGroups() {
		// Clearing first keeps a repeated call from appending a second copy of every group.
		container.removeAllViews();
		
		for(ServiceGroup group : groups) {
			boolean flag = "recommend".equalsIgnoreCase(group.type);
			LinearLayout groupView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.display_all_module_layout, null);
			AutoImageView img = (AutoImageView) groupView.findViewById(R.id.title_icon);
			TextView title = (TextView) groupView.findViewById(R.id.title_txt);
			LinearLayout content = (LinearLayout) groupView.findViewById(R.id.display_all_module_content);
			img.load(2, group.title.id, "YP_PICs", group.title.url);
			title.setText(group.title.desc);
			content.removeAllViews();
			
			// Returns null when the group has no indexes, so such a group is treated as having no
			// services.
			List<ServiceEntity> list = ServiceRepository.getInstance().getServicesByIndexes(group.service_index_list);
			if(list == null) {
				list = new ArrayList<ServiceEntity>();
			}
			
			int columnCount = 4;
			// Example: 10 services give remain 2 and lineCount 3, with the last row holding two
			// services.
			int remain = list.size() % columnCount;
			int lineCount = list.size() / columnCount + (remain > 0 ? 1 : 0);
			
			for(int lineNum = 0; lineNum < lineCount ; lineNum++) {
				List<ServiceEntity> lineElements = new ArrayList<ServiceEntity>();
				for(int i = 0 ; i < columnCount ;i++) {
					int pos = lineNum * columnCount + i;
					if(pos < list.size()) {
						lineElements.add(list.get(pos));
					}
				}
				// Only row 0 of a recommend group gets the recommend style and double height.
				groupView.addView(createRow(lineElements, columnCount, flag && lineNum == 0));
				ServiceViewHelper.addSpacer(this, groupView, false, true);
			}
			// The group view was inflated without a parent, so these params set its size and the
			// gap below it.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.bottomMargin = margin;
			container.addView(groupView, params);;
		}
	}
	
	private LinearLayout createRow(List<ServiceEntity> list, int columnCount, boolean recommend) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		// Every row always gets columnCount cells of weight 1; missing or null entries become
		// blank Views, so items in a short last row keep the same width as in full rows.
		for(int i = 0; i < columnCount;i++) {
			android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, recommend ? iconSize * 2 : iconSize, 1);
			View item;
			if(i < list.size() && list.get(i) != null) {
				item =  (recommend ? new RecommendItemView(this, list.get(i).entity) : new ServiceItemView(this, list.get(i).entity));
			} else {
				item = new View(this);
			}
			row.addView(item, layoutParams);
			ServiceViewHelper.addSpacer(this, row, true, true);
		}
		return row;
	}
}
