/*
 * Empty implementation of the callback whose onResponse ignores both arguments.
 */
package com.evrovan.upd.alex.httprequest.core;

public class HttpRequestCallbackImpl implements HttpRequestCallback {

	@Override
	public void onResponse(int statusCode, String entity) {
	}

}
