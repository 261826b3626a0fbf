/*
 * Holds a user's account fields and lets them pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must agree on field order, and the platform rebuilds
 * instances through CREATOR.
 */
package com.evrovan.passportsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	
	private String accessToken;
	private String username;
	private String nickname;
	private String avatarUrl;
	private String email;
	private String ticket;
	private Long userId;
	private int status;
	
	public UserInfo() {
		super();
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: three strings, the int
	 * status, then three more strings. Reordering either side shifts every later value into the
	 * wrong field.
	 */
	protected UserInfo(Parcel in) {
		accessToken = in.readString();
		username = in.readString();
		nickname = in.readString();
		status = in.readInt();
		avatarUrl = in.readString();
		email = in.readString();
		ticket = in.readString();
	}
	
	public String getAccessToken() {
		return accessToken;
	}
	public void setStatus(int status){
		this.status=status;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getUsername() {
		return username;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getNickname() {
		return nickname;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	/**
	 * Zero declares that the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	public String getEmail() {
		return email;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * This write order is the format the Parcel constructor reads back, so any new field must be
	 * added at the same position in both places.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accessToken);
		dest.writeString(username);
		dest.writeString(nickname);
		dest.writeInt(status);
		dest.writeString(avatarUrl);
		dest.writeString(email);
		dest.writeString(ticket);
	}
	
	/**
	 * The platform uses this to rebuild single objects and arrays from a Parcel, and it delegates
	 * to the protected Parcel constructor.
	 */
	public static final Creator<UserInfo> CREATOR = new Creator() {
		public UserInfo createFromParcel(Parcel source) {
			return new UserInfo(source);
		}
		
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
