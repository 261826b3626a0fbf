package com.evrovan.valdatra.core.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

/** Runs a prepared request with a timeout in milliseconds; HttpClient2 serves it. */
public interface HttpExecutor {

	HttpResponse execute(HttpUriRequest request, int timeout) throws IOException;
}
