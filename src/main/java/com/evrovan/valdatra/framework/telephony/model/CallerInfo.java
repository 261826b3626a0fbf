/*
 * The base record every telephony model here extends. It holds the owning number info, a kind
 * code, visibility, an optional parent, child history entries, a contact gated by a flag, and
 * source and spam markers. Subclasses change how the record shows by overriding getDisplayText and
 * toString, which both return an empty string here.
 */
package com.evrovan.valdatra.framework.telephony.model;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * 电话号码记录基类.
 */
public class CallerInfo {
    //fields
    private PhoneNumberInfo owner;
    private long timestamp;                         //时间戳
    private List<CallHistoryEntry> children;        //子条目
    private int kind;                               //类别
    /**
     * Defaults to false, so getContact returns null until this flag is set.
     */
    private boolean contactAllowed;                 //是否返回联系人信息
    private CallNameInfo contact;                   //具体联系人信息

    private boolean visible = true;					//是否可见
    private CallerInfo parent;						//父条目，可以为空
    private Object tag;
    private int source;                             //来源：1 缓存，2 网络
    private boolean spam;
    private boolean mini;
    private JSONObject rawJson;                     //服务器返回的原始数据

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public boolean isSpam() {
        return spam;
    }

    public void setSpam(boolean spam) {
        this.spam = spam;
    }

    public void setMini(boolean mini) {
        this.mini = mini;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public CallerInfo getParent() {
        return parent;
    }

    public void setParent(CallerInfo parent) {
        this.parent = parent;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setContactAllowed(boolean contactAllowed) {
        this.contactAllowed = contactAllowed;
    }

    public CallNameInfo getContact() {
        // Returns null unless setContactAllowed(true) was called, even when setContact stored a
        // contact. Setting the flag later exposes a contact stored earlier.
        return contactAllowed ? contact : null;
    }

    public void setContact(CallNameInfo contact) {
        this.contact = contact;
    }

    public List<CallHistoryEntry> getChildren() {
        return children;
    }

    public void setChildren(List<CallHistoryEntry> children) {
        this.children = children;
    }

    //constructors
    public CallerInfo(PhoneNumberInfo owner){
        // The owner may be null; DefaultNamedItem, NumberCallInfo and PlainItem pass null.
        this.owner = owner;
    };
    //public methods
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The default kind 0, which SearchResult also sets, makes both isKindOne and isKindTwo false.
     */
    public boolean isKindOne() {
        return 1 == this.kind;
    }

    public boolean isKindTwo() {
        return 2 == this.kind;
    }

    public void setKind(int k) {
        this.kind = k;
    }

    public PhoneNumberInfo getOwner() {
        return owner;
    }

    /**
     * Returns "" rather than null, so a subclass that does not override this shows empty text.
     */
    public String getDisplayText(){
        return "";
    };
    @Override
    public String toString(){
        return "";
    };
}
