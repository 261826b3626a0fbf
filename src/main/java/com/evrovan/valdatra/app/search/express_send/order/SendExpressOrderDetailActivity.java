/*
 * Shows one sent-express order and offers the single action its status allows. launch passes the
 * order both serialized and by id. onCreate binds the serialized copy at once, then loadOrder
 * fetches a fresh copy in the background and binds it again over the same views. bindOrder either
 * queries tracking traces when an express number exists, or lays out the status, times and note
 * and sets state to what the bottom button means. onActionClicked reads that state to dial
 * contactNumber or cancel the order, and a finished cancel reloads the order so the screen follows
 * the server.
 */
package com.evrovan.valdatra.app.search.express_send.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.account.AccountBaseActivity;
import com.evrovan.valdatra.app.search.order.ExpressContact;
import com.evrovan.valdatra.app.search.order.ExpressOrder;
import com.evrovan.valdatra.app.search.order.OrderService;
import com.evrovan.valdatra.app.search.order.OrderServiceImpl;
import com.evrovan.valdatra.app.search.express.ExpressDetailAdapter;
import com.evrovan.valdatra.app.search.express.history.ExpressHistoryDao;
import com.evrovan.valdatra.app.search.express.history.ExpressRecord;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteApi;
import com.evrovan.valdatra.app.search.express.remote.ExpressRemoteClient;
import com.evrovan.valdatra.app.search.express_send.util.ExpressCompanyHelper;
import com.evrovan.valdatra.app.ui.widget.ExpressLinkSpan;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.passport.PassportService2;

public class SendExpressOrderDetailActivity extends AccountBaseActivity{
	/**
	 * Created lazily by whichever of loadOrder or cancelOrder runs first, then shared by both.
	 */
	private OrderService orderService;
	
	private ImageView companyIcon;
	private TextView companyText;
	private TextView phoneText;
	private TextView addressText;
	
	private View statusIconView;
	private TextView statusText;
	private View orderTimeArea;
	private TextView createTimeText;
	private View cancelTimeArea;
	private TextView cancelTimeText;
	private View noteArea;
	private TextView noteText;
	
	private View buttonArea;
	private TextView bottomButton;
	
	private View noExpressNumberArea;
	private View expressNumberArea;
	private ListView statusList;
	private ExpressDetailAdapter statusAdapter;
	private LoadingEmptyTipView emptyTip = null;
	
	/**
	 * Id from the launching intent; both the load and the cancel request send it together with the
	 * account name.
	 */
	private String orderId;
	/**
	 * Null or empty values make onActionClicked show a toast instead of dialing.
	 */
	private String contactNumber;
	
	// what the bottom button does
	private int state;
	/**
	 * Declared final with constant initializers, these are constant variables, which is what lets
	 * updateActions use them as switch case labels.
	 */
	private final int stateNone = 0;
	private final int stateContactCompany = 1;
	private final int stateContactAgent = 2;
	private final int stateCancelable = 3;
	
	private ValdatraActionBar actionBar;
	
	/**
	 * The order must be non-null because its id is read here; the detail screen shows this copy
	 * until the fresh load returns.
	 */
	public static void launch(Context context, ExpressOrder order) {
		Intent intent = new Intent(context, SendExpressOrderDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_info", order);
		bundle.putString("order_id", order.id);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_express_orderinfo_layout);

		initActionBar();
		initViews();

		// Binding the intent's copy before loadOrder fills the screen immediately, and the network
		// result then rebinds the same views.
		readIntentOrder();
		
		loadOrder();
	}
	
