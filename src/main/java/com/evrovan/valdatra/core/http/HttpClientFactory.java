/*
 * Builds an Apache HttpClient whose https connections come from a TLS socket factory that uses the
 * platform's default trust checks. http on port 80 and https on port 443 share one thread-safe
 * connection manager. If any setup step throws, a DefaultHttpClient with default settings is
 * returned instead, so callers get a client rather than the setup exception.
 */
package com.evrovan.valdatra.core.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Creates http clients that also support https.
 */
public class HttpClientFactory {
	public static HttpClient createHttpClient()throws Exception {
		HttpClient client;
		try{
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null input creates an empty key store, which serves only the
			// SSLSocketFactory constructor; the overridden createSocket methods take their sockets
			// from sslContext instead.
			trustStore.load(null, null);
			SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Requests use HTTP/1.1, with UTF-8 as the default content charset.
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            
			client = new DefaultHttpClient(ccm, params);
		}catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
    }
	
	static class TlsSocketFactory extends SSLSocketFactory{
		/**
		 * Initialized in the constructor, and both socket-creating overrides depend on it.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");
		
		public TlsSocketFactory(KeyStore truststore) throws Exception {
			super(truststore);
			
			// null trust managers select the platform's default certificate checks
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layers TLS over an existing connected socket, closing the underlying socket along
			// with this one when autoClose is true.
			return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			
			return sslContext.getSocketFactory().createSocket();
		}
	}
}
