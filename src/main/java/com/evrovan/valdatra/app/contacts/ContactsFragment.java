/*
 * Shows the contacts page. With an empty search box it shows an indexed list with a letter bar,
 * and while text is typed it shows a flat result list. Text changes go through search and
 * obtainSearch to a lazily created ContactSearchSession. Its results are filtered in
 * onSearchResult and, outside pick mode, the same query is then sent to ContactBigramSearch, whose
 * items are added as extra results. Pick mode, read from the activity intent, turns an item tap
 * into editing that contact with a supplied number. A content observer drops the session when
 * contacts change, and a letter overlay window lives from onCreateView to onDestroyView.
 */
package com.evrovan.valdatra.app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.contacts.backup.ContactBackupActivity;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchFactory;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchResult;
import com.evrovan.valdatra.app.notifications.search.source.ContactSearchSession;
import com.evrovan.valdatra.app.search.common.CommonNumberSearchActivity;
import com.evrovan.valdatra.app.search.common.contact.ContactBigramSearch;
import com.evrovan.valdatra.app.ui.widget.AuthorizationPathDesView;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.SearchResult;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.ThrottledContentObserver;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;
import com.dramelix.search.CreateMsgEditText;

import java.util.ArrayList;

public class ContactsFragment extends Fragment implements ContactsPageCallbacks, AdapterView.OnItemClickListener   {
	/**
	 * Set in onCreate, which runs before onCreateView, so initViews already sees the final value
	 * when it configures the letter bar, index adapter and select listener.
	 */
	boolean pickMode = false;

	/**
	 * Intent extra keys: pickStyleKey turns pick mode on, pickNumberKey carries the number handed
	 * to the edit screen, and pickNameKey carries the picked contact back.
	 */
	public static String pickStyleKey = "pick_style";
	public static String pickNameKey = "pick_name";
	public static String pickNumberKey = "pick_number";
	
	/**
	 * SharedPrefs key recording that the permission hint dialog has been shown once.
	 */
	private static String authorityFlagKey = "flag_show_authority";

	protected ContactService telephonyService;

	private SearchResultListener searchCallback;
	private ContactBigramSearch searchTask;

	private CreateMsgEditText searchEditText;
	private View searchRelayout;
	
	private ImageView clearButton;
	private View cancelButton;
	
	private ListView contactListView;
	private HeadListView headListView;
	private ContactIndexAdapter headListAdapter;
	private ContactSearchAdapter contactListAdapter;
	
	private LetterListView letterListView;

	/**
	 * Reused across keystrokes; cancelSearch nulls it so the next query builds a fresh one.
	 */
	private ContactSearchSession contactSearch;
	private RelativeLayout nullListHintLayout;
	private LoadingEmptyTipView emptyTipView;
	private AuthorizationPathDesView authPathView;

	private TextView overlayText;
	private ThrottledContentObserver contactObserver;
	private View rootView;
	
