/*
 * Loads regular-expression rules, each flagged to block or allow, and reports the first rule that
 * fully matches a message. onInitialize fills the list from the downloaded regex.data when its
 * record beats the built-in one, otherwise from the bundled asset. match first calls
 * checkInitAndUpgrade and gives null when that fails. A fetched file arrives through matches,
 * which moves it into place and marks the rules uninitialized; onSvcUpgrade and reset discard the
 * downloaded copy.
 */
package com.evrovan.valdatra.framework.filter;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.LineParser;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 正则规则的规则
 */
public class RegexRules extends AbstractUpdater {
	/**
	 * Replaced as a whole by loadRules; its order follows the data file and decides which rule
	 * wins.
	 */
	private ArrayList<RegexRule> patterns = new ArrayList<RegexRule>();

    public RegexRules(SmsRecord asr ) {
        super(asr);
    }

	/**
	 * 先匹配 pinyinContent，未命中再匹配 content
	 */
	public synchronized RegexRule match(String content, String pinyinContent) {
	    // A pinyinContent of 800 or more characters skips regex matching entirely; SmsFilter2
	    // treats the null as no rule.
	    if (pinyinContent.length() >= 800 || !checkInitAndUpgrade())
	        return null;
		RegexRule regexRule = matchPattern(pinyinContent);
		if (regexRule == null)
			regexRule = matchPattern(content);
		return regexRule;
	}

	private RegexRule matchPattern(String content) {
	    
		for (RegexRule regexRule : patterns) {
			// Pattern.matches needs the whole string to fit, not a substring, and compiles the
			// pattern on every call.
			if (Pattern.matches(regexRule.getPattern(), content)) {
				return regexRule;
			}
		}
		return null;
	}

	private void loadRules(InputStream is) {
		final ArrayList<RegexRule> nextPatterns = new ArrayList<RegexRule>();
		LineParser parser = new LineParser(2);
		parser.parseStream(is,
		        new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource())),
		        new LineParser.LineCallback() {
					
					@Override
					public void onLines(String[] entries) {
						// Each line has two fields, pattern and type: 1 makes a blocking rule, 0
						// an allowing one, any other number is dropped; a non-numeric type throws
						// NumberFormatException.
						int type = Integer.parseInt(entries[1]);
						RegexRule rule = null;
						if(type == 1)
							rule = new RegexRule(entries[0], true);
						else if(type == 0)
							rule = new RegexRule(entries[0], false);
						if(rule != null)
							nextPatterns.add(rule);
					}
				});
		patterns = nextPatterns;
	}
	/**
	 * 正则匹配规则
	 */
	public static class RegexRule {
		private String pattern;
		private boolean blockOnMatch;

		public RegexRule(String pattern, boolean blockOnMatch) {
			this.pattern = pattern;
			this.blockOnMatch = blockOnMatch;
		}

		public String getPattern() {
			return pattern;
		}

		public boolean isBlock() {
			return blockOnMatch;
		}
	}
	
    private String dataFile() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "regex.data");
    }
    
    @Override
    public void onInitialize() {
        super.onInitialize();
        // data record
        SmsRecord local = getDownloadedRecord();
        // The downloaded copy is used only when its amountValue is strictly greater than the
        // built-in record's; if the asset cannot be opened, the trace is printed and the list is
        // left unchanged.
        if (local != null && local.amountValue() > getBuiltinRecord().amountValue()) {
            loadRules(FileLoader.openStream(dataFile()));
        } else {
            try {
                loadRules(ServiceLocator.getInstance().getContext().getAssets()
                        .open("regex.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public boolean matches(SmsTask task) {
        boolean result = false;
        synchronized (this) {
            // task.getTag() is the path of the fetched file; only a successful rename onto
            // regex.data returns true and marks the store uninitialized.
            if (FileUtils.renameFile(task.getTag(),  dataFile())) {
                setUnInited();
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onSvcUpgrade(int oldVersion, int newVersion) {
        SmsRecord local = getDownloadedRecord();
        // Mirrors onInitialize: a downloaded copy that is not newer is deleted, and its record
        // cleared if one exists.
        if (local == null || local.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(dataFile());
            if (local != null) {
                clearRecord();
            }
        }
    }

    @Override
    public void onClearInitedState() {
        synchronized (this) {
            patterns.clear();
        }
    }
    @Override
    public void reset() {
        synchronized (this) {
            clearRecord();
            FileUtils.deleteFile(dataFile());
            setUnInited();
        }
    }
}
