/*
 * Shows one SMS conversation and composes messages for it; when started with no thread and no
 * recipients, it first shows a recipient editor for choosing contacts. onCreate finds the views,
 * builds a BackgroundQueryHandler and calls initialize, which works out the Conversation from the
 * saved bundle or the intent, creates the WorkingMessage and sets up the message list adapter.
 * Dialogs are separate ConfirmDialogCommon activities, and their answers come back through
 * onActivityResult, keyed by request code. While recipients are edited, mConactSelectedVector
 * (chosen numbers in order) and mContactMap (number to Contact) must stay in step, because the
 * editor text is rebuilt from them with COMMA separators. Text watchers are detached while the
 * code rewrites editor text, so its own edits are not taken as typing.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.app.mark.mini2.MiniMarkActivity;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.KeyboardSensitiveViewWrapper;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.util.ContactNameUtil;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.bigram.CallLogSearchSession;
import com.evrovan.valdatra.framework.bigram.SearchDispatcher;
import com.evrovan.valdatra.framework.bigram.SearchIndexProvider;
import com.evrovan.valdatra.framework.bigram.SearchResultListener;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.message.DefaultSmsHelper;
import com.evrovan.valdatra.message.control.DraftSaveListener;
import com.evrovan.valdatra.message.control.MessageSendCallback;
import com.evrovan.valdatra.message.control.WorkingMessage;
import com.evrovan.valdatra.message.control.contact.Contact;
import com.evrovan.valdatra.message.control.contact.ContactList;
import com.evrovan.valdatra.message.control.util.MessageHelper;
import com.evrovan.valdatra.message.data.Conversation;
import com.evrovan.valdatra.message.presentation.basic.ActionBar;
import com.evrovan.valdatra.message.presentation.conversations.ConversationListActivity;
import com.evrovan.valdatra.message.presentation.recipient.RecipientContactAdapter;
import com.evrovan.valdatra.message.presentation.recipient.RecipientEditText;
import com.evrovan.valdatra.message.presentation.recipient.RecipientInputAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class ComposeMessageActivity extends Activity implements MessageSendCallback {
	private static final int BASE_DELAY_FRAME = 0;

	/**
	 * Alpha type handed to FadeRunnable; doSendAnimation passes it when it fades the text editor.
	 */
	static final int ALPHATYPE_SHOW = 1;

	private static final int ALPHATYPE_DISAPPEAR = 2;

	private static final int CLOSE_DELAY = 50;

	/**
	 * A threadId of zero or less leaves the data unset, so initActivityState goes on to the
	 * address extra or creates a new conversation.
	 */
	public static Intent createIntent(Context context, long threadId) {
		Intent intent = new Intent(context, ComposeMessageActivity.class);
		if (threadId > 0) {
			intent.setData(Conversation.buildUri(threadId));
		}
		return intent;
	}

	/**
	 * The intent carries no thread, data or address, so the new activity starts a fresh
	 * conversation; initRecipientsEditor copies this body into the text editor when the recipient
	 * editor is set up.
	 */
	public static Intent createForwardIntent(Context context, String message) {
		Intent intent = new Intent(context, ComposeMessageActivity.class);
		intent.putExtra(FORWARD_MESSAGE_KEY, message);
		return intent;
	}

	/**
	 * Request codes for child activities, mostly ConfirmDialogCommon; onActivityResult switches on
	 * them, so each value must be distinct.
	 */
	private static final int REQUEST_SELECT_NUMBER = 667;

	private static final int REQUEST_CODE_ADD_TO_BLACK = 666;

	private static final int REQUEST_CODE_DELETE_FROM_BLACK = 670;

	private static final int REQUEST_CODE_ADD_CONTACT = 671;

	private static final int REQUEST_CODE_DELETE_ITEM = 668;

	private static final int REQUEST_CODE_AUTHROIZED = 669;

	private static final int REQUEST_CODE_RESEND_MESSAGE = 672;

	private static final int MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT = 20;

	/**
	 * Compared with the absolute value of newPosition in smoothScrollToEnd; a larger value makes
	 * the list jump to the end instead of animating.
	 */
	private static final int SMOOTH_SCROLL_THRESHOLD = 200;

	public static final String THREAD_ID = "thread_id";
	/**
	 * Tokens for mBackgroundQueryHandler; startMsgListQuery cancels any pending operation with the
	 * same token first, so a second call replaces the first query.
	 */
	static final int MESSAGE_LIST_QUERY_TOKEN = 9527;
	static final int MESSAGE_LIST_QUERY_AFTER_DELETE_TOKEN = 9528;
	static final int DELETE_MESSAGE_TOKEN = 9700;

	// If the list would have to scroll more than
	// MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT items, we don't scroll the list--
	// we instead jump directly to the bottom.

	private static final String FORWARD_MESSAGE_KEY = "comessagemessageactivity_forward_message_key";
	/**
	 * Intent extra that initActivityState copies into the working message; onCreate also reads
	 * this key into the editor when EXTRA_TEXT is empty.
	 */
	private static final String SMS_BODY = "sms_body";
	/**
	 * Value in dp; showMessageMenu converts it to pixels with the screen density and rounds by
	 * adding 0.5, so density 2.0 gives 160 pixels.
	 */
	private static final int MEUN_HEIGHT_OFFSET = 80;


	MessageListAdapter mMsgListAdapter;
	private MarkAudioPlayer mValdatraMediaPlayer;
	ListView mMsgListView;
	Conversation mConversation;
	WorkingMessage mWorkingMessage;
	private KeyboardSensitiveViewWrapper mEntire;
	private View mFrame;
	boolean loaded = false;
	/**
	 * Set in onPause to Integer.MAX_VALUE when the last row was visible, otherwise to the first
	 * visible row; -1 until the first pause.
	 */
	private int mSavedScrollPosition = -1;

	private final static int LOADING_MESSAGES_AND_DRAFT_MAX_DELAY_MS = 0;
	private final static boolean DEFER_LOADING_MESSAGES_AND_DRAFT = true;

	/**
	 * Set in onCreate only when both the KEY_TARGET_SMS_DATE and the KEY_SEARCH_KEYWORD extras are
	 * present.
	 */
	boolean comeInFromSearch = false;

	private int mLastSmoothScrollPosition;

	TextView overlay;

	private SearchResultListener contactSearchListener = new ComposeMessageActivityClosure16(this);

	TextWatcher recipientWatch = new ComposeMessageActivityClosure17(this);

	private boolean isFirstIn = true;
	/**
	 * Separator between recipients in mRecipientEdit; getSelectedContactor appends one after every
	 * chosen contact, and getCurrentInput treats the text after the last one as the entry still
	 * being typed.
	 */
	static final char COMMA = '、';
	/**
	 * Three spaces that join number and region in startNumbersSelect; onActivityResult splits the
	 * chosen row on the same string and keeps the first part.
	 */
	private static final String SPLITER = "   ";
	static final long CONTACT_NOTIFY_INTERVAL = 6000L;

	SearchDispatcher mContactSearchManager;

	HeadListView mContactList;
	LetterListView mContactLetter;
	RelativeLayout mContactListContainer;
	RelativeLayout mSentBtnContainer;
	ImageView mAddContactBtn;
	RecipientContactAdapter mContactListAdapter;

	RecipientEditText mRecipientEdit;
	/**
	 * Snapshot of the recipient text and of the caret position; onKeyDown and
	 * delContactFromRecipientEdit compare against them to find which contact a deletion hit.
	 */
	String mRecipientBeforeChangeStr;
	int mEditTextSelectionPosition;

	ListView mRecipientInputList;
	TextView mRecipientInputEmpty;
	LoadingEmptyTipView mEmptyTip;
	RecipientInputAdapter mRIAdapter;

	private String mDebugRecipients;

	Runnable mResetMessageRunnable = new ComposeMessageActivityClosure19(this);

	private TextView mTextClickHolder;

	/**
	 * Only the first long-clicked item is forwarded, as a new compose screen; the popup is
	 * dismissed and the selection cleared even when nothing was selected.
	 */
	final void forwardMessage() {
		PingbackService.getInst().increamentPingBackCount("AIU");
		if (currentLongClickedItem != null && !currentLongClickedItem.isEmpty()) {
			MessageItem item = currentLongClickedItem.get(0);
			startActivity(createForwardIntent(this, item.mBody));
		}
		messageFunction.dismiss();
		if (currentLongClickedItem != null) {
			currentLongClickedItem.clear();
			currentLongClickedItem = null;
		}
	}

	private final TextWatcher mTextEditorWatcher = new ComposeMessageActivityClosure22(this);

	/**
	 * threadId is passed as the second argument of startQuery, next to the token. Cancelling first
	 * means that when two calls come quickly, the earlier query's result is dropped.
	 */
	final void startMsgListQuery(int token) {
		Uri conversationUri = mConversation.getUri();
		long threadId = mConversation.getThreadId();
		// Cancel any pending queries
		mBackgroundQueryHandler.cancelOperation(token);
		try {
			// Kick off the new query
			mBackgroundQueryHandler.startQuery(token, threadId,
					conversationUri, MessageListAdapter.PROJECTION, null, null,
					null);
		} catch (SQLiteException e) {
		}
	}

	void startMsgListQuery() {
		startMsgListQuery(MESSAGE_LIST_QUERY_TOKEN);
	}

	/**
	 * Runs once. The adapter starts with a null cursor and gets rows when the background query
	 * completes. It reads the recipient count and mTextForAnimation, so mConversation and
	 * initResourceRefs must be ready beforehand. messageFunction, which every popup method uses,
	 * stays null until this runs.
	 */
	private void initMessageList() {
		if (mMsgListAdapter != null) {
			return;
		}

		// Initialize the list adapter with a null cursor.
		mMsgListAdapter = new MessageListAdapter(this, null, mMsgListView,
				true, mConversation.getRecipients().size(), mTextForAnimation);
		mMsgListAdapter
				.setOnDataSetChangedListener(mDataSetChangedListener);
		mMsgListView.setAdapter(mMsgListAdapter);
		mMsgListView.setItemsCanFocus(false);
		mMsgListAdapter.setMessageClickedHandler(messageClickedHandler);
		mMsgListView
				.setOnItemLongClickListener(new ComposeMessageActivityClosure29(this));
		messageFunction = new PopupWindow(getMessageMenu(),
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}

	PopupWindow messageFunction = null;
	MessageMenuContainer messageMenu = null;

	/**
	 * Three entries, copy, forward and delete, each with its own listener; only the delete entry
	 * passes true as the last argument.
	 */
	private MessageMenuContainer createMessageMenu() {
		messageMenu = new MessageMenuContainer(this);
		messageMenu
				.addMenuItem(getResources().getString(
						R.string.message_menu_list_copy),
						new ComposeMessageActivityClosure31(this), false);
		messageMenu
				.addMenuItem(getResources().getString(
						R.string.message_menu_list_forward),
						new ComposeMessageActivityClosure32(this), false);
		messageMenu.addMenuItem(getResources().getString(
				R.string.message_menu_list_delete),
				new ComposeMessageActivityClosure33(this), true);
		return messageMenu;
	}

	private MessageMenuContainer getMessageMenu() {
		if (messageMenu == null) {
			messageMenu = createMessageMenu();
		}
		return messageMenu;
	}

	/**
	 * The popup drops down from the action bar, so y is the clicked view's window y minus the bar
	 * height. A negative y is clamped to 0; otherwise the menu is lifted by MEUN_HEIGHT_OFFSET.
	 * Example: a view at y=600 with a 100-pixel bar at density 2 gives 600-100-160=340.
	 */
	final void showMessageMenu(View clickView) {

		PingbackService.getInst().increamentPingBackCount("AIS");
		int[] location = { 0, 0 };
		clickView.getLocationInWindow(location);
		messageFunction.setClippingEnabled(true);

		messageFunction.setOutsideTouchable(true);
		messageFunction.getContentView().setOnTouchListener(
				new ComposeMessageActivityClosure30(this));

		messageFunction.update();
		messageFunction.setTouchable(true);
		int x = location[0];
		int y = location[1] - mActionBar.getHeight();
		if (y < 0) {
			y = 0;
		} else {
			y = y - (int) (MEUN_HEIGHT_OFFSET
					* getResources().getDisplayMetrics().density + 0.5f);
		}

		messageFunction.showAsDropDown(mActionBar, x, y);
	}

	/**
	 * Expects messageFunction to exist, so initMessageList must have run; onKeyDown calls this on
	 * back.
	 */
	private void dissMissMenu() {
		messageFunction.dismiss();
		if (currentLongClickedItem != null) {
			currentLongClickedItem.clear();
			currentLongClickedItem = null;
		}
	}

	final void copyCurrentMessage() {
		PingbackService.getInst().increamentPingBackCount("AIT");
		// With no selection it returns without dismissing the popup; otherwise only the first
		// selected body is copied.
		if (currentLongClickedItem == null || currentLongClickedItem.isEmpty()) {
			return;
		}
		ClipboardManager cm = (ClipboardManager) this
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setText(currentLongClickedItem.get(0).mBody);
		messageFunction.dismiss();
		if (currentLongClickedItem != null) {
			currentLongClickedItem.clear();
			currentLongClickedItem = null;
		}
		ToastManager.getInstance().show(R.string.sms_message_menu_copy_to_clip);

	}

	/**
	 * An exception from the provider is printed and swallowed, so the caller's loop goes on to the
	 * remaining selected items.
	 */
	private void deleteMessageItemByUri(Uri messageUri) {
		try {
			this.getContentResolver().delete(messageUri, null, null);
			System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raises deletAction before any row is removed, then deletes every non-null selected item by
	 * its message URI and clears the selection.
	 */
	private void deleteCurrentMessageItemAction() {
		deletAction = true;
		if (currentLongClickedItem != null && !currentLongClickedItem.isEmpty()) {
			for (MessageItem item : currentLongClickedItem) {
				if (item == null) {
					continue;
				}
				deleteMessageItemByUri(item.mMessageUri);
			}
		}
		messageFunction.dismiss();
		if (currentLongClickedItem != null) {
			currentLongClickedItem.clear();
			currentLongClickedItem = null;
		}
	}

	void dialBack(String number) {
		PingbackService.getInst().increamentPingBackCount("AIX");
		// The call goes ahead only when the telephony service's lookup yields a non-empty number;
		// the number that is dialed is the string passed in.
		String lookedUpNumber = PhoneCallHelper2.getTelephonyService().lookupByNumber(number).getNumber();
		if (!TextUtils.isEmpty(lookedUpNumber))
			PhoneCallHelper2.dialNumber(number, this);
	}

	/**
	 * Nothing is deleted here; onActivityResult deletes under REQUEST_CODE_DELETE_ITEM after a
	 * positive confirm result.
	 */
	final void deleteCurrentItem() {
		PingbackService.getInst().increamentPingBackCount("AIV");
		Intent deleteConfirmDialogIntent = new Intent(this,
				ConfirmDialogCommon.class);
		deleteConfirmDialogIntent.putExtra(
				"key_message",
				getResources().getString(
						R.string.sms_message_menu_delete_current_item));
		startActivityForResult(deleteConfirmDialogIntent, REQUEST_CODE_DELETE_ITEM);
	}

	/**
	 * Hides the keyboard first. The resend itself runs in onActivityResult and uses
	 * resendMessageItem, which must be set before this is called.
	 */
	final void resendDialog() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
		Intent resendConfirmDialogIntent = new Intent(this,
				ConfirmDialogCommon.class);
		resendConfirmDialogIntent.putExtra(
				"key_message",
				getResources().getString(R.string.resend_message_confirm));
		startActivityForResult(resendConfirmDialogIntent,
				REQUEST_CODE_RESEND_MESSAGE);
	}

	/**
	 * getSingleNumber reads recipient 0, so this needs a conversation with at least one recipient.
	 */
	final void markTheNumber() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
		PingbackService.getInst().increamentPingBackCount("AJD");
		Intent intent = new Intent(this, MiniMarkActivity.class);
		intent.putExtra("data_number", getSingleNumber());
		intent.putExtra("mark_source", 0);
		startActivity(intent);
	}

	/**
	 * A zero resource id for either text means no prompt. A confirmed result passes the package
	 * name to DefaultSmsHelper.createDefaultIntent and starts that intent.
	 */
	final void authroizeDialog(int titleRes, int confirmText) {
		if (titleRes == 0 || confirmText == 0) {
			return;
		}
		Intent authroizeDialogIntent = new Intent(this, ConfirmDialogCommon.class);
		authroizeDialogIntent.putExtra("key_title",
				getResources().getString(titleRes));
		authroizeDialogIntent.putExtra(
				"key_confirm_ok_btn_text",
				getResources().getString(confirmText));
		startActivityForResult(authroizeDialogIntent, REQUEST_CODE_AUTHROIZED);
	}

	/**
	 * Each row is the looked-up and normalized number, SPLITER, then the region of the raw number
	 * from MessageUtil.getRegion; a number 12345 with region R gives "12345   R". The chosen row
	 * comes back under REQUEST_SELECT_NUMBER.
	 */
	final void startNumbersSelect(ArrayList<String> numberList, String message) {
		String[] numbers = new String[numberList.size()];
		for (int i = 0; i < numberList.size(); i++) {
			String num = numberList.get(i);
			String address = PhoneCallHelper2.getTelephonyService().lookupByNumber(num).getNumber();
			address = ContactNameUtil.normalizeNumber(address);
			String region = MessageUtil.getRegion(num);
			numbers[i] = String.format("%s%s%s", address, SPLITER, region);
		}
		Intent confirmDialogIntent = new Intent(this, ConfirmDialogCommon.class);
		confirmDialogIntent.putExtra("key_message",
				message);
		confirmDialogIntent.putExtra("key_message_color", Color.parseColor("#5ad705"));
		confirmDialogIntent.putExtra("key_operator_list_name_array", numbers);
		startActivityForResult(confirmDialogIntent, REQUEST_SELECT_NUMBER);
	}

	/**
	 * A RESULT_OK reply reloads contacts and rebuilds the title and the action bar.
	 */
	final void addToContact(String number) {
		PingbackService.getInst().increamentPingBackCount("AIY");
		Intent it = new Intent(this, SingleInputActivity.class);
		it.putExtra(AddContactIntent.NUMBER_TO_ADD, number);
		startActivityForResult(it, REQUEST_CODE_ADD_CONTACT);
	}

	/**
	 * A confirmed result saves a BlacklistEntry for the single recipient and rebuilds the action
	 * bar.
	 */
	final void addToBlack() {
		PingbackService.getInst().increamentPingBackCount("AJB");
		Intent confirmToAddBlackDialogIntent = new Intent(this, ConfirmDialogCommon.class);
		confirmToAddBlackDialogIntent.putExtra("key_message", getResources().getString(R.string.actionbar_menu_addto_blacklist));
		confirmToAddBlackDialogIntent.putExtra("key_message_gravity_flag", Gravity.CENTER);
		confirmToAddBlackDialogIntent.putExtra(
				"key_confirm_ok_btn_text",
				getResources().getString(R.string.actionbar_menu_addto_blacklist_confirm));
		startActivityForResult(confirmToAddBlackDialogIntent, REQUEST_CODE_ADD_TO_BLACK);
	}


	/**
	 * Leaves contact picking for composing: the bottom panel and the add button return and both
	 * lists hide. Does nothing once the recipient editor is hidden.
	 */
	final void clickBackActionWhenContactListShowed() {
		if (isRecipientsEditorVisible()) {
			showBottomPanel();
			mAddContactBtn.setVisibility(View.VISIBLE);
			mContactListContainer.setVisibility(View.GONE);
			mRecipientInputList.setVisibility(View.GONE);
		}
	}

	/**
	 * A confirmed result removes the conversation's first number from the blacklist service.
	 */
	final void removeFromBlack() {
		Intent confirmDeleteBlackDialogIntent = new Intent(this,
				ConfirmDialogCommon.class);
		confirmDeleteBlackDialogIntent.putExtra("key_message",
				getResources().getString(R.string.actionbar_menu_delete_from_blacklist));
		startActivityForResult(confirmDeleteBlackDialogIntent,
				REQUEST_CODE_DELETE_FROM_BLACK);
	}

	/**
	 * newPosition acts as a pixel offset. Scrolling ends by jumping when the offset passes
	 * SMOOTH_SCROLL_THRESHOLD or when more than MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT rows lie
	 * below; otherwise it animates. A last item taller than the list is pinned so that its bottom
	 * meets the list's bottom. mLastSmoothScrollPosition is updated only in the last branch.
	 */
	final void smoothScrollToEnd(boolean newMessage, int newPosition) {
		int lastItemVisible = mMsgListView.getLastVisiblePosition();
		int lastItemInList = mMsgListAdapter.getCount() - 1;

		// getChildAt counts only attached views, hence the subtraction of the first visible
		// position; a null child leaves bottom and height at 0.
		View lastChildVisible = mMsgListView.getChildAt(lastItemVisible
				- mMsgListView.getFirstVisiblePosition());
		int lastVisibleItemBottom = 0;
		int lastVisibleItemHeight = 0;
		if (lastChildVisible != null) {
			lastVisibleItemBottom = lastChildVisible.getBottom();
			lastVisibleItemHeight = lastChildVisible.getHeight();
		}

		int listHeight = mMsgListView.getHeight();

		boolean isLastItemTall = lastVisibleItemHeight > listHeight;

		boolean needSmoothScroll = true;
		if (newMessage) {
		} else {
			// Skips the scroll when the offset is 0 and the last smooth scroll already reached the
			// current last row, or when the last visible bottom plus the offset would pass the
			// padded bottom of the list.
			if ((newPosition == 0 && lastItemInList == mLastSmoothScrollPosition)
					|| (lastVisibleItemBottom + newPosition > listHeight
							- mMsgListView.getPaddingBottom())) {
				needSmoothScroll = false;
			}
		}

		// && binds tighter than ||, so this reads needSmoothScroll || (isLastItemTall && last row
		// visible).
		if (needSmoothScroll || isLastItemTall
				&& (lastItemInList == lastItemVisible)) {
			if (Math.abs(newPosition) > SMOOTH_SCROLL_THRESHOLD) {
				if (isLastItemTall) {
					// Top offset = list height minus item height, e.g. 800 - 1000 = -200, which
					// lines up the bottoms.
					mMsgListView.setSelectionFromTop(lastItemInList, listHeight
							- lastVisibleItemHeight);
				} else {
					mMsgListView.setSelection(lastItemInList);
				}
			} else if ((lastItemInList - lastItemVisible)
					> MAX_ITEMS_TO_INVOKE_SCROLL_SHORTCUT) {
				mMsgListView.setSelection(lastItemInList);
			} else {
				if (isLastItemTall) {
					mMsgListView.setSelectionFromTop(lastItemInList, listHeight
							- lastVisibleItemHeight);
				} else {
					mMsgListView.smoothScrollToPosition(lastItemInList);
				}
				mLastSmoothScrollPosition = lastItemInList;
			}
		}
	}

	private boolean mIsSmsEnabled;

	private boolean mIsRunning;

	private boolean mSentMessage;

	LinearLayout mBottomPanel;

	private View mTopPanel;

	/**
	 * Cleared when ACTION_SEND text was taken on a fresh start; onStop sets it back to true.
	 */
	private boolean mShouldLoadDraft;

	/**
	 * Blocks sendMessage while a send is in progress; resetMessage clears it.
	 */
	private boolean mSendingMessage;

	/**
	 * Set only by exitComposeMessageActivity; once set, every later saveDraft shows the draft
	 * toast.
	 */
	private boolean mToastForDraftSave;

	boolean mScrollOnSend;

	private BackgroundQueryHandler mBackgroundQueryHandler;

	EditText mTextEditor;

	/**
	 * Maps each chosen number to its Contact; mConactSelectedVector holds the same numbers in
	 * display order. Both are created only by initRecipientsEditor.
	 */
	private HashMap<String, Contact> mContactMap;

	private ArrayList<String> mConactSelectedVector;

	String mQueryPreInput;

	private ImageView mSendImageBtn;

	TextView mTextForAnimation;

	/**
	 * Static and created lazily, so every instance shares the same empty list that getRecipients
	 * returns while the editor is shown.
	 */
	private static ContactList sEmptyContactList;

	private ContentResolver mContentResolver;
	private ActionBar mActionBar;
	private FrameLayout mConversationContainer;
	ArrayList<MessageItem> currentLongClickedItem = null;
	boolean deletAction = false;
	MessageItem resendMessageItem;
	OverlayThread overlayThread;
	private static final String RECIPIENTS = "recipients";
	private DraftSaveListener saveDraftFinished = new ComposeMessageActivityClosure35(this);
	long mLastMessageId;
	private final MessageListAdapter.OnDataSetChangedListener mDataSetChangedListener = new ComposeMessageActivityClosure36(this);
	/**
	 * Keeps loadMessagesAndDraft from querying twice; onStart clears it, and onNewIntent clears it
	 * when the conversation changes.
	 */
	private boolean mMessagesAndDraftLoaded;
	AbsListView.OnScrollListener scrollToHideKeyboard = new ScrollStateListener(this);
	AbsListView.OnScrollListener messageListScrollListener = new IdleScrollListener(this);
	private ContentObserver mSmsObserver = null;
	private ContentObserver contactObserver = null;

	/**
	 * Registered once; onDestroy unregisters it and nulls it. The false argument limits
	 * notifications to this exact URI and leaves out descendant URIs.
	 */
	private void registerSMSObserver() {
		if (mSmsObserver == null) {
			mSmsObserver = new ComposeMessageActivityClosure3(this, new Handler());
			getContentResolver().registerContentObserver(
					Uri.parse("content://mms-sms/notifications"), false,
					mSmsObserver);
		}
	}

	/**
	 * Order matters: mWorkingMessage must exist before initActivityState writes restored state or
	 * body text into it, and mConversation must be set before initMessageList reads its recipient
	 * count.
	 */
	public void initialize(Bundle icicle, long origThreadId) {
		mWorkingMessage = WorkingMessage.createEmpty(this);
		initActivityState(icicle);
		initMessageList();

		mShouldLoadDraft = true;

		// ACTION_SEND text counts only on a fresh start; when it supplies text the draft is not
		// loaded, so the shared text stays in place.
		if (icicle == null) {
			if (handleSendIntent()) {
				mShouldLoadDraft = false;
			}
		}

		mWorkingMessage.setConversation(mConversation);

		// The editor is shown only for a conversation with no thread and no recipients; otherwise
		// the top panel is hidden, and isRecipientsEditorVisible tests exactly that later.
		if (shouldShowRecipientEdit()) {
			initRecipientsEditor();
		} else {
			mTopPanel.setVisibility(View.GONE);
		}

		updateTitle();

		mMsgListAdapter.setIsGroupConversation(mConversation.getRecipients().size() > 1);

	}

	/**
	 * On a fresh start the sources are tried in turn: the THREAD_ID extra, then the data URI
	 * (whose body also fills the text), then the address extra, else a new conversation. An
	 * sms_body extra, when present, replaces any text set so far.
	 */
	private void initActivityState(Bundle bundle) {
		Intent intent = getIntent();
		if (bundle != null) {
			// Coming back from a killed state: restore the recipients and
			// set the action to ACTION_VIEW.
			setIntent(getIntent().setAction(Intent.ACTION_VIEW));
			mConversation = Conversation.fromRecipients(
					this,
					ContactList.parse(bundle
							.getString(RECIPIENTS)));
			mWorkingMessage.readStateFromBundle(bundle);
		} else {
			long threadId = intent.getLongExtra(THREAD_ID, 0);
			// If we have been passed a thread_id, use that to find our
			// conversation.
			if (threadId > 0) {
				mConversation = Conversation.fromThreadId(this, threadId);
			} else {
				// Otherwise, see if we've been given a Conversations Uri. If
				// so,
				// try and find our conversation with it.
				Uri uri = intent.getData();
				if (uri != null) {
					mConversation = Conversation.fromUri(this, uri);
					mWorkingMessage.setText(getBody(uri));
				} else {
					String address = intent.getStringExtra("address");
					if (!TextUtils.isEmpty(address)) {
						mConversation = Conversation.fromRecipients(
								this,
								ContactList.parse(address));
					} else {
						mConversation = Conversation.createNew(this);
					}
				}
			}
			if (intent.hasExtra(SMS_BODY)) {
				mWorkingMessage.setText(intent.getStringExtra(SMS_BODY));
			}
		}
	}

	/**
	 * Example: "sms:12345?body=hello" gives the part "12345?body=hello"; after the first '?' the
	 * pairs split on '&', and the first pair starting with "body=" yields "hello". A URI without
	 * '?' or without a body pair gives null.
	 */
	private String getBody(Uri uri) {
		if (uri == null) {
			return null;
		}

		String str = uri.getSchemeSpecificPart();
		if (!str.contains("?")) {
			return null;
		}

		int offset = str.indexOf('?', 0);
		str = str.substring(offset + 1);
		String[] pairs = str.split("&");
		for (String pair : pairs) {
			if (pair.startsWith("body=")) {
				try {
					// URLDecoder also turns '+' into a space. A malformed escape such as "50%"
					// makes it throw, and the text after "body=" is then returned unchanged.
					return URLDecoder.decode(pair.substring(5), "UTF-8");
				} catch (UnsupportedEncodingException e) {
				} catch (IllegalArgumentException e) {
					// The scheme-specific part comes decoded, so a '%' left in it is the text's own.
					return pair.substring(5);
				}
			}
		}
		return null;
	}

	/**
	 * onStart, onResume and initialize all ask this, so its answer for the conversation decides
	 * whether the editor exists.
	 */
	private boolean shouldShowRecipientEdit() {
		return (mConversation.getThreadId() <= 0 && (mConversation.getRecipients() == null || mConversation
				.getRecipients().isEmpty()));
	}

	/**
	 * Duplicates are found by the exact number string, so two spellings of one number count as
	 * different.
	 */
	private boolean isContainContact(String number) {
		return mContactMap.containsKey(number);
	}

	/**
	 * Input must be non-empty, and its final character is dropped. The text between the previous
	 * COMMA and that character is the new number: "Ann、123 " has its comma at 3, so the number is
	 * "123". Without an earlier comma the editor is cleared; otherwise it is rebuilt from the
	 * chosen contacts.
	 */
	final void addContactDirectFromInput(Editable input) {
		int lastCommaPosition = input.toString().substring(0, input.length() - 1).lastIndexOf(COMMA);
		mRecipientEdit.removeTextChangedListener(recipientWatch);
		if (lastCommaPosition == -1) {
			mRecipientEdit.setText("");
		} else {
			mRecipientEdit.setText(colorSelectedString(getSelectedContactor()));
			mRecipientEdit.setSelection(mRecipientEdit.length());
		}
		String number = input.subSequence(lastCommaPosition + 1, input.length() - 1).toString();
		mRecipientEdit.addTextChangedListener(recipientWatch);
		addContactToRecipientEdit(number, number);
		hideRecipientInputEmpty();
		hideInputList();
		mRIAdapter.clear();
		showBottomPanel();
	}

	/**
	 * Returns false for a duplicate (toast, editor untouched) or an empty number. Otherwise it
	 * records the contact and repaints the whole editor from getSelectedContactor, which labels
	 * each contact by its Contact name or number, not by the name argument. The send button
	 * appears once both editors hold text.
	 */
	final boolean addContactToRecipientEdit(String name, String number) {
		boolean success = true;
		String selectedContact = null;
		if (isContainContact(number)) {
			ToastManager.getInstance().show(R.string.add_contact_already_exist);
			success = false;
		} else {
			mRecipientEdit.removeTextChangedListener(recipientWatch);
			if (!TextUtils.isEmpty(number)) {
				addNewContact(name, number);
			} else {
				success = false;
			}
			selectedContact = getSelectedContactor();
			colorConfirmedRecipient(new StringBuilder(selectedContact)
					.toString());
			mRecipientEdit.addTextChangedListener(recipientWatch);
		}

		if (!TextUtils.isEmpty(mRecipientEdit.getText().toString())
				&& !TextUtils.isEmpty(mTextEditor.getText().toString())) {
			showSendImageBtn();
		}

		mRecipientEdit.setSelection(mRecipientEdit.getText().length());
		return success;
	}

	/**
	 * Puts the text of an ACTION_SEND intent into the working message.
	 * 
	 * @return true if the intent carried text to send.
	 */
	private boolean handleSendIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return false;
		}

		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			// Only the presence of the EXTRA_TEXT key is checked, not whether its value is empty.
			if (extras.containsKey(Intent.EXTRA_TEXT)) {
				mWorkingMessage.setText(extras
						.getString(Intent.EXTRA_TEXT));
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides the keyboard and posts ComposeMessageActivityClosure28 on the message list 250 ms
	 * later; nothing is posted if that view is null.
	 */
	final void quit() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
		View view = mMsgListView;
		Runnable r = new ComposeMessageActivityClosure28(this);
		if (view != null) {
			view.postDelayed(r, 250L);
		}
	}

	/**
	 * Like sendMessage, but goes through WorkingMessage.resend, updates the old message's status
	 * through MessageHelper.updateResendStatus and plays the send animation. The sound plays only
	 * when the preference is on (default true), the ringer is normal and the ring volume is not
	 * zero.
	 */
	private void reSendAction(Uri messageUri, String body, String SMSphoneNum,
			long threadId, long msgId_Mms) {

		mWorkingMessage.resend(SMSphoneNum, body, threadId, msgId_Mms);
		mSentMessage = true;
		mSendingMessage = true;
		mScrollOnSend = true;
		mTextEditor.requestFocus();
		MessageHelper.updateResendStatus(this, messageUri);
		doSendAnimation();

		if (SharedPrefs.getInstance().getBoolean("send_sms_voice_switch_tip", true)) {
			AudioManager am = (AudioManager) ServiceLocator.getInstance().getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				try {
					AssetFileDescriptor afd = getAssets().openFd(
							"send_received_sms.mp3");
					mValdatraMediaPlayer.play(afd, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * mSendingMessage stops a second send until resetMessage clears it. mDebugRecipients holds the
	 * serialized recipients set by updateTitle or confirmSendMessageIfNeeded.
	 */
	private void sendMessage() {
		if (mSendingMessage)
			return;
		mWorkingMessage.send(mDebugRecipients);
		mSentMessage = true;
		mSendingMessage = true;
		mScrollOnSend = true;
		mTextEditor.requestFocus();
		mSentBtnContainer.setVisibility(View.GONE);

		if (SharedPrefs.getInstance().getBoolean("send_sms_voice_switch_tip", true)) {
			AudioManager am = (AudioManager) ServiceLocator.getInstance().getContext()
					.getSystemService(Context.AUDIO_SERVICE);
			if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				try {
					AssetFileDescriptor afd = getAssets().openFd(
							"send_received_sms.mp3");
					mValdatraMediaPlayer.play(afd, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Frames are timed at 24 per second: delayFrames * 1000 / 24 ms, so 6 frames wait 250 ms.
	 */
	private void doAlphaAnimation(View view, int frameCount, int delayFrames, int alphaType) {
		TaskExecutor.getInstance().postDelayed(
				new FadeRunnable(this, alphaType, frameCount, view),
				delayFrames * 1000 / 24);
	}

	/**
	 * The 250 ms delay equals six frames at the 24-per-second rate used by doAlphaAnimation.
	 */
	private void doSendAnimation() {
		mSentBtnContainer.setVisibility(View.GONE);
		mActionBar.hideLineAndShadow();
		TaskExecutor.getInstance().postDelayed(
				new FadeRunnable(this, ALPHATYPE_SHOW, 6, mTextEditor), 250L);
	}

	final void exitComposeMessageActivity(Runnable exit) {
		// An empty message is discarded before deciding whether to keep a draft.
		if (TextUtils.isEmpty(mTextEditor.getText())) {
			mWorkingMessage.discard();
		}

		// A draft is saved only when the recipients are fixed; in that case the save path runs and
		// exit is not run here.
		if (mWorkingMessage.isWorthSaving() && !isRecipientsEditorVisible()) {
			mToastForDraftSave = true;
			this.saveForExistDraftAction();
		} else {
			exit.run();
		}
	}

	/**
	 * With a loaded but empty list the activity finishes without saving; a null adapter counts as
	 * an existing list.
	 */
	private void saveForExistDraftAction() {
		boolean isMessageListExist = true;
		if (mMsgListAdapter != null && mMsgListAdapter.getCount() == 0) {
			isMessageListExist = false;
		}
		if (isMessageListExist) {
			saveDraft(true, true);
		} else {
			finish();
		}
	}

	/**
	 * With notifyFinished the save reports to saveDraftFinished; the toast depends only on
	 * mToastForDraftSave.
	 */
	private void saveDraft(boolean isStopping, boolean notifyFinished) {
		mWorkingMessage.saveDraft(isStopping, notifyFinished ? saveDraftFinished : null);
		if (mToastForDraftSave) {
			Toast.makeText(this, R.string.message_saved_as_draft, Toast.LENGTH_SHORT).show();
		}
	}

	void updateThreadIdIfRunning() {
	}

	/**
	 * Creates the recipient bookkeeping, so code that touches mContactMap or mConactSelectedVector
	 * needs shouldShowRecipientEdit to have been true during initialize. It connects the contact
	 * list, the letter index and the typed-search list, copies a forwarded body into the editor,
	 * and ends with initOverLay.
	 */
	private void initRecipientsEditor() {

		mContactMap = new HashMap<String, Contact>();
		mConactSelectedVector = new ArrayList<String>();

		mActionBar.hideMore();

		mContactListContainer = (RelativeLayout) findViewById(R.id.recipients_contactor);
		mRecipientEdit = (RecipientEditText) findViewById(R.id.recipients_input);
		mRecipientEdit.setFocusable(true);
		mAddContactBtn = (ImageView) findViewById(R.id.recipients_btn);

		mContactListAdapter = new RecipientContactAdapter();
		mContactList = (HeadListView) findViewById(R.id.recipients_list);
		mContactList.setAdapter(mContactListAdapter);

		View recipientsHead = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.recipients_header, mContactList, false);
		mContactList.setPinnedHeaderView(recipientsHead);
		mContactList.setOnTouchListener(new ComposeMessageActivityClosure12(this));
		mEmptyTip = (LoadingEmptyTipView) findViewById(R.id.recipients_empty_tip);
		mContactList.setDivider(null);

		mContactLetter = (LetterListView) findViewById(R.id.recipients_letter_list_view);
		mContactLetter.setOnTouchingLetterChangedListener(new LetterListViewListener(this));
		mContactList.setOnItemClickListener(new ComposeMessageActivityClosure13(this));

		mAddContactBtn.setOnClickListener(new ComposeMessageActivityClosure14(this));

		mActionBar.showTitleDetail();
		mActionBar.setTitle(getResources().getString(
				R.string.conversation_actionbar_title_newmessage));

		mRecipientInputList = (ListView) findViewById(R.id.recipients_list_by_input);
		mRecipientInputList.setDivider(null);
		mRIAdapter = new RecipientInputAdapter();
		mRecipientInputList.setAdapter(mRIAdapter);
		mRecipientInputList.setOnScrollListener(scrollToHideKeyboard);
		mRecipientInputList.setOnItemClickListener(new ComposeMessageActivityClosure15(this));
		mRecipientEdit.addTextChangedListener(recipientWatch);
		mRecipientInputEmpty = (TextView) findViewById(R.id.recipients_empty_by_input);
		mRecipientInputEmpty.setVisibility(View.GONE);

		Intent intent = getIntent();
		String message = intent
				.getStringExtra(FORWARD_MESSAGE_KEY);
		if (!TextUtils.isEmpty(message)) {
			mTextEditor.setText(message);
			mTextEditor.setSelection(mTextEditor.length());
		}

		mRecipientEdit.clearFocus();
		
		initOverLay();
	}

	/**
	 * The whole string is grey, so the confirmed contacts and the caret at the end stand apart
	 * from new typing.
	 */
	private void colorConfirmedRecipient(String newString) {
		SpannableString colorString = new SpannableString(newString);
		colorString.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), 0,
				newString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRecipientEdit.setText(colorString);
		mRecipientEdit.setSelection(colorString.length());
	}

	final SpannableString colorSelectedString(String str) {
		SpannableString color = new SpannableString(str);
		color.setSpan(new ForegroundColorSpan(Color.parseColor("#6E6E6E")), 0,
				color.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return color;
	}

	/**
	 * The vector keeps selection order and the map gives lookup; both use the number string as
	 * key.
	 */
	private void addNewContact(String displayName, String number) {
		mConactSelectedVector.add(number);
		mContactMap.put(number, Contact.get(number, false));
	}

	void hideRecipientInputEmpty() {
		if (mRecipientInputEmpty.getVisibility() == View.VISIBLE) {
			mRecipientInputEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns 0 while the editor is shown, because getRecipients then returns the shared empty
	 * list.
	 */
	private int recipientCount() {
		return !isRecipientsEditorVisible() ? getRecipients().size() : 0;
	}

	/**
	 * True when the conversation has recipients, or when an unsaved conversation's editor holds
	 * any text.
	 */
	final boolean hasDesternation() {
		return (mConversation.getRecipients() != null && !mConversation.getRecipients().isEmpty())
				|| (mConversation.getThreadId() == 0 && mRecipientEdit != null && !TextUtils
						.isEmpty(mRecipientEdit.getText().toString()));
	}

	private boolean isRecipientsEditorVisible() {
		return mTopPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * While the editor is shown, the shared empty list stands in for the recipients, so callers
	 * such as onSaveInstanceState see none.
	 */
	private ContactList getRecipients() {
		if (isRecipientsEditorVisible()) {
			if (sEmptyContactList == null) {
				sEmptyContactList = new ContactList();
			}
			return sEmptyContactList;
		}
		return mConversation.getRecipients();
	}

	/**
	 * Reads the first recipient, so the conversation needs at least one.
	 */
	final String getSingleNumber() {
		return mConversation.getRecipients().get(0).getNumber();
	}

	private String getSingleName() {
		return mConversation.getRecipients().get(0).getName();
	}

	/**
	 * Must run before initialize, which uses mMsgListView, mTopPanel, mTextEditor and mActionBar.
	 * The back action set here is replaced when initActionBar calls clearAll.
	 */
	private void initResourceRefs() {
		mMsgListView = (ListView) findViewById(R.id.history);
		mMsgListView.setDivider(null);
		mMsgListView.setClipToPadding(false);
		mMsgListView.setOnScrollListener(messageListScrollListener);

		mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
		mTextEditor.addTextChangedListener(mTextEditorWatcher);
		mTextEditor
				.setOnFocusChangeListener(new ComposeMessageActivityClosure23(this));
		mTextEditor.setOnClickListener(new ComposeMessageActivityClosure24(this));

		mTextEditor.clearFocus();

		mTextClickHolder = (TextView) findViewById(R.id.edit_clickHolder);
		mTextClickHolder.setOnClickListener(new ComposeMessageActivityClosure25(this));

		mTextForAnimation = (TextView) findViewById(R.id.message_to_send_for_animation);

		mTopPanel = findViewById(R.id.recipients_subject_linear);
		mTopPanel.setFocusable(false);

		mSendImageBtn = (ImageView) findViewById(R.id.sms_send);
		mSendImageBtn.setOnClickListener(new ComposeMessageActivityClosure26(this));

		mActionBar = (ActionBar) findViewById(R.id.conversation_detail_action_bar);
		mActionBar.showTitleDetail();

		mConversationContainer = (FrameLayout) findViewById(R.id.conversation_container);
		mActionBar.setMainView(mConversationContainer);
		mActionBar.backClickedAction(new ComposeMessageActivityClosure27(this));

		mBottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
		mSentBtnContainer = (RelativeLayout) findViewById(R.id.sms_send_container);

	}

	/**
	 * True when the editor is shown and either the contact list or the typed-search list is
	 * visible; onKeyDown uses it to turn back into closing the list.
	 */
	private boolean isContactListShow() {
		return isRecipientsEditorVisible()
				&& (mContactListContainer.getVisibility() == View.VISIBLE || mRecipientInputList
						.getVisibility() == View.VISIBLE);
	}

	void showBottomPanel() {
		if (mBottomPanel.getVisibility() != View.VISIBLE) {
			mBottomPanel.setVisibility(View.VISIBLE);
		}

	}

	void hideBottomPanel() {
		mBottomPanel.setVisibility(View.GONE);
	}

	private void hideTopPanel() {
		mTopPanel.setVisibility(View.GONE);
	}

	/**
	 * With fixed recipients it just sends. From the editor it hides the top panel, so
	 * isRecipientsEditorVisible is false from then on, builds recipients from the chosen contacts
	 * plus pending input, and for an unsaved thread sets up title and menus before sending.
	 */
	final void confirmSendMessageIfNeeded() {
		if (!isRecipientsEditorVisible()) {
			PingbackService.getInst().increamentPingBackCount("AIR");
			sendMessage();
			return;
		}
		PingbackService.getInst().increamentPingBackCount("AIG");

		hideTopPanel();

		mConversation.setRecipients(getContactsFromInput());
		
		mMsgListAdapter.updateRecipientsCount(mConversation.getRecipients().size());
		if(mConversation.getThreadId() == 0){
			updateTitle();
			mActionBar.showMoreButton();
			initActionBar();
			mActionBar.hideLineAndShadow();
		}
		mConversation.setRecipients(getContactsFromInput());
		mDebugRecipients = getContactsFromInput().serialize();
		sendMessage();

	}

	/**
	 * The map's values come in HashMap order, not selection order; non-empty text after the last
	 * COMMA is added as one more contact.
	 */
	private ContactList getContactsFromInput() {
		ContactList list = new ContactList();
		Collection<Contact> col = mContactMap.values();
		for (Contact item : col) {
			list.add(item);
		}
		String currentInput = getCurrentInput();
		if (!TextUtils.isEmpty(currentInput)) {
			list.add(Contact.get(currentInput, false));
		}

		return list;
	}

	/**
	 * "Ann、12" has its last comma at 3 and returns "12"; "Ann、" ends in the comma and returns "";
	 * "12" has no comma and returns "12"; an empty string returns "".
	 */
	final String getCurrentInput() {
		String currentString = mRecipientEdit.getText().toString();
		int lastCommaPosition = currentString.lastIndexOf(COMMA);
		String currentInput = "";
		if (lastCommaPosition != currentString.length() - 1) {
			currentInput = currentString
					.substring((lastCommaPosition == -1 ? 0
							: lastCommaPosition + 1));
		}
		return currentInput;
	}

	/**
	 * A COMMA, a newline or a space ends a typed recipient.
	 */
	final boolean terminalInputed(char target) {
		return (target == COMMA || target == '\n' || target == ' ');
	}

	/**
	 * A contact is deleted only when the caret sits at or before the last COMMA of the earlier
	 * text: at that comma the last contact goes, before it the contact whose segment holds the
	 * caret.
	 */
	private void delContactFromRecipientEdit() {
		int selectPosition = 0;

		if (!TextUtils.isEmpty(mRecipientEdit.getText().toString())
				&& !TextUtils.isEmpty(mRecipientBeforeChangeStr)) {
			selectPosition = mEditTextSelectionPosition;
			int lastCommaPosition = mRecipientBeforeChangeStr
					.lastIndexOf(COMMA);
			if (selectPosition <= lastCommaPosition) {
				int contactIndex = 0;
				if (selectPosition == lastCommaPosition) {
					contactIndex = mConactSelectedVector.size() - 1;
				} else {
					contactIndex = getToDeleteContact(selectPosition);
				}
				deleteEntirContact(contactIndex);
			}
		}
	}

	/**
	 * Counts the commas before selectPosition. For "Ann、Bob、" (commas at 3 and 7) and caret 5, one
	 * comma comes first, so index 1, Bob, is returned.
	 */
	private int getToDeleteContact(int selectPosition) {
		int cursor = 0;
		int target = 0;
		while (cursor < mRecipientBeforeChangeStr.length()) {
			char temp = mRecipientBeforeChangeStr.charAt(cursor);
			if (temp == COMMA) {
				if (cursor >= selectPosition) {
					break;
				}
				target++;
			}
			cursor++;
		}
		return target;
	}

	/**
	 * Rebuilds the text as the remaining contacts plus mQueryPreInput and puts the caret where the
	 * removed contact began. Removing Bob from Ann, Bob, Cy puts the caret at 3+1=4.
	 */
	private void deleteEntirContact(int position) {
		mRecipientEdit.removeTextChangedListener(recipientWatch);
		removeContact(position);
		SpannableStringBuilder str = new SpannableStringBuilder();
		str.append(colorSelectedString(getSelectedContactor()));
		str.append(mQueryPreInput);
		mRecipientEdit.setText(str);
		int choiceSelect = getDelectedSelectionPos(position);
		mRecipientEdit.setSelection(choiceSelect);
		mRecipientEdit.addTextChangedListener(recipientWatch);
		showBottomPanel();
		if (TextUtils.isEmpty(mRecipientEdit.getText())) {
			mSentBtnContainer.setVisibility(View.GONE);
		}
	}

	private void removeContact(int position) {
		// An out-of-range index, such as size-1 on an empty list, is ignored.
		if (position < 0 || position >= mConactSelectedVector.size()) {
			return;
		}
		String deleted = mConactSelectedVector.get(position);
		mContactMap.remove(deleted);
		mConactSelectedVector.remove(position);
	}

	/**
	 * Adds label length plus one separator for each contact before position, using the same labels
	 * as getSelectedContactor so that the offsets line up with the text.
	 */
	private int getDelectedSelectionPos(int position) {
		int result = 0;
		for (int i = 0; i < position; i++) {
			String selected = mContactMap.get(mConactSelectedVector.get(i))
					.getName();
			result += (TextUtils.isEmpty(selected) ? mContactMap.get(
					mConactSelectedVector.get(i)).getNumber().length() + 1 : selected
					.length() + 1);
		}
		return result;
	}

	/**
	 * A contact named Ann for 123 and an unnamed 456 give "Ann、456、"; the result always ends with
	 * COMMA unless it is empty.
	 */
	private String getSelectedContactor() {
		StringBuilder result = new StringBuilder();
		for (String selected : mConactSelectedVector) {
			String temp = mContactMap.get(selected).getName();
			result.append(TextUtils.isEmpty(temp) ? selected : temp);
			result.append(COMMA);
		}
		return result.toString();
	}

	/**
	 * With no recipients the title is left as it was; one or more recipients are handled the same
	 * way. mDebugRecipients is refreshed every time.
	 */
	private void updateTitle() {
		switch (mConversation.getRecipients().size()) {
		case 0:
			break;
		case 1:
			mActionBar.setTitle(mConversation.getTitle(true));
			mActionBar.setContact(mConversation.getContact());
			break;
		default:
			mActionBar.setTitle(mConversation.getTitle(true));
			mActionBar.setContact(mConversation.getContact());
		}
		mDebugRecipients = mConversation.getRecipients().serialize();
	}

	protected void closeDialog() {
		mEmptyTip.hideAll();
	}

	/**
	 * blockMarkAsRead(true) is set here and released in onStop; onNewIntent repeats these same
	 * steps.
	 */
	final void loadMessagesAndDraft() {
		if (!mMessagesAndDraftLoaded) {
			mConversation.blockMarkAsRead(true);
			mConversation.markAsRead();
			startMsgListQuery();

			if (mShouldLoadDraft) {
				loadDraft();
			}

			mMessagesAndDraftLoaded = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data is handled; key_confirm_result defaults to false, so a missing
		// extra counts as a refusal.
		if (resultCode == RESULT_OK && data != null) {
			boolean confirmResult = data.getBooleanExtra("key_confirm_result", false);
			switch (requestCode) {
			case REQUEST_CODE_ADD_CONTACT:
				mConversation.reloadContacts();
				updateTitle();
				initActionBar();
				break;
			case REQUEST_SELECT_NUMBER:
				// The row is in startNumbersSelect's format; the part before SPLITER, with dashes
				// removed, becomes the contact.
				String selectedItem = data.getStringExtra("key_operator_result_name");
				if (!TextUtils.isEmpty(selectedItem)) {
					String[] splited = selectedItem.split(SPLITER);
					String number = splited[0].replace("-", "");
					boolean newContact = addContactToRecipientEdit(number,
							number);
					if (newContact) {
						PingbackService.getInst().increamentPingBackCount("AIF");
					}
				}
				if (mRecipientInputList.getVisibility() == View.VISIBLE) {
					mRecipientInputList.setVisibility(View.GONE);
				}
				break;
			// The entry is built from the single recipient's number and name; the action bar is
			// then rebuilt so its blacklist item matches the new state.
			case REQUEST_CODE_ADD_TO_BLACK:
				if (confirmResult) {
					BlacklistEntry entry = new BlacklistEntry(getSingleNumber(),
							getSingleName(),
							getSingleName(),
							3,
							System.currentTimeMillis(), "number");
					getBlackListService().save(entry);
					initActionBar();
				}
				break;
			case REQUEST_CODE_DELETE_FROM_BLACK:
				if (confirmResult) {
					PhoneFilterApi blService = this.getBlackListService();
					blService.remove(mConversation.getRecipients().getNumbers()[0]);
					initActionBar();
				}
				break;
			case REQUEST_CODE_DELETE_ITEM:
				if (confirmResult) {
					// The caller's result is marked before the rows are deleted.
					setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT_HAS_DELETED,
							true));
					deleteCurrentMessageItemAction();
				}
				break;
			case REQUEST_CODE_AUTHROIZED:
				if (confirmResult) {
					Intent intent = DefaultSmsHelper.createDefaultIntent(ServiceLocator.getInstance().getContext().getPackageName());
					startActivity(intent);
				}
				break;
			case REQUEST_CODE_RESEND_MESSAGE:
				if (confirmResult) {
					// Skipped while a send is in progress or when no item was chosen.
					if (!mSendingMessage && resendMessageItem != null) {
						reSendAction(resendMessageItem.mMessageUri,
								resendMessageItem.mBody,
								resendMessageItem.mAddress,
								mConversation.getThreadId(),
								resendMessageItem.mMsgId);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows the loading tip, then runs LoadContactTask on the shared executor.
	 */
	void loadContact() {
		mEmptyTip.showLoadingNoMessage();
		TaskExecutor.getInstance().execute(new LoadContactTask(this));
	}

	void hideInputList() {
		if (mRecipientInputList.getVisibility() == View.VISIBLE) {
			mRecipientInputList.setVisibility(View.GONE);
		}
	}

	void showInputList() {
		if (mRecipientInputList.getVisibility() != View.VISIBLE) {
			mRecipientInputList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends an empty query; does nothing until updateContactSearchManager has created the session.
	 */
	void clearQueryStack() {
		if (mContactSearchManager != null) {
			mContactSearchManager.sendQuery("");
		}
	}

	private void showWaitDialog() {
		mEmptyTip.showLoadingNoMessage();
	}

	void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
	}

	void hideRecipientKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mRecipientEdit.getWindowToken(), 0);
	}

	void showRecipientInputEmpty() {
		if (mRecipientInputEmpty.getVisibility() != View.VISIBLE) {
			mRecipientInputEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing until onResume has created the search session through
	 * updateContactSearchManager.
	 */
	void queryContact(String query) {
		if (mContactSearchManager != null) {
			mContactSearchManager.sendQuery(query);
		}
	}

	private void loadMessageContent() {
		mConversation.blockMarkAsRead(true);
		mConversation.markAsRead();
		startMsgListQuery();
	}

	/**
	 * The watcher is detached while the text is cleared, so the clearing is not taken as typing. A
	 * new empty WorkingMessage replaces the old one after clearConversation, and mSendingMessage
	 * is cleared last, which lets sendMessage run again.
	 */
	final void resetMessage() {
		// Clear the text box.
		mTextEditor.requestFocus();
		mTextEditor.removeTextChangedListener(mTextEditorWatcher);
		TextKeyListener.clear(mTextEditor.getText());

		WorkingMessage.clearConversation(mConversation);
		mWorkingMessage = WorkingMessage.createEmpty(this);
		mWorkingMessage.setConversation(mConversation);

		hideTopPanel();

		mTextEditor.addTextChangedListener(mTextEditorWatcher);

		mSendingMessage = false;
	}

	private SearchIndexProvider getContactSearchService() {
		return ServiceLocator.getInstance().getService(SearchIndexProvider.class);
	}

	private PhoneFilterApi getBlackListService() {
		return ServiceLocator.getInstance().getService(PhoneFilterApi.class);
	}

	boolean needCreateNewContactSearchManager = true;
	public static final String KEY_TARGET_SMS_DATE = "key_target_sms_date";
	public static final String KEY_SEARCH_KEYWORD = "key_search_keyword";
	public static final String KEY_RESULT_HAS_DELETED = "key_result_has_deleted";
	long mHighLightDate;
	String mHighLightKeyword;

	/**
	 * Runs only while needCreateNewContactSearchManager is set: it quits any old session, builds a
	 * new one and sends the current pending input straight away, so results match text already
	 * typed.
	 */
	private void updateContactSearchManager() {
		if (needCreateNewContactSearchManager) {
			needCreateNewContactSearchManager = false;
			if (mContactSearchManager != null) {
				mContactSearchManager.quit2();
			}
			mContactSearchManager = new CallLogSearchSession(contactSearchListener,
					getContactSearchService());
			String currentInput = getCurrentInput();
			if (mContactSearchManager != null) {
				mContactSearchManager.sendQuery(currentInput);
			}
		}

	}

	/**
	 * Keeps a message that already has content; returns whether a draft load was started, with
	 * ComposeMessageActivityClosure34 as its callback.
	 */
	private boolean loadDraft() {
		if (mWorkingMessage.isWorthSaving()) {
			return false;
		}
		mWorkingMessage = WorkingMessage.loadDraft(this,
				mConversation, new ComposeMessageActivityClosure34(this));
		mWorkingMessage.setConversation(mConversation);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without SMS support this returns before setContentView and leaves most fields null; the
		// other lifecycle methods repeat the same check.
		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		mIsSmsEnabled = true;
		mValdatraMediaPlayer = new MarkAudioPlayer();
		setContentView(R.layout.compose_message_activity);
		

		mEntire = (KeyboardSensitiveViewWrapper) findViewById(R.id.conversation_detail_entire);
		mEntire.setInputMethodSwitchListener(new ComposeMessageActivityClosure2(this));
		mFrame = findViewById(R.id.conversation_detail_frame);

		setProgressBarVisibility(false);

		initResourceRefs();

		mContentResolver = getContentResolver();
		mBackgroundQueryHandler = new BackgroundQueryHandler(this, mContentResolver);

		initialize(
				savedInstanceState, 0);
		initActionBar();
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				getContactObserver());

		// With more than one recipient the action bar's more button is hidden.
		if (mConversation.getRecipients().size() > 1) {
			if (mActionBar != null) {
				mActionBar.hideMore();
			}
		}

		registerSMSObserver();
		
		mHighLightDate = getIntent().getLongExtra(KEY_TARGET_SMS_DATE, -1);
		mHighLightKeyword = getIntent().getStringExtra(KEY_SEARCH_KEYWORD);
		if (mHighLightDate != -1 && !TextUtils.isEmpty(mHighLightKeyword)) {
			comeInFromSearch = true;
		}

		// Text from EXTRA_TEXT wins over sms_body; it is read as a CharSequence and converted to
		// a String.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			CharSequence extraText = bundle.getCharSequence(Intent.EXTRA_TEXT);
			String text = extraText == null ? null : extraText.toString();
			if(!TextUtils.isEmpty(text)) {
				mTextEditor.setText(text);
			} else {
				text = bundle.getString("sms_body");
				if(!TextUtils.isEmpty(text)) {
					mTextEditor.setText(text);
				}
			}
		}
		// The body of an sms:/smsto: URI ("?body=") is in the working message only.
		if (mTextEditor.length() == 0 && !TextUtils.isEmpty(mWorkingMessage.getText())) {
			mTextEditor.setText(mWorkingMessage.getText());
		}
	}

	/**
	 * Created once, so registration and unregistration use the same observer object.
	 */
	private ContentObserver getContactObserver() {
		if (contactObserver == null) {
			contactObserver = new ContactChangeObserver(this,
					new Handler());
		}
		return contactObserver;
	}

	long lastContactChange = 0;

	private void registerContactObserver() {
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true,
				getContactObserver());
	}

	private void unregisterContactObserver() {
		getContentResolver().unregisterContentObserver(getContactObserver());
	}

	/**
	 * Only the recipient-editor case posts ComposeMessageActivityClosure on mTextEditor after 50
	 * ms.
	 */
	private void playInAnims(boolean showRecipientQuery) {
		if (showRecipientQuery) {
			View targetWindow = mTextEditor;
			Runnable runnable = new ComposeMessageActivityClosure(this);
			if (targetWindow != null) {
				targetWindow.postDelayed(runnable, 50L);
			}
		}

	}

	private void playMusic(String filePath) {
		try {
			AssetFileDescriptor afd = getAssets().openFd(filePath);
			mValdatraMediaPlayer.play(afd, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first removes an action-bar mask, then closes an open contact list, and only
			// after that dismisses the popup and runs the exit path.
			if (mActionBar.removeMask()) {
				return true;
			}
			if (isContactListShow()) {
				clickBackActionWhenContactListShowed();
				return true;
			}
			dissMissMenu();
			hideKeyboard();
			exitComposeMessageActivity(new ComposeMessageActivityClosure18(this));
			// falls through to the delete handling
		case KeyEvent.KEYCODE_DEL:
			// Acts only when the recipient editor is shown and focused, its text differs from the
			// snapshot and the caret is not at 0.
			if (isRecipientsEditorVisible() && mRecipientEdit.isFocused()) {
				if (!mRecipientEdit.getText().toString()
						.equals(mRecipientBeforeChangeStr)) {
					if (mRecipientEdit.getSelectionStart() != 0) {
						delContactFromRecipientEdit();
					}
				}
			}
			break;
		default:
			// Handled keys return true; every other key goes to the superclass.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Skips the cleanup because onCreate never set up the views.
		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			super.onDestroy();
			return;
		}
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(mTextEditor.getWindowToken(), 0);
		if (mSmsObserver != null) {
			getContentResolver().unregisterContentObserver(mSmsObserver);
			mSmsObserver = null;
		}
		unregisterContactObserver();

		if (mContactSearchManager != null) {
			mContactSearchManager.quit2();
			mContactSearchManager = null;
		}

		if (mMsgListAdapter != null) {
			// The cursor is closed before changeCursor(null), and background loading is cancelled.
			Cursor cursor = mMsgListAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mMsgListAdapter.changeCursor(null);
			mMsgListAdapter.cancelBackgroundLoading();
		}
		// overlay exists only if initOverLay ran, so the window removal is guarded.
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}

	/**
	 * Saves the draft without a completion callback; runOnUiThread lets this callback arrive on
	 * any thread.
	 */
	public void onMaxPendingMessagesReached() {
		saveDraft(false, false);

		runOnUiThread(new ComposeMessageActivityClosure21(this));
	}

	@Override
	public void onMessageSent() {
		runOnUiThread(new ComposeMessageActivityClosure20(this));
	}

	@Override
	public void onPreMessageSent() {
		runOnUiThread(mResetMessageRunnable);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		setIntent(intent);
		mSentMessage = false;

		long originalThreadId = mConversation.getThreadId();
		long newThreadId = intent.getLongExtra(THREAD_ID, 0);
		Uri intentUri = intent.getData();

		Conversation conversation;
		if (newThreadId > 0) {
			conversation = Conversation.fromThreadId(this, newThreadId);
		} else {
			if (mConversation.getThreadId() == 0)
				mWorkingMessage.syncWorkingRecipients();
			conversation = Conversation.fromUri(this, intentUri);
		}

		// The conversation counts as the same when the thread ids match, or the current one has no
		// thread, and the two objects are equal. An unsaved current conversation is then replaced
		// by the new object.
		boolean sameConversation = ((conversation.getThreadId() == mConversation.getThreadId()) || mConversation
				.getThreadId() == 0) && conversation.equals(mConversation);

		if (sameConversation) {
			if (mConversation.getThreadId() == 0) {
				mConversation = conversation;
				mWorkingMessage.setConversation(mConversation);
			}
		} else {
			// A different conversation: the draft is saved, everything is set up again from the
			// new intent as a fresh start, and loading is forced below.
			saveDraft(false, false);
			initialize(null, originalThreadId);
			mMessagesAndDraftLoaded = false;
		}

		if (!mMessagesAndDraftLoaded) {
			mConversation.blockMarkAsRead(true);
			mConversation.markAsRead();
			startMsgListQuery();

			if (mShouldLoadDraft) {
				loadDraft();
			}

			mMessagesAndDraftLoaded = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		// Integer.MAX_VALUE records that the list was at its last row.
		if (mMsgListAdapter != null && mMsgListView.getLastVisiblePosition() >= mMsgListAdapter
				.getCount() - 1) {
			mSavedScrollPosition = Integer.MAX_VALUE;
		} else {
			mSavedScrollPosition = mMsgListView.getFirstVisiblePosition();
		}

		mConversation.markAsRead();

		mIsRunning = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			ToastManager.getInstance().show(R.string.lower_hmt_send_sms_test);
			finish();
			return;
		}
		
		// A popup left open from before the pause is dismissed.
		if (messageFunction != null && messageFunction.isShowing()) {
			messageFunction.dismiss();
		}
		mIsRunning = true;
		mConversation.markAsRead();

		if(shouldShowRecipientEdit()) {
			updateContactSearchManager();
		}

		boolean unauthorized = DefaultSmsHelper.isUnauthorized();
		mTextEditor.setHint(getResources().getString(R.string.message_edit_text_hint_new));
		// When unauthorized, the editor is disabled and mTextClickHolder is shown over it to take
		// the click.
		if (unauthorized) {
			mTextEditor.setEnabled(false);
			mTextClickHolder.setVisibility(View.VISIBLE);
		} else {
			mTextEditor.setEnabled(true);
			mTextEditor.setClickable(false);
			mTextClickHolder.setVisibility(View.GONE);
		}
		// isFirstIn makes the entry animation run once per instance.
		if (isFirstIn) {
			playInAnims(shouldShowRecipientEdit());
			isFirstIn = false;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// While the editor is shown, getRecipients returns the empty list, so that list's
		// serialization is saved; initActivityState parses it back.
		outState.putString(RECIPIENTS, getRecipients().serialize());

		mWorkingMessage.writeStateToBundle(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		if (shouldShowRecipientEdit()) {
			// Resizes for the keyboard but starts with it hidden, then gives focus to the
			// recipient editor.
			getWindow().setSoftInputMode(
					(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
			// When in recipient editor. we have
			// to explicitly request focus to the
			// editor.
			mRecipientEdit.requestFocus();
		}

		mIsSmsEnabled = true;
		// Cleared so that every start loads messages again through LoadMessagesRunnable.
		mMessagesAndDraftLoaded = false;
		TaskExecutor.getInstance().postDelayed(new LoadMessagesRunnable(this),
				LOADING_MESSAGES_AND_DRAFT_MAX_DELAY_MS);

		mWorkingMessage.syncWorkingRecipients();
		updateTitle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		// Cancels a pending list query, releases blockMarkAsRead and lets the next start load the
		// draft.
		mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);

		mConversation.blockMarkAsRead(false);
		mShouldLoadDraft = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (!ServiceLocator.getInstance().getDeviceConfig().isSmsSupported()) {
			return;
		}
		// A discarded message that still has content is restored.
		if (mWorkingMessage.isDiscarded()) {
			if (mWorkingMessage.isWorthSaving()) {
				mWorkingMessage.unDiscard();
			} else if (isRecipientsEditorVisible()) {
				if ((recipientCount() > 0)) {
					goToConversationList();
				}
			}
		}
	}

	void goToConversationList() {
		finish();
		startActivity(new Intent(this,
				ConversationListActivity.class));
	}

	void showSendImageBtn() {
		if (mSentBtnContainer.getVisibility() != View.VISIBLE) {
			mSentBtnContainer.setVisibility(View.VISIBLE);
		}
	}

	void showAddContactBtn() {
		if (mAddContactBtn.getVisibility() != View.VISIBLE) {
			mAddContactBtn.setVisibility(View.VISIBLE);
		}
	}

	private OnMessageItemClicked messageClickedHandler = new ResendItemListener(this);

	/**
	 * Rebuilt from scratch with clearAll, so call it again after any change to the contact or
	 * blacklist state. Call back is always added; add contact and mark only for numbers not in
	 * contacts; the blacklist item follows the current blacklist state.
	 */
	private void initActionBar() {
		mActionBar.clearAll();
		mActionBar.backClickedAction(new QuitClickListener(this));
		mActionBar
				.addNewMenu(
						getResources().getString(R.string.actionbar_title_call_back),
						R.drawable.actionbar_icon_call,
						new SingleNumberClickListener(this), false);
		if (!mConversation.isInContacts()) {
			mActionBar
					.addNewMenu(
							getResources()
									.getString(R.string.actionbar_title_add_contact),
							R.drawable.actionbar_icon_add,
							new AddContactClickListener(this), false);
		}
		if (!mConversation.isInBlackList()) {
			mActionBar
					.addNewMenu(
							getResources()
									.getString(R.string.actionbar_title_add_black_list),
							R.drawable.actionbar_icon_blacklist,
							new AddBlackClickListener(this), false);
		} else {
			mActionBar
					.addNewMenu(
							getResources()
							.getString(R.string.actionbar_title_delete_black_list),
							R.drawable.actionbar_icon_remove_from_blacklist,
							new ComposeMessageActivityClosure10(this), false);
		}

		if (!mConversation.isInContacts()) {
			mActionBar
					.addNewMenu(
							getResources()
							.getString(R.string.actionbar_title_mark_the_num),
							R.drawable.actionbar_icon_edit,
							new ComposeMessageActivityClosure11(this), true);
		}

		// An existing thread hides the action bar's line and shadow.
		if (mConversation.getThreadId() > 0) {
			mActionBar.hideLineAndShadow();
		}

	}

	private void initMassSend() {
		if (mActionBar != null) {
			mActionBar.hideMore();
		}
	}

	/**
	 * The overlay TextView is a separate window, not focusable and not touchable, so touches pass
	 * to the activity; onDestroy removes it.
	 */
	private void initOverLay() {
		overlayThread = new OverlayThread(this);
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.message_contact_overlay, null);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(
				overlay, lp);
	}

	/**
	 * Returns null if the query throws; the caller owns the cursor and must close it. The columns
	 * are number, display name and contact id.
	 */
	final Cursor getContactCursor() {
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}
}
