/*
 * Builds a status bar row with battery, cellular signal and Wi-Fi signal icons inflated from a
 * layout. init finds the icons and prepares the managers, the phone-state listener and a
 * BatteryReceiver, but nothing updates until registerReceiver is called. From then on, each
 * signal-strength callback recomputes the cellular level and refreshes the Wi-Fi image, while
 * battery broadcasts go to the receiver. registerReceiver and unregisterReceiver must be called in
 * pairs, because Context.unregisterReceiver throws for a receiver that is not registered.
 */
package com.zaldavo.vrlockscreen.statusbar;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.receiver.BatteryReceiver;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.PowerIconView;
import com.yolanda.nohttp.tools.NetUtil;

public class StatusBarView extends LinearLayout {

    private PowerIconView battery;
    private ImageView batteryCharge;
    private ImageView phoneSignal;
    private ImageView wifiSignal;
    private TextView carrier_oprator;

    private BatteryReceiver batteryReceiver;
    /**
     * Kept so that registering and unregistering the battery receiver use the same context the
     * view was built with.
     */
    private Context context;

    private WifiManager wifiManager = null;
    private TelephonyManager telephonyManager;

    private MyPhoneStateListener myPhoneStateListener;

    public StatusBarView(Context context) {
        super(context);

        init(context);

    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);

    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);

    }

    /**
     * Shared by all three constructors. The layout is inflated without a parent and then added at
     * full width and content height.
     */
    private void init(Context context) {
        this.context = context;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = inflate(getContext(), R.layout.status_bar_view, null);

        battery = (PowerIconView) view.findViewById(R.id.battery_view);
        batteryCharge = (ImageView) view.findViewById(R.id.battery_charger_view);
        wifiSignal = (ImageView) view.findViewById(R.id.wifi_signal);
        phoneSignal = (ImageView) view.findViewById(R.id.signal);

        addView(view, layoutParams);

        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        if (myPhoneStateListener == null) {
            myPhoneStateListener = new MyPhoneStateListener();
        }

        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(battery, batteryCharge);
        }
    }

    /**
     * level indexes Constant.SIGNAL_RECEOUS directly, so every level computed in
     * onSignalStrengthsChanged must fall inside that array's bounds.
     */
    private void updateSignal(int level) {
        if (phoneSignal != null) {
            phoneSignal.setImageResource(Constant.SIGNAL_RECEOUS[level]);

        }
    }

    /**
     * Subscribed in registerReceiver; each callback reduces the new strength to one bar level and
     * also refreshes the Wi-Fi image.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength
                                                     signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            signalStrength.toString();
            int myLevel = 0;
            // On GSM-family networks the LTE level is used, and the GSM level only when LTE
            // reports 0.
            if (signalStrength.isGsm()) {
                int lteLevel = LockScreenUtils.getLteLevel(signalStrength);
                if (lteLevel == 0) {
                    myLevel = LockScreenUtils.getGsmLevel(signalStrength);
                } else {
                    myLevel = lteLevel;
                }
            } else {
                int cdmaLevel = LockScreenUtils.getCdmaLevel(signalStrength);
                int evdoLevel = LockScreenUtils.getEvdoLevel(signalStrength);
                // On CDMA, a zero from EVDO or CDMA falls back to the other reading, and when both
                // are non-zero the lower one is shown; for example, cdma 3 and evdo 2 show 2,
                // while cdma 0 and evdo 4 show 4.
                if (evdoLevel == 0) {
                    myLevel = cdmaLevel;
                } else {
                    if (cdmaLevel == 0) {
                        myLevel = evdoLevel;
                    } else {
                        if (cdmaLevel >= evdoLevel) {
                            myLevel = evdoLevel;
                        } else {
                            myLevel = cdmaLevel;
                        }
                    }
                }

            }
            updateSignal(myLevel);

            /* 更新WiFi信号*/
            boolean wifiConnected = NetUtil.isWifiConnected();
            // Only the image changes here; the icon's visibility is set only in registerReceiver.
            if (wifiConnected) {
                updateWifiSignal();
            }

        }



    }

    /**
     * Sets the Wi-Fi icon once from the current connection, subscribes to signal-strength changes
     * and registers the battery receiver.
     */
    public void registerReceiver() {
        if (wifiSignal != null) {
            boolean wifiConnected = NetUtil.isWifiConnected();
            if (wifiConnected) {
                wifiSignal.setVisibility(VISIBLE);
                updateWifiSignal();
            } else {
                wifiSignal.setVisibility(GONE);
            }
        }


        if (myPhoneStateListener != null && telephonyManager != null) {
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        if (batteryReceiver != null) {
            // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state at
            // once instead of waiting for the next change.
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        }

    }

    public void unregisterReceiver() {
        if (batteryReceiver != null) {
            context.unregisterReceiver(batteryReceiver);
        }

        if (myPhoneStateListener != null && telephonyManager != null) {
            // LISTEN_NONE stops the signal callbacks, so the listener no longer touches the views.
            telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Chooses a label from the start of the subscriber ID: 46000 or 46002 gives the mobile string,
     * 46001 gives unicom and 46003 gives telecom. A null ID, any other prefix, or an exception
     * from getSubscriberId leaves no_sim.
     */
    private void updateCarrierOperator() {
        if (telephonyManager != null) {
            String mName = context.getString(R.string.no_sim);
            try {
                String mImsi = telephonyManager.getSubscriberId();

                if (mImsi != null) {
                    if (mImsi.startsWith("46000") || mImsi.startsWith("46002")) {
                        mName = context.getString(R.string.mobile);

                    } else if (mImsi.startsWith("46001")) {
                        mName = context.getString(R.string.unicom);

                    } else if (mImsi.startsWith("46003")) {
                        mName = context.getString(R.string.telecom);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mName != null && carrier_oprator != null) {
                carrier_oprator.setText(mName);
            }
        }

    }


    /**
     * Maps the RSSI in dBm to an image: 0 to -50 gives four bars, below -50 to -70 gives three,
     * below -70 to -80 gives two, and anything weaker or above 0 gives the empty icon. For
     * example, -65 shows three bars. This assumes wifiSignal was found in the layout.
     */
    private void updateWifiSignal() {


        //取得当前wifi的详细信息
        if (wifiManager != null) {
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if (connectionInfo.getRssi() <= 0 && connectionInfo.getRssi() >= -50) {
                wifiSignal.setImageResource(R.mipmap.four_wifi_signal);

            } else if (connectionInfo.getRssi() < -50 && connectionInfo.getRssi() >= -70) {

                wifiSignal.setImageResource(R.mipmap.three_wifi_signal);

            } else if (connectionInfo.getRssi() < -70 && connectionInfo.getRssi() >= -80) {

                wifiSignal.setImageResource(R.mipmap.two_wifi_signal);

            } else if (connectionInfo.getRssi() < -80 && connectionInfo.getRssi() >= -100) {
                wifiSignal.setImageResource(R.mipmap.no_wifi_signal);

            } else {
                wifiSignal.setImageResource(R.mipmap.no_wifi_signal);

            }
        }


    }


}
