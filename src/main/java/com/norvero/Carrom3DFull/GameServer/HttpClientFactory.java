/*
 * Lazily builds one shared HTTP client backed by a thread-safe connection manager and returns that
 * same instance on every later call.
 */
package com.norvero.Carrom3DFull.GameServer;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

class HttpClientFactory 
{
	private static DefaultHttpClient client;

	public synchronized static DefaultHttpClient getThreadSafeClient() 
	{
		if (client != null)
		{
			return client;
		}
		
		// A plain client is built only to obtain default params and a scheme registry for the
		// pooled replacement.
		client = new DefaultHttpClient(new BasicHttpParams());
		
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		return client;
	}
}
