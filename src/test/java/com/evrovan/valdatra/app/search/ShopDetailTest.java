package com.evrovan.valdatra.app.search;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.valdatra.app.recommendation.RecommendCacheFile;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.detail.navigation.BaiduMapApp;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.core.util.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A shop's detail, fetched by its id from the search server. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    interface Condition {
        boolean holds() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    @Before
    public void startServer() {
        server = ReplacementServer.start();
        server.clearData();
    }

    private View view(Activity activity, String name) {
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    /** The rows' titles, in order. */
    private List<View> rows(Activity activity) {
        ViewGroup content = (ViewGroup) view(activity, "detail_info_content");
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            rows.add(content.getChildAt(i));
        }
        return rows;
    }

    private String title(Activity activity, View row) {
        TextView title = (TextView) row.findViewById(app.getResources().getIdentifier("search_detail_info_item_title", "id",
                app.getPackageName()));
        return title.getText().toString();
    }

    private DetailInfoActivity open(String shopId) throws Exception {
        Intent intent = new Intent(app, DetailInfoActivity.class).putExtra("key_shop_id", shopId);
        final DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class, intent).setup().get();
        final View mask = view(detail, "detail_info_empty_mask");
        for (int i = 0; i < 200 && mask.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return detail;
    }

    @Test
    public void aShopShowsItsPhonesAddressAndDealsAndOpensThem() throws Exception {
        // The deal's icon is downloaded into the picture cache; the coupon's, which the server lacks, is not.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.put("shell.file:/files/deal.png", png.toByteArray());
        final String dealIcon = server.baseUrl() + "/files/deal.png";
        String missingIcon = server.baseUrl() + "/files/none.png";
        server.put("poi.S1", new JSONObject().put("name", "Lakeside Noodles").put("address", "1 Lake Road")
                .put("latitude", 39.9).put("longitude", 116.4)
                .put("phones", new JSONArray().put("010-1234").put("010-5678"))
                .put("deals", new JSONArray().put(new JSONObject().put("description", "Two bowls for one")
                        .put("uri", "http://deals.example/1").put("price", "12").put("icon_url", dealIcon)))
                .put("coupons", new JSONArray().put(new JSONObject().put("description", "10% off")
                        .put("uri", "http://deals.example/2").put("icon_url", missingIcon))));

        DetailInfoActivity detail = open("S1");

        assertEquals("Lakeside Noodles", ((TextView) view(detail, "detail_info_name")).getText().toString());
        List<View> rows = rows(detail);
        assertEquals("010-1234,010-5678", title(detail, rows.get(0)));
        assertEquals("1 Lake Road", title(detail, rows.get(1)));
        assertTrue(title(detail, rows.get(2)).endsWith("Two bowls for one"));

        assertEquals(4, rows.size());
        await(new Condition() {
            @Override
            public boolean holds() {
                return new File(RecommendCacheFile.buildCacheFile(dealIcon)).isFile();
            }
        });
        assertArrayEquals(png.toByteArray(), FileUtils.readBytes(RecommendCacheFile.buildCacheFile(dealIcon)));
        assertFalse(new File(RecommendCacheFile.buildCacheFile(missingIcon)).exists());

        rows.get(2).performClick();
        Intent deal = shadowOf(detail).getNextStartedActivity();
        assertEquals(ResultPartnerDetailActivity.class.getName(), deal.getComponent().getClassName());
        assertTrue(deal.getExtras().toString().contains("http://deals.example/1"));
        // While a video on the deal's page loads, the page shows a spinner.
        Activity page = Robolectric.buildActivity(ResultPartnerDetailActivity.class, deal).setup().get();
        View loading = shadowOf((WebView) view(page, "result_detail_webview")).getWebChromeClient()
                .getVideoLoadingProgressView();
        assertTrue(((ViewGroup) loading).getChildAt(0) instanceof ProgressBar);
        assertEquals(View.VISIBLE, ((ViewGroup) loading).getChildAt(0).getVisibility());

        // No map app is installed: the address opens the map page at the shop's Mercator point.
        rows.get(1).performClick();
        String map = shadowOf(detail).getNextStartedActivity().getDataString();
        assertTrue(map, map.startsWith("http://map.sogou.com/map_api?what=@12958"));
        assertTrue(map, map.contains(",4851") && map.endsWith("(Lakeside Noodles)&zoom=18&rc=0"));
    }

    @Test
    public void theBaiduMapGetsTheShopsPlaceAndNameInAnyLanguage() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Uri marker = Uri.parse(new BaiduMapApp(39.9, 116.4, "Noodles & Rice").buildUri());
            assertEquals("39.900000,116.400000", marker.getQueryParameter("location"));
            assertEquals("Noodles & Rice", marker.getQueryParameter("title"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aShopTheServerDoesNotKnowLeavesTheEmptyTip() throws Exception {
        DetailInfoActivity detail = open("S404");
        assertEquals(View.VISIBLE, view(detail, "detail_info_empty_mask").getVisibility());
        assertEquals(0, rows(detail).size());
    }

    @Test
    public void aTrackedPagesAddressIsReportedWithItsSourceAsAQueryParameter() throws Exception {
        String[] pages = {"http://deals.example/1?flag", "http://deals.example/2#top?x", "http://deals.example/3?a=1#top"};
        String[] reported = {"http://deals.example/1?flag&sgyp_src=shop", "http://deals.example/2?sgyp_src=shop#top?x",
                "http://deals.example/3?a=1&sgyp_src=shop#top"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = new Intent(app, ResultPartnerDetailActivity.class).putExtra("intent_url", pages[i])
                    .putExtra(ResultPartnerDetailActivity.KEY_TRACK_URL, "1")
                    .putExtra(ResultPartnerDetailActivity.KEY_CLICK_FROM, "shop");
            Robolectric.buildActivity(ResultPartnerDetailActivity.class, page).setup().pause().stop();
            final Intent[] upload = new Intent[1];
            await(new Condition() {
                @Override
                public boolean holds() {
                    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                        if ("INTENT_ACTION_valdatra_LU".equals(sent.getAction())) {
                            upload[0] = sent;
                        }
                    }
                    return upload[0] != null;
                }
            });
            shadowOf(app).clearBroadcastIntents();
            assertArrayEquals(new String[] {reported[i]},
                    new com.evrovan.valdatra.app.ui.UrlCollector(app).parseUploadReply(upload[0]));
        }
    }
}
