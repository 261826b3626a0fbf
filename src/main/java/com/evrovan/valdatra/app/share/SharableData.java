package com.evrovan.valdatra.app.share;

import android.os.Parcel;
import android.os.Parcelable;

/** What one share sends: a title, a text, a thumbnail URL and the page URL. */
public class SharableData implements Parcelable {
	private final String title;
	private final String text;
	private final String thumbUrl;
	private final String url;

	public SharableData(String title, String text, String thumbUrl, String url) {
		this.title = title;
		this.text = text;
		this.thumbUrl = thumbUrl;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(text);
		out.writeString(thumbUrl);
		out.writeString(url);
	}

	public static final Parcelable.Creator<SharableData> CREATOR = new Parcelable.Creator<SharableData>() {
		@Override
		public SharableData createFromParcel(Parcel in) {
			return new SharableData(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public SharableData[] newArray(int size) {
			return new SharableData[size];
		}
	};
}
