/*
 * Lists the stored authorized apps on the management screen, one row per AuthorizedApp in apps.
 * Each bind asks the package manager whether the package is installed, sets the buttons to match,
 * then attaches fresh listeners that carry the row's app and that installed state. apps is public
 * and not final, so callers may replace the whole list.
 */
package app.kiosk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ali.mykidsshield.AppManagementActivity;
import com.ali.mykidsshield.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AppRegistryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final AppManagementActivity activity;
    public ArrayList apps = new ArrayList();

    public AppRegistryAdapter(AppManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        return this.apps.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppHolder holder = (AppHolder) viewHolder;
        AuthorizedApp app = (AuthorizedApp) apps.get(position);
        Button removeButton = holder.removeButton;
        View installButton = holder.installButton;

        // Nom de l'application
        holder.nameView.setText(app.name);

        // Afficher le package
        holder.packageView.setText(app.packageName);

        // Afficher l'URL (ou No URL)
        String urlText;
        // An empty URL shows a placeholder instead of a blank line.
        if (app.url.isEmpty()) {
            urlText = "No URL";
        } else {
            urlText = app.url;
        }
        holder.urlView.setText(urlText);

        // Vérifier si le package est actuellement installé sur le système
        Context context = holder.adapter.activity;
        PackageManager packageManager = context.getPackageManager();
        // The flag starts true and is cleared only by NameNotFoundException, so any package the
        // manager knows counts as installed.
        boolean isInstalled = true;
        try {
            // Only whether the lookup succeeds matters, and its result is ignored.
            packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        // The remove button's label tells whether a click will uninstall the app or delete its
        // entry.
        if (isInstalled) {
            // If installed, show "Remove" and hide "Install"
            installButton.setVisibility(View.GONE);
            removeButton.setText("Remove");
        } else {
            // If not installed, show "Install" and "Delete"
            installButton.setVisibility(View.VISIBLE);
            removeButton.setText("Delete");
        }

        // Bouton d'installation de l'application
        View.OnClickListener installListener = new InstallClickListener(holder, 2, app);
        // All three listeners are created again on every bind, so a recycled row never acts on the
        // app it showed before.
        installButton.setOnClickListener(installListener);

        // Suppression via le bouton dynamique
        View.OnClickListener removeListener = new RemoveAppListener(holder, isInstalled, app);
        // The installed state is passed along, so a click takes the path that matches the label
        // chosen above.
        removeButton.setOnClickListener(removeListener);

        // Appui long pour ouvrir le dialogue de modification de l'application
        View itemView = holder.itemView;
        View.OnLongClickListener longClickListener = new AppLongClickListener(holder, app);
        itemView.setOnLongClickListener(longClickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        android.content.Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_app_entry, parent, false);
        return new AppHolder(this, view);
    }
}
