/*
 * Handles calls from Cordova JavaScript by action name: logging, starting the download task,
 * playing a sound file, setting the push registration URL, and sending the device token to page
 * script. Each action reads its argument from the first JSON object. Any exception becomes a
 * callback error and a false return.
 */
package com.dormebex.plugins;

import android.util.Log;

import com.dormebex.vtvnow.Config;
import com.dormebex.vtvnow.CordovaApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GvPluginsController extends CordovaPlugin {
	
	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		
		// Becomes false only for an unknown action or a caught exception.
		boolean result = true;
		
		try {
		
			if (action.equals("LOG")) {
	    		
				String LogMsg = data.getJSONObject(0).getString("LOG");
				Log.d("vtvnow", LogMsg);
	    		callbackContext.success(1);
	    	
			} else if (action.equals("downloadApp")) {
		    	
				Log.d("BB Plugin ",action);
				// Returns without replying, because GvDownloadApp answers the callback later in
				// onPostExecute.
				new GvDownloadApp(data, callbackContext).execute("");
				 
			} else if (action.equals("PlayTing")) {
		    	
		    	String FilePath = data.getJSONObject(0).getString("FilePath");
		    	Log.d("BB Plugin ",action);
				GvPlayer.playBeep(FilePath);
				callbackContext.success(1);
				
			} else if(action.equals("UrlRegister")){
								
				// Overwrites the static server URL for the rest of the process.
				Config.YOUR_SERVER_URL=data.getJSONObject(0).getString("UrlRegister");
				Log.d("UrlRegister","Push "+Config.YOUR_SERVER_URL);
				Log.d("UrlRegister","Push "+CordovaApp.regId);
				Log.d("BB Plugin ",action);
	    		callbackContext.success(1);

			} else if(action.equals("DeviceReady")) {
			
				Log.d("BB Plugin ",action);
				// regId is placed between single quotes inside the script text.
				CordovaApp.Main.sendJavascript("send_tokenkey('"+CordovaApp.regId+"');");
				callbackContext.success(1);
			
			} else {
	    	
				callbackContext.error("Invalid action");
				result = false;
			}
		
		} catch (Exception e) {
		
			Log.e("BBPLUGINS ERROR ", String.valueOf(e));
			callbackContext.error(e.getMessage());
			result = false;
		}
	
		return result;	    
	}
}
