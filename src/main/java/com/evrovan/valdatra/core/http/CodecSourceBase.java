/*
 * Adds an Authorization header, "Token " plus the refresh token from the registered
 * PassportService2, before delegating to HttpClient2.execute. No header is added when no such
 * service is registered or the token is empty. Every HttpClient2 request helper goes through
 * execute, so all of them carry the header.
 */
package com.evrovan.valdatra.core.http;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

/**
 * a convenience base class
 */
public abstract class CodecSourceBase extends HttpClient2 {

	@Override
	public HttpResponse execute(HttpUriRequest request, int timeout) throws IOException {
		addAuthHeader(request);
		
		return super.execute(request, timeout);
	}

	private void addAuthHeader(HttpUriRequest request) {
		PassportService2 passportService = ServiceLocator.getInstance().get(PassportService2.class);
		if(passportService != null) {
			String user_key = passportService.getRefreshToken();
			if (!TextUtils.isEmpty(user_key)) {
				request.addHeader("Authorization", "Token " + user_key);
			}
		}
	}
}
