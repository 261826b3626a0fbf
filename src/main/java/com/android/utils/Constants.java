package com.android.utils;

import android.os.Build;

/**
 * Stores all shared variables.
 */
public class Constants {

	public static boolean Log = false;// 是否打印log日志 true 打印，false 不打印
	public static final String BASEFILE = "BaseDataFile";// 基础信息数据存储文件
	public static final String LISTFILE = "ListDataFile";// 列表信息数据存储文件
	public static final String UPDATEFILE = "ChangeDataFile";// 更改信息数据存储文件

	public static final String URL_KEY = "key of DataTesla";
	public static String ENCRYPT_URL = "3CCF1EB2074FDCD4D04FCD618BC7E461E1FB2C7C8E9CDCDD69A71B71827CF0D8444EF1B80233D9F64287CAC6F23E2F5DE5E3B7166568B4261AB6A0B0FEFC4E2E";
	/**
	 * Computed once when the class loads, so changing ENCRYPT_URL later does not change URL.
	 */
	public static String URL = EncryptionData.decrypt(URL_KEY,
			ENCRYPT_URL);

	public static String Device_Model = Build.MODEL;
	public static String System_Model = Build.VERSION.RELEASE;
	/**
	 * Fixed at 0 rather than read from Build, unlike the two fields above.
	 */
	public static final int DeviceSDKVersion = 0;

	/**
	 * Date-like version number.
	 */
	public static final int SDK_VERSION = 20150403;// 版本信息

	public static final String TAG = "SDKTAG";
	public static final String AGENTNAME = "YOUR_AGENT_NAME";// AGENTNAME为渠道名称

	public static final String DATA_KEY = "analysys_android";

}
