/*
 * Parent screen for listing and editing the authorized apps kept by AppRegistry. onCreate wires
 * the RecyclerView to an AppRegistryAdapter and loads it through refreshApps, which re-reads the
 * registry and hands the adapter a fresh list. showAppDialog opens an add or edit form whose save
 * button is handled by SaveAppListener. That listener receives this activity, the three inputs,
 * the app being edited and the dialog. onActivityResult reports the outcome of request 1003 for
 * the install-packages permission.
 */
package com.ali.mykidsshield;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.ClickDispatcher;
import com.google.android.material.textfield.TextInputEditText;

import app.kiosk.AppRegistry;
import app.kiosk.AppRegistryAdapter;
import app.kiosk.AuthorizedApp;
import app.kiosk.SaveAppListener;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class AppManagementActivity extends AppCompatActivity {
    public AppRegistryAdapter adapter;
    public RecyclerView appList;
    public Button addButton;
    public AppRegistry registry;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // canRequestPackageInstalls exists only from Android O, so older versions and other
        // request codes get no toast.
        if (requestCode == 1003 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                Toast.makeText(this, "Install permission granted", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Install permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_management);

        // Must exist before refreshApps runs at the end of onCreate, because refreshApps reads
        // from it.
        registry = new AppRegistry(this);

        appList = findViewById(R.id.rvApps);
        addButton = findViewById(R.id.btnAddApp);

        appList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppRegistryAdapter(this);
        appList.setAdapter(adapter);

        addButton.setOnClickListener(new ClickDispatcher(1, this));

        // Fills the list once on creation. This screen has no onResume refresh, so later changes
        // appear only when refreshApps is called again.
        refreshApps();
    }

    public final void refreshApps() {
        ArrayList<AuthorizedApp> apps = registry.loadApps();
        AppRegistryAdapter adapter = this.adapter;
        // Copies into a new list so the adapter does not hold the list returned by the registry.
        adapter.apps = new ArrayList<>(apps);
        // notify the list of the change
        adapter.notifyDataSetChanged();
    }

    /**
     * A null existingApp opens an empty add form; otherwise the form is prefilled from that app.
     */
    public final void showAppDialog(final AuthorizedApp existingApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_app, null);
        builder.setView(view);

        TextView title = view.findViewById(R.id.tvDialogTitle);
        final TextInputEditText nameInput = view.findViewById(R.id.etAppName);
        final TextInputEditText packageInput = view.findViewById(R.id.etPackageName);
        final TextInputEditText urlInput = view.findViewById(R.id.etAppUrl);
        Button cancelBtn = view.findViewById(R.id.btnCancel);
        Button saveBtn = view.findViewById(R.id.btnSave);

        if (existingApp != null) {
            title.setText("Edit App");
            nameInput.setText(existingApp.name);
            packageInput.setText(existingApp.packageName);
            // Locks the package name when editing, so an edit always keeps the same package.
            packageInput.setEnabled(false);
            urlInput.setText(existingApp.url);
        }

        // The dialog is created and shown before the button listeners are attached, because both
        // listeners are given the dialog object.
        final AlertDialog dialog = builder.create();
        dialog.show();

        cancelBtn.setOnClickListener(new ClickDispatcher(2, dialog));
        saveBtn.setOnClickListener(new SaveAppListener(this, nameInput, packageInput, urlInput, existingApp, dialog));
    }
}
