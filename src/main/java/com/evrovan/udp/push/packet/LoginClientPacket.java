/*
 * Login packet that adds udid, an optional uid, apn, sdk_version, mac and msg_id to the JSON built
 * by ClientPacket. toJsonBeforeSig and toJson each add the same fields in the same order, each
 * through its own add method, and then return the result of the matching superclass method. The
 * key field has accessors, but neither method adds it.
 */
package com.evrovan.udp.push.packet;

public class LoginClientPacket extends ClientPacket {

    private String msg_id;

    private String apn;

    private String key;

    private String udid;

    private String uid;

    private String sdk_version;
    
    private String mac;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }


    public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }
    

    public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	@Override
    public String toJsonBeforeSig() {
        addBeforeSigJsonProperty("udid", getUdid());
        // uid is added only when it is non-null, so the property is left out entirely and is never
        // sent with a null value; toJson makes the same check, so both outputs carry the same
        // fields.
        if(uid != null){
        	//tag此处包含uid字段
        	addBeforeSigJsonProperty("uid", getUid());
        }
        addBeforeSigJsonProperty("apn", getApn());
        addBeforeSigJsonProperty("sdk_version", getSdk_version());
        // mac and msg_id are read from the fields directly; their getters return the same values.
        addBeforeSigJsonProperty("mac", mac);
        addBeforeSigJsonProperty("msg_id", msg_id);
        // All properties are added first, and the superclass call comes last, returning its
        // result.
        return super.toJsonBeforeSig();
    }

    @Override
    public String toJson() {

        // Same fields and order as toJsonBeforeSig, but added through addJsonProperty instead of
        // addBeforeSigJsonProperty.
        addJsonProperty("udid", getUdid());
        if(uid != null){
        	//tag此处包含uid字段
        	addJsonProperty("uid", getUid());
        }
        addJsonProperty("apn", getApn());
        addJsonProperty("sdk_version", getSdk_version());
        addJsonProperty("mac", mac);
        addJsonProperty("msg_id", msg_id);
        return super.toJson();
    }

}
