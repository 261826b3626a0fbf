/*
 * Mutable holder for one contact's name, database id, phone numbers and checked state.
 */
package com.evrovan.valdatra.message.presentation.recipient;

import java.util.ArrayList;

public class ContactItem {
	public String name;
	public String id;//数据库的id
	public ArrayList<String> numbers;
	public boolean beCheck;//是否被勾选, true:被勾选
}
