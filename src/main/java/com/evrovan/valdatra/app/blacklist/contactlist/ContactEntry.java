/*
 * Holds one contact row's name, id, check state and last-in-section flag.
 */
package com.evrovan.valdatra.app.blacklist.contactlist;

/**
 * 通讯录联系人实体类
 */
public class ContactEntry {
    String name;
    String contactId;
    boolean checked;
    boolean lastInGroup = false;
}
