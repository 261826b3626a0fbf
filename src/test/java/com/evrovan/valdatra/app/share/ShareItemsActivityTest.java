package com.evrovan.valdatra.app.share;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sg.valdatra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareItemsActivityTest {

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The picker's cells in order: WeChat, timeline, QZone, QQ, Weibo, SMS, then padding. */
	private static ShareItemView cell(ShareItemsActivity activity, int index) {
		TableLayout table = (TableLayout) activity.findViewById(R.id.share_container);
		return (ShareItemView) ((TableRow) table.getChildAt(index / 4)).getChildAt(index % 4);
	}

	@Test
	public void theSmsCellOpensTheComposerWithTheSmsTextOfTheShare() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareItemsActivity.class);
		intent.putExtra("SHARABLE_DATA", new SharableData("t", "the general text", "", "http://numbers.example/"));
		intent.putExtra("SHARABLE_DATA_SMS", new SharableData("t", "sms text 10086", "", "http://numbers.example/"));
		// Android opens only a declared screen.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		ShareItemsActivity activity = Robolectric.buildActivity(ShareItemsActivity.class, intent).setup().get();

		TableLayout table = (TableLayout) activity.findViewById(R.id.share_container);
		assertEquals(2, table.getChildCount());
		tap(cell(activity, 5).findViewById(R.id.share_weibo_bg));

		Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("smsto:", sent.getDataString());
		assertEquals("sms text 10086", sent.getStringExtra("sms_body"));
	}

	@Test
	public void aPaddingCellSharesNothingAndAResultClosesThePicker() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareItemsActivity.class);
		intent.putExtra("SHARABLE_DATA", new SharableData("t", "text", "", "http://numbers.example/"));
		ShareItemsActivity activity = Robolectric.buildActivity(ShareItemsActivity.class, intent).setup().get();

		tap(cell(activity, 6));
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

		// The SMS cell falls back to the general data when the SMS extra is missing.
		tap(cell(activity, 5).findViewById(R.id.share_weibo_bg));
		Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("text", sent.getStringExtra("sms_body"));
		shadowOf(activity).receiveResult(sent, android.app.Activity.RESULT_OK, null);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(activity.isFinishing());
	}
}
