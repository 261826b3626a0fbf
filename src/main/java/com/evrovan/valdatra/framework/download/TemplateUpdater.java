/*
 * Fetches updates for registered records with a GET whose module parameter lists each key and
 * version, encoded by CompositeCodec. Cached files live in an updateTemp folder. After each
 * applied record, if a second LocationProvider was given, it requests that provider's URL with the
 * record key and amount and ignores the reply.
 */
package com.evrovan.valdatra.framework.download;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.io.FilePaths;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.network.CompositeCodec;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.location.LocationProvider;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class TemplateUpdater extends BaseUpdater{
	/**
	 * May be null; then onUpdateApplied sends nothing.
	 */
	private LocationProvider template;

	public TemplateUpdater(LocationProvider config, LocationProvider template,
			NetworkMonitor networkHelper, HttpClient2 requester) {
		super(config, networkHelper, requester,
				FilePaths.joinPath(ServiceLocator.getInstance().getCacheDir(),
						"updateTemp"));
		this.template = template;
	}
	
	@Override
	protected String buildPayload(List<String> keys) {
		String result = null;
		// Any failure, including a malformed URI, is printed and gives null, which BaseUpdater
		// counts as a failed run.
		try {
			result = getRequester().getTextDefault(
					new URI(buildQueryUri(keys)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private String buildQueryUri(List<String> keys) {
		AppInfo app = getConfig().getUrl();
		RequestBuilder builder = new RequestBuilder(app.getHost(),
				app.getPath(), new CompositeCodec());

		String params = buildModuleParams(keys);

		builder.addExtraParam("module", params);
		return builder.build().toString();
	}
	
	/**
	 * This builder gets no codec; encodeParam encodes the value itself.
	 */
	private String buildModuleUri(String resName, String version) {
		AppInfo app = template.getUrl();
		RequestBuilder builder = new RequestBuilder(app.getHost(),
				app.getPath());

		String params = encodeParam(resName, version);

		builder.addExtraParam("module", params);
		return builder.build().toString();
	}
	
	/**
	 * Keys "a" (version "3") and "b" (empty amount, so "1") give "a=3&b=1&" before encoding; the
	 * trailing ampersand stays.
	 */
	private String buildModuleParams(List<String> keys) {
		StringBuilder builder = new StringBuilder();
		for (String key : keys) {
			builder.append(String.format("%s=%s&", key, getVersion(key)));
		}
		String content = new CompositeCodec().encodeString(builder.toString());
		return content;
	}

	private String encodeParam(String name, String version) {
		// "a" with version "3" becomes "a=3" before encoding.
		String content = String.format("%s=%s", name,version);
		content = new CompositeCodec().encodeString(content);
		return content;
	}
	
	@Override
	protected void onUpdateApplied(SmsRecord result) {
		if(template != null){
			try {
				// The response bytes are discarded; IO and URI errors are printed only.
				getRequester().getBytes(new URI(this.buildModuleUri(result.getKey(),
						result.getAmount())));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}


}
