/*
 * Holds device properties as strings and renders them as one flat JSON object by hand. toJson
 * resets the shared StringBuilder sb, then calls builder once per field; builder appends a quoted
 * key and a quoted value to sb, and toJson adds the commas and braces between calls. Because
 * builder writes into the sb field instead of returning a string, its output is only well-formed
 * when it is called from toJson after the reset.
 */
package com.evrovan.udp.push.packet;

import com.evrovan.udp.push.util.Utils;

public class DeviceInfo {
    /**
     * Quote character that builder wraps around every key and every value.
     */
    protected final String QUOT = "\"";

    /**
     * Shared output buffer that builder appends to; toJson replaces it at the start of each call.
     */
    protected StringBuilder sb = new StringBuilder("");

    private String BRAND;

    private String MANUFACTURER;

    private String MODEL;

    private String PRODUCT;

    private String SDK;

    private String RELEASE;
    
    private String AVAIL_MEMORY;
    
    private String TATOL_MEMORY;
    
    private String IS_ROOT;
    
    private String ENCRYPT_TYPE;
    
    private String SOME_APP;

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String bRAND) {
        BRAND = bRAND;
    }

    public String getMANUFACTURER() {
        return MANUFACTURER;
    }

    public void setMANUFACTURER(String mANUFACTURER) {
        MANUFACTURER = mANUFACTURER;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String mODEL) {
        MODEL = mODEL;
    }

    public String getPRODUCT() {
        return PRODUCT;
    }

    public void setPRODUCT(String pRODUCT) {
        PRODUCT = pRODUCT;
    }

    public String getSDK() {
        return SDK;
    }

    public void setSDK(String sDK) {
        SDK = sDK;
    }

    public String getRELEASE() {
        return RELEASE;
    }

    public void setRELEASE(String rELEASE) {
        RELEASE = rELEASE;
    }

    public String getAVAIL_MEMORY() {
        return AVAIL_MEMORY;
    }

    public void setAVAIL_MEMORY(String aVAIL_MEMORY) {
        AVAIL_MEMORY = aVAIL_MEMORY;
    }

    public String getTATOL_MEMORY() {
        return TATOL_MEMORY;
    }

    public void setTATOL_MEMORY(String tATOL_MEMORY) {
        TATOL_MEMORY = tATOL_MEMORY;
    }

    public String getIS_ROOT() {
        return IS_ROOT;
    }

    public void setIS_ROOT(String iS_ROOT) {
        IS_ROOT = iS_ROOT;
    }
    
    public String getENCRYPT_TYPE() {
        return ENCRYPT_TYPE;
    }

    public void setENCRYPT_TYPE(String eNCRYPT_TYPE) {
        ENCRYPT_TYPE = eNCRYPT_TYPE;
    }

    public String getSOME_APP() {
        return SOME_APP;
    }

    public void setSOME_APP(String sOME_APP) {
        SOME_APP = sOME_APP;
    }

    public String toJson() {
        // Starting a fresh buffer makes toJson repeatable; without it a second call would append a
        // second object after the first.
        sb = new StringBuilder("");
        sb.append("{");
        builder("BRAND", getBRAND());
        sb.append(",");
        builder("MANUFACTURER", getMANUFACTURER());
        sb.append(",");
        builder("MODEL", getMODEL());
        sb.append(",");
        builder("PRODUCT", getPRODUCT());
        sb.append(",");
        builder("SDK", getSDK());
        sb.append(",");
        // The JSON key is "VERSION.RELEASE", while the field and its accessors use RELEASE, so
        // readers of the JSON must look for the dotted name.
        builder("VERSION.RELEASE", getRELEASE());
        sb.append(",");
        builder("AVAIL_MEMORY", getAVAIL_MEMORY());
        sb.append(",");
        builder("TATOL_MEMORY", getTATOL_MEMORY());
        sb.append(",");
        builder("IS_ROOT", getIS_ROOT());
        sb.append(",");
        builder("ENCRYPT_TYPE", getENCRYPT_TYPE());
        sb.append(",");
        builder("SOME_APP", getSOME_APP());
        sb.append("}");
        return sb.toString();
    }

    protected void builder(String key, String value) {
        // An empty key appends nothing, but toJson still adds the commas around it; every key that
        // toJson passes is a non-empty literal, so toJson never takes this branch.
        if (Utils.isEmpty(key)) {
            return;
        }
        // The value is always quoted, so SDK "23" comes out as "SDK":"23", a JSON string. A null
        // value is appended by StringBuilder as the text null, giving "SDK":"null".
        sb.append(QUOT).append(key).append(QUOT).append(":").append(QUOT).append(value).append(QUOT);
    }
}
