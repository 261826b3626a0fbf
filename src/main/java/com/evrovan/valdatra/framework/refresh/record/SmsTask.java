/*
 * Abstract unit of work pairing an original and a result SmsRecord under a tag; subclasses supply
 * execute.
 */
package com.evrovan.valdatra.framework.refresh.record;

public abstract class SmsTask{
	private SmsRecord original;
	private SmsRecord result;
	private String tag;
	
	public SmsTask(SmsRecord original ,SmsRecord result,String tag){
		this.original = original;
		this.result = result;
		this.tag = tag; 
	}
	
	public abstract void execute();

	public SmsRecord getResult() {
		return result;
	}
	
	public String getTag(){
		return tag;
	}
}
