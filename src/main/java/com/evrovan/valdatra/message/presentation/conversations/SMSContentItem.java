/*
 * Value holder for one SMS search result: display name, sender, content, date, thread id and read
 * flag. All are set once by the constructor and exposed only through getters.
 */
package com.evrovan.valdatra.message.presentation.conversations;

public class SMSContentItem {

    /**
     * May be null or empty; the search adapter then shows the sender instead.
     */
    private CharSequence name = null;
    private long date;
    private long threadID;
    private CharSequence smsFrom;
    private CharSequence smsContent;
    private boolean hasRead;

    /**
     * Parameter order differs from field order: name, sender and content come first, then date,
     * thread id and read flag.
     */
    public SMSContentItem(CharSequence smsName, CharSequence smsFrom, CharSequence smsContent, long smsDate, long threadID, boolean hasRead) {
        this.date = smsDate;
        this.threadID = threadID;
        this.name = smsName;
        this.smsFrom = smsFrom;
        this.smsContent = smsContent;
        this.hasRead = hasRead;
    }

    public long getDate() {
        return date;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getSmsContent() {
        return smsContent;
    }

    public CharSequence getSmsFrom() {
        return smsFrom;
    }

    public long getThreadID() {
        return threadID;
    }

    public boolean isHasRead() {
        return hasRead;
    }

}
