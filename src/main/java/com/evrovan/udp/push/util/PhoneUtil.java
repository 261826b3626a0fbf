package com.evrovan.udp.push.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.evrovan.udp.push.packet.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

public class PhoneUtil {

	protected static final String PREFS_DEVICE_ID = "sogou_push_device_id";

	/**
	 * 
	 * @param context
	 * @return 客户端imei
	 */
	public static String getPhoneIMEI(Context context) {
		String id = "";
		if (context == null)
			return id;
		try {
			/** 先从系统中的取值 */
			String temp = android.provider.Settings.System.getString(
					context.getContentResolver(), PREFS_DEVICE_ID);
			if (!TextUtils.isEmpty(temp)) {
				id = temp;
			} else {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					id = tm.getDeviceId();
				}
				if (TextUtils.isEmpty(id)) {
					String android_id = Settings.Secure.getString(context
							.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (!"9774d56d682e549c".equals(android_id)) {
						id = UUID.nameUUIDFromBytes(
								android_id.getBytes("utf8")).toString();
					}
				}
				/** 保存在系统中 */
				android.provider.Settings.System.putString(context
						.getContentResolver(), PREFS_DEVICE_ID, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 
	 * @param context
	 * @return 客户端手机品牌，型号信息
	 */
	public static DeviceInfo getPhoneInfo(Context context) {
		if (context == null)
			return null;
		try {
			DeviceInfo clientInfo = new DeviceInfo();
			clientInfo.setBRAND(android.os.Build.BRAND);
			clientInfo.setMANUFACTURER(android.os.Build.MANUFACTURER);
			clientInfo.setMODEL(android.os.Build.MODEL);
			clientInfo.setPRODUCT(android.os.Build.PRODUCT);
			clientInfo.setSDK(android.os.Build.VERSION.SDK);
			clientInfo.setRELEASE(android.os.Build.VERSION.RELEASE);
			clientInfo.setAVAIL_MEMORY(getAvailMemory(context));
			clientInfo.setTATOL_MEMORY(getTotalMemory(context));
			clientInfo.setIS_ROOT(isRoot() + "");
			clientInfo.setENCRYPT_TYPE("1");
			clientInfo.setSOME_APP(getEncryptInstalledString(context));
			return clientInfo;
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * 已安装应用列表的RSA加密文本
	 * @return
	 */
	public static String getEncryptInstalledString(Context context) {
		String result = getInstalledString(context);
		if(TextUtils.isEmpty(result)){
			return "";
		}
		String encrypt = RSACoder.encryptByPublicKey(result.getBytes(), RSACoder.PUBLIC_KEY);
		if(TextUtils.isEmpty(encrypt)){
			result = "";
		}else{
			result = encrypt;
		}
		return result;
	}

	public static String getInstalledString(Context context) {
		String result = "";
		if (context == null) {
			return result;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packages = packageManager
					.getInstalledPackages(0);
			if (packages == null) {
				return result;
			}
			int size = packages.size();
			for (int i = 0; i < size; i++) {
				PackageInfo pinfo = packages.get(i);
				if (pinfo == null) {
					continue;
				}
				ApplicationInfo appInfo = pinfo.applicationInfo;
				String packageName = appInfo.packageName;
				String appName = appInfo
						.loadLabel(packageManager).toString();
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
					if(isSysThirdApp(packageName)){
						result += appName + ":" + packageName + ",";
					}
				} else {
					result += appName + ":" + packageName + ",";
				}
			}
			if (result != null && result.length() > 1) {
				result = result.substring(0, result.length() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static boolean isSysThirdApp(String pkgName) {
		if (pkgName == null) {
			return false;
		}
		return !pkgName.contains("android") 
				&& !pkgName.contains("google") 
				&& !pkgName.contains("xiaomi")
				&& !pkgName.contains("miui")
				&& !pkgName.contains("htc")
				&& !pkgName.contains("lenovo")
				&& !pkgName.contains("mediatek")
				&& !pkgName.contains("samsung")
				&& !pkgName.contains("yulong")
				&& !pkgName.contains("zte")
				&& !pkgName.contains("huawei");
	}

	/**
	 * 是否是ROOT手机
	 * 
	 * @return true是
	 */
	public static boolean isRoot() {
		String binPath = "/system/bin/su";
		String xBinPath = "/system/xbin/su";
		if (new File(binPath).exists() && isExecutable(binPath))
			return true;
		if (new File(xBinPath).exists() && isExecutable(xBinPath))
			return true;
		return false;
	}

	private static boolean isExecutable(String filePath) {
		Process p = null;
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		try {
			p = Runtime.getRuntime().exec("ls -l " + filePath);
			// 通过执行命令来确认权限 // 获取返回内容
			if (p != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(p
						.getInputStream()));
				String str = in.readLine();
				if (str != null && str.length() >= 4) {
					char flag = str.charAt(3);
					if (flag == 's' || flag == 'x')
						// promise has excute permission //
						return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null) {
				try {
					p.exitValue();
				} catch (IllegalThreadStateException e) {
					p.destroy();
				}
			}
		}
		return false;
	}

	/**
	 * 检测用户的手机上是否安装了指定包名的应用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean hasSameApp(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
			if (pInfo == null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获得当前可用内存
	 * 
	 * @param context
	 * @return
	 */
	private static String getAvailMemory(Context context) {
		if (context == null) {
			return "";
		}
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			return Formatter.formatFileSize(context.getApplicationContext(),
					mi.availMem);
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 获得总内存
	 * 
	 * @param context
	 * @return
	 */
	private static String getTotalMemory(Context context) {
		if (context == null) {
			return "";
		}
		String path = "/proc/meminfo";
		long initial_memory = 0;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);// 读取meminfo目录：内存信息
			String line = reader.readLine();// 读meminfo的第一行，系统总内存大小
			// 从line字符串中抽取总内存数字
			if (TextUtils.isEmpty(line)) {
				reader.close();
				return "";
			}
			String[] arrayOfString = line.split("\\s+");
			// 将总内存转字节单位
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;
			reader.close();// 关闭输入
			return Formatter.formatFileSize(context.getApplicationContext(),
					initial_memory);
		} catch (Exception e) {
		}
		return "";
	}

	public static String getApplicationVersion(Context context) {
		String version = "0.0.0";
		if (context == null) {
			return version;
		}
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo pInfo = packageManager.getPackageInfo(context
					.getPackageName(), 0);
			if (pInfo == null) {
				return version;
			} else {
				return pInfo.versionName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
