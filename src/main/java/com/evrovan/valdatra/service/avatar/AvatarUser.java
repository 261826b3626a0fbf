package com.evrovan.valdatra.service.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One number's avatar: the picture (none until one is found or set), and the Weibo user it came
 * from. Source types: 1 a contact's Weibo avatar, 2 set by the user for a contact, 3 the user's own
 * photo (大头贴).
 */
public class AvatarUser {
	private final String number;
	String weiboId;
	String weiboName;
	String weiboInfo;
	boolean vip;
	int sourceType;
	byte[] image;

	public AvatarUser(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public String getWeiboInfo() {
		return weiboInfo;
	}

	public boolean isVip() {
		return vip;
	}

	public int getSourceType() {
		return sourceType;
	}

	public Bitmap getAvatarBitmap() {
		return image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
	}
}
