/*
 * Handles the save button of the add-or-edit app dialog. It reads the three text fields, rejects
 * an empty name or package, then rewrites the whole stored list with the new entry. Any existing
 * entry with the same package name is removed first, so a save acts as an insert-or-replace keyed
 * by package. The dialog closes and the activity reloads its list only after a successful save.
 * Whether original is set changes only the toast text.
 */
package app.kiosk;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.ali.mykidsshield.AppManagementActivity;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * Enregistre l'application saisie dans le dialogue d'ajout ou de modification.
 */
public final class SaveAppListener implements View.OnClickListener {
    public final AppManagementActivity activity;
    public final TextInputEditText nameInput;
    public final TextInputEditText packageInput;
    public final TextInputEditText urlInput;
    public final AlertDialog dialog;
    public final AuthorizedApp original;

    public SaveAppListener(
        AppManagementActivity activity,
        TextInputEditText nameInput,
        TextInputEditText packageInput,
        TextInputEditText urlInput,
        AuthorizedApp original,
        AlertDialog dialog
    ) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.packageInput = packageInput;
        this.urlInput = urlInput;
        this.original = original;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        AppManagementActivity current = activity;
        // Extraction des données du formulaire
        String name = nameInput.getText().toString().trim();
        String packageName = packageInput.getText().toString().trim();
        String url = urlInput.getText().toString().trim();

        // Validations locales des champs obligatoires
        if (name.isEmpty()) {
            String errorMsg = "App name is required";
            Toast.makeText(current, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (packageName.isEmpty()) {
            String errorMsg = "Package name is required";
            Toast.makeText(current, errorMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // Construction d'un nouveau modèle d'application
        String defaultCategory = "education";
        // Every save sets the category to education, including edits of an app that had another
        // category; an empty URL is stored as it is.
        AuthorizedApp newApp = new AuthorizedApp(name, url, packageName, defaultCategory);

        // Chargement des applications via le registre
        AppRegistry registry = current.registry;
        // The list is read again from preferences on each save rather than taken from the adapter,
        // so it starts from what was last written.
        ArrayList currentApps = registry.loadApps();
        
        // Dédoublonnage du package (suppression de l'entrée précédente si existante)
        Predicate removePredicate = new AppMatchPredicate(2, newApp);
        // AppMatchPredicate's default mode compares package names with newApp; for example, saving
        // package a.b when the list holds a.b and c.d leaves only c.d before the add.
        currentApps.removeIf(removePredicate);
        
        // Ajout de l'application mise à jour ou nouvelle
        currentApps.add(newApp);

        // Sauvegarde définitive dans les préférences partagées
        boolean saved = registry.saveApps(currentApps);

        if (saved) {
            // Notification de l'utilisateur et rafraîchissement de la liste
            String successMsg;
            if (original != null) {
                successMsg = "App updated";
            } else {
                successMsg = "App added";
            }
            Toast.makeText(current, successMsg, Toast.LENGTH_SHORT).show();
            current.refreshApps();
            // The dialog is dismissed only on success, so a failed save leaves the form open with
            // its text.
            dialog.dismiss();
        } else {
            String errorMsg = "Failed to save app";
            Toast.makeText(current, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
