/*
 * Downloads a file from a URL into the temporary folder, shows progress in a shared horizontal
 * dialog, checks its MD5 digest, and opens the package installer when the check passes. The JSON
 * constructor reads "Url" and "MD5File" from the first array element and keeps the Cordova
 * callback. onPreExecute creates the static CordovaApp.pDialog, doInBackground writes the file and
 * sets md5Matches, onProgressUpdate passes percentages to the dialog, and onPostExecute dismisses
 * it and reports success or error to the callback.
 */
package com.dormebex.plugins;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dormebex.vtvnow.AlerDialogManager;
import com.dormebex.vtvnow.Config;
import com.dormebex.vtvnow.CordovaApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GvDownloadApp extends AsyncTask<String, String, String> {

	private String Url = "";
	/**
	 * -1 means the length is unknown, the same value getContentLength returns when the server
	 * sends none.
	 */
	private long lenghtOfFile = -1;
	private String FileName = "download.apk";
	private String MD5String = "";
	/**
	 * Only doInBackground sets this, so if the download throws it stays false and onPostExecute
	 * takes the error branch.
	 */
	private boolean md5Matches = false;
	private CallbackContext callbackContext;
	
	/**
	 * This constructor leaves callbackContext null, so no result is reported, and MD5String stays
	 * empty, so any digest is accepted.
	 */
	public GvDownloadApp(String __Url) {
		
		try {
			Url = __Url;
			Log.d("BB Download App Url: ", Url);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * A missing key is swallowed: without "MD5File" any digest passes, and without "Url" new
	 * URL("") throws later and is only logged.
	 */
	public GvDownloadApp(JSONArray data, CallbackContext callbackContext) {
		
		this.callbackContext = callbackContext;
		try {
			JSONObject jsonobj = data.getJSONObject(0);
			Url = jsonobj.getString("Url");
			MD5String = jsonobj.getString("MD5File");
			Log.d("BB Download App Url: ", Url);
		} catch (JSONException e) { } 
	}
	
  	@Override
    protected void onPreExecute() {
        // Max 100 matches the percentages published from doInBackground.
        CordovaApp.pDialog = new ProgressDialog(CordovaApp.Main);
        CordovaApp.pDialog.setProgress(0);
        CordovaApp.pDialog.setMessage("Đang tải xuống...");
        CordovaApp.pDialog.setIndeterminate(false);
        CordovaApp.pDialog.setMax(100);
        CordovaApp.pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so it stays up until onPostExecute dismisses it.
        CordovaApp.pDialog.setCancelable(false);
        CordovaApp.pDialog.show();
        super.onPreExecute();
    }
    
	@Override
	protected String doInBackground(String... params) {
		try{
			
			long total = 0;
			URLConnection conection = null;
			URL _Url = new URL(Url);
			try {
				conection = _Url.openConnection();
				conection.connect();
			} catch (Exception e) {
				// doInBackground runs on a worker thread, so the toast is posted to the UI thread.
				CordovaApp.Main.runOnUiThread(() -> Toast.makeText(CordovaApp.Main, "Ngắt kết nối! Vui lòng tải lại sau", Toast.LENGTH_LONG).show());
			}
			
			if(conection != null) {
				lenghtOfFile = conection.getContentLength();
			}
			
	        // An estimated size keeps the percent division working when the real length is
	        // unknown.
	        if(lenghtOfFile == -1) { lenghtOfFile = 40000000; }
	    	conection.getContent();
	        
	        //SD CARD
	        String TmpDownload = Config.TmpFolder + FileName;
	        Log.d("BB Download App Folder: ", TmpDownload);
	       
	        // The file is fetched through a second request with openStream, and the streams close
	        // when the block ends.
	        try (InputStream input = new BufferedInputStream(_Url.openStream(), 8192);
	        		OutputStream output = new FileOutputStream(TmpDownload)) {
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        byte data[] = new byte[1024];
	        
		        // Each chunk of up to 1024 bytes goes to both the file and the digest.
		        int count = input.read(data); 
	        
		        while(count != -1) {
		        	total += count;
		        	// For example, 500000 bytes read of 2000000 gives 25.
		        	int percent = (int) (total * 100 / lenghtOfFile);
		            output.write(data, 0, count);            
		            md.update(data, 0, count);
		            publishProgress(""+percent);
		            count = input.read(data);
		        }
	        
		        output.flush();
		        output.close();
		        input.close();
	        
		        // BigInteger drops leading zeros, so %032x pads the hex digest back to 32
		        // characters.
		        String fileMd5 = String.format("%032x", new BigInteger(1, md.digest()));
		        String expectedMd5 = MD5String == null ? "" : MD5String.trim();
		        // An empty expected value skips the check, and the comparison ignores case.
		        md5Matches = expectedMd5.length() == 0 || fileMd5.equalsIgnoreCase(expectedMd5);
		        if (!md5Matches) {
		        	Log.e("BB Download App Error: ", "MD5 mismatch");
		        	new File(TmpDownload).delete();
		        }
	        }
	        
	        // Fill the progress bar up to the (possibly estimated) total length
	        while(total < lenghtOfFile) {
	        	total += 512;
	        	// If the estimate of 40000000 was used but only 10000000 bytes arrived, this loop
	        	// publishes 25 up to 100.
	        	int percent = (int) (total * 100 / lenghtOfFile);
	        	publishProgress(""+percent);
	        }
	        
			// Keeps the full bar on screen briefly before onPostExecute dismisses it.
			Thread.sleep(1000);
			return null;
		} catch (Exception e) {
			Log.e("BB Download App Error: ", String.valueOf(e));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(String... progress) {
       CordovaApp.pDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected void onPostExecute(String file_url) {
		CordovaApp.pDialog.dismiss();
		File apkFile = new File(Config.TmpFolder + FileName);
		
		// FileName is always "download.apk", so the outcome depends on md5Matches alone.
		if(md5Matches && FileName.contains(".apk")) {
			Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.fromFile(apkFile));
			// Replaces the intent's data with the same URI and adds the package-archive MIME type.
			intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CordovaApp.Main.startActivity(intent);
			// Reports 1 once the installer is launched, and the else branch reports 0.
			if (callbackContext != null) callbackContext.success(1);
		} else {
			new AlerDialogManager().showAlertDialog(CordovaApp.Main, "Thông báo", "Lỗi đường truyền vui lòng tải lại sau");	
			if (callbackContext != null) callbackContext.error(0);
		}
	}
}
