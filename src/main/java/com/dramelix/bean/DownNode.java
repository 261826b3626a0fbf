/*
 * Holds a download's status, byte total, URL and file path, and moves it across Android Parcels by
 * writing and reading the four fields in one fixed order.
 */
package com.dramelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DownNode implements Parcelable {
	
	public int	 status;
	public long   totalBytes;
	public String url;
	public String filePath;
	
	public DownNode() {
	}
	
	/**
	 * Reads the fields in the same order writeToParcel writes them; changing either order alone
	 * shifts every later value.
	 */
	DownNode(Parcel input) {
		status		 = input.readInt();
		totalBytes	 = input.readLong();
		url			 = input.readString();
		filePath 	 = input.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void	writeToParcel(Parcel output, int flags) {
		output.writeInt(this.status);
		output.writeLong(this.totalBytes);
		output.writeString(this.url);
		output.writeString(this.filePath);
	}
	
	public static final Parcelable.Creator<DownNode> CREATOR = new Parcelable.Creator<DownNode>() {
		public	DownNode readNode(Parcel input) {
			return new DownNode(input);
		}
		
		public	DownNode[] newNodeArray(int size) {
			return new DownNode[size];
		}
		
		@Override
		public DownNode createFromParcel(Parcel input) {
			return readNode(input);
		}
		
		@Override
		public DownNode[] newArray(int size) {
			return newNodeArray(size);
		}
	};
}
