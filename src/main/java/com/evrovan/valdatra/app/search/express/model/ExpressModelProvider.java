/*
 * Builds a keyword-to-rules map from a three-column model file and answers number lookups from it.
 * onInitialize loads the downloaded model only when its record amount beats the built-in record's,
 * and falls back to the bundled asset when nothing was loaded. lookup, matches and reset all lock
 * on the instance. When matches moves a task's file into place it marks the provider
 * uninitialised, and lookup returns null whenever checkInitAndUpgrade reports false. onSvcUpgrade
 * removes a downloaded model that is not newer than the built-in one.
 */
package com.evrovan.valdatra.app.search.express.model;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ExpressModelProvider extends AbstractUpdater implements ExpressLookup {

    /**
     * Keyed by the first column; each ExpressRules collects that keyword's second-column to
     * third-column pairs.
     */
    private Map<String, ExpressRules> rulesByKeyword;

    private DataReader modelCache;

    public ExpressModelProvider(SmsRecord s) {
        super(s);
        rulesByKeyword = new HashMap<String, ExpressRules>();
        modelCache = new CachedDataReader(new ByteStreamWrapper(
                new DefaultByteSource()));
    }

    private void loadRules(InputStream inputStream) {
        // A null stream is skipped, leaving the map as it was.
        if (inputStream != null) {
            new LineParser(3).parseStream(inputStream, modelCache, new LineParser.LineCallback() {

                @Override
                public void onLines(String[] p) {
                    // Rows with a repeated first column add to the existing rules instead of
                    // replacing them.
                    if (rulesByKeyword.containsKey(p[0])) {
                        rulesByKeyword.get(p[0]).addPattern(p[1], p[2]);
                    } else {
                        rulesByKeyword.put(p[0], new ExpressRules(p[0], p[1],
                                p[2]));
                    }
                }
            });
        }
    }

    private String getModelFilePath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(),
                "express_model.data");
    }

    @Override
    public ExpressInfo lookup(String pattern, String text) {
        synchronized (this) {
            // Without a ready model there are no rules to consult.
            if (!checkInitAndUpgrade()) {
                return null;
            }
            ExpressRules rule = rulesByKeyword.get(pattern);
            if (rule == null) {
                return null;
            }
            return rule.parseExpress(text);
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SmsRecord r = getDownloadedRecord();
        // The amount must be strictly greater: for example, 5 against a built-in 3 loads the file,
        // but 3 against 3 does not.
        if (r != null && r.amountValue() > getBuiltinRecord().amountValue()) {
            loadRules(FileLoader.openStream(getModelFilePath()));
        }
        // An empty map, because the download was not newer or yielded no rows, triggers loading
        // the bundled asset of the same name.
        if (rulesByKeyword.size() == 0) {
            try {
                loadRules(ServiceLocator.getInstance().getContext()
                        .getAssets().open("express_model.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean matches(SmsTask task) {
        synchronized (this) {
            // The task's tag is the source path, and state is only invalidated when the rename
            // succeeds.
            if (FileUtils.renameFile(task.getTag(), getModelFilePath())) {
                setUnInited();
                return true;
            }
            return false;
        }
    }

    @Override
    public void onClearInitedState() {
        // A fresh map keeps the next load from merging into rules from the previous model.
        rulesByKeyword = new HashMap<String, ExpressRules>();
    }

    @Override
    public void onSvcUpgrade(int oldVer, int newVer) {
        SmsRecord r = getDownloadedRecord();
        // This uses the same threshold as onInitialize, and clearRecord runs only when a
        // downloaded record actually exists.
        if (r == null || r.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(getModelFilePath());
            if(r != null){
                clearRecord();
            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(getModelFilePath());
            setUnInited();
        }
    }
}
