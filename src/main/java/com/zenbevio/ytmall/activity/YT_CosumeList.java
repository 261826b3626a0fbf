/*
 * Lists the user's consumption records from the last 90 days, grouped by month in an expandable
 * list. Each resume or refresh clears the list and requests page 0. onResponse adds each page to
 * cachedList and, while a page returns records, requests the next one at offset plus 20, so all
 * pages are fetched before anything is shown. The loading flag blocks overlapping requests, and
 * offset is shared state that goes back to 0 whenever a load ends. Tapping a record opens
 * YT_ConsumDetail with that record.
 */
package com.zenbevio.ytmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.ytmall.util.JsonUtil;
import com.zenbevio.ytmall.util.ValidateUtil;
import com.zenbevio.ytmall.domain.YTOrderResultInfo;
import com.zenbevio.ytmall.domain.YtConsumeInfo;
import com.zenbevio.ytmall.domain.YtConsumeList;
import com.zenbevio.ytmall.widget.YT_58_LoadingProgressDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费记录列表页面
 */
public class YT_CosumeList extends YT_BaseActivity implements View.OnClickListener {

	// 结果
	private YtConsumeList result;
	/**
	 * Collects records across pages: it is replaced by the page at offset 0 and extended by each
	 * later page.
	 */
	private YtConsumeList cachedList;

	private Button backButton;
	private Button refreshButton;

	ExpandableListView listView;
	private YT_58_LoadingProgressDialog loadingDialog;
	private LinearLayout emptyView;

	private TextView titleView;

	// 时间范围
	private final long rangeMillis = 90 * 24 * 60 * 60 * 1000L; // 3个月
	/**
	 * Offset of the page being fetched; set back to 0 whenever loading ends, on success or
	 * failure.
	 */
	private int offset = 0;

