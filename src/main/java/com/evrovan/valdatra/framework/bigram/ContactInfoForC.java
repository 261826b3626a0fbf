/*
 * Holds one contact's id, name and array of numbers in public fields set by the constructor.
 */
package com.evrovan.valdatra.framework.bigram;

public class ContactInfoForC {
	public int contactId;
	
	public String name;
	
	public String[] numbers;

	public ContactInfoForC(int contactId, String name, String[] numbers) {
		this.contactId = contactId;
		this.name = name;
		this.numbers = numbers;
	}
}
