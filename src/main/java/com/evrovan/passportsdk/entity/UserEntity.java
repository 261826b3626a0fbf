package com.evrovan.passportsdk.entity;

/**
 * The app's keys for the passport and for each provider it signs in with; a provider the app does
 * not use keeps null.
 */
public class UserEntity {
    private String clientId;
    private String clientSecret;
    private String qqMobileAppId;
    private String qqWapAppId;
    private String weChatMobileAppId;
    private String weiboMobileAppId;
    private String weiboRedirectUrl;
    private String facebookAppId;
    private String huaweiMobileAppId;
    private BaseExtraEntity extraEntity;

    public UserEntity(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getQqMobileAppId() {
        return qqMobileAppId;
    }

    public void setQqMobileAppId(String qqMobileAppId) {
        this.qqMobileAppId = qqMobileAppId;
    }

    public String getQqWapAppId() {
        return qqWapAppId;
    }

    public void setQqWapAppId(String qqWapAppId) {
        this.qqWapAppId = qqWapAppId;
    }

    public String getWeChatMobileAppId() {
        return weChatMobileAppId;
    }

    public void setWeChatMobileAppId(String weChatMobileAppId) {
        this.weChatMobileAppId = weChatMobileAppId;
    }

    public String getWeiboMobileAppId() {
        return weiboMobileAppId;
    }

    public void setWeiboMobileAppId(String weiboMobileAppId) {
        this.weiboMobileAppId = weiboMobileAppId;
    }

    public String getWeiboRedirectUrl() {
        return weiboRedirectUrl;
    }

    public void setWeiboRedirectUrl(String weiboRedirectUrl) {
        this.weiboRedirectUrl = weiboRedirectUrl;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getHuaweiMobileAppId() {
        return huaweiMobileAppId;
    }

    public BaseExtraEntity getExtraEntity() {
        return extraEntity;
    }

    public void setHuawei(String huaweiMobileAppId, BaseExtraEntity extraEntity) {
        this.huaweiMobileAppId = huaweiMobileAppId;
        this.extraEntity = extraEntity;
    }
}
