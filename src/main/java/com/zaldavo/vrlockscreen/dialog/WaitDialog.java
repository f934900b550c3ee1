/*
 * Spinner dialog with no title bar that shows the wait_dialog_title string as its message and
 * stays open on outside touches.
 */
package com.zaldavo.vrlockscreen.dialog;

import android.content.Context;

import com.zaldavo.vrlockscreen.R;

public class WaitDialog extends android.app.ProgressDialog {

	public WaitDialog(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setProgressStyle(STYLE_SPINNER);
		setMessage(context.getText(R.string.wait_dialog_title));
	}

	
}
