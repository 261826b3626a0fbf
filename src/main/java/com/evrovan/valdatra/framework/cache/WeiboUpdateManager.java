package com.evrovan.valdatra.framework.cache;

/**
 * What fetches a number's weibo profile for ProfileTable; ProfileTable keeps it and calls nothing
 * on it.
 */
public interface WeiboUpdateManager {
}
