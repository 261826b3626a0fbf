package com.lormetec.apt;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.ImageLoader2;
import com.lormetec.apt.service.http.CallbackThreadMode;
import com.lormetec.apt.service.http.ErrorListener;
import com.lormetec.apt.service.http.IHttpService;
import com.lormetec.apt.service.http.Listener;
import com.lormetec.apt.service.imageloader.IImageLoader;
import com.lormetec.apt.service.imageloader.view.GifView;
import com.sg.quaririo.ui.activity.PhoneAddressActivity;
import com.velberen.HttpServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void theStartRegistersTheRequestQueueWhichAnswersOrFails() {
        ReplacementServer.start().clearData();
        IHttpService http = (IHttpService) TService.get(IHttpService.TAG);
        assertTrue(http instanceof HttpServiceImpl);
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        // Through the gateway: the assistant's call list of a number without calls.
        assertTrue(callRecords(http, "").contains("\"Records\":[]"));
        http.getInfo(CallbackThreadMode.BACKGROUND, "https://api.example/no/such/endpoint", 1, null, "{}", null, null, new ErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                error.set(e);
            }
        });
        await(() -> error.get() != null);
        assertTrue(error.get().getMessage().startsWith("HTTP 404"));
    }

    @Test
    public void aParameterWithoutValueGoesOutEmptyAndTheQueueAnswers() {
        ReplacementServer.start().clearData();
        IHttpService http = (IHttpService) TService.get(IHttpService.TAG);
        assertTrue(callRecords(http, null).contains("\"Records\":[]"));
    }

    /** Asks for the call list of a number without calls, with the given from_time, and waits for the answer. */
    private static String callRecords(IHttpService http, String fromTime) {
        final AtomicReference<String> answer = new AtomicReference<String>();
        Bundle params = new Bundle();
        params.putString("from_time", fromTime);
        http.getInfo(CallbackThreadMode.MAIN, "https://api.example/silencer/openapi/getCallRecords/mobile/13900000000", 0, params, null,
                new HashMap<String, String>(), new Listener<String>() {
                    @Override
                    public void onResponse(String response, Map<String, String> headers) {
                        answer.set(response);
                    }
                }, null);
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theStartRegistersTheImageLoaderWhoseKeptPicturesGoWhenAScreenTrimsMemory() throws Exception {
        ReplacementServer.start();
        final IImageLoader loader = ImageLoader2.getInstance();
        assertNotNull(loader);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        final GifView view = new GifView(RuntimeEnvironment.getApplication());
        loader.loadImage(file, view);
        await(() -> !(view.getDrawable() instanceof ColorDrawable));
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
        GifView again = new GifView(RuntimeEnvironment.getApplication());
        loader.loadImage(file, again);
        assertFalse(again.getDrawable() instanceof ColorDrawable);

        Robolectric.buildActivity(PhoneAddressActivity.class).setup().get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        GifView afterTrim = new GifView(RuntimeEnvironment.getApplication());
        loader.loadImage(file, afterTrim);
        assertTrue(afterTrim.getDrawable() instanceof ColorDrawable);
    }
}
