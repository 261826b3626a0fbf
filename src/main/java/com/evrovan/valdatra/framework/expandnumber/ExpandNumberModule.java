/*
 * Keeps groups of phone numbers that share a rule made of toast text, float view text and a
 * function switch, all loaded from XML. Initialization reads the downloaded cache file when its
 * record value exceeds the built-in one, and reads the bundled asset otherwise. matches and reset
 * move or delete that cache and mark the module uninitialized, while onSvcUpgrade drops a cache
 * that is no newer than the built-in data. Lookups run under the instance lock, call
 * checkInitAndUpgrade first, then scan the number sets for the first one holding the number.
 */
package com.evrovan.valdatra.framework.expandnumber;

import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;
import com.evrovan.valdatra.framework.update.AbstractUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 号码展开模块
 * 从缓存文件或资产目录中读取号码展开规则
 */
public class ExpandNumberModule extends AbstractUpdater{
	
	private static class ExpandRule{
		String floatView;
		String toastText;
		boolean functionFlag;			//默认为true
		
		public ExpandRule(String floatView, String toastText, boolean functionFlag){
			this.floatView = floatView;
			this.toastText = toastText;
			this.functionFlag = functionFlag;
		}
	}
	
	/**
	 * 解码类型
	 */
	private DataReader decoder = new DefaultByteSource();
	
	/**
	 * 展开规则数据集合
	 */
	private HashMap<HashSet<String>, ExpandRule> rules;
	
	private ArrayList<String> names;
	
	public ExpandNumberModule(SmsRecord tag){
		super(tag);
		rules = new HashMap<HashSet<String>, ExpandNumberModule.ExpandRule>();
		names = new ArrayList<String>();
	}
	
	private String cachePath() {
		return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "expanded_number.xml");
	}
	
	// 将更新任务的文件写入缓存，成功时需要重新初始化
	@Override
	public boolean matches(SmsTask task) {
		synchronized (this) {
			// Moves the downloaded file named by the task tag onto the cache path. Only a
			// successful rename clears the initialized state.
			boolean updated = FileUtils.renameFile(task.getTag(), cachePath());
			if (updated) {
				setUnInited();
			}
			return updated;
		}
	}
	
	@Override
	public void onSvcUpgrade(int oldVersion, int newVersion) {
		SmsRecord tag = getDownloadedRecord();
		if (tag != null) {
			// A downloaded record whose value is not above the built-in one is discarded together
			// with its cache. With no downloaded record, any leftover cache file is deleted as
			// well.
			if (tag.amountValue() <= getBuiltinRecord().amountValue()) {
				FileUtils.deleteFile(cachePath());
				clearRecord();
			}
		} else {
			FileUtils.deleteFile(cachePath());
		}
	}
	
	@Override
	public void onClearInitedState() {
		rules.clear();
	}
	
	@Override
	public void onInitialize() {
		super.onInitialize();
		SmsRecord tag = getDownloadedRecord();
		// The comparison is strict, so an equal value falls back to the asset. A null stream from
		// openStream is skipped by parseXml, which leaves rules empty.
		if (tag != null && tag.amountValue() > getBuiltinRecord().amountValue()) {
			parseXml(FileLoader.openStream(cachePath()));
		} else {
			try {
				parseXml(ServiceLocator.getInstance().getContext().getAssets().open("expanded_number.xml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 解析展开规则，每组展开关系中的号码用逗号' , '隔开
	 */
	private void parseXml(InputStream is){
		// Events are read in order. toast, floatView and functionFlag are never reset, so they
		// carry over between expand elements. set keeps the last numbers group, so an expand
		// element without its own numbers tag stores the previous set again with the current
		// values.
		if(is != null){
			is = decoder.wrapStream(is);
			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType();  
				String toast = "";
				String floatView = "";
				boolean functionFlag = true;
				HashSet<String> set = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// do nothing
						break;
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();
						if("numbers".equals(tagName)){
							String numberStr = parser.nextText();
							if(!TextUtils.isEmpty(numberStr)){
								// Only the whole text is trimmed, so each piece keeps any spaces
								// next to a comma. For example, "123,456" yields the set {123,
								// 456}.
								String[] numbers = numberStr.trim().split(",");
								set = new HashSet<String>();
								for(int i = 0; i < numbers.length; i++){
									set.add(numbers[i]);
								}
							}
						}
						if("toast".equals(tagName)){
							toast = parser.nextText();
						}
						if("floatview".equals(tagName)){
							floatView = parser.nextText();
						}
						if("function".equals(tagName)){
							// A non-numeric value throws NumberFormatException, which the catch
							// below handles. Parsing stops there, and rules already stored remain.
							functionFlag = Integer.parseInt(parser.nextText()) == 1;
						}
						break;
					case XmlPullParser.END_TAG:
						if("expand".equals(parser.getName())){
							//将获取的数据加入到集合中
							if(set != null) {
								ExpandRule rule = new ExpandRule(floatView, toast, functionFlag);
								rules.put(set, rule);
							}
						}
						break;
					}
					eventType = parser.next();  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getToast(String number){
		ExpandRule rule = findRule(number);
		return rule != null ? rule.toastText : "";
	}
	
	/**
	 * 根据规则中的功能标签判断功能是否开启，无匹配规则时默认开启
	 */
	public boolean isFunctionEnabled(String number) {
		ExpandRule rule = findRule(number);
		return rule != null ? rule.functionFlag : true;
	}
	
	/**
	 * This method takes no lock and starts no initialization, so it returns whatever rules
	 * currently hold. A number found in several sets appears once per set.
	 */
	public ArrayList<String> getExpandedNumbers(){
		ArrayList<String> numbers = new ArrayList<String>();
		Iterator<HashSet<String>> iterator = rules.keySet().iterator();
		while(iterator.hasNext()){
			Iterator<String> subIterator = iterator.next().iterator();
			while(subIterator.hasNext()){
				numbers.add(subIterator.next());
			}
		}
		return numbers;
	}
	
	
	private ExpandRule findRule(String number) {
		synchronized (this) {
			if(!checkInitAndUpgrade()) return null;
			if(!TextUtils.isEmpty(number)){
				Iterator<HashSet<String>> iterator = rules.keySet().iterator();
				while(iterator.hasNext()){
					HashSet<String> set = iterator.next();
					// When several sets contain the number, HashMap key order decides which rule
					// is returned.
					if(set.contains(number)){
						return rules.get(set);
					}
				}
			}
			return null;
		}
	}
	
	@Override
	public void reset() {
		synchronized (this) {
			clearRecord();
			FileUtils.deleteFile(cachePath());
			setUnInited();
		}
	}
	
}