	/**
	 * Single instance, so cancelling and reposting it replaces any pending hide.
	 */
	private HideOverlayTask hideOverlayTask;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.contact_layout, null);
		initViews();		

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		telephonyService = ServiceLocator.getInstance().get(ContactService.class);

		pickMode = getActivity().getIntent().getBooleanExtra(pickStyleKey, false);
		
		if (pickMode) {
			pickedNumber = getActivity().getIntent().getStringExtra(pickNumberKey);
		}		
	}
	
	private void initViews() {
		// The page sits under the pager's action bar; the layout's own bar is ContactsActivity's.
		rootView.findViewById(R.id.contact_activity_action_bar).setVisibility(View.GONE);
		authPathView = (AuthorizationPathDesView) rootView.findViewById(R.id.auth_path_view);
		nullListHintLayout = (RelativeLayout) rootView.findViewById(R.id.conact_select_null_list_hint_layout);
		emptyTipView = (LoadingEmptyTipView) rootView.findViewById(R.id.Load_tip_view);
		initSearch();
		initSearchBox();
		initHeadList();
		initContactList();	
		initOverlay();
		initLetterList();
		registerContactObserver();
	}
	
	private void initSearch() {
		// Receives the ContactBigramSearch results that createSearch triggers after each session
		// result.
		searchCallback = new SearchResultListener() {
			@Override
			public void onResult(SearchResult result) {
				ArrayList<Object> items = result.getItems();

				// No items clears only the extra results; the session's own matches stay in the
				// adapter.
				if (items == null || items.isEmpty()) {
					contactListAdapter.setExtraResults(new ArrayList<Object>());
					contactListAdapter.notifyDataSetChanged();
				} else {
					String text = searchEditText.getText().toString().trim();

					// Items for a query that no longer matches the trimmed box text are dropped.
					// For example, results for "li" arrive after the user has typed "lin".
					if (!TextUtils.isEmpty(text) && text.equals(result.getQuery())) {
						contactListAdapter.setExtraResults(items);
						contactListAdapter.notifyDataSetChanged();
					}
				}

				// Runs for stale results too, so the empty hint follows whatever the adapter
				// currently holds.
				if (contactListAdapter.getCount() == 0) {
					showNoResult();
				} else {
					showContent();
				}
			}
		};

		searchTask = new ContactBigramSearch(searchCallback);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Codes 100, 102 and 103 come from requests started through the
		// activity and reach here via ContactPagerActivity; 101 is started by this fragment.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					// A new contact was saved. The cached contacts and the search session are
					// dropped so the list reloads, then the new contact's detail screen opens
					// under 101.
					case 100:
						telephonyService.invalidate();
						cancelSearch();
						startDetail(data);
						break;
					case 101:
						telephonyService.invalidate();
						cancelSearch();

						// After a delete, the search is reset so the flat list cannot still show
						// the removed contact.
						if (data != null && data.getBooleanExtra(ContactDetailActivity.EXTRA_EDIT_DELETE, false)) {
							searchEditText.setText("");
							searchEditText.clearFocus();
							cancelButton.setVisibility(View.GONE);
							clearButton.setVisibility(View.GONE);
							hideKeyboard();
						}
						break;
					case 102:
						// 102 is the permission hint from requestAuthority; the add-contact screen
						// opens only if the user confirmed it.
						if (data.getBooleanExtra("key_confirm_result", false)) {
							Intent intent = new Intent(getActivity(), ContactEditActivity.class);
							getActivity().startActivityForResult(intent, 100);
						}
						break;
					case 103:
						// 103 is the pick-mode edit screen; once it succeeds, the whole picker
						// activity closes.
						getActivity().finish();
						break;
				}
				break;
		}
	}

	private void startDetail(Intent data) {
		// Without result data no detail screen is opened.
		if (data != null) {
			String newContactID = data.getStringExtra(ContactEditActivity.newContactIdExtra);
			Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
			intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID, newContactID);
			startActivityForResult(intent, 101);
		}
	}
	
	private void initOverlay() {
		hideOverlayTask = new HideOverlayTask();
		overlayText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.message_contact_overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// Letter overlay window that neither takes focus nor intercepts touches.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, params);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hidden on pause so the letter does not stay visible over other screens.
		overlayText.setVisibility(View.INVISIBLE);
	}

	private void initLetterList() {
		letterListView = (LetterListView) rootView.findViewById(R.id.LetterListView);
		letterListView.setColor("#828282");
		letterListView.setShowHead(!pickMode);

		letterListView.setOnTouchingLetterChangedListener(new LetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				hideKeyboard();
				
				int position = headListAdapter.getPositionForLetter(s);

				// Positions at or past the end of the adapter are ignored instead of being passed
				// to setSelection.
				if (position < headListAdapter.getCount()) {
					headListView.setSelection(position);
				}

				if (overlayText != null) {
					overlayText.setText(s);
					overlayText.setVisibility(View.VISIBLE);
					// Cancel and repost means rapid sliding keeps the letter shown until 1000 ms
					// after the last change.
					TaskExecutor.getInstance().cancel(hideOverlayTask);
					TaskExecutor.getInstance().postDelayed(hideOverlayTask, 1000L);
				}
			}
		});
	}

	private void initContactList() {
		contactListView = (ListView) rootView.findViewById(R.id.conact_select_contact_list);
		contactListAdapter = new ContactSearchAdapter(getActivity());
		contactListView.setAdapter(contactListAdapter);

		// Only pick mode lets a row in the search result list return a contact.
		if (pickMode) {
			contactListAdapter.setSelectListener(pickListener);
		}
	}

	private void initHeadList() {
		headListView = (HeadListView) rootView.findViewById(R.id.conact_select_contact_headlist);
		headListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.city_header, headListView, false));
		headListView.setOnItemClickListener(this);
		
		headListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the list still scroll and handle clicks after the keyboard
				// is hidden.
				return false;
			}
		});		

		headListView.setDivider(null);
		// The same !pickMode flag is given to the letter bar's setShowHead.
		headListAdapter = new ContactIndexAdapter(!pickMode);
		headListView.setAdapter(headListAdapter);
	}	

	private String pickedNumber;	
	View.OnClickListener addContactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentActivity act = getActivity();

			if (act != null) {
				PingbackService.getInst().increamentPingBackCount("CONTACT_XJ");

				if (requestAuthority(getActivity(), 102)) {
					Intent intent = new Intent(act, ContactEditActivity.class);
					getActivity().startActivityForResult(intent, 100);
				}
			}
		}
	};
	
	private OnContactPickListener pickListener = new OnContactPickListener() {
		@Override
		public void onPicked(String contact) {
			// The picked value goes back under pickNameKey with RESULT_OK, and the picker closes.
			Intent data = new Intent();
			data.putExtra(pickNameKey, contact);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactInfo contact = headListAdapter.getContactAt(position);
		
		if (contact != null) {
			if(pickMode) {
				// Entries with contactId -1 are not real contacts; in pick mode tapping them does
				// nothing.
				if(contact.contactId != -1) {
					hideKeyboard();
					Intent intent = new Intent(getActivity(), ContactEditActivity.class);
					intent.putExtra(ContactEditActivity.contactIdExtra, "" + contact.contactId);
					intent.putExtra(ContactEditActivity.actionTitleExtra, "编辑联系人");
					intent.putExtra(ContactEditActivity.contactNumberExtra, pickedNumber);
					
					// Started through the activity, so the 103 result comes back via
					// ContactPagerActivity's forwarding.
					getActivity().startActivityForResult(intent, 103);
				}
			}
			else {
				PingbackService.getInst().increamentPingBackCount("CONTACT_LIST");
				if(contact.contactId != -1) {
					hideKeyboard();
					Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
					intent.putExtra(ContactDetailActivity.EXTRA_CONTACT_ID, "" + contact.contactId);
					startActivityForResult(intent, 101);
				}
				else {
					// Among the -1 entries, only the one named PHONE_YELLOW_PAGES does anything:
					// it opens the common-number search.
					if(contact.contactId == -1 && ContactIndexAdapter.PHONE_YELLOW_PAGES.equals(contact.name)) {
						PingbackService.getInst().increamentPingBackCount("CONTACT_DHHY");
						startActivity(new Intent(getActivity(), CommonNumberSearchActivity.class));
					}
				}
			}
		}
	}

	private void initSearchBox() {		
		searchRelayout = rootView.findViewById(R.id.main_searchMsg_relayout1);
		searchEditText = (CreateMsgEditText) rootView.findViewById(R.id.conact_select_search_edittext);
		searchEditText.addTextChangedListener(searchTextWatcher);
		clearButton = (ImageView) rootView.findViewById(R.id.conact_select_del_image);
		cancelButton = rootView.findViewById(R.id.conact_select_cancel_tv);

		searchEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps the edit text's own touch handling, such as cursor
				// placement and showing the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					PingbackService.getInst().increamentPingBackCount("CONTACT_JD");
					cancelButton.setVisibility(View.VISIBLE);
					searchEditText.requestFocus();
				}

				return false;
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("CONTACT_QC");
				// setText("") runs the watcher first, which hides both buttons and reloads the
				// index list. The cancel button is then shown again so the search box stays open.
				searchEditText.setText("");
				v.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PingbackService.getInst().increamentPingBackCount("CONTACT_QX");
				searchEditText.setText("");
				searchEditText.clearFocus();
				cancelButton.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
				// Unlike the clear button, this ends the search completely: focus, both buttons
				// and the keyboard all go away.
				hideKeyboard();
			}
		});
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(imm != null && searchEditText != null) {
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			cancelButton.setVisibility(View.VISIBLE);
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			// The untrimmed text is passed on, while search and refreshList check emptiness
			// separately.
			String text = s.toString();

			if (!TextUtils.isEmpty(text)) {
				clearButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
			}

			onSearchTextChanged(text);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so contacts changed in other screens appear when the user
		// returns.
		refreshList();

		if (overlayText != null) {
			overlayText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns true when the caller may continue at once. On the first call ever it opens the
	 * confirm dialog under requestCode and returns false, and the caller's action resumes in
	 * onActivityResult. The flag is saved right away, so a dismissed dialog still counts as shown.
	 */
	public static boolean requestAuthority(Activity activity, int requestCode) {
		boolean ret = false;
		SharedPrefs sp = SharedPrefs.getInstance();
		
		// The permission hint is shown only once; the caller proceeds on later calls.
		if (!sp.getBoolean(authorityFlagKey, false)) {
			Intent intent = new Intent(activity, ConfirmDialogCommon.class);
			intent.putExtra("key_title", "温馨提示");
			intent.putExtra("key_message", "新增、编辑、删除联系人时，要确保您已给示例助手赋予了通讯录的全部权限，以免出现失败结果。");
			intent.putExtra("key_message_gravity_flag", Gravity.LEFT | Gravity.CENTER_VERTICAL);
			intent.putExtra("key_confirm_ok_btn_text", "我知道了");
			intent.putExtra("key_confirm_ok_btn_color", Color.parseColor("#828282"));
			intent.putExtra("key_control_flags", 4L);
			activity.startActivityForResult(intent, requestCode);
			sp.putBoolean(authorityFlagKey, true);
		} else {
			ret = true;
		}

		return ret;
	}

	private void refreshList() {
		String query = searchEditText.getText().toString().trim();
		// An empty or whitespace-only query shows the index list; any other query shows the flat
		// result list.
		setListVisibility(TextUtils.isEmpty(query));

		if (TextUtils.isEmpty(query)) {
			// A count of 0 shows the empty tip with the permission path, and the contacts are
			// still loaded into the index adapter.
			if (telephonyService.getContactCount() == 0) {
				showEmptyTip();
			} else {
				showContent();
			}

			ArrayList<ContactInfo> contacts = telephonyService.getContacts();
			headListAdapter.setContacts(contacts);
			headListAdapter.notifyDataSetChanged();
		} else {
			// false reuses the current session if one exists.
			search(query, false);
		}
	}
	
	private void setListVisibility(boolean isHeadListVisible) {
		if (isHeadListVisible) {
			headListView.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
			contactListView.setVisibility(View.GONE);
		} else {
			headListView.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
			contactListView.setVisibility(View.VISIBLE);
		}
	}

	private void showContent() {
		nullListHintLayout.setVisibility(View.GONE);
		searchRelayout.setVisibility(View.VISIBLE);
		// Copies the head list's visibility, so the letter bar stays hidden while search results
		// are shown.
		letterListView.setVisibility(headListView.getVisibility());
	}

	private void showEmptyTip() {
		emptyTipView.setDetail("暂无联系人 \r\n或者您未给示例助手赋予权限");
		nullListHintLayout.setVisibility(View.VISIBLE);
		authPathView.setVisibility(View.VISIBLE);
		searchRelayout.setVisibility(View.GONE);
		letterListView.setVisibility(View.GONE);
	}

	private void showNoResult() {
		emptyTipView.setDetail("无搜索结果");
		nullListHintLayout.setVisibility(View.VISIBLE);
		// The permission path is kept for an empty contact store and hidden for an empty search.
		authPathView.setVisibility(View.GONE);
	}

	private ContactSearchSession obtainSearch(Boolean invalidate) {
		// invalidate true cancels the current session first, so a new one is built below.
		if (invalidate) {
			cancelSearch();
		}

		if (contactSearch == null) {
			contactSearch = createSearch();
		}

		return contactSearch;
	}

	private ContactSearchSession createSearch() {
		ContactSearchSession search = ContactSearchFactory.createContactSearch(new SearchResultListener() {
			@Override
			public void onResult(SearchResult result) {
				onSearchResult(result);

				// The session result is handled first; the bigram query follows even when
				// onSearchResult dropped the result as stale, because searchCallback checks
				// staleness again.
				if (!pickMode && result != null) {
					searchTask.sendQuery(result.getQuery());
				}
			}
		});

		return search;
	}

	private void onSearchResult(SearchResult result) {
		// A null result clears the session matches.
		if (result == null) {
			contactListAdapter.clearResults();
			contactListAdapter.notifyDataSetChanged();
		} else {
			String text = searchEditText.getText().toString().trim();
			if (!text.equals(result.getQuery())) {
				return;
			}

			setListVisibility(false);
			// Other result types only switch to the flat list and leave its contents unchanged.
			if (result instanceof ContactSearchResult) {
				ContactSearchResult sResult = (ContactSearchResult) result;
				contactListAdapter.setKeyword(sResult.getQuery());
				contactListAdapter.setResults(sResult.getContactMatches());
				contactListAdapter.notifyDataSetChanged();
			}
		}
	}

	protected void onSearchTextChanged(String query) {
		search(query, false);
	}

	protected void search(String query, Boolean invalidate) {
		// Clearing the box takes the refreshList path, which shows the index list again.
		if (!TextUtils.isEmpty(query)) {
			obtainSearch(invalidate).sendQuery(query);
		} else {
			refreshList();
		}
	}
	
	private void registerContactObserver() {
		// The null check registers the observer once per fragment instance, even if the view is
		// created again.
		if (contactObserver == null) {
			contactObserver = new ThrottledContentObserver() {
				@Override
				public void onThrottledChange() {
					// Only drops the session; the visible list updates on the next query or
					// refreshList.
					cancelSearch();
				}
			};

			getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
		}
	}

	private void cancelSearch() {
		if (contactSearch != null) {
			contactSearch.cancel();
			contactSearch = null;
		}
	}

	private void unregisterContactObserver() {
		try {
			if (contactObserver != null) {
				getActivity().getContentResolver().unregisterContentObserver(contactObserver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		if (overlayText != null) {
			// The pending hide is cancelled before the window is removed, and overlayText is set
			// to null so later letter touches and onResume skip the overlay.
			TaskExecutor.getInstance().cancel(hideOverlayTask);
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlayText);
			overlayText = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		unregisterContactObserver();
		super.onDestroy();
	}

	public interface OnContactPickListener {
		void onPicked(String number);
	}

	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			try {
				if(overlayText != null) {
					overlayText.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		// Back is always consumed. With a query it returns to the index list, and without one it
		// closes the activity with a slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
				searchEditText.setText("");
				setListVisibility(true);
			} else {
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}

			return true;
		}
		
		return false;
	}

	@Override
	public void setActionBar(ValdatraActionBar actionBar) {
		// Does nothing while the fragment is not attached; ContactPagerActivity posts its call
		// from onResume so the page is attached by then.
		if(this.getActivity() != null) {
			actionBar.setTitle(R.string.contact_view_title);
			actionBar.removeActionButtons();
			if (!pickMode) {
				actionBar.addRightButton(R.drawable.action_bar_add_contact_bg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PingbackService.getInst().increamentPingBackCount("CONTACT_XJ");

						// Same flow as the 102 and 100 codes in onActivityResult: the permission
						// hint first, then the edit screen.
						if (requestAuthority(getActivity(), 102)) {
							Intent intent = new Intent(getActivity(), ContactEditActivity.class);
							getActivity().startActivityForResult(intent, 100);
						}
					}

				});
				
				KeyValueStore store = ServiceLocator.getInstance().get(KeyValueStore.class);
				boolean hasAccessed = store.getBoolean("contact_backup_accessed", false);
				// Uses the same contact_backup_accessed flag as ContactPagerActivity's tip bar, so
				// the icon changes once the backup screen has been visited.
				actionBar.addRightButton(hasAccessed ? R.drawable.action_bar_upload_icon : R.drawable.backup_contacts_action_bar_icon, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ContactBackupActivity.class);
						getActivity().startActivity(intent);
					}

				});
				
				actionBar.refresh();
			}
		}		
	}	
}
