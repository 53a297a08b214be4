/*
 * Opens the activity's app dialog for the pressed row's app on a long press.
 */
package app.kiosk;

import android.view.View;

import com.ali.mykidsshield.AppManagementActivity;

/**
 * Ouvre le dialogue de modification de l'application sur un appui long.
 */
public final class AppLongClickListener implements View.OnLongClickListener {
    public final AppHolder holder;
    public final AuthorizedApp app;

    public AppLongClickListener(AppHolder holder, AuthorizedApp app) {
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppManagementActivity parent = holder.adapter.activity;
        parent.showAppDialog(app);
        // Returning true consumes the long press, so the view does not also treat it as a normal
        // click.
        return true;
    }
}
