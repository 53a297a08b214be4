/*
 * Click handler with three modes selected by type. Types 0 and 1 store "child" or "parent" under
 * "selected_mode" in the supplied preferences, then replace ModeChoiceActivity with the kiosk or
 * with parent authentication. Other types take an AppHolder and an AuthorizedApp and open that
 * app's store page from AppManagementActivity. When installs from unknown sources are not yet
 * allowed, the user is sent to that setting instead.
 */
package app.kiosk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.ali.mykidsshield.AppManagementActivity;
import com.ali.mykidsshield.KioskActivity;
import com.ali.mykidsshield.ModeChoiceActivity;
import com.ali.mykidsshield.ParentAuthActivity;

public final class InstallClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    public final Object data;

    public InstallClickListener(Object target, int type, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        ModeChoiceActivity modeChoiceActivity;
        switch (type) {
            case 0:
                modeChoiceActivity = (ModeChoiceActivity) target;
                SharedPreferences sharedPreferences = (SharedPreferences) data;
                // apply writes in the background but updates the in-memory preferences at once, so
                // the next screen already sees the mode.
                sharedPreferences.edit().putString("selected_mode", "child").apply();
                Intent kioskIntent = new Intent(modeChoiceActivity, KioskActivity.class);
                kioskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                modeChoiceActivity.startActivity(kioskIntent);
                // Finishing removes the mode choice screen, so back does not return to it.
                modeChoiceActivity.finish();
                return;
            case 1:
                modeChoiceActivity = (ModeChoiceActivity) target;
                SharedPreferences sharedPreferences2 = (SharedPreferences) data;
                sharedPreferences2.edit().putString("selected_mode", "parent").apply();
                Intent authIntent = new Intent(modeChoiceActivity, ParentAuthActivity.class);
                authIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                modeChoiceActivity.startActivity(authIntent);
                modeChoiceActivity.finish();
                return;
            default:
                AppHolder appHolder = (AppHolder) target;
                AuthorizedApp authorizedApp = (AuthorizedApp) data;
                final AppManagementActivity appManagementActivity = appHolder.adapter.activity;
                final String packageName = authorizedApp.packageName;
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 26 and above, without install permission, this opens the unknown sources
                // setting for this package with request code 1003 and returns. The store page is
                // not opened, so the user must tap again after granting. Below API 26 the check is
                // skipped.
                if (sdkInt >= Build.VERSION_CODES.O && !appManagementActivity.getPackageManager().canRequestPackageInstalls()) {
                    Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                    settingsIntent.setData(Uri.parse("package:" + appManagementActivity.getPackageName()));
                    appManagementActivity.startActivityForResult(settingsIntent, 1003);
                    return;
                }
                // Tries the market: scheme first. If no activity handles it, it falls back to the
                // web store page for the same package id, so package "org.foo" gives
                // "details?id=org.foo" in either form.
                try {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appManagementActivity.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    Intent webIntent = new Intent("android.intent.action.VIEW");
                    webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appManagementActivity.startActivity(webIntent);
                }
        }
    }
}
