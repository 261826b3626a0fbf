/*
 * Runs an in-app dial pad: twelve key images edit an EditText whose system soft keyboard is held
 * back, and each text change goes as a query to a CallLogSearchSession that reports to the
 * listener given to startBigramMatch. The same text watcher switches between the search entry and
 * the input field and shows or hides the function tab, telling a CallRecordListener when the tab
 * changes. Dialing goes to a DialCallListener when one is set and otherwise straight to
 * PhoneCallHelper2. When DualSimManager reports two SIMs half a second after construction, two
 * slot buttons replace the single dial button. With empty input, each dial button instead opens
 * the pad and fills in the newest call-log number.
 */
package com.evrovan.valdatra.app.callrecord.dail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog.Calls;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callrecord.dail.dualsim.DualSimManager;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.CallLogSearchSession;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;

import java.lang.reflect.Method;

public class DailNumberView extends LinearLayout {
	private Context context;
	private View keyboardNumberShower;
	private EditText keyboardEdit;
	private LinearLayout numbersLayout;
	private LinearLayout functionTab;
	private LinearLayout keyboardControler;
	private TextView keyboardControlerText;
	private ImageView keyboardControlerImage;
	private ImageView dailoutImage;
	private LinearLayout delFunction;
	private LinearLayout dualSimLayout;
	private View dailSim1View;
	private View dailSim2View;
	private TextView sim1TextView;
	private TextView sim2TextView;
	private View newSearchEnter;

	private ImageView keyboardKey0;
	private ImageView keyboardKey1;
	private ImageView keyboardKey2;
	private ImageView keyboardKey3;
	private ImageView keyboardKey4;
	private ImageView keyboardKey5;
	private ImageView keyboardKey6;
	private ImageView keyboardKey7;
	private ImageView keyboardKey8;
	private ImageView keyboardKey9;
	private ImageView keyboardKeyStar;
	private ImageView keyboardKeyHash;

	/**
	 * Starts true so nothing is reported; the constructor clears it when the last kb_use report is
	 * more than a day old, and the next key press then reports once and stores the time.
	 */
	private boolean keyClickReported = true;
	/**
	 * Kept so updateBigramMatch can build a new session after stopBigramMatch has discarded the
	 * old one.
	 */
	private SearchResultListener bigramSource;
	private CallLogSearchSession numberMatcher;
	private CallRecordListener tabExchangeAction;
	/**
	 * When null, the dial button calls PhoneCallHelper2 directly.
	 */
	protected DialCallListener dialCallListener;
	private TranslateAnimation showAnimation, hideAnimation;
	
