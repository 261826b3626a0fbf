/*
 * Shared base for local SMS rules. A rule fires when the normalized message contains one of its
 * keywords; the subclass's buildResult then uses the compiled patterns and exclude patterns to
 * pull out a value. Helpers cover group-one extraction, first-pattern search, replacement and
 * ASCII-letter or digit checks.
 */
package com.evrovan.valdatra.framework.recognize.rule;

import android.text.TextUtils;

import com.evrovan.valdatra.core.util.StringUtil2;
import com.evrovan.valdatra.framework.recognize.local.LocalRecognizeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseRule{
	
	protected String sender;
	protected String type;
	protected List<String> keywords = new ArrayList<String>();
	protected List<Pattern> patterns = new ArrayList<Pattern>();
	protected List<Pattern> excludePatterns = new ArrayList<Pattern>();
	
	/**
	 * Blank keywords are dropped and the rest are added one by one to the rule's own list.
	 */
	public BaseRule(String sender,String type,String[] keywords,String[] securityPatterns,String[] excludePatterns){
		this.sender = sender;
		this.type = type;
		if(keywords != null){
			for(String keyword:keywords){
				if(!TextUtils.isEmpty(keyword)){
					this.keywords.add(keyword);
				}
			}
		}
		this.compilePatterns(securityPatterns,patterns);
		this.compilePatterns(excludePatterns,this.excludePatterns);
	}

	
	public String getSender(){
		return sender;
	}
	
	/**
	 * A pattern that fails to compile is logged and skipped, so the rule keeps the valid ones;
	 * null or empty entries are skipped silently.
	 */
	private void compilePatterns(String[] array,List<Pattern> target){
        if(array != null){
            for(String item:array){
            	if(TextUtils.isEmpty(item)){
            		continue;
            	}
                try{
                	target.add(Pattern.compile(item));
                }catch(Exception e){
                	e.printStackTrace();
                }	
            }
        }
	}
	
	protected boolean isAlpha(String word){
        if(TextUtils.isEmpty(word)){
        	return false;
        }
        for(int i=0;i<word.length();i++){
                char c = word.charAt(i);
                // Only ASCII A-Z and a-z count; "Ab" is true, "A1" is false.
                if(('A'>c || c >'Z') && ('a'>c|| c >'z')){
                        return false;
                }
        }
        return true;
	}
	
	protected boolean isDigits(String word){
		if(TextUtils.isEmpty(word)){
			return false;
		}
		for(int i=0;i<word.length();i++){
			// Character.isDigit also accepts non-ASCII digit characters.
			if(!Character.isDigit(word.charAt(i))){
				return false;
			}
		}
		return true;
	}
	
	protected boolean matchesAny(String message,List<Pattern> patterns){
		for(Pattern p:patterns){
			if(p.matcher(message).find()){
				return true;
			}
		}
		return false;
	}
	
	protected String extractFirst(String message,List<Pattern> patterns){
		for(Pattern p:patterns){
			String word = extractGroup(message,p);
			if(!TextUtils.isEmpty(word)){
				return word;
			}
		}
		return "";
	}
	
	/**
	 * Returns group 1 of the first find, or empty when nothing matches or the pattern has no
	 * groups.
	 */
	protected String extractGroup(String message,Pattern pattern){
		Matcher m = pattern.matcher(message);
        if(m.find() && m.groupCount()>0){
        	return m.group(1);
        }
        return "";
	}
	
	/**
	 * Only the first pattern that finds a match with a capture group is applied, and every match
	 * of that whole pattern, not just the group, becomes target.
	 */
	protected String replaceMatch(String message,List<Pattern> patterns,String target){
		for(Pattern p:patterns){
			Matcher m = p.matcher(message);
			if(m.find() && m.groupCount() > 0){
				message = m.replaceAll(target);
				break;
			}
		}
		return message;
	}

	
	protected abstract LocalRecognizeResult buildResult(String message);

	/**
	 * Keywords are tried in list order, trimmed, against the normalized text; the first hit
	 * decides the result even if buildResult returns null, and no hit gives null.
	 */
	public LocalRecognizeResult match(String message){
		LocalRecognizeResult result = null;
		message = StringUtil2.normalize(message);
		for(String word:keywords){
			if(message.contains(word.trim())){
				result = buildResult(message);
				return result;
			}
		}
		return result;
	}
}
