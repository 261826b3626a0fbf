package com.sg.quaririo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sg.quaririo.ui.activity.PhoneAddressActivity;
import com.sg.quaririo.ui.activity.PhoneAddressPositionActivity;
import com.sg.quaririo.util.PreferenceUtil2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static com.sg.quaririo.AssistantTestSupport.await;
import static com.sg.quaririo.AssistantTestSupport.next;
import static com.sg.quaririo.CallRecordsTest.findRecycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneAddressTest {
    @After
    public void sendPingbacks() {
        AssistantTestSupport.sendPingbacks();
    }

    private static final String NUMBER = "13812345678";

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2560);
    }

    @Test
    public void anAddressWithAPlaceIsAddedAndListed() throws Exception {
        final ReplacementServer server = ReplacementServer.start();
        server.clearData();
        // The tips list the chosen city's places only.
        server.put("assistant.places", new JSONArray().put(new JSONArray().put("望京大厦").put("阜通东大街1号").put("北京"))
                .put(new JSONArray().put("望京路口").put("浦东新区").put("上海")));
        PreferenceUtil2.putValue(RuntimeEnvironment.getApplication(), "PHONE_NUMBER", NUMBER);

        PhoneAddressActivity list = Robolectric.buildActivity(PhoneAddressActivity.class).setup().get();
        list.findViewById(R.id.view_operator).performClick();
        final PhoneAddressPositionActivity edit = next(list, PhoneAddressPositionActivity.class);
        final View root = edit.getWindow().getDecorView();
        final RecyclerView form = findRecycler(root.findViewById(R.id.fl_fragment));
        // The list shows a footer after its rows.
        await(() -> form.getAdapter() != null && form.getAdapter().getItemCount() == 3);
        layout(form);

        ((EditText) root.findViewById(R.id.user_name)).setText("王先生");
        root.findViewById(R.id.et_city).performClick();
        await(() -> findRecycler(root.getRootView()) != form || findCityList(edit) != null);
        RecyclerView cities = findCityList(edit);
        await(() -> cities.getAdapter().getItemCount() > 0);
        layout(cities);
        cities.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> "北京".equals(((TextView) root.findViewById(R.id.et_city)).getText().toString()));

        root.findViewById(R.id.et_address).performClick();
        await(() -> findCityList(edit) != null);
        final RecyclerView tips = findCityList(edit);
        ((EditText) tips.getRootView().findViewById(R.id.et_search)).setText("望京");
        await(() -> tips.getAdapter().getItemCount() == 1);
        layout(tips);
        tips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_item).performClick();
        await(() -> "望京大厦".equals(((TextView) root.findViewById(R.id.et_address)).getText().toString()));

        layout(form);
        View place = form.findViewHolderForAdapterPosition(1).itemView;
        place.findViewById(R.id.tv_add).performClick();
        assertEquals("不可添加空地点", ShadowToast.getTextOfLatestToast());
        ((EditText) place.findViewById(R.id.et_position)).setText("前台");
        place.findViewById(R.id.tv_kuaidi).performClick();
        place.findViewById(R.id.tv_add).performClick();
        await(() -> form.getAdapter().getItemCount() == 4);
        layout(form);

        root.findViewById(R.id.address_save).performClick();
        await(() -> edit.isFinishing());
        JSONObject saved = ((JSONArray) server.data("assistant.addresses")).getJSONObject(0);
        assertEquals(NUMBER, saved.getString("mobile"));
        JSONObject address = saved.getJSONObject("address");
        assertEquals("王先生", address.getString("contact_name"));
        assertEquals("北京", address.getString("city"));
        assertEquals("望京大厦", address.getString("building"));
        assertEquals("阜通东大街1号", address.getString("building_address"));
        JSONObject position = address.getJSONArray("position").getJSONObject(0);
        assertEquals("前台", position.getString("name"));
        assertTrue(position.getBoolean("express"));

        PhoneAddressActivity again = Robolectric.buildActivity(PhoneAddressActivity.class).setup().get();
        final RecyclerView addresses = findRecycler(again.findViewById(R.id.fl_fragment));
        await(() -> addresses.getAdapter() != null && addresses.getAdapter().getItemCount() == 2);
        layout(addresses);
        assertEquals("前台", ((TextView) addresses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.kd_address)).getText().toString());
    }

    @Test
    public void anEditIsGivenUpOffline() {
        PhoneAddressPositionActivity edit = Robolectric.buildActivity(PhoneAddressPositionActivity.class).setup().get();
        final RecyclerView form = findRecycler(edit.findViewById(R.id.fl_fragment));
        await(() -> form.getAdapter() != null && form.getAdapter().getItemCount() == 3);
        layout(form);
        ((EditText) edit.findViewById(R.id.user_name)).setText("王先生");
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) edit.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        edit.onBackPressed();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void anEditSurvivesRecreation() {
        com.sg.quaririo.model.PhoneAddressInfo info = new com.sg.quaririo.model.PhoneAddressInfo();
        info.setCity("上海");
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), PhoneAddressPositionActivity.class)
                .putExtra("phoneAddressInfo", info);
        PhoneAddressPositionActivity edit = Robolectric.buildActivity(PhoneAddressPositionActivity.class, intent).setup().recreate().get();
        final RecyclerView form = findRecycler(edit.findViewById(R.id.fl_fragment));
        await(() -> form.getAdapter() != null && form.getAdapter().getItemCount() == 3);
        layout(form);
        assertEquals("上海", ((TextView) edit.findViewById(R.id.et_city)).getText().toString());
    }

    private static RecyclerView findCityList(PhoneAddressPositionActivity edit) {
        for (android.support.v4.app.Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.sg.quaririo.ui.fragment.CityDialogFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.rv_city);
            }
        }
        return null;
    }
}
