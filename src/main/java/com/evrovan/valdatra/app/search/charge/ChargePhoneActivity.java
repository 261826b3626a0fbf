/*
 * Runs the phone top-up screen: the user types or picks a mobile number, the screen fetches top-up
 * products for it in the background, lets the user choose one, and starts a WeChat payment for
 * that product. A text watcher on the number field drives most of the flow. It keeps the field
 * grouped as 3-4-4 digits, copies the bare digits into phoneNumber, filters the history dropdown
 * by prefix, and starts a new price query when the digits form a valid number. Price and payment
 * work run as BackgroundTask instances whose results come back through onPriceLoaded and
 * onPayQueried. The bound account number and stored history feed the dropdown, and a receiver
 * registered on the first payment closes the screen when a success broadcast arrives.
 */
package com.evrovan.valdatra.app.search.charge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.pay.wxpay.WxPayCallback.PayResultListener;
import com.evrovan.valdatra.app.pay.wxpay.WxPayRequest;
import com.evrovan.valdatra.app.search.account.AccountBaseActivity;
import com.evrovan.valdatra.app.search.charge.history.ChargeHistoryManager;
import com.evrovan.valdatra.app.search.order.AuthToken;
import com.evrovan.valdatra.app.search.order.CellInfo;
import com.evrovan.valdatra.app.search.order.CellInfo.CellProduct;
import com.evrovan.valdatra.app.search.order.OrderService;
import com.evrovan.valdatra.app.search.order.OrderService.OrderResponse;
import com.evrovan.valdatra.app.search.order.OrderServiceImpl;
import com.evrovan.valdatra.app.search.order.PaymentInfo;
import com.evrovan.valdatra.app.share.wechat.WeChatShare;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.passport.PassportManager.LoginListener;
import com.evrovan.valdatra.framework.passport.ChargeSettings;
import com.evrovan.valdatra.framework.passport.PassportService2;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All of its own buttons, the price row and the dropdown backdrop route clicks through the single
 * onClick switch below.
 */
public class ChargePhoneActivity extends AccountBaseActivity implements OnClickListener {
	private ValdatraActionBar actionBar;
	
	private EditText phoneEdit;
	private Button chooseContactBtn;
	private Button clearPhoneBtn;
	private View phoneUnderline;

	private LinearLayout phoneInfoLine;
	private TextView identityText;
	private TextView locationText;
	private LinearLayout chooseMoneyLayout;
	private TextView priceTitleText;
	private TextView priceActualDescText;
	private TextView priceActualText;
	
	private FrameLayout menuContainer;
	private LayoutInflater layoutInflater;
	private RelativeLayout historyMenu;
	private LinearLayout historyMenuItemContainer;
	private Button applyBtn;
	private View  noticeBtn;
	
	/**
	 * Latest price query; a finishing task whose reference no longer matches this field reports
	 * its result as canceled.
	 */
	private BackgroundTask<?> queryTask;
	/**
	 * Latest order task; starting a new payment cancels the previous task before replacing it.
	 */
	private BackgroundTask<?> payTask;
	/**
	 * True while historyMenu is attached to menuContainer; showHistoryMenu re-attaches and
	 * animates the menu only when this is false.
	 */
	private boolean menuShowing = false;
	/**
	 * Starts true so the first showHistoryMenu still consults filterHistory, which stays empty
	 * until history has loaded; onHistoryLoaded then sets it from the list size.
	 */
	private boolean hasHistory = true;
	/**
	 * Set after a payment task is queued and cleared on every completion path of onPayQueried;
	 * while set, the apply button only re-shows the loading indicator.
	 */
	private boolean paying = false;
	/**
	 * Request codes that onActivityResult uses to tell a contact pick from a price choice.
	 */
	private final int contactRequestCode = 100;
	private final int priceRequestCode = 101;
	private OrderService queryService = new OrderServiceImpl();
	private boolean historyLoaded = false;
	/**
	 * Filled on a background thread by loadHistory; filterHistory reads it only after
	 * historyLoaded is set.
	 */
	private List<HistoryItem> historyItems;
	/**
	 * Products for the current number; loadAccountManager sets this to null on every user edit
	 * until a query succeeds.
	 */
	private List<CellProduct> priceList;
	/**
	 * Index into priceList and priceNames for the chosen product.
	 */
	private int selectedPriceIndex = 0;
	/**
	 * Labels from buildPriceNames, parallel to priceList; onActivityResult maps the label returned
	 * by the chooser back to an index through this array.
	 */
	private String[] priceNames;
	/**
	 * Digits only, refreshed on every text change; drives validation, history filtering, the price
	 * query and the order.
	 */
	private String phoneNumber = "";
	/**
	 * Shared by pickContact and showPriceChooser, so a tap on either one within 500 ms of an
	 * accepted tap on the other is also ignored.
	 */
	private long lastClickTime = 0;
	
