package com.evrovan.valdatra.app.mark.detail;

import com.evrovan.valdatra.app.mark.phonelist.MarkItem;
import com.evrovan.valdatra.app.mark.phonelist.MissCallGroup;
import com.evrovan.valdatra.app.mark.phonelist.PhoneListParser;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The helps the user's marks have given: each number the user marked that then called someone who
 * saw the mark, with its tag and when. The server sends them a page at a time (request helpDetail,
 * a page as userMarkDetail's: "timestamp" names the next page, -1 after the last; "marks" holds
 * num, tag and marktime); the pages read so far stay here.
 */
public class HelpRepository {
	private static final HelpRepository instance = new HelpRepository();

	private final List<MarkItem> helpList = new ArrayList<MarkItem>();
	private long nextPage = -1L;

	public static HelpRepository getInstance() {
		return instance;
	}

	public List<MarkItem> getHelpList() {
		return helpList;
	}

	public synchronized List<MarkItem> copyHelpList() {
		return new ArrayList<MarkItem>(helpList);
	}

	public synchronized boolean hasMore() {
		return nextPage != -1L;
	}

	/** Reads the first page (replacing what is held) or the next one; false when none came. */
	public synchronized boolean load(boolean next) throws IOException {
		RequestBuilder request = new RequestBuilder(RequestRegistry.getInstance().getItem("helpDetail").getUrl());
		if (next && nextPage != -1L) {
			request.appendParam("token", nextPage);
		}
		String text = ServiceLocator.getInstance().getService(HttpClient2.class)
				.getTextDefault(request.build());
		MissCallGroup page = text == null ? null : PhoneListParser.parse(text);
		if (page == null) {
			return false;
		}
		if (!next) {
			helpList.clear();
		}
		helpList.addAll(page.getRecords());
		nextPage = page.getTimestamp();
		return true;
	}
}
