package com.evrovan.valdatra.framework.sms.keyword;

import java.util.Collection;

/**
 * 短信关键字规则
 */
public interface SmsKeywordSource {

    /**
     * 黑名单
     */
    Collection<String> getBlackWords();

    /**
     * 白名单
     */
    Collection<String> getWhiteWords();
}
