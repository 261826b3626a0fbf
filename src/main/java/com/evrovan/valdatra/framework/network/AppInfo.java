package com.evrovan.valdatra.framework.network;

/**
 * Where one server API answers: scheme, host (with its port, if any) and path.
 */
public class AppInfo {
	private final String scheme;
	private final String host;
	private final String path;

	public AppInfo(String scheme, String host, String path) {
		this.scheme = scheme;
		this.host = host;
		this.path = path;
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public String getPath() {
		return path;
	}

	/** The address as text: scheme://host/path. */
	@Override
	public String toString() {
		return scheme + "://" + host + path;
	}
}
