package com.evrovan.valdatra.app.freecall;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.app.freecall.service.UCSConnectionService;
import com.sg.valdatra.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user binds a number for free calls with the code the server sends, and sees the minutes
 * left; once the free minutes are used up, calls are charged and the screen says so; a free call
 * goes from dialling to talking to hung up, and the minutes it began come off the minutes left that the
 * next call screen and the bind screen show.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeCallTest {

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void forget() {
		ReplacementServer.start().clearData();
	}

	/** Asks the server for a code from the bind form, as the user does; gives the code it sent. */
	private static String requestCode(BindNumberActivity screen, final String phone) throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		((EditText) screen.findViewById(R.id.freecall_edit_phone)).setText(phone);
		screen.findViewById(R.id.freecall_btn_validate).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return server.data("calls.code." + phone) != null;
			}
		});
		return (String) server.data("calls.code." + phone);
	}

	@Test
	public void bindingWithTheSentCodeOpensTheAccountAndShowsTheMinutesLeft() throws Exception {
		final ReplacementServer server = ReplacementServer.start();
		final String phone = "13800138000";
		server.put("calls.used." + phone, "30");
		final BindNumberActivity screen = Robolectric.buildActivity(BindNumberActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_layer_bindnumber).getVisibility());

		String code = requestCode(screen, phone);

		((EditText) screen.findViewById(R.id.freecall_edit_validate)).setText(code.equals("000000") ? "000001" : "000000");
		screen.findViewById(R.id.freecall_btn_bindphone).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("绑定失败，请稍后重试。", ShadowToast.getTextOfLatestToast());
		assertFalse(FreeCallManager.getInstance().isBound());

		((EditText) screen.findViewById(R.id.freecall_edit_validate)).setText(code);
		screen.findViewById(R.id.freecall_btn_bindphone).performClick();
		final TextView left = (TextView) screen.findViewById(R.id.freecall_timeleave_used);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "70".equals(left.getText().toString());
			}
		});

		assertTrue(FreeCallManager.getInstance().isBound());
		assertEquals("fc" + phone, FreeCallManager.getInstance().getClientId());
		assertEquals(phone, FreeCallManager.getInstance().getOwnNumber());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_layer_timeleave).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_binder_success).getVisibility());
		assertEquals("70", left.getText().toString());
	}

	@Test
	public void aNumberWithItsFreeMinutesUsedUpIsToldCallsAreCharged() throws Exception {
		final String phone = "13900139000";
		ReplacementServer.start().put("calls.used." + phone, "100");
		final BindNumberActivity screen = Robolectric.buildActivity(BindNumberActivity.class).setup().get();

		((EditText) screen.findViewById(R.id.freecall_edit_validate)).setText(requestCode(screen, phone));
		screen.findViewById(R.id.freecall_btn_bindphone).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof InsufficientBalanceDialog;
			}
		});

		assertTrue(FreeCallManager.getInstance().isBound());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_layer_registered).getVisibility());
	}

	@Test
	public void aFreeCallRingsIsAnsweredHangsUpAndUsesItsMinutes() throws Exception {
		final String phone = "13700137000";
		final ReplacementServer server = ReplacementServer.start();
		server.put("calls.used." + phone, "40");
		BindNumberActivity bind = Robolectric.buildActivity(BindNumberActivity.class).setup().get();
		((EditText) bind.findViewById(R.id.freecall_edit_validate)).setText(requestCode(bind, phone));
		bind.findViewById(R.id.freecall_btn_bindphone).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return FreeCallManager.getInstance().isBound();
			}
		});

		Application app = RuntimeEnvironment.getApplication();
		final AudioCallConverseActivity screen = Robolectric.buildActivity(AudioCallConverseActivity.class,
				new Intent(app, AudioCallConverseActivity.class).putExtra("phoneNumber", "10086")).setup().get();
		final TextView state = (TextView) screen.findViewById(R.id.freecall_converse_top_callstate_text);
		assertEquals("呼叫中...", state.getText().toString());
		// Android creates the connection service that the call screen starts; Robolectric is told to.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UCSConnectionService.class.getName(), started.getComponent().getClassName());
		ServiceController<UCSConnectionService> service = Robolectric.buildService(UCSConnectionService.class, started).create();
		try {
			await(new Callable<Boolean>() {
				public Boolean call() {
					return screen.findViewById(R.id.freecall_converse_timeleave).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_converse_oper_hangup).getVisibility());
			assertEquals(60, screen.freeTime);

			// a talk of a minute and a second begins two minutes
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			screen.findViewById(R.id.freecall_converse_oper_hangup).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("通话结束", state.getText().toString());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_converse_oper_retry_freecall).getVisibility());
		} finally {
			service.destroy();
		}
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "42".equals(server.data("calls.used." + phone));
			}
		});
		// a call screen opened now counts from the minutes left after that call, as the bind screen does
		final AudioCallConverseActivity next = Robolectric.buildActivity(AudioCallConverseActivity.class,
				new Intent(app, AudioCallConverseActivity.class).putExtra("phoneNumber", "10086")).setup().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return next.freeTime == 58;
			}
		});
		assertEquals(58, next.freeTime);
		final TextView left = (TextView) Robolectric.buildActivity(BindNumberActivity.class).setup().get()
				.findViewById(R.id.freecall_timeleave_used);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return "58".equals(left.getText().toString());
			}
		});
		assertEquals("58", left.getText().toString());
	}

	@Test
	public void aCodeSentBeforeBindsWithoutAskingAgain() throws Exception {
		final String phone = "13600136000";
		ReplacementServer.start().put("calls.used." + phone, "37");
		String code = requestCode(Robolectric.buildActivity(BindNumberActivity.class).setup().get(), phone);
		final BindNumberActivity screen = Robolectric.buildActivity(BindNumberActivity.class).setup().get();

		((EditText) screen.findViewById(R.id.freecall_edit_phone)).setText(phone);
		((EditText) screen.findViewById(R.id.freecall_edit_validate)).setText(code);
		screen.findViewById(R.id.freecall_btn_bindphone).performClick();
		final View form = screen.findViewById(R.id.freecall_layer_bindnumber);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return form.getVisibility() == View.GONE;
			}
		});

		assertEquals(View.GONE, form.getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_layer_timeleave).getVisibility());
		assertEquals("63", ((TextView) screen.findViewById(R.id.freecall_timeleave_used)).getText().toString());
	}

	@Test
	public void anAnsweredIncomingFreeCallTalksOnItsMinutesLeft() {
		FreeCallManager.getInstance().setUsedTime("40");
		FreeCallManager.getInstance().setBound(true);
		Application app = RuntimeEnvironment.getApplication();
		AudioCallConverseActivity screen = Robolectric.buildActivity(AudioCallConverseActivity.class,
				new Intent(app, AudioCallConverseActivity.class).putExtra("phoneNumber", "10086").putExtra("inCall", true)).setup().get();
		assertEquals("来电...", ((TextView) screen.findViewById(R.id.freecall_converse_top_callstate_text)).getText().toString());

		app.sendBroadcast(new Intent("com.lanlevio.answer"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("通话 10086", ((TextView) screen.findViewById(R.id.freecall_converse_top_callstate_text)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.freecall_converse_oper_hangup).getVisibility());
	}
}
