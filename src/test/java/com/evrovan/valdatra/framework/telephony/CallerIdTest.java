package com.evrovan.valdatra.framework.telephony;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HashUtil;
import com.evrovan.valdatra.framework.download.ResourceDownloader;
import com.evrovan.valdatra.framework.mark.CallLogListener;
import com.evrovan.valdatra.framework.mark.CallLogManager;
import com.evrovan.valdatra.framework.mark.CallLogState;
import com.evrovan.valdatra.framework.refresh.record.RecordCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoCache;
import com.evrovan.valdatra.framework.telephony.callstore.CallInfoLookup;
import com.evrovan.valdatra.framework.telephony.model.CallerInfo;
import com.evrovan.valdatra.framework.telephony.model.CountCallerInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.ReplacementServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Caller ID (a number looked up on the server, then answered from the cache, a landline
 * under its whole number) and the mark
 * rules (a mark sent to the server, kept, and shown before the server is asked; one the
 * server refuses kept unsent, then sent in the batch), through the services the Application registers.
 */
@RunWith(RobolectricTestRunner.class)
public class CallerIdTest {
	private static ReplacementServer server;
	private final ServiceLocator locator = ServiceLocator.getInstance();

	@BeforeClass
	public static void serve() {
		server = ReplacementServer.start();
	}

	@Before
	public void forget() {
		server.clearData();
	}

	@Test
	public void anUnknownCallerIsAskedOfTheServerThenAnsweredFromTheCache() throws Exception {
		server.put("framework.caller.13800138000",
				new JSONObject().put("status", 0).put("type", 2).put("name", "快递").put("count", 12));
		CallInfoCache callerId = locator.getService(CallInfoCache.class);

		CallerInfo info = callerId.getHandleByNumber("+86 138 0013 8000", 0);
		assertTrue(info instanceof CountCallerInfo);
		assertEquals("12人标记为快递", info.toString());

		server.clearData();
		assertEquals("12人标记为快递", callerId.getHandleByNumber("13800138000", 0).toString());
		assertNull(callerId.getHandleByNumber("13900139000", 0));

		// One local number in two cities: each is asked and kept with its area code.
		server.put("framework.caller.02168881234",
				new JSONObject().put("status", 0).put("type", 2).put("name", "快递").put("count", 5));
		server.put("framework.caller.01068881234",
				new JSONObject().put("status", 0).put("type", 2).put("name", "诈骗").put("count", 7));
		assertEquals("5人标记为快递", callerId.getHandleByNumber("021-68881234", 0).toString());
		assertEquals("7人标记为诈骗", callerId.getHandleByNumber("010-68881234", 0).toString());
	}

	/** The official numbers the server sends as the connection comes after the start (label, number, detail) name their callers. */
	@Test
	public void anOfficialNumberDownloadedAfterTheStartNamesItsCaller() throws Exception {
		server.put("framework.data.official_tel", new Object[] {"2", "中国工商银行\t95588\t客服热线\n".getBytes("UTF-8")});
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		RecordCache officialNumbers = locator.getService(CallInfoLookup.class);
		for (int i = 0; i < 400 && !"2".equals(officialNumbers.getRecord().getAmount()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("中国工商银行", locator.getService(CallInfoCache.class).getHandleByNumber("95588", 0).toString());
	}

	/** A data file left from an older, bigger version is downloaded anew from its start. */
	@Test
	public void aLeftoverDataFileLargerThanTheNewOneIsDownloadedAnew() throws Exception {
		byte[] data = "中国工商银行\t95588\t客服热线\n".getBytes("UTF-8");
		server.put("framework.data.official_tel", new Object[] {"3", data});
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "official_tel_data");
		Files.write(file.toPath(), "中国工商银行\t95588\t客服热线\n中国建设银行\t95533\t客服热线\n".getBytes("UTF-8"));
		byte[] ends = new byte[data.length * 2];
		System.arraycopy(data, 0, ends, 0, data.length);
		System.arraycopy(data, 0, ends, data.length, data.length);
		JSONObject update = new JSONObject().put("url", server.baseUrl() + "/dataFile/official_tel").put("size", data.length)
				.put("date", 1700000000L).put("version", "3").put("md5", HashUtil.md5(ends)).put("file", "");

		assertNotNull(new ResourceDownloader().parseResource("official_tel", file.getPath(), update));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aMarkIsSentKeptAndShownBeforeTheServerIsAsked() throws Exception {
		CallLogManager marks = locator.getService(CallLogManager.class);
		Answer answer = new Answer();
		marks.addRecord("137-0013-7000", "快递", -1, false, 1, "1700000000", "1700000000", "30", answer, 0);

		assertEquals(1, answer.await().state.getMissed());
		assertEquals("快递", marks.findGroup(lookup("13700137000")).getTag());
		CallerInfo shown = locator.getService(CallInfoCache.class).getHandleByNumber("13700137000", 0);
		assertEquals("快递", ((CountCallerInfo) shown).getMarkLabel());
	}

	@Test
	public void aMarkTheServerRefusesIsKeptUnsent() throws Exception {
		CallLogManager marks = locator.getService(CallLogManager.class);
		Answer answer = new Answer();
		marks.addRecord("13600136000", "", -1, false, 1, "1700000000", "1700000000", "30", answer, 0);

		assertEquals(Integer.valueOf(-2), answer.await().count);
		assertTrue(marks.containsNumber("13600136000"));
		assertFalse(marks.findGroup(lookup("13600136000")).isValid());
		// the marks kept unsent go to the server in one batch as the connection comes
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		for (int i = 0; i < 200 && !marks.findGroup(lookup("13600136000")).isValid(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(marks.findGroup(lookup("13600136000")).isValid());
	}

	private PhoneNumberInfo lookup(String number) {
		return locator.getService(NumberLookup.class).lookupByNumber(number);
	}

	/** What the mark service tells its listener. */
	private static class Answer implements CallLogListener {
		CallLogState state;
		Integer count;

		@Override
		public void onStatusChanged(PhoneNumberInfo number, CallLogState status) {
			state = status;
		}

		@Override
		public void onCountChanged(PhoneNumberInfo number, int cnt) {
			count = cnt;
		}

		Answer await() throws InterruptedException {
			for (int i = 0; i < 200 && state == null && count == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			return this;
		}
	}
}
