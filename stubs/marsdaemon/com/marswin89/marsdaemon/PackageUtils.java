// Stand-in for MarsDaemon's com.marswin89.marsdaemon.PackageUtils, written for this app: only the member it calls.
package com.marswin89.marsdaemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** Resets the component's enabled state to the manifest default, without killing the app. */
    public static void setComponentDefault(Context context, String componentClassName) {
        PackageManager pm = context.getPackageManager();
        ComponentName name = new ComponentName(context.getPackageName(), componentClassName);
        if (pm.getComponentEnabledSetting(name) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
            pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
    }
}
