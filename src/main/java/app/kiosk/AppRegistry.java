/*
 * Stores the authorized app list as a single JSON array string in a private preferences file,
 * which also holds daily usage counters. loadApps parses that string into AuthorizedApp objects,
 * saveApps writes a whole list back, and seedDefaultApps writes a starter list only when loading
 * yields nothing. Callers edit by loading, changing and saving the list, so the last save wins and
 * no partial updates exist. The no-argument constructor leaves prefs null, so prefs must be
 * assigned before any method is used.
 */
package app.kiosk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gère la liste des applications autorisées via JSON dans les préférences partagées.
 */
public final class AppRegistry {
    public SharedPreferences prefs;

    public AppRegistry() {
    }

    public AppRegistry(AppCompatActivity context) {
        // Every registry built from a context shares this one file.
        this.prefs = context.getSharedPreferences("AppRegistryPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Vérifie si un nouveau jour s'est levé et réinitialise les stats si besoin.
     */
    public void resetDailyStatsIfNeeded() {
        // The day key uses the default time zone in yyyyMMdd form, so the reset follows local
        // midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        String today = sdf.format(new Date());
        // A missing last_date never equals today's key, so the first call always zeroes the
        // counters.
        String lastDate = this.prefs.getString("last_date", "");

        if (!today.equals(lastDate)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("today_creative_ms", 0L);
            editor.putLong("today_reading_ms", 0L);
            editor.putLong("today_education_ms", 0L);
            editor.putLong("today_games_ms", 0L);
            editor.putLong("today_total_ms", 0L);
            editor.putInt("today_apps_count", 0);
            editor.putInt("creation_apps_count", 0); // Reset app creativity count daily
            editor.apply();

            // The date is written after the counters in a separate edit, and both edits apply
            // asynchronously.
            prefs.edit().putString("last_date", today).apply();
        }
    }

    /**
     * Charge la liste des applications autorisées depuis les préférences JSON.
     *
     * @return La liste des objets AuthorizedApp.
     */
    public ArrayList loadApps() {
        ArrayList appList = new ArrayList();
        // An absent key parses as an empty array, which gives an empty list.
        String jsonString = this.prefs.getString("authorized_apps_json", "[]");

        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // The category falls back to education for entries stored without one; name, url
                // and packageName are required, and a missing one throws.
                String category = obj.optString("category", "education");
                AuthorizedApp app = new AuthorizedApp(
                    obj.getString("name"),
                    obj.getString("url"),
                    obj.getString("packageName"),
                    category
                );
                appList.add(app);
            }
        } catch (JSONException exception) {
            String errorMsg = "Error parsing apps JSON";
            Log.e("AppRegistry", errorMsg, exception);
        }
        return appList;
    }

    /**
     * Pré-remplit la liste avec des applications éducatives par défaut lorsqu'elle est vide.
     */
    public void seedDefaultApps() {
        ArrayList currentApps = loadApps();
        // Even one stored app skips seeding; an array whose first entry fails to parse loads as
        // empty, so it gets replaced by the defaults.
        if (!currentApps.isEmpty()) {
            return;
        }

        ArrayList defaultApps = new ArrayList();

        // 1. GCompris
        defaultApps.add(new AuthorizedApp(
            "GCompris",
            "https://f-droid.org/repo/net.gcompris.gcompris_latest.apk",
            "net.gcompris.gcompris",
            "education"
        ));

        // 2. Kolibri
        defaultApps.add(new AuthorizedApp(
            "Kolibri",
            "https://f-droid.org/repo/org.learningequality.kolibri_latest.apk",
            "org.learningequality.kolibri",
            "education"
        ));

        // 3. OpenBoard
        defaultApps.add(new AuthorizedApp(
            "OpenBoard",
            "https://f-droid.org/repo/org.openboard.openboard_latest.apk",
            "org.openboard.openboard",
            "education"
        ));

        // 4. OLED (Lecteur de PDF / BD)
        defaultApps.add(new AuthorizedApp(
            "OLED (Lecteur BD/PDF)",
            "https://f-droid.org/repo/com.jeff_rose.oled_latest.apk",
            "com.jeff_rose.oled",
            "reading"
        ));

        // 5. Tux Paint
        defaultApps.add(new AuthorizedApp(
            "Tux Paint",
            "https://f-droid.org/repo/org.tuxpaint.tuxpaint_latest.apk",
            "org.tuxpaint.tuxpaint",
            "creation"
        ));

        // 6. ScratchJr
        defaultApps.add(new AuthorizedApp(
            "ScratchJr",
            "https://scratchjr.org/assets/ScratchJr-1.5.11.apk",
            "org.scratchjr.android",
            "creation"
        ));

        saveApps(defaultApps);
    }

    /**
     * Sauvegarde une liste d'applications autorisées sous forme de JSON.
     *
     * @param appList La liste d'applications à sauvegarder.
     * @return {@code true} si la sauvegarde a réussi.
     */
    public boolean saveApps(ArrayList appList) {
        // The whole array is built before anything is written, so a JSONException from toJson
        // leaves the stored list unchanged.
        try {
            JSONArray jsonArray = new JSONArray();
            for (Object obj : appList) {
                AuthorizedApp app = (AuthorizedApp) obj;
                jsonArray.put(app.toJson());
            }
            // apply writes asynchronously, so true means the edit was queued, not that it has
            // reached disk.
            prefs.edit().putString("authorized_apps_json", jsonArray.toString()).apply();
            return true;
        } catch (JSONException exception) {
            String errorMsg = "Error saving apps JSON";
            Log.e("AppRegistry", errorMsg, exception);
            return false;
        }
    }
}
