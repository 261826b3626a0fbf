/*
 * Callback given each request URI together with its non-empty decoded text response.
 */
package com.evrovan.valdatra.core.http;

import java.net.URI;

public interface ResponseListener {
	void onResponse(URI uri, String response);
}
