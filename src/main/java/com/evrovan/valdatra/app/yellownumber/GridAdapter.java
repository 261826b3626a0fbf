/*
 * Supplies the cells of a category grid from one of two fixed sets, chosen by the type passed to
 * the constructor: six top categories or eighteen bottom ones, each with a name, icon and category
 * code. Each cell view is reused or inflated from the layout for its set, then filled with the
 * name and icon. The CategoryTag is stored as the view's tag so a click handler can read it back.
 * A type other than the two constants leaves the list null, which gives an empty grid.
 */
package com.evrovan.valdatra.app.yellownumber;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {
	public static int TYPE_TOP = 1;
	public static int TYPE_BOTTOM = 2;
	
	private List<CategoryTag> items = null;
	private int type = 0;
	public GridAdapter(int type) {
		super();
		this.type = type;
		if(type == TYPE_TOP)
			items = buildTopItems();
		else if(type == TYPE_BOTTOM){
			items = buildBottomItems();
		}
	}
	private List<CategoryTag> buildTopItems(){
		List<CategoryTag> result = new ArrayList<CategoryTag>();
		result.add(new CategoryTag("航空", R.drawable.yn_hk, "DHDQ_HK"));
		result.add(new CategoryTag("快递", R.drawable.yn_kd, "DHDQ_KD"));
		result.add(new CategoryTag("银行", R.drawable.yn_yh, "DHDQ_YH"));
		result.add(new CategoryTag("监督投诉", R.drawable.yn_jdts, "DHDQ_JDTS"));
		result.add(new CategoryTag("电商客服", R.drawable.yn_dskf, "DHDQ_DSKF"));
		result.add(new CategoryTag("品牌售后", R.drawable.yn_ppsh, "DHDQ_PPSH"));
		return result;
	}
	private List<CategoryTag> buildBottomItems(){
		List<CategoryTag> result = new ArrayList<CategoryTag>();
		result.add(new CategoryTag("常用网站", R.drawable.yn_cywz, "DHDQ_CYWZ"));
		result.add(new CategoryTag("宽带客服", R.drawable.yn_kdkf, "DHDQ_KDKF"));
		result.add(new CategoryTag("游戏服务", R.drawable.yn_yxfw, "DHDQ_YXFW"));
		result.add(new CategoryTag("有线电视", R.drawable.yn_yxds, "DHDQ_YXDS"));
		result.add(new CategoryTag("的士叫车", R.drawable.yn_dsjc, "DHDQ_DSJC"));
		result.add(new CategoryTag("租车代驾", R.drawable.yn_zcdj, "DHDQ_ZCDJ"));
		result.add(new CategoryTag("水电燃气", R.drawable.yn_sdrq, "DHDQ_SDRQ"));
		result.add(new CategoryTag("公共服务", R.drawable.yn_ggfw, "DHDQ_GGFW"));
		result.add(new CategoryTag("党政部门", R.drawable.yn_dzbm, "DHDQ_DZBM"));
		result.add(new CategoryTag("通信服务", R.drawable.yn_txfw, "DHDQ_TXFW"));
		result.add(new CategoryTag("汽车公司", R.drawable.yn_qcgs, "DHDQ_QCGS"));
		result.add(new CategoryTag("美食外卖", R.drawable.yn_mswm, "DHDQ_MSWM"));
		result.add(new CategoryTag("酒店预订", R.drawable.yn_jdyd, "DHDQ_JDYD"));
		result.add(new CategoryTag("保险证券", R.drawable.yn_sxcx, "DHDQ_BXZQ"));
		result.add(new CategoryTag("信用卡", R.drawable.yn_xykzx, "DHDQ_XYK"));
		result.add(new CategoryTag("火车客运", R.drawable.yn_hcdp, "DHDQ_HCKY"));
		result.add(new CategoryTag("影院娱乐", R.drawable.yn_yyyl, "DHDQ_YYYL"));
		result.add(new CategoryTag("医院药店", R.drawable.yn_yyyf, "DHDQ_YYYD"));
		
		return result;
	}
	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null == items ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, since the list never changes after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any type other than TYPE_BOTTOM takes the top layout, but an unknown type never reaches
		// this point because its count is zero.
		if(type == TYPE_BOTTOM){
			return getBottomView(position, convertView, parent);
		}else{
			return getTopView(position, convertView, parent);
		}
	}
	private View getTopView(int position, View convertView, ViewGroup parent){
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yellow_number_item_view_top, parent,
					false);
		}

		// Both layouts must contain views with the ids tv_tag and img_tag. They are looked up on
		// every call because a recycled view may come from any earlier position.
		TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
		View iv = convertView.findViewById(R.id.img_tag);

		CategoryTag tag = (CategoryTag) getItem(position);
		tv.setText(tag.name);
		// The icon is set as a background, so img_tag need not be an ImageView.
		iv.setBackgroundResource(tag.iconRes);

		convertView.setTag(tag);
		return convertView;
	}
	private View getBottomView(int position, View convertView, ViewGroup parent){
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yellow_number_item_view_bottom, parent,
					false);
		}

		// Filled in the same way as getTopView; only the inflated layout differs.
		TextView tv = (TextView) convertView.findViewById(R.id.tv_tag);
		View iv = convertView.findViewById(R.id.img_tag);

		CategoryTag tag = (CategoryTag) getItem(position);
		tv.setText(tag.name);
		iv.setBackgroundResource(tag.iconRes);

		convertView.setTag(tag);
		return convertView;
	}

}
