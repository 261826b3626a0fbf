/*
 * Shows a confirmation screen for a courier pickup order whose phone, region, address and company
 * arrive as intent extras. It submits the order on a background task and, on success, switches the
 * same screen into a success state. onCreate binds the action bar, looks up the views and only
 * then loads the intent data, because loadIntentData writes into views that checkAccountState
 * finds. The bottom button has two jobs: it submits while the confirm area is visible, and after
 * success it opens the order detail. submitTask holds the one submission in flight and is
 * cancelled on a new submit, on cancelling the loading dialog, and in onDestroy.
 */
package com.evrovan.valdatra.app.search.express_send;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.account.AccountBaseActivity;
import com.evrovan.valdatra.app.search.order.ExpressContact;
import com.evrovan.valdatra.app.search.order.ExpressOrder;
import com.evrovan.valdatra.app.search.order.PaymentInfo;
import com.evrovan.valdatra.app.search.order.OrderService;
import com.evrovan.valdatra.app.search.order.OrderServiceImpl;
import com.evrovan.valdatra.app.search.express_send.order.SendExpressOrderDetailActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class SendExpressConfirmActivity extends AccountBaseActivity {
	private View confirmArea;
	private TextView phoneView;
	private TextView addressView;
	private TextView companyView;
	private View companyIconView;
	private TextView bottomBtn;

	private View successArea;
	
	private OrderService orderService;
	private FrameLayout bottomBtnArea;
	private BackgroundTask<?> submitTask = null;
	private ValdatraActionBar actionBar;
	
	private String province;
	private String city;
	private String district;
	private String company;
	private String companyCode;
	private String phone;
	private String address;
	
	private String orderId;
	private String orderState;
	
	private long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_express_confirm_layout);
		hasPendingSync();
		// Finds every view and attaches the bottom button listener; loadIntentData depends on
		// these fields being set first.
		checkAccountState();
		loadIntentData(getIntent());
	}
	
	@Override
	public void onLoginRequired() {
		// Closes this screen and hands the passport service SendExpressActivity as the class to
		// start, rather than reopening this confirmation screen.
		finish();
		PassportService2 loadAccountManager = loadAccountManager();
		loadAccountManager.startAccountActivity(this, SendExpressActivity.class);
	}

	private PassportService2 loadAccountManager() {
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	@Override
	protected void onDestroy() {
		cancelSubmit();
		super.onDestroy();
	}
	
	private void loadIntentData(Intent intent) {
		phone = intent.getStringExtra("order_phone");
		province = intent.getStringExtra("order_province");
		city = intent.getStringExtra("order_city");
		// The key is read exactly as written here and must match the key the launching screen
		// puts.
		district = intent.getStringExtra("order_distruct");
		address = intent.getStringExtra("order_address");
		company = intent.getStringExtra("order_company");
		companyCode = intent.getStringExtra("order_company_code");
		// A missing icon extra yields 0.
		int companyIconRes = intent.getIntExtra("order_company_icon", 0);
		String fullAddress = city + district + address ;
		// The province is prefixed only when it differs from the city, so province "X" and city
		// "X" with district "D" give "XD" followed by the address, not "XXD" followed by the
		// address.
		if (!TextUtils.equals(province, city)) {
			fullAddress = province + fullAddress;
		}
		phoneView.setText(phone);
		addressView.setText(fullAddress);
		companyView.setText(company);
		companyIconView.setBackgroundResource(companyIconRes);
	}

	private void checkAccountState() {
		confirmArea = findViewById(R.id.send_express_confirm_area);
		phoneView = (TextView) findViewById(R.id.send_express_phone);
		addressView = (TextView) findViewById(R.id.send_express_address);
		companyView = (TextView) findViewById(R.id.send_express_company);
		companyIconView = findViewById(R.id.send_express_company_icon);
		successArea = findViewById(R.id.send_express_suc_area);
		bottomBtn = (TextView) findViewById(R.id.send_express_botton_btn);
		bottomBtnArea = (FrameLayout) findViewById(R.id.send_express_botton_btn_area);
		bottomBtnArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onConfirmClick();
			}
		});
	}

	private void hasPendingSync() {
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
	}
	
	private void onConfirmClick() {
		// 两次点击间隔时间太过短，去掉第二次点击
		long clickTime = System.currentTimeMillis();
		// Drops a click that comes within 500 ms of the last accepted click; clicks at 1000 ms and
		// 1300 ms keep only the first. Ignored clicks do not move lastClickTime.
		if (clickTime - lastClickTime < 500) {
			return;
		} else {
			lastClickTime = clickTime;
		}
		
		// The confirm area is hidden only by showOrderSuccess, so visibility tells whether the
		// order has already been placed.
		if (confirmArea.getVisibility() == View.VISIBLE) {
			PingbackService.getInst().increamentPingBackCount("YP_JKD_QRXD");
			submitOrder();
		} else {
			// Rebuilds the order from the intent fields plus the orderId and orderState stored by
			// onResult, so the detail screen can be opened without another request.
			ExpressContact report = new ExpressContact(companyCode, company, null, phone, province, city, district, address);
			ExpressOrder expressOrder = new ExpressOrder(orderId, orderState, null, null, report);
			SendExpressOrderDetailActivity.launch(this, expressOrder);
			finish();
		}
	}
	
	private void cancelSubmit() {
		if (submitTask != null) {
			submitTask.cancel(true);
			// Clearing the reference makes repeated calls from submit, dialog cancel and onDestroy
			// harmless.
			submitTask = null;
		}
	}
	
	private void submitOrder() {
		// Any earlier submission is cancelled so only one request is ever in flight.
		cancelSubmit();
		// Created on the first submit and reused for later ones.
		if (orderService == null) {
			orderService = new OrderServiceImpl();
		}
		submitTask = new BackgroundTask<PaymentInfo>() {
			@Override
			protected PaymentInfo doWork() throws Exception {
				return submit();
			}

			@Override
			protected void onCompletion(PaymentInfo result, Throwable error, boolean aborted) {
				onResult(result, error, aborted);
			}

			protected PaymentInfo submit() throws Exception {
				OrderService.OrderResponse response = orderService.submitOrder(companyCode, phone,
						province, city, district, address, getAccountName());
				// Any nonzero response code becomes a null result, which onResult reports as a
				// failure.
				PaymentInfo orderResult = response.code == 0 ? (PaymentInfo) response.data : null;
				return orderResult;
			}

			protected void onResult(PaymentInfo result, Throwable error, boolean aborted) {
				// Runs on every completion, including aborted ones, so the loading dialog never
				// stays up.
				dismissLoading();
				if (!aborted) {
					// A null result or a state of "error" shows a toast and leaves the confirm
					// area visible, so the user can tap again.
					if (result == null || TextUtils.equals(result.getState(), "error")) {
						showToast("提交订单失败，请稍后重试！");
						return;
					}
					// Kept so the post-success click can build the ExpressOrder for the detail
					// screen.
					orderId = result.getOrderId();
					orderState = result.getState();
					showOrderSuccess();
					PingbackService.getInst().increamentPingBackCount("YP_JKD_CGXD");
				}
			}
		};

		TaskExecutor.getInstance().execute(submitTask);
		// Cancelling this dialog cancels the task, which then completes as aborted and skips the
		// result handling.
		showLoading("正在提交发快递请求...", new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelSubmit();
			}
		});
	}

	private void showOrderSuccess() {
		// Hiding the confirm area is what switches the bottom button to its view-order branch.
		confirmArea.setVisibility(View.GONE);
		successArea.setVisibility(View.VISIBLE);
		bottomBtn.setText("查看订单");
		bottomBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.express_send_view_order, 0, 0 ,0);
	}
}
