/*
 * Base screen for picking call or SMS entries to add to the black list, or to the white list when
 * started with the "white" extra. It lays out the list, a loading/empty tip and a confirm button
 * that shows the selection count. Taps toggle an item's isIntercepted flag and keep selectedKeys
 * and selectedCount in step. The confirm button opens a confirmation dialog for a result; a
 * positive answer hands the adapter's checked items to onOk, which subclasses override to save
 * them through addBlockRecord.
 */
package com.evrovan.valdatra.app.blacklist.callsmslist;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgConfirmButton;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.incoming.CallItem;
import com.evrovan.valdatra.framework.phonefilter.BlacklistEntry;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterManager;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.HashSet;

public abstract class CallSmsListBaseActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, ConfirmListener {

    protected ListView listView;
    protected BlacklistBaseAdapter adapter;

    protected LoadingEmptyTipView emptyTip;
    protected SlgConfirmButton confirmButton;
    protected View confirmParent;

    /**
     * Number shown on the confirm button; only onItemClick raises or lowers it.
     */
    protected int selectedCount;
    protected ValdatraActionBar actionBar;

    /**
     * Picks the filter service that both matchesFilter and addBlockRecord use.
     */
    private boolean whiteMode = false;
    /**
     * Tags of checked items; subclasses read it to restore check marks when rows are rebuilt.
     */
    protected HashSet<String> selectedKeys = new HashSet<String>();
    protected DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // While the loading tip shows, the confirm bar is left alone; afterwards it shows only
            // when the adapter has rows.
            if (!emptyTip.isLoading()) {
                if (adapter.getCount() > 0) {
                    confirmParent.setVisibility(View.VISIBLE);
                } else {
                    confirmParent.setVisibility(View.GONE);
                }
            }
        }
    };

    private ContactService getNumberInfoService() {
        ServiceLocator service = ServiceLocator.getInstance();
        return service.getService(ContactService.class);
    }

    private NumberLookup getContactService() {
        return ServiceLocator.getInstance().getService(NumberLookup.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedCount = 0;
        // Set before the findViewById calls below, which depend on this layout.
        setContentView(R.layout.blacklist_call_sms_layout);
        if (getIntent().getBooleanExtra("white", false)) {
            whiteMode = true;
        }
        actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
        FrameLayout f = (FrameLayout) findViewById(R.id.actionbar_mainframe);
        actionBar.bindActivity(f, this);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        emptyTip = (LoadingEmptyTipView) findViewById(R.id.empty_tip);
        emptyTip.setVgContentView(listView);
        confirmParent = findViewById(R.id.btn_confirm_parent);
        confirmButton = (SlgConfirmButton) findViewById(R.id.btn_confirm);
        confirmButton.setNumber(0);
        confirmButton.setOnClickListener(this);
        confirmButton.setNumber(0);
        confirmButton.setTitleSize(18f);
        // Rows stay behind the loading tip until a subclass fills the adapter and calls
        // hideEmptyTip.
        showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmSelection();
                break;
        }
    }

    private void showLoading() {
        emptyTip.showLoadingNoMessage();
    }

    protected void hideEmptyTip() {
        emptyTip.hideAll();
    }

    protected boolean matchesFilter(PhoneNumberInfo info) {
        // In white mode the service registered under PhoneFilterManager is asked, otherwise the
        // one under PhoneFilterApi; true means the number is already in that list.
        return whiteMode ? ((PhoneFilterApi) ServiceLocator.getInstance().getService(PhoneFilterManager.class)).isBlocked(info) :
                ServiceLocator.getInstance().getService(PhoneFilterApi.class).isBlocked(info);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CallItem item = (CallItem) adapter.getItem(position);
        // Flips the flag, then grows or shrinks both the key set and the counter, so two taps on
        // the same row leave the count unchanged.
        item.isIntercepted = !item.isIntercepted;
        if (item.isIntercepted) {
            selectedKeys.add(item.tag);
            confirmButton.setNumber(++selectedCount);
        } else {
            selectedKeys.remove(item.tag);
            confirmButton.setNumber(--selectedCount);
        }
        setItemChecked(view, item.isIntercepted);
    }

    public void confirmSelection() {
        Intent intent;
        intent = new Intent(this, ConfirmDialogCommon.class);
        if (whiteMode) {
            intent.putExtra("key_message", getResources().getString(R.string.add_whitelist_content));
        } else {
            intent.putExtra("key_message", getResources().getString(R.string.add_blacklist_content));
        }
        // Request code 1238 is matched in onActivityResult.
        this.startActivityForResult(intent, 1238);
    }

    public String getDisplayName(String phoneNumber) {
        // Returns null for a null or empty number without any service lookup.
        String name = null;
        if (TextUtils.isEmpty(phoneNumber)) {
        } else {
            name = getNumberInfoService().getDisplayName(
                    getContactService().lookupByNumber(phoneNumber));
        }
        return name;
    }

    /**
     * Empty here; CallListActivity overrides it to save the selection.
     */
    @Override
    public void onOk(Object obj) {
    }

    @Override
    public void onCancel(Object obj) {
    }

    protected void addBlockRecord(CallItem blockRecord) {
        String phoneNumber = blockRecord.number;
        String longName = blockRecord.name;
        String shortName = null;
        // Names are cut to 10 characters, so a 12-character name keeps its first 10; a null name
        // becomes empty.
        if (longName == null) {
            shortName = "";
        } else if (longName.length() > 10) {
            shortName = longName.substring(0, 10);
        } else {
            shortName = longName;
        }
        // The shortened name fills both name fields, and the entry carries the current time and
        // the remark "number", which BlacklistAdapter formats through its default label.
        BlacklistEntry entry = new BlacklistEntry(phoneNumber, shortName, shortName, 3,
                System.currentTimeMillis(), "number");
        PhoneFilterApi service = whiteMode ? (PhoneFilterApi) ServiceLocator.getInstance().getService(PhoneFilterManager.class) :
                ServiceLocator.getInstance().getService(PhoneFilterApi.class);
        service.save(entry);
    }

    abstract void setItemChecked(View view, boolean checked);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1238) {
            if (resultCode == RESULT_OK) {
                // The dialog must both return RESULT_OK and set key_confirm_result to true; data
                // is read only after RESULT_OK.
                if (data.getBooleanExtra("key_confirm_result", false))
                    onOk(adapter.getCheckedItems());
            }
        }
    }
}
