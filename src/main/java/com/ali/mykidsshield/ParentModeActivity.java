/*
 * Parent dashboard that lists child profiles and offers add, manage-apps, change-PIN and exit
 * actions through one click-listener type chosen by index. Profiles are read from
 * profileRepository, which is given the AppRegistry at start-up, and refreshProfiles reloads them
 * in place. A receiver for the PROFILE_CHANGED action is registered in onCreate and must be
 * unregistered in onDestroy. showProfileDialog builds the add/edit profile form and pre-fills the
 * name, avatar and allowed apps when editing.
 */
package com.ali.mykidsshield;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.kiosk.AppMatchPredicate;
import app.kiosk.ProfileAdapter;
import app.kiosk.AppRegistry;
import app.kiosk.AvatarAdapter;
import app.kiosk.ParentMenuClickListener;
import app.kiosk.ProfileStore;

import model.ProfileEntry;

public class ParentModeActivity extends AppCompatActivity {

    public RecyclerView profilesView;
    public FloatingActionButton addProfileButton;
    public ProfileAdapter profilesAdapter;
    
    // Dialog views
    public TextInputEditText profileNameField;
    public AvatarAdapter avatarAdapter;
    public ProfileAdapter allowedAppsAdapter;
    
    public ProfileStore profileRepository;
    public AppRegistry appRegistry;
    
    public String selectedAvatar;
    
    /**
     * Created along with the field so the same instance is registered in onCreate and unregistered
     * in onDestroy; unregistering an instance that was never registered throws.
     */
    public final AppEventReceiver profileChangedReceiver = new AppEventReceiver(1, this);
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_mode);
        
        // Both stores are created before the list is filled: refreshProfiles reads
        // profileRepository, and the dialog reads appRegistry.
        profileRepository = new ProfileStore(this);
        appRegistry = new AppRegistry(this);
        
        profileRepository.setRegistry(appRegistry);
        
        profilesView = findViewById(R.id.rvProfiles);
        addProfileButton = findViewById(R.id.fabAddProfile);
        
        profilesAdapter = new ProfileAdapter(this, this);
        profilesView.setLayoutManager(new LinearLayoutManager(this));
        profilesView.setAdapter(profilesAdapter);
        
        refreshProfiles();
        
        // Listener indices are 3 for the add button, 0 for manage apps, 1 for change PIN and 2 for
        // exit; the listener decides what each index does.
        addProfileButton.setOnClickListener(new ParentMenuClickListener(this, 3));
        
        // Setup menu buttons
        findViewById(R.id.btnManageApps).setOnClickListener(
            new ParentMenuClickListener(this, 0));
        
        findViewById(R.id.btnChangePin).setOnClickListener(
            new ParentMenuClickListener(this, 1));
        
        findViewById(R.id.btnExitParentMode).setOnClickListener(
            new ParentMenuClickListener(this, 2));
        
        IntentFilter filter = new IntentFilter("com.example.mykidsshield.PROFILE_CHANGED");
        // RECEIVER_NOT_EXPORTED lets only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, profileChangedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast appears only for request code 1005 with an OK result; all other results are
        // ignored here.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            Toast.makeText(this, "PIN changed successfully", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Back does nothing, so leaving this screen needs another path, such as the exit button's
     * handler.
     */
    @Override
    public final void onBackPressed() {
        return;
    }
    
    /**
     * Refills the adapter's own list in place instead of replacing it, so the adapter keeps the
     * same reference; notifyDataSetChanged then redraws every row.
     */
    public final void refreshProfiles() {
        List profiles = profileRepository.loadProfiles();
        ArrayList items = profilesAdapter.items;
        items.clear();
        items.addAll(profiles);
        profilesAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the destroyed activity would leak
        // the receiver.
        unregisterReceiver(profileChangedReceiver);
    }

    /**
     * A null profile means add mode; a non-null profile means edit mode, and its fields pre-fill
     * the form.
     */
    public final void showProfileDialog(final ProfileEntry profile) {
        final boolean isEdit = profile != null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Context themedContext = builder.getContext();
        
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_profile, null);
        
        final CharSequence title =
                isEdit ? themedContext.getText(R.string.edit_profile) : themedContext.getText(R.string.add_profile);
        
        // Get views
        final TextInputLayout nameLayout = dialogView.findViewById(R.id.tilProfileName);
        profileNameField = dialogView.findViewById(R.id.etProfileName);
        final RecyclerView avatarsView = dialogView.findViewById(R.id.rvAvatars);
        final RecyclerView allowedAppsView = dialogView.findViewById(R.id.rvAllowedApps);
        final SwitchMaterial activeSwitch = dialogView.findViewById(R.id.switchActive);
        
        // Pre-fill if editing
        if (isEdit) {
            profileNameField.setText(profile.name);
        }
        
        // Avatar RecyclerView
        avatarAdapter = new AvatarAdapter(this, this);
        // New profiles start with a fixed default avatar, while edits keep the profile's own; the
        // adapter is told which avatar to highlight.
        selectedAvatar = isEdit ? profile.avatar : "\ud83d\udc67";
        avatarAdapter.setSelectedAvatar(selectedAvatar);
        avatarsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        avatarsView.setAdapter(avatarAdapter);
        
        // Allowed apps RecyclerView
        allowedAppsAdapter = new ProfileAdapter(this);
        // Every registered app is listed. Which apps the profile allows is shown by the selection,
        // not by the list.
        ArrayList apps = appRegistry.loadApps();
        ArrayList items = allowedAppsAdapter.items;
        items.clear();
        items.addAll(apps);
        allowedAppsAdapter.notifyDataSetChanged();
        
        // A null allowedApps leaves nothing selected. The profile's list is copied, so changing
        // the adapter's selection does not change profile.allowedPackages directly.
        if (isEdit && profile.allowedPackages != null) {
            ArrayList selected = (ArrayList) allowedAppsAdapter.selected;
            selected.clear();
            selected.addAll(new ArrayList<>(profile.allowedPackages));
            allowedAppsAdapter.notifyDataSetChanged();
        }
        
        allowedAppsView.setLayoutManager(new LinearLayoutManager(this));
        allowedAppsView.setAdapter(allowedAppsAdapter);
        
        if (isEdit) {
            activeSwitch.setChecked(profile.active);
        }
        final AlertDialog dialog = builder.setTitle(title).setView(dialogView)
                .setPositiveButton(R.string.save, null).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
        // Save is handled here rather than through the builder, so an empty name keeps the dialog
        // open with its error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = profileNameField.getText().toString().trim();
                if (name.isEmpty()) {
                    nameLayout.setError("Name is required");
                    return;
                }
                ProfileEntry entry = new ProfileEntry();
                entry.id = isEdit ? profile.id : UUID.randomUUID().toString();
                entry.name = name;
                entry.avatar = selectedAvatar;
                entry.allowedPackages = new ArrayList<>((ArrayList<String>) allowedAppsAdapter.selected);
                List profiles = profileRepository.loadProfiles();
                if (isEdit) {
                    profiles.removeIf(new AppMatchPredicate(1, profile.id));
                }
                profiles.add(entry);
                profileRepository.saveProfiles(profiles);
                if (activeSwitch.isChecked()) {
                    profileRepository.activateProfile(entry.id);
                }
                Intent changed = new Intent("com.example.mykidsshield.PROFILE_CHANGED");
                changed.setPackage(getPackageName());
                sendBroadcast(changed);
                refreshProfiles();
                dialog.dismiss();
            }
        });
    }
    
}
