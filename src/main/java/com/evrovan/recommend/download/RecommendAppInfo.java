/*
 * Holds the data for one recommended app and makes it parcelable and sortable. Sorting asks
 * RecommendAppManager for each app's current state from its download URL, package name and version
 * code. Every state of 4 or less counts as 4, so those apps sort first, then higher states
 * ascending, with seq as the tie-breaker. writeToParcel writes twelve fields in a fixed order that
 * the CREATOR must read back in the same order; progress, downloadState and iconPath are not
 * written.
 */
package com.evrovan.recommend.download;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RecommendAppInfo implements Parcelable, Comparable
{
	public int appStatus;
	public String appName;
	public String packageName;
	public String versionName;
	public int versionCode;
	public String iconPath;
	public String appSize;
	public String appIconUrl;
	public String appDownloadUrl;
	public String appBriefDesc;
	public String dialogTitle;
	public String dialogContent;
	
	public int progress;
	public int downloadState;
	
	public int seq;
	
	/**
	 * Example: states 2 and 6 become 4 and 6, so the result is -1. States 1 and 3 both become 4,
	 * so seq decides: 5 against 2 returns 1. The manager is queried again on every comparison.
	 */
	public int compareApps(RecommendAppInfo toCompare){
		
		int myState = RecommendAppManager.getInstance((Context) null).getAppState(appDownloadUrl, packageName, versionCode);
		int hisState = RecommendAppManager.getInstance((Context) null).getAppState(toCompare.appDownloadUrl, toCompare.packageName, toCompare.versionCode);
		
		// all states up to 4 rank the same
		myState = (myState <= 4) ? 4 : myState;
		hisState = (hisState <= 4) ? 4 : hisState;
		
		if(myState > hisState){
			return 1;
		}else if(myState < hisState){
			return -1;
		}else{
			// Equal clamped states fall back to seq ascending; equal seq gives 0.
			if(seq > toCompare.seq) return 1;
			else if(seq < toCompare.seq) return -1;
			else return 0;
		}
		
	}
	
	@Override
	public int compareTo(Object another)
	{
		// Casts without checking, so comparing with any other type throws ClassCastException.
		return compareApps((RecommendAppInfo) another);
	}
	
	/**
	 * Rebuilds instances from a Parcel; it must read fields in the order writeToParcel writes
	 * them.
	 */
	public static final Parcelable.Creator CREATOR = new RecommendAppInfoCreator();
	@Override
	public int describeContents()
	{
		// 0 tells Android the parcel holds no file descriptors.
		return 0;
	}
	
	public String toString()
	{
		return "appName:" + this.appName + "\n" +
				"packageName:" + this.packageName + "\n" +
				"versionName:" + this.versionName + "\n" +
				"versionCode:" + this.versionCode + "\n" +
				"appStatus:" + this.appStatus + "\n" +
				"appSize:" + this.appSize + "\n" +
				"appIconUrl:" + this.appIconUrl + "\n" +
				"appDownloadUrl:" + this.appDownloadUrl + "\n" +
				"appBriefDesc:" + this.appBriefDesc + "\n" + 
				"dialogTitle:" + this.dialogTitle + "\n" + 
				"dialogContent" + this.dialogContent + "\n" + 
				"seq" + this.seq + "\n";
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order: appName, packageName, versionName, versionCode, appStatus, appSize,
		// appIconUrl, appDownloadUrl, appBriefDesc, dialogTitle, dialogContent, seq. Changing it
		// breaks reading on the other side.
		dest.writeString(this.appName);
		dest.writeString(this.packageName);
		dest.writeString(this.versionName);
		dest.writeInt(this.versionCode);
		dest.writeInt(this.appStatus);
		dest.writeString(this.appSize);
		dest.writeString(this.appIconUrl);
		dest.writeString(this.appDownloadUrl);
		dest.writeString(this.appBriefDesc);
		dest.writeString(this.dialogTitle);
		dest.writeString(this.dialogContent);
		dest.writeInt(this.seq);
	}
}
