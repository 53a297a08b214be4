/*
 * Parent menu button handler keyed by type. Type 0 opens app management, and type 1 opens
 * PinSetupActivity in change_pin mode for result 1005. Type 2 returns to the kiosk and finishes
 * parent mode. Any other value opens the profile dialog.
 */
package app.kiosk;

import android.content.Intent;
import android.view.View;

import com.ali.mykidsshield.AppManagementActivity;
import com.ali.mykidsshield.KioskActivity;
import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.PinSetupActivity;

public final class ParentMenuClickListener implements View.OnClickListener {
    public final int type;
    public final ParentModeActivity activity;

    public ParentMenuClickListener(ParentModeActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ParentModeActivity parentModeActivity;
        switch (type) {
            case 0:
                parentModeActivity = activity;
                Intent managementIntent = new Intent(parentModeActivity, AppManagementActivity.class);
                parentModeActivity.startActivity(managementIntent);
                return;
            case 1:
                parentModeActivity = activity;
                Intent pinIntent = new Intent(parentModeActivity, PinSetupActivity.class);
                pinIntent.putExtra("change_pin", true);
                parentModeActivity.startActivityForResult(pinIntent, 1005);
                return;
            case 2:
                parentModeActivity = activity;
                Intent kioskIntent = new Intent(parentModeActivity, KioskActivity.class);
                kioskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parentModeActivity.startActivity(kioskIntent);
                // Finishing parent mode after launching the kiosk keeps back from returning to the
                // parent screens.
                parentModeActivity.finish();
                return;
            default:
                // Passes null instead of a ProfileEntry, whereas the edit path in
                // DeleteProfileDialogListener passes the chosen profile.
                activity.showProfileDialog(null);
        }
    }
}
