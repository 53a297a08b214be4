/*
 * Handles the remove button of an app row. When the package is installed, it asks the system to
 * uninstall it; otherwise it deletes the entry from the stored authorized list. The installed flag
 * is captured when the row is bound, so it reflects the package state at that time.
 */
package app.kiosk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.ali.mykidsshield.AppManagementActivity;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Désinstalle l'application si elle est installée, sinon la retire de la liste autorisée.
 */
public final class RemoveAppListener implements View.OnClickListener {
    public final AppHolder holder;
    public final boolean installed;
    public final AuthorizedApp app;

    public RemoveAppListener(AppHolder holder, boolean installed, AuthorizedApp app) {
        this.holder = holder;
        this.installed = installed;
        this.app = app;
    }

    @Override
    public final void onClick(View v) {
        String packageName = app.packageName;
        AppManagementActivity current = holder.adapter.activity;
        if (installed) {
            Intent uninstallIntent = new Intent("android.intent.action.DELETE");
            Uri packageUri = Uri.parse("package:" + packageName);
            uninstallIntent.setData(packageUri);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            current.startActivity(uninstallIntent);
            // This path leaves the stored list unchanged, so the app stays in the authorized list
            // after it is uninstalled.
            return;
        }
        AppRegistry registry = current.registry;
        ArrayList currentApps = registry.loadApps();
        Predicate predicate = new AppMatchPredicate(0, packageName);
        // removeIf reports whether anything matched; a package already gone from the list gives
        // false and shows the failure toast without saving.
        boolean removed = currentApps.removeIf(predicate);
        if (removed && registry.saveApps(currentApps)) {
            String successMsg = "App removed from authorized list";
            Toast.makeText(current, successMsg, Toast.LENGTH_SHORT).show();
            current.refreshApps();
            return;
        }
        String errorMsg = "Failed to remove app";
        Toast.makeText(current, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
