package com.dramelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One part of an MMS message: its row id in content://mms/part, its kind (1 text, 20 to 24
 * images) and, for text parts, the text.
 */
public class PartNode implements Parcelable {
	public int partId;
	public int contentType;
	public String text;

	public PartNode() {
	}

	PartNode(Parcel in) {
		partId = in.readInt();
		contentType = in.readInt();
		text = in.readString();
	}

	public PartNode copy() {
		PartNode p = new PartNode();
		p.partId = partId;
		p.contentType = contentType;
		p.text = text;
		return p;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(partId);
		dest.writeInt(contentType);
		dest.writeString(text);
	}

	public static final Parcelable.Creator<PartNode> CREATOR = new Parcelable.Creator<PartNode>() {
		public PartNode createFromParcel(Parcel source) {
			return new PartNode(source);
		}

		public PartNode[] newArray(int size) {
			return new PartNode[size];
		}
	};
}
