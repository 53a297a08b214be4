/*
 * Profile store. Every ProfileEntry is kept in one JSON array string in private preferences, the
 * way AppRegistry keeps its apps, and at most one of them is marked active. Callers edit by
 * loading, changing the list and saving it whole.
 */
package app.kiosk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.ProfileEntry;

public final class ProfileStore {
    public final SharedPreferences prefs;
    public final Gson gson = new Gson();
    /**
     * The registry whose packages the profiles allow.
     */
    public AppRegistry registry;

    public ProfileStore(Context context) {
        prefs = context.getSharedPreferences("ProfilePrefs", Context.MODE_PRIVATE);
    }

    public final void setRegistry(AppRegistry registry) {
        this.registry = registry;
    }

    /**
     * The active profile, or null when no profile is active.
     */
    public final ProfileEntry getActiveProfile() {
        for (ProfileEntry profile : loadProfiles()) {
            if (profile.active) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Every stored profile, in a new list that the caller may change.
     */
    public final List<ProfileEntry> loadProfiles() {
        ProfileEntry[] profiles = gson.fromJson(prefs.getString("profiles_json", "[]"), ProfileEntry[].class);
        return new ArrayList<>(Arrays.asList(profiles));
    }

    public final void saveProfiles(List profiles) {
        prefs.edit().putString("profiles_json", gson.toJson(profiles)).apply();
    }

    /**
     * Marks the profile with this id active and every other one inactive.
     */
    public final void activateProfile(String id) {
        List<ProfileEntry> profiles = loadProfiles();
        for (ProfileEntry profile : profiles) {
            profile.active = profile.id.equals(id);
        }
        saveProfiles(profiles);
    }
}
