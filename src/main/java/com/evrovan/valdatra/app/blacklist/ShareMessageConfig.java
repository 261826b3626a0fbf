/*
 * Supplies share texts for a phone number, one per share channel, built from templates read from a
 * data file that a downloaded update can replace. onInitialize reads the downloaded file when its
 * record's amountValue exceeds the built-in record's; otherwise it reads the bundled asset of the
 * same name. matches installs a downloaded file by renaming it into place and marks the object
 * uninitialized, so the next buildShareText call reloads through checkInitAndUpgrade. Template
 * lookups, installs and resets all synchronize on this object.
 */
package com.evrovan.valdatra.app.blacklist;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.FileLoader;
import com.evrovan.valdatra.core.util.io.CachedDataReader;
import com.evrovan.valdatra.core.util.io.DataReader;
import com.evrovan.valdatra.core.util.io.DefaultByteSource;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.core.util.nativecodec.ByteStreamWrapper;
import com.evrovan.valdatra.framework.update.AbstractUpdater;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ShareMessageConfig extends AbstractUpdater {
    /**
     * Turns the raw stored bytes into the stream the XML parser reads, for both the downloaded
     * file and the asset.
     */
    private DataReader streamDecoder;
    private HashMap<String, String> shareTemplates;
    private CallInfoCache numberService;

    public ShareMessageConfig(SmsRecord smsRecord) {
        super(smsRecord);
        streamDecoder = new CachedDataReader(new ByteStreamWrapper(new DefaultByteSource()));
        // Placeholder until onInitialize replaces it with a freshly filled map.
        shareTemplates = new HashMap<String, String>(1);
    }

    @Override
    public boolean matches(SmsTask smsTask) {
        boolean applySuccess = false;
        synchronized (this) {
            // The task's tag is the path of the downloaded file, and only a successful rename
            // counts as applied.
            if (FileUtils.renameFile(smsTask.getTag(), getShareDataPath())) {
                applySuccess = true;
                setUnInited();
            }
        }
        return applySuccess;
    }

    @Override
    public void onSvcUpgrade(int versionLast, int versionCur) {
        SmsRecord smsRecord = getDownloadedRecord();
        // After a service upgrade the downloaded file is kept only if its record is newer than the
        // built-in one: amounts of 5 against 5 delete it, while 6 against 5 keep it. The record is
        // cleared only if one existed.
        if (smsRecord == null || smsRecord.amountValue() <= getBuiltinRecord().amountValue()) {
            FileUtils.deleteFile(getShareDataPath());
            if (smsRecord != null) {
                clearRecord();
            }
        }
    }

    @Override
    public void onClearInitedState() {
    }

    private String getShareDataPath() {
        return FilePaths.joinPath(ServiceLocator.getInstance().getDataDir(), "black_share.data");
    }

    @Override
    public void onInitialize() {
        super.onInitialize();
        // A new map on each load, so templates from an earlier load never linger after a reload.
        shareTemplates = new HashMap<String, String>();
        SmsRecord smsRecord = getDownloadedRecord();
        if (smsRecord != null && smsRecord.amountValue() > getBuiltinRecord().amountValue()) {
            // Uses the same comparison as onSvcUpgrade, so a file kept there is the one read here.
            parseShareData(FileLoader.openStream(getShareDataPath()));
        } else {
            try {
                parseShareData(ServiceLocator.getInstance().getContext().getAssets().open("black_share.data"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseShareData(InputStream binaryStream) {
        // A null stream leaves the map empty, and every share getter then returns null.
        if (binaryStream != null) {
            InputStream xmlStream = streamDecoder.wrapStream(binaryStream);

            try {
                String key = "";
                String message = "";
                // parse xml file
                XmlPullParser xmlParser = XmlPullParserFactory.newInstance()
                        .newPullParser();
                xmlParser.setInput(xmlStream, "UTF-8");
                for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
                    if (eventType == XmlPullParser.START_DOCUMENT) {
                        // do nothing
                    } else if (eventType == XmlPullParser.START_TAG) {
                        String element = xmlParser.getName();
                        if ("key".equals(element)) {
                            // key and message carry over between share elements, so a share that
                            // lacks one of them reuses the value from the share before it.
                            key = xmlParser.nextText();
                        }
                        if ("message".equals(element)) {
                            message = xmlParser.nextText();
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        String element = xmlParser.getName();
                        if ("share".equals(element)) {
                            // Each closing share element stores the current pair; a repeated key
                            // replaces the earlier message.
                            shareTemplates.put(key, message);
                        }
                    } else {
                        // do nothing
                    }
                }
            } catch (Exception e) {
                // A parse error stops reading, but pairs stored before it stay in the map.
                e.printStackTrace();
            }
        }
    }

    public String getWeixinFriendShare(String number) {
        return buildShareText("weixin_friend", number);
    }

    public String getWeixinCircleShare(String number) {
        return buildShareText("weixin_circle", number);
    }

    public String getQqShare(String number) {
        return buildShareText("qq", number);
    }

    public String getQzoneShare(String number) {
        return buildShareText("qzone", number);
    }

    public String getWeiboShare(String number) {
        return buildShareText("weibo", number);
    }

    public String getSmsShare(String number) {
        return buildShareText("sms", number);
    }

    private String buildShareText(String key, String number) {
        String message = null;
        synchronized (this) {
            // The result stays null when initialization fails, when the channel has no template,
            // or when its template is empty.
            if (checkInitAndUpgrade()) {
                String tmp = shareTemplates.get(key);
                if (!TextUtils.isEmpty(tmp)) {
                    CallerInfo info = getNumberInfo(number);
                    String mark="";
                    // Only a CountCallerInfo carries a mark label; any other info, or none, is
                    // treated as unmarked.
                    if(info!=null&&info instanceof CountCallerInfo){
                    	mark = ((CountCallerInfo)info).getMarkLabel();
                    }
                    /* Not marked */
                    if (TextUtils.isEmpty(mark)) {
                        // Unmarked numbers get a message holding just the number, the first action
                        // word and an empty info field. Marked numbers put the label before the
                        // number, get the second action word, and have the label URL-encoded into
                        // the info field.
                        message = tmp.replace("#message#", String.format("电话%s", number)).
                                replace("#action#", "拉黑").replace("#info#", "");
                        /* Marked number */
                    } else {
                        message = tmp.replace("#message#", String.format("%s电话%s", mark, number)).
                                replace("#action#", "标记").replace("#info#", URLEncoder.encode(mark));
                    }
                    // Runs after the other placeholders are filled, so a "##" left in the template
                    // becomes "&": "a##b" gives "a&b".
                    message = message.replace("#number#", number).replace("##", "&");
                }
            }
        }
        return message;
    }

    private CallerInfo getNumberInfo(String number) {
        Pair numberPair = getNumberService().findPairByNumber(number, 0L);
        // The first element of the pair is taken as the caller info; a null pair means no info,
        // which gives an unmarked message.
        return numberPair == null ? null : (CallerInfo) numberPair.first;
    }

    private CallInfoCache getNumberService() {
        // Looked up once and then cached in the field.
        if (numberService == null) {
            ServiceLocator service = ServiceLocator.getInstance();
            numberService = service.getService(CallInfoCache.class);
        }
        return numberService;
    }

    @Override
    public void reset() {
        synchronized (this) {
            // All three steps run under the same lock as buildShareText, so a lookup sees either
            // the old state or the reset one, never a mix.
            clearRecord();
            FileUtils.deleteFile(getShareDataPath());
            setUnInited();
        }
    }
}
