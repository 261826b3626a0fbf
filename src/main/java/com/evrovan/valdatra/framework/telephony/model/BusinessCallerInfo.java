/*
 * Holds caller details for a number, adding contact, ranking, card and merchant data on top of the
 * shared CallerInfo fields. Callers fill it through setters and read the listing fields back
 * through getters. Both its display text and its string form are the phone number, so an instance
 * shows as its number wherever CallerInfo text is used. Whether it is a merchant comes from the
 * partner id, not from a stored flag.
 */
package com.evrovan.valdatra.framework.telephony.model;

import android.graphics.drawable.Drawable;

import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;

public class BusinessCallerInfo extends CallerInfo {
    //fields
    private int contactId;
    /**
     * Plain listing values. Each stays null until its setter is called.
     */
    private String name;
    private String number;
    private String address;
    private String description;
    /**
     * Starts at -1 rather than 0 and stays -1 until setScore is called.
     */
    private float score = -1;
    private boolean checked = false;
    private String company;
    
    /**
     * Stored as handed to the setters; nothing here loads or changes them.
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
    /**
     * sortKey and position are only stored; nothing in this class sorts or positions by them.
     */
    private String sortKey;
    private int position;

    private int rank;
    /**
     * Read only by isLocal.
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
        // Only a source type of exactly 1 counts as local. The default 0 and any other value give
        // false.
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
    // what the caller-ID answer and the partner data add: the employee card and the merchant
    private String title;
    /**
     * picUrl, logo and partnerIcon are kept as strings; nothing here fetches them.
     */
    private String picUrl;
    private String logo;
    /**
     * voicePrint and star start at -1, while rating, partnerId, ratingType and cType start at 0.
     */
    private int voicePrint = -1;
    private String syncCompany;
    private String ratingDesc;
    private int star = -1;
    private int rating;
    private int partnerId;
    private String partnerName;
    private String partnerIcon;
    private String partnerSource;
    private String adSlogan;
    private String commentSlogan;
    private boolean ratable;
    private int ratingType;
    private int cType;
    public void setTitle(String title) {
        this.title = title;
    }
    public String getPicUrl() {
        return picUrl;
    }
    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public void setVoicePrint(int voicePrint) {
        this.voicePrint = voicePrint;
    }
    public void setSyncCompany(String syncCompany) {
        this.syncCompany = syncCompany;
    }
    public void setRatingDesc(String ratingDesc) {
        this.ratingDesc = ratingDesc;
    }
    public void setStar(int star) {
        this.star = star;
    }
    public int getRating() {
        return rating;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    /** A merchant: the answer names a partner, whose name, icon and slogans the partner data fill in. */
    public boolean isBusiness() {
        // Example: a partnerId of 0 (the default) or -3 gives false; 12 gives true.
        return partnerId > 0;
    }
    public int getPartnerId() {
        return partnerId;
    }
    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }
    public String getPartnerName() {
        return partnerName;
    }
    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }
    public String getPartnerIcon() {
        return partnerIcon;
    }
    public void setPartnerIcon(String partnerIcon) {
        this.partnerIcon = partnerIcon;
    }
    public String getPartnerSource() {
        return partnerSource;
    }
    public void setPartnerSource(String partnerSource) {
        this.partnerSource = partnerSource;
    }
    public String getAdSlogan() {
        return adSlogan;
    }
    public void setAdSlogan(String adSlogan) {
        this.adSlogan = adSlogan;
    }
    public String getCommentSlogan() {
        return commentSlogan;
    }
    public void setCommentSlogan(String commentSlogan) {
        this.commentSlogan = commentSlogan;
    }
    public boolean isRatable() {
        return ratable;
    }
    public void setRatable(boolean ratable) {
        this.ratable = ratable;
    }
    public int getRatingType() {
        return ratingType;
    }
    public int getCType() {
        return cType;
    }
    @Override
    public String getDisplayText() {
        // Returns the number field directly, so it is null until setNumber is called. Name,
        // company and partner name play no part.
        return number;
    }
    @Override
    public String toString() {
        // Same value as getDisplayText: the raw number, which may be null.
        return number;
    }
}
