package com.dormebex.vtvnow;

import android.content.Context;
import android.content.Intent;

public class Config {  
  public static final String AppName = "vtvnow";
  public static final String PackageCom = "com.dormebex.vtvnow";
  public static final String RootFolder = "/sdcard/Android/data/" + PackageCom + "/";
  public static final String FilesFolder = RootFolder + "files/";
  public static final String TmpFolder = RootFolder + "files/tmp/";
  
  // CONFIG FOR GCM PUSH
  public static final String TAG = "";
  public static final String DISPLAY_MESSAGE_ACTION = PackageCom + ".DISPLAY_MESSAGE";
  public static final String EXTRA_MESSAGE = "message";
  public static String YOUR_SERVER_URL = "http://192.168.12.25/push/register.php";
  
  // Google project id
  public static final String GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID"; // Place here your Google project id
  
  /**
   * Notifies UI to display a message.
   *
   * @param context application's context.
   * @param message message to be displayed.
   */
   static void displayMessage(Context context, String message) {
      Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
      intent.putExtra(EXTRA_MESSAGE, message);
      context.sendBroadcast(intent);
   }
}
