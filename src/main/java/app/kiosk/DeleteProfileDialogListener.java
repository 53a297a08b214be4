/*
 * Two-stage dialog listener for one profile. Type 0 handles the edit/delete options list: index 0
 * opens the profile editor, and index 1 opens a confirmation dialog whose positive button is a new
 * listener of type 1. Type 1 performs the deletion, rewrites the stored list, and keeps a current
 * profile set when any remain. It then broadcasts PROFILE_CHANGED so KioskBroadcastReceiver
 * reloads the kiosk, refreshes the list, and shows a toast with the name.
 */
package app.kiosk;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import model.ProfileEntry;

import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.R;

import java.util.List;

public final class DeleteProfileDialogListener implements DialogInterface.OnClickListener {
    public final int type;
    public final ParentModeActivity activity;
    public final ProfileEntry profile;

    public DeleteProfileDialogListener(ParentModeActivity activity, ProfileEntry entry, int type) {
        this.type = type;
        this.activity = activity;
        profile = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ParentModeActivity parentModeActivity;
        ProfileEntry profileEntry;
        switch (type) {
            case 0:
                parentModeActivity = activity;
                profileEntry = profile;
                if (which == 0) {
                    parentModeActivity.showProfileDialog(profileEntry);
                    return;
                }
                // Any index other than 0 or 1 is ignored.
                if (which == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentModeActivity);
                    builder.setTitle(R.string.delete_profile);
                    builder.setMessage(parentModeActivity.getString(R.string.confirm_delete));
                    // Only the positive button gets a listener. Cancel has none, so it just
                    // dismisses the dialog.
                    builder.setPositiveButton(R.string.delete, new DeleteProfileDialogListener(parentModeActivity, profileEntry, 1));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                    return;
                }
                return;
            default:
                parentModeActivity = activity;
                profileEntry = profile;
                ProfileStore store = parentModeActivity.profileRepository;
                String profileId = profileEntry.id;
                // Entries matched by AppMatchPredicate in mode 1 against the profile id are
                // removed from the list returned by store.j, and the shortened list is saved back
                // with u.
                List profiles = store.loadProfiles();
                profiles.removeIf(new AppMatchPredicate(1, profileId));
                store.saveProfiles(profiles);
                // When store.i yields null after the save, the first remaining profile's id goes
                // to store.activateProfile. For example, deleting A from [A, B] leaves [B] and
                // activates B. With no profiles left, none is activated.
                if (store.getActiveProfile() == null) {
                    if (!profiles.isEmpty()) {
                        store.activateProfile(((ProfileEntry) profiles.get(0)).id);
                    }
                }
                // Sent after the store is saved, so the kiosk's reload reads the updated profiles.
                Intent profileChangedIntent = new Intent("com.example.mykidsshield.PROFILE_CHANGED");
                profileChangedIntent.setPackage(parentModeActivity.getPackageName());
                parentModeActivity.sendBroadcast(profileChangedIntent);
                parentModeActivity.refreshProfiles();
                Toast.makeText(parentModeActivity, parentModeActivity.getString(R.string.profile_deleted, profileEntry.name), Toast.LENGTH_SHORT).show();
        }
    }
}
