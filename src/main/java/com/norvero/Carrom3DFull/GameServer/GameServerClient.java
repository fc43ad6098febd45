package com.norvero.Carrom3DFull.GameServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.norvero.Carrom3DFull.Settings.Settings;

/**
 * Client of the game server at Settings.gameServerURL, spoken to over HTTP through
 * HttpClientFactory.
 */
public class GameServerClient
{
	/** The latest version the server offers: null or "" when it gave none. */
	public static String versionName = null;

	/**
	 * Asks the server for the latest version and keeps it in versionName. Blocks: callers run it
	 * off the UI thread.
	 */
	public static void GetLatestVersion()
	{
		versionName = null;
		try
		{
			HttpResponse response = HttpClientFactory.getThreadSafeClient().execute(new HttpGet(Settings.gameServerURL + "version"));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
			if (response.getStatusLine().getStatusCode() == 200)
				versionName = body;
		}
		catch (Exception e)
		{
		}
	}
}
