/*
 * Holds the views of one authorized-app row: the name, package and URL labels plus the install and
 * remove buttons. It also keeps its AppRegistryAdapter, so row listeners can reach the managing
 * activity and its registry.
 */
package app.kiosk;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ali.mykidsshield.R;

import androidx.recyclerview.widget.RecyclerView;

public final class AppHolder extends RecyclerView.ViewHolder {
    public final AppRegistryAdapter adapter;
    public final TextView nameView;
    public final TextView packageView;
    public final TextView urlView;
    public final Button installButton;
    public final Button removeButton;

    public AppHolder(AppRegistryAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        nameView = (TextView) view.findViewById(R.id.tvAppName);
        packageView = (TextView) view.findViewById(R.id.tvAppPackage);
        urlView = (TextView) view.findViewById(R.id.tvAppUrl);
        installButton = (Button) view.findViewById(R.id.btnInstall);
        removeButton = (Button) view.findViewById(R.id.btnRemove);
    }
}
