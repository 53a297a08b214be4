/*
 * Receives device-admin enable and disable events. After the framework base class handles each
 * one, it shows a short toast saying whether kiosk mode is locked down or can be exited.
 */
package com.ali.mykidsshield;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
    @Override
    public final void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        Toast.makeText(context, "Device admin enabled - Kiosk mode locked down", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        Toast.makeText(context, "Device admin disabled - Kiosk mode can be exited", Toast.LENGTH_SHORT).show();
    }
}
