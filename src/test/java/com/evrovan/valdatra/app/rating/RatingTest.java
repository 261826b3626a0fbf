package com.evrovan.valdatra.app.rating;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrovan.valdatra.app.phone.PhoneCallHelper2;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.n.RatingRecord;
import com.evrovan.valdatra.framework.n.RatingService;
import com.evrovan.valdatra.framework.telephony.CallStateStore;
import com.sg.valdatra.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private static final String NUMBER = "01088886666";

	@BeforeClass
	public static void startServer() {
		// the Application names the report request once, on the server running when it is created
		ReplacementServer.start().clearData();
	}

	/** The end of a call with NUMBER, a business the caller-ID card offered to rate, as the call listeners see it. */
	private static Intent callEnds(boolean answered) {
		RatingReporter.saveRatingState(NUMBER, 7, true, "商家");
		CallStateStore.getInstance().setTimeInCallHookoff(answered ? System.currentTimeMillis() : 0);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started before this call's end
		}
		new RatingPrompter().setCaption(NUMBER);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void anAnsweredCallWithABusinessAsksForARatingThatTheNumbersRatingsScreenShows() throws Exception {
		Intent prompt = callEnds(true);
		assertEquals(RatingActivity.class.getName(), prompt.getComponent().getClassName());

		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, prompt).setup().get();
		ShadowActivity.IntentForResult dialog = shadowOf(rating).getNextStartedActivityForResult();
		assertEquals(ConfirmDialogCommon.class.getName(), dialog.intent.getComponent().getClassName());
		assertEquals(2, dialog.intent.getIntExtra("key_dialog_style", 0));

		ConfirmDialogCommon stars = Robolectric.buildActivity(ConfirmDialogCommon.class, dialog.intent).setup().get();
		((RatingBar) stars.findViewById(R.id.confirm_dilog_rating_bar)).setRating(4f);
		((EditText) stars.findViewById(R.id.confirm_dilog_rating_comments)).setText("服务好");
		stars.findViewById(R.id.confirm_dilog_ok).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		shadowOf(rating).receiveResult(dialog.intent, shadowOf(stars).getResultCode(), shadowOf(stars).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		RatingService service = ServiceLocator.getInstance().getService(RatingService.class);
		RatingRecord kept = service.getRating(PhoneCallHelper2.getNumberLocation(NUMBER));
		assertEquals(7, kept.getBrandId());
		assertEquals(4f, kept.getRating(), 0.001f);
		assertEquals("服务好", kept.getAssessment());
		assertEquals("感谢你的评价！", ShadowToast.getTextOfLatestToast());
		assertTrue(rating.isFinishing());

		// The rating goes to the server as a report; the number's ratings screen then shows it.
		for (int i = 0; i < 300 && ReplacementServer.get().data("calls.reports") == null; i++) {
			Thread.sleep(10);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingDetailActivity.class)
				.putExtra("INTENTS_NUMBER", NUMBER);
		RatingDetailActivity detail = Robolectric.buildActivity(RatingDetailActivity.class, intent).setup().get();
		ListView comments = (ListView) detail.findViewById(R.id.comments_list);
		for (int i = 0; i < 300 && comments.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, comments.getAdapter().getCount());
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("服务好", ((TextView) comment.findViewById(R.id.rator_comment)).getText().toString());
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.avg_rating)).getRating(), 0.01f);
	}

	@Test
	public void aNumberIsAskedOnceADayAndOnlyAfterAnAnsweredCall() {
		assertNull(callEnds(false));
		Intent prompt = callEnds(true);
		// Dismissing the dialog keeps nothing, but the number was asked today.
		RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, prompt).setup().get();
		ShadowActivity.IntentForResult dialog = shadowOf(rating).getNextStartedActivityForResult();
		shadowOf(rating).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtra("key_confirm_result", false));
		RatingService service = ServiceLocator.getInstance().getService(RatingService.class);
		assertNull(service.getRating(PhoneCallHelper2.getNumberLocation(NUMBER)));

		assertNull(callEnds(true));
	}
}
