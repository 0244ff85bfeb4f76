/* Stand-in for Google's GCM client library, which no registry serves; Google's push service can't be had here.
 * register issues a fresh random registration id and hands it to the app's GCMIntentService, as the service would. */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

	public static void register(Context context, String... senderIds) {
		context.startService(new Intent().setClassName(context, context.getPackageName() + ".GCMIntentService")
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}
}
