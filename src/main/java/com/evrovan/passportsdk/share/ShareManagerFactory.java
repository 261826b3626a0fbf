package com.evrovan.passportsdk.share;

/** The places the sign-in SDK shares to. */
public class ShareManagerFactory {

    public enum ProviderType {
        QQ, WEIBO
    }
}
