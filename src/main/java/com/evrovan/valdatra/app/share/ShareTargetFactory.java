/*
 * Builds a new list of six share targets in a fixed order: WeChat chat, WeChat timeline, QZone, QQ
 * friend, Sina Weibo and MMS. Each call creates fresh target instances and a fresh list, so
 * callers can modify the returned list without affecting other callers.
 */
package com.evrovan.valdatra.app.share;

import com.evrovan.valdatra.app.share.target.MmsShareTarget;
import com.evrovan.valdatra.app.share.target.QQFriendShareTarget;
import com.evrovan.valdatra.app.share.target.QZoneShareTarget;
import com.evrovan.valdatra.app.share.target.ShareTarget;
import com.evrovan.valdatra.app.share.target.SinaWeiboShareTarget;
import com.evrovan.valdatra.app.share.target.WeChatShareTarget;
import com.evrovan.valdatra.app.share.target.WeChatTimelineShareTarget;

import java.util.ArrayList;

public class ShareTargetFactory{
    public static ArrayList<ShareTarget> createShareTargets() {
        ArrayList<ShareTarget> list = new ArrayList<ShareTarget>();
        WeChatShareTarget weChat = new WeChatShareTarget();
        WeChatTimelineShareTarget weChatTimeLine = new WeChatTimelineShareTarget();
        QZoneShareTarget qZone = new QZoneShareTarget();
        QQFriendShareTarget qqFriend = new QQFriendShareTarget();
        SinaWeiboShareTarget sinaBlog = new SinaWeiboShareTarget();
        MmsShareTarget mms = new MmsShareTarget();

        list.add(weChat);
        list.add(weChatTimeLine);
        list.add(qZone);
        list.add(qqFriend);
        list.add(sinaBlog);
        list.add(mms);
        return list;
    }
}
