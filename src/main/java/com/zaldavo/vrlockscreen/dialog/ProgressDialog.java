/*
 * Horizontal-bar progress dialog with no title bar; a touch outside the dialog does not close it.
 */
package com.zaldavo.vrlockscreen.dialog;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {

	public ProgressDialog(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setProgressStyle(STYLE_HORIZONTAL);

	}

}
