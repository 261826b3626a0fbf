package com.valbelix.bean;

import android.os.Build;

import com.valbelix.util.SdkUtil;

import java.io.File;

/**
 * Device description filled mostly in the constructor. Unset text fields default to empty strings,
 * not null.
 */
public class SystemInfo extends Info{

	private String appkey;
	//------------**普通信息**------------//
	private String brand;// 手机品牌
	private String model;// 手机型号
	private String zone;// 手机时区
	private String country;// 手机国家
	private String cpu;// 手机cpu
	private String size;
	private String uid;
	private String prepixel;

	public String getPrepixel() {
		return prepixel;
	}

	public void setPrepixel(String prepixel) {
		this.prepixel = prepixel;
	}

	public String getBackpixel() {
		return backpixel;
	}

	public void setBackpixel(String backpixel) {
		this.backpixel = backpixel;
	}

	//后置
	private String backpixel;
	private String osname;// 手机系统名称
	private String osver;// 手机系统版本
	private String resolution;// 像素分辨率
	//------------**敏感信息**------------//
	private String number; // 手机号
	private String carrier; // 运营商名称
	private String imei;// 手机imei
	private String imsi;// imsi
	private String ts;
	//------------**一些状态信息**------------//
	private boolean roam;// 是否漫游
	/**
	 * Holds the string "true" or "false", never a boolean.
	 */
	private String root ;// "true" 已root, "false" 没有root

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Touches the file system on every construction to probe for su, so building one can be slow
	 * on the calling thread.
	 */
	public SystemInfo() {

		String root;
		// 在常见目录中查找 su 以判断是否root
		String[] paths = { "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/" };
		boolean su = false;
		// Stops at the first directory that holds an entry named su. Only existence is checked,
		// not whether the file can be run.
		for (String path : paths) {
			File file = new File(path + "su");
			if (file.exists()) {
				su = true;
				break;
			}
		}
		if (su) {
			root = "true";
		} else {
			root = "false";
		}
		this.root = root;
		this.brand = Build.MANUFACTURER; // 手机品牌
		// Manufacturer is prefixed. For example, manufacturer "Acme" and model "X1" gives "Acme
		// X1".
		this.model = Build.MANUFACTURER + " " + Build.MODEL; // 手机型号

		this.cpu = Build.CPU_ABI; // 手机cpu

		// These stay empty unless a setter fills them later.
		this.imei ="";

		this.imsi = "";

		this.size = "";

		this.prepixel = "";
		this.backpixel = "";
		this.osname = "A"; // 手机系统名称
		this.osver = Build.VERSION.RELEASE; // 手机系统版本
		this.resolution = "";
		this.number = "";
		this.carrier = "";
		this.country = "";
		this.zone = "";
		// Taken at construction, after the root probe.
		this.ts = SdkUtil.timestamp();
	}

	public String getAppkey() {
		return appkey;
	}

	public String getBrand() {
		return brand;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getCountry() {
		return country;
	}

	public String getCpu() {
		return cpu;
	}

	public String getModel() {
		return model;
	}

	public String getNumber() {
		return number;
	}

	public String getOsname() {
		return osname;
	}

	public String getOsver() {
		return osver;
	}

	public String getResolution() {
		return resolution;
	}

	public String getRoot() {
		return root;
	}

	public String getSize() {
		return size;
	}

	public String getZone() {
		return zone;
	}

	/**
	 * Never set in the constructor, so it stays false until setRoam is called.
	 */
	public boolean isRoam() {
		return roam;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOsname(String osname) {
		this.osname = osname;
	}

	public void setOsver(String osver) {
		this.osver = osver;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setRoam(boolean roam) {
		this.roam = roam;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}
}
