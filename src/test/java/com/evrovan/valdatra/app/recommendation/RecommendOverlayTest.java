package com.evrovan.valdatra.app.recommendation;

import android.app.Application;
import android.content.Intent;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.phone.listener.PhoneStateTracker;
import com.evrovan.valdatra.app.search.new_main.SearchMainActivity;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.expandnumber.ExpandNumberModule;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;
import com.evrovan.valdatra.framework.refresh.record.SmsTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An outgoing call to a number the downloaded rules name opens the recommendation overlay. */
@RunWith(RobolectricTestRunner.class)
public class RecommendOverlayTest {

    /** The rules arrive as a downloaded update, as the data updater hands them to the module. */
    private static void deliverRules(String xml) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "expanded_number_download.xml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(xml.getBytes("UTF-8"));
        out.close();
        SmsTask task = new SmsTask(new SmsRecord("expanded_number"),
                new SmsRecord("expanded_number", "2", new Date()), file.getPath()) {
            @Override
            public void execute() {
            }
        };
        assertTrue(ServiceLocator.getInstance().getService(ExpandNumberModule.class).apply(task));
    }

    private static Intent call(String number) {
        new PhoneStateTracker().setCaption(number);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theOverlayOffersTheSearchHomeAndADeclinedNumberIsNotOfferedAgain() throws Exception {
        deliverRules("<rules><expand><numbers>10086,10010</numbers><toast>查话费、充话费，用生活黄页更方便</toast>"
                + "<function>1</function></expand></rules>");
        assertNull(call("13800138000"));

        Intent intent = call("10086");
        assertEquals(ExpandedRecommendActivity.class.getName(), intent.getComponent().getClassName());
        ExpandedRecommendActivity overlay = Robolectric.buildActivity(ExpandedRecommendActivity.class, intent).setup().get();
        assertEquals("查话费、充话费，用生活黄页更方便", ((TextView) overlay.findViewById(R.id.confirm_dilog_msg)).getText().toString());
        overlay.findViewById(R.id.confirm_dilog_ok).performClick();
        assertEquals(SearchMainActivity.class.getName(), shadowOf(overlay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(overlay.isFinishing());

        overlay = Robolectric.buildActivity(ExpandedRecommendActivity.class, call("10010")).setup().get();
        overlay.findViewById(R.id.confirm_dilog_cancle).performClick();
        assertTrue(overlay.isFinishing());
        assertNull(call("10010"));
    }
}
