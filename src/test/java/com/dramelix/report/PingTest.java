package com.dramelix.report;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SMS part's usage reports: when the connection comes, the scheduler that the Application hands the
 * network changes to sends the alive ping and the KPI ping, with the counted events, to the ping server.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {
	private static ReplacementServer server;

	@BeforeClass
	public static void startServer() {
		server = ReplacementServer.start();
	}

	@SuppressWarnings("unchecked")
	private static String kinds(int from) {
		List<Map<String, String>> pings = (List<Map<String, String>>) server.data("sms.pings");
		StringBuilder kinds = new StringBuilder();
		for (int i = from; pings != null && i < pings.size(); i++) {
			kinds.append(pings.get(i).get("kind")).append(' ');
		}
		return kinds.toString().trim();
	}

	@Test
	public void aConnectionSendsTheAliveAndKpiPings() throws Exception {
		List<?> before = (List<?>) server.data("sms.pings");
		int from = before == null ? 0 : before.size();
		KpiManager.getInstance().removeKpiAsync("b93");
		Thread.sleep(200);

		ServiceLocator.getInstance().getService(NetworkMonitor.class).checkNetwork(false);
		for (int i = 0; i < 50 && kinds(from).split(" ").length < 2; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		assertEquals("alive kpi", kinds(from));
		@SuppressWarnings("unchecked")
		Map<String, String> kpi = ((List<Map<String, String>>) server.data("sms.pings")).get(from + 1);
		assertTrue(kpi.toString(), "1".equals(kpi.get("b93")));
	}
}
