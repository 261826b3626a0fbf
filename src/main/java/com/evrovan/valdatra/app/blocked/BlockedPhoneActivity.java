/*
 * Shows blocked call records, optionally narrowed by a "where" or "region" intent extra that
 * CallStore turns into a query string for the adapter. onResume registers BlockReceiver and
 * refreshes the list. onPause unregisters the receiver and, unless a row dialog has just been
 * opened, clears the adapter in a background task. Tapping a row, or the delete button, starts
 * ConfirmDialogCommon for a result. onActivityResult tells the replies apart by request code and
 * then adds or updates a contact, dials, sends SMS, removes one record, or clears every call for
 * the current filter. shouldReload and selectedPosition carry state from the tap to the later
 * pause and result.
 */
package com.evrovan.valdatra.app.blocked;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.blocked.call.BlockedCallAdapter;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskManager;
import com.evrovan.valdatra.framework.blocked.BlockedItem;
import com.evrovan.valdatra.framework.blocked.BlockedItemBase;
import com.evrovan.valdatra.framework.blocked.CallStore;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.ArrayList;

public class BlockedPhoneActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	public static String SHOW_BLOCK_LIST_ACTION = "show_block_list";
    public static String CALL_LIST_KEY = "call_list";
    public static String SMS_LIST_KEY = "sms_list";
    /**
     * Shown in the row dialog and matched back against "key_operator_result_name". Index 0 adds a
     * contact, 1 dials, 2 sends SMS and 3 removes the record, so the order must stay in step with
     * onActivityResult.
     */
    public static final String[] OPERATOR_NAMES = {
		"添加到联系人", "回拨", "发短信", "删除", 
		};
    /**
     * The same action is used for the IntentFilter in onResume and for the check in BlockReceiver.
     */
    public static String BLOCK_RECEIVER_ACTION = "blocked.BlockReceiver";
	private View contentView;
	private ListView listView;
	private BlockedCallAdapter adapter;
	private ValdatraActionBar actionBar;
	
	/**
	 * Raw intent extra, used later by the clear-all confirmation; null when neither extra was
	 * given.
	 */
	private String queryValue = null;
	/**
	 * Filtered form of queryValue, given to the adapter and to the CallStore count and list
	 * queries.
	 */
	private String queryTitle = null;
	
    private LoadingEmptyTipView emptyTipView = null;

	
    
	/**
	 * Does nothing while the tip view is loading, so a load in progress is not replaced by the
	 * empty state. Otherwise the record count decides the delete button and whether the list or
	 * the empty tip shows.
	 */
	protected DataSetObserver adapterObserver = new DataSetObserver()
	{
		public void onChanged()
		{
			if(!emptyTipView.isLoading())
			{
				int count = adapter.getRecordCount();
				setDeleteButtonVisible(count != 0);
				if(count == 0)
				{
					emptyTipView.showEmpty();
					listView.setVisibility(View.GONE);
				}
				else
				{
					emptyTipView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * onItemClick sets this to false, so the pause caused by opening the row dialog does not clear
	 * the list; that pause sets it back to true.
	 */
	private boolean shouldReload = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_block_phone_list_layout);
		initViews();
		initActionBar();
		Intent intent = getIntent();
		// "where" wins when both extras are present.
		if(intent.getStringExtra("where") != null)
		{
			String extra = intent.getStringExtra("where");
			queryValue = extra;
			queryTitle = BlockedCallServices.getPhoneState().phoneNumberFilter(extra);
			getIntent().removeExtra("where");
		}
		else if(intent.getStringExtra("region") != null)
		{
			String extra = intent.getStringExtra("region");
			queryValue = extra;
			queryTitle = BlockedCallServices.getPhoneState().regionFilter(extra);
			getIntent().removeExtra("region");
		}
		adapter = new BlockedCallAdapter(queryTitle);
		// This notify runs before adapterObserver is registered, so the observer does not react to
		// it.
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.registerDataSetObserver(adapterObserver);
		updateActionBarState();
		PingbackService.getInst().increamentPingBackCount("");
        // Opening the list resets the new-call counter and then refreshes notifications to match.
        BlockedCallServices.getPhoneState().resetNewCallCount();
        BlockedCallServices.refreshNotifications();
	}
	
	/**
	 * Back uses the same finish and slide animation as the action bar back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean bResult = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            bResult = true;
        }
        else
        {
            bResult = super.onKeyDown(keyCode, event);
        }
        return bResult;
    }
	
	private void initActionBar()
	{
		actionBar = (ValdatraActionBar) findViewById(R.id.my_block_phone_action_bar);
		actionBar.bindActivity(null, this);
		actionBar.reset();
		actionBar.setBackAction(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}
	
	/**
	 * When the block count is unchanged, the rows are only redrawn. Otherwise, and only while the
	 * content view is visible, notifications are cancelled, the empty tip is shown if rows exist,
	 * and LoadBlockedListTask reloads the list through setItems.
	 */
	private void refreshList()
	{
		if(!adapter.hasBlockCountChanged())
		{
			adapter.notifyDataSetChanged();
		}
		else
		{
			if(this.contentView.getVisibility() == View.VISIBLE)
			{
			    cancelNotifications();
				if(adapter == null || adapter.getCount() > 0)
					showEmptyTip();
				TaskExecutor.getInstance().execute(new LoadBlockedListTask());
			}
		}
	}
	
	private void updateActionBarState()
	{
		setDeleteButtonVisible(adapter.getRecordCount() != 0);
	}
	
	private void setDeleteButtonVisible(boolean visible)
	{
		// The button is hidden before it is set again, so repeated calls leave a single click
		// handler in place.
		if(visible)
		{
			actionBar.hideRightButton();
			actionBar.setRightButton(R.drawable.action_bar_delete, new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					Intent i = new Intent(BlockedPhoneActivity.this, ConfirmDialogCommon.class);
					i.putExtra("key_message", getResources().getString(R.string.clear_list));
					i.putExtra("key_confirm_ok_btn_color", 
							getResources().getColor(R.color.confirm_dialog_button_green));
					// The reply comes back to onActivityResult under REQUEST_CODE_CLEAR.
					startActivityForResult(i, REQUEST_CODE_CLEAR);
					
				}
			});
		}
		else
		{
			actionBar.hideRightButton();
		}
	}
	
	private void showContent()
	{
		emptyTipView.hideAll();
	}
	
	private void showEmptyTip()
	{
		emptyTipView.showEmpty();
	}
	
	private void initViews()
	{
		contentView = findViewById(R.id.my_block_phone_list_view);
		listView = (ListView) findViewById(R.id.my_block_phone_list_list);
        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.my_block_phone_list_empty_tip);
        emptyTipView.setVisibility(View.GONE);
        emptyTipView.setVgContentView(listView);
	}
	private void updateEmptyState()
    {
        int selectedItemCount = 0;
        if(adapter != null)
            selectedItemCount = adapter.getPhoneBlockCount();
        boolean actionBarButtonVisible = (selectedItemCount != 0);
    }
	/**
	 * Request codes that let onActivityResult tell the row dialog, the clear confirmation and the
	 * add-contact dialog apart.
	 */
	private final static int DEFAULT_CODE = 1;
	private final static int REQUEST_CODE_CLEAR = 10;
	private final static int REQUEST_CODE_ADD_CONTACT = 100;
	
    /**
     * Runs from onPause. If the flag is set, adapter.clearAll runs through TaskManager and
     * updateEmptyState follows on completion. If not, the pause came from the row dialog; the flag
     * is only reset, so the next pause clears again.
     */
    private void clearBlockedIfNeeded()
    {
		if(shouldReload)
		{
			TaskManager taskManager = ServiceLocator.getInstance().getService(TaskManager.class);
	        taskManager.execute(new BackgroundTask()
			{
				
				protected Void clearList() throws Exception
				{
					adapter.clearAll();
					return null;
				}
				
				
				protected Object doWork() throws Exception
				{
					return clearList();
				}

				
				protected void onCompletion(Object result, Throwable ex, boolean cancelled)
				{
					onClearFinished((Void) result, ex, cancelled);
				}
				protected void onClearFinished(Void result, Throwable ex, boolean cancelled)
				{
					updateEmptyState();
				}
				
				
	        });
		}
		else
		{
			shouldReload = true;
		}
    }
    
	/**
	 * Unregisters on every pause, paired with the registration made on every resume.
	 */
	protected void onPause()
	{
		if(receiver != null)
		{
			unregisterReceiver(receiver);
		}
		clearBlockedIfNeeded();
		updateEmptyState();
		super.onPause();
	}
	
	private void cancelNotifications()
    {
	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // NotificationManager.cancel removes only notifications posted under these same ids.
	    notificationManager.cancel(R.drawable.btn_callblock_checked);
		notificationManager.cancel(R.drawable.btn_blesssms_p);
    }
	
	/**
	 * Nothing is cleared unless the content view is visible. CallStore.clearCalls takes
	 * queryValue, and the adapter then reloads and redraws.
	 */
	private void removeBlockedNumber(String blockedNumber)
	{
		if(contentView.getVisibility() == View.VISIBLE)
		{
			BlockedCallServices.getPhoneState().clearCalls(blockedNumber);
			adapter.reload();
			adapter.notifyDataSetChanged();
		}
		updateEmptyState();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == DEFAULT_CODE)
		{
            if (data == null)
            {
                return;
            }
            // The position is checked again because the list may have changed while the dialog was
            // open.
            if(selectedPosition >= 0 && adapter.isValidPosition(selectedPosition))
            {
                BlockedItem blockItem = (BlockedItem) adapter.getItem(selectedPosition);
                String name = data.getStringExtra("key_operator_result_name");
				if(TextUtils.equals(OPERATOR_NAMES[0], name))
                {
                    startAddContact(blockItem.phoneNumber);
                }
                else if(TextUtils.equals(OPERATOR_NAMES[1], name))
                {
					PhoneCallHelper2.dialNumber(blockItem.phoneNumber, this);
                }
				else if(TextUtils.equals(OPERATOR_NAMES[2], name))
				{
					PhoneCallHelper2.sendSms(blockItem.phoneNumber, this);
				}
            	else if(TextUtils.equals(OPERATOR_NAMES[3], name))
                {
					adapter.removeRecord(blockItem);
                }
            }
		}
		else if(requestCode == REQUEST_CODE_CLEAR)
		{
			if(data == null)
				return;
			if(data != null)
			{
				// Both the confirm flag and RESULT_OK are needed before calls are cleared.
				boolean result = data.getBooleanExtra("key_confirm_result", false);
				if(result && resultCode == RESULT_OK)
				{
					removeBlockedNumber(queryValue);
				}
			}
		}
		else if(requestCode == REQUEST_CODE_ADD_CONTACT)
		{
			if(data == null)
				return;
			if(selectedPosition >= 0 && adapter.isValidPosition(selectedPosition))
			{
				// For a new contact this extra holds the name. For an update it holds the name and
				// number joined by "__#__", for example "A__#__123" splits into "A" and "123".
				String newNumber = data.getStringExtra("key_add_contacts_result");
				boolean isUpdate = data.getBooleanExtra("key_add_contacts_result_is_update", false);
				BlockedItem blockItem = (BlockedItem) adapter.getItem(selectedPosition);
				if(!TextUtils.isEmpty(newNumber))
				{
					try
					{
						if(isUpdate)
						{
							String[] results = newNumber.split("__#__");
							// A value without the separator throws on results[1]. The catch below
							// absorbs it, so no toast is shown.
							updateContact(results[0], results[1], blockItem.phoneNumber);
						}
						else
						{
							addContact(newNumber, blockItem.phoneNumber);
						}
						// Reached only when the add or update did not throw. An update that
						// matches no contact still reaches here.
						ToastManager.getInstance().show("已保存到联系人");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
    private BlockReceiver receiver = null;
    /**
     * On the block action, updates the empty state, reloads the list and cancels the block
     * notifications.
     */
    class BlockReceiver extends BroadcastReceiver
    {

		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(BLOCK_RECEIVER_ACTION))
			{
				updateEmptyState();
		        refreshList();
		        cancelNotifications();
			}
		}
    	
    }
	protected void onResume()
	{
		IntentFilter blockFilter = new IntentFilter(BLOCK_RECEIVER_ACTION);
		// The receiver is created once and re-registered on each resume.
		if(receiver == null)
			receiver = new BlockReceiver();
		registerReceiver(receiver, blockFilter);
		super.onResume();
		updateEmptyState();
        refreshList();
	}

	private void startAddContact(String number)
	{
		Intent i = new Intent(this, ConfirmDialogCommon.class);
		// Dialog style 3 with the number; the reply arrives under REQUEST_CODE_ADD_CONTACT.
		i.putExtra("key_dialog_style", 3);
		i.putExtra("key_add_contacts_number", number);
		startActivityForResult(i, REQUEST_CODE_ADD_CONTACT);
	}

	private class LoadBlockedListTask extends BackgroundTask
	{
		
		protected ArrayList<BlockedItem> loadBlockedList() throws Exception
		{
			ArrayList<BlockedItem> result = new ArrayList<BlockedItem>();
            CallStore services = BlockedCallServices.getPhoneState();
            // The list is queried only when the count is positive; otherwise an empty list is
            // returned.
            int count = services.countCallsWhere(queryTitle);
            if(count > 0)
            {
                result = services.listCalls(queryTitle);
            }
			return result;
		}

		
		protected Object doWork() throws Exception
		{
			return loadBlockedList();
		}

		
		protected void onCompletion(Object result, Throwable ex, boolean cancelled)
		{
			showLoadedList((ArrayList<BlockedItem>) result, ex, cancelled);
		}
		
		protected void showLoadedList(ArrayList<BlockedItem> result, Throwable ex, boolean cancelled)
		{
			// On cancellation or a null result, the list and tip view are left unchanged.
			if(!cancelled && result != null)
			{
				showContent();
				// Copies into a list of BlockedItemBase for setItems, because a Java
				// ArrayList<BlockedItem> is not an ArrayList<BlockedItemBase>.
				ArrayList<BlockedItemBase> finalItems = new ArrayList<BlockedItemBase>();
				for(BlockedItem block : result)
				{
					finalItems.add(block);
				}
				adapter.setItems(finalItems);
			}
		}

		
    }
	
	/**
	 * Stays -1 until a row is tapped, then holds that row until the dialog reply arrives.
	 */
	private int selectedPosition = -1;
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (adapter.isValidPosition(position))
        {
        	shouldReload = false;
        	selectedPosition = position;
            if(position >= 0 && adapter.isValidPosition(position))
            {
            	BlockedItem blockItem = (BlockedItem) adapter.getItem(position);

            	String[] operators = null;
            	// When the number already resolves to a contact with a display name, the
            	// add-to-contacts entry at index 0 is left out, leaving three options.
            	if(isOperatorSupported(blockItem.phoneNumber))
            		operators = new String[]{
            				OPERATOR_NAMES[1], OPERATOR_NAMES[2], OPERATOR_NAMES[3]
            		};
            	else
            		operators = OPERATOR_NAMES;
            	Intent i = new Intent(this, ConfirmDialogCommon.class);
                i.putExtra("key_title", "");
                i.putExtra("key_operator_list_name_array", operators);
                startActivityForResult(i, DEFAULT_CODE);
            }
        }
    }
    /**
     * Looks the number up through NumberLookup and reports whether ContactService finds a display
     * name for the result.
     */
    private boolean isOperatorSupported(String number)
    {
		ContactService service = ServiceLocator.getInstance().getService(ContactService.class);
		NumberLookup lookup = ServiceLocator.getInstance().getService(NumberLookup.class);
    	return service.hasDisplayName(lookup.lookupByNumber(number));
    }
	    
    private void addContact(String name, String phoneNumber) throws RemoteException, OperationApplicationException
    {
    	// Creates a raw contact without an account, then adds its number and name.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // The list is empty here, so this is 0. Both data inserts back-reference the raw contact
        // created by that operation, and applyBatch runs all three together.
        int contactIndex = operationList.size();
        operationList.add(ContentProviderOperation
            .newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null)
            .build());

        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(Phone.RAW_CONTACT_ID, contactIndex)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, phoneNumber)
            .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
            .build());

        operationList.add(ContentProviderOperation
            .newInsert(Data.CONTENT_URI)
            .withValueBackReference(RawContacts.Data.RAW_CONTACT_ID, contactIndex)
            .withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name)
            .build());

        // Apply the newly-created contact operations.
        getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
    }
    /**
     * Finds Data rows whose display name equals orignalName and compares each DATA1 value with
     * originalPhoneNumber, after removing spaces. Either value ending with the other counts as a
     * match, so "12345" matches "345". The first match gets a new mobile phone row with number,
     * and its existing data is kept. If no row matches, nothing is written. The cursor is closed
     * in finally even if a step throws.
     */
    private void updateContact(String orignalName, String originalPhoneNumber, String number) throws RemoteException, OperationApplicationException
    {
    	String where = Contacts.DISPLAY_NAME + "=?";
    	Cursor cursor = null;
    	try
    	{
			cursor = getContentResolver().query(Data.CONTENT_URI,
						new String[] 
						{
							ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1
						}, 
							where, new String[] { orignalName }, null);
			if (cursor != null) {
				while(cursor.moveToNext())
				{

					String phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
					if(!TextUtils.isEmpty(phoneNumber))
				        phoneNumber = phoneNumber.replaceAll(" ", "");
					if (phoneNumber != null
							&& (originalPhoneNumber.endsWith(phoneNumber) || phoneNumber
									.endsWith(originalPhoneNumber))) {
						int rawContactId = cursor.getInt(cursor
								.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
						ContentValues contentValues = new ContentValues();
						contentValues.put(Data.RAW_CONTACT_ID, rawContactId);
						contentValues.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						contentValues.put(Phone.NUMBER, number);
						contentValues.put(Phone.TYPE, Phone.TYPE_MOBILE);
						getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
						break;
					}
				} 
			}
    	}
    	finally
    	{
    		if(cursor != null && !cursor.isClosed())
    		{
    			cursor.close();
    		}
    	}
        
    }
}
