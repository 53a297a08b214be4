/*
 * Child-facing home screen that shows the allowed apps in a grid, time and date views, and a
 * footer naming the active profile. onCreate sets up AppRegistry and the profile store, posts
 * refreshTask on the main-thread handler, and fills the grid and footer. onResume refreshes both
 * and registers the two broadcast receivers that onPause unregisters, so the receivers are live
 * only while the screen is in front. Back, home and app-switch keys are consumed. The parent area
 * opens only after request 2001 returns RESULT_OK.
 */
package com.ali.mykidsshield;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.kiosk.AppItemClickListener;
import app.kiosk.AppRegistry;
import app.kiosk.AuthorizedApp;
import app.kiosk.KioskAppAdapter;
import app.kiosk.KioskBroadcastReceiver;
import app.kiosk.KioskButtonClickListener;
import app.kiosk.LongClickHandler;
import app.kiosk.ProfileStore;

import model.AppInfo;
import model.ProfileEntry;

public class KioskActivity extends AppCompatActivity {
    public GridView grid;
    public TextView timeText;
    public TextView dateText;
    public TextView footer;
    public ProfileStore profileStore;
    public AppRegistry registry;
    public KioskAppAdapter adapter;

    /**
     * Bound to the main looper, so posted tasks run on the UI thread, where views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public RepeatingTask refreshTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk);

        grid = findViewById(R.id.grid_apps);
        timeText = findViewById(R.id.tv_time);
        dateText = findViewById(R.id.tv_date);
        footer = findViewById(R.id.footer);

        registry = new AppRegistry(this);
        profileStore = new ProfileStore(this);

        // Registry initialization runs before the profile store is given the registry and before
        // the first refreshApps.
        registry.seedDefaultApps();
        profileStore.setRegistry(registry);

        adapter = new KioskAppAdapter(this, new ArrayList<AppInfo>());
        grid.setAdapter(adapter);

        refreshTask = new RepeatingTask(9, this);
        // Posted here and removed in onDestroy, so it does not stay queued on the handler after
        // the activity is destroyed.
        handler.post(refreshTask);

        refreshApps();
        refreshFooter();

        // Child mode runs under screen-time enforcement.
        ContextCompat.startForegroundService(this, new Intent(this, ScreenTimeEnforcer.class));

        grid.setOnItemClickListener(new AppItemClickListener(this));
        findViewById(R.id.btn_creation_zone).setOnClickListener(new KioskButtonClickListener(this, 0));
        findViewById(R.id.btn_pairing).setOnClickListener(new KioskButtonClickListener(this, 1));
        footer.setOnLongClickListener(new LongClickHandler(0, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Register broadcast receivers
        registerAppReceiver(profileChangedReceiver, new IntentFilter("com.example.mykidsshield.PROFILE_CHANGED"));
        // The same controlReceiver is registered twice, once per action; the single
        // unregisterReceiver call in onPause removes both registrations.
        registerAppReceiver(controlReceiver, new IntentFilter("com.example.mykidsshield.LIST_MODE_LOCK"));
        registerAppReceiver(controlReceiver, new IntentFilter("com.example.mykidsshield.ADD_BONUS_TIME"));
        refreshApps();
        refreshFooter();
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, a receiver registered at runtime must state whether other apps may
        // reach it. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions
        // take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Must mirror onResume, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(profileChangedReceiver);
        unregisterReceiver(controlReceiver);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public final void onBackPressed() {}

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            // Returning true marks the key as handled, so the default handling never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void refreshApps() {
        // A null profile means there is no active profile, and then every registered app is shown.
        ProfileEntry profile = profileStore.getActiveProfile();
        ArrayList<AuthorizedApp> apps;
        if (profile == null) {
            apps = registry.loadApps();
        } else {
            // Only the apps allowed for the active profile
            ArrayList<AuthorizedApp> allApps = registry.loadApps();
            apps = new ArrayList<>();
            for (AuthorizedApp app : allApps) {
                // Keeps only apps whose package is in the profile's allowed set; other registry
                // entries are hidden.
                if (profile.allowedPackages.contains(app.packageName)) {
                    apps.add(app);
                }
            }
        }
        ArrayList<AppInfo> appInfos = new ArrayList<>();
        PackageManager pm = getPackageManager();

        for (AuthorizedApp app : apps) {
            try {
                // Uses the installed package's own label and icon. A package that is not installed
                // throws NameNotFoundException and falls back to the registry name and the
                // launcher icon, so it still appears.
                ApplicationInfo info = pm.getApplicationInfo(app.packageName, 0);
                Drawable icon = pm.getApplicationIcon(info);
                String label = pm.getApplicationLabel(info).toString();
                appInfos.add(new AppInfo(app.packageName, label, icon));
            } catch (PackageManager.NameNotFoundException e) {
                Drawable defaultIcon = getResources().getDrawable(R.mipmap.ic_launcher, null);
                appInfos.add(new AppInfo(app.packageName, app.name, defaultIcon));
            }
        }

        adapter.apps = appInfos;
        adapter.notifyDataSetChanged();
    }

    public final void refreshFooter() {
        ProfileEntry profile = profileStore.getActiveProfile();
        // A profile without a child name gets the generic footer, the same as having no profile.
        if (profile != null && profile.name != null) {
            footer.setText("Espace de " + profile.name);
        } else {
            footer.setText("Espace du jour");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled check, leaves the user in the kiosk.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            startActivity(new Intent(this, ParentModeActivity.class));
        }
    }

    /**
     * Field initializers run before onCreate, so both receivers exist by the first onResume. They
     * differ only in the second argument, 0 or 1.
     */
    public final KioskBroadcastReceiver profileChangedReceiver = new KioskBroadcastReceiver(this, 0);
    public final KioskBroadcastReceiver controlReceiver = new KioskBroadcastReceiver(this, 1);
}
