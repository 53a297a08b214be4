/*
 * Launches the app behind a tapped kiosk grid or list item. The item at the clicked position is
 * cast to AppInfo, and its package's launch intent is started from the kiosk activity.
 */
package app.kiosk;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import model.AppInfo;

import com.ali.mykidsshield.KioskActivity;

public final class AppItemClickListener implements AdapterView.OnItemClickListener {
    public final KioskActivity activity;

    public AppItemClickListener(KioskActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        KioskActivity kioskActivity = activity;
        AppInfo appInfo = (AppInfo) adapterView.getItemAtPosition(position);
        String packageName = appInfo.packageName;
        Intent launchIntentForPackage = kioskActivity.getPackageManager().getLaunchIntentForPackage(packageName);
        // Packages without a launch entry yield null, and the tap then does nothing.
        if (launchIntentForPackage != null) {
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            kioskActivity.startActivity(launchIntentForPackage);
        }
    }
}
