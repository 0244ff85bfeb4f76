/*
 * Main Cordova activity: on creation it publishes itself through the static Main field, creates
 * the temporary folder, loads the launch page and requests push registration, whose id is later
 * kept in the shared static regId.
 */
package com.dormebex.vtvnow;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {

	public static CordovaApp Main;
	public static ProgressDialog pDialog;
	public static String regId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Main = this;
		new File(Config.TmpFolder).mkdirs();
		loadUrl(launchUrl);
		GCMRegistrar.register(this, Config.GOOGLE_SENDER_ID);
	}

	public void sendJavascript(String statement) {
		appView.sendJavascript(statement);
	}
}
