package com.evrovan.valdatra.framework.photo;

import android.graphics.Bitmap;

/**
 * The photo of the contact a number belongs to.
 */
public interface ContactPhotoLoader {

	/** Null when the number is no contact's or the contact has no photo. */
	Bitmap loadPhoto(String number);
}
