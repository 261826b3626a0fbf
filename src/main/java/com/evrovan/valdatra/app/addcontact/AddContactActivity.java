/*
 * Saves the phone number from the "add_contact_number" extra into the contacts provider, either as
 * a new contact under the typed name or as an extra mobile row on an existing contact. An existing
 * contact is reached in two ways: through the system phone picker, whose result flows through
 * onActivityResult into addPickedContact, or through a suggestion. Each edit of two or more
 * characters submits a ContactLookupTask, and an exact name match becomes the single adapter hint.
 * Choosing that hint opens a ConfirmDialog whose onOk also ends in addPickedContact. Hints, dialog
 * tags and the field all share the "name:number" form, split on the colon.
 */
package com.evrovan.valdatra.app.addcontact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.framework.telephony.ContactService;

import java.util.ArrayList;
import java.util.Map;

public class AddContactActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, ConfirmListener {

    private AutoCompleteTextView inputEdit;
    private ContactHintAdapter hintAdapter;
    /**
     * Name-to-number map filled by the first lookup that finds it null, then reused for the life
     * of the activity.
     */
    private Map<String, String> contactsMap = null;
    private LinearLayout updateExistLayout;
    private TextView updateExistText;
    private ImageView updateExistImage;
    private TextView btnOk;
    private TextView btnCancel;
    /**
     * Optional initial text for the field, taken from the "add_contact_name" extra.
     */
    private String contactName;
    /**
     * The number being saved in every path: it is the value written, never the one used to find a
     * contact.
     */
    private String contactNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // requestWindowFeature must run before setContentView, otherwise Android throws, so this
        // order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_contact_layout);
        btnOk = (TextView) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel = (TextView) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        updateExistLayout = (LinearLayout) findViewById(R.id.btn_update_exist);
        updateExistLayout.setClickable(true);
        updateExistLayout.setOnClickListener(this);
        // The touch listener only recolours the row and returns false, so the click listener still
        // receives the tap.
        updateExistLayout.setOnTouchListener(this);
        updateExistText = (TextView) findViewById(R.id.tv_update_exist);
        updateExistImage = (ImageView) findViewById(R.id.img_update_exist);
        hintAdapter = new ContactHintAdapter(this, R.layout.add_contact_hint_item);
        inputEdit = (AutoCompleteTextView) findViewById(R.id.edit);
        inputEdit.addTextChangedListener(this);
        inputEdit.setOnItemClickListener(this);
        inputEdit.setAdapter(hintAdapter);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        // Either extra may be missing; contactNumber is then null and is passed on as is.
        contactNumber = getIntent().getStringExtra("add_contact_number");
        contactName = getIntent().getStringExtra("add_contact_name");
        // Prefilling fires the TextWatcher, so a name of two or more characters starts a lookup at
        // once; the selection puts the cursor at the end.
        if (!TextUtils.isEmpty(contactName)) {
            inputEdit.setText(contactName);
            inputEdit.setSelection(contactName.length());
        }
    }

    @Override
    protected void onPause() {
        // Closes the soft keyboard whenever the screen leaves the foreground, including after
        // finish.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString().trim();
        // Trimmed text needs at least two characters: "Li" starts a lookup, while "L" or " L "
        // does not. Each qualifying edit submits a new task, and lookupContact drops results whose
        // keyword no longer equals the field.
        if (!TextUtils.isEmpty(str) && str.length() >= 2) {
            TaskExecutor.getInstance().submit(new ContactLookupTask(str));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        String v = s + "";
        // Anything after a colon is cut off, so "Alice:5551234" becomes "Alice" and the hint form
        // stays out of the field. The setText call re-enters this method with colon-free text, so
        // it runs only once more.
        if (v.contains(":")) {
            inputEdit.setText(v.split(":")[0]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String str = "";
                try {
                    str = inputEdit.getText().toString().trim();
                    // An empty name shows a toast and breaks before finish, so the screen stays
                    // open. A provider failure is only logged and the screen still closes, without
                    // the success toast, because insertNewContact throws before reaching it.
                    if (!TextUtils.isEmpty(str)) {
                        insertNewContact(str, contactNumber);
                        ToastManager.getInstance().show("添加成功");
                    } else {
                        ToastManager.getInstance().show("联系人不能为空");
                        break;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
                finish();
                break;

            case R.id.btn_cancel:
                finish();
                break;

            case R.id.btn_update_exist:
                startPickContact();
                break;
        }

    }

    private void startPickContact() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(Phone.CONTENT_URI);
        // Request code 101 is the one onActivityResult checks; the picker lists phone rows, so the
        // result points at one number.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String name = "";
        String number = "";
        // success starts false and is handed on; addPickedContact sets its own copy.
        boolean success = false;
        // Cancelled picks and other request codes leave name empty, so nothing is added and the
        // screen stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(data.getData(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                    number = cursor.getString(cursor
                            .getColumnIndexOrThrow(Phone.NUMBER));

                    if (!TextUtils.isEmpty(number)) {
                        // Spaces are stripped before the suffix match in updateContactPhone, so
                        // "555 1234" becomes "5551234".
                        number = number.replaceAll(" ", "");
                    }
                }
            } finally {
                // Closes the cursor even when a column lookup throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        if (!TextUtils.isEmpty(name)) {
            addPickedContact(name, number, success);
        }
    }

    /**
     * Finds the picked contact by its name and number and adds contactNumber to it. Only success
     * shows the toast and closes the screen. A failure, including no matching row, is logged and
     * leaves the screen open for another try.
     */
    private void addPickedContact(String name, String number, boolean success) {
        try {
            updateContactPhone(name, number, contactNumber);
            success = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
        if (success) {
            ToastManager.getInstance().show(String.format("已加入'%s'", name));
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Hints come from lookupContact as "name:number", where the number is the contact's stored
        // one, not contactNumber.
        String data = hintAdapter.getHint(position);
        if (!TextUtils.isEmpty(data)) {
            String[] add = data.split(":");
            showAddDialog(add[0], add[1]);
        }

    }

    private void insertNewContact(String name, String number)
            throws RemoteException, OperationApplicationException {
        // Builds one batch: a raw contact with no account, then a mobile phone row and a name row
        // attached to it.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Index of the raw-contact insert in ops (0 here); withValueBackReference makes both data
        // rows use the id that insert produces when the batch is applied.
        int rawContactInsertIndex = ops.size();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());
        ops.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID,
                        rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        // The RemoteException and OperationApplicationException from this call reach onClick.
        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

    }

    /**
     * Looks at data rows whose display name equals name. For the first row whose number ends with
     * the given number, or the reverse, it adds newNumber as a mobile row on that raw contact. For
     * example, a stored "5551234" matches "0105551234". When no row matches, nothing is added and
     * OperationApplicationException is thrown.
     */
    private void updateContactPhone(String name, String number, String newNumber)
            throws RemoteException, OperationApplicationException {
        String where = ContactsContract.Data.DISPLAY_NAME + "=?";
        Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.Data.RAW_CONTACT_ID,
                        Phone.NUMBER
                },
                where, new String[] { name }, null);
        boolean inserted = false;
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String phone = cursor.getString(cursor
                            .getColumnIndexOrThrow(Phone.NUMBER));
                    if (!TextUtils.isEmpty(phone)) {
                        // Stored numbers lose their spaces the same way as the picked one, so "555
                        // 1234" still matches "5551234".
                        phone = phone.replaceAll(" ", "");
                    }
                    if (phone != null
                            && (number.endsWith(phone) || phone
                                    .endsWith(number))) {
                        int id = cursor.getInt(cursor
                                .getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
                        ContentValues values = new ContentValues();
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                        values.put(ContactsContract.Data.MIMETYPE,
                                Phone.CONTENT_ITEM_TYPE);
                        values.put(Phone.NUMBER, newNumber);
                        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                        getContentResolver().insert(ContactsContract.Data.CONTENT_URI,
                                values);
                        inserted = true;
                        break;
                    }
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // Throwing here makes a missing match look like a provider failure to addPickedContact: no
        // toast and no finish.
        if (!inserted) {
            throw new OperationApplicationException("No matching contact row");
        }
    }

    private void showAddDialog(String name, String number) {
        // The message shows contactNumber and the suggested name; the tag carries "name:number" so
        // onOk can rebuild both when the user confirms.
        ConfirmDialog d = new ConfirmDialog(
                this,
                this,
                "",
                String.format("是否将号码'%s'加入到联系人'%s'中", contactNumber,
                        name), "确定", "取消");
        d.tag = name + ":" + number;
        d.show();
    }

    @Override
    public void onOk(Object data) {
        // Splits the tag set in showAddDialog back into the name and the stored number.
        String add[] = ((String) data).split(":");
        addPickedContact(add[0], add[1], false);
    }

    @Override
    public void onCancel(Object data) {
    }

    @Override
    public boolean onTouch(View any, MotionEvent ev) {
        // Pressed look for the update row: hover icon and green text on touch down, and the normal
        // icon and grey text on release, cancel or outside. Returning false leaves the event for
        // the click listener.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateExistImage.setImageResource(R.drawable.add_hover);
                updateExistText.setTextColor(Color.parseColor("#2D7800"));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                updateExistImage.setImageResource(R.drawable.add);
                updateExistText.setTextColor(Color.parseColor("#505050"));
                break;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * Resolves one typed keyword into a hint through the shared contactsMap.
     */
    private class ContactLookupTask extends BackgroundTask {
        private String keyword;

        public ContactLookupTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected Object doWork() throws Exception {
            return lookupContact();
        }

        protected String lookupContact()
                throws Exception {
            // The map loads from ContactService only on the first lookup that finds it null.
            if (contactsMap == null) {
                contactsMap = ServiceLocator.getInstance()
                        .getService(ContactService.class).getNameNumberMap();
            }
            // Only an exact key matches: "Alice" finds a stored "Alice", but "Ali" does not.
            String number = contactsMap.get(keyword);
            if (!TextUtils.isEmpty(number)) {
                // The field is read again, so a result for a keyword the user has since changed
                // becomes null instead of a stale hint.
                String currentStr = inputEdit.getText().toString().trim();
                if (keyword.equals(currentStr)) {
                    return String.format("%s:%s", keyword, number);
                }
            }
            return null;
        }

        @Override
        protected void onCompletion(Object result, Throwable exception,
                boolean cancelled) {
            applyResult((String) result, exception, cancelled);
        }

        protected void applyResult(String result, Throwable exception,
                boolean cancelled) {
            // Only a non-cancelled, non-empty result replaces the hint; a null result or an
            // exception leaves the previous hint showing.
            if (!cancelled) {
                if (!TextUtils.isEmpty(result)) {
                    hintAdapter.replaceHints(result);
                    hintAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
