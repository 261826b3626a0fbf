/*
 * Runs the mobile recharge screen. The user types a number or picks one from contacts, and the
 * activity sends a goods query (transcode 2020). The returned products become six fixed
 * denomination buttons. Next sends an order (transcode 5020), and the order reply is handed to
 * MobileSecurePayer. Server replies arrive in onResponse or onFailure, which branch on ret_code
 * and transcode. The parsed YtGoods in goods and the list position in selectedIndex are shared
 * state: selectLayout sets the index, submitOrder reads it, and disableMoneyLayouts resets it to
 * -1 whenever products reload. Replies are mapped onto domain objects by reflection in fillObject
 * and parseList.
 */
package com.zenbevio.ytmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.pay.utils.BaseHelper;
import com.zenbevio.pay.utils.MobileSecurePayer;
import com.zenbevio.pay.utils.PayOrder;
import com.zenbevio.secure.custom.adapter.PhoneNumberAdapter;
import com.zenbevio.secure.custom.widget.LLLoadingProgressDialog;
import com.zenbevio.ytmall.domain.YTOrderResult;
import com.zenbevio.ytmall.domain.YTOrderResultInfo;
import com.zenbevio.ytmall.domain.YTProduct;
import com.zenbevio.ytmall.domain.YtGoods;
import com.zenbevio.ytmall.util.JsonUtil;
import com.zenbevio.ytmall.util.PhoneUtils;
import com.zenbevio.ytmall.util.ValidateUtil;
import com.zenbevio.ytmall.widget.YT_InputEditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class YT_Main extends YT_BaseActivity implements View.OnClickListener {

	/**
	 * Latest parsed goods reply, or null after a failed parse; selectLayout, findProductIndex and
	 * submitOrder read it and assume it is set.
	 */
	YtGoods goods;
	YT_InputEditText phoneInput;
	TextView belongText;
	private Button backButton;
	private Button rightButton;
	private Button nextButton;
	private ImageView contactButton;
	private LinearLayout selectedLayout;
	private LinearLayout phoneLayout;
	private TextView priceHint;
	private LinearLayout mony10Layout;
	private LinearLayout mony20Layout;
	private LinearLayout mony30Layout;
	private LinearLayout mony50Layout;
	private LinearLayout mony100Layout;
	private LinearLayout mony200Layout;
	private TextView serviceText;
	String fallbackText = "";
	private ListView phoneListView;
	Dialog selectDialog;
	List<String> phoneNumbers;
	private PhoneTextWatcher phoneTextWatcher;
	/**
	 * 折扣计算结果
	 */
	private double discount = 0;
	/**
	 * Position in goods.getProductlist() of the chosen denomination; -1 means none, which onClick
	 * checks before submitting.
	 */
	private int selectedIndex = -1;// 记录下所选面额按钮的索引
	/**
	 * Created lazily by showLoading and set back to null by dismissLoading, so each show after a
	 * dismiss builds a new dialog with the new message.
	 */
	private LLLoadingProgressDialog loadingDialog = null;
	/**
	 * 继续充值时回填的手机号
	 */
	private String goOnPayPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("yt_activity_main"));
		userId = getIntent().getStringExtra("intent_user_id");
		// A missing extra becomes "" so the value later passed to PayOrder.setUser_id and on to
		// YT_PayResult is a string rather than null.
		if (userId == null) {
			userId = "";
		}
		// May be null; initViews checks it before using it.
		goOnPayPhone = getIntent().getStringExtra("intent_goonpay_phoneno");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * 处理第一次进入该页面，号码错误返回之后，重新恢复返回前输入的号码情景
		 */
		if (PhoneUtils.isMobileNumber(phoneInput.getText().toString().replace(" ", ""))) {
			// This only enables the button; selectedIndex may still be -1, and onClick then
			// ignores the press.
			nextButton.setEnabled(true);
		}
	}

	private void initViews() {
		/* 电话号码输入框 */
		phoneLayout = (LinearLayout) findViewById(getViewId("lay_backg_phonenumb"));
		belongText = (TextView) findViewById(getViewId("yt_txt_belong"));
		phoneInput = (YT_InputEditText) findViewById(getViewId("input_phonenumb"));
		// The watcher is attached before the prefill at the end of this method, so a number set by
		// setText goes through it just as typed input does.
		phoneTextWatcher = new PhoneTextWatcher(this, phoneInput);
		phoneInput.addTextChangedListener(phoneTextWatcher);
		contactButton = (ImageView) findViewById(getViewId("btn_commu_book"));
		contactButton.setOnClickListener(this);
		/* 下一步 */
		nextButton = (Button) findViewById(getViewId("yt_next_step"));
		nextButton.setOnClickListener(this);
		backButton = (Button) findViewById(getViewId("yt_btn_back"));
		backButton.setOnClickListener(this);
		rightButton = (Button) findViewById(getViewId("yt_btn_right"));
		rightButton.setOnClickListener(this);
		/* 客服电话 */
		serviceText = (TextView) findViewById(getViewId("yt_service_phone"));
		serviceText.setOnClickListener(this);
		// The colour is resolved to an int here and written into the font markup as that number.
		int color = getResources().getColor(getColorId("ll_color_3"));
		serviceText.setText(Html
				.fromHtml("4、客服电话：<font color="
						+ color
						+ ">"
						+ getString(getStringId("yt_service_phone"))
						+ "</font>"));
		/* 价格提示 */
		priceHint = (TextView) findViewById(getViewId("txt_hint"));
		/* 可充值的金额 */
		mony10Layout = (LinearLayout) findViewById(getViewId("lay_mony10"));
		mony20Layout = (LinearLayout) findViewById(getViewId("lay_mony20"));
		mony30Layout = (LinearLayout) findViewById(getViewId("lay_mony30"));
		mony50Layout = (LinearLayout) findViewById(getViewId("lay_mony50"));
		mony100Layout = (LinearLayout) findViewById(getViewId("lay_mony100"));
		mony200Layout = (LinearLayout) findViewById(getViewId("lay_mony200"));
		// Must run after nextButton is found, because it disables that button too; all six
		// denominations stay grey until a goods reply arrives.
		disableMoneyLayouts();
		/* 已经充过值的手机号回填 */
		if (!ValidateUtil.isEmpty(goOnPayPhone) && PhoneUtils.isMobileNumber(goOnPayPhone)) {
			// Only a number passing isMobileNumber is prefilled; this is the number YT_PayResult
			// passes back when the user chooses to recharge again.
			phoneInput.setText(goOnPayPhone);
		}
	}

	/**
	 * Returns the screen to its no-product state: every denomination greyed and unclickable, next
	 * disabled and selectedIndex cleared. onResponse calls it before each new product list is
	 * shown, so buttons from an earlier number do not linger.
	 */
	final void disableMoneyLayouts() {
		/* 页面初始化状态 */
		setLayoutDisabled(mony10Layout);
		setLayoutDisabled(mony20Layout);
		setLayoutDisabled(mony30Layout);
		setLayoutDisabled(mony50Layout);
		setLayoutDisabled(mony100Layout);
		setLayoutDisabled(mony200Layout);
		nextButton.setEnabled(false);
		selectedIndex = -1;
	}

	/**
	 * 不可选按钮样式
	 */
	private void setLayoutDisabled(LinearLayout layout) {
		// Null-safe, so a layout that was not found is skipped; child 0 is the label whose colour
		// changes, and clickable false is what showProducts later tests to find offered
		// denominations.
		if (layout != null) {
			layout.setClickable(false);
			((TextView) (layout.getChildAt(0)))
					.setTextColor(Color.parseColor("#808080"));
			layout.setBackgroundDrawable(getResources().getDrawable(
					getDrawableId("yt_shape_gray")));
		}
	}

	@Override
	public void onClick(View v) {
		// Branches by comparing ids; any view that matches none of the named buttons is taken as a
		// denomination layout, since setMoneyItem registers this listener on those.
		int viewId = v.getId();
		/* 从联系人导入手机号 */
		if (viewId == contactButton.getId()) {
			try {
				// Request code 1 is what onActivityResult matches to read the picked contact.
				startActivityForResult(
						new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI), 1);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, "调用通讯录失败，请手工输入您的充值号码",
						Toast.LENGTH_LONG).show();
			}
		}
		/* 下一步 */
		else if (viewId == nextButton.getId()) {
			// The button can be enabled by onResume without a selection, so a press while
			// selectedIndex is -1 does nothing.
			if (selectedIndex != -1) {
				/* 购物车下一步按钮留分析用 */
				logAction("payment");
				submitOrder();
			}
		}
		/* 客服电话 */
		else if (viewId == serviceText.getId()) {
			try {
				// The dialled number comes from the same string resource shown in serviceText.
				Uri uri = Uri.parse("tel:"
						+ getString(getStringId("yt_service_phone")));
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this, "拨打电话失败，请手工拨打", Toast.LENGTH_LONG)
						.show();
			}
		}
		/* 消费记录查询 */
		else if (viewId == rightButton.getId()) {
			startActivity(new Intent(this, YT_CosumeList.class));
		}
		// 返回
		else if (viewId == backButton.getId()) {
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
		} else {
			/* 金额的选择按钮 */
			LinearLayout layout = (LinearLayout) findViewById(v.getId());
			resetSelectedLayout();
			selectLayout(layout);
		}
	}

	@Override
	public void onResponse(JSONObject object) {
		// ret_code "2001" is handled like "9003" in onFailure: the entered number is flagged as
		// wrong.
		super.onResponse(object);
		/* 判断输入号码是否正确 */
		if ("2001".equals(JsonUtil.getString(object, "ret_code"))) {
			showPhoneError();
		} else { /* 查询商品的响应 */
			if ("0000".equals(JsonUtil.getString(object, "ret_code"))
					&& "2020".equals(JsonUtil.getString(object, "transcode"))) {
				// A goods reply is parsed into a fresh YtGoods; a parse failure or a null product
				// list only shows a toast.
				YtGoods parsedGoods = new YtGoods();
				try {
					// fillObject rethrows any parse or reflection failure unchecked. It is caught
					// here and goods is cleared.
					goods = (YtGoods) fillObject(object, parsedGoods);
				} catch (Exception e) {
					goods = null;
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				if (null == goods || null == goods.getProductlist()) {
					Toast.makeText(this, "商品获取失败", Toast.LENGTH_SHORT).show();
				}
				// Runs even after a failed parse, so the previous number's buttons are cleared
				// either way.
				disableMoneyLayouts();
				if (null != goods && null != goods.getProductlist()) {
					showProducts();
				}
			}
			/* 订单提交的响应 */
			if ("0000".equals(JsonUtil.getString(object, "ret_code"))
					&& "5020".equals(JsonUtil.getString(object, "transcode"))) {
				// An order reply either starts payment or, if parsing failed, re-enables next and
				// closes the loading dialog that submitOrder opened.
				YTOrderResult parsedResult = new YTOrderResult();
				try {
					// On a parse failure orderResult is cleared.
					orderResult = (YTOrderResult) fillObject(object,
							parsedResult);
				} catch (Exception e) {
					orderResult = null;
					e.printStackTrace();
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				if (null != orderResult) {
					startPay(userId, orderResult);
				} else {
					nextButton.setEnabled(true);
					dismissLoading();
				}
			}
		}
	}

	@Override
	public void onFailure(JSONObject object) {
		super.onFailure(object);
		if (object != null) {
			if (object.optString("ret_code").equals("9003")) {
				showPhoneError();
			}
		}
		if (null != object) {
			Toast.makeText(this, object.optString("ret_msg"), Toast.LENGTH_SHORT)
					.show();
		}
		// Whatever the failure, the next button that submitOrder disabled is re-enabled and the
		// loading dialog closed.
		nextButton.setEnabled(true);
		dismissLoading();
	}

	/**
	 * 商品列表解析后对字段处理
	 */
	private void showProducts() {
		// Shows the Prv_mb and Name_belong values joined together above the buttons.
		belongText
				.setText(goods.getPrv_mb() + goods.getName_belong());
		belongText.setVisibility(View.VISIBLE);
		List<YTProduct> als_product = goods.getProductlist();
		/* 当返回值为空的时候，显示商品不存在 */
		if (als_product.size() != 0) {
			// Each product is mapped to a button by its price_goods rounded to a whole number; a
			// price other than 10, 20, 30, 50, 100 or 200 gets no button. The discount is
			// money_order times 10 divided by price_goods: price "50" and money_order "49" give
			// 490 / 50 = 9.8, shown as "9.8折".
			for (int i = 0; i < als_product.size(); i++) {
				YTProduct product = als_product.get(i);
				// 售卖价格
				double bj = Double.parseDouble(product.getPrice_goods());
				// 实付价格乘以10
				double sj = Double.parseDouble(product.getMoney_order()) * 10;
				// 展示给用户的折扣
				DecimalFormat df = new DecimalFormat("#.##");
				// 返回实际折扣
				discount = sj / bj;
				// setMoneyItem reads the discount field right after this, so the field must hold
				// the current product's value before that call.
				String zk = df.format(discount);

				// "#" rounds to an integer, so "50.00" formats as "50", the same form
				// findProductIndex compares against.
				df = new DecimalFormat("#");
				String paramData = df.format(bj);
				if (paramData.equals("10")) {
					setMoneyItem(mony10Layout, zk);
				} else if (paramData.equals("20")) {
					setMoneyItem(mony20Layout, zk);
				} else if (paramData.equals("30")) {
					setMoneyItem(mony30Layout, zk);
				} else if (paramData.equals("50")) {
					setMoneyItem(mony50Layout, zk);
				} else if (paramData.equals("100")) {
					setMoneyItem(mony100Layout, zk);
				} else if (paramData.equals("200")) {
					setMoneyItem(mony200Layout, zk);
				}
			}
			// 商品列表按照售价默认选择优先级
			if (mony50Layout.isClickable()) {
				// Only layouts that setMoneyItem gave a click listener are clickable here, since
				// setOnClickListener makes a view clickable and disableMoneyLayouts turned all of
				// them off first. The first offered in the order 50, 100, 200, 30, 20, 10 is
				// preselected.
				selectLayout(mony50Layout);
			} else if (mony100Layout.isClickable()) {
				selectLayout(mony100Layout);
			} else if (mony200Layout.isClickable()) {
				selectLayout(mony200Layout);
			} else if (mony30Layout.isClickable()) {
				selectLayout(mony30Layout);
			} else if (mony20Layout.isClickable()) {
				selectLayout(mony20Layout);
			} else if (mony10Layout.isClickable()) {
				selectLayout(mony10Layout);
			}
		} else {
			// An empty list replaces the carrier text with a not-exists message in red.
			belongText.setText(getString(getStringId("yt_products_notexit")));
			belongText.setTextColor(getResources().getColor(getColorId("yt_stand_light_red")));
		}
	}

	/**
	 * 点选择之后被选中的样式
	 * 
	 * @param layout 被选中的金额按钮
	 */
	private void selectLayout(LinearLayout layout) {
		// Kept so resetSelectedLayout can restore this layout when another is chosen.
		selectedLayout = layout;
		selectedLayout.setBackgroundDrawable(getResources().getDrawable(
				getDrawableId("yt_shape_btn_orange")));
		TextView textView = (TextView) selectedLayout.getChildAt(0);
		textView.setTextColor(Color.parseColor("#505050"));
		// Drops the last character of the label, e.g. "50元" gives "50", which findProductIndex
		// matches against whole-number prices; the label must therefore match a product's price.
		String index = textView.getText().toString()
				.substring(0, textView.getText().toString().length() - 1);
		selectedIndex = findProductIndex(index);
		String fastPrice = goods.getProductlist().get(selectedIndex)
				.getPrice_goods();
		String realPrice = goods.getProductlist().get(selectedIndex)
				.getMoney_order();
		// Both branches build the same hint, showing money_order as the price.
		if (Double.parseDouble(fastPrice) > Double.parseDouble(realPrice)) {
			int color = Color.parseColor("#ff9500");
			priceHint.setText(Html
					.fromHtml("<font color='#505050'>售价 </font><font color="
							+ color + "> " + realPrice + "元</font>"));
		} else {
			int color = Color.parseColor("#ff9500");
			priceHint.setText(Html
					.fromHtml("<font color='#505050'>售价 </font><font color="
							+ color + "> " + realPrice + "元</font>"));
		}
		Spannable span = new SpannableString(priceHint.getText());
		// 21 in dip units (true) from index 2 to the end, so the two leading characters 售价 keep
		// their size and the price text is enlarged.
		span.setSpan(new AbsoluteSizeSpan(21, true), 2,
				priceHint.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceHint.setText(span);

		nextButton.setEnabled(true);
	}

	/**
	 * Linear search returning the first product whose price_goods, rounded with "#", equals
	 * itemMoney, else -1; with "10" and prices "20.00", "10.00" it returns 1.
	 */
	private int findProductIndex(String itemMoney) {
		List<YTProduct> als_product = goods.getProductlist();
		int index = -1;
		for (int i = 0; i < als_product.size(); i++) {
			String paramPrice = als_product.get(i).getPrice_goods();
			double bj = Double.parseDouble(paramPrice);
			DecimalFormat df = new DecimalFormat("#");
			String paramData = df.format(bj);
			if (itemMoney.equals(paramData)) {
				return i;
			}
		}
		return index;
	}

	/**
	 * 切换按钮时修改原来点中的样式为原始状态
	 */
	private void resetSelectedLayout() {
		// Only the background is reset; the text colour set by selectLayout stays.
		if (selectedLayout != null) {
			selectedLayout.setBackgroundDrawable(getResources().getDrawable(
					getDrawableId("yt_shape_btn_white")));
		}
	}

	/**
	 * Marks the number as wrong with a red hint and an error border; showNormalHint undoes both.
	 * Called from onResponse, onFailure and onActivityResult.
	 */
	final void showPhoneError() {
		belongText.setVisibility(View.VISIBLE);
		belongText.setText(getString(getStringId("yt_error_input")));
		belongText.setTextColor(getResources().getColor(getColorId("yt_stand_light_red")));
		phoneLayout.setBackgroundDrawable(getResources().getDrawable(getDrawableId("yt_shape_phone_edittext_err")));
	}

	/**
	 * Restores the default hint texts, colours and phone border, undoing showPhoneError and any
	 * price hint.
	 */
	final void showNormalHint() {
		belongText.setText(getString(getStringId("ll_mall_title_hint")));
		priceHint.setText(getString(getStringId("yt_select_products")));
		priceHint.setTextColor(getResources().getColor(getColorId("yt_gray")));
		belongText.setTextColor(getResources().getColor(getColorId("ll_black")));
		phoneLayout.setBackgroundDrawable(getResources().getDrawable(getDrawableId("ll_edittext_border_selector")));
	}

	/**
	 * 订单提交
	 */
	private void submitOrder() {
		// Builds the order from the current input and the product at selectedIndex; it needs goods
		// loaded and a valid index, which the check in onClick provides.
		JSONObject obj = new JSONObject();
		JsonUtil.put(obj, "transcode", "5020");
		JsonUtil.put(obj, "type_goodsbill", "0");
		// 充值手机号
		JsonUtil.put(obj, "mb_cust",
				phoneInput.getText().toString().replaceAll(" ", ""));
		// Order fields come from the goods reply of requestGoods, so the number must not have
		// changed in between.
		JsonUtil.put(obj, "busi_code", goods.getCode_belong());
		// 产品编号
		JsonUtil.put(obj, "oid_goodsitem",
				goods.getProductlist().get(selectedIndex).getOid_goodsitem());
		// 产品数量
		JsonUtil.put(obj, "amt_order", "1");
		// 产品出售价格
		JsonUtil.put(obj, "money_order",
				goods.getProductlist().get(selectedIndex).getMoney_order());
		// 产品所属运营商说明
		JsonUtil.put(obj, "own_goods",
				goods.getPrv_mb() + goods.getName_belong());
		// The loading dialog and the disabled button only follow a request that sendRequest
		// accepted; onResponse or onFailure later undo both.
		if (sendRequest(obj, "")) {
			showLoading("正在扫描支付环境");
			nextButton.setEnabled(false);
		}
	}

	/**
	 * Parsed order reply, set in onResponse and consumed by startPay.
	 */
	private YTOrderResult orderResult;

	/* 订单提交成功后点击付款获取订单信息，进入到sdk中 */
	private void startPay(String uid, YTOrderResult orderModel) {
		if (orderModel == null) {
			Toast.makeText(this,
					getString(getStringId("yt_commit_initpage_error")),
					Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(getAnimId("ll_slide_close_enter"),
					getAnimId("ll_slide_close_exit"));
		}
		// 组装待支付订单信息
		PayOrder payOrder = new PayOrder();
		// Copies fields of orderModel.getOrderJsonPay() into a PayOrder with a fixed busi_partner,
		// serializes it with BaseHelper.toJSONString and passes it to MobileSecurePayer.pay with
		// handler, the value 1, this activity and a PayListener.
		payOrder.setBusi_partner("101001");
		// 商户订单号
		payOrder.setNo_order(orderModel.getOrderJsonPay().getNo_order());
		// 商户订单时间
		payOrder.setDt_order(orderModel.getOrderJsonPay().getDt_order());
		// 商户唯一标识
		payOrder.setOid_partner(orderModel.getOrderJsonPay()
				.getOid_partner());
		// 支付金额
		payOrder.setMoney_order(orderModel.getOrderJsonPay()
				.getMoney_order());
		// 服务器异步通知地址
		payOrder.setNotify_url(orderModel.getOrderJsonPay().getNotify_url());
		// 商品名称
		payOrder.setName_goods(orderModel.getOrderJsonPay().getName_goods());
		// 签名方式
		payOrder.setSign_type(orderModel.getOrderJsonPay().getSign_type());
		payOrder.setSign(orderModel.getOrderJsonPay().getSign());
		// uid is the userId from the launching intent, "" if it was absent.
		payOrder.setUser_id(uid);
		// 商品描述
		payOrder.setInfo_order(orderModel.getOrderJsonPay().getInfo_order());
		String strOrder = BaseHelper.toJSONString(payOrder);
		MobileSecurePayer msp = new MobileSecurePayer();
		PayListener payListener = new PayListener(this);
		// The payment outcome comes back through handler and payListener, not through a return
		// value.
		msp.pay(strOrder, handler, 1, this, payListener);
	}

	/**
	 * 收到payment通知的处理
	 */
	private final Handler handler = createHandler();

	/**
	 * Called from the field initializer, so handler exists before onCreate and one instance serves
	 * the activity's whole life.
	 */
	private Handler createHandler() {
		return new MainHandler(this);
	}

	/**
	 * Makes a denomination selectable: registers this listener, which also makes the layout
	 * clickable, darkens the label and writes disc plus "折" into child 1. When the discount field
	 * exceeds 10, e.g. money_order 51 against price 50 gives 10.2, the discount label is hidden.
	 * Both branches set the white background.
	 */
	private void setMoneyItem(LinearLayout layout, String disc) {
		layout.setOnClickListener(this);
		TextView price = (TextView) layout.getChildAt(1);
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setTextColor(Color.parseColor("#505050"));
		price.setText(disc + "折");
		if (discount > 10) {
			price.setVisibility(View.GONE);
			layout.setBackgroundDrawable(getResources().getDrawable(
					getDrawableId("yt_shape_btn_white")));
		} else {
			layout.setBackgroundDrawable(getResources().getDrawable(
					getDrawableId("yt_shape_btn_white")));
		}
	}

	@Override
	public JSONObject parseResponse(String response) {
		// Errors from the base parse are only logged; the result comes from JsonUtil.parse here,
		// or is null for an empty response.
		try {
			super.parseResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ValidateUtil.isEmpty(response) ? null : JsonUtil.parse(response);
	}

	/* json数据解析，生成对象 */
	private Object fillObject(JSONObject jsonObject, Object object) {
		// Treats each declared field name as a JSON key and sets the value through a setter named
		// "set" + capitalize(name). List fields are built by parseList from the field's generic
		// element type, and YTOrderResultInfo fields are filled recursively from the nested
		// object. Other fields get the string through a String setter, skipped when the key is
		// absent or the value empty. Any failure, such as a missing setter or a missing list key,
		// is rethrown through sneakyThrow. Returns the same object it was given.
		try {
			Class<?> classZ = object.getClass();
			Field[] fields = classZ.getDeclaredFields();
			Class<?>[] pType = new Class<?>[] { String.class };
			for (Field f : fields) {
				// serialVersionUID has no setter, so it is skipped.
				if (!f.getName().equals("serialVersionUID")) {
					if (f.getType() == List.class) {
						List<Object> list = parseList(
								jsonObject.getString(f.getName()),
								f.getGenericType());
						Method method = classZ.getDeclaredMethod(
								"set" + capitalize(f.getName()), f.getType());
						method.setAccessible(true);
						method.invoke(object, list);

					} else if (f.getType() == YTOrderResultInfo.class) {
						YTOrderResultInfo innerObject = new YTOrderResultInfo();
						innerObject = (YTOrderResultInfo) fillObject(
								jsonObject.getJSONObject(f.getName()),
								innerObject);
						Method method = classZ.getDeclaredMethod(
								"set" + capitalize(f.getName()), f.getType());
						method.setAccessible(true);
						method.invoke(object, innerObject);

					} else {
						Method method = classZ.getDeclaredMethod(
								"set" + capitalize(f.getName()), pType);
						method.setAccessible(true);
						if (jsonObject.has(f.getName())) {
							String data = jsonObject.getString(f.getName());
							if (!ValidateUtil.isEmpty(data)) {
								method.invoke(object, data);
							}
						}
					}
				}
			}
			return object;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/* 组装list */
	private List<Object> parseList(String json, Type type) {
		// Reads the element class from the List's type argument, e.g. YTProduct for
		// List<YTProduct>, and builds one instance per array element. Each declared field is set
		// from the same-named key through its String setter. Unlike fillObject, a key missing from
		// an element throws, while an empty value leaves the field unset. Empty json returns null,
		// which onResponse reports as a failed goods lookup.
		try {
			if (!ValidateUtil.isEmpty(json)) {
				Class<?> clz = (Class<?>) ((ParameterizedType) type)
						.getActualTypeArguments()[0];
				Field[] fields = clz.getDeclaredFields();
				JSONArray array = new JSONArray(json);
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					Object obj = clz.newInstance();
					JSONObject jsonObject = (JSONObject) array.get(i);
					for (Field f : fields) {
						Class<?>[] pType = new Class<?>[] { String.class };
						if (!f.getName().equals("serialVersionUID")) {
							Method method = clz.getDeclaredMethod(
									"set" + capitalize(f.getName()), pType);
							method.setAccessible(true);
							String data = jsonObject.getString(f.getName());
							if (!ValidateUtil.isEmpty(data)) {
								method.invoke(obj, data);
							}
						}
					}
					list.add(obj);
				}
				return list;
			}
			return null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Moves the first byte from the 'a' range to the 'A' range, e.g. "sign" becomes "Sign" for
	 * setSign; the rest of the name is kept as is.
	 */
	private static String capitalize(String value) {
		byte[] items = value.getBytes();
		items[0] = (byte) ((char) items[0] - 'a' + 'A');
		return new String(items);
	}

	/* 获取通讯录后的结果操作 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			/* 导入手机号成功 */
			if (resultCode == RESULT_OK && data != null) {
				Uri contactData = data.getData();
				// managedQuery ties the cursor to the activity lifecycle, so it is not closed
				// here.
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				if (cursor.moveToFirst()) {
					String phone = getPhoneFromContact(cursor);
					// Null means the contact has several numbers and a choice dialog is open, so
					// nothing is set here.
					if (null != phone) {
						// 判断电话号码的合法性
						if (PhoneUtils.isMobileNumber(ValidateUtil.cleanPhoneNumber(phone))) {
							// The cleaned number is used both for the check and for the input.
							phoneInput.setText(ValidateUtil.cleanPhoneNumber(phone));
						} else {
							phoneInput.setText("");
							showPhoneError();
						}
					}
				}
			}

			break;
		}
	}

	/**
	 * Returns "" when the contact has no number, the number when it has exactly one, and null
	 * after opening showPhoneSelectDialog when it has several. The loop overwrites phoneNum with
	 * each row, so with one row the result is that row.
	 */
	private String getPhoneFromContact(Cursor cursor) {
		String phoneNum = "";
		if (cursor == null) {
			return phoneNum;
		} else {
			int hasPhoneNumber = cursor.getInt(cursor
					.getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER));
			Cursor c = null;
			ArrayList<String> allNumber = new ArrayList<String>();
			if (hasPhoneNumber > 0) {
				// 取出联系人id
				String contactId = cursor.getString(cursor
						.getColumnIndex(BaseColumns._ID));
				// 根据联系人的ID获取此人的电话号码
				c = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?", new String[] { contactId }, null);
				// 方法一：只处理第一个号码
				if (c != null && c.moveToFirst()) {
					phoneNum = c.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				// 方法二：处理联系人的所有号码
				c.moveToFirst();
				while (!c.isAfterLast()) {
					phoneNum = c.getString(c
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					allNumber.add(phoneNum);
					c.moveToNext();
				}
				// 有超过一个号码的时候，弹出选择框，有且只有一个时候，直接跳回
				if (allNumber.size() > 1) {
					showPhoneSelectDialog(allNumber
							.toArray(new String[allNumber.size()]));
					return null;
				}
				if (null != c && !c.isClosed()) {
					c.close();
				}
				return phoneNum;
			}
		}
		return phoneNum;
	}

	/**
	 * 选择手机号
	 * 
	 * @param allNumber 联系人的所有号码
	 */
	private void showPhoneSelectDialog(String[] allNumber) {
		LayoutInflater layoutInflater = getLayoutInflater();
		// Lists the numbers through PhoneNumberAdapter, scaled by screen density; a tap is handled
		// by PhoneItemClickListener. The list and dialog are kept in fields rather than locals.
		View localView = layoutInflater.inflate(
				getLayoutId("ll_phone_numb_select"), null);
		phoneListView = (ListView) localView
				.findViewById(getViewId("ll_phone_numb_view"));
		phoneNumbers = Arrays.asList(allNumber);
		DisplayMetrics metric = new DisplayMetrics();
		metric = getResources().getDisplayMetrics();
		PhoneNumberAdapter adapter = new PhoneNumberAdapter(
				this, phoneNumbers,
				metric.density);
		phoneListView.setAdapter(adapter);
		phoneListView.setDivider(null);
		phoneListView.setOnItemClickListener(new PhoneItemClickListener(this));
		selectDialog = new Dialog(this,
				getStyleId("ll_accredit_popupwindow_Dialog"));
		selectDialog.setContentView(localView);
		selectDialog.show();
	}

	/**
	 * Queries products for the entered number, with spaces removed, and shows a loading message;
	 * the reply lands in the goods branch of onResponse, which resets and refills the buttons.
	 */
	final void requestGoods() {
		JSONObject jsonReq = new JSONObject();
		// 查询可售卖商品--交易码
		JsonUtil.put(jsonReq, "transcode", "2020");
		// 充值手机号
		JsonUtil.put(jsonReq, "mb_cust",
				phoneInput.getText().toString().replaceAll(" ", ""));
		JsonUtil.put(jsonReq, "oid_chn", "S");
		sendRequest(jsonReq, "正在加载中");
	}

	private void showLoading(String content) {
		// The message is applied only when the dialog is created.
		if (loadingDialog == null) {
			loadingDialog = LLLoadingProgressDialog.createDialog(this);
			loadingDialog.setMessage(content);
		}
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left attached to a destroyed activity.
		dismissLoading();
	}

	/* 不声明即抛出受检异常 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast targets an erased type parameter, so the original Throwable, checked or not, is
		// thrown unchanged without a throws clause. The RuntimeException return type lets callers
		// write throw sneakyThrow(e), so the compiler sees that path end.
		throw (T) thrown;
	}
}
