package com.evrovan.valdatra.core.http;

import com.evrovan.valdatra.core.util.codec.Codec;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.URI;

/** Plain GET requests, as the update check and the ad pings make them; HttpClient2 serves them. */
public interface HttpService {

	String fetchString(URI uri, Codec decoder) throws IOException;

	HttpResponse execute(URI uri) throws IOException;

	void send(URI uri, ResponseHandler handler) throws IOException;
}
