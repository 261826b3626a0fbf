package com.evrovan.valdatra.app.bootstrap_ad;

import java.util.List;

/** The ad server's answer: groups of ads (as JSON, under "data"). */
public class QiDianResultBean {
	public DataBean data;

	public static class DataBean {
		public List<GroupsBean> groups;

		public static class GroupsBean {
			public List<AdsBean> ads;

			public static class AdsBean {
				public long id;
				public String title;
				/** Seconds a boot ad stays up. */
				public int duration;
				public long startTime;
				public long endTime;
				public List<ImgsBean> imgs;
				public String link;
				public List<String> clickTrackUrls;
				public List<String> impTrackUrls;
				/** 1: the link is an APK to download, 0: a page. */
				public int downloadAd;
				public AppInfoBean appInfo;

				public static class ImgsBean {
					public String url;
				}

				/** Tracking links of an advertised app's download and install. */
				public static class AppInfoBean {
					public String dsUrl;
					public String dfUrl;
					public String sfUrl;
					public String pkgName;
					public String deepLink;
				}
			}
		}
	}
}