	// 集合组
	final List<List<YtConsumeInfo>> groups = new ArrayList<List<YtConsumeInfo>>();
	/**
	 * True while a request is in flight; loadPage returns early while it is set.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("yt_consumelist"));

		listView = (ExpandableListView) findViewById(getViewId("consume_list"));
		listView.setOnChildClickListener(childClickListener);
		listView.setOnGroupClickListener(groupClickListener);
		listView.setOnGroupExpandListener(groupExpandListener);

		emptyView = (LinearLayout) findViewById(getViewId("yt_lay_norecord"));

		backButton = (Button) findViewById(getViewId("yt_btn_back"));
		backButton.setOnClickListener(this);
		refreshButton = (Button) findViewById(getViewId("yt_btn_right"));
		refreshButton.setText("刷新");
		refreshButton.setOnClickListener(this);
		titleView = (TextView) findViewById(getViewId("yt_txt_title"));
		titleView.setText("账单查询");



	}

	@Override
	protected void onResume() {
		// Clearing before the request drops the groups from the previous load, since grouping only
		// appends to them.
		resetView();
		loadPage(0);
		super.onResume();
	}

	private void resetView() {
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		if (groups != null) {
			groups.clear();
		}
	}

	private void loadPage(int pageOffset) {
		if (loading) {
			return;
		}
		loading = true;
		JSONObject params = new JSONObject();
		JsonUtil.put(params, "transcode", "5050");

		// The window is the last 90 days ending now, formatted as yyyyMMddHHmmss, and each page
		// asks for 20 records.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date now = new Date();
		Date startTime = new Date(now.getTime() - rangeMillis);

		String endtime = sdf.format(now);
		String starttime = sdf.format(startTime);

		JsonUtil.put(params, "type_goodsbill", "0");
		JsonUtil.put(params, "start_time", starttime);
		JsonUtil.put(params, "end_time", endtime);
		JsonUtil.put(params, "page_count", String.valueOf(20));
		JsonUtil.put(params, "offset", String.valueOf(pageOffset));

		// If nothing was sent, the flag is released at once because no reply will come to clear
		// it.
		if (sendRequest(params, "")) {
			showLoading();
		} else {
			loading = false;
		}

	}

	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		// Cleared first so that the loadPage call for the next page below is not rejected.
		loading = false;

		String retCode = JsonUtil.getString(response, "ret_code");
		String transCode = JsonUtil.getString(response, "transcode");

		if (!"0000".equals(retCode) || !"5050".equals(transCode)) {
			offset = 0;
			dismissLoading();
			return;
		}

		// A count of 0 shows the empty view without parsing; optString gives an empty string when
		// the key is absent, and that case falls through to parsing.
		String counts = response.optString("counts");
		if (counts.equals("0")) {
			emptyView.setVisibility(View.VISIBLE);
			dismissLoading();
			return;
		}

		YtConsumeList consumelist = new YtConsumeList();
		try {
			result = (YtConsumeList) populateObject(response, consumelist);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
			Toast.makeText(YT_CosumeList.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		if (result != null && result.getOrderlist() != null) {
			// Offset 0 means the first page, which replaces the cached list; an empty first page
			// shows the empty view.
			if (offset == 0) {
				cachedList = result;
				if (cachedList.getOrderlist().size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					dismissLoading();
					return;
				}
			} else {
				cachedList.getOrderlist().addAll(result.getOrderlist());
			}

			// A page that returned records leads to a request for the next one, and the list is
			// built only after a page comes back empty. E.g. 45 records arrive as pages of 20, 20
			// and 5, and the empty page at offset 60 starts the grouping.
			if (result.getOrderlist().size() > 0) { // 还有下一页
				offset = offset + 20;
				loadPage(offset);
				return;
			}

			offset = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 分组
			int index = -1;
			// The first group is created before the loop, so group 0 exists for the later
			// expandGroup call.
			List<YtConsumeInfo> childs = new ArrayList<YtConsumeInfo>();
			groups.add(childs); // 首页就先添加
			for (int i = 0; i < cachedList.getOrderlist().size(); i++) {
				String time = cachedList.getOrderlist().get(i).getDt_order();
				int month = 0;
				try {
					// Only the month of each yyyy-MM-dd HH:mm:ss date is compared, and a new group
					// starts when it differs from the previous record's month. E.g. months 5, 5, 4
					// give groups of two and one. A record whose date fails to parse is left out.
					month = sdf.parse(time).getMonth() + 1;
					if (index != month && index != -1) {
						childs = new ArrayList<YtConsumeInfo>();
						groups.add(childs);
					}
					childs.add(cachedList.getOrderlist().get(i));
					index = month;// 下次做比较

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// Group 0 is expanded here; header clicks are consumed by groupClickListener, so
			// tapping a header does not toggle it.
			listView.setAdapter(new ConsumeListAdapter(this, getLayoutInflater(), groups));
			listView.setVisibility(View.VISIBLE);
			listView.expandGroup(0);
			dismissLoading();

		} else {
			Toast.makeText(YT_CosumeList.this, "没有获取到您的消费记录", Toast.LENGTH_SHORT).show();
			offset = 0;
			dismissLoading();
			return;
		}

	}

	@Override
	public void onFailure(JSONObject response) {
		super.onFailure(response);
		loading = false;
		offset = 0;
		dismissLoading();
	}

	/**
	 * 根据jsonobject填入bean的字段值
	 * 
	 * @param jsonObj
	 *            json对象
	 * @param bean
	 *            要填充的bean对象
	 * @return 填充后的bean对象
	 */
	private Object populateObject(JSONObject jsonObj, Object bean) throws Exception {
		Class<?> clazz = bean.getClass();

		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			Class<?>[] p = new Class[] { String.class };
			// Types are matched exactly here and serialVersionUID is skipped by name, so any other
			// long field still needs a String setter.
			if (f.getName().equals("serialVersionUID")) {
				continue;
			}
			if (f.getType() == List.class) {
				List<Object> list = parseList(jsonObj.getString(f.getName()),
						f.getGenericType());
				Method setMethod = clazz.getDeclaredMethod("set"
						+ capitalizeFirst(f.getName()), f.getType());
				setMethod.setAccessible(true);
				setMethod.invoke(bean, list);
			} else if (f.getType() == YTOrderResultInfo.class) {
				YTOrderResultInfo obj = new YTOrderResultInfo();
				obj = (YTOrderResultInfo) populateObject(
						jsonObj.getJSONObject(f.getName()), obj); // 此处递归？
				Method setMethod = clazz.getDeclaredMethod("set"
						+ capitalizeFirst(f.getName()), f.getType());
				setMethod.setAccessible(true);
				setMethod.invoke(bean, obj);
			} else {
				Method setMethod = clazz.getDeclaredMethod("set"
						+ capitalizeFirst(f.getName()), p);
				setMethod.setAccessible(true);
				if (jsonObj.has(f.getName())) {
					String arg = jsonObj.getString(f.getName());
					if (!ValidateUtil.isEmpty(arg)) {
						setMethod.invoke(bean, arg);
					}

				}
			}
		}
		return bean;
	}

	/**
	 * 序列化对象数组
	 * 
	 * @param data
	 *            json数组
	 * @param type
	 *            数组中对象的类型
	 */
	private List<Object> parseList(String data, Type type) throws Exception {
		if (!ValidateUtil.isEmpty(data)) {
			Class<?> clazz = (Class<?>) ((ParameterizedType) type)
					.getActualTypeArguments()[0];
			Field[] fields = clazz.getDeclaredFields();
			JSONArray jsonArray = new JSONArray(data);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = clazz.newInstance();
				JSONObject subjson = (JSONObject) jsonArray.get(i);
				for (Field f : fields) {
					Class<?>[] p = new Class[] { String.class };
					if (f.getName().equals("serialVersionUID")) {
						continue;
					}
					Method setMethod = clazz.getDeclaredMethod("set"
							+ capitalizeFirst(f.getName()), p);
					setMethod.setAccessible(true);
					// Every field of each entry is read with getString, so an entry missing a key
					// throws and the whole reply falls into the catch in onResponse.
					String arg = subjson.getString(f.getName());
					if (!ValidateUtil.isEmpty(arg)) {
						setMethod.invoke(obj, arg);
					}
				}
				list.add(obj);
			}
			return list;
		}
		return null;
	}

	/**
	 * 将字符串首字母大写的通用方法
	 * 
	 * @param s
	 *            字符串
	 * @return 首字母大写后的结果
	 */
	private static String capitalizeFirst(String s) {
		byte[] tmp = s.getBytes();
		tmp[0] = (byte) (tmp[0] - 'a' + 'A');
		return new String(tmp);
	}

	/**
	 * 解析json字符串
	 */
	@Override
	public JSONObject parseResponse(String result) {
		return super.parseResponse(result);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
		} else if (v.getId() == refreshButton.getId()) {
			resetView();
			loadPage(0);
		}
	}

	/**
	 * 关闭进度条
	 */
	private void dismissLoading() {
		// Only a dialog that is showing is dismissed and dropped; one that was created but is
		// hidden is kept and reused by showLoading.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * 显示进度条
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = YT_58_LoadingProgressDialog.createDialog(this);
			loadingDialog.setMessage("正在加载中");
		}
		loadingDialog.show();
	}

	/**
	 * 销毁activity
	 */
	@Override
	protected void onDestroy() {
		// Dismisses any showing dialog as the activity is destroyed.
		super.onDestroy();
		dismissLoading();
	}

	/**
	 * 子控件点击事件
	 */
	ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Positions index groups directly, so groups must still match the list the adapter was
			// given.
			YtConsumeInfo order = groups.get(groupPosition).get(childPosition);
			Intent intent = new Intent(YT_CosumeList.this,
					YT_ConsumDetail.class);
			intent.putExtra("detail", order);
			startActivity(intent);
			return true;
		}
	};

	/**
	 * 组 collapse expand 点击事件
	 */
	ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View view,
				int groupPosition, long id) {
			// Returning true consumes header clicks, so groups stay as expandGroup left them.
			return true;
		}
	};

	/**
	 * 组 expand 点击事件
	 */
	ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
		}
	};

}
