/*
 * Row view for one conversation. onFinishInflate looks up the child views, and bind fills them
 * from a Conversation: name, snippet with a draft prefix, unread dot and failure mark. bindSpam
 * instead shows a spam entry whose text and background depend on guide mode and whose dot follows
 * the new count from StateService. As a CacheObserver, onUpdate reposts a name refresh through
 * UiThreadRunner. setAvatar submits a GetAvatarTask stamped with the current time, so only the
 * newest request's bitmap is applied to the row.
 */
package com.evrovan.valdatra.message.presentation.conversations;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.UiThreadRunner;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.framework.state.StateService;
import com.evrovan.valdatra.message.MessageGuide;
import com.evrovan.valdatra.message.control.cache.CacheManager;
import com.evrovan.valdatra.message.control.cache.CacheObserver;
import com.evrovan.valdatra.message.control.util.pic.PhotoManager;
import com.evrovan.valdatra.message.model.Conversation;

/**
 * This class manages the view for given conversation.
 */
public class ConversationListItem extends RelativeLayout implements
		CacheObserver {

	public static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);

	// Service Interface
	private Context mContext = ServiceLocator.getInstance().getContext();
	// View Related
	TextView mFromView;
	private TextView mSnipperView;
	/**
	 * Package-visible because GetAvatarTask sets the fetched bitmap on it.
	 */
	ImageView mPhoto;
	private ImageView mNewMessageDot;
	private ImageView mConversationSpamTag;
	private ImageView mConversationFailed;
	private View mWhiteHolder;

	// Model Related
	Conversation mConversation;
	/**
	 * Stamp of the latest setAvatar call. GetAvatarTask compares its own copy against it, so
	 * results from earlier requests, for example on a row rebound mid-fetch, are dropped.
	 */
	long mGetAvatarTimeStamp;

	public ConversationListItem(Context context) {
		super(context);
	}

	public ConversationListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final CharSequence formatContact() {

		return mConversation.getDisplayName(false);
	}

	/**
	 * Builds the draft label plus a space when a draft exists, then the snippet, with a null or
	 * empty snippet adding nothing. The draft check reads mConversation while the snippet comes
	 * from the argument; bind passes the same object for both.
	 */
	private String formatSnippet(Conversation conversation) {
		StringBuilder builder = new StringBuilder();

		if (mConversation.hasDraft()) {
			String draft = mContext.getResources().getString(
					R.string.has_draft);
			builder.append(draft).append(" ");
		}
		// 读取内容
		String message = conversation.getSnippet();
		builder.append(TextUtils.isEmpty(message) ? "" : message);
		return builder.toString();
	}

	private void updateFromView() {
		mFromView.setText(formatContact());
	}

	public final void bind(Context context, Conversation conversation) {
		// Reset on every bind because a recycled row may still carry the spam background.
		setBackgroundResource(R.drawable.conversation_list_selector);

		mConversation = conversation;
		mFromView.setText(formatContact());
		mSnipperView.setText(formatSnippet(conversation));
		mSnipperView.setVisibility(VISIBLE);
		mNewMessageDot.setVisibility(mConversation.hasUnread() ? View.VISIBLE
				: View.GONE);
		mConversationSpamTag.setVisibility(GONE);

		// The placeholder replaces the snippet only when there is no draft, the snippet is empty
		// and the message count is 0.
		if (TextUtils.isEmpty(formatSnippet(mConversation))
				&& mConversation.getMessageCount() == 0) {
			mSnipperView.setText("(\u65e0\u77ed\u4fe1\u5185\u5bb9)");
		}

		if (mConversation.hasError()) {
			mConversationFailed.setVisibility(View.VISIBLE);
		} else {
			mConversationFailed.setVisibility(View.GONE);
		}
	}

	public final void bindSpam(String sms_from) {
		// Cleared so getConversation returns null for the spam row and setAvatar does nothing.
		mConversation = null;
		if (MessageGuide
				.isGuideMode()) {
			setBackgroundResource(R.color.conversation_spam_pressed);
		} else {
			setBackgroundResource(R.drawable.conversation_list_spam_selector);
		}
		mFromView.setText(getResources().getString(
				R.string.conversation_list_spam_title));
		if (MessageGuide
				.isGuideMode()) {
			mSnipperView.setText(R.string.conversation_message_guid_data);
		} else {
			mSnipperView.setText(sms_from);
		}
		mPhoto.setImageBitmap(PhotoManager.getInst().getSpamPhoto());

		StateService stateSerivce = (StateService) ServiceLocator
				.getInstance().getService(StateService.class);
		// The dot follows the global new-message count, not any single conversation.
		if (stateSerivce.getState().getNewCount() == 0) {
			mNewMessageDot.setVisibility(View.GONE);
		} else
			mNewMessageDot.setVisibility(View.VISIBLE);

		if (MessageGuide
				.isGuideMode()) {
			mConversationSpamTag.setVisibility(View.VISIBLE);
		} else {
			mConversationSpamTag.setVisibility(View.GONE);
		}
		mConversationFailed.setVisibility(View.GONE);
		// bind never touches the holder, so a regular row keeps whatever showHolder or clearHolder
		// last set.
		clearHolder();
	}

	public void clearHolder() {
		mWhiteHolder.setVisibility(View.GONE);
	}

	public Conversation getConversation() {
		return mConversation;
	}

	@Override
	protected void onFinishInflate() {
		// The child lookups below must finish before bind, bindSpam or the holder methods run,
		// since those dereference these views.
		super.onFinishInflate();

		// Init more fields
		mFromView = (TextView)findViewById(R.id.from);
		mSnipperView = (TextView)findViewById(R.id.snipper);
		mPhoto = (ImageView)findViewById(R.id.contact_head_img);
		mNewMessageDot = (ImageView)findViewById(R.id.new_message_dot);
		mWhiteHolder = findViewById(R.id.conversation_list_holder);
		mConversationSpamTag = (ImageView)findViewById(R.id.conversation_spam_tag);
		mConversationFailed = (ImageView)findViewById(R.id.message_fail_dot);
	}

	public void onPreMessageSent() {

	}

	@Override
	public void onUpdate(CacheManager manager) {
		// The name is read when the posted runnable executes, not when onUpdate is called.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				mFromView.setText(formatContact());
			}
		};

		UiThreadRunner.getInstance().post(runnable);

	}

	public void resetAvatar() {
		mPhoto.setImageResource(R.drawable.contact_default);
	}

	/**
	 * Does nothing before inflation or on a spam row. Otherwise it stamps the request and submits
	 * the fetch.
	 */
	public void setAvatar() {
		if (mPhoto == null)
			return;

		if (mConversation == null)
			return;

		TaskExecutor executor = (TaskExecutor) ServiceLocator.getInstance()
				.getService(TaskExecutor.class);
		// A later call overwrites this stamp, so earlier tasks see a mismatch and discard their
		// bitmap. Two calls in the same millisecond get equal stamps.
		mGetAvatarTimeStamp = System.currentTimeMillis();
		executor.submit(new GetAvatarTask(this, mGetAvatarTimeStamp));
	}

	public void showHolder() {
		mWhiteHolder.setVisibility(View.VISIBLE);
	}

	public final void unbind() {
		// Removes this row from the CacheManager observers so onUpdate stops arriving.
		CacheManager.unregisterObserver(this);
	}

}
