/*
 * Shows an action menu for one blocked SMS record, which arrives as the serializable intent extra
 * "data". onCreate reads the record and adds menu entries based on its remark and on whether the
 * sender already has a contact display name. The call-back, resend and report entries are added
 * for every record. onMenuItemClick dispatches on the string resource id that each entry was
 * registered with. Most actions finish the activity at once, but the report entry first asks for
 * confirmation and finishes only after the user agrees.
 */
package com.evrovan.valdatra.app.blocked.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.ContactActivityLauncher;
import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.setting.SMSKeywordActivity;
import com.evrovan.valdatra.app.ui.SlgMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ConfirmDialog;
import com.evrovan.valdatra.app.ui.dialog.ConfirmListener;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocked.BlockedCallRecord;
import com.evrovan.valdatra.framework.blocked.CallLogDao;
import com.evrovan.valdatra.framework.blocked.ReportDataSource;
import com.evrovan.valdatra.framework.incoming.IncomingSmsHandler;
import com.evrovan.valdatra.framework.sms.keyword.KeywordEntry;
import com.evrovan.valdatra.framework.sms.keyword.KeywordStore;
import com.evrovan.valdatra.framework.phonefilter.PhoneFilterApi;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import java.util.ArrayList;
import java.util.Collection;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.util.DebugLog;

public class BlockedSMSOPActivity extends SlgMenuActivity {

    /**
     * The record every action works on. onCreate dereferences it right away, so the launching
     * intent must carry it, and its remark must be non-null for the type checks.
     */
    private BlockedCallRecord smsInfo;

    /**
     * Fetches the SMS store through the CallLogDao service each time it is needed instead of
     * keeping a reference.
     */
    private ReportDataSource getBlockService() {
        return ServiceLocator.getInstance()
                .getService(CallLogDao.class).getSmsStore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.blocked_sms_op);
        // The remark on this record decides which optional entries appear: "black_number" adds the
        // number entry, and "keyword" or "useradd" adds the keyword entry.
        smsInfo = (BlockedCallRecord) getIntent().getSerializableExtra("data");
        if (isBlackNumberType()) {
            this.addMenuItem(
                    getResources().getString(R.string.block_client_number),
                    R.string.block_client_number, false);
        }
        if (isKeywordType()) {
            this.addMenuItem(
                    getResources().getString(R.string.block_hit_keyword),
                    R.string.block_hit_keyword, false);
        }
        this.addMenuItem(
                getResources().getString(R.string.blocked_sms_recall),
                R.string.blocked_sms_recall, false);

