/*
 * Loads advertiser records from a JSON file named AdData in the app's base storage directory into
 * a list of AdData objects. Each record holds a publisher name, phone number, pop-up text, hit
 * types and a list of single or multiple ad items. The singleton is built when the class loads,
 * and its constructor parses the file once. initAdData can be called again with another stream to
 * replace the list, and getData hands out that list.
 */
package com.dramelix.kernel;

import com.dramelix.SmsHelper;
import com.dramelix.network.ResourceDownloader;
import com.dramelix.util.StoragePathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRecognizer {
	/**
	 * Created eagerly, so the file is read the first time the class is touched, and
	 * SmsHelper.getAppContext() must already return a context by then.
	 */
	public static final AdRecognizer THIS = new AdRecognizer();

	private ArrayList<AdData> mAdData = new ArrayList<AdData>();

	private AdRecognizer() {
		String filename = StoragePathUtil.getBaseDirectory(SmsHelper
				.getAppContext()) + File.separator + "AdData";
		// A missing file is ignored and the list stays empty.
		try {
			FileInputStream mFile = new FileInputStream(filename);
			initAdData(mFile);
		} catch (FileNotFoundException e) {
		}
	}

	public static AdRecognizer getInstance() {
		return THIS;
	}

	public static class AdData {
		public List<String> mAdHitTypeList = new ArrayList<String>();
		public String mName;
		public String mPubPhoneNum;
		public String mADPopText;
		public ArrayList<AdItemData> AdDataItem = new ArrayList<AdItemData>();
	}

	public static class AdItemData {
		/**
		 * Position of the item in its publisher's data array, counted before entries with an
		 * unknown AdType are skipped, so indexes can have gaps.
		 */
		int index;
		/**
		 * Exactly one of the two item fields is set, depending on whether AdType was "Single" or
		 * "multiple".
		 */
		public AdSingleItemData mAdSingleItemData;
		public AdMulItemData mAdMulItemData;
	}

	public static class AdSingleItemData implements Serializable {
		private static final long serialVersionUID = 5209351146010071114L;
		public String mSingleType; // "Single"单一广告 "multiple" 多元广告
		public String mSingleTitle;
		public String mSingleAbstract; // Description
		public String mSingleId;
		public String mSingleClickUrl;
		public String mSinglePicUrl;
	}

	public static class AdMulItemData  implements Serializable{
		private static final long serialVersionUID = 2118664871548461133L;
		public String mType; // "Single"单一广告 "multiple" 多元广告
		public ArrayList<AdSubItemData> mAdSubitemDatas = new ArrayList<AdSubItemData>();
		public String mMajorAbstract; // Description
		public String mMajorTitle;
		public String mMajorId;
		public String mMajorClickUrl;
		public String mMajorPicUrl;
	}

	public static class AdSubItemData {
		public String mSubTitle;
		public String mSubClickUrl;
		public String mSubPicUrl;
	}

	public void initAdData(InputStream mInputFile) {

		// The bytes become a string in the platform default charset.
		byte[] buff = ResourceDownloader.readBytes(mInputFile);
		String json = new String(buff);
		// The list is replaced before parsing, so references returned earlier by getData no longer
		// see updates, and a parse failure leaves the list empty.
		mAdData = new ArrayList<AdData>();

		try {
			JSONObject jsonObject = new JSONObject(json);

			// One AdData is built for each entry in "list", with its own name, phone, pop text,
			// hit-type and item lists.
			ArrayList<AdData> parsed = new ArrayList<AdData>();

			JSONArray array = jsonObject.getJSONArray("list");

			for (int i = 0; i < array.length(); ++i) {
				jsonObject = array.getJSONObject(i);
				AdData mAd = new AdData();

				mAd.mName = jsonObject.getString("PubName");
				mAd.mPubPhoneNum = jsonObject.getString("PubPhoneNum");
				mAd.mADPopText = jsonObject.getString("ADPopText");
				// Hit types are read only when the pop text is non-empty; "A|B" splits into A and
				// B, with the pipe escaped because split takes a regex.
				if (mAd.mADPopText.length() > 0) {
					String[] str_arr = jsonObject.getString("AdHitType").split(
							"\\|");
					for (int n = 0; n < str_arr.length; n++) {
						mAd.mAdHitTypeList.add(str_arr[n]);
					}
				}
				JSONArray array_Dataitem = jsonObject.getJSONArray("data");

				for (int j = 0; j < array_Dataitem.length(); j++) {
					JSONObject mJsonObject = array_Dataitem.getJSONObject(j);

					// getString throws when a key is missing, so one incomplete entry aborts the
					// whole file.
					String mType = mJsonObject.getString("AdType");

					// Matching is case-sensitive: any other AdType value, including "single", is
					// skipped without an error.
					if (mType.equals("Single")) {
						AdItemData mItemData = new AdItemData();
						AdSingleItemData mSingleItemData = new AdSingleItemData();
						mItemData.index = j;
						mSingleItemData.mSingleTitle = mJsonObject
								.getString("AdTitle");
						mSingleItemData.mSingleType = mJsonObject
								.getString("AdType");
						mSingleItemData.mSingleId = mJsonObject.getString("ID");
						mSingleItemData.mSingleAbstract = mJsonObject
								.getString("AdAbstract");
						mSingleItemData.mSinglePicUrl = mJsonObject
								.getString("Picurl");
						mSingleItemData.mSingleClickUrl = mJsonObject
								.getString("AdClickUrl");
						mItemData.mAdSingleItemData = mSingleItemData;
						mAd.AdDataItem.add(mItemData);
					} else if (mType.equals("multiple")) {
						AdItemData mItemData = new AdItemData();
						AdMulItemData mMulItemData = new AdMulItemData();
						mItemData.index = j;
						mMulItemData.mType = mJsonObject.getString("AdType");
						mMulItemData.mMajorAbstract = mJsonObject
								.getString("AdAbstract");
						mMulItemData.mMajorTitle = mJsonObject
								.getString("AdTitle");
						mMulItemData.mMajorPicUrl = mJsonObject
								.getString("Picurl");
						mMulItemData.mMajorClickUrl = mJsonObject
								.getString("AdClickUrl");
						mMulItemData.mMajorId = mJsonObject.getString("ID");
						JSONArray mSubdataArr = mJsonObject
								.getJSONArray("subdata");
						for (int H = 0; H < mSubdataArr.length(); H++) {
							JSONObject mSubObject = mSubdataArr
									.getJSONObject(H);
							AdSubItemData mSubitemData = new AdSubItemData();
							mSubitemData.mSubTitle = mSubObject
									.getString("Item");
							mSubitemData.mSubPicUrl = mSubObject
									.getString("ItemPicUrl");
							mSubitemData.mSubClickUrl = mSubObject
									.getString("ItemClickUrl");
							mMulItemData.mAdSubitemDatas.add(mSubitemData);
						}
						mItemData.mAdMulItemData = mMulItemData;
						mAd.AdDataItem.add(mItemData);
					}
				}
				parsed.add(mAd);
			}
			// Publishers are added only after every entry has parsed, so the list is either
			// complete or empty, never partial.
			mAdData.addAll(parsed);
			mInputFile.close();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<AdData> getData() {
		return mAdData;
	}

}
