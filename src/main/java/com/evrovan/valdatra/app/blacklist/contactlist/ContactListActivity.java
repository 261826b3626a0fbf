/*
 * Lets the user pick phone contacts and add all their numbers to the blacklist. A background
 * LoadContactsTask reads every phone row, drops numbers already blocked with type 3, and builds
 * one ContactEntry per contact id plus a map from contact id to its numbers; the adapter then
 * groups and shows the entries. Taps toggle a check and the count on the confirm button.
 * Confirming through a dialog activity saves each number of each checked contact, broadcasts an
 * update and finishes. The list reloads on every resume and on each contacts change, and a
 * floating letter overlay follows touches on the index bar.
 */
package com.evrovan.valdatra.app.blacklist.contactlist;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blacklist.BlacklistAdapter;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.app.ui.widget.indexlist.HeadListView;
import com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 通讯录黑名单界面
 */
public class ContactListActivity extends BaseActivity implements OnItemClickListener, OnClickListener, 
        ConfirmListener {

    private ContactListAdapter adapter;
    private HeadListView headListView;
    private LoadingEmptyTipView emptyTipView;
    private LetterListView letterListView;
    private TextView overlayView;
    /**
     * A single instance is kept so removeCallbacks can find and cancel the hide that is already
     * pending.
     */
    private HideOverlayTask hideOverlayTask;
    private ValdatraActionBar actionBar;
    private ProgressDialog progressDialog;
    /**
     * Maps contact id to its phone numbers, taken from the last load that found contacts.
     * addToBlacklist reads numbers only from here, so a checked contact missing from this map
     * saves nothing.
     */
    private HashMap<String, ArrayList<String>> contactPhones = new HashMap<String, ArrayList<String>>();
    /**
     * Holds the contact ids of checked rows. It survives reloads, so loadContacts can restore each
     * rebuilt entry's checked flag.
     */
    private HashSet<String> selectedPhones = new HashSet<String>();

    /**
     * Runs on each notifyDataSetChanged, but only once the loading tip is gone. A non-empty
     * adapter shows the confirm button and letter bar. An empty one shows the empty state and
     * hides the list, button and letter bar, but only while progressDialog is null or showing.
     */
    protected DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!emptyTipView.isLoading() ) {
                if ( adapter.getCount() > 0) {
                    emptyTipView.hideAll();
                    confirmButton.setVisibility(View.VISIBLE);
                    letterListView.setVisibility(View.VISIBLE);
                } else {
                    if ( progressDialog == null || progressDialog.isShowing() ) {
                        emptyTipView.showEmpty();
                        headListView.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        letterListView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    private SlgConfirmButton confirmButton;
    /**
     * Count shown on the confirm button. It moves by one on each toggle in onItemClick.
     */
    private int selectedCount;
    /**
     * Set by cancelListener when the loading dialog is cancelled. addAllToBlacklist checks it
     * before each contact, and onOk clears it before each run.
     */
    private boolean cancelled = false;
    private OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelled = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCount = 0;
        setContentView(R.layout.blacklist_contact_layout);
        emptyTipView = (LoadingEmptyTipView) findViewById(R.id.contact_empty_tip);
        headListView = (HeadListView) findViewById(R.id.list);
        headListView.setOnItemClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.city_header, headListView, false);
        headListView.setPinnedHeaderView(headerView);
        headListView.setDivider(null);
        confirmButton = (SlgConfirmButton) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        confirmButton.setTitleSize(18.0F);
        confirmButton.setBackgroundResource(R.drawable.call_record_detail_operator_bar_bg);
        confirmButton.setNumber(0);
        confirmButton.setNumber(0);

        actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
        actionBar.bindActivity((FrameLayout) findViewById(R.id.actionbar_mainframe), this);
        adapter = new ContactListAdapter();
        // Registered before the adapter is attached, so dataObserver sees the first
        // notifyDataSetChanged from a completed load.
        adapter.registerDataSetObserver(dataObserver);
        headListView.setAdapter(adapter);
        headListView.setOnItemClickListener(this);
        View headerView4List = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.add_blacklist_by_contact_list_header, headListView, false);
        headListView.setPinnedHeaderView(headerView4List);
        letterListView = (LetterListView) findViewById(R.id.contact_letter_list_view);
        letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
        letterListView.setVisibility(View.VISIBLE);
        // Registered here and removed only in onDestroy. A contacts change therefore triggers a
        // reload for the whole life of the activity, including while it is paused.
        registerContactsObserver();
        hideOverlayTask=new HideOverlayTask();
        // The overlay is added straight to the window manager here and must be removed in
        // onDestroy, through removeOverlay.
        createOverlayView();
    }

    @Override
    protected void onResume() {
        // Each resume shows the loading tip and submits a fresh load. The tip stays up until
        // onContactsLoaded hides it or shows the empty state.
        reloadContacts();
        super.onResume();
    }

    @Override
    protected void onPause() {
        hideLoadingTip();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterContactsObserver();
        removeOverlay();
        super.onDestroy();
    }

    private void reloadContacts() {
        showLoadingTip();
        TaskExecutor.getInstance().submit(new LoadContactsTask());
    }

    private void showLoadingTip() {
        emptyTipView.showLoadingNoMessage();
        
    }
    protected void hideLoadingTip() {
        emptyTipView.hideAll();
    }
    
    @Override
    public void onItemClick(AdapterView<?> v, View item, int position, long id) {
        // Rows without an img_check view are ignored, so their state and the count stay unchanged.
        ImageView checkbox = (ImageView)item.findViewById(R.id.img_check);
        if (checkbox != null) {
            ContactEntry entry = (ContactEntry) adapter.getItem(position);
            entry.checked = !entry.checked;
            if ( entry.checked ) {//选中
                // Stored by contact id rather than by number, so one tap covers every number of
                // that contact.
                selectedPhones.add(entry.contactId);
                checkbox.setBackgroundResource(R.drawable.blacklist_icon_select);
                selectedCount ++ ;
                confirmButton.setNumber(selectedCount);
            } else {
                selectedPhones.remove(entry.contactId);
                checkbox.setBackgroundResource(R.drawable.blacklist_icon_unselect);
                selectedCount--;
                confirmButton.setNumber(selectedCount);
            }
        }
    }

    private void removeOverlay() {
        try {
            if (overlayView != null) {
                // The pending hide must be cancelled first, because HideOverlayTask reads
                // overlayView and that field is set to null just below.
                overlayView.removeCallbacks(hideOverlayTask);
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(overlayView);
                overlayView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class LoadContactsTask extends BackgroundTask {
        /**
         * Filled in doWork and handed to the activity's contactPhones only when the load returns
         * at least one contact.
         */
        private HashMap<String, ArrayList<String>> groupedPhones = new HashMap<String, ArrayList<String>>();

        @Override
        protected Object doWork() throws Exception {
            return loadContacts();
        }

        @Override
        protected void onCompletion(Object result, Throwable ex, boolean cancelled) {
            onContactsLoaded((ArrayList<ContactEntry>) result, ex, cancelled);
        }

        protected void onContactsLoaded(ArrayList<ContactEntry> contacts,
                Throwable ex, boolean cancelled) {
            if (isCancelled()) {
                return;
            } 
            // On an empty result the adapter keeps its previous contents and contactPhones keeps
            // its previous map.
            if (contacts == null || contacts.size() == 0) {
                emptyTipView.showEmpty();
                confirmButton.setVisibility(View.GONE);
                letterListView.setVisibility(View.GONE);
                return;
            } 
            // Adapter entries and the number map are swapped together here. This keeps
            // addToBlacklist's lookups in step with what the user sees.
            contactPhones = groupedPhones;
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
            hideLoadingTip();
            confirmButton.setVisibility(View.VISIBLE);
            letterListView.setVisibility(View.VISIBLE);
        }

        protected ArrayList<ContactEntry> loadContacts() throws Exception {
            ArrayList<ContactEntry> result = new ArrayList<ContactEntry>();
            // A null cursor, which queryPhoneCursor returns when the query throws, yields an empty
            // list and so the empty state.
            Cursor phoneCursor = queryPhoneCursor();

            if (phoneCursor != null) {
                try {
                    // Cancellation is checked before each row, so a cancelled task stops early
                    // with a partial list.
                    while ( !isCancelled() && phoneCursor.moveToNext()) {
                        // Column indexes 0, 1 and 2 rely on the projection order in
                        // queryPhoneCursor: number, display name, contact id.
                        String number = phoneCursor.getString(0);
                        NumberLookup numberLookup = ServiceLocator.getInstance().getService(NumberLookup.class);
                        PhoneNumberInfo info = numberLookup.lookupByNumber(number);
                        String name = phoneCursor.getString(1);
                        String contactId = phoneCursor.getString(2);

                        PhoneFilterApi api = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
                        // Numbers already blocked with type 3 are skipped. That is the type
                        // addToBlacklist saves with, so numbers added here are hidden on the next
                        // load. A contact whose numbers are all blocked gets no entry.
                        if ( api.isBlockedWithType(info, 3) ) {
                            continue;
                        }
                        // Only the first row of a contact id creates an entry; later rows just
                        // append a number. For example, contact id 7 with rows 111 and 222 gives
                        // one entry and the mapping 7 -> [111, 222]. The stored number comes from
                        // info.getNumber(), not from the raw cursor string.
                        ArrayList<String> phones = groupedPhones.get(contactId);
                        if ( phones == null ) {
                            phones = new ArrayList<String>();
                            phones.add(info.getNumber());
                            ContactEntry entry = new ContactEntry();
                            entry.name = name;
                            entry.contactId = contactId;
                            // Restores the check from selectedPhones, so a selection survives a
                            // reload triggered by resume or a contacts change.
                            if ( selectedPhones.contains(contactId)) {
                                entry.checked = true;
                            } else {
                                entry.checked = false;
                            }
                            result.add(entry);
                        } else {
                            phones.add(info.getNumber());
                            groupedPhones.remove(contactId);
                        }
                        groupedPhones.put(contactId, phones);
                    }
                } finally {
                    // Closing the cursor in finally releases it even when a lookup or the filter
                    // throws partway through.
                    if (phoneCursor != null && !phoneCursor.isClosed() ) {
                        phoneCursor.close();
                        phoneCursor = null;
                    }
                }
            }
            if (phoneCursor != null && !phoneCursor.isClosed() ) {
                phoneCursor.close();
                phoneCursor = null;
            }

            return result;
        }

    }

    private Cursor queryPhoneCursor() {
        Cursor phoneCursor= null;
        try {
            // No selection and no sort order are passed, so every phone row comes back and
            // ordering is left to the adapter. Any exception leaves the cursor null.
            phoneCursor = getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.DISPLAY_NAME ,Phone.CONTACT_ID},
                    null, null, null);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return phoneCursor;
    }

    protected ContentObserver contactsObserver = null;

    /**
     * The observer is created lazily and reused, so unregisterContactsObserver removes the same
     * instance that was registered. Its Handler binds to the looper of the first caller, which is
     * onCreate, so onChange runs there.
     */
    protected ContentObserver getContactsObserver() {
        if (contactsObserver == null) {
            contactsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // Each change reloads the whole list and shows the loading tip again.
                    reloadContacts();
                }
            };
        }
        return contactsObserver;
    }

    protected void registerContactsObserver() {
        getContentResolver().registerContentObserver(
                Contacts.CONTENT_URI, true, getContactsObserver());
    }

    public void unregisterContactsObserver() {
        getContentResolver().unregisterContentObserver(getContactsObserver());
    }

    public int getPositionForLetter(String letter) {
        return adapter.getPositionForLetter(letter);
    }

    private class LetterTouchListener implements
            com.evrovan.valdatra.app.ui.widget.indexlist.LetterListView.OnTouchingLetterChangedListener {
        
        @Override
        public void onTouchingLetterChanged(String letter) {
            // The position is the count of entries in sections sorted before the touched letter,
            // which is where that letter's section starts.
            Integer pos = getPositionForLetter(letter);
            if (pos != null) {
                headListView.setSelection(pos);
            }
            overlayView.setText(letter);
            overlayView.setVisibility(View.VISIBLE);
            overlayView.removeCallbacks(hideOverlayTask);
            // Removing and reposting restarts the one-second timer. Quick letter changes keep the
            // overlay visible until one second after the last change.
            overlayView.postDelayed(hideOverlayTask, 1000L);
        }
        
    }

    private class HideOverlayTask implements Runnable {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
        }
    }
   
    private void createOverlayView() {
        // Inflated without a parent because the view lives directly in the window manager, not in
        // the activity layout.
        overlayView = (TextView) (LayoutInflater.from(this).inflate(
                R.layout.message_contact_overlay, null));
        overlayView.setVisibility(View.INVISIBLE);
        // NOT_FOCUSABLE and NOT_TOUCHABLE let touches pass through to the list and index bar under
        // the overlay. The window is sized to wrap its text.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(overlayView, lp);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.btn_confirm:
                openConfirmDialog();
                break;
        }
    }
    
    public void openConfirmDialog() {
        Intent intent = new Intent(this, ConfirmDialogCommon.class);
        String text = getResources()
                .getString(R.string.add_blacklist_content);
        intent.putExtra("key_message", text);
        // The request code 1237 must match the check in onActivityResult, otherwise the
        // confirmation is ignored.
        startActivityForResult(intent, 1237);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 1237) {
            // Saving starts only when the result is RESULT_OK and the key_confirm_result extra is
            // true. A back press or a false answer leaves the selection untouched.
            if ( resultCode == RESULT_OK && data.getBooleanExtra("key_confirm_result", false) ) {
                // The contacts to add come from the adapter entries' checked flags, not from
                // selectedPhones.
                onOk(adapter.getSelectedEntries());
            }
        }
    }

    @Override
    public void onOk(Object param) {
        cancelled = false;
        BlacklistAdapter.newItemCount = 0;
        final ArrayList<ContactEntry> contacts = (ArrayList<ContactEntry>) param;
        // The dialog runs the save loop, and its cancel listener sets cancelled so the loop can
        // stop between contacts.
        LoadingDialog loadingDialog = new LoadingDialog(ContactListActivity.this, "正在添加黑名单......");
        loadingDialog.show(new Runnable() {
            @Override
            public void run() {
                addAllToBlacklist(contacts);
            }
        }, cancelListener);
    }
    
    private void addAllToBlacklist(ArrayList<ContactEntry> contacts) {
        // After a cancel the remaining contacts are skipped, but the broadcast and finish below
        // still run.
        for ( ContactEntry contact : contacts ) {
            if ( !cancelled ) {
                addToBlacklist(contact);
            }
        }
        Intent intent = new Intent();
        // The update action is broadcast once per confirm, after the loop, whether or not it was
        // cancelled.
        intent.setAction("BLACKLIST_DETAIL_UPDATE_ACTION");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onCancel(Object reason) {
    }
    
    private void addToBlacklist(ContactEntry checkedContact) {
        String contactName = checkedContact.name;
        String contactId = checkedContact.contactId;
        // A null name becomes an empty string, and a longer name is cut to its first 10
        // characters. For example, ABCDEFGHIJKL is saved as ABCDEFGHIJ.
        if (contactName == null)
            contactName = "";
        else if ( contactName.length() > 10 )
            contactName = contactName.substring(0, 10);
        ArrayList<String> phones = contactPhones.get(contactId);
        if ( phones == null )
            return;
        PhoneFilterApi api = ServiceLocator.getInstance().getService(PhoneFilterApi.class);
        for (String phone : phones) {
            // Each number gets its own entry, with the shortened name in both name fields, type 3,
            // the current time and the source "contact".
            BlacklistEntry entry = new BlacklistEntry(phone, contactName,
            		contactName, 3,
                    System.currentTimeMillis(), "contact");
            api.save(entry);
        }
    }
}
