package com.evrovan.passportsdk;

/**
 * 注意：请勿手动修改。这个类的值会根据 debug or release 自动生成。
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
