package com.evrovan.valdatra.message.control.contact;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The recipients of a conversation. serialize() joins their numbers with ';', and parse() reads
 * that form back (',' is taken as a separator too, as in sms: URIs).
 */
public class ContactList extends ArrayList<Contact> {

	public static ContactList parse(String numbers) {
		ContactList list = new ContactList();
		if (!TextUtils.isEmpty(numbers)) {
			for (String number : numbers.split("[;,]")) {
				number = number.trim();
				if (!TextUtils.isEmpty(number)) {
					list.add(Contact.get(number, false));
				}
			}
		}
		return list;
	}

	public String serialize() {
		return TextUtils.join(";", getNumbers());
	}

	public String[] getNumbers() {
		String[] numbers = new String[size()];
		for (int i = 0; i < size(); i++) {
			numbers[i] = get(i).getNumber();
		}
		return numbers;
	}
}
