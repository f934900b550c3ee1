/*
 * A broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package com.zaldavo.vrlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
