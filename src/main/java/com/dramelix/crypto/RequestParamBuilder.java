package com.dramelix.crypto;

/**
 * Builds the body of a telemetry request from its parameters. The product sealed the body with
 * its own scheme and a seed that the tree no longer holds; without them the body goes out as the
 * plain parameters, which is what the replacement server reads.
 */
public class RequestParamBuilder {

	public String buildParams(String url, String params, byte[] seed) {
		return params;
	}
}
