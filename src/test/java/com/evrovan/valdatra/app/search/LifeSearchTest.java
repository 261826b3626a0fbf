package com.evrovan.valdatra.app.search;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.app.search.new_main.SearchMainActivity;
import com.evrovan.valdatra.app.search.new_main.action.SearchAction;
import com.evrovan.valdatra.app.search.new_main.service.SearchEntry;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.LocalResultItemView;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.search.SearchItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The life search home shows its city's page, and the result lists find shops on the search server. */
@RunWith(RobolectricTestRunner.class)
public class LifeSearchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Before the Application: it gives the search service its server's address when it is created. */
    @BeforeClass
    public static void startServerFirst() {
        ReplacementServer.start();
    }

    @Before
    public void clearServerAndKnowWhereWeAre() throws Exception {
        server = ReplacementServer.start();
        server.clearData();
        // The home locates the phone; a known fix lets the location service finish its request.
        knowWhereWeAre(39.9, 116.4);
    }

    /** Grants the location permissions and gives the location service a known fix at the given place. */
    static void knowWhereWeAre(double latitude, double longitude) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Field managerField = LocationService.class.getDeclaredField("locationManager");
        managerField.setAccessible(true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) managerField.get(LocationService.getInstance()))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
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

    private View view(Activity activity, String name) {
        return activity.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
    }

    @Test
    public void aSearchListsTheShopsFoundAndOpensOne() throws Exception {
        server.put("search.entries", new JSONArray()
                .put(new JSONObject().put("name", "Lakeside Noodles").put("number", new JSONArray().put("010-1234"))
                        .put("source", 1).put("option", 15).put("detail_id", "S1"))
                .put(new JSONObject().put("name", "Hilltop Noodles").put("number", new JSONArray().put("010-5678"))
                        .put("source", 1).put("option", 15).put("detail_id", "S2"))
                .put(new JSONObject().put("name", "Harbour Taxi").put("number", new JSONArray().put("010-9999"))
                        .put("source", 1).put("option", 15).put("detail_id", "S3")));

        SearchMainActivity home = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        TextView input = (TextView) view(home, "yp_search_main_search_bar_input");
        input.setText("Noodles");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        final ListView results = (ListView) view(home, "yp_main_search_result");
        await(new Condition() {
            @Override
            public boolean holds() {
                return results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 2;
            }
        });

        shadowOf(results).performItemClick(1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(DetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S2", detail.getStringExtra("key_shop_id"));
    }

    /** The home's city refresh downloads its page, its full-screen ad and its film card's films from the server and shows them. */
    @Test
    public void theHomeShowsThePageTheFullScreenAdAndTheFilmsOfItsCity() throws Exception {
        JSONObject page = new JSONObject().put("v", 2).put("search_hint", "搜附近的酒店")
                .put("service_list", new JSONArray()
                        .put(new JSONObject().put("index", 1).put("entity", new JSONObject().put("icon", new JSONObject().put("desc", "酒店"))))
                        .put(new JSONObject().put("index", 2).put("entity", new JSONObject().put("icon", new JSONObject().put("desc", "话费充值")))))
                .put("modules", new JSONArray().put(new JSONObject().put("type", "tab").put("sub_module", new JSONArray()
                        .put(new JSONObject().put("title", new JSONObject().put("desc", "生活")).put("service_index_list", new JSONArray("[1,2]")))))
                        .put(new JSONObject().put("type", "film")));
        server.put("framework.cityData.yp_main", new Object[] {"2", page.toString().getBytes("UTF-8")});
        JSONObject ad = new JSONObject().put("expired", new JSONObject().put("click_count", 3).put("setting_key", "full_ad_city"))
                .put("backgroud", new JSONObject().put("icon", new JSONObject().put("url", "#FFCC5500")));
        server.put("framework.cityData.yp_full_ad", new Object[] {"2", ad.toString().getBytes("UTF-8")});

        server.put("film.北京", new JSONArray().put(new JSONObject().put("id", "m1").put("title", "流浪地球").put("type", "科幻").put("score", 8.3)));

        final SearchMainActivity home = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        final TextView input = (TextView) view(home, "yp_search_main_search_bar_input");
        final ViewGroup modules = (ViewGroup) view(home, "yp_main_dynamic_views");
        await(new Condition() {
            @Override
            public boolean holds() {
                return "搜附近的酒店".equals(String.valueOf(input.getHint())) && view(home, "yp_full_ad").getVisibility() == View.VISIBLE
                        && modules.getChildCount() == 2 && modules.getChildAt(1).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, modules.getChildAt(0).getVisibility());
        assertEquals(Arrays.asList("生活", "酒店", "话费充值"), texts(modules.getChildAt(0), new ArrayList<String>()));
        assertTrue(texts(modules.getChildAt(1), new ArrayList<String>()).containsAll(Arrays.asList("流浪地球", "8.3分", "科幻")));
    }

    /** The news and joke cards ask the city data for their keys as the page first renders, one while the other runs: both load. */
    @Test
    public void theNewsAndJokeCardsBothLoadOnTheFirstRender() throws Exception {
        server.put("framework.cityData.yp_main", new Object[] {"2", new JSONObject().put("v", 2).put("modules", new JSONArray()
                .put(new JSONObject().put("type", "news")).put(new JSONObject().put("type", "joke"))).toString().getBytes("UTF-8")});
        server.put("framework.cityData.kYPnews", new Object[] {"3", "{\"list\":[{\"title\":\"城市新闻一\"}]}".getBytes("UTF-8")});
        server.put("framework.cityData.kYPhaha", new Object[] {"4", "{\"list\":[{\"content\":\"一个笑话\"}]}".getBytes("UTF-8")});
        final View modules = view(Robolectric.buildActivity(SearchMainActivity.class).setup().get(), "yp_main_dynamic_views");
        await(new Condition() {
            @Override
            public boolean holds() {
                List<String> shown = texts(modules, new ArrayList<String>());
                return shown.contains("城市新闻一") && shown.contains("一个笑话");
            }
        });
    }

    /** A service row that the result list hands to another service shows that service's title. */
    @Test
    public void aServiceRowReusedForAnotherServiceShowsItsTitle() {
        LocalResultItemView row = new LocalResultItemView(app, service("酒店"));
        row.setData(service("话费充值"));
        assertEquals("话费充值", ((TextView) row.findViewById(app.getResources()
                .getIdentifier("yp_search_result_item_view_txt", "id", app.getPackageName()))).getText().toString());
    }

    private static SearchEntry service(String title) {
        SearchEntry entry = new SearchEntry();
        entry.entity = new YPClickableItem();
        entry.entity.icon = new ActIcon();
        entry.entity.icon.desc = title;
        entry.description = title;
        return entry;
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void aSearchLinkListsItsCategoriesResultsGroupedByCategory() throws Exception {
        server.put("search.entries", new JSONArray()
                .put(new JSONObject().put("name", "Lakeside Noodles").put("source", 5).put("cat", "面馆"))
                .put(new JSONObject().put("name", "Noodles Express").put("source", 5).put("cat", "快餐"))
                .put(new JSONObject().put("name", "Hilltop Noodles").put("source", 5).put("cat", "面馆")));

        Intent link = new Intent(app, SearchAction.class).putExtra("word", "Noodles").putExtra("type", "5");
        SearchAction action = Robolectric.buildActivity(SearchAction.class, link).setup().get();
        Intent started = shadowOf(action).getNextStartedActivity();
        assertEquals(ExtraResultActivity.class.getName(), started.getComponent().getClassName());
        ExtraResultActivity list = Robolectric.buildActivity(ExtraResultActivity.class, started).setup().get();

        final ListView results = (ListView) view(list, "search_result");
        await(new Condition() {
            @Override
            public boolean holds() {
                return results.getAdapter().getCount() == 5;
            }
        });
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            SearchItem item = (SearchItem) results.getAdapter().getItem(i);
            rows[i] = item.getName() == null ? "[" + item.getKeyword() + "]" : item.getName();
        }
        assertArrayEquals(new String[] {"[面馆]", "Lakeside Noodles", "Hilltop Noodles", "[快餐]", "Noodles Express"}, rows);
    }
}
