/*
 * Shows one consumption record passed in the detail extra and, for an unpaid record, starts
 * payment. A click sends a request built from the record, and the reply is mapped onto a
 * YTOrderResult by reflection. Its nested pay fields are then copied into a PayOrder that is
 * handed to MobileSecurePayer. The next-step button and the loading dialog are shared state: the
 * button is made unclickable while a request is in flight, and clickable again on failure, on an
 * unusable reply, or in onResume. A paid record instead opens YT_Main.
 */
package com.zenbevio.ytmall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.pay.utils.BaseHelper;
import com.zenbevio.pay.utils.MobileSecurePayer;
import com.zenbevio.pay.utils.PayOrder;
import com.zenbevio.secure.custom.widget.LLLoadingProgressDialog;
import com.zenbevio.ytmall.util.JsonUtil;
import com.zenbevio.ytmall.util.ValidateUtil;
import com.zenbevio.ytmall.domain.YTOrderResult;
import com.zenbevio.ytmall.domain.YTOrderResultInfo;
import com.zenbevio.ytmall.domain.YtConsumeInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YT_ConsumDetail extends YT_BaseActivity implements View.OnClickListener {

	/**
	 * Created lazily by showLoading and nulled by dismissLoading, so each new request builds a
	 * fresh dialog carrying its message.
	 */
	private LLLoadingProgressDialog loadingDialog = null;

	private Button nextStepButton;
	private Button backButton;
	private Button rightButton;
	private TextView titleView;
	private TextView orderNumberView;
	private TextView detailTitleView;
	private TextView phoneView;
	private TextView moneyView;
	private TextView timeView;
	private TextView statusView;
	
	/**
	 * Record shown by this screen, read from the detail extra in onCreate; initViews and onClick
	 * assume it is non-null.
	 */
	YtConsumeInfo consumeInfo;

	private YTOrderResult orderResult;

	/**
	 * Built when the activity is constructed and passed to the payer in startPay.
	 */
	private final Handler handler = createHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("yt_consume_detail"));

		consumeInfo = (YtConsumeInfo) getIntent().getSerializableExtra("detail");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Releases a button disabled by onClick, so coming back to this screen allows another
		// payment attempt.
		nextStepButton.setClickable(true);
	}
	
	private void initViews() {
		nextStepButton = (Button) findViewById(getViewId("yt_next_step"));
		nextStepButton.setOnClickListener(this);

		// Joins the goods owner text with the price, e.g. a price of 50 gives the owner text
		// followed by -充值50元.
		String title = consumeInfo.getOwn_goods()+"-充值"+consumeInfo.getPrice_goods()+"元";
		
		detailTitleView = (TextView)findViewById(getViewId("yt_detail_title"));
		detailTitleView.setText(title);
		orderNumberView = (TextView)findViewById(getViewId("yt_order_numb"));
		orderNumberView.setText(consumeInfo.getNo_order());
		phoneView = (TextView)findViewById(getViewId("yt_phonenumb"));
		phoneView.setText(consumeInfo.getMb_cust());
		moneyView = (TextView)findViewById(getViewId("yt_money"));
		moneyView.setText(consumeInfo.getMoney_order()+"元");
		timeView = (TextView)findViewById(getViewId("yt_time"));
		// Drops the last two characters of dt_order; a value shorter than two characters would
		// make subSequence throw.
		timeView.setText(consumeInfo.getDt_order().subSequence(0, consumeInfo.getDt_order().length() - 2));
		statusView = (TextView)findViewById(getViewId("yt_status"));
		
		// Only states 0 and 1 make the next-step button visible, and 0 also relabels it; a code
		// not listed here sets no status text.
		String staStr = consumeInfo.getSta_order();
		if(staStr.equals("0")){
			statusView.setText("充值成功");
			nextStepButton.setVisibility(View.VISIBLE);
			nextStepButton.setText("继续充值");
		}else if(staStr.equals("1")){
			statusView.setText("等待付款");
			nextStepButton.setVisibility(View.VISIBLE);
		}else if(staStr.equals("2")){
			statusView.setText("等待发货");
		}else if(staStr.equals("5")){
			statusView.setText("已退款");
		}else if(staStr.equals("9")){
			statusView.setText("交易关闭");
		}
		
		backButton = (Button) findViewById(getViewId("yt_btn_back"));
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(getViewId("yt_btn_right"));
		rightButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(getViewId("yt_txt_title"));
		titleView.setText("账单详情");		
	}

	@Override
	public void onClick(View v) {
		if (nextStepButton.getId() == v.getId()) {
			if(consumeInfo.getSta_order().equals("1")){
				// Blocks repeat taps while a payment is pending; onResume makes it clickable
				// again. A request not sent (no network) leaves it clickable.
				if (requestPay()) {
					nextStepButton.setClickable(false);
				}
			}else if(consumeInfo.getSta_order().equals("0")){
				// For a paid record, opens the main screen with the shared user id and closes this
				// one.
				Intent intent = new Intent(
						YT_ConsumDetail.this,
						YT_Main.class);
				intent.putExtra("intent_user_id", userId);
				startActivity(intent);				
				finish();
			}
			return;
		} else if (backButton.getId() == v.getId()) {
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
			return;
		}
	}

	private boolean requestPay() {
		JSONObject params = new JSONObject();
		// Pay request built from the record; amt_order is always 1 and the tag passed to
		// sendRequest is empty.
		JsonUtil.put(params, "transcode", "5020");
		JsonUtil.put(params, "no_order", consumeInfo.getNo_order());
		JsonUtil.put(params, "type_goodsbill", "0");		
		JsonUtil.put(params, "mb_cust", consumeInfo.getMb_cust());
		JsonUtil.put(params, "amt_order", "1");
		JsonUtil.put(params, "money_order", consumeInfo.getMoney_order());

		if (!sendRequest(params, "")) {
			return false;
		}
		
		// The dialog is shown only after the request was actually handed off.
		showLoading("正在扫描支付环境");
		return true;
	}

	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		String retCode = JsonUtil.getString(response, "ret_code");
		String transCode = JsonUtil.getString(response, "transcode");

		// Only a successful reply to the pay request is handled; anything else closes the loading
		// dialog and frees the button.
		if (!"0000".equals(retCode) || !"5020".equals(transCode)) {
			dismissLoading();
			nextStepButton.setClickable(true);
			return;
		}		

		YTOrderResult result = new YTOrderResult();
		try {
			// If populating throws, orderResult is cleared, so no earlier reply is paid.
			orderResult = (YTOrderResult) populateObject(response, result);
		} catch (Exception e) {
			orderResult = null;
			e.printStackTrace();
			Toast.makeText(YT_ConsumDetail.this, e.getMessage(), 0)
					.show();
		}
		// A populated result goes to startPay, which leaves the dialog and button as they are;
		// otherwise both are reset here.
		if (orderResult != null) {
			startPay(userId, orderResult);
			return;
		} 
		dismissLoading();
		nextStepButton.setClickable(true);
	}

	@Override
	public void onFailure(JSONObject response) {
		super.onFailure(response);
		dismissLoading();
		nextStepButton.setClickable(true);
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
		// Walks the bean's declared fields and calls a setter named set plus the field name with
		// its first letter raised, e.g. no_order gives setNo_order; every field handled needs such
		// a setter or getDeclaredMethod throws.
		Class<?> clazz = bean.getClass();

		Field[] fields = clazz.getDeclaredFields();
		for (Field f : fields) {
			Class<?>[] p = new Class[] { String.class };
			// Fields whose type prints as long (the primitive) are skipped, which passes over a
			// serialVersionUID.
			if (f.getGenericType().toString().equals("long")) {
				continue;
			}
			// Any type whose string contains List is read as a JSON string and parsed by
			// parseList; getString throws if the key is absent, and the exception reaches the
			// catch in onResponse.
			if (f.getGenericType().toString().indexOf("List") != -1) {
				List<Object> list = parseList(jsonObj.getString(f.getName()),
						f.getGenericType());
				Method setMethod = clazz.getDeclaredMethod("set"
						+ capitalizeFirst(f.getName()), f.getType());
				setMethod.setAccessible(true);
				setMethod.invoke(bean, list);
			} else if (f.getGenericType().toString().indexOf("YTOrderResultInfo") != -1) {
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
				// Plain fields are set only when the key exists and the value is non-empty, so a
				// missing key keeps the bean's default.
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
		// Empty data returns null instead of an empty list.
		if (!ValidateUtil.isEmpty(data)) {
			// The element class comes from the field's first generic argument, e.g. List<X> gives
			// X, which newInstance needs to have a no-argument constructor.
			Class<?> clazz = (Class<?>) ((ParameterizedType) type)
					.getActualTypeArguments()[0];
			Field[] fields = clazz.getDeclaredFields();
			JSONArray jsonArray = new JSONArray(data);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Object obj = clazz.newInstance();
				// Each array entry must be a JSON object, and every non-long field is read with
				// getString, so an entry missing any key throws.
				JSONObject subjson = (JSONObject) jsonArray.get(i);
				for (Field f : fields) {
					Class<?>[] p = new Class[] { String.class };
					if (f.getGenericType().toString().equals("long")) {
						continue;
					}
					Method setMethod = clazz.getDeclaredMethod("set"
							+ capitalizeFirst(f.getName()), p);
					setMethod.setAccessible(true);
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
		// Shifts the first byte of the name from lowercase to uppercase ASCII, e.g. n to N; it
		// assumes a lowercase first letter, and an empty name would fail at index 0.
		byte[] tmp = s.getBytes();
		tmp[0] = (byte) (tmp[0] - 'a' + 'A');
		return new String(tmp);
	}

	private void startPay(String userId, YTOrderResult orderResult) {
		if (orderResult == null) {
			Toast.makeText(YT_ConsumDetail.this,
					getString(getStringId("yt_commit_initpage_error")),
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
		}

		// Every order field except the fixed business partner code and the user id is copied from
		// the reply's nested pay object.
		PayOrder order = new PayOrder();
		order.setBusi_partner("101001");
		order.setNo_order(orderResult.getOrderJsonPay().getNo_order());
		order.setDt_order(orderResult.getOrderJsonPay().getDt_order());
		order.setOid_partner(orderResult.getOrderJsonPay().getOid_partner());
		order.setMoney_order(orderResult.getOrderJsonPay().getMoney_order());
		order.setNotify_url(orderResult.getOrderJsonPay().getNotify_url());
		order.setName_goods(orderResult.getOrderJsonPay().getName_goods());
		order.setSign_type(orderResult.getOrderJsonPay().getSign_type());
		order.setSign(orderResult.getOrderJsonPay().getSign());
		order.setUser_id(userId);
		order.setInfo_order(orderResult.getOrderJsonPay().getInfo_order());

		// The order is serialized to a string and handed to the payer together with this
		// activity's handler, the value 1 and a PayCallback bound to this activity.
		String data = BaseHelper.toJSONString(order);
		MobileSecurePayer msp = new MobileSecurePayer();
		PayCallback payCallback = new PayCallback(this);

		msp.pay(data, handler, 1, this, payCallback);

	}

	/**
	 * 创建handle
	 * 
	 * @return 生成的handler
	 */
	private Handler createHandler() {
		return new ConsumDetailHandler(this);
	}

	/**
	 * An existing dialog is reused, so the message is set only when a new one is created.
	 */
	private void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = LLLoadingProgressDialog.createDialog(this);
			loadingDialog.setMessage(msg);
		}
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

}
