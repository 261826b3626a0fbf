/*
 * Holds one SMS or MMS message and moves it between components three ways: Parcel, Java
 * serialization, and an Intent Bundle carrying a subset of the fields. Parts exist only for
 * bodyType 1, and both the parcel reader and writer gate the part list on that value.
 * cloneWithParts and the copy constructor both make copies, but only cloneWithParts copies parts.
 */
package com.dramelix.bean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgNode implements Parcelable, Serializable, Cloneable
{
	public int					msgId;
	public int					threadId;
	public int					mark;
	public int 				 	bodyType;	  // 0: 短信  1: 彩信
	public int					folder;
	public int					subType;
	public int					status;
	public int					rank;
	public int					size;
	public long				 	date;
	public String				address;
	public String				genuineAddress;	// the sender's own number where address is the thread's
	public String				body;
	public String				contactName;
	public ArrayList<PartNode>  parts;	    // for MMS only
	public int                  simId = 0;
	public int					read;		// 0 unread, 1 read
	public int					sendCheck;	// 0 sending from the queue, 1 resending a failed one, -1 failed
	public int					mergeFlag;	// 1 once the new message is merged into its thread
	public int					recognized;	// 1 when contactName comes from recognition
	
	@Override
	public Object clone()	throws CloneNotSupportedException
	{
	    return cloneWithParts();
	}
	
	/**
	 * super.clone copies every field shallowly, then each part is replaced with its own
	 * PartNode.copy, dropping parts whose copy is null. Any exception is printed and the node
	 * reached so far is returned, which is null if super.clone itself failed.
	 */
	public MsgNode cloneWithParts()
	{
	    MsgNode	node = null;
		try {
		    node = (MsgNode)	super.clone();

			if (parts	!= null)
			{
			    // the shallow clone shares the list, so give the copy its own
			    node.parts = new ArrayList<PartNode>();
			    for (PartNode	part	: parts)
			    {
			        PartNode nodePart = part.copy();
			        
			        if (nodePart	!=	null)
			        {
			            node.parts.add(nodePart);
			        }
			    }
			}
		} catch (Exception e) {
			e.printStackTrace()	;
		}

		return node;
	}

	public MsgNode()
	{
	}
	
	/**
	 * Reads in the exact order writeToParcel writes; size, genuineAddress, read, sendCheck,
	 * mergeFlag and recognized are not in the parcel and come back as defaults.
	 */
	MsgNode(Parcel input)
	{
	    this.msgId		= input.readInt();
		this.threadId	= input.readInt();
		this.mark		= input.readInt();
		this.bodyType	= input.readInt();
		this.folder		= input.readInt();
		this.subType	= input.readInt();
		this.status 	= input.readInt();
		this.rank   	= input.readInt();
		this.date   	= input.readLong();
		this.address  	= input.readString();
		this.body	    = input.readString();
		this.contactName= input.readString();
		
		if (bodyType == 1) {
			this.parts = new ArrayList<PartNode>();
			input.readTypedList(parts, PartNode.CREATOR);
		}

		this.simId = input.readInt();
	}
	
	/**
	 * Copies the scalar fields, address, contactName and a new String of body; parts,
	 * genuineAddress, read, sendCheck, mergeFlag and recognized keep their defaults. node.body
	 * must be non-null, since new String(null) throws.
	 */
	public MsgNode(MsgNode node)
	{
		this.msgId 		= node.msgId;
		this.threadId 	= node.threadId;
		this.mark		= node.mark;
		this.bodyType	= node.bodyType;
		this.folder		= node.folder;
		this.subType	= node.subType;
		this.status 	= node.status;
		this.rank   	= node.rank;
		this.size  		= node.size;
		this.date		= node.date;
		this.address  	= node.address;
		this.body		= new String(node.body);
		this.contactName= node.contactName;
		this.simId		= node.simId;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel output, int flags)
	{
	    output.writeInt(this.msgId);
		output.writeInt(this.threadId);
		output.writeInt(this.mark);
		output.writeInt(this.bodyType);
		output.writeInt(this.folder);
		output.writeInt(this.subType);
		output.writeInt(this.status);
		output.writeInt(this.rank);
		output.writeLong(this.date);
		output.writeString(this.address);
		output.writeString(this.body);
		output.writeString(this.contactName);
		
		if (bodyType == 1) {
			output.writeTypedList(this.parts);
		}
		output.writeInt(simId);
	}	
	
	public String getDisplayName()
	{
		// Names longer than six characters keep their first five plus "...", e.g. "Alexander"
		// becomes "Alexa...", while a six-character name is kept whole; a null name falls back to
		// the address.
		return (contactName!= null	? (contactName.length() > 6	? contactName.substring(0, 5) + "..." : contactName) : address);
	}
	
	public static final Parcelable.Creator<MsgNode> CREATOR = new Parcelable.Creator<MsgNode>()
	{
		public	MsgNode readNode(Parcel input)
		{
		    return new MsgNode(input);
		}

		public	MsgNode[] newNodeArray(int size)
		{
		    return new MsgNode[size];
		}

		@Override
		public MsgNode createFromParcel(Parcel input)
		{
			return readNode(input);
		}

		@Override
		public MsgNode[] newArray(int size)
		{
			return newNodeArray(size);
		}
	};

	/**
	 * Only seven fields travel, under fixed keys that readFromIntent reads back; everything else,
	 * including bodyType and parts, is lost.
	 */
	public static void writeToIntent(Intent intent, MsgNode msg) {
		Bundle b = new Bundle();
		b.putInt("Msg_Id", msg.msgId);
		b.putInt("Msg_ThreadId", msg.threadId);
		b.putString("Msg_Address", msg.address);
		b.putString("Msg_Body", msg.body);
		b.putString("Msg_Name", msg.contactName);
		b.putLong("Msg_Date", msg.date);
		b.putInt("Sim_Id", msg.simId);
		intent.putExtras(b);
	}

	/**
	 * Builds a fresh node from the keys writeToIntent sets; fields it never wrote stay at their
	 * defaults.
	 */
	public static MsgNode	readFromIntent(Intent intent) {
		Bundle	bundle = intent.getExtras();

		MsgNode ret = new MsgNode();
		ret.msgId = bundle.getInt("Msg_Id");
		ret.threadId = bundle.getInt("Msg_ThreadId");
		ret.address = bundle.getString("Msg_Address");
		ret.body = bundle.getString("Msg_Body");
		ret.contactName = bundle.getString("Msg_Name");
		ret.date = bundle.getLong("Msg_Date");
		ret.simId = bundle.getInt("Sim_Id");
		return ret;
	}
}
