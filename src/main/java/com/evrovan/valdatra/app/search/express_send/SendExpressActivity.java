/*
 * Collects a phone number, pickup region, address detail and courier for an express pickup order,
 * then passes them to SendExpressConfirmActivity. onCreate binds the views, starts background
 * loads of phone history and the courier list, and asks the location service for the current
 * address; the callbacks and the region and courier picker results fill the shared province, city,
 * district and company fields. updateSubmitState is called after each such change, so the order
 * button stays disabled until couriers are loaded and every required input has text. Each submit
 * writes the number, region, courier and address detail to ExpressHistoryCache, and the next visit
 * reads them back to prefill the history menus and the courier.
 */
package com.evrovan.valdatra.app.search.express_send;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.region.RegionListActivity;
import com.evrovan.valdatra.app.search.account.AccountBaseActivity;
import com.evrovan.valdatra.app.search.order.AuthToken;
import com.evrovan.valdatra.app.search.order.ExpressProduct;
import com.evrovan.valdatra.app.search.order.OrderService;
import com.evrovan.valdatra.app.search.order.OrderServiceImpl;
import com.evrovan.valdatra.app.search.express_send.util.ExpressCompanyHelper;
import com.evrovan.valdatra.app.search.express_send.util.ExpressHistoryCache;
import com.evrovan.valdatra.app.search.express_send.company.CompanyListActivity;
import com.evrovan.valdatra.app.search.express_send.company.CompanyListAdapter;
import com.evrovan.valdatra.app.search.express_send.order.SendExpressOrderListActivity;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgEditTextInput;
import com.evrovan.valdatra.app.ui.widget.SlgMenuContainer;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.location.AddressCallback;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendExpressActivity extends AccountBaseActivity implements OnClickListener, NetworkChangeListener {
	
	/**
	 * One row of the phone history menu: number holds the digits used for prefix matching, display
	 * the formatted form shown in the row, and identity the label beside it, either the
	 * bound-number label or the region that getNumberRegion returns.
	 */
	private class HistoryEntry{
		String number;
		String display;
		String identity;
		
		public HistoryEntry(String number, String display, String identity) {
			super();
			this.number = number;
			this.display = display;
			this.identity = identity;
		}
	}
	
	private ValdatraActionBar actionBar;
	
	private SlgEditTextInput phoneInput;
	private SlgEditTextInput addressInput;
	private SlgEditTextInput addressDetailInput;
	private SlgEditTextInput companyInput;
	private Button orderButton;
	
	/**
	 * Region parts of the pickup address; locate, the region picker, a region history row and
	 * submitOrder each overwrite them, and submitOrder sends whatever they hold last.
	 */
	private String province;
	private String city;
	private String district;
	/**
	 * Key that saveOrderInfo uses to store the typed address detail, and that locate uses to read
	 * it back; built by joining town, street and number with no separator.
	 */
	private String fullAddress; //address in accurate position
	
	private String company;
	private int companyIcon;
	/**
	 * Courier name, icon resource and code sent with the order; they come from the cached last
	 * courier, the loaded list, or the CompanyListActivity result, where a missing icon extra
	 * becomes 0.
	 */
	private String companyCode;
	
	private OrderService companyRepository;
	private List<ExpressProduct> companies;
	/**
	 * Set once the phone history task completes; until then filterHistory returns an empty list,
	 * so the number menu shows no rows.
	 */
	private boolean historyLoaded = false;
	private BackgroundTask<?> companyTask = null;
	private boolean companiesLoaded = false;
	private AtomicBoolean initialized = new AtomicBoolean(false); // set when a login is required, so setup is skipped

	private SlgMenuContainer numberHistoryMenu;
	private SlgMenuContainer regionHistoryMenu;
	
	private List<HistoryEntry> historyEntries;
	private List<String> regionHistories;
	/**
	 * Time in milliseconds of the last accepted submit, used by submitOrder to ignore repeats
	 * within 500 ms.
	 */
	private long lastSubmitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_express_layout);
		// Setup runs only while initialized is false; onLoginRequired sets it and then finishes
		// the activity. initHistoryMenus must come before the loads because their listeners and
		// callbacks use the menus. The first loadAccountManager call can only show the cached
		// courier name, since no courier list exists yet.
		if (!initialized.get()) {
			initActionBar();
			bindViews();
			initHistoryMenus();
			loadPhoneHistory();
			loadRegionHistory();
			locate();
			fillPhoneNumber();
			loadCompanies();
			loadAccountManager();
			updateSubmitState();
			hasPendingSync();
		}
	}
	
	@Override
	protected void onPause() {
		// Menus are hidden here so none stays open over the screen when it comes back; the null
		// checks cover a pause after setup was skipped.
		if(numberHistoryMenu != null) {
			numberHistoryMenu.hide();
		}
		if(regionHistoryMenu != null) {
			regionHistoryMenu.hide();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling the courier task makes onLoaded skip its result, so no toast appears and no
		// fields are set after the screen has gone.
		if (companyTask != null){
			companyTask.cancel(true);
			companyTask = null;
		}
		unregisterNetworkListener();
		super.onDestroy();
	}

	@Override
	public void onLoginRequired() {
		initialized.set(true);
		// Opens the account screen with this class as the target before this instance finishes.
		checkAccountState().startAccountActivity(this, SendExpressActivity.class);
		finish();
	}
	
	private PassportService2 checkAccountState(){
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	/**
	 * Despite the name, this only registers for network changes. A reconnect reloads the companies
	 * and locates again while no address has been entered. The listener is removed in onDestroy.
	 */
	private void hasPendingSync(){
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);
		networkMonitor.addListener(this);
	}
	
	private void unregisterNetworkListener(){
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);
		networkMonitor.removeListener(this);
	}
	
	@Override
	public void onNetworkChanged(NetworkState state) {
		if(state.isConnected()){
			loadCompanies();
			// Only relocates when both address fields are empty, because locate clears them and
			// would otherwise wipe what the user entered.
			if (addressInput.isInputEmpty() && addressDetailInput.isInputEmpty()){
				locate();
			}
		}
	}
	
	private void fillPhoneNumber(){
		// Prefills with the bound account number from getAccountHint, the same value
		// loadPhoneHistory puts first in the history menu.
		String number = getAccountHint();
		phoneInput.setText(number);
	}
	
	private void bindViews(){
		phoneInput = (SlgEditTextInput) this
				.findViewById(R.id.send_express_phone_number);
		addressInput = (SlgEditTextInput) this
				.findViewById(R.id.send_express_edit_address);
		addressDetailInput = (SlgEditTextInput) this
				.findViewById(R.id.send_express_edit_address_detail);
		companyInput = (SlgEditTextInput)this.findViewById(R.id.send_express_item_company);
		companyInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Clicks are ignored until the courier list has loaded, because openCompanyList
				// iterates over companies.
				if (companiesLoaded){
					openCompanyList();
				}
			}
		});
		companyInput.setArrowVisibility(View.VISIBLE);
		
		bindInputListeners();
		bindAddressViews();
		
		orderButton = (Button) this.findViewById(R.id.send_express_order);
		orderButton.setOnClickListener(this);
		
		findViewById(R.id.send_express_outer).setOnClickListener(this);
	}
	
	private void bindAddressViews(){
		addressInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				openRegionList();
			}
		});
		
		addressInput.setRegionHistoryClick(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The region history button closes the keyboard and the number menu, so only one
				// menu is open at a time.
				hideKeyboard();
				regionHistoryMenu.toggle(regionHistories);
				numberHistoryMenu.hide();
			}
		});
	}
	
	private void bindInputListeners(){
		phoneInput.setInputListener(new SlgEditTextInput.InputListener() {
			
			@Override
			public void onNumberChanged(String number) {
				// A valid number collapses the menu and keyboard; any other text reopens the
				// history, filtered by the digits typed so far.
				if (phoneInput.isValidPhoneNumber()){
					numberHistoryMenu.hide();
					phoneInput.clearFocus();
					hideKeyboard();
				}else{
					showNumberHistory();
				}
				updateSubmitState();
			}
			
			@Override
			public void onFocusChanged(boolean active) {
				// Gaining focus shows the number history; losing it hides the keyboard and the
				// menu.
				if(active) {
					showNumberHistory();
				} else {
					hideKeyboard();
					numberHistoryMenu.hide();
				}
			}
		});
		
		addressDetailInput.setInputListener(new SlgEditTextInput.InputListener() {
			
			@Override
			public void onNumberChanged(String text) {
				// Only a text change matters here, because it can change whether the order button
				// is enabled.
				updateSubmitState();
			}
			
			@Override
			public void onFocusChanged(boolean hasFocus) {
			}
		});
	}
	
	private void updateSubmitState(){
		// The courier field is not checked because loadAccountManager always fills a courier once
		// companies are loaded.
		if (!companiesLoaded || phoneInput.isInputEmpty() || addressInput.isInputEmpty() || addressDetailInput.isInputEmpty()){
			orderButton.setEnabled(false);
		}else{
			orderButton.setEnabled(true);
		}
	}

	private void loadCompanies(){
		// Any running load is cancelled first, so a reconnect that calls this again leaves a
		// single task writing companies.
		if (companyTask != null){
			companyTask.cancel(true);
			companyTask = null;
		}
		
		// The repository is created lazily and then reused by later reloads.
		if(companyRepository == null){
			companyRepository = new OrderServiceImpl();
		}
	
		// The loading message stays up until onLoaded dismisses it, which happens on success,
		// failure and cancel.
		showCancelableLoading("正在获取快递公司列表...");
		companyTask = new BackgroundTask<List<ExpressProduct>>() {

			@Override
			protected List<ExpressProduct> doWork() throws Exception {
				return fetchCompanies();
			}

			@Override
			protected void onCompletion(List<ExpressProduct> result, Throwable error,
					boolean cancelled) {
				onLoaded(result, error, cancelled);
			}

			@SuppressWarnings("unchecked")
			protected List<ExpressProduct> fetchCompanies() throws Exception{
				// Returns null unless a products call answers with code 0, so onLoaded treats
				// every other code as a failure.
				List<ExpressProduct> result = null;
				OrderService.OrderResponse loadResponse = companyRepository.getProducts(getAccountName());
				if (loadResponse.code == 0){
					result = new ArrayList<ExpressProduct>();
					List<ExpressProduct> rawCompanies = (List<ExpressProduct>) loadResponse.data;
					for (ExpressProduct company : rawCompanies){
						result.add(company);
					}
				} else if (loadResponse.code == 42) { //need to login
					// On code 42 the stored token is refreshed, the new user id and tokens are
					// stored through onAccountInfo, and the products call is retried exactly once;
					// a failed refresh calls onLoginRequired instead of retrying.
					OrderService.OrderResponse response = companyRepository.refreshToken(getAccountToken());
					if (response.code == 0){
						AuthToken accountInfo = (AuthToken) response.data;
						onAccountInfo(accountInfo.getUserId(), accountInfo.getRefreshToken(), accountInfo.getToken());
						loadResponse = companyRepository.getProducts(getAccountName());
						if (loadResponse.code == 0){
							result = new ArrayList<ExpressProduct>();
							List<ExpressProduct> rawCompanies = (List<ExpressProduct>) loadResponse.data;
							for (ExpressProduct company : rawCompanies){
								result.add(company);
							}
						}
					}else{
						onLoginRequired();
					}
				}
				
				return result;
			}
			
			protected void onLoaded(List<ExpressProduct> result, Throwable error, boolean canceled){
				dismissLoading();
				if (!canceled){
					// A null or empty list counts as a failure and shows a toast; a non-empty list
					// marks couriers as loaded, reselects the courier against it, re-evaluates the
					// order button and passes the list to ExpressCompanyHelper.saveContacts.
					if (result != null && result.size() > 0){
						companies = result;
						companiesLoaded = true;
						loadAccountManager();
						updateSubmitState();
						
						ExpressCompanyHelper.getInstance().saveContacts(result);
					} else {
						showToast("获取快递公司列表失败，请稍后重试！");
					}
				}
			}
		};
		
		TaskExecutor.getInstance().execute(companyTask);
	}
	
	protected void loadAccountManager() {
		// Starts from the last courier used in a submitted order, as stored by saveOrderInfo.
		company = ExpressHistoryCache.getInstance().getLastExpress();
		if (!TextUtils.isEmpty(company)){
			companyInput.setText(company);
		}
		
		// Once the list exists, the cached name is matched against it to find its code. For
		// example, if the cached name is not in the list, or nothing is cached, the first courier
		// in the list is chosen and shown. The icon is looked up by the final name in either case.
		if (companiesLoaded && companies != null){
			boolean match = false;
			for (ExpressProduct item : companies){
				if(TextUtils.equals(item.name, company)){
					match = true;
					companyCode = item.code;
					break;
				}
			}
			if (!match){
				company = companies.get(0).name;
				companyCode = companies.get(0).code;
				companyInput.setText(company);
			}
			
			companyIcon = ExpressCompanyHelper.getInstance()
					.getCompanyIconRes(company);
		}
	}

	private void loadPhoneHistory(){
		// A new list replaces the old one, so after clearing the history the rows are rebuilt from
		// the cache.
		historyEntries = new ArrayList<SendExpressActivity.HistoryEntry>();
		BackgroundTask<Boolean> loader = new BackgroundTask<Boolean>() {

			@Override
			protected Boolean doWork() throws Exception {
				return fetchPhoneHistory();
			}

			@Override
			protected void onCompletion(Boolean result, Throwable error,
					boolean cancelled) {
				onPhoneHistoryLoaded(result, error, cancelled);
			}
			
			protected Boolean fetchPhoneHistory() throws Exception{
				String hint = getAccountHint();
				// The bound account number comes first with a fixed label, and cached numbers
				// equal to it are skipped below so it is never listed twice.
				if(!TextUtils.isEmpty(hint)){
					historyEntries.add(new HistoryEntry(hint, SlgEditTextInput.formatPhoneNumber(hint), "绑定号码"));
				}
				
				for (String item : ExpressHistoryCache.getInstance().getNumberHistory()){
					if (!item.equals(hint)){
						historyEntries.add(new HistoryEntry(item, SlgEditTextInput.formatPhoneNumber(item), SlgEditTextInput.getNumberRegion(item)));
					}
				}
				return true;
			}
			
			protected void onPhoneHistoryLoaded(Boolean result, Throwable error, boolean cancelled){
				// Set on every completion, including an error or a cancel, so filtering then works
				// on whatever entries were added.
				historyLoaded = true;
			}
		};
		
		TaskExecutor.getInstance().execute(loader);
	}

	private void loadRegionHistory(){
		regionHistories = ExpressHistoryCache.getInstance().getRegionHistory();
		// With no region history the field shows its picker arrow; otherwise it shows the history
		// button instead.
		if (regionHistories.size() <= 0){
			addressInput.setArrowVisibility(View.VISIBLE);
			addressInput.setRegionHistoryVisibility(View.GONE);
		}else{
			addressInput.setArrowVisibility(View.GONE);
			addressInput.setRegionHistoryVisibility(View.VISIBLE);
		}
	}
	
	private void locate() {
		// The field is not clickable while locating and becomes clickable again in the callback,
		// so the region picker cannot be opened while a location result is pending.
		addressInput.setClickable(false);
		addressInput.setHint("正在定位...");
		addressInput.clearText();
		addressDetailInput.clearText();
		LocationService.getInstance().addAddressCallback(new AddressCallback() {
			@Override
			public void onAddressResolved(final String province, final String city,
					final String area, final String district, final String town, final String street, final String number) {
				
				// The region is filled only when province, city and district are all present,
				// joined by single spaces, the same format submitOrder splits and saveOrderInfo
				// stores.
				if(province != null && city != null && district != null) {
					final String location = province + " " + city + " " + district;
					addressInput.setText(location);
					SendExpressActivity.this.province = province;
					SendExpressActivity.this.city = city;
					SendExpressActivity.this.district = district;
				} else {
					addressInput.setHint("定位失败");
				}
				
				// When the exact position is known, any address detail previously saved for it is
				// restored; setCanClear is switched off only while that text is set.
				if(town != null && street != null && number != null) {
					SendExpressActivity.this.fullAddress = town + street + number;
					String lastAddressDetail = ExpressHistoryCache.getInstance().getValue(fullAddress);
					addressDetailInput.setCanClear(false);
					addressDetailInput.setText(lastAddressDetail);
					addressDetailInput.setCanClear(true);
				}
				
				addressInput.setClickable(true);
				updateSubmitState();
			}
		});
	}
	
	/**
	 * Prefix match on the raw digits; for example "138" keeps "13812345678" but not "13912345678".
	 * An empty input keeps every entry.
	 */
	private List<HistoryEntry> filterHistory(String number){
		List<HistoryEntry> filtered = new ArrayList<SendExpressActivity.HistoryEntry>();
		if (historyLoaded){
			for (HistoryEntry item : historyEntries){
				if (item.number.startsWith(number)){
					filtered.add(item);
				}
			}
		}
		
		return filtered;
	}
	
	private void showNumberHistory(){
		String number = phoneInput.getNumber();
		List<HistoryEntry>filtered = filterHistory(number);
		
		numberHistoryMenu.show(filtered);
		regionHistoryMenu.hide();
	}
	
	private void initHistoryMenus(){
		numberHistoryMenu = (SlgMenuContainer) findViewById(R.id.send_express_number_history_menu);
		numberHistoryMenu.setItemListener(new SlgMenuContainer.MenuItemListener() {
			@Override
			public void bindItem(Object item, View view) {
				TextView number = (TextView) view.findViewById(R.id.charge_phone_menu_number);
				TextView identity = (TextView) view.findViewById(R.id.charge_phone_menu_identity);
				HistoryEntry entry = (HistoryEntry)item;
				number.setText(entry.display);
				identity.setText(entry.identity);
			}
			
			@Override
			public void onItemClick(View view) {
				// The digits are taken from the formatted display text, because the input expects
				// a plain number.
				phoneInput.setText(SlgEditTextInput.extractDigits(((HistoryEntry)view.getTag()).display.toString()));
				phoneInput.clearFocus();
				hideKeyboard();
			}
			
			@Override
			public void onClearClick(View paramView) {
				// Clearing empties the cache, and reloading rebuilds the list with only the bound
				// account number.
				ExpressHistoryCache.getInstance().clearNumberHistory();
				loadPhoneHistory();
			}
		});
		regionHistoryMenu = (SlgMenuContainer) findViewById(R.id.send_express_region_history_menu);
		regionHistoryMenu.setItemListener(new SlgMenuContainer.MenuItemListener() {
			@Override
			public void bindItem(Object item, View view) {
				TextView region = (TextView) view.findViewById(R.id.history_menu_region);
				TextView address = (TextView) view.findViewById(R.id.history_menu_address);
				String rawRegion = (String) item;
				// Region history entries use the format written by saveOrderInfo, "province city
				// district" then a newline then the detail; entries without a newline are left
				// unfilled.
				String[] temp = rawRegion.split("\n");
				if(temp.length > 1) {
					region.setText(temp[0]);
					address.setText(temp[1]);
					
					// Binding also writes each row's region parts into province, city and
					// district, so after the menu is drawn they hold the values of the last row
					// bound.
					temp = temp[0].split(" ");
					province = temp[0];
					city = temp[1];
					district = temp[2];
				}
			}
				
			@Override
			public void onItemClick(View view) {
				// The clicked row carries its raw entry as the view tag; its two halves fill the
				// region field and the detail field.
				String rawRegion = (String) view.getTag();
				String[] temp = rawRegion.split("\n");
				if(temp.length > 1) {
					addressInput.setText(temp[0]);
					addressDetailInput.setText(temp[1]); 
				}
				
			}
			
			@Override
			public void onClearClick(View paramView) {
				ExpressHistoryCache.getInstance().clearRegionHistory();
				loadRegionHistory();
			}
		});
		
		regionHistoryMenu.setMenuSwitchListener(new SlgMenuContainer.MenuSwitchListener() {
			@Override
			public void onShow() {
				// The region field's focus follows the menu, gaining focus when the menu opens and
				// losing it when the menu closes.
				addressInput.requestInputFocus();
			}
			
			@Override
			public void onHide() {
				addressInput.clearFocus();
			}
		});
	}
	
	private void initActionBar(){
		actionBar = (ValdatraActionBar) findViewById(R.id.action_bar);
		// The right-hand button opens the order list, and the back action uses the same slide
		// animation as the hardware back key in onKeyDown.
		actionBar.bindActivity(null, this);
		actionBar.addRightButton(R.drawable.navigation_sendexpress_myorder_bg, new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SendExpressActivity.this, SendExpressOrderListActivity.class);
				startActivity(intent);
			}
		});
		actionBar.setBackAction(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				hideKeyboard();
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The phone input's window token is used because it is the field that opens the keyboard;
		// before bindViews has run there is nothing to hide.
		if (imm != null && phoneInput != null) {
			imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
		}
	}
	
	private void submitOrder(){
		long cur = System.currentTimeMillis();
		// Debounce: with a submit accepted at 1000 ms, a click at 1300 ms is ignored and one at
		// 1600 ms goes through.
		if (cur - lastSubmitTime < 500){
			return;
		}
		lastSubmitTime = cur;
		
		// The pingback counter is incremented for every accepted click, before validation, so
		// failed attempts are counted too.
		PingbackService.getInst().increamentPingBackCount("YP_JKD_XD");
		String phoneNumber = phoneInput.getNumber();
		String address = addressInput.getText();
		String addressDetail = addressDetailInput.getText();
		if (TextUtils.isEmpty(phoneNumber)){
			showToast("手机号不能为空");
			return;
		}else if (TextUtils.isEmpty(addressDetail) || TextUtils.isEmpty(address)){
			showToast("取件地址不能为空");
			return;
		}else{
			try{
				// The region text is split on spaces into province, city and district; with fewer
				// than three parts the exception is swallowed, so fields set before the failure
				// change and the rest keep their earlier values.
				String[] fields = address.split(" ");
				province = fields[0];
				city = fields[1];
				district = fields[2];
			}catch(Exception e){
				e.printStackTrace();
			}
			
			Intent intent = new Intent(this, SendExpressConfirmActivity.class);
			intent.putExtra("order_phone", phoneNumber);
		
			intent.putExtra("order_province", province);
			intent.putExtra("order_city", city);
			intent.putExtra("order_distruct", district);
			intent.putExtra("order_address", addressDetail);
			intent.putExtra("order_company", company);
			intent.putExtra("order_company_icon", companyIcon);
			intent.putExtra("order_company_code", companyCode);
			
			startActivity(intent);
			
			//save info
			saveOrderInfo(addressDetail, phoneNumber);
		}
	}

	private void saveOrderInfo(String addressDetail, String phoneNumber) {
		// The saved region entry uses the newline format that the region history menu splits back
		// apart.
		ExpressHistoryCache.getInstance().addRegion(province + " " + city + " " + district + "\n" + addressDetail);
		ExpressHistoryCache.getInstance().addNumber(phoneNumber);
		ExpressHistoryCache.getInstance().setLastExpress(company);
		// The detail is stored under the located position only when it differs from that key, so
		// locate can restore it on the next visit.
		if(!TextUtils.equals(fullAddress, addressDetail)) {
			ExpressHistoryCache.getInstance().putValue(fullAddress, addressDetail);
		}
	}

	private void openCompanyList(){
		Intent intent = new Intent(this, CompanyListActivity.class);
		List<CompanyListAdapter.CompanyItem> companyItems = new ArrayList<CompanyListAdapter.CompanyItem>();
		// Each courier becomes a serializable item with its icon looked up by name; the current
		// choice is passed along so the list can show it.
		for (ExpressProduct c : companies){
			CompanyListAdapter.CompanyItem item = new CompanyListAdapter.CompanyItem(c.name, ExpressCompanyHelper.getInstance().getCompanyIconRes(c.name),
					c.code);
			
			companyItems.add(item);
		}
		
		Bundle extras = new Bundle();
		extras.putSerializable("company_list", (Serializable)companyItems);
		extras.putString("choose_company", company);
		intent.putExtras(extras);
		
		startActivityForResult(intent, 101);
	}
	
	private void openRegionList(){
		Intent intent = new Intent(this, RegionListActivity.class);
		// The current region parts go to the picker so it can open on them; the result comes back
		// under request code 100.
		intent.putExtra("choose_region_province", province);
		intent.putExtra("choose_region_city", city);
		intent.putExtra("choose_region_district", district);
		
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 100){
			// On RESULT_OK the picked region replaces the field text in the same space-joined
			// format. A result code of 100 from the region list triggers a new location lookup
			// instead.
			if (resultCode == RESULT_OK){
				if (data != null){
					province = data.getStringExtra("choose_region_province");
					city = data.getStringExtra("choose_region_city");
					district = data.getStringExtra("choose_region_district");
					String text = province + " " + city + " " + district;
					addressInput.setText(text);
					updateSubmitState();
				}
			}else if (resultCode == 100){
				locate();
			}
		} else if (requestCode == 101){
			// A courier result is applied only with RESULT_OK and data; the icon falls back to 0
			// when the extra is missing.
			if (resultCode == RESULT_OK && data != null){
				company = data.getStringExtra("choose_company");
				companyIcon = data.getIntExtra("choose_company_icon", 0);
				companyCode = data.getStringExtra("choose_company_code");
				
				companyInput.setText(company);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open history menu. Only when no menu is showing does it
		// finish with the slide animation. The super call runs only when no menu was closed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (numberHistoryMenu.isShowing()) {
				numberHistoryMenu.hide();
				return true;
			}else if(regionHistoryMenu.isShowing()){
				regionHistoryMenu.hide();
				return true;
			} else {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		switch(id){
		case R.id.send_express_order:
			// Menus are hidden and focus cleared before submitting, so focus-change listeners run
			// before the inputs are read.
			numberHistoryMenu.hide();
			regionHistoryMenu.hide();
			
			addressDetailInput.clearFocus();
			phoneInput.clearFocus();
			submitOrder();
			break;
		case R.id.send_express_outer:
		// A click on the outer layout, or on any other view with this listener, hides both menus
		// and removes focus from the inputs.
		default:
			addressDetailInput.clearFocus();
			phoneInput.clearFocus();
			numberHistoryMenu.hide();
			regionHistoryMenu.hide();
			break;
		}
		
	}
}
