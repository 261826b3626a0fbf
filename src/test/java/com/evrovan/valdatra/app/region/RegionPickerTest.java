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

/** Job 39: the region picker, on the region.db that ships in the assets. */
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
        assertTrue(names(list).contains("广东省"));

        tap(list, "广东省");
        assertEquals("广东省", ((TextView) picker.findViewById(R.id.choose_region_province)).getText().toString());
        assertTrue(names(list).contains("深圳市"));
        tap(list, "深圳市");
        assertTrue(names(list).contains("南山区"));
        tap(list, "南山区");

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("广东省", result.getStringExtra("choose_region_province"));
        assertEquals("深圳市", result.getStringExtra("choose_region_city"));
        assertEquals("南山区", result.getStringExtra("choose_region_district"));
    }

    @Test
    public void aGivenChoiceReopensOnItsDistrictsAndLocatingAnswers100() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionListActivity.class)
                .putExtra("choose_region_province", "浙江省")
                .putExtra("choose_region_city", "杭州市")
                .putExtra("choose_region_district", "西湖区");
        RegionListActivity picker = open(intent);
        ListView list = (ListView) picker.findViewById(R.id.choose_region_list);
        assertEquals(3, names(list).size());
        assertTrue(names(list).contains("西湖区"));
        assertEquals("杭州市", ((TextView) picker.findViewById(R.id.choose_region_city)).getText().toString());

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
