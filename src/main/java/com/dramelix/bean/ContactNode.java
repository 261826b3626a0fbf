/*
 * Carries a contact's id, name and phone-number entries across Android Parcels. The list of
 * TelNode entries is written and read only when telCount is positive, so telCount is the flag both
 * sides use to agree on the parcel layout.
 */
package com.dramelix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ContactNode implements Parcelable
{
	public int	  contactId;
	public int	  telCount;
	public String	name;
	public ArrayList<TelNode>	telNodes;
	
	public ContactNode()
	{
	}
	
	ContactNode(Parcel input)
	{
		this.contactId	= input.readInt();
		this.telCount	= input.readInt();
		this.name		= input.readString();
		
		// With telCount zero or less nothing follows in the parcel and telNodes stays null; this
		// test must match the one in writeToParcel.
		if (telCount > 0) {
			this.telNodes = new ArrayList<TelNode>();
			input.readTypedList(this.telNodes, TelNode.CREATOR);
		}
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel output, int flags)
	{
		output.writeInt(this.contactId);
		output.writeInt(this.telCount);
		output.writeString(this.name);
		
		if (telCount > 0) {
			output.writeTypedList(this.telNodes);
		}
	}
	
	public static final Parcelable.Creator<ContactNode> CREATOR = new Parcelable.Creator<ContactNode>()
	{
		public	ContactNode readNode(Parcel input)
		{
			return new ContactNode(input);
		}
		
		public	ContactNode[] newNodeArray(int size)
		{
			return new ContactNode[size];
		}
		
		@Override
		public ContactNode createFromParcel(Parcel input)
		{
			return readNode(input);
		}
		
		@Override
		public ContactNode[] newArray(int size)
		{
			return newNodeArray(size);
		}
	};
}
