package com.evrovan.passportsdk.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.passportsdk.PassportConstant;
import com.evrovan.passportsdk.activity.QQShareAssistActivity;
import com.evrovan.passportsdk.share.entity.QQShareObject;
import com.evrovan.passportsdk.share.manager.IShareManager;
import com.evrovan.passportsdk.share.manager.QQShareManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IShareManager qq = QQShareManager.getInstance(app, "100001");
    private Integer failure;
    private String message;

    private final IResponseUIListener listener = new IResponseUIListener() {
        @Override
        public void onSuccess(JSONObject result) {
            failure = null;
        }

        @Override
        public void onFail(int errorCode, String errorMessage) {
            failure = errorCode;
            message = errorMessage;
        }
    };

    @After
    public void letGo() {
        qq.destroy();
    }

    private QQShareObject link(Activity from) {
        QQShareObject link = new QQShareObject();
        link.activity = from;
        link.shareType = IShareManager.ShareType.SHARE_TO_QQ_TYPE_IMAGE_TEXT;
        link.title = "Caller ID";
        link.summary = "Who is calling";
        link.targetUrl = "https://m.evrovan.com/";
        return link;
    }

    @Test
    public void aShareToQqGoesThroughItsHelperScreenAndFailsWithoutAQqService() {
        PackageInfo qqApp = new PackageInfo();
        qqApp.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qqApp);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        qq.share(link(host), listener);
        Robolectric.buildActivity(QQShareAssistActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        assertEquals(-1, (int) failure);
        assertEquals("QQ is not available", message);
    }

    @Test
    public void withoutQqInstalledNothingIsOpened() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        qq.share(link(host), listener);

        assertEquals(PassportConstant.ERR_CODE_NOT_INSTALL, (int) failure);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
