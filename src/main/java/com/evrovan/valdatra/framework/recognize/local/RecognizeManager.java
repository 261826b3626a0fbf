/*
 * Builds local SMS rules from a JSON data file and matches incoming messages against them. At
 * initialization, the downloaded file is used when its record outranks the built-in one; otherwise
 * the bundled asset is read. match() tries the rules in load order and counts pingbacks. matches()
 * installs a newly downloaded file, and reset() and onSvcUpgrade() delete it. match, matches and
 * reset all lock on this instance.
 */
package com.evrovan.valdatra.framework.recognize.local;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.acts.JsonMapper;
import com.evrovan.valdatra.framework.pingback.PingBackReporter;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;
import com.evrovan.valdatra.framework.recognize.actentity.RecognizeItem;
import com.evrovan.valdatra.framework.recognize.actentity.SmsRecognizeEntity;
import com.evrovan.valdatra.framework.recognize.rule.BaseRule;
import com.evrovan.valdatra.framework.recognize.rule.CallRemainderRule;
import com.evrovan.valdatra.framework.recognize.rule.VericodeRule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecognizeManager extends AbstractUpdater implements
        LocalRecognizer {

    /**
     * Filled by loadRules and emptied by onClearInitedState; its order sets the match priority.
     */
    private List<BaseRule> rules = new ArrayList<BaseRule>();
    private DataReader reader;
    private TaskExecutor settings;
    private PingBackReporter pingBackCounter;

    public RecognizeManager(SmsRecord smsRecord, TaskExecutor executor,
                            PingBackReporter counterContext) {
        super(smsRecord);
        reader = new CachedDataReader(new ByteStreamWrapper(
                new DefaultByteSource()));
        settings = executor;
        this.pingBackCounter = counterContext;
    }

    /**
     * Location of the downloaded rules file in the service data directory.
     */
    private String getDataPath() {
        return FilePaths.joinPath(
                ServiceLocator.getInstance().getDataDir(), "recognize.data");
    }

    /**
     * A null stream is ignored. Only the vericode and call_remainder types produce rules, and
     * items with any other type are skipped. An exception partway through is logged, and the rules
     * added before it stay in the list.
     */
    private void loadRules(InputStream srcStream) {
        if(srcStream!=null){
            try {
                String content = reader
                        .readStreamText(srcStream);

                JSONObject jsonObject = new JSONObject(content);
                SmsRecognizeEntity entity = JsonMapper.fromJson(SmsRecognizeEntity.class,
                        jsonObject);
                if (entity != null && entity.cates!= null && entity.cates.length > 0) {
                    for (RecognizeItem item : entity.cates) {
                        if ("vericode".equalsIgnoreCase(item.type)) {
                            BaseRule rule = new VericodeRule(item.start_num,
                                    item.keys, item.patterns, item.black_patterns);
                            rules.add(rule);
                        } else if("call_remainder".equalsIgnoreCase(item.type)){
                            BaseRule rule = new CallRemainderRule(item.start_num,
                                    item.keys, item.patterns, item.black_patterns);
                            rules.add(rule);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        SmsRecord record = getDownloadedRecord();
        // The downloaded file wins only when its amount is strictly greater. With equal values the
        // bundled asset is loaded.
        if(record != null && record.amountValue() > getBuiltinRecord().amountValue()){
            loadRules(FileLoader.openStream(getDataPath()));
        } else {
            try {
                loadRules(ServiceLocator.getInstance().getContext()
                        .getAssets().open("recognize.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClearInitedState() {
        rules.clear();
    }

    @Override
    public LocalRecognizeResult match(String sender, String body) {
        // Shares the instance lock with matches and reset, so rules are not swapped while they are
        // being matched.
        synchronized (this) {
            LocalRecognizeResult result = null;
            // Nothing is matched and null is returned unless checkInit() succeeds. The
            // base-recognition counter is then bumped once per call, whether or not any rule
            // matches.
            if (checkInit()) {
                //本地基础识别开始
                pingBackCounter.increamentPingBackCount("sms_YTQQ");
                for (BaseRule rule : rules) {
                    // Only rules whose sender value prefixes the sender are tried. A rule that
                    // returns null lets the next rule try, and the first non-null result wins.
                    if (sender.startsWith(rule.getSender())) {
                        result = rule.match(body);
                        if (result != null) {
                            // Any category other than vericode is counted under the second
                            // counter.
                            if ("vericode".equals(result.getCategory())) {
                                pingBackCounter.increamentPingBackCount("sms_SB_YZM");
                            } else {
                                pingBackCounter.increamentPingBackCount("sms_SB_LJ");
                            }
                            break;
                        }
                    }
                }
            }
            return result;
        }
    }
    
    @Override
    public boolean matches(SmsTask task) {
        synchronized (this) {
            boolean result = false;
            if(FileUtils.renameFile(task.getTag(), getDataPath())){
                setUnInited();
                result = true;
            }
            return result;
        }
    }

    @Override
    public void onSvcUpgrade(int lastVerCode, int curVerCode) {
        SmsRecord record = getDownloadedRecord();
        if(record == null || record.amountValue() <= getBuiltinRecord().amountValue()){
            FileUtils.deleteFile(getDataPath());
            if(record != null){
                clearRecord();
            }
        }
    }

    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(getDataPath());
            setUnInited();
        }
    }
}
