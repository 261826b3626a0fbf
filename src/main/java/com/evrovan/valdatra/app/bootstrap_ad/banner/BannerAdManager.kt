/*
 * Keeps one banner ad per AdType (LIST and DETAIL) in file-level state and shows it as an overlay
 * on an activity's content view. loadAds asks QiDianAdManager for ads, filters them, checks their
 * image and link URLs and turns each passing ad into a YPAdBean stored as listAd or detailAd.
 * showBanner reads that stored bean, inflates the banner layout, loads the image with Glide and
 * wires up click and close handlers. Closing a banner clears its type's enabled flag, so later
 * showBanner calls skip it until reset restores both flags and empty beans. Unless loadAds has
 * stored a bean with both an image URL and a destination URL, showBanner adds nothing.
 */
@file:JvmName("BannerAdManager")

package com.evrovan.valdatra.app.bootstrap_ad.banner

import com.evrovan.valdatra.app.util.DebugLog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.sg.valdatra.R
import com.evrovan.valdatra.app.bootstrap_ad.AdUtils
import com.evrovan.valdatra.app.bootstrap_ad.QiDianAdManager
import com.evrovan.valdatra.app.bootstrap_ad.QiDianResultBean
import com.dramelix.util.CrashHandler

/**
 * Intent extra key under which openH5Ad passes the page URL to H5AdActivity; getLoadingUrl returns
 * this key, not a URL.
 */
private val loadingUrlKey = "ad_loading_url"

/**
 * Cleared only by the close button or the setters, and set back to true by reset.
 */
private var listAdEnabled = true
private var detailAdEnabled = true
private var listAd = YPAdBean()
private var detailAd = YPAdBean()

fun setListEnabled(enabled: Boolean) {
    listAdEnabled = enabled
}

fun setDetailEnabled(enabled: Boolean) {
    detailAdEnabled = enabled
}

fun getLoadingUrl() = loadingUrlKey

/**
 * Walks the filtered ads in order, and each valid one overwrites the stored bean for adType, so
 * the last valid ad wins. With three ads where only the second and third pass, the third is kept.
 * A null filtered list stores nothing, and any exception goes to CrashHandler.
 */
fun loadAds(adType: AdType) {
    try {
        val qdResult = QiDianAdManager.getInstance().requestAds(adType)
        val filterChangedAds = QiDianAdManager.getInstance().filterChangedAds(qdResult)
        filterChangedAds?.let {
            for (i in 0..filterChangedAds.size - 1) {
                if (isValidAd(filterChangedAds[i])) {
                    constructAdBean(filterChangedAds[i], adType)
                }
            }
        }
    } catch (e: Exception) {
        CrashHandler.getInstance().handleException(e)
    }
}

/**
 * Builds the bean from the first image only, and copies the appInfo fields only when appInfo is
 * present. For an AdType other than LIST or DETAIL, the bean is built and logged but not stored.
 */
private fun constructAdBean(bean: QiDianResultBean.DataBean.GroupsBean.AdsBean?, adType: AdType) {
    bean?.apply {
        val ypBean = YPAdBean(imgs[0].url, link, clickTrackUrls, impTrackUrls, downloadAd)
        appInfo?.let {
            ypBean.dsUrl = appInfo.dsUrl
            ypBean.dfUrl = appInfo.dfUrl
            ypBean.sfUrl = appInfo.sfUrl
            ypBean.pkgName = appInfo.pkgName
            ypBean.deepLink = appInfo.deepLink
        }
        when (adType) {
            AdType.LIST -> {
                listAd = ypBean
            }
            AdType.DETAIL -> {
                detailAd = ypBean
            }
            else -> {
            }
        }
        DebugLog.log("YELLOW_PAGE", " construct ad bean type $adType and YpBean : $ypBean")
    }
}

/**
 * For LIST or DETAIL this returns the stored bean, which starts as an empty YPAdBean, so null
 * comes back only for other types.
 */
fun getAdBean(adType: AdType): YPAdBean? {
    when (adType) {
        AdType.LIST -> {
            return listAd
        }
        AdType.DETAIL -> {
            return detailAd
        }
        else -> {
        }
    }
    return null
}

/**
 * Only the first image URL is checked. Both it and the link must be non-empty and pass
 * URLUtil.isValidUrl, and a null bean counts as invalid.
 */
private fun isValidAd(bean: QiDianResultBean.DataBean.GroupsBean.AdsBean?): Boolean {
    bean?.let {
        val imgUrl = bean.imgs[0].url
        if (TextUtils.isEmpty(imgUrl) || !URLUtil.isValidUrl(imgUrl) || TextUtils.isEmpty(bean.link) || !URLUtil.isValidUrl(bean.link)) {
            DebugLog.log("YELLOW_PAGE", " params invalid : $imgUrl" + " Link : " + bean.link)
            return false
        }
        return true
    }
    return false
}

