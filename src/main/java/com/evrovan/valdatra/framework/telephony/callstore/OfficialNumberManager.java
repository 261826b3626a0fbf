/*
 * Answers caller lookups from an in-memory map of official numbers. The map is filled from a
 * three-field line file, taken either from a downloaded copy in the data directory or from the
 * bundled asset of the same name, whichever one the records mark as newer. Lookups, update
 * acceptance and reset all synchronize on this instance, so a lookup does not run while matches or
 * reset replace the backing file or change the init state. A query returns null unless
 * checkInitAndUpgrade reports success. onSvcUpgrade deletes a downloaded copy that is not newer
 * than the builtin one.
 */
package com.evrovan.valdatra.framework.telephony.callstore;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CallStatus;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class OfficialNumberManager extends AbstractUpdater implements CallInfoLookup {

    /**
     * Keyed by the second field of each data line. onClearInitedState swaps in a fresh map instead
     * of clearing this one.
     */
    private Map<String, OfficialNumber> officialNumbers = new HashMap<String, OfficialNumber>();
    private DataReader dataReader;

    public OfficialNumberManager(SmsRecord record) {
        super(record);
        // Reader that LineParser uses to turn the raw data stream into lines.
        CachedDataReader reader = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));
        dataReader = reader;
    }

    /**
     * A null stream, such as a failed open, leaves the map unchanged. Each parsed line stores its
     * second field as the key, so a later line with the same number replaces an earlier one.
     */
    private void loadData(InputStream is) {
        if (is == null) {
            return;
        }
        LineParser parser = new LineParser(3);
        parser.parseStream(is, dataReader, new LineParser.LineCallback() {
            @Override
            public void onLines(String[] aryLine) {
                officialNumbers.put(aryLine[1], new OfficialNumber(aryLine[1], aryLine[0], aryLine[2]));
            }
        });
    }

    private String getDataFilePath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "official_tel.data");
    }

    @Override
    public CallStatus queryCallerInfo(PhoneNumberInfo numberInfo) {
        String number = numberInfo.getNumber();
        CallStatus callStatus = null;
        if (!TextUtils.isEmpty(number)) {
            String secondary = numberInfo.getNormalizedNumber();
            OfficialNumber stored = null;
            // The lock keeps the init check and the map reads together, so matches or reset cannot
            // change state between them.
            synchronized (this) {
                if (!checkInitAndUpgrade()) {
                    return null;
                }
                stored = officialNumbers.get(number);
                if (stored == null && TextUtils.isEmpty(secondary) == false && number.equals(secondary) == false) {
                    stored = officialNumbers.get(secondary);
                }
            }
            // CallStatus is built outside the lock from the stored entry's label and detail.
            callStatus = stored == null ? null : new CallStatus(numberInfo,
                    stored.getLabel(), stored.getDetail());
        }
        return callStatus;
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SmsRecord record = getDownloadedRecord();
        // Use the downloaded data only when it is newer than the bundled asset
        if (record != null && record.amountValue() > getBuiltinRecord().amountValue()) {
            // The downloaded copy is read through FileLoader, while the bundled asset is opened
            // directly from the assets.
            InputStream decrypted = FileLoader.openStream(getDataFilePath());
            loadData(decrypted);
        } else {
            try {
                InputStream inputStream = ServiceLocator.getInstance().getContext().getAssets().open("official_tel.data");
                loadData(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean matches(SmsTask record) {
        boolean matches = false;
        synchronized (this) {
            if (FileUtils.renameFile(record.getTag(), getDataFilePath())) {
                setUnInited();
                matches = true;
                PingBackReporter reporter = ServiceLocator.getInstance().getService(PingBackReporter.class);
                reporter.increamentPingBackCount("UN");
            }

        }
        return matches;
    }

    @Override
    public void onClearInitedState() {
        officialNumbers = new HashMap<String, OfficialNumber>();
    }

    @Override
    public void onSvcUpgrade(int oldVer, int newVer) {
        SmsRecord record = getDownloadedRecord();
        if (record == null || record.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(getDataFilePath());
            if (record != null) {
                clearRecord();
            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(getDataFilePath());
            setUnInited();
        }

    }
}
