/*
 * Shows in a grid only the registered apps whose category is "creation". refreshApps reads the
 * full list from AppRegistry and keeps those entries. It turns each one into an AppInfo with an
 * icon from the PackageManager and hands the result to the KioskAppAdapter. It runs on create and
 * again on every resume, so changes made elsewhere appear when the user returns.
 */
package com.ali.mykidsshield;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.datepicker.ClickDispatcher;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.kiosk.AppRegistry;
import app.kiosk.AuthorizedApp;
import app.kiosk.KioskAppAdapter;

import model.AppInfo;

public class CreationZoneActivity extends AppCompatActivity {
    public GridView grid;
    public TextView headerText;
    public TextView categoryLabel;
    public Button backButton;
    public AppRegistry registry;
    public KioskAppAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation_zone);

        grid = findViewById(R.id.grid_creation);
        headerText = findViewById(R.id.tv_header);
        categoryLabel = findViewById(R.id.tv_category_label);
        backButton = findViewById(R.id.btn_back);

        // Starts empty; refreshApps replaces the list once the registry exists.
        adapter = new KioskAppAdapter(this, new ArrayList<AppInfo>());
        grid.setAdapter(adapter);

        backButton.setOnClickListener(new ClickDispatcher(4, this));

        headerText.setText("🎨 Zone Création");
        categoryLabel.setText("Applications créatives");

        // Created after the adapter because refreshApps, called next, needs both.
        registry = new AppRegistry(this);
        refreshApps();
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshApps();
    }

    public final void refreshApps() {
        ArrayList<AuthorizedApp> allApps = registry.loadApps();
        ArrayList<AuthorizedApp> creationApps = new ArrayList<>();
        for (AuthorizedApp app : allApps) {
            // Calling equals on the literal keeps entries with a null category from throwing; such
            // entries are simply left out.
            if ("creation".equals(app.category)) {
                creationApps.add(app);
            }
        }

        ArrayList<AppInfo> appInfos = new ArrayList<>();
        for (AuthorizedApp app : creationApps) {
            Drawable icon;
            try {
                icon = getPackageManager().getApplicationIcon(app.packageName);
            } catch (Exception e) {
                icon = getResources().getDrawable(R.mipmap.ic_launcher);
            }
            // The label is the name stored in the registry, not one read from the installed
            // package.
            appInfos.add(new AppInfo(app.packageName, app.name, icon));
        }

        adapter.apps = appInfos;
        adapter.notifyDataSetChanged();

        // When no apps match, the category label is replaced by a message saying none are
        // installed; once apps match again, the label comes back.
        if (appInfos.isEmpty()) {
            categoryLabel.setText("Aucune app de création installée");
        } else {
            categoryLabel.setText("Applications créatives");
        }
    }
}
