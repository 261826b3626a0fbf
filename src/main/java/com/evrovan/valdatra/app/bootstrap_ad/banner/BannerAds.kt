/*
 * Sends ad tracking pings and analytics events off the calling thread. trackAd picks the URL field
 * of the ad bean that matches a numeric tracking code and hands it, via TrackTask, to pingUrl,
 * which queues a UrlPingTask that requests the URL through the HttpService. reportEvent instead
 * records a named event with the ad's destination URL through PingbackService.
 */
package com.evrovan.valdatra.app.bootstrap_ad.banner

import android.text.TextUtils
import android.webkit.URLUtil
import com.evrovan.valdatra.app.bootstrap_ad.AdUtils
import com.evrovan.valdatra.app.util.DebugLog
import com.evrovan.valdatra.app.util.PingbackService
import com.evrovan.valdatra.app.util.TaskExecutor
import com.evrovan.valdatra.core.locator.ValdatraSystem
import com.evrovan.valdatra.core.http.HttpService
import com.dramelix.util.CrashHandler
import org.json.JSONObject
import java.io.IOException
import java.net.URI
import java.net.URLEncoder

class BannerAds {

    // 该类负责Ads的监测链接上报 （ 广告曝光、 点击等统计）
    companion object Pingback {


        /**
         * Splash ads are never tracked here; for other types the bean is looked up now and read
         * later on an executor thread.
         */
        fun trackAd(type: Int, adtype: AdType) {
            try {
                if (adtype != AdType.SPLASH) {
                    val bean = getAdBean(adtype)
                    TaskExecutor.getInstance().execute(TrackTask(type, bean))
                }
            } catch (e: Exception) {
                CrashHandler.getInstance().handleException(e)
            }
        }


        fun pingUrl(url: String?) {
            // Null, empty or malformed URLs are dropped before any task is queued.
            if (URLUtil.isValidUrl(url)) TaskExecutor.getInstance().execute(UrlPingTask(url))
        }


        /**
         * Maps the ad type and scenario to an event key, for example LIST with YP_AD_CLICK gives
         * YellowPageListAdClick; only LIST and DETAIL with the three YP_AD_ scenarios set a key.
         */
        fun reportEvent(adtype: AdType, scenario: String) {
            var key = ""
            when (adtype) {
                AdType.LIST ->
                    when {
                        TextUtils.equals(scenario, "YP_AD_CLOSE") -> key = "YellowPageListAdClose"
                        TextUtils.equals(scenario, "YP_AD_CLICK") -> key = "YellowPageListAdClick"
                        TextUtils.equals(scenario, "YP_AD_SHOW") -> key = "YellowPageListAdShow"
                    }

                AdType.DETAIL ->
                    when {
                        TextUtils.equals(scenario, "YP_AD_CLOSE") -> key = "YellowPageDetailAdClose"
                        TextUtils.equals(scenario, "YP_AD_CLICK") -> key = "YellowPageDetailAdClick"
                        TextUtils.equals(scenario, "YP_AD_SHOW") -> key = "YellowPageDetailAdShow"
                    }

                else -> {
                }

            }

            var destUrl = getAdBean(adtype)?.destUrl

            val jsonObject = JSONObject()
            try {
                // A null destUrl makes URLEncoder.encode throw, and the empty catch drops the
                // event without logging.
                jsonObject.put("dest_url", URLEncoder.encode(destUrl))
                jsonObject.put("time", AdUtils.getTime())
                DebugLog.log("AdPingBack", " send pingBack key : " + key + "  json = " + jsonObject)
                PingbackService.getInst().addPingBackContent(key, jsonObject.toString(), false)
            } catch (e: Exception) {

            }
        }


        private class TrackTask(private val type: Int, private val bean: YPAdBean?) : Runnable {

            // 0 下载开始, 1 下载完成, 2 安装完成, 3 点击, 4 曝光
            override fun run() {
                // Needs a non-null bean, and for codes 3 and 4 non-null URL lists; codes outside 0
                // to 4 do nothing. Each URL goes through pingUrl, so it runs in its own
                // UrlPingTask.
                when (type) {
                    0 -> Pingback.pingUrl(bean!!.dsUrl)

                    1 -> Pingback.pingUrl(bean!!.dfUrl)

                    2 -> Pingback.pingUrl(bean!!.sfUrl)

                    3 ->
                        for (url in bean!!.clickTrackUrls!!) {
                            if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) Pingback.pingUrl(url)
                        }

                    4 ->
                        for (url in bean!!.impTrackUrls!!) {
                            if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) Pingback.pingUrl(url)
                        }

                }
            }

        }

        private class UrlPingTask constructor(private val url: String?) : Runnable {
            override fun run() {
                try {
                    val client = ValdatraSystem.getCurrent().get(HttpService::class.java) as HttpService
                    // Only the status code is used; an IOException is printed and the ping is not
                    // retried.
                    val statusLine = client.execute(URI.create(url)).statusLine
                    DebugLog.log("AdPingBack", "qidian pingBack statusCode : " + statusLine.statusCode)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

        }
    }
}
