/*
 * Stores the push registration id in CordovaApp.regId, then posts it to the configured server; any
 * failure is only logged.
 */
package com.dormebex.vtvnow;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CordovaApp.regId = registrationId;
		try {
			HttpURLConnection conection = (HttpURLConnection) new URL(Config.YOUR_SERVER_URL).openConnection();
			conection.setDoOutput(true);
			// setDoOutput makes this a POST whose body is regId= plus the URL-encoded id;
			// getResponseCode sends it and waits for the reply.
			conection.getOutputStream().write(("regId=" + URLEncoder.encode(registrationId, "UTF-8")).getBytes());
			Log.d("BB Push Register: ", "" + conection.getResponseCode());
			conection.disconnect();
		} catch (Exception e) {
			Log.e("BB Push Register Error: ", "" + e.getMessage());
		}
	}
}
