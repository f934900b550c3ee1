/*
 * Handles battery broadcasts. It passes the level extra to the PowerIconView and shows the charge
 * icon only while the status is charging.
 */
package com.zaldavo.vrlockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.zaldavo.vrlockscreen.utils.PowerIconView;

public class BatteryReceiver extends BroadcastReceiver {

	PowerIconView batteryView;

	ImageView chargeView;

	public BatteryReceiver(PowerIconView batteryView, ImageView chargeView) {
		this.batteryView = batteryView;
		this.chargeView = chargeView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getExtras().getInt("level");
		int scale = intent.getExtras().getInt("scale");
		// With no status extra the value is -1, which is not charging, so the icon is hidden.
		int iStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		batteryView.setValue(level);
		// Full, discharging and other statuses all hide the icon; only CHARGING shows it.
		if (iStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
			chargeView.setVisibility(View.VISIBLE);
		} else {
			chargeView.setVisibility(View.GONE);
		}
	}
}
