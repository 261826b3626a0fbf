/*
 * Maps public service numbers to display names and face icons. These are loaded once, by the
 * singleton's constructor, from a raw text resource into two hash maps, one keyed by number and
 * one by name. The number lookups each clean the input a little differently.
 */
package com.dramelix.kernel;

import android.text.TextUtils;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;
import com.dramelix.util.PhoneUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class PubNumRecognizer {

	public static final PubNumRecognizer THIS = new PubNumRecognizer();

	private HashMap<String, PublicPeopleRecgonize.NumberData> mPubDataAddr;
	private HashMap<String, PublicPeopleRecgonize.NumberData> mPubDataName;

	private PubNumRecognizer() {
		this.mPubDataAddr = new HashMap<String, PublicPeopleRecgonize.NumberData>();
		this.mPubDataName = new HashMap<>();
		try {
			initPub();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static PubNumRecognizer getInstance() {
		return THIS;
	}

	private void initPub() {
		InputStream in = SmsHelper.getAppContext().getResources().openRawResource(R.raw.public_number);
		InputStreamReader is = new InputStreamReader(in);
		BufferedReader reader = new BufferedReader(is);
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// Splits on comma or semicolon and keeps only lines with exactly three fields. A
				// later line for the same number replaces the earlier one, while the name map
				// keeps the first.
				String array[] = line.split(",|;");
				if (array.length == 3) {
					PublicPeopleRecgonize.NumberData d = new PublicPeopleRecgonize.NumberData();
					d.mAddress = array[0];
					d.mName = array[1];
					d.mFace = array[2];
					mPubDataAddr.put(d.mAddress, d);
					if (mPubDataName.get(d.mName) == null) {
						mPubDataName.put(d.mName, d);
					}
				}

			}
			reader.close();
			is.close();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isPublicRecog(String address) {

		if (TextUtils.isEmpty(address))
			return false;

		return this.pubRecognize(address) != null;

	}

	public String pubRecognize(String address) {
		// A leading +86 is dropped after normalising, so "+8612345" is looked up as "12345".
		address = PhoneUtils.normalizeNumber(address);
		if (address.startsWith("+86"))
			address = address.substring(3);

		PublicPeopleRecgonize.NumberData d = this.mPubDataAddr.get(address);

		String name = null;

		if (d != null) {
			name = d.mName;
		}

		return name;

	}
	
	public String getBankName(String address){
		if(!TextUtils.isEmpty(address)){
			// Only spaces and hyphens are removed and +86 is kept. The name is returned only if it
			// contains one of the two substrings checked; otherwise the result is an empty string.
			address = address.replaceAll(" |-", "");
			PublicPeopleRecgonize.NumberData d = this.mPubDataAddr.get(address);
			if(d!=null&&d.mName.contains("银行")){
				return d.mName;
			}else if (d!=null&&d.mName.contains("中国平安")) {
				return d.mName;
			}
		}
		return "";
	}

	public String getPubFaceName(String address) {

		// The regex strips whitespace and hyphens, so "+86 123-45" becomes "12345" once the prefix
		// is cut. Null is returned for unknown numbers and for the face value "default".
		address = address.replaceAll("\\s*|\t|-", "");
		if (address.startsWith("+86"))
			address = address.substring(3);
		PublicPeopleRecgonize.NumberData d = this.mPubDataAddr.get(address);
		if (d != null && !d.mFace.equals("default")) {
			return d.mFace;
		} else {
			return null;
		}

	}

	public String getPubFaceNameByName(String name) {

		PublicPeopleRecgonize.NumberData d = this.mPubDataName.get(name);
		if (d != null && !d.mFace.equals("default")) {
			return d.mFace;
		}
		return null;
	}

}
