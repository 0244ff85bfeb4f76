/* Stand-in for Google's GCM client library: hands the registration id that it is given to onRegistered. */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onRegistered(this, intent.getStringExtra("registration_id"));
	}

	protected abstract void onRegistered(Context context, String registrationId);
}
