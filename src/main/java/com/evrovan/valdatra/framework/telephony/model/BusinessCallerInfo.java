package com.evrovan.valdatra.framework.telephony.model;

import android.graphics.drawable.Drawable;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

/**
 * Caller record with contact and business details; shown by its number, not its name.
 */
public class BusinessCallerInfo extends CallerInfo {
    //fields
    private int contactId;
    private String name;
    private String number;
    private String address;
    private String description;
    /**
     * Starts at -1 and stays there until setScore is called.
     */
    private float score = -1;
    private boolean checked = false;
    private String company;
    
    /**
     * Drawables are kept as given and only returned; this class never changes them.
     */
    private Drawable avatar;
    private Drawable badge;
    private String alias;
    private String region;
    public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
    private String sortKey;
    /**
     * Stored for callers through setPosition and getPosition; nothing in this class reads it.
     */
    private int position;

    private int rank;
    /**
     * Defaults to 0, so a new record is not local; isLocal is true only for sourceType 1.
     */
    private int sourceType;

    //constructors
    public BusinessCallerInfo(PhoneNumberInfo owner) {
        super(owner);
    }
    //public methods
    public void setPosition(int position) {
        this.position = position;
    }
    public int getPosition() {
        return position;
    }

    public int getRank() {
        return this.rank;
    }

    public boolean isLocal() {
        return 1 == sourceType;
    }

    public void setSourceType(int type) {
        sourceType = type;
    }

    public boolean isChecked() {
        return checked;
    }
    public void setChecked(boolean check) {
        checked = check;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public Drawable getAvatar() {
        return avatar;
    }

    public void setAvatar(Drawable avatar) {
        this.avatar = avatar;
    }

    public Drawable getBadge() {
        return badge;
    }

    public void setBadge(Drawable badge) {
        this.badge = badge;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public float getScore() {
        return score;
    }
    public void setScore(float score) {
        this.score = score;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public int getContactId() {
        return contactId;
    }
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getSortKey() {
        return sortKey;
    }
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
    private boolean flagged;
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }
    @Override
    public String getDisplayText() {
        // Display text and toString both return the number, so both are null until setNumber.
        return number;
    }
    @Override
    public String toString() {
        return number;
    }
}
