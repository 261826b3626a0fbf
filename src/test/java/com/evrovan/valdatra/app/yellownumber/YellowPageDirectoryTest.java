package com.evrovan.valdatra.app.yellownumber;

import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.sg.valdatra.R;
import com.evrovan.valdatra.app.yellownumber.category.CategoryListActivity;
import com.evrovan.valdatra.app.yellownumber.category.YellowNumberItemDetailActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.location.LocationService;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.telephony.DrawableCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The yellow-page directory the server sends: a category's entries by letter, an entry's numbers, a tap dials. */
@RunWith(RobolectricTestRunner.class)
public class YellowPageDirectoryTest {

    /**
     * The server's directory (label, numbers, category, icon, site, remark, source, extra), downloaded as the
     * connection comes after the program's start (Android gives the connectivity receiver its state as it registers).
     */
    private static void directory(String... rows) throws Exception {
        StringBuilder data = new StringBuilder();
        for (String row : rows) {
            data.append(row).append('\n');
        }
        ReplacementServer.start().put("framework.data.yn_nums", new Object[] {"2", data.toString().getBytes("UTF-8")});
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecordCache directory = (RecordCache) ServiceLocator.getInstance().getService(DrawableCache.class);
        for (int i = 0; i < 400 && !"2".equals(directory.getRecord().getAmount()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void aCategoryListsItsEntriesAndAnEntryDialsItsNumbers() throws Exception {
        directory(
                "Shunfeng\t95338\t快递\tNULL\tNULL\tNULL\tofficial\tNULL",
                "EMS\t11183$010-6666(Beijing)\t快递\tNULL\twww.ems.example\tNULL\tofficial\tNULL",
                "Air China\t95583\t航空\tNULL\tNULL\tNULL\tofficial\tNULL");
        // The yellow-number screen opens on its category grids; a tap on a cell names the category and opens its list.
        YellowNumberActivity home = Robolectric.buildActivity(YellowNumberActivity.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.yellow_number_list_top);
        View parcels = grid.getAdapter().getView(1, null, grid);
        assertEquals("快递", ((TextView) parcels.findViewById(R.id.tv_tag)).getText().toString());
        grid.performItemClick(parcels, 1, 1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryListActivity.class.getName(), opened.getComponent().getClassName());
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, opened).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.data_list);
        assertEquals(2, rows.getAdapter().getCount());
        View ems = rows.getAdapter().getView(0, null, rows);
        assertEquals("EMS", ((TextView) ems.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("11183", ((TextView) ems.findViewById(R.id.tv_num)).getText().toString());

        ems.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        YellowNumberItemDetailActivity detail = Robolectric.buildActivity(YellowNumberItemDetailActivity.class, open).setup().get();
        assertEquals("EMS", ((TextView) detail.findViewById(R.id.detail_info_name)).getText().toString());
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.detail_info_content);
        View second = content.getChildAt(1);
        assertEquals("0106666", dialled(detail, second));
    }

    private static String dialled(YellowNumberItemDetailActivity detail, View row) {
        row.performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return Uri.parse(call.getDataString()).getSchemeSpecificPart();
    }

    @Test
    public void aClosedDirectoryTakesNoLaterFix() throws Exception {
        // the shared client is still locating, so the screen's fix comes after it is closed
        Field clientField = LocationService.class.getDeclaredField("locationClient");
        clientField.setAccessible(true);
        ((LocationClient) clientField.get(LocationService.getInstance())).start();
        ActivityController<YellowNumberActivity> home = Robolectric.buildActivity(YellowNumberActivity.class).setup();
        String city = home.get().getCity();
        home.pause().stop().destroy();

        Address shanghai = new Address(Locale.CHINA);
        shanghai.setLocality("上海市");
        LocationService.getInstance().new BaiduLocationListener().onReceiveLocation(new BDLocation(31.2, 121.5, shanghai));
        assertEquals(city, home.get().getCity());
    }

    @Test
    public void noChosenCategoryClosesTheList() {
        CategoryListActivity list = Robolectric.buildActivity(CategoryListActivity.class, new Intent()).create().get();
        assertTrue(list.isFinishing());
        assertTrue(ShadowToast.showedToast("数据异常"));
    }
}
