package com.dramelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recipient of a group thread: its address, the name shown for it, its node type and SIM.
 */
public class RecipNode implements Parcelable {
	public String name;
	public String address;
	public int type;
	public int simIndex;

	public RecipNode() {
	}

	RecipNode(Parcel in) {
		name = in.readString();
		address = in.readString();
		type = in.readInt();
		simIndex = in.readInt();
	}

	public RecipNode copy() {
		RecipNode r = new RecipNode();
		r.name = name;
		r.address = address;
		r.type = type;
		r.simIndex = simIndex;
		return r;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeInt(type);
		dest.writeInt(simIndex);
	}

	public static final Parcelable.Creator<RecipNode> CREATOR = new Parcelable.Creator<RecipNode>() {
		public RecipNode createFromParcel(Parcel source) {
			return new RecipNode(source);
		}

		public RecipNode[] newArray(int size) {
			return new RecipNode[size];
		}
	};
}
