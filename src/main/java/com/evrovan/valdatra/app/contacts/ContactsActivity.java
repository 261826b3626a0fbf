/*
 * Shows the device contacts as an indexed list with a letter side bar, and switches to a search
 * result list whenever the search box holds text. Each edit goes from searchWatcher to
 * searchKeyword, which sends the text to a lazily created ContactSearchSession. That session's
 * results fill contactAdapter through onSearchResult and, outside pick mode, start a second query
 * on keywordSearcher whose listener adds extra rows and picks between the list and the empty hint.
 * The session is shared and discarded after contact changes or edits so the next query starts
 * fresh. A boolean intent extra switches the screen into pick mode, which hides the add button and
 * turns row taps into a return of the chosen contact.
 */
package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.util.UiHandler;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchResult;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchFactory;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchSession;
import com.evrovan.valdatra.app.search.common.CommonNumberSearchActivity;
import com.evrovan.valdatra.app.search.common.contact.ContactBigramSearch;
import com.evrovan.valdatra.app.ui.widget.AuthorizationPathDesView;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.ThrottledContentObserver;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.dramelix.search.CreateMsgEditText;

import java.util.ArrayList;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;

public class ContactsActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys: the pick-mode flag and pickNumberKey are read from the launching intent,
	 * and pickNameKey carries the chosen name back in the result.
	 */
	public static String pickStyleKey = "pick_style";
	public static String pickNameKey = "pick_name";
	public static String pickNumberKey = "pick_number";
	/**
	 * Preference key that checkAuthority sets once the permission notice has been launched.
	 */
	private static String authorityFlagKey = "flag_show_authority";
	private boolean pickMode = false;
	protected ContactService contactManager;

	private CreateMsgEditText searchEdit;
	private TextView overlayText;
	private ImageView clearImage;
	private View searchLayout;
	private ListView contactListView;
	private HeadListView headList;
	private LetterListView letterList;
	private View cancelView;

	private ContactSearchAdapter contactAdapter;
	private ContactIndexAdapter headAdapter;
	/**
	 * Set only in pick mode and forwarded to the contact editor when an existing contact is
	 * tapped.
	 */
	private String pickNumber;
	private RelativeLayout nullListHintLayout;
	private LoadingEmptyTipView emptyTip;
	private AuthorizationPathDesView authPathView;
	private ThrottledContentObserver contactObserver;

	/**
	 * Created on demand by ensureSearchTask and set to null by cancelSearchTask, so the next query
	 * builds a new session.
	 */
	private ContactSearchSession searchTask;
	private SearchResultListener searchListener;
	/**
	 * Second-stage search that starts after each primary result, only outside pick mode; its
	 * results reach searchListener.
	 */
	private ContactBigramSearch keywordSearcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contactManager = ServiceLocator.getInstance().getService(ContactService.class);
		// A missing extra means normal browsing mode.
		pickMode = getIntent().getBooleanExtra(pickStyleKey, false);
		if (pickMode) {
			pickNumber = getIntent().getStringExtra(pickNumberKey);
		}
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.contact_layout);
		authPathView = (AuthorizationPathDesView) findViewById(R.id.auth_path_view);
		nullListHintLayout = (RelativeLayout) findViewById(R.id.conact_select_null_list_hint_layout);
		emptyTip = (LoadingEmptyTipView) findViewById(R.id.Load_tip_view);
		initActionBar();
		initSearch();
		initSearchViews();
		initHeadList();
		initContactList();
		initOverlay();
		initLetterList();
		// Every member the letter-bar listener touches (headAdapter, headList, overlayText,
		// hideOverlayTask) has been created by the calls above before the listener is registered.
		registerContactObserver();
	}

	private void initSearch() {
		searchListener = new SearchResultListener() {
			@Override
			public void onResult(SearchResult result) {
				ArrayList<Object> list = result.getItems();
				// A non-empty answer is applied only if it still matches the trimmed box text, so
				// a late answer for older text is dropped; an empty answer always clears the extra
				// rows.
				if (list != null && !list.isEmpty()) {
					String currentInput = searchEdit.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(currentInput)
							&& currentInput.equals(result.getQuery())) {
						contactAdapter.setExtraResults(list);
						contactAdapter.notifyDataSetChanged();
					}
				} else {
					contactAdapter.setExtraResults(new ArrayList<Object>());
					contactAdapter.notifyDataSetChanged();
				}
				// The choice between hint and list uses the adapter's total count, primary matches
				// included, so extra results alone can keep the list visible.
				if (contactAdapter.getCount() == 0) {
					showNoSearchResult();
				} else {
					showContactsView();
				}
			}
		};
		keywordSearcher = new ContactBigramSearch(searchListener);
	}

	private void initActionBar() {
		ValdatraActionBar lay = (ValdatraActionBar) findViewById(R.id.contact_activity_action_bar);
		lay.bindActivity((FrameLayout)findViewById(R.id.actionbar_mainframe),this);
		if (!pickMode) {
			lay.addRightButton(R.drawable.action_bar_add_contact_bg, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PingbackService.getInst().increamentPingBackCount("CONTACT_XJ");
					// On first use, checkAuthority launches the notice under code 102 and returns
					// false, so the editor opens later from onActivityResult case 102; after that,
					// it opens directly here.
					if (checkAuthority(ContactsActivity.this, 102)) {
						Intent intent = new Intent(ContactsActivity.this,
								ContactEditActivity.class);
						startActivityForResult(intent, 100);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled editor, are ignored for every request
		// code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				// A contact was saved: the cached contacts are invalidated and the session is
				// dropped so later queries see the new data, then the new contact's detail screen
				// opens under code 101.
				contactManager.invalidate();
				cancelSearchTask();
				showContactDetail(data);
				break;
			case 101:
				contactManager.invalidate();
				cancelSearchTask();
				// When the detail screen reports a deletion, the search box is reset so the full
				// list comes back instead of stale matches.
				if (data != null
						&& data.getBooleanExtra(ContactDetailActivity.EXTRA_EDIT_DELETE, false)) {
					searchEdit.setText("");
					searchEdit.clearFocus();
					cancelView.setVisibility(View.GONE);
					clearImage.setVisibility(View.GONE);
					hideKeyboard();
				}
				break;
			case 102:
				// Result of the permission notice launched by checkAuthority with code 102; the
				// editor opens only when the dialog reports confirmation.
				boolean isAllow = data.getBooleanExtra("key_confirm_result",
						false);
				if (isAllow) {
					Intent intent = new Intent(ContactsActivity.this,
							ContactEditActivity.class);
					startActivityForResult(intent, 100);
				}
				break;
			case 103:
				// Code 103 comes from the editor opened in pick mode, so a successful save closes
				// this picker as well.
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void showContactDetail(Intent data) {
		if (data != null) {
			// The new contact's id is passed to the detail screen, whose result returns under code
			// 101.
			String id = data.getStringExtra(ContactEditActivity.newContactIdExtra);
			Intent intent = new Intent(this, ContactDetailActivity.class);
			intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID, id);
			startActivityForResult(intent, 101);
		}
	}

	private void initOverlay() {
		hideOverlayTask = new HideOverlayTask();
		LayoutInflater inflater = LayoutInflater.from(this);
		overlayText = (TextView) inflater.inflate(
				R.layout.message_contact_overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// The overlay is its own application window, not touchable and not focusable, so touches
		// and key input pass through to the list below; it stays invisible until a letter is
		// touched.
		WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, overlayLayoutParams);
	}

	private void initLetterList() {
		letterList = (LetterListView) findViewById(R.id.LetterListView);
		letterList.setColor("#828282");
		letterList.setShowHead(!pickMode);
		letterList.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String s) {
				hideKeyboard();
				// Only a position inside the adapter is selected, so a letter with no usable
				// position moves nothing.
				int position = headAdapter.getPositionForLetter(s);
				if (position < headAdapter.getCount()) {
					headList.setSelection(position);
				}
				if (overlayText != null) {
					overlayText.setText(s);
					overlayText.setVisibility(View.VISIBLE);
					// The pending hide is removed and posted again, so the letter stays visible
					// until one second after the last letter change.
					UiHandler.getInstance().removeCallbacks(hideOverlayTask);
					UiHandler.getInstance().postDelayed(hideOverlayTask, 1000L);
				}
			}
		});
	}

	private void initContactList() {
		contactListView = (ListView) findViewById(R.id.conact_select_contact_list);
		contactAdapter = new ContactSearchAdapter(this);
		contactListView.setAdapter(contactAdapter);
		if (pickMode) {
			// In pick mode, search rows report a chosen name through pickListener, which returns
			// it as this activity's result.
			contactAdapter.setSelectListener(this.pickListener);
		}
	}

	private void initHeadList() {
		headList = (HeadListView) findViewById(R.id.conact_select_contact_headlist);
		LayoutInflater inflater = LayoutInflater.from(this);
		final View header = inflater.inflate(R.layout.city_header, headList,
				false);
		headList.setPinnedHeaderView(header);
		headList.setOnItemClickListener(this);

		headList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the list still scroll and take clicks after the keyboard is
				// hidden.
				return false;
			}
		});
		headList.setDivider(null);
		headAdapter = new ContactIndexAdapter(!pickMode);
		headList.setAdapter(headAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the indexed list uses this handler; search rows are handled by contactAdapter.
		ContactInfo info = headAdapter.getContactAt(position);
		if (info != null) {
			if (pickMode) {
				// A contactId of -1 marks a row with no contact behind it; in pick mode such rows
				// do nothing.
				if (info.contactId != -1) {
					hideKeyboard();
					Intent intent = new Intent(this,
							ContactEditActivity.class);
					intent.putExtra(ContactEditActivity.contactIdExtra, info.contactId+"");
					intent.putExtra(ContactEditActivity.actionTitleExtra, "编辑联系人");
					// The number passed in by the caller goes to the editor, whose result returns
					// under code 103.
					intent.putExtra(ContactEditActivity.contactNumberExtra, pickNumber);
					startActivityForResult(intent, 103);
				}
			} else {
				PingbackService.getInst().increamentPingBackCount("CONTACT_LIST");
				if (info.contactId != -1) {
					hideKeyboard();
					Intent intent = new Intent(this, ContactDetailActivity.class);
					intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID, info.contactId+"");
					startActivityForResult(intent, 101);
				}else if (info.contactId == -1&&ContactIndexAdapter.PHONE_YELLOW_PAGES.equals(info.name)) {
					PingbackService.getInst().increamentPingBackCount("CONTACT_DHHY");
					startActivity(new Intent(this,CommonNumberSearchActivity.class));
				}
			}
		}
	}

	private void initSearchViews() {
		searchLayout = findViewById(R.id.main_searchMsg_relayout1);
		searchEdit = (CreateMsgEditText) findViewById(R.id.conact_select_search_edittext);
		searchEdit.addTextChangedListener(searchWatcher);
		clearImage = (ImageView) findViewById(R.id.conact_select_del_image);
		cancelView = findViewById(R.id.conact_select_cancel_tv);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PingbackService.getInst().increamentPingBackCount("CONTACT_JD");
					cancelView.setVisibility(View.VISIBLE);
					searchEdit.requestFocus();
				}
				// Returning false keeps the edit text's own touch handling, so the cursor and
				// keyboard still behave normally.
				return false;
			}
		});

		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("CONTACT_QC");
				// Clearing the text triggers searchWatcher, which hides both buttons and reloads
				// the full list through refreshContacts; the cancel button is shown again
				// afterwards, so it stays visible.
				searchEdit.setText("");
				clearImage.setVisibility(View.GONE);
				cancelView.setVisibility(View.VISIBLE);
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("CONTACT_QX");
				// The watcher run by setText("") already restores the full list; focus and
				// keyboard are dropped here so the box looks inactive.
				searchEdit.setText("");
				searchEdit.clearFocus();
				cancelView.setVisibility(View.GONE);
				clearImage.setVisibility(View.GONE);
				hideKeyboard();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (manager != null && searchEdit != null) {
			manager
					.hideSoftInputFromWindow(searchEdit.getWindowToken(),
							0);
		}
	}

	private TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Shown on every edit; afterTextChanged then hides it again if the text ends up empty.
			cancelView.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = s.toString();
			if (!TextUtils.isEmpty(keyword)) {
				clearImage.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.VISIBLE);
			} else {
				clearImage.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
			// Each edit reuses the current session (cancelPre false), and an empty keyword falls
			// back to the full list.
			searchKeyword(keyword);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from contactManager every time the screen comes back, so changes made in the
		// editor or detail screens show up.
		refreshContacts();
	}

	// Shows the permission notice only once; returns true when it was already shown before.
	public static boolean checkAuthority(Activity activity, int requestCode) {
		// The flag is saved right after the dialog launches, so it counts as shown even if the
		// user backs out; the caller must handle the dialog's result under requestCode to go on.
		boolean isAllow = true;
		boolean hasShowAuthority = SharedPrefs.getInstance().getBoolean(authorityFlagKey,
				false);
		if (!hasShowAuthority) {
			isAllow = false;
			Intent msgQuitIntent = new Intent(activity,
					ConfirmDialogCommon.class);
			msgQuitIntent.putExtra("key_title", "温馨提示");
			msgQuitIntent.putExtra("key_message",
					"新增、编辑、删除联系人时，要确保您已给示例应用赋予了通讯录的全部权限，以免出现失败结果。");
			msgQuitIntent
					.putExtra("key_message_gravity_flag", Gravity.CENTER_VERTICAL | Gravity.LEFT);
			msgQuitIntent.putExtra("key_confirm_ok_btn_text", "我知道了");
			msgQuitIntent.putExtra("key_confirm_ok_btn_color",
					Color.parseColor("#828282"));
			msgQuitIntent.putExtra("key_control_flags", 4L);
			activity.startActivityForResult(msgQuitIntent, requestCode);
			SharedPrefs.getInstance().putBoolean(authorityFlagKey, true);
		}
		return isAllow;
	}

	public interface ContactPickListener {
		public void onContactPicked(String name);
	}

	/**
	 * Returns the picked name under pickNameKey with RESULT_OK and closes the picker.
	 */
	private ContactsFragment.OnContactPickListener pickListener = new ContactsFragment.OnContactPickListener() {
		@Override
		public void onPicked(String name) {
			Intent returnIt = new Intent();
			returnIt.putExtra(pickNameKey, name);
			setResult(Activity.RESULT_OK, returnIt);
			finish();
		}
	};

	private void refreshContacts() {
		String keyword = searchEdit.getText().toString().trim();
		// The indexed list is shown only while the trimmed text is empty; otherwise the search
		// list is shown.
		setListVisibility(TextUtils.isEmpty(keyword));
		if (TextUtils.isEmpty(keyword)) {
			// With no contacts at all, the empty hint with permission guidance replaces the search
			// bar and letter bar.
			if (contactManager.getContactCount() == 0) {
				showEmptyContacts();
			} else {
				showContactsView();
			}
			ArrayList<ContactInfo> list = contactManager.getContacts();
			headAdapter.setContacts(list);
			headAdapter.notifyDataSetChanged();
		} else {
			// A non-empty box is queried again on resume, rebuilding the session if a contact
			// change or edit dropped it.
			ensureSearchTask(false).sendQuery(keyword);
		}
	}

	private void setListVisibility(boolean isHeadList) {
		// The letter bar always follows the indexed list, since letters only map to positions in
		// headAdapter.
		if (isHeadList) {
			headList.setVisibility(View.VISIBLE);
			letterList.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		} else {
			headList.setVisibility(View.GONE);
			letterList.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		}
	}

	private void showContactsView() {
		nullListHintLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		// Mirroring the indexed list keeps the letter bar hidden while search results are shown.
		letterList.setVisibility(headList.getVisibility());
	}

	private void showEmptyContacts() {
		emptyTip.setDetail("暂无联系人 \r\n或者您未给示例应用赋予权限");
		nullListHintLayout.setVisibility(View.VISIBLE);
		authPathView.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		letterList.setVisibility(View.GONE);
	}

	private void showNoSearchResult() {
		emptyTip.setDetail("无搜索结果");
		nullListHintLayout.setVisibility(View.VISIBLE);
		// Hides the permission guidance, since an empty search does not mean contacts are
		// unreadable.
		authPathView.setVisibility(View.GONE);
	}

	private ContactSearchSession ensureSearchTask(Boolean cancelPre) {
		// When true, an in-flight session is cancelled first, so any answer it was still producing
		// is discarded.
		if (cancelPre) {
			cancelSearchTask();
		}
		if (searchTask == null) {
			searchTask = createSearchTask();
		}
		return searchTask;
	}

	private ContactSearchSession createSearchTask() {
		return ContactSearchFactory.createContactSearch(new SearchResultListener() {
			@Override
			public void onResult(SearchResult result) {
				onSearchResult(result);
				// The second-stage search runs on the query text of each primary result, only
				// outside pick mode, so its extra rows never appear while picking.
				if (!pickMode && result != null) {
					keywordSearcher.sendQuery(result.getQuery());
				}
			}
		});
	}

	private void onSearchResult(SearchResult result) {
		// A null result clears all search rows instead of leaving old matches on screen.
		if (result == null) {
			contactAdapter.clearResults();
			contactAdapter.notifyDataSetChanged();
		} else {
			String currentInput = searchEdit.getText().toString().trim();
			// Answers for text the user has since changed are ignored; for example, a late result
			// for "an" is dropped once the box reads "ann".
			if (currentInput.equals(result.getQuery())) {
				setListVisibility(false);
				if (result instanceof ContactSearchResult) {
					ContactSearchResult contactSearchResult = (ContactSearchResult) result;
					contactAdapter.setKeyword(contactSearchResult.getQuery());
					contactAdapter.setResults(contactSearchResult.getContactMatches());
					contactAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected void searchKeyword(String keyword) {
		searchKeywordWithFlag(keyword, false);
	}

	protected void searchKeywordWithFlag(String keyword, Boolean cancelPre) {
		if (!TextUtils.isEmpty(keyword)) {
			ensureSearchTask(cancelPre).sendQuery(keyword);
		} else {
			refreshContacts();
		}
	}

	private void registerContactObserver() {
		// Guarded so repeated calls register only one observer on the contacts URI and its
		// descendants.
		if (contactObserver == null) {
			contactObserver = new ThrottledContentObserver() {
				@Override
				public void onThrottledChange() {
					// A contact change only drops the session; the list itself reloads on the next
					// refresh or query.
					cancelSearchTask();
				}
			};
			getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_URI, true,
					contactObserver);
		}
	}

	private void cancelSearchTask() {
		if (searchTask != null) {
			searchTask.cancel();
			searchTask = null;
		}
	}

	private void unregisterContactObserver() {
		// Failures while unregistering are printed and swallowed so onDestroy always continues.
		try {
			if (contactObserver != null) {
				getContentResolver().unregisterContentObserver(contactObserver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterContactObserver();
		// The overlay was added straight to the window manager, so it is removed here along with
		// its pending hide.
		if (overlayText != null) {
			UiHandler.getInstance().removeCallbacks(hideOverlayTask);
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
		}
		super.onDestroy();
	}

	private HideOverlayTask hideOverlayTask;

	/**
	 * Posted one second after each letter touch to hide the overlay again; the null check covers a
	 * run after the view is gone.
	 */
	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			try {
				if (overlayText != null) {
					overlayText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with text in the box clears the search and shows the indexed list instead of
		// leaving; with an empty box it closes with a slide animation and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String currentInput = searchEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(currentInput)) {
				searchEdit.setText("");
				setListVisibility(true);
			} else {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
