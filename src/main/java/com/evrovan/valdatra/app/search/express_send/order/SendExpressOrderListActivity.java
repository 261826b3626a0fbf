/*
 * Lists the signed-in account's sent-express orders and opens the detail screen for a tapped row.
 * Orders are fetched in a BackgroundTask on every onResume, so returning from the detail screen,
 * for instance after a cancel, refreshes the list. The fetch result drives both the empty tip and
 * SendExpressOrderAdapter.
 */
package com.evrovan.valdatra.app.search.express_send.order;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.account.AccountBaseActivity;
import com.evrovan.valdatra.app.search.order.ExpressOrder;
import com.evrovan.valdatra.app.search.order.OrderService;
import com.evrovan.valdatra.app.search.order.OrderServiceImpl;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.List;

public class SendExpressOrderListActivity extends AccountBaseActivity implements OnItemClickListener{

	private SendExpressOrderAdapter adapter;
	private ListView listView;
	private View contentView;
	private LoadingEmptyTipView emptyTip;
	private ValdatraActionBar actionBar;
	
	private OrderService orderService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_express_myorder_layout);
		initActionBar();
		initViews();
	}

	@Override
	public void onLoginRequired() {
		finish();
		loadAccountManager().startAccountActivity(this,SendExpressOrderListActivity.class);
	}
	private PassportService2 loadAccountManager(){
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes the list each time the screen comes
		// back to the front.
		loadOrders();
	}
	/**
	 * Holds the running fetch so a new load or onDestroy can cancel it.
	 */
	private BackgroundTask<?> loadTask = null;
	@Override
	protected void onDestroy() {
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		super.onDestroy();
	}

	private void initViews(){
		listView = (ListView) findViewById(R.id.send_express_order_list);
		adapter = new SendExpressOrderAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		contentView = findViewById(R.id.content_view);
		emptyTip = (LoadingEmptyTipView) findViewById(R.id.empty_tip);
		// The empty tip overlays the whole content view, not just the list.
		emptyTip.setVgContentView((ViewGroup) contentView);
	}
	
	private void loadOrders() {
		emptyTip.showLoading("正在加载订单列表...");
		// A resume during a running fetch cancels that fetch and starts a new one.
		if(loadTask != null){
			loadTask.cancel(true);
			loadTask = null;
		}
		if(orderService == null){
			orderService = new OrderServiceImpl();
		}
		loadTask = new BackgroundTask<List<ExpressOrder>>(){

			@Override
			protected List<ExpressOrder> doWork() throws Exception {
				return fetchOrders();
			}

			@Override
			protected void onCompletion(List<ExpressOrder> result,
					Throwable error, boolean interrupted) {
				handleOrders(result, error, interrupted);
			}
			
			protected List<ExpressOrder> fetchOrders() throws Exception{
				OrderService.OrderResponse response = orderService.getOrders(getAccountName());
				// Code 0 means success; any other code becomes null and leads to the failure
				// message.
				if(response.code == 0){
					return (List<ExpressOrder>) response.data;
				}
				return null;
			}
			
			protected void handleOrders(List<ExpressOrder> result,
					Throwable error, boolean interrupted){
				// An interrupted load replaces the loading tip with the empty state.
				if(interrupted){
					emptyTip.showEmpty();
				}else{
					if(result == null){
						showToast("获取订单列表失败，请稍后重试！");
						emptyTip.setDetail("获取订单列表失败\n请稍后重试！");
						emptyTip.showEmpty();
					}else{
						// Zero orders is reported as empty history, which is distinct from a
						// failed fetch.
						if(result.size() <= 0){
							emptyTip.showEmpty();
							showToast("暂无订单历史");
						}else{
							emptyTip.hideAll();
							// The adapter only takes the reference, hence the explicit
							// notifyDataSetChanged.
							adapter.setOrders(result);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		};
		TaskExecutor.getInstance().execute(loadTask);
	}
	
	private void initActionBar(){
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes straight into the adapter's list, so the tapped row's order goes to
		// the detail screen, which also reloads it by id.
		ExpressOrder order = (ExpressOrder) adapter.getItem(position);
		SendExpressOrderDetailActivity.launch(this, order);
	}
}
