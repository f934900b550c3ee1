/*
 * Logs push broadcasts under TAG, by action: a received message with its extra, a command result
 * with its error or OK, and a notification click. Any other action is ignored.
 */
package com.zaldavo.vrlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {
	
	public static final String TAG = "ixintui_demo";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.ixintui.action.MESSAGE")) {
			String message = intent.getStringExtra("com.ixintui.MESSAGE");
			String addition = intent.getStringExtra("com.ixintui.ADDITION");
			
			Log.d(TAG,"message received, msg is: "+ message +"extra: " + addition);
		}else if (action.equals("com.ixintui.action.RESULT")) {
			String result_command = intent.getStringExtra("com.ixintui.COMMAND");
			int code = intent.getIntExtra("com.ixintui.CODE",0);
			// A code of 0, which is also the default when the extra is missing, counts as success.
			// Any other code logs the ERROR extra.
			if (code != 0) {
				String msg = intent.getStringExtra("com.ixintui.ERROR");
				Log.d(TAG,"command is: "+result_command+" result error: " + msg);
			}else {
				Log.d(TAG,"command is: "+result_command+"result OK");
			}
			// The addition extra is logged only when present.
			String addition = intent.getStringExtra("com.ixintui.ADDITION");
			if (addition != null) {				
				Log.d(TAG, "result extra: " + addition);
			}
		}else if (action.equals("com.ixintui.action.notification.CLICK")) {
			String message = intent.getStringExtra("com.ixintui.MESSAGE");
			Log.d(TAG, "notification click received, msg is: "+ message);
		}
	}
}
