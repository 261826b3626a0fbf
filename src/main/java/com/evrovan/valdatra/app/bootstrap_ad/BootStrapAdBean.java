/*
 * Holds one boot ad. BootStrapAdDao.saveAds writes most of its fields to table columns, and
 * BootAdRootView reads the image path, title, type, link, duration and tracking lists to show it.
 */
package com.evrovan.valdatra.app.bootstrap_ad;

/**
 * 开机广告的Bean
 */
public class BootStrapAdBean extends AdPlaceholder {
    public String AdType;

    public long AdId;    //广告id

    public String AdUrl;   //广告链接

    public String AdShowUrl; //广告图片链接

    public String AdShowType;  //广告显示的类型

    public String AdTitle;  //广告标题

    /**
     * Counted in seconds and passed to BootStopWatcher.setCountDown.
     */
    public int ShowDuration; //广告显示时间

    public int ShowTimes; //开机次显示数

    public int ShowInterval;  //两次展现间隔

    public long StartTime;   //广告适用开始时间

    public long EndTime;   //广告适用结束时间

    /**
     * show() refuses the ad when this path is set but the file no longer exists.
     */
    public String ImgPath; //广告本地存放地址

    public long LastShowTime;   //上次显示时间

    public String AdShownMode;   //广告显示的方式

    public int adShowPosition = 0;

    /**
     * A JSON array of strings; BootAdRootView reports each entry when the ad is attached.
     * clickTracks has the same form and is reported on a valid click.
     */
    public String impTracks;

    public String clickTracks;

    /**
     * Stored in the adDownload column.
     */
    public int isDownloadAd;


    /**
     * Two beans are equal when their AdId matches, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object adBean) {
        if (adBean != null && adBean instanceof BootStrapAdBean) {
            return this.AdId == ((BootStrapAdBean) adBean).AdId;
        }
        return false;
    }

    @Override
    public String toString() {
        return "BootStrapAdBean{" +
                "AdType='" + AdType + '\'' +
                ", AdId=" + AdId +
                ", AdUrl='" + AdUrl + '\'' +
                ", AdShowUrl='" + AdShowUrl + '\'' +
                ", AdShowType='" + AdShowType + '\'' +
                ", AdTitle='" + AdTitle + '\'' +
                ", ShowDuration=" + ShowDuration +
                ", ShowTimes=" + ShowTimes +
                ", ShowInterval=" + ShowInterval +
                ", StartTime=" + StartTime +
                ", EndTime=" + EndTime +
                ", ImgPath='" + ImgPath + '\'' +
                ", LastShowTime=" + LastShowTime +
                ", AdShownMode='" + AdShownMode + '\'' +
                ", adShowPosition=" + adShowPosition +
                ", impTracks='" + impTracks + '\'' +
                ", clickTracks='" + clickTracks + '\'' +
                ", isDownloadAd=" + isDownloadAd +
                '}';
    }
}
