/*
 * Holds one ad's data: image and destination links, click and impression tracking lists, a
 * download flag, a package name, a deep link and three other links, all mutable with defaults.
 */
package com.evrovan.valdatra.app.bootstrap_ad.banner

import com.evrovan.valdatra.app.bootstrap_ad.AdPlaceholder

public data class YPAdBean(var imgUrl : String? = "",//广告图
                            var destUrl : String? = "",
                            var clickTrackUrls : List<String>? = null,
                            var impTrackUrls : List<String>? = null,
                            var downloadAd :Int  = 0,
                            var dsUrl : String? = "",
                            var dfUrl : String? = "",
                            var sfUrl : String? = "",
                            var pkgName:String? = "",
                            var deepLink:String? = "") : AdPlaceholder() {

}
