package com.sg.valdatra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evrovan.valdatra.core.broadcast.Broadcaster;
import com.evrovan.valdatra.core.event.EventBus;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.task.BlockService;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ValdatraApplicationTest {

	@Test
	public void startUpFillsTheLocatorBeforeAnyScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ValdatraApplication);
		ServiceLocator locator = ServiceLocator.getInstance();
		assertSame(RuntimeEnvironment.getApplication(), locator.getContext());
		TaskExecutor executor = locator.getService(TaskExecutor.class);
		assertSame(executor, locator.get(TaskManager.class));
		assertSame(executor, locator.resolve(BlockService.class));
		assertNull(locator.getService(ValdatraApplicationTest.class));
		assertTrue(locator.getDataDir().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
	}

	@Test
	public void settingsOutliveTheCallThatPutsThemAndCanBeRemoved() {
		KeyValueStore store = ServiceLocator.getInstance().getService(KeyValueStore.class);
		store.putLong("key_time_in_call_ring", 42L);
		store.putString("install_finish_pingBack_url", "http://127.0.0.1/ping");
		assertEquals(42L, store.getLong("key_time_in_call_ring", 0L));
		assertEquals("http://127.0.0.1/ping", store.getString("install_finish_pingBack_url", ""));
		assertTrue(store.remove("key_time_in_call_ring"));
		assertEquals(7L, store.getLong("key_time_in_call_ring", 7L));
	}

	@Test
	public void whatIsPostedOnTheEventBusReachesBroadcastReceivers() {
		final List<String> got = new ArrayList<String>();
		ServiceLocator locator = ServiceLocator.getInstance();
		locator.getService(Broadcaster.class).register(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent.getAction());
			}
		}, new IntentFilter("notify_call_log_refresh"));
		locator.getService(EventBus.class).post(new Intent("notify_call_log_refresh"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}
}
