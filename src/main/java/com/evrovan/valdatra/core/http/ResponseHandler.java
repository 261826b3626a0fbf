package com.evrovan.valdatra.core.http;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/** What HttpService.send does with the answer; this one reads it to the end and drops it. */
public class ResponseHandler {

	public void handle(HttpResponse response) throws IOException {
		EntityUtils.consume(response.getEntity());
	}
}
