package com.sg.quaririo.util;

import android.content.Context;

import com.sg.quaririo.R;
import com.lormetec.util.ThreadPoolUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The sample of each assistant voice ("female", "male"). The samples ship with the app; they are
 * copied once to the cache folder, off the main thread, and the callback gets the file to play.
 */
public class AssistantVoice {
    public interface VoiceReadyCallback {
        void onReady(String filePath);
    }

    public static void downloadAssistantVoice(final Context context, final String type, final VoiceReadyCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(CommonUtils.getCacheFile(context, "voice"), type + ".wav");
                if (file.isFile() || copy(context, "male".equals(type) ? R.raw.assistant_voice_male : R.raw.assistant_voice_female, file)) {
                    callback.onReady(file.getAbsolutePath());
                }
            }
        });
    }

    private static boolean copy(Context context, int rawId, File file) {
        file.getParentFile().mkdirs();
        try {
            InputStream in = context.getResources().openRawResource(rawId);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
