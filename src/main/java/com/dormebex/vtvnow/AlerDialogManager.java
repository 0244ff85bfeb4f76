/*
 * Shows a dialog with a title and message and a single OK button that only dismisses it.
 */
package com.dormebex.vtvnow;

import android.app.AlertDialog;
import android.content.Context;

public class AlerDialogManager {

	public void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
