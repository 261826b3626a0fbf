package com.evrovan.valdatra.framework.block;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers number lookups from a preset table of key/value lines, loaded either from the bundled
 * asset or from a downloaded copy in the data directory.
 */
public class BlockPresetStore extends AbstractUpdater implements BlockLookup {
    private Map<String, String> entries = new HashMap<String, String>();
    private DataReader reader;

    public BlockPresetStore(SmsRecord builtinRecord) {
        super(builtinRecord);
        reader = new CachedDataReader(
                new ByteStreamWrapper( new DefaultByteSource()));
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SmsRecord r = getDownloadedRecord();
        // The downloaded file is used only when its stored record has a larger amount than the
        // built-in one; otherwise the asset bundled with the app is read.
        if (r != null && r.amountValue() > getBuiltinRecord().amountValue()) {
            loadPresets(FileLoader.openStream(getPresetPath()));
        } else {
            try {
                loadPresets(
                        ServiceLocator.getInstance().
                                getContext().getAssets().open("block_preset.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getPresetPath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "block_preset.data");
    }

    /**
     * Marks the store uninitialized when the task's tag says the preset file changed, so the next
     * lookup reloads it through checkInitAndUpgrade.
     */
    @Override
    public boolean matches(SmsTask task) {
        synchronized (this) {
            boolean result = false;
            if (FileUtils.renameFile(task.getTag(),
                    getPresetPath())) {
                setUnInited();
                result = true;
            }
            return result;
        }
    }

    @Override
    public void onSvcUpgrade(int oldVersion, int newVersion) {
        // On upgrade, a downloaded file that is not newer than the built-in record is dropped, so
        // the bundled asset wins from then on.
        SmsRecord r = getDownloadedRecord();
        if (r == null || r.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(getPresetPath());
            if (r != null) {
                clearRecord();
            }
        }
    }

    @Override
    public void onClearInitedState() {
        entries.clear();
    }

    private void loadPresets(InputStream is) {
        if (is != null) {
            // Each line is split into two fields; the first is the key and the second the value,
            // and a later duplicate key overwrites an earlier one.
            new LineParser(2).parseStream(is, reader, new LineParser.LineCallback() {
                @Override
                public void onLines(String[] elems) {
                    entries.put(elems[0], elems[1]);
                }
            });
        }
    }

    @Override
    public String lookup(PhoneNumberInfo number) {
        synchronized (this) {
            String res = null;
            // Returns null while the store cannot be initialized, the same as for an unknown
            // number.
            if (checkInitAndUpgrade()) {
                res = entries.get(number.getNumber());
            }
            return res;
        }
    }

    @Override
    public void reset() {
        // Record, file and loaded state are cleared together under the lock so a concurrent lookup
        // never sees a half reset store.
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(getPresetPath());
            setUnInited();
        }
    }
}