        this.addMenuItem(getResources().getString(R.string.blocked_sms_remessage),
                R.string.blocked_sms_remessage, false);
        // The add-contact entry is offered only when the number has no display name in the
        // contacts.
        if (!isInContacts(smsInfo.phoneNumber)) {
            this.addMenuItem(
                    getResources().getString(R.string.blocked_sms_add_contact),
                    R.string.blocked_sms_add_contact, false);
        }
        this.addMenuItem(
                getResources().getString(R.string.blocked_sms_upload_error),
                R.string.blocked_sms_upload_error, true);
        onMenuInit();
    }

    /**
     * Resolves the raw number to a PhoneNumberInfo through NumberLookup and asks ContactService
     * whether that info has a display name. True means the sender is already a contact.
     */
    private boolean isInContacts(String number) {
        ContactService contactService = ServiceLocator
                .getInstance().getService(ContactService.class);
        PhoneNumberInfo numberInfo = ServiceLocator
                .getInstance().getService(NumberLookup.class)
                .lookupByNumber(number);
        return contactService.hasDisplayName(numberInfo);
    }

    /**
     * Both "keyword" and "useradd" count as keyword hits here. openKeywordList tells them apart
     * later to choose which keyword source to match against.
     */
    private boolean isKeywordType() {
        return smsInfo.remark.equals("keyword")
                || smsInfo.remark.equals("useradd");
    }

    private boolean isBlackNumberType() {
        return smsInfo.remark.equals("black_number");
    }

    /**
     * Confirmation handler for the report dialog. Only onOk acts, and its argument is ignored.
     * Cancelling leaves the menu open.
     */
    private ConfirmListener confirmCallback = new ConfirmListener() {

        @Override
        public void onOk(Object no) {
            onReportConfirmed();
        }

        @Override
        public void onCancel(Object no) {

        }
    };

    private void showUploadDialog() {
        new ConfirmDialog(this,
                confirmCallback, "",
                "上传此短信，能帮助我们改善产品质量，你的隐私将受到严密保护，是否同意上传？").show();
    }

    /**
     * The success toast and finish happen even if the store call failed, because reportToServer
     * logs the exception and does not rethrow it.
     */
    private void onReportConfirmed() {
        reportToServer(smsInfo.phoneNumber, smsInfo.date);
        ToastManager.getInstance().show(R.string.block_report_error_success);
        finish();
    }

    /**
     * Calls markReportFailed on the SMS store for the record identified by number and timestamp.
     * Any exception is logged and dropped, so the caller always continues.
     */
    private void reportToServer(final String no, final long time) {
        try {
            getBlockService().markReportFailed(no, time);
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
    }

    /**
     * 每个菜单的点击事件
     */
    @Override
    protected void onMenuItemClick(Object identifier) {
        // The identifier is the string resource id given to addMenuItem, unboxed from Integer.
        // Every case except the upload entry finishes the activity after its action. The upload
        // entry leaves finishing to the dialog's onOk.
        switch ((Integer) identifier) {
        case R.string.block_client_number:
            resumeClient();
            finish();
            break;
        case R.string.block_hit_keyword:
            openKeywordList();
            finish();
            break;
        case R.string.blocked_sms_recall: // 回拨
            PhoneCallHelper2.dialNumber(smsInfo.phoneNumber, this);
            this.finish();
            break;
        case R.string.blocked_sms_remessage: // 重发
            PhoneCallHelper2.sendSms(smsInfo.phoneNumber, this);
            this.finish();
            break;
        case R.string.blocked_sms_add_contact: // 添加到联系人
            addToContacts();
            this.finish();
            break;
        case R.string.blocked_sms_upload_error: // 上传误拦
            showUploadDialog();
            break;
        }
    }

    private void addToContacts() {
        ContactActivityLauncher.getInstance().startAddContact(
                BlockedSMSOPActivity.this, smsInfo.phoneNumber, "");
        finish();
    }

    /**
     * Adds the sender to the phone filter, with "client_resume" as both type and source and with
     * level 2. The number is looked up, normalised through getNumber, and then looked up again for
     * addRecord. If the record has no phoneName, "client_resume" is also used as the display name.
     */
    private void resumeClient() {
        NumberLookup lookup = ServiceLocator.getInstance()
                .getService(NumberLookup.class);
        PhoneNumberInfo numberInfo = lookup
                .lookupByNumber(smsInfo.phoneNumber);
        String number = numberInfo.getNumber();
        String displayName = smsInfo.phoneName;
        if (TextUtils.isEmpty(displayName)) {
            displayName = "client_resume";
        }
        ServiceLocator.getInstance().getService(
                PhoneFilterApi.class)
                .addRecord(
                        ServiceLocator.getInstance()
                                .getService(NumberLookup.class)
                                .lookupByNumber(number), displayName,
                        "client_resume", 2,
                        "client_resume");
    }

    /**
     * Builds the "keyword" extra by appending ":" after each match. For example, matches "loan"
     * and "win" give "loan:win:", and no match gives an empty string. "useradd" records are
     * matched against the black keyword strings, and all others against the KeywordEntry
     * collection.
     */
    private void openKeywordList() {
        Intent intent = new Intent(this, SMSKeywordActivity.class);
        StringBuffer keyword = new StringBuffer();
        ArrayList<String> matchKeywords;
        if (smsInfo.remark.equals("useradd")) {
            matchKeywords = matchKeywordStrings(smsInfo.smsContent);
        } else {
            matchKeywords = matchKeywordEntries(smsInfo.smsContent);
        }
        if (matchKeywords != null && matchKeywords.size() > 0) {
            for (String i : matchKeywords) {
                keyword.append(i + ":");
            }
        }
        intent.putExtra("keyword", keyword.toString());
        this.startActivity(intent);
    }

    /**
     * Checks each stored keyword's uppercase form against two variants of the body: the one
     * returned by IncomingSmsHandler.normalize and the plain uppercased text. A keyword matches if
     * either contains it. Returns null rather than an empty list when nothing matches, which
     * openKeywordList handles with its null check.
     */
    public ArrayList<String> matchKeywordEntries(String smsContent) {
        ArrayList<String> matchKinfos = new ArrayList<String>();
        IncomingSmsHandler sh = ServiceLocator
                .getInstance().getService(IncomingSmsHandler.class);
        String normalizedContent = sh.normalize(smsContent);
        String toupperContent = smsContent.toUpperCase();
        KeywordStore keywordStore = ServiceLocator
                .getInstance().getService(KeywordStore.class);
        Collection<KeywordEntry> entries = keywordStore.getEntries();
        ArrayList<String> keywordArray = null;
        matchKinfos.clear();
        for (KeywordEntry entry : entries) {
            String keyword = entry.getKeyword();
            if (normalizedContent.contains(keyword.toUpperCase())
                    || toupperContent.contains(keyword.toUpperCase())) {
                matchKinfos.add(keyword);
                if (keywordArray == null) {
                    keywordArray = new ArrayList<String>();
                }
                keywordArray.add(keyword);
            }
        }

        return keywordArray;
    }

    /**
     * Same two-variant matching as matchKeywordEntries, but over getBlackKeywords. Null or blank
     * keywords are skipped so they cannot match every message. Returns null when nothing matches.
     */
    public ArrayList<String> matchKeywordStrings(String smsContent) {
        IncomingSmsHandler sh = ServiceLocator
                .getInstance().getService(IncomingSmsHandler.class);
        String normalizedContent = sh.normalize(smsContent);
        String toupperContent = smsContent.toUpperCase();
        ArrayList<String> keywordArray = null;
        KeywordStore keywordStore = ServiceLocator
                .getInstance().getService(KeywordStore.class);
        for (String keyword : keywordStore.getBlackKeywords()) {
            if (keyword == null || keyword.trim().equals("")) {
                continue;
            }
            if (normalizedContent.contains(keyword.toUpperCase())
                    || toupperContent.contains(keyword.toUpperCase())) {
                if (keywordArray == null) {
                    keywordArray = new ArrayList<String>();
                }
                keywordArray.add(keyword);
            }
        }

        return keywordArray;
    }
}
