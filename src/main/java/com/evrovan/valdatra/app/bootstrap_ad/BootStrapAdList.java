/*
 * Wraps a list of BootStrapAdBean entries in AdList as a single AdPlaceholder object.
 */
package com.evrovan.valdatra.app.bootstrap_ad;

import java.util.List;

/**
 * 广告容器Bean
 */

public class BootStrapAdList extends AdPlaceholder {

    public List<BootStrapAdBean> AdList;

}