	/**
	 * Keeps registerPayReceiver from registering more than one receiver per activity instance.
	 */
	private boolean receiverRegistered = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_phone_layout);
		initActionBar();
		initViews();
		initHistoryMenu();
		loadHistory();
		// Must run last: setting the field's text fires the text watcher, which uses the views and
		// history menu created above and, for a valid bound number, starts a price query.
		checkAccountState();
	}

	private void initActionBar()
	{

		actionBar = (ValdatraActionBar)findViewById(R.id.action_bar);
		actionBar.bindActivity(null, this);
		actionBar.showBackButton();
		// Hides the keyboard before finishing and uses the same slide transition as the back key
		// in onKeyDown.
		actionBar.setBackAction(new OnClickListener(){

			@Override
			public void onClick(View v) {
			    hideKeyboard();
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
			
		});
		
		actionBar.showFunButton();
		actionBar.setTxFunctionBtnName("账单");
		actionBar.setTxFunctionBtnOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("YL_HS");
				// Opens the bill page in the partner detail screen with the bill URL and the
				// current charge token.
				Intent intent = new Intent(ChargePhoneActivity.this, ResultPartnerDetailActivity.class);
				ResultPartnerDetailActivity.initIntent(intent, "账单", ChargeHistoryManager.getInstance().getBillUrl(), false);
				ResultPartnerDetailActivity.initToken(intent, ChargeSettings.getInstance().getToken());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends the user to the account screen, naming this class as the return target, and closes
	 * this screen; loadPrice also calls it from background work when a token refresh fails.
	 */
	@Override
	public void onLoginRequired() {
		getAccountService().startAccountActivity(this, ChargePhoneActivity.class);
		finish();
	}
	
	private PassportService2 getAccountService(){
		return ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	private void hideKeyboard(){
	    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Does nothing if there is no input service or initViews has not yet created the field.
	    if(manager != null && phoneEdit != null){
	        manager.hideSoftInputFromWindow(this.phoneEdit.getWindowToken(), 0);
	    }
	}

	private void initViews() {
		phoneEdit = (EditText)findViewById(R.id.charge_phone_edit_phone);
		
		chooseContactBtn = (Button)findViewById(R.id.charge_phone_btn_choose_contact);
		chooseContactBtn.setOnClickListener(this);
		
		clearPhoneBtn = (Button)findViewById(R.id.charge_phone_btn_clearphone);
		clearPhoneBtn.setVisibility(View.GONE);
		clearPhoneBtn.setOnClickListener(this);

		phoneUnderline = findViewById(R.id.charge_phone_phone_underline);
		phoneInfoLine = (LinearLayout)findViewById(R.id.charge_phone_tv_phone_info_line);
		identityText = (TextView)findViewById(R.id.charge_phone_tv_phone_identity);
		locationText = (TextView)findViewById(R.id.charge_phone_tv_phone_location);

		chooseMoneyLayout = (LinearLayout)findViewById(R.id.charge_phone_lay_choose_money);
		priceTitleText = (TextView)findViewById(R.id.charge_phone_tv_price_title);
		priceActualDescText = (TextView)findViewById(R.id.charge_phone_tv_price_actual_desc);
		priceActualText = (TextView)findViewById(R.id.charge_phone_tv_price_actual);
		// Price selection and the apply button stay disabled until onPriceLoaded receives at least
		// one product.
		chooseMoneyLayout.setEnabled(false);
		chooseMoneyLayout.setOnClickListener(this);
		
		applyBtn = (Button)findViewById(R.id.charge_phone_btn_apply);
		applyBtn.setOnClickListener(this);
		applyBtn.setEnabled(false);

		noticeBtn = findViewById(R.id.charge_phone_btn_notice);
		noticeBtn.setOnClickListener(this);
		initListeners();
	}
	
	

	private void initListeners() {
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows the dropdown and a 2-pixel highlighted underline; losing focus hides
				// the keyboard, the dropdown and the clear button and restores the 1-pixel line.
				// These layout heights are raw pixels.
				if(hasFocus)
				{
					showHistoryMenu();
					phoneUnderline.setBackgroundResource(R.drawable.shape_line_focus);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)phoneUnderline.getLayoutParams();
					lp.height = 2;
					phoneUnderline.setLayoutParams(lp);
				}
				else{
					hideKeyboard();
					hideHistoryMenu();
					clearPhoneBtn.setVisibility(View.GONE);
					phoneUnderline.setBackgroundResource(R.drawable.shape_line);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)phoneUnderline.getLayoutParams();
					lp.height = 1;
					phoneUnderline.setLayoutParams(lp);
				}
				
			}
		});
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			// Length before the current change, so afterTextChanged can tell an insertion from a
			// deletion.
			int lastLength = 0;
			// Set just before afterTextChanged rewrites the field; the rewrite re-enters
			// onTextChanged, which clears the flag instead of starting a second price query.
			boolean skipNextChange = false;
			
			// Runs for the user's edit and again for each reformatting setText. A complete valid
			// number closes the dropdown and keyboard and drops focus; a partial number shows the
			// clear button in place of the contact button; an empty field shows the contact button
			// again.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				phoneNumber = stripNonDigits(s.toString());
				
				showHistoryMenu();
				if(!skipNextChange){
					loadAccountManager();
				}
				else
				{
					skipNextChange = false;
				}
				if(s.length() != 0)
				{
					if(isValidPhone(phoneNumber)){
						hideHistoryMenu();
						hideKeyboard();
						phoneEdit.clearFocus();
						clearPhoneBtn.setVisibility(View.GONE);
						chooseContactBtn.setVisibility(View.VISIBLE);					}
					else
					{
						clearPhoneBtn.setVisibility(View.VISIBLE);						
						chooseContactBtn.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					clearPhoneBtn.setVisibility(View.GONE);
					chooseContactBtn.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				lastLength = s.length();
			}
			
			// Rewrites the field in grouped form and repositions the cursor around the spaces. On
			// insertion, a cursor at 4 or 9 moves past the new space: typing the fourth digit of
			// "1381" leaves the cursor at 4, the text becomes "138 1" and the cursor lands at 5.
			@Override
			public void afterTextChanged(Editable s) {
				String str = phoneEdit.getText().toString();
				int length = str.length();
				if(length > lastLength) {
					int index = phoneEdit.getSelectionEnd();
					if(index == 4 || index == 9) {
						index++;
					}
					String text = formatPhoneNumber(str);
					skipNextChange = true;
					phoneEdit.setText(text);
					// Clamped because a cursor index taken from the unformatted text can exceed
					// the formatted length.
					phoneEdit.setSelection(index > text.length() ? text.length():index);
				}
				else if(length < lastLength) {
					int index = phoneEdit.getSelectionEnd();
					if(index == 3 || index == 8) {
						index--;
						StringBuffer sb = new StringBuffer(str);
						sb.deleteCharAt(index);
						str = sb.toString();
					}
					String text = formatPhoneNumber(str);
					skipNextChange = true;
					phoneEdit.setText(text);
					phoneEdit.setSelection(index > text.length() ? text.length():index);
				}
			}
		});
	}
	
	
	// keeps only digits and groups them as 3-4-4
	private String formatPhoneNumber(String str) {
		if(str == null) {
			return null;
		}
		
		// A trailing space is excluded from the scan. index counts digits from 1, so a space
		// follows the 3rd, 7th and 11th digit unless that digit is the last character:
		// "13812345678" becomes "138 1234 5678".
		int len = str.length();
		if(str.endsWith(" ")) {
			len--;
		}
		
		StringBuffer text = new StringBuffer();
		int index = 1;
		for(int i=0; i<len; i++) {
			char ch = str.charAt(i);
			if(ch >= '0' && ch <= '9') {
				index++;
				text.append(ch);
				if(index % 4 == 0 && i != len-1) {
					text.append(' ');
				}
			}
		}
		return text.toString();
	}
	
	/**
	 * Keeps the ASCII digits in order, so "138 1234" becomes "1381234"; input without digits gives
	 * an empty string.
	 */
	private String stripNonDigits(String str) {
		if(str == null) {
			return null;
		}
		
		StringBuffer text = new StringBuffer();
		for(int i=0; i<str.length(); i++) {
			char ch = str.charAt(i);
			if(ch >= '0' && ch <= '9') {
				text.append(ch);
			}
		}
		return text.toString();
	}
	
	/**
	 * Formats with two decimals in the default locale, so "29.9" becomes "29.90"; input that does
	 * not parse as a double is returned unchanged.
	 */
	private String formatPrice(String price){
		try {
			price = String.format(Locale.getDefault(), "%.02f", Double.parseDouble(price));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}
	
	/**
	 * Returns a fixed label when the number equals the bound account number. Otherwise it returns
	 * the contact display name found through NumberLookup and ContactService, or a second fixed
	 * label when no name is found. Called from background work for each history entry and each
	 * price query.
	 */
	private String getPhoneLocation(String number) {
		String result = null;
		if(number.equals(getAccountHint())){
			result = "绑定号码";
		}
		else{
			PhoneNumberInfo info = ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(number);
			ContactService contactService = ServiceLocator.getInstance().getService(ContactService.class);
			result = contactService.getDisplayName(info);
			if(TextUtils.isEmpty(result))
				result = "陌生号码";
		}
		return result;
	}
	
	/**
	 * Shortens anything longer than four characters to its first four plus an ellipsis, so
	 * "abcdef" becomes "abcd..."; null and short values pass through.
	 */
	private String abbreviateNumber(String number){
		if(number != null && number.length() > 4) {
			number = number.subSequence(0, 4) + "...";
		}
		return number;
	}
	
	/**
	 * Called for each user edit. It always hides the previous number's details, disables purchase,
	 * drops priceList and cancels any pending query, even when the new digits are invalid, so
	 * prices for an earlier number are not kept.
	 */
	protected void loadAccountManager(){
		phoneInfoLine.setVisibility(View.GONE);
		 priceActualText.setVisibility(View.INVISIBLE);
		 priceActualDescText.setVisibility(View.INVISIBLE);
		 chooseMoneyLayout.setEnabled(false);
		 applyBtn.setEnabled(false);
		 priceList = null;
			if(queryTask != null) {
				queryTask.cancel(true);
				queryTask = null;
			}
		 if(!isValidPhone(phoneNumber))
				return;
			showCancelableLoading("正在获取充值列表...");
			// onCompletion compares queryTask with this task; if a newer query replaced it or it
			// was cleared, the result is delivered as canceled and ignored.
			queryTask = new BackgroundTask() {
				@Override
				protected Object doWork() throws Exception {
					return loadPrice();
				}
				
				@Override
				protected void onCompletion(Object result, Throwable error, boolean canceled) {
					onPriceLoaded((PriceResult)result, error, canceled || queryTask != this);
				}
			};
			TaskExecutor.getInstance().execute(queryTask);
	}

	
	/**
	 * Valid means exactly 11 characters, a leading 1 and digits only: "13812345678" passes, while
	 * "23812345678" and "1381234567" fail.
	 */
	private boolean isValidPhone(String number){
		if(number.length() == 11 && number.startsWith("1") && number.matches("[0-9]+"))
			return true;
		else
			return false;
	}
	
	/**
	 * Carries the contact label and the carrier product info from the background query to
	 * onPriceLoaded.
	 */
	private class PriceResult
	{
		public String identity;
		public CellInfo info;
		
		public PriceResult(String identity, CellInfo info) {
			super();
			this.identity = identity;
			this.info = info;
		}
	}
	
	/**
	 * Runs on the background thread. Code 0 yields the product info. Code 42 triggers one token
	 * refresh, stores the new token through onAccountInfo and retries once with it. Any other
	 * code, or a failed retry, returns null, which onPriceLoaded reports as a failure.
	 */
	protected PriceResult loadPrice()throws Exception {
		String identity = getPhoneLocation(phoneNumber);
		OrderResponse result = queryService.getCellProducts(phoneNumber, getAccountService().getRefreshToken());
		PriceResult priceResult = null;
		
		if(result.code == 0){
			CellInfo info = (CellInfo)result.data;
			priceResult = new PriceResult(identity, info);
		}
		else if(result.code == 42)
		{
			// token rejected: refresh it and retry once
			OrderResponse tokenResult = queryService.refreshToken(getAccountService().getUserId());
			if(tokenResult.code == 0)
			{
				AuthToken orderInfo = (AuthToken)tokenResult.data;
				onAccountInfo(orderInfo.getToken(), orderInfo.getUserId(), orderInfo.getExpiresIn());
				
				result = queryService.getCellProducts(phoneNumber, orderInfo.getToken());
				if(result.code == 0){
					CellInfo info = (CellInfo)result.data;
					priceResult = new PriceResult(identity, info);
				}
			}
			else{
				// A failed refresh sends the user to log in and closes this screen; null is still
				// returned.
				onLoginRequired();
			}
		}
		return priceResult;
	}
	
	/**
	 * Dismisses the loading indicator before anything else, including for canceled results, so the
	 * indicator shown by loadAccountManager is always taken down.
	 */
	protected void onPriceLoaded(PriceResult result, Throwable e, boolean canceled) {
		dismissLoading();
		
		if(canceled)
			return;
		
		if(result == null || result.info == null) {
			showToast("获取失败，请稍后重试！");
			return;
		}
		
		identityText.setText(abbreviateNumber(result.identity));
		locationText.setVisibility(View.VISIBLE);
		locationText.setText(result.info.getProvince() +" "+result.info.getCarrier());

		priceList = result.info.getProducts();
		if(priceList != null && priceList.size() > 0) 
		{
			priceActualDescText.setVisibility(View.VISIBLE);
			priceActualText.setVisibility(View.VISIBLE);
			// Preselects the middle product, or the lower of the two middles for an even count:
			// five products select index 2, four select index 1.
			selectedPriceIndex = priceList.size()%2==1?priceList.size()/2:(priceList.size()-1)/2;
			CellProduct item = priceList.get(selectedPriceIndex);
			priceTitleText.setText(item.credit + "元");
			priceActualText.setText(formatPrice(item.price));
			chooseMoneyLayout.setEnabled(true);
			applyBtn.setEnabled(true);
		} 
		// The info line is shown even when no products came back, and purchase then stays
		// disabled.
		phoneInfoLine.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Replaces historyItems with a new empty list at once and fills it in the background. The
	 * bound number comes first, then stored entries other than the bound number, each labeled
	 * through getPhoneLocation. The clear row in showHistory calls this again to rebuild after
	 * clearing.
	 */
	private void loadHistory() {
		historyItems = new ArrayList<HistoryItem>();
		BackgroundTask<Boolean> task = new BackgroundTask<Boolean>() {
			@Override
			protected Boolean doWork() throws Exception {
				String bindphone = getAccountHint();
				if(!TextUtils.isEmpty(bindphone)){
					historyItems.add(new HistoryItem(bindphone, formatPhoneNumber(bindphone), "绑定号码"));
				}
				
				List<String> history = ChargeHistoryManager.getInstance().getHistory();
				for(String number : history) {
					if(number.equals(bindphone))
						continue;
					
					HistoryItem historyItem = new HistoryItem(number, formatPhoneNumber(number), getPhoneLocation(number));
					historyItems.add(historyItem);
				}
				
				return true;
			}

			@Override
			protected void onCompletion(Boolean result, Throwable error, boolean canceled) {
				onHistoryLoaded(result, error, canceled);
			}
		};
		TaskExecutor.getInstance().execute(task);
	}
	
	
	/**
	 * Ignores the result and error; the list size alone decides whether the dropdown is available,
	 * and historyLoaded lets filterHistory start matching.
	 */
	protected void onHistoryLoaded(Boolean result, Throwable error, boolean canceled) {
		if(historyItems.size() > 0) {
			showHistory(historyItems);
			hasHistory = true;
		} else {
			hasHistory = false;
		}
		historyLoaded = true;
	}

	/**
	 * The menu is inflated without being attached; showHistoryMenu adds it to menuContainer and
	 * hideHistoryMenu removes it.
	 */
	private void initHistoryMenu() {
		menuContainer = (FrameLayout)findViewById(R.id.charge_phone_choose_money_menucontainer);
		menuContainer.setOnClickListener(this);
		layoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		historyMenu = (RelativeLayout)layoutInflater.inflate(R.layout.charge_phone_history_menu, menuContainer, false);
		historyMenu.setOnClickListener(this);
		historyMenuItemContainer = (LinearLayout)historyMenu.findViewById(R.id.charge_phone_menu_item_container);
	}
	
	/**
	 * Fills the field with the bound account number; the text watcher then formats it and, if it
	 * is valid, queries prices.
	 */
	public void checkAccountState() {
		if(phoneEdit != null) {
			phoneEdit.setText(getAccountHint());
		}
	}
	
	/**
	 * Starts a login and only reports success or failure with a toast; the payment is not retried.
	 * onPayQueried calls it when order creation returns code 41 or 42.
	 */
	protected void hasPendingSync(){
		getAccountService().login(this, new LoginListener(){

			@Override
			public void onComplete(boolean success) {
			}

			@Override
			public void onError(String errorMsg) {
				showToast("登录失败！");
			}

			@Override
			public void onLoginSuccess(String token) {
				showToast("登录成功！");
			}
			
		});
	}
	

	

	/**
	 * Ignores taps within 500 ms of the last accepted tap, then opens the system contact picker;
	 * the choice comes back through onActivityResult.
	 */
	private void pickContact() {
		long current = System.currentTimeMillis();
		if(current - lastClickTime > 500) {
			lastClickTime = current;
			PingbackService.getInst().increamentPingBackCount("YL_LXR");
			Intent i = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
			startActivityForResult(i, contactRequestCode);
		}
	}
	
	/**
	 * Builds one label per product from its credit and formatted price, and stores the array in
	 * priceNames for matching the chooser's answer; a null priceList gives an empty array.
	 */
	private String[] buildPriceNames(){
		priceNames = new String[priceList == null ? 0:priceList.size()];
		if(priceList != null){
			int index = 0;
			for(CellProduct item: priceList){
				priceNames[index] = item.credit + "元-售价"+formatPrice(item.price);
				index ++;
			}
		}
		return priceNames;
	}
	
	
	
	/**
	 * Opens the chooser dialog with the labels and the current selection, behind the same 500 ms
	 * tap guard as pickContact; nothing opens when there are no products.
	 */
	private void showPriceChooser(){
	    long current = System.currentTimeMillis();
        if(current - lastClickTime > 500) {
            lastClickTime = current;
            String[] names = buildPriceNames();
			if(names == null || names.length == 0)
				return;
			
			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_title", "充值金额选择");
			intent.putExtra("key_operator_list_name_array", names);
			intent.putExtra("key_operator_list_choose", selectedPriceIndex);
			startActivityForResult(intent, priceRequestCode);
        }
	}
	
	/**
	 * Expects the cursor on a contact row. When the contact has phone numbers, every phone row is
	 * walked and the last number read is returned; otherwise the result is an empty string.
	 */
	private String readContactNumber(Cursor cursor){
		if (cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER)) > 0) {
			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + "=" + contactId, null, null);
			if (phones.moveToFirst()) {
				String number = "";
				while (!phones.isAfterLast()) {
					number = phones.getString(phones.getColumnIndex(Phone.NUMBER)); 
					phones.moveToNext();
				}
				if(!phones.isClosed()){
					phones.close();
				}
				return number;
			}
		}
		return "";
	}
	
	/**
	 * Reads the picked contact's number and normalizes it through NumberLookup. An exception is
	 * only printed, leaving number as it stood when the exception was thrown. An empty result
	 * opens an explanatory dialog after 300 ms; otherwise the formatted number goes into the
	 * field, which runs the text watcher and the price query.
	 */
	private void handleContactUri(Uri contactUri){
		String number = null;
		try {
			Cursor cursor = managedQuery(contactUri, null, null, null, null);
			cursor.moveToFirst();
			number = readContactNumber(cursor);
			number = ServiceLocator.getInstance().getService(NumberLookup.class).lookupByNumber(number).getNormalizedNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(number == null || "".equals(number)){
			final Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra( "key_message", getString(R.string.charge_phone_contact_denied));
			intent.putExtra( "key_confirm_ok_btn_text", getString(R.string.charge_phone_contact_denied_btn));
			intent.putExtra( "key_control_flags", 4L);
			intent.putExtra("key_message_gravity_flag", Gravity.LEFT|Gravity.CENTER_VERTICAL);
			phoneEdit.postDelayed(new Runnable(){
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 300);
		}
		else{
			phoneEdit.setText(formatPhoneNumber(number));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.charge_phone_choose_money_menucontainer:
				hideHistoryMenu();
				phoneEdit.clearFocus();
				break;
			case R.id.charge_phone_btn_choose_contact:
				pickContact();
				break;
			case R.id.charge_phone_lay_choose_money:
				showPriceChooser();
				break;
			case R.id.charge_phone_btn_apply:
				submitPayment();
				break;
			case R.id.charge_phone_btn_clearphone:
				// Emptying the field runs the watcher, which resets the price state and shows the
				// contact button again.
				phoneEdit.setText("");
				break;
			case R.id.charge_phone_btn_notice:
				openNotice();
				break;
			default:
				break;
		}
	}

	private void openNotice() {
		PingbackService.getInst().increamentPingBackCount("YP_HF_FKTS");
		Intent intent = new Intent(ChargePhoneActivity.this, ChargeNoticeActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Requires WeChat to be installed. A tap while paying only re-shows the loading indicator.
	 * Otherwise the number is added to history before the product check, an order is created in
	 * the background and the payment receiver is registered; paying is set only after the task is
	 * queued.
	 */
	private void submitPayment() {
		if (!WeChatShare.getInstance(ChargePhoneActivity.this.getApplicationContext()).isWeChatInstalled()) {
			showToast(getString(R.string.un_install_weixin));
		} else {
			if (paying) {
				showCancelableLoading("正在支付中...");
			}else{
				PingbackService.getInst().increamentPingBackCount("YL_HFP");
				showCancelableLoading("正在启动支付...");
				ChargeHistoryManager.getInstance().addHistory(phoneNumber);
				final String title = String
						.format(getString(R.string.charge_phone_wxpay_title), phoneNumber);
				
				if(priceList == null || selectedPriceIndex < 0 || selectedPriceIndex >= priceList.size()){
					showToast("请选择金额！");
					return;
				}
				final CellProduct priceItem = priceList.get(selectedPriceIndex);
				
				if(payTask != null){
					payTask.cancel(true);
					payTask = null;
				}
				
				payTask = new BackgroundTask<OrderResponse>() {

					@Override
					protected OrderResponse doWork() throws Exception {
						return queryPay();
					}

					@Override
					protected void onCompletion(OrderResponse result, Throwable error, boolean canceled) {
						onPayQueried(result, error, canceled);
					}
					
					protected OrderResponse queryPay() throws Exception{
						OrderResponse result = queryService.createOrder(priceItem.id, phoneNumber, getAccountService().getRefreshToken());
						// Only codes 0, 41 and 42 are kept; any other code becomes null, which
						// onPayQueried treats as a general failure.
						if(result.code == 0 || result.code == 42
								|| result.code == 41)
						{
							
						}
						else
						{
							result = null;
						}
						return result;
					}
					
					// Every path clears paying. Codes 41 and 42 prompt a new login; a response
					// with data starts the WeChat payment with the order id, total and pay URL;
					// anything else shows a failure toast.
					protected void onPayQueried(OrderResponse result, Throwable error, boolean canceled){
						if (canceled) {
							ChargePhoneActivity.this.paying = false; 
							dismissLoading();
						} else {
							if(result != null && (result.code == 42
									|| result.code == 41)){
								ChargePhoneActivity.this.paying = false;
								dismissLoading();
								showToast("请求支付失败，请重新登录！");
								hasPendingSync();
							}
							else if(result != null && result.data != null){
								PaymentInfo payInfo = (PaymentInfo)result.data;
								new WxPayRequest().requestPay(priceItem.credit, wrapPhoneNumber(payInfo.getOrderId()), payInfo.getTotal(), 
										getAccountService().getSessionToken(), title, "100", payInfo.getPayUrl(), 
										payInfo.getPayUrl(), phoneNumber, new PayResultListener() {
											@Override
											public void onResult(boolean result) {
												if (!result) {
													showToast("请求支付失败，请稍后重试！");
													dismissLoading();
												} else {
													// On success the loading indicator is dismissed
													// after 500 ms rather than at once.
													actionBar.postDelayed(new Runnable(){
														@Override
														public void run() {
															dismissLoading();
														}
													}, 500);
												}
												ChargePhoneActivity.this.paying = false;
											}
										});
							}else {
								ChargePhoneActivity.this.paying = false;
								dismissLoading();
								showToast("请求支付失败，请稍后重试！");
							}
						}
					}
				};
				
				TaskExecutor.getInstance().execute(payTask);
				registerPayReceiver();
				paying = true;
			}
		}
	}
	
	/**
	 * Returns the order id unchanged.
	 */
	private String wrapPhoneNumber(String number){
		return number;
	}
	
	/**
	 * With the dropdown open, back only closes it and returns false; otherwise back finishes with
	 * the same slide transition as the action bar's back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(menuShowing){
				hideHistoryMenu();
				return false;
			}
			else{
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				return true;
			}
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each do-while(false) block lets break skip to the shared super call for canceled or
		// empty results.
		if (requestCode == contactRequestCode){
			do {
				if (resultCode != Activity.RESULT_OK || data == null)
					break;
				
				Uri contactUri = data.getData();
				handleContactUri(contactUri);
				hideHistoryMenu();
			} while (false);
		}
		else if(requestCode == priceRequestCode){
			do {
				if (resultCode != RESULT_OK || data == null)
					break;
				
				String name = data.getStringExtra("key_operator_result_name");
				if(TextUtils.isEmpty(name) || priceNames == null || priceList == null)
					break;
				
				// Matches the returned label case-insensitively against priceNames and updates the
				// selection and the shown prices; the loop stops at the shorter of priceNames and
				// priceList.
				for(int index = 0; index < priceNames.length && index < priceList.size(); index ++){
					if(name.equalsIgnoreCase(priceNames[index])){
						selectedPriceIndex = index;
						priceTitleText.setText(priceList.get(index).credit + "元");
						priceActualText.setText(formatPrice(priceList.get(index).price));
					}
				}
			} while (false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	

	/**
	 * Tapping an item puts its formatted number in the field, which triggers a price query, and
	 * shows its label. The clear row wipes stored history and reloads it.
	 */
	private void showHistory(List<HistoryItem> data) {
		populateHistoryMenu(data, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneEdit.setText(((HistoryItem)v.getTag()).formattedNumber.toString());
						identityText.setText(abbreviateNumber(((HistoryItem)v.getTag()).identity.toString()));
					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ChargeHistoryManager.getInstance().clearHistory();
						loadHistory();
					}
				});
	}
	
	/**
	 * Rebuilds the rows only for a non-empty list, so an empty list leaves the existing rows in
	 * place. Each row passes its HistoryItem as the view tag to onItemClick and then hides the
	 * dropdown.
	 */
	private void populateHistoryMenu(List<HistoryItem> data,
			final OnClickListener onItemClick, final OnClickListener onClearClick) {
		if(data != null && data.size() >= 1) {
			historyMenuItemContainer.removeAllViews();
			for(int index=0;index<data.size();index++){
				final HistoryItem item = data.get(index);
				
				LinearLayout menuItem = (LinearLayout) layoutInflater
						.inflate(R.layout.charge_phone_history_menu_item, historyMenuItemContainer, false);
				final TextView phoneNumberText = (TextView) menuItem.findViewById(R.id.charge_phone_menu_number);
				final TextView phoneIdentityText = (TextView) menuItem.findViewById(R.id.charge_phone_menu_identity);
				
				phoneNumberText.setText(item.formattedNumber);
				phoneIdentityText.setText(item.identity);
				
				menuItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onItemClick != null) {
							v.setTag(item);
							onItemClick.onClick(v);
							hideHistoryMenu();
						}
					}
				});
				
				historyMenuItemContainer.addView(menuItem);
			}
			
			// The closing clear row reuses the item layout, with its clear button shown and its
			// divider hidden.
			LinearLayout menuItem = (LinearLayout) layoutInflater
					.inflate(R.layout.charge_phone_history_menu_item, historyMenuItemContainer, false);
			View clearBtn = menuItem.findViewById(R.id.charge_phone_menu_clear);
			View spliterline = menuItem.findViewById(R.id.charge_phone_spliterline);
			clearBtn.setVisibility(View.VISIBLE);
			spliterline.setVisibility(View.GONE);
			
			menuItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClearClick != null) {
						onClearClick.onClick(v);
						hideHistoryMenu();
					}
				}
			});
			
			historyMenuItemContainer.addView(menuItem);
		}
	}

	/**
	 * Prefix match on the raw digits, so "138" matches "13812345678", and an empty number matches
	 * every entry. The result stays empty until historyLoaded is set.
	 */
	private List<HistoryItem> filterHistory(String number) {
		List<HistoryItem> result = new ArrayList<HistoryItem>();

		if(historyLoaded) {
			for(HistoryItem i:historyItems) {
				if(i.rawNumber.startsWith(number)) {
					result.add(i);
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds the rows on every call but attaches and animates the menu only when it was hidden;
	 * an empty filter result hides it instead.
	 */
	private void showHistoryMenu() {
		if(hasHistory) {
			List<HistoryItem> historyNeedToShow = filterHistory(phoneNumber);
			if(historyNeedToShow.size() == 0) {
				hideHistoryMenu();	
			} else {
				showHistory(historyNeedToShow);
				
				if(!menuShowing) {
					menuShowing = true;
					// Removing first keeps addView from failing on a view that already has a
					// parent.
					menuContainer.removeView(historyMenu);
					menuContainer.addView(historyMenu);
					historyMenuItemContainer.setVisibility(View.INVISIBLE);
					historyMenuItemContainer.clearAnimation();
					
					// After 10 ms the rows become visible and scale up from 90 percent over 150
					// ms, pivoting on their top right corner.
					ViewUtil.postDelayed(historyMenuItemContainer, 10L, new Runnable() {
						@Override
						public void run() {
							Animation ani = new ScaleAnimation(0.9f, 1, 0.9f, 1,
									Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
							ani.setDuration(150);
							historyMenuItemContainer.setVisibility(View.VISIBLE);
							historyMenuItemContainer.startAnimation(ani);
						}
					});
				}
			}
		}
	}
	
	/**
	 * The null check covers calls made before initHistoryMenu has run; removeView does nothing
	 * when the menu is not attached.
	 */
	private void hideHistoryMenu() {
		if(menuContainer != null) {
			menuShowing = false;
			menuContainer.removeView(historyMenu);
		}
	}

	
	/**
	 * rawNumber is used for prefix filtering, formattedNumber for display and for filling the
	 * field, and identity for the label.
	 */
	private class HistoryItem {
		String rawNumber;
		String formattedNumber;
		String identity;

		public HistoryItem(String rawNumber, String formattedNumber, String identity) {
			super();
			this.rawNumber = rawNumber;
			this.formattedNumber = formattedNumber;
			this.identity = identity;
		}
	}
	

	/**
	 * A success broadcast without the recharge flag closes this screen and brings up the main tab
	 * host on tab 2, clearing activities above it; with the flag set, the screen stays open.
	 */
	private void registerPayReceiver(){

		if (!receiverRegistered){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("pay_result_success");
			
			BroadcastReceiver resultReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (TextUtils.equals("pay_result_success", action)){
						boolean doChargeNeeded = intent.getBooleanExtra("pay_result_need_recharge", false);
						if (!doChargeNeeded){
							finish();
							Intent tabIntent = new Intent(ChargePhoneActivity.this,MainTabHostActivity.class);
							tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							tabIntent.putExtra("show_tab_index", 2);
							startActivity(tabIntent);						}
					}
					
				}
			};
			registerReceiver(resultReceiver, intentFilter);
			receiverRegistered = true;
		}
	}
	
	
}