	@Override
	public void onLoginRequired() {
		// Closes this screen and opens the account screen with this class as its target.
		finish();
		loadAccountManager().startAccountActivity(this,SendExpressOrderDetailActivity.class);
	}
	private PassportService2 loadAccountManager(){
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	/**
	 * Each field holds the running request of its kind, so starting a new one cancels the old one
	 * first.
	 */
	private BackgroundTask<?> loadTask = null;
	private BackgroundTask<?> cancelTask = null;
	private BackgroundTask<?> queryTask = null;
	@Override
	protected void onDestroy() {
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		if(cancelTask != null){
			cancelTask.cancel(true);
			cancelTask = null;
		}
		super.onDestroy();
	}
	
	private void readIntentOrder(){
		orderId = getIntent().getStringExtra("order_id");
		// A missing extra leaves the views as laid out until loadOrder returns.
		ExpressOrder order = (ExpressOrder) getIntent().getSerializableExtra("order_info");
		
		if(order != null){
			bindOrder(order);
		}
	}
	
	private void initViews() {
		companyIcon = (ImageView) findViewById(R.id.send_express_company_icon);
		companyText = (TextView) findViewById(R.id.send_express_detail_company);
		phoneText = (TextView) findViewById(R.id.send_express_phone);
		addressText = (TextView) findViewById(R.id.send_express_address);
		
		statusIconView = findViewById(R.id.send_express_myorder_item_status_icon);
		statusText = (TextView) findViewById(R.id.send_express_myorder_item_status);
		orderTimeArea = findViewById(R.id.send_express_detail_area_orderts);
		createTimeText = (TextView) findViewById(R.id.send_express_myorder_item_time_create);
		cancelTimeArea = findViewById(R.id.send_express_detail_area_cancelts);
		cancelTimeText = (TextView) findViewById(R.id.send_express_myorder_item_time_cancel);
		noteArea = findViewById(R.id.send_express_detail_area_note);
		noteText = (TextView) findViewById(R.id.send_express_myorder_item_note);
		
		buttonArea = findViewById(R.id.send_express_detail_area_btn);
		bottomButton = (TextView) findViewById(R.id.send_express_order_botton_btn);
		// The whole button area takes the click, not just the text.
		buttonArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionClicked();
			}
		});
		
		noExpressNumberArea = findViewById(R.id.send_express_detail_area_noexnumber);
		expressNumberArea = findViewById(R.id.send_express_detail_area_exnumber);
		statusList =(ListView) findViewById(R.id.search_express_detail_status_list);
		
		emptyTip = (LoadingEmptyTipView) findViewById(R.id.search_express_detail_status_empty_tip);
		// The empty tip is tied to the status list, and queryExpress and showExpress drive its
		// loading and empty states.
		emptyTip.setVgContentView(statusList);
	}
	
	/**
	 * Picks one of two layouts: a tracking list when the contact carries an express number,
	 * otherwise a status panel chosen by order.status.
	 */
	private void bindOrder(ExpressOrder order){
		ExpressContact expressContact = order.contact;
		// Contact fields are filled only when a contact is present, and a null contact also rules
		// out the tracking path below.
		if(expressContact != null){
			companyIcon.setBackgroundResource(ExpressCompanyHelper.getInstance().getCompanyIconRes(expressContact.company));
			companyText.setText(expressContact.company);
			phoneText.setText(expressContact.phone);
			addressText.setText(ExpressCompanyHelper.getInstance().buildFullAddress(expressContact));
		}
		// With an express number the status panel is left untouched and no action button is
		// offered; the traces come from queryExpress.
		if(expressContact != null && !TextUtils.isEmpty(expressContact.expressNumber)){
			noExpressNumberArea.setVisibility(View.GONE);
			expressNumberArea.setVisibility(View.VISIBLE);
			queryExpress(expressContact.expressNumber, expressContact.company);
			updateActions(stateNone);
		}else{
			// Shipped is the only status here that leads to the cancel action.
			if(TextUtils.equals("shipped", order.status)){
				statusIconView.setBackgroundResource(R.drawable.status_icon_wait);
				statusText.setText(R.string.send_express_order_status_wait);
				orderTimeArea.setVisibility(View.VISIBLE);
				cancelTimeArea.setVisibility(View.GONE);
				noteArea.setVisibility(View.GONE);
				createTimeText.setText(ExpressCompanyHelper.getInstance().formatOrderTime(order.createTime));
				updateActions(stateCancelable);
			}else if(TextUtils.equals("delivered", order.status)){
				statusIconView.setBackgroundResource(R.drawable.status_icon_success);
				statusText.setText(R.string.send_express_order_status_deliver);
				orderTimeArea.setVisibility(View.VISIBLE);
				cancelTimeArea.setVisibility(View.GONE);
				noteArea.setVisibility(View.GONE);
				createTimeText.setText(ExpressCompanyHelper.getInstance().formatOrderTime(order.createTime));
				// The agent number is looked up by company name; without a contact, contactNumber
				// keeps its previous value.
				if(expressContact != null){
					contactNumber = ExpressCompanyHelper.getInstance().getContact(expressContact.company);
				}
				updateActions(stateContactAgent);
			}else if(TextUtils.equals("canceled", order.status)){
				statusIconView.setBackgroundResource(R.drawable.status_icon_cancel);
				statusText.setText(R.string.send_express_order_status_cancel);
				orderTimeArea.setVisibility(View.VISIBLE);
				cancelTimeArea.setVisibility(View.VISIBLE);
				noteArea.setVisibility(View.GONE);
				createTimeText.setText(ExpressCompanyHelper.getInstance().formatOrderTime(order.createTime));
				cancelTimeText.setText(ExpressCompanyHelper.getInstance().formatOrderTime(order.cancelTime));
				updateActions(stateNone);
			}else if(TextUtils.equals("error", order.status) 
					|| TextUtils.equals("refunded", order.status)){
				statusIconView.setBackgroundResource(R.drawable.status_icon_fail);
				statusText.setText(R.string.send_express_order_status_error);
				orderTimeArea.setVisibility(View.VISIBLE);
				cancelTimeArea.setVisibility(View.GONE);
				noteArea.setVisibility(View.VISIBLE);
				createTimeText.setText(ExpressCompanyHelper.getInstance().formatOrderTime(order.createTime));
				if(expressContact != null){
					String note = getString(R.string.send_express_status_error_note);
					
					String company = expressContact.company;
					String contact = ExpressCompanyHelper.getInstance().getContact(company);
					// The note resource is a format string taking the contact first and the
					// company second.
					String totalStr = String.format(note, contact, company);
					
					SpannableStringBuilder builder = new SpannableStringBuilder(totalStr);
					ExpressLinkSpan linkSpan = new ExpressLinkSpan(Color.parseColor("#3caa00"), true, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							onActionClicked();
						}
					});
					// Only the contact inside the note becomes a link. For example, contact 400123
					// in the text "Call 400123 for Acme" gives start 5 and end 11. The text must
					// contain the contact for indexOf to give a usable start.
					int start = totalStr.indexOf(contact);
					int end  = start + contact.length();
					builder.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					noteText.setText(builder);
					// Without LinkMovementMethod the span would not receive taps.
					noteText.setMovementMethod(LinkMovementMethod.getInstance());
					
					// Stored so the inline link and the bottom button dial the same number.
					contactNumber = contact;
				}
				updateActions(stateContactCompany);
			}
		}
	}
	
	/**
	 * Stores the state before touching any views, so onActionClicked follows the last layout
	 * chosen.
	 */
	private void updateActions(int state){
		this.state = state;
		switch (state) {
		case stateNone:
			buttonArea.setVisibility(View.GONE);
			break;
		case stateContactCompany:
			buttonArea.setVisibility(View.VISIBLE);
			bottomButton.setText(R.string.send_express_order_contact_company);
			bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.express_detail_dial_call, 0, 0, 0);
			break;
		case stateContactAgent:
			buttonArea.setVisibility(View.VISIBLE);
			bottomButton.setText(R.string.send_express_order_contact_kuaidiyuan);
			bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.express_detail_dial_call, 0, 0, 0);			
			break;
		case stateCancelable:
			buttonArea.setVisibility(View.VISIBLE);
			bottomButton.setText(R.string.send_express_order_cancel);
			bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.express_detail_cancel_order, 0, 0, 0);			
			break;
		// Any value outside the four constants also hides the button.
		default:
			buttonArea.setVisibility(View.GONE);
			break;
		}
	}
	
	private void onActionClicked(){
		// Both contact states dial contactNumber, the company's contact, set in the delivered and
		// the error/refunded branches.
		if(state == stateContactAgent || state == stateContactCompany){
			if(!TextUtils.isEmpty(contactNumber)){
				DialUtil.dial(this, contactNumber);
			}else{
				showToast("抱歉，获取不到联系方式");
			}
		}else if(state == stateCancelable){
			// Counts the cancel tap before the request starts.
			PingbackService.getInst().increamentPingBackCount("YP_JKD_QXDD");
			cancelOrder();
		}
	}
	
	private void loadOrder(){
		showCancelableLoading("正在加载订单详情...");
		// Cancels any earlier load so only the newest response binds.
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if(orderService == null){
			orderService = new OrderServiceImpl();
		}
		loadTask = new BackgroundTask<ExpressOrder>(){

			@Override
			protected ExpressOrder doWork() throws Exception {
				return fetchOrder();
			}

			@Override
			protected void onCompletion(ExpressOrder result, Throwable error,
					boolean interrupted) {
				handleOrder(result, error, interrupted);
			}
			
			protected ExpressOrder fetchOrder() throws Exception{
				OrderService.OrderResponse response = orderService.getOrder(orderId, getAccountName());
				// A null response and a nonzero code both end as null, which handleOrder reports
				// with a toast.
				if(response != null && response.code == 0){
					return (ExpressOrder) response.data;
				}
				return null;
			}
			
			protected void handleOrder(ExpressOrder result, Throwable error,
					boolean interrupted){
				// The loading dialog is dismissed even when the task was interrupted, while
				// binding happens only for a completed run.
				dismissLoading();
				if(!interrupted){
					if(result == null){
						showToast("获取订单信息失败，请稍后重试...");
					}else{
						bindOrder(result);
					}
				}
			}
		};
		TaskExecutor.getInstance().execute(loadTask);
	}
	
	private void cancelOrder(){
		showCancelableLoading("正在取消该笔订单...");
		if(cancelTask != null){
			cancelTask.cancel(true);
			cancelTask = null;
		}
		
		if(orderService == null){
			orderService = new OrderServiceImpl();
		}
		
		cancelTask = new BackgroundTask<Boolean>(){
			@Override
			protected Boolean doWork() throws Exception {
				return fetchCancelResult();
			}

			@Override
			protected void onCompletion(Boolean result, Throwable error,
					boolean interrupted) {
				handleResult(result, error, interrupted);
			}

			protected Boolean fetchCancelResult() throws Exception{
				OrderService.OrderResponse response = orderService.cancelOrder(orderId, getAccountName());
				// Success means a response with code 0; anything else maps to false.
				if(response != null && response.code == 0){
					return true;
				}
				return false;
			}
			
			protected void handleResult(Boolean result, Throwable error,
					boolean interrupted){
				dismissLoading();
				if(!interrupted){
					// A failure shows a toast, yet the order is reloaded either way so the status
					// and button reflect the server.
					if(result == null || !result){
						showToast("抱歉，无法取消该订单");
					}
					loadOrder();
				}
			}
		};
		TaskExecutor.getInstance().execute(cancelTask);
	}
	
	private void queryExpress(final String expressNumber, final String company){
		// The loading tip covers the status list until showExpress replaces it.
		emptyTip.showLoading("正在查询...");
		if(queryTask != null){
			queryTask.cancel(true);
			queryTask = null;
		}
		// The adapter is created once and reused by later queries.
		if(statusAdapter == null){
			statusAdapter = new ExpressDetailAdapter();
			statusList.setAdapter(statusAdapter);
		}
		queryTask = new BackgroundTask<ExpressRecord>(){
			@Override
			protected ExpressRecord doWork() throws Exception {
				return fetchExpress();
			}
			@Override
			protected void onCompletion(ExpressRecord result, Throwable error,
					boolean interrupted) {
				handleResult(result, error, interrupted);
			}

			protected ExpressRecord fetchExpress() throws Exception {
				ExpressRemoteApi.ExpressQueryResult result = ExpressRemoteClient.getInstance().queryExpressDetail(expressNumber, company, "user");
				
				// Only status 1 yields the record; any other status becomes null, which
				// showExpress renders as empty.
				if(result.status == 1){
					return result.record;
				}
				
				return null;
			}
			protected void handleResult(ExpressRecord result, Throwable error,
					boolean interrupted){
				if(!interrupted){
					showExpress(result);
					// The result is handed to the history store as it came, including null.
					ExpressHistoryDao.getInstance().saveRecord(result);
				}
			}
		};
		TaskExecutor.getInstance().execute(queryTask);
	}
	
	private void showExpress(ExpressRecord result){
		if(result != null){
			statusAdapter.setItems(result.getTraces());
			statusAdapter.notifyDataSetChanged();
			// A record with no traces shows the empty tip, the same as no record at all.
			if(statusAdapter.getCount() == 0){
				emptyTip.showEmpty();
			}else{
				emptyTip.hideAll();
			}
		}else{
			emptyTip.showEmpty();
		}
	}
	
	private void initActionBar(){
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
	}
}
