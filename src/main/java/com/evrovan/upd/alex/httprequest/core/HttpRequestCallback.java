/*
 * Single-method callback that receives an integer status code and a string result.
 */
package com.evrovan.upd.alex.httprequest.core;

public interface HttpRequestCallback {
	public void onResponse(int statusCode, String entity);
}
