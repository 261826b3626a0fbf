/*
 * Shows a dialog Activity that slides up from the bottom, with its content set by the
 * "key_dialog_style" extra and its other settings by launch Intent extras. The styles are a plain
 * message, a rating panel, an add-contact field, a single edit box and an express-detail launcher,
 * each optionally with operator rows or a generic input. onCreate toggles panels and reads extras,
 * then showWithAnimation slides the panel in over a dimmed backdrop. onClick checks input and
 * returns results on a clone of the launch Intent. Most exits go through dismissWithAnimation,
 * which calls finish() only when the fade ends.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.express.ExpressDetailActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.KeyboardUtil;
import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.io.Serializable;

public class ConfirmDialogCommon extends Activity implements
		View.OnClickListener {
	/**
	 * The sliding dialog panel; its measured height is the slide distance for both the show and
	 * the dismiss animation.
	 */
	private View animLayer;
	/**
	 * Dimmed backdrop that fades to 0.65 alpha on show; a tap on it goes to onClick as a cancel.
	 */
	private View animBackground;
	/**
	 * Shared by show and dismiss; each run replaces it with a new animation, and the dismiss
	 * instance carries the listener that finishes the Activity.
	 */
	private AlphaAnimation alphaAnimation = null;
	private boolean finishing = false;
	private String[] operatorNames;
	private RatingBar ratingBar;
	private EditText ratingComments;
	private View ratingTips;
	/**
	 * Set once in onCreate; it also decides which field gets focus on show and whether the
	 * keyboard is hidden on dismiss.
	 */
	private int dialogStyle = 1;
	/**
	 * Becomes true only when setupInputField shows the generic input; onClick then returns that
	 * field's trimmed text as the confirm result.
	 */
	private boolean hasInputField = false;
	private EditText inputEdit;
	/**
	 * An inputMaxLength of 0 or less adds no length filter; a messageColor equal to Color.WHITE
	 * keeps the layout's own text color.
	 */
	private int inputMaxLength, messageColor;
	/**
	 * Null when the extra is absent, in which case an empty input is accepted on OK.
	 */
	private String inputEmptyTip = "";
	private EditText addContactInput, singleEditInput;
	private String expressNumber, expressCompany;
	/**
	 * Toast for an empty single edit box; it is replaced by key_single_edit_empty_hit when that
	 * extra is non-empty.
	 */
	private String emptyInputHint = "输入不能为空!";

	public ConfirmDialogCommon() {
		super();

		// onCreate overwrites this with an extra that may be null, so later reads check for null
		// as well as for length.
		operatorNames = new String[0];
	}

	/**
	 * Adds one row per name to the operator panel and tags each row with its name, so onClick can
	 * return the name. Example: ops {"A","B"} with index 1 highlights B; the default index of -1
	 * highlights no row.
	 */
	private void addOperatorItems(String[] ops, int index) {
		if (ops == null || ops.length <= 0) {
			return;
		}

		int i = 0;
		for (String item : ops) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.confirm_dialog_operator_item, null);

			View itemView = view.findViewById(R.id.confirm_dialog_operator_item);
			itemView.setTag(item);
			itemView.setOnClickListener(this);
			itemView.setBackgroundResource(R.drawable.conversation_list_selector);

			TextView tv = (TextView) view
					.findViewById(R.id.confirm_dialog_operator_item_name);

			tv.setText(item);

			// The post-increment compares the row's position before advancing it, so index counts
			// from 0.
			if (i++ == index) {
				tv.setTextColor(Color.parseColor("#3caa00"));
			} else {
				// Rows other than the chosen one drop their compound drawables, so only the chosen
				// row keeps whatever drawable the row layout defines.
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			}

			ViewGroup panel = (ViewGroup) findViewById(R.id.confirm_dilog_oprator_panel);
			panel.addView(view);
		}
	}

	/**
	 * Back is consumed and runs the exit animation instead of finishing at once. No result is set
	 * here, so the caller gets whatever was set earlier or the Activity's default result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissWithAnimation();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * Slides the panel down by its own height and fades the backdrop from 0.65 to 0.01 over 250.
	 * finish() runs only in the backdrop animation's end callback, so the Activity stays alive
	 * until the fade completes.
	 */
	private void dismissWithAnimation() {
		animLayer.postDelayed(new Runnable() {

			public void run() {
				// Stops a show animation that is still running before the exit starts.
				animLayer.clearAnimation();
				animBackground.clearAnimation();

				final TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, animLayer.getHeight());
				animation.setDuration(250L);
				// Fill-after holds the panel at its lowered position, so it does not snap back
				// before finish().
				animation.setFillAfter(true);

				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(animation);

				alphaAnimation = new AlphaAnimation(0.65f, 0.01f);

				alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				alphaAnimation.setDuration(250L);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The keyboard is hidden only for styles that have text fields or when the
						// generic input is shown, and only if the keyboard is actually active.
						if (((dialogStyle == 3 || dialogStyle ==2 || dialogStyle == 4) || hasInputField)
								&& KeyboardUtil.isSoftInputActive(ConfirmDialogCommon.this)) {
							KeyboardUtil.hideKeyboard(ConfirmDialogCommon.this, inputEdit);
						}
						
						finish();
					}
				});

				animBackground.setVisibility(View.VISIBLE);

				animBackground.startAnimation(alphaAnimation);
			}
		}, 30);
	}

	/**
	 * Slides the panel up from one panel height below to its resting place and fades the backdrop
	 * in from 0 to 0.65, both over 250 with a linear curve.
	 */
	private void showWithAnimation() {
		// The delayed post runs after onCreate returns. animLayer.getHeight() then reflects a
		// laid-out view; read inside onCreate it would be 0, and the slide would have no distance.
		animLayer.postDelayed(new Runnable() {

			public void run() {
				animLayer.clearAnimation();
				animBackground.clearAnimation();

				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
						Animation.ABSOLUTE, animLayer.getHeight(),
						Animation.ABSOLUTE, 0);
				animation.setDuration(250L);
				animation.setInterpolator(new LinearInterpolator());
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
					}
				});

				// Focus goes to one field only. The generic input takes precedence over styles 3
				// and 4, so a style 4 dialog that also has key_input_content opens the keyboard on
				// inputEdit.
				if (hasInputField) {
					KeyboardUtil.showSoftInput(ConfirmDialogCommon.this, inputEdit);
				}else if(dialogStyle == 3){
					addContactInput.setFocusable(true);
					addContactInput.setFocusableInTouchMode(true);
					addContactInput.requestFocus();
					KeyboardUtil.showSoftInput(ConfirmDialogCommon.this, addContactInput);
				}else if (dialogStyle == 4){
					singleEditInput.setFocusable(true);
					singleEditInput.setFocusableInTouchMode(true);
					singleEditInput.requestFocus();
					KeyboardUtil.showSoftInput(ConfirmDialogCommon.this, singleEditInput);
				}

				animLayer.setVisibility(View.VISIBLE);
				animLayer.startAnimation(animation);

				alphaAnimation = new AlphaAnimation(0f, 0.65f);

				alphaAnimation.setDuration(250L);
				alphaAnimation.setInterpolator(new LinearInterpolator());
				alphaAnimation.setFillAfter(true);

				animBackground.setVisibility(View.VISIBLE);
				animBackground.setAnimation(alphaAnimation);
				animBackground.startAnimation(alphaAnimation);
			}
		}, 30);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Makes the window background transparent, so the animated backdrop view does the dimming.
		getWindow().setBackgroundDrawableResource(R.color.transparent_valdatra);
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();

		setContentView(R.layout.confirm_dialog_layout);

		ratingComments = (EditText) findViewById(R.id.confirm_dilog_rating_comments);
		ratingTips = findViewById(R.id.confirm_dilog_rating_tips);
		ratingTips.setOnClickListener(this);

		// 1: 普通, 2: 评分, 3: 添加联系人, 4: 单个编辑框, 6: 快递页面
		this.dialogStyle = intent.getIntExtra("key_dialog_style", 1);
		findViewById(R.id.confirm_dilog_rating_panel).setVisibility(
				dialogStyle == 2 ? View.VISIBLE : View.GONE);
		// Style 6 reuses the plain panel. The content layer is hidden only for style 3, which
		// shows the add-contact layer instead.
		findViewById(R.id.confirm_dilog_simple_panel).setVisibility(
				(dialogStyle == 1 || dialogStyle == 6) ? View.VISIBLE
						: View.GONE);

		findViewById(R.id.confirm_dialog_add_contacts_layyer).setVisibility(
				dialogStyle == 3 ? View.VISIBLE
						: View.GONE);

		findViewById(R.id.confirm_dialog_content_layyer).setVisibility(
				dialogStyle != 3 ? View.VISIBLE
						: View.GONE);

		findViewById(R.id.confirm_dialog_add_contact_to_exists_btn)
				.setOnClickListener(this);
		
		//singleEdit
		findViewById(R.id.confirm_dialog_single_edit_layyer).setVisibility(
				dialogStyle == 4 ? View.VISIBLE
						: View.GONE);
		
		findViewById(R.id.green_line).setVisibility(
				dialogStyle == 4 ? View.GONE : View.VISIBLE);
		
		// The divider under the title shows when the flag asks for it or whenever a title is
		// given.
		findViewById(R.id.title_message_spliter)
				.setVisibility(
						(intent.getBooleanExtra("key_title_message_spliter",
								false) || !TextUtils.isEmpty(intent
								.getStringExtra("key_title"))) ? View.VISIBLE
								: View.GONE);

		findViewById(R.id.title_message_spliter_under)
				.setVisibility(
						getIntent().getBooleanExtra(
								"key_title_message_spliter_under", false) ? View.VISIBLE
								: View.GONE);
		// 类型为快递页面
		if (dialogStyle == 6) {
			// Kept for the OK click, which passes both values on to the express detail page.
			expressNumber = intent.getStringExtra("expressnumber");
			expressCompany = intent.getStringExtra("expresscompany");
		}

		// 初始化添加联系人输入框
		addContactInput = (EditText) findViewById(R.id.confirm_dialog_add_contact_input);
		
		//初始化单个编辑框
		if (dialogStyle == 4){
			String hint = intent.getStringExtra("key_single_edit_hint");
			singleEditInput = (EditText) findViewById(R.id.confirm_dialog_single_edit_input);
			if (!TextUtils.isEmpty(hint)){
				singleEditInput.setHint(hint);
			}
			
			String text = intent.getStringExtra("key_single_edit_text");
			if (!TextUtils.isEmpty(text)) {
				singleEditInput.setText(text);
				singleEditInput.setSelection(text.length());
			}
			singleEditInput.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// The limit and tip are read from the Intent on each change. Without the extra
					// the limit is Integer.MAX_VALUE, so nothing is ever cut.
					int max = getIntent().getIntExtra("key_single_edit_max_length", Integer.MAX_VALUE);
					String maxLengthTip = getIntent().getStringExtra("key_single_edit_max_length_tip");
					// Example: with max 10, pasting 12 characters keeps the first 10, puts the
					// cursor at the end and shows the tip. setText re-enters this watcher, but the
					// text now fits, so it stops there.
					if (s.toString().length() > max) {

						String newText = s.toString().substring(0, max);
						singleEditInput.setText(newText);
						singleEditInput.setSelection(newText.length());

						Toast.makeText(getApplicationContext(),
								TextUtils.isEmpty(maxLengthTip) ? "输入字数超出限制" : maxLengthTip,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			TextView singleBt = (TextView) findViewById(R.id.confirm_dialog_single_edit_btn);
			
			String okText = intent.getStringExtra("key_single_edit_ok_btn_text");
			if (!TextUtils.isEmpty(okText)) {
				singleBt.setText(okText);
			}
			
			String hitTip = intent.getStringExtra("key_single_edit_empty_hit");
			if (!TextUtils.isEmpty(hitTip)) {
				emptyInputHint = hitTip;
			}
			
			singleBt.setOnClickListener(this);
		}
		
		if (dialogStyle == 3) {
		}
		ratingBar = (RatingBar) findViewById(R.id.confirm_dilog_rating_bar);

		findViewById(R.id.confirm_dialog_add_contact_btn)
				.setOnClickListener(this);

		this.animLayer = findViewById(R.id.confirm_dialog_anim_layer);
		this.animBackground = findViewById(R.id.confirm_dialog_anim_bg);

		this.animBackground.setOnClickListener(this);

		// 根据Intent设置
		String title = intent.getStringExtra("key_title");

		String subTitle = intent.getStringExtra("key_sub_title");
		String message = intent.getStringExtra("key_message");

		messageColor = intent.getIntExtra("key_message_color", Color.WHITE);

		// 对话框中显示的菜单选项名称
		operatorNames = intent.getStringArrayExtra("key_operator_list_name_array");

		// 默认选择的菜单项
		int selectIndex = intent.getIntExtra("key_operator_list_choose", -1);
		// A non-empty operator list also hides the OK/Cancel row below.
		addOperatorItems(operatorNames, selectIndex);

		// Passing -1 as the color equals Color.WHITE (0xFFFFFFFF), so setTextViewWithLayout keeps
		// the layout's title color. The subtitle reuses the title's gravity extra.
		setTextView(title, R.id.confirm_dilog_title, -1,
				intent.getIntExtra("key_title_gravity_flag", Gravity.CENTER));
		setTextView(subTitle, R.id.confirm_dilog_subtitle, -1,
				intent.getIntExtra("key_title_gravity_flag", Gravity.CENTER));
		
		setTextViewWithLayout(message, R.id.confirm_dilog_msg, messageColor, intent
				.getIntExtra("key_message_gravity_flag", Gravity.CENTER),
				intent.getIntExtra("key_message_layout_height_DP", 0));

		String okText = intent.getStringExtra("key_confirm_ok_btn_text");
		// The OK label falls back to a default text. The color extra defaults to white, which
		// again leaves the layout color unchanged.
		setTextView(TextUtils.isEmpty(okText) ? "确定" : okText,
				R.id.confirm_dilog_ok, intent.getIntExtra(
						"key_confirm_ok_btn_color", Color.WHITE),
				Gravity.CENTER);

		String cancelText = intent.getStringExtra("key_cancel_btn_text");
		TextView cancleBt = (TextView) findViewById(R.id.confirm_dilog_cancle);
		if (!TextUtils.isEmpty(cancelText)) {
			cancleBt.setText(cancelText);
		}

		this.inputMaxLength = intent.getIntExtra("key_input_max_length", -1);
		inputEmptyTip = intent.getStringExtra("key_input_empty_tip");

		// Shows the generic input only when content or a hint is given; this is the only place
		// hasInputField is set.
		setupInputField(intent.getStringExtra("key_input_content"),
				intent.getStringExtra("key_input_hit"),
				R.id.confirm_dilog_input, inputMaxLength);

		cancleBt.setOnClickListener(this);
		findViewById(R.id.confirm_dilog_ok).setOnClickListener(this);

		// Bit 1 of these flags hides both OK and Cancel.
		long contrlFlags = intent.getLongExtra("key_control_flags", 0);
		boolean hideOkAndCancel = false;

		// The button row is hidden when operator rows are present, bit 1 is set, the dialog is
		// style 3, or key_hide_button is true.
		if ((operatorNames != null && operatorNames.length > 0)
				|| (1L & contrlFlags) != 0

				|| this.dialogStyle == 3
				|| getIntent().getBooleanExtra("key_hide_button", false)) {

			hideOkAndCancel = true;
		}

		findViewById(R.id.confirm_dilog_oprator_ok_cancel).setVisibility(
				hideOkAndCancel ? View.GONE : View.VISIBLE);

		// 标志位 4: 隐藏取消按钮
		if (!hideOkAndCancel && (4L & contrlFlags) != 0) {
			findViewById(R.id.confirm_dilog_cancle).setVisibility(View.GONE);
			findViewById(R.id.confirm_dilog_operator_sep_line).setVisibility(
					View.GONE);
		}

		showWithAnimation();

		// A positive timeout schedules the same exit that Back uses, through ViewUtil; 0 or a
		// missing extra means no auto-dismiss. Exceptions from the delayed exit are printed, not
		// rethrown.
		int timeout = intent.getIntExtra("key_control_auto_dissmiss_time", 0);
		if (timeout > 0) {
			ViewUtil.postDelayed(animBackground, timeout, new Runnable() {
				public void run() {
					try {
						dismissWithAnimation();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * When content and hint are both empty, the field and its divider are hidden and hasInputField
	 * stays false. The length filter and the focus request apply either way, so a hidden field
	 * still gets the filter.
	 */
	private void setupInputField(String content, String hint, int viewId,
			int maxLen) {
		inputEdit = (EditText) findViewById(viewId);
		if (TextUtils.isEmpty(content) && TextUtils.isEmpty(hint)) {
			findViewById(R.id.confirm_dilog_input_line).setVisibility(View.GONE);
			inputEdit.setVisibility(View.GONE);
		} else {
			findViewById(R.id.confirm_dilog_input_line).setVisibility(View.VISIBLE);
			hasInputField = true;
			inputEdit.setHint(hint);
			inputEdit.setText(content);
			inputEdit.setVisibility(View.VISIBLE);
		}

		if (maxLen > 0) {
			InputFilter[] filters = { new InputFilter.LengthFilter(maxLen) };
			inputEdit.setFilters(filters);
		}

		// 初始将光标对准输入框
		inputEdit.requestFocus();
	}

	private void setTextView(String text, int viewId, int color, int gravity) {
		setTextViewWithLayout(text, viewId, color, gravity, 0);
	}

	/**
	 * Empty text hides the view. Otherwise it sets text and gravity, and sets the color unless it
	 * is Color.WHITE. A heitDP above 0 sets a fixed pixel height through DensityUtil even when the
	 * view is hidden; the cast requires LinearLayout layout params.
	 */
	private void setTextViewWithLayout(String text, int viewId, int color,
			int gravity, int heitDP) {
		TextView view = (TextView) findViewById(viewId);
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			if (Color.WHITE != color) {
				view.setTextColor(color);
			}
			view.setGravity(gravity);
			view.setVisibility(View.VISIBLE);
		}

		if (heitDP > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.height = DensityUtil.dpToPx(ServiceLocator.getInstance().getContext(), heitDP);
			view.setLayoutParams(params);
		}
	}

	public void onClick(View view) {
		// Works on a clone, so each result carries the launch extras back to the caller without
		// changing this Activity's own Intent.
		Intent intent = (Intent) getIntent().clone();

		switch (view.getId()) {
		case R.id.confirm_dilog_ok:
			String input = "";
			Serializable result = true;
			
            // Example: "  abc " is returned as "abc". Empty input with no inputEmptyTip set is
            // still accepted.
            if (hasInputField) {
                EditText inputEditText = (EditText) findViewById(R.id.confirm_dilog_input);
                input = inputEditText.getText().toString().trim();
                
                if (TextUtils.isEmpty(input) && !TextUtils.isEmpty(inputEmptyTip)) {
                    Toast.makeText(this, inputEmptyTip, Toast.LENGTH_LONG).show();
                    return;
                }
                
                result = input;
            }

			if (dialogStyle == 2) {
				intent.putExtra("key_rating_extra_result_comments", ratingComments.getText().toString());
				intent.putExtra("key_rating_extra_result_rating_number", ratingBar.getRating());
			} else if (dialogStyle == 6) {
				// 打开快递详情页面
				Intent startIntent = new Intent(this, ExpressDetailActivity.class);
				startIntent.putExtra("number", expressNumber);
				startIntent.putExtra("company", expressCompany);
				startIntent.putExtra("backyp", "1");
				startActivity(startIntent);
			}

			// With empty input the result is Boolean true; otherwise it is the trimmed input
			// string. For style 6 the result is set after the detail page has been started.
			setResult(RESULT_OK, intent.putExtra("key_confirm_result",
					TextUtils.isEmpty(input) ? Boolean.valueOf(true) : result));

			dismissWithAnimation();
			break;
		case R.id.confirm_dilog_cancle:
		case R.id.confirm_dialog_anim_bg:

			// Cancel and a backdrop tap both report false.
			setResult(RESULT_OK, intent.putExtra("key_confirm_result", false));
			dismissWithAnimation();
			break;

		case R.id.confirm_dialog_operator_item:

			// Operator rows finish at once, without the exit animation, and then also broadcast
			// the chosen name.
			setResult(RESULT_OK, intent.putExtra("key_operator_result_name", (String)view.getTag()));

			finish();

			notifyLongMenuClick((String) view.getTag());
			break;

		case R.id.confirm_dilog_rating_tips:

			// The tip row is swapped for the comment box, which gets focus and the keyboard.
			ratingTips.setVisibility(View.GONE);

			ratingComments.setVisibility(View.VISIBLE);
			ratingComments.requestFocus();
			KeyboardUtil.showSoftInput(this, ratingComments);

			break;
		case R.id.confirm_dialog_add_contact_btn:
			
			// Whitespace-only names are refused and the dialog stays open; otherwise the untrimmed
			// text is returned.
			String input_text = addContactInput.getText().toString();
			if (TextUtils.isEmpty(input_text.trim())) {
				Toast.makeText(this, "联系人不能为空！", Toast.LENGTH_SHORT).show();
			}else{
				setResult(RESULT_OK, intent.putExtra("key_add_contacts_result", input_text));
				
				dismissWithAnimation();
			}
			
			
			break;
		case R.id.confirm_dialog_add_contact_to_exists_btn:
			KeyboardUtil.hideKeyboard(this, inputEdit);
			// Request code 200 ties this pick to onActivityResult.
			pickContact();

			break;
		case R.id.confirm_dialog_single_edit_btn:
			String inputText = singleEditInput.getText().toString();
			String maxLengthTip = getIntent().getStringExtra("key_single_edit_max_length_tip");
			int max = getIntent().getIntExtra("key_single_edit_max_length", Integer.MAX_VALUE);
			
			// Whitespace-only input shows emptyInputHint and keeps the dialog open. A valid entry
			// returns the untrimmed text and hides the keyboard before the exit animation.
			if (TextUtils.isEmpty(inputText.trim())){
				Toast.makeText(this, emptyInputHint, Toast.LENGTH_SHORT).show();
			}
			else if(inputText.trim().length() > max) {
				Toast.makeText(this, TextUtils.isEmpty(maxLengthTip) ? "输入字数超出限制" : maxLengthTip, Toast.LENGTH_SHORT).show();
			} else {
				setResult(RESULT_OK, intent.putExtra("key_single_edit_result", inputText));
				KeyboardUtil.hideKeyboard(this, singleEditInput);
				dismissWithAnimation();
			}
			
			break;
		}
	}

	/**
	 * Sends the chosen operator name under the action notify_long_menu_click through the
	 * Broadcaster service taken from ServiceLocator.
	 */
	public void notifyLongMenuClick(String id) {
		Intent intent = new Intent("notify_long_menu_click");
		intent.putExtra("key_operator_result_name", id);

		Broadcaster broadcaster = ServiceLocator.getInstance()
				.getService(Broadcaster.class);

		broadcaster.send(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		Uri contactData;
		Cursor cursor = null;
		// Handles only the picker started by pickContact; a cancelled pick changes nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {

			String name = "";
			String number = "";
			try {
				contactData = data.getData();

				cursor = getContentResolver().query(contactData, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					name = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					number = cursor
							.getString(cursor
									.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

					// Spaces are removed from the number, e.g. "12 34" becomes "1234".
					if (!TextUtils.isEmpty(number)) {
						number = number.replaceAll(" ", "");
					}

				} else {
					name = "";
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				if (!TextUtils.isEmpty(name)) {
					setResult(Activity.RESULT_OK, new Intent().putExtra(
							"key_add_contacts_result", name + "__#__" + number).
							putExtra("key_add_contacts_result_is_update", true));
					dismissWithAnimation();
				}
			}

		}
	}

	/**
	 * Opens the system picker over phone entries, so the returned URI points to a phone row that
	 * has the name and number columns read in onActivityResult.
	 */
	private void pickContact() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, 200);
	}
}
