/*
 * Click handler shared by kiosk buttons, with its action chosen by type. Type 0 opens
 * CreationZoneActivity, and any other value opens PairingsActivity.
 */
package app.kiosk;

import android.content.Intent;
import android.view.View;

import com.ali.mykidsshield.CreationZoneActivity;
import com.ali.mykidsshield.KioskActivity;
import com.ali.mykidsshield.PairingsActivity;

public final class KioskButtonClickListener implements View.OnClickListener {
    public final int type;
    public final KioskActivity activity;

    public KioskButtonClickListener(KioskActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // Neither branch calls finish, so the kiosk activity stays underneath and back returns to
        // it.
        switch (type) {
            case 0:
                Intent creationIntent = new Intent(activity, CreationZoneActivity.class);
                activity.startActivity(creationIntent);
                return;
            default:
                Intent pairingsIntent = new Intent(activity, PairingsActivity.class);
                activity.startActivity(pairingsIntent);
        }
    }
}