	public DailNumberView(Context c, AttributeSet attrs) {
		super(c, attrs);
		LayoutInflater.from(c).inflate(R.layout.dail_number_layout, this);

		this.context = c;
		keyboardNumberShower = findViewById(R.id.keyboard_number_shower);
		newSearchEnter = findViewById(R.id.new_search_enter);
		keyboardEdit = (EditText) findViewById(R.id.keyboard_edit);

		// Starts in the empty-input state: search entry shown, input field gone.
		showSearchHideInput();
		newSearchEnter.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("DP_S_CLICK");
				
				Intent intent = new Intent(context, MainTabHostActivity.class);
				// The extra marks the opened activity as started from this pad, and the pad and
				// tab are then closed.
				intent.putExtra("is_from_dail_view", true);
				context.startActivity(intent);
				
				hidePanelAndTabs();
			}});
		// Added before any text is set, so every later change, clearing included, passes through
		// the watcher.
		keyboardEdit.addTextChangedListener(inputWatcher);
		
		keyboardEdit.setLongClickable(true);
        keyboardEdit.setFocusable(true);
        keyboardEdit.setEnabled(true);
        keyboardEdit.setCursorVisible(true);
        keyboardEdit.requestFocus();
        keyboardEdit.setSelection(0);
        // On devices whose Build.DEVICE is "mx" the field gets TYPE_NULL, so an input method can
        // only send key events to it.
        if("mx".equals(Build.DEVICE)){
        	keyboardEdit.setInputType(InputType.TYPE_NULL);
        }
        
        //关闭软键盘
        final InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keyboardEdit.getWindowToken(), 0); 
        
        //反射拿掉 系统输入键盘
		try {
			// setShowSoftInputOnFocus is found by reflection so that focus never opens the system
			// keyboard; if the lookup or call fails, the exception is printed and the touch
			// listener below still hides the keyboard.
			Method method = EditText.class.getMethod(
					"setShowSoftInputOnFocus", boolean.class);
			method.setAccessible(true);
			method.invoke(keyboardEdit, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        keyboardEdit.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event goes to the field first so taps still move the cursor, then the
				// keyboard is hidden; returning true keeps the default handling from running a
				// second time.
				v.onTouchEvent(event);
				if (imm != null)
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
				return true;
			}});

		numbersLayout = (LinearLayout) findViewById(R.id.keyboard_numbers);
		functionTab = (LinearLayout) findViewById(R.id.function_tab);
		keyboardControler = (LinearLayout) findViewById(R.id.keyboard_controler);
		keyboardControlerText = (TextView) findViewById(R.id.keyboard_controler_tx);
		keyboardControlerImage = (ImageView) findViewById(R.id.keyboard_controler_img);
		keyboardControler.setOnClickListener(keyboardToggleListener);

		dailoutImage = (ImageView) findViewById(R.id.keyboard_dailout);
		dailoutImage.setOnClickListener(dialListener);
		delFunction = (LinearLayout) findViewById(R.id.dail_contact_del_function);
		delFunction.setOnClickListener(deleteListener);
		delFunction.setOnLongClickListener(new OnLongClickListener(){
			public boolean onLongClick(View v) {
				// A long press on delete clears the whole input; the text watcher then sends the
				// empty query and hides the tab.
				if (!TextUtils.isEmpty(getCurrentInput()))
					keyboardEdit.setText("");
				return true;
			}
		});

		initKeyboardKeys();
		//显示数字键盘pingback
		long lastPingBackTime = SharedPrefs.getInstance().getLong("KEY_KEYBORAD_CLICKED_PINGBACK", 0l);
		// 24*60*60*1000 is 86,400,000 ms, one day; a missing preference reads as 0, so a first run
		// always qualifies.
		if (System.currentTimeMillis()-lastPingBackTime > 24*60*60*1000){
			keyClickReported = false;
		}
		
		// Slides the pad up from one own height below into place in 250 ms; hideAnimation runs the
		// same path in reverse.
		showAnimation=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(250);
		hideAnimation= new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(250);
		
        initDualSimDelayed();
	}

	private void showInputHideSearch(){
		newSearchEnter.setVisibility(View.GONE);
		keyboardEdit.setVisibility(View.VISIBLE);
	}
	
	private void showSearchHideInput(){
		newSearchEnter.setVisibility(View.VISIBLE);
		keyboardEdit.setVisibility(View.GONE);
	}
	
	private void initDualSimDelayed(){
		// Deferred by 500 ms on the dial button's queue; until this runs, dualSimLayout and the
		// SIM views stay null and only the single dial button is wired.
		dailoutImage.postDelayed(new Runnable() {
			public void run() {
				if (DualSimManager.getInstance().hasDualSim()) {
					// 双卡
					dualSimLayout = (LinearLayout) findViewById(R.id.dualsimdail);
					dualSimLayout.setVisibility(View.VISIBLE);
					dailoutImage.setVisibility(View.GONE);

					dailSim1View = findViewById(R.id.dail_sim1);
					dailSim1View.setOnClickListener(sim1DialListener);

					dailSim2View = findViewById(R.id.dail_sim2);
					dailSim2View.setOnClickListener(sim2DialListener);
				}
			}
		}, 500);
		
	}
	
	private void initKeyboardKeys() {
		keyboardKey0 = (ImageView) findViewById(R.id.keyboard_key_0);
		bindKey(keyboardKey0, "0");
		// A long press on 0 appends a plus sign at the end of the text, wherever the cursor is.
		keyboardKey0.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				keyboardEdit.append("+");
				return true;
			}
		});

		keyboardKey1 = (ImageView) findViewById(R.id.keyboard_key_1);
		bindKey(keyboardKey1, "1");

		keyboardKey2 = (ImageView) findViewById(R.id.keyboard_key_2);
		bindKey(keyboardKey2, "2");

		keyboardKey3 = (ImageView) findViewById(R.id.keyboard_key_3);
		bindKey(keyboardKey3, "3");

		keyboardKey4 = (ImageView) findViewById(R.id.keyboard_key_4);
		bindKey(keyboardKey4, "4");

		keyboardKey5 = (ImageView) findViewById(R.id.keyboard_key_5);
		bindKey(keyboardKey5, "5");

		keyboardKey6 = (ImageView) findViewById(R.id.keyboard_key_6);
		bindKey(keyboardKey6, "6");

		keyboardKey7 = (ImageView) findViewById(R.id.keyboard_key_7);
		bindKey(keyboardKey7, "7");

		keyboardKey8 = (ImageView) findViewById(R.id.keyboard_key_8);
		bindKey(keyboardKey8, "8");

		keyboardKey9 = (ImageView) findViewById(R.id.keyboard_key_9);
		bindKey(keyboardKey9, "9");

		keyboardKeyStar = (ImageView) findViewById(R.id.keyboard_key_star);
		bindKey(keyboardKeyStar, "*");

		keyboardKeyHash = (ImageView) findViewById(R.id.keyboard_key_jing);
		bindKey(keyboardKeyHash, "#");
	}

	private void bindKey(View key, final String displayString) {
		key.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!keyClickReported) {
					keyClickReported = true;
					SharedPrefs.getInstance().putLong("KEY_KEYBORAD_CLICKED_PINGBACK", System.currentTimeMillis());
					PingbackService.getInst().increamentPingBackCount("kb_use");
				}
				Editable editable = keyboardEdit.getEditableText();
				int selectionStart = keyboardEdit.getSelectionStart();
				// A cursor inside the text inserts there; a cursor at the end fails this check and
				// appends, which gives the same result.
				if (selectionStart >= 0 && selectionStart < editable.length()) {
					editable.insert(selectionStart, displayString);
				} else {
					// 输入框中没有焦点，点击按钮后，选择位置为-1
					editable.append(displayString);
				}
				// Example: with "1234" and the cursor at 2, pressing 5 gives "12534" and moves the
				// cursor to 3, just after the new digit.
				keyboardEdit.setSelection(selectionStart + 1);
			}
		});
	}

	private OnClickListener keyboardToggleListener = new OnClickListener() {
		public void onClick(View v) {
			// Three states: an open pad with text only folds the pad and keeps the tab; an open
			// pad with empty text hides both the pad and the tab; a closed pad is opened.
			if (isPanelOpenWithInput()) {
				PingbackService.getInst().increamentPingBackCount("kb_inn");
				hideKeyboardPanel();
			} else if (isPanelOpenEmptyInput()) {
				hidePanelAndTabs();
			} else {
				showKeyboardPanel();
			}
		}
	};

	private OnClickListener deleteListener = new OnClickListener() {
		public void onClick(View v) {
			String currentDailInput = getCurrentInput();
			// Deletes the one character before the cursor, and a cursor at position 0 leaves the
			// text as it is. The match is updated here as well as by the text watcher.
			if (!TextUtils.isEmpty(currentDailInput)) {
				String text = keyboardEdit.getText().toString();
				if (!TextUtils.isEmpty(text)) {
					Editable editable = keyboardEdit.getEditableText();
					int selectionStart = keyboardEdit.getSelectionStart();
					if (selectionStart > 0) {
						editable.delete(selectionStart - 1, selectionStart);
						keyboardEdit.setSelection(selectionStart - 1);
						
						updateBigramMatch(editable.toString());
					}
				}
			}
		}
	};

	private OnClickListener dialListener = new OnClickListener() {
		public void onClick(View v) {
			// 拨号
			PingbackService.getInst().increamentPingBackCount("kb_call");
			
			String curr = keyboardEdit.getText().toString();
			// A non-empty number is dialed and the field cleared; an empty one opens the pad and
			// fills it with the newest call-log number.
			if (!TextUtils.isEmpty(curr)) {
				if (dialCallListener != null) {
					dialCallListener.onCall(curr);
				} else {
					// The view's context must be an Activity here, or the cast throws.
					PhoneCallHelper2.dialNumber(curr, (Activity)context);
				}
				keyboardEdit.setText("");
			} else {
				showKeyboardPanel();
				keyboardEdit.setText(getRecentCall());
			}
		}
	};

	private OnClickListener sim1DialListener = new OnClickListener() {
		public void onClick(View v) {
			// 拨号
			String curr = keyboardEdit.getText().toString();
			if (!TextUtils.isEmpty(curr)) {
				// Unlike the single dial button, SIM dialing sends no pingback and leaves the
				// typed number in the field.
				DualSimManager.getInstance().callSlotOne(curr);
			} else {
				showKeyboardPanel();
				keyboardEdit.setText(getRecentCall());
			}
		}
	};

	private OnClickListener sim2DialListener = new OnClickListener() {
		public void onClick(View v) {
			// 拨号
			String curr = keyboardEdit.getText().toString();
			if (!TextUtils.isEmpty(curr)) {
				DualSimManager.getInstance().callSlotTwo(curr);
			} else {
				showKeyboardPanel();
				keyboardEdit.setText(getRecentCall());
			}
		}
	};

	private TextWatcher inputWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		public void afterTextChanged(Editable s) {
			// The query is sent first, on every change, including a change to empty.
			updateBigramMatch(s.toString());
			
			if (s.length() != 0) {
				showInputHideSearch();
				// The length is checked before the string compare; input of exactly "*#06#" opens
				// a dialog showing the device IMEI.
				if (s.length()==5 && getCurrentInput().equals("*#06#")){
					// 手机imei号码
					new ConfirmDialog(context, 
						"IMEI", 
						ServiceLocator.getInstance().getDeviceInfo().getImei(),
						"确定").show();
				} 
				showFunctionTab();
			} else {
				showSearchHideInput();
				hideFunctionTab();
				// With empty text and the pad already closed, hidePanelAndTabs also resets the
				// toggle button to its closed-pad look.
				if (!isKeyboardPanelVisible()) {
					hidePanelAndTabs();
				}
			}
		}
	};

	private boolean isPanelOpenWithInput() {
		return numbersLayout.getVisibility() == View.VISIBLE
				&& !TextUtils.isEmpty(keyboardEdit.getText().toString());
	}

	private boolean isPanelOpenEmptyInput() {
		return numbersLayout.getVisibility() == View.VISIBLE
				&& TextUtils.isEmpty(keyboardEdit.getText().toString());
	}

	public void showKeyboardPanel() {
		PingbackService.getInst().increamentPingBackCount("DP_SHOW");
		
		showInputHideSearch();
		numbersLayout.setVisibility(View.VISIBLE);
		numbersLayout.startAnimation(showAnimation);
		
		String currentDailInput = getCurrentInput();
		// Whether the input field or the search entry shows is settled by the text after the pad
		// appears: text keeps the field, and empty text brings back the search entry.
		if (currentDailInput.length() != 0) {
			showInputHideSearch();
		} else {
			showSearchHideInput();
		}
		keyboardControlerImage.setBackgroundResource(R.drawable.keyboard_closed_bg);
		keyboardControlerText.setText("收起");
		
		// SIM names are read again each time the pad opens, so a changed name shows on the next
		// open.
		String sim1Title = DualSimManager.getInstance().getSimOneName();
		String sim2Title = DualSimManager.getInstance().getSimTwoName();
		
		setSimTitles(sim1Title, sim2Title);
	}
	
	public void showPanelAndTabs(){
		showKeyboardPanel();
		showFunctionTab();
	}
	
	public void hidePanelAndTabs(){
		hideKeyboardPanel();
		hideFunctionTab();
	}

	public void showFunctionTab() {
		// The tab changes and the listener is called only on a real change, so repeated calls do
		// not repeat onShow or onHide.
		if (functionTab.getVisibility() != View.VISIBLE) {
			functionTab.setVisibility(View.VISIBLE);
			if (tabExchangeAction != null) {
				tabExchangeAction.onShow();
			}
		}
	}

	public void hideFunctionTab() {
		if (functionTab.getVisibility() == View.VISIBLE) {
			functionTab.setVisibility(View.GONE);
			if (tabExchangeAction != null) {
				tabExchangeAction.onHide();
			}
		}
	}

	public void hideKeyboardPanel() {
		// The hide animation runs only when the pad was visible, so closing a pad that is already
		// closed does not animate.
		if (numbersLayout.getVisibility() == View.VISIBLE) {
			numbersLayout.setVisibility(View.GONE);
			numbersLayout.startAnimation(hideAnimation);
		}
		String currentDailInput = getCurrentInput();
		if (currentDailInput.length() != 0) {
			showInputHideSearch();
		} else {
			showSearchHideInput();
		}
		keyboardControlerImage.setBackgroundResource(R.drawable.keyboard_open_bg);
		keyboardControlerText.setText("展开");
	}

	public boolean isKeyboardPanelVisible() {
		return numbersLayout.getVisibility() == View.VISIBLE;
	}
	
	public boolean isFunctionTabVisible() {
		return functionTab.getVisibility() == View.VISIBLE;
	}

	public void startBigramMatch(SearchResultListener searchResultListener) {
		this.bigramSource = searchResultListener;
		// Each call replaces numberMatcher with a new session over the SearchIndexProvider
		// service.
		numberMatcher = new CallLogSearchSession(searchResultListener,
				ServiceLocator.getInstance().getService(SearchIndexProvider.class));
	}

	private void updateBigramMatch(String str) {
		if (numberMatcher == null) {
			// A session dropped by stopBigramMatch is rebuilt with the last listener before the
			// query goes out.
			startBigramMatch(this.bigramSource);
		}
		numberMatcher.sendQuery(str);
	}

	public String getCurrentInput() {
		return keyboardEdit.getText().toString();
	}

	private void setIsDualSim(boolean isDualSim) {
		if (isDualSim) {
			dailoutImage.setVisibility(View.GONE);
			dualSimLayout.setVisibility(View.VISIBLE);
		} else {
			dailoutImage.setVisibility(View.VISIBLE);
			dualSimLayout.setVisibility(View.GONE);
		}
	}

	public void setSimTitles(String sim1Title, String sim2Title) {
		// Titles are set only when both are non-empty; the two text views are looked up once and
		// then reused.
		if (!TextUtils.isEmpty(sim1Title) && !TextUtils.isEmpty(sim2Title)) {
			if (sim1TextView == null || sim2TextView == null) {
				sim1TextView = (TextView) findViewById(R.id.dail_sim1_tv);
				sim2TextView = (TextView) findViewById(R.id.dail_sim2_tv);
			}

			sim1TextView.setText(sim1Title);
			sim2TextView.setText(sim2Title);
		}
	}

	private String getRecentCall() {
		// Stays null for an empty log or for any failure while querying.
		String recentCall = null;
		Cursor c = null;
		try {
			// Reads all call-log rows newest first; only the number column of the first row is
			// used.
			c = context.getContentResolver().query(Calls.CONTENT_URI, null, null, null, Calls.DATE+" DESC");
			if(c!=null && c.moveToFirst()){
				int numberColumn = c.getColumnIndexOrThrow(Calls.NUMBER);
				recentCall = c.getString(numberColumn);
			}
		} catch(Exception e){
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (c != null) {
				c.close();
			}
		}

		return recentCall;
	}
	
	public void refreshBigramMatch(){
		// Drops the current session and replays the current text on a new one, so the results
		// match the index as it is now.
		stopBigramMatch();
		updateBigramMatch(getCurrentInput());
	}
	
	public void stopBigramMatch(){
		if (numberMatcher!=null){
			// Nulling the field makes the next updateBigramMatch build a new session.
			numberMatcher.quit2();
			numberMatcher = null;
		}
	}
	
	public void setOnTabExchangeAction(CallRecordListener action){
		tabExchangeAction = action;
	}
	
	public void clearInput(){
		keyboardEdit.setText("");
	}
	
	public void setDialCallAction(DialCallListener listener){
		dialCallListener = listener;
	}
	
	public interface DialCallListener{
		void onCall(String number);
	}
}
