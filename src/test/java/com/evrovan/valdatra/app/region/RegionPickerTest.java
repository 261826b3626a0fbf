package com.evrovan.valdatra.app.region;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The region picker, on the region.db that ships in the assets. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

    private RegionListActivity open(Intent intent) {
        return Robolectric.buildActivity(RegionListActivity.class, intent).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.choose_region_list_item_title)).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.choose_region_list_item_title)).getText().toString())) {
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed in " + names(list));
    }

    @Test
    public void aProvinceCityAndDistrictArePickedInTurn() {
        RegionListActivity picker = open(new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.choose_region_list);
        // Every province-level division of the mainland is offered.
        assertEquals(31, names(list).size());

        tap(list, "新疆维吾尔自治区");
        assertEquals("新疆维吾尔自治区", ((TextView) picker.findViewById(R.id.choose_region_province)).getText().toString());
        assertTrue(names(list).contains("伊犁哈萨克自治州"));
        tap(list, "伊犁哈萨克自治州");
        assertTrue(names(list).contains("霍尔果斯市"));
        tap(list, "霍尔果斯市");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("新疆维吾尔自治区", result.getStringExtra("choose_region_province"));
        assertEquals("伊犁哈萨克自治州", result.getStringExtra("choose_region_city"));
        assertEquals("霍尔果斯市", result.getStringExtra("choose_region_district"));

        // A city with no county-level districts offers its towns, so the pick still completes.
        RegionListActivity towns = open(new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class));
        ListView townList = (ListView) towns.findViewById(R.id.choose_region_list);
        tap(townList, "广东省");
        tap(townList, "东莞市");
        tap(townList, "虎门镇");
        assertEquals("虎门镇", shadowOf(towns).getResultIntent().getStringExtra("choose_region_district"));
    }

    @Test
    public void aGivenChoiceReopensOnItsDistrictsAndLocatingAnswers100() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class)
                .putExtra("choose_region_province", "北京市")
                .putExtra("choose_region_city", "北京市")
                .putExtra("choose_region_district", "延庆区");
        RegionListActivity picker = open(intent);
        ListView list = (ListView) picker.findViewById(R.id.choose_region_list);
        // The municipality's city shares its name: its 16 districts are listed, not the city itself.
        assertEquals(16, names(list).size());
        assertTrue(names(list).contains("延庆区"));
        assertEquals("北京市", ((TextView) picker.findViewById(R.id.choose_region_city)).getText().toString());

        // Back to the provinces: tapping the province tab lists the roots again.
        picker.findViewById(R.id.choose_region_province).performClick();
        assertTrue(names(list).contains("北京市"));

        // The action bar's location button asks the caller to use the current location instead.
        RegionListActivity other = open(new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class));
        ((View) other.findViewById(R.id.action_bar).findViewById(R.id.action_bar_action_btn).getParent()).performClick();
        assertTrue(other.isFinishing());
        assertEquals(100, shadowOf(other).getResultCode());
    }
}