@SuppressLint("CheckResult")
fun showBanner(activity: Activity?, adType: AdType) {
    try {
        activity?.apply {
            // Looks up the platform's android:id/content frame by name, so the banner is layered
            // over the activity's own content.
            val rootView = window.decorView
                    .findViewById<FrameLayout>(
                            Resources.getSystem().getIdentifier("content", "id", "android"))

            if (rootView != null) {
                val bannerView = LayoutInflater.from(this).inflate(R.layout.banner_ad, null)
                val adImageView = bannerView.findViewById<ImageView>(R.id.adImg)!!
                val closeButton = bannerView.findViewById<Button>(R.id.close_ad)!!

                // Casting to RelativeLayout.LayoutParams relies on adImg sitting inside a
                // RelativeLayout in banner_ad.
                val params = adImageView.layoutParams as RelativeLayout.LayoutParams
                val bean = getAdBean(adType)
                bean?.let {
                    // Returns before any view is attached, so an empty bean shows nothing.
                    if (TextUtils.isEmpty(bean.imgUrl) || TextUtils.isEmpty(bean.destUrl)) {
                        DebugLog.log("YELLOW_PAGE", " current bean not valid just return ")
                        return
                    }
                    // Glide loads the image asynchronously. The image and close button stay hidden
                    // until it succeeds, and the show event and trackAd(4) are reported only on
                    // success.
                    Glide.with(this)
                            .asBitmap()
                            .load(bean.imgUrl)
                            .centerCrop()
                            .into(object : BitmapImageTarget(adImageView) {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    super.onResourceReady(resource, transition)
                                    adImageView.setVisibility(View.VISIBLE)

                                    adImageView.setImageBitmap(resource)
                                    closeButton.setVisibility(View.VISIBLE)

                                    BannerAds.reportEvent(adType, "YP_AD_SHOW")
                                    BannerAds.trackAd(4, adType)
                                }

                                override fun onLoadFailed(drawable: Drawable?) {
                                    super.onLoadFailed(drawable)
                                    adImageView.setVisibility(View.GONE)
                                    closeButton.setVisibility(View.GONE)
                                }
                            })

                    // downloadAd 1 starts an APK download and 0 opens the H5 page. Any other value
                    // returns early, so no click event or trackAd(3) is reported.
                    adImageView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AdUtils.trackView(bannerView)
                            if (bean.downloadAd == 1) {//下载
                                ApkDownloadHelper.downloadApk(bean.destUrl!!, "", "", adType)
                            } else if (bean.downloadAd == 0) {//h5页面
                                openH5Ad(bean.destUrl, this@apply)
                            } else {
                                return
                            }
                            BannerAds.reportEvent(adType, "YP_AD_CLICK")
                            BannerAds.trackAd(3, adType)
                        }
                    })

                    // Clears only the flag for this adType, which makes later showBanner calls for
                    // that type skip addView until reset or a setter re-enables it.
                    closeButton.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            AdUtils.trackView(bannerView)

                            when (adType) {
                                AdType.LIST -> setListEnabled(false)
                                AdType.DETAIL -> setDetailEnabled(false)
                                else -> {
                                }
                            }

                            BannerAds.reportEvent(adType, "YP_AD_CLOSE")
                        }
                    })

                    // Sizes are derived from the screen width. For 1080 px, LIST gets 864 by 1296,
                    // centred, and DETAIL gets 1080 by 540, aligned to the bottom.
                    when (adType) {
                        AdType.LIST -> {
                            val width = AdUtils.screenWidth() * 4 / 5
                            val height = width * 3 / 2
                            params.addRule(RelativeLayout.CENTER_IN_PARENT)
                            params.width = width
                            params.height = height
                        }
                        AdType.DETAIL -> {
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            params.width = AdUtils.screenWidth()
                            params.height = AdUtils.screenWidth() / 2
                        }
                        else -> {
                        }
                    }
                    adImageView.setLayoutParams(params)
                    // Kept GONE here so nothing appears before onResourceReady makes it visible.
                    adImageView.setVisibility(View.GONE)
                    // True unless the flag for this ad's own type has been cleared. A closed LIST
                    // does not block DETAIL, and the reverse also holds.
                    if ((listAdEnabled || adType != AdType.LIST) && (detailAdEnabled || adType != AdType.DETAIL)) {
                        // Added at full size over the content, with focus requested so the overlay
                        // takes focus from the content beneath it.
                        rootView.addView(bannerView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                        bannerView.requestFocus()
                        bannerView.requestFocusFromTouch()
                    } else {
                        DebugLog.log("YELLOW_PAGE", " can not show $adType this time ")
                    }
                }
            }
        }
    } catch (e: Exception) {
    }
}

/**
 * A null URL does nothing. Otherwise H5AdActivity starts with the URL under the loading key and a
 * fade transition, and failures go to CrashHandler.
 */
fun openH5Ad(url: String?, act: Activity) {
    try {
        url?.let {
            val intent = Intent(act, H5AdActivity::class.java)
            intent.putExtra(getLoadingUrl(), url)
            act.startActivity(intent)
            act.overridePendingTransition(R.anim.faded_in, R.anim.faded_out)
        }
    } catch (e: Exception) {
        CrashHandler.getInstance().handleException(e)
    }
}

/**
 * Puts both flags and both beans back to their starting values, so ads must be loaded again before
 * showBanner shows anything.
 */
fun reset() {
    listAdEnabled = true
    detailAdEnabled = true
    listAd = YPAdBean()
    detailAd = YPAdBean()
}
