/*
 * Keeps a chip-mode ProfileAdapter's list of checked package names in step with one app chip.
 * Checking the chip adds the app's package name to the list, and unchecking removes it.
 */
package app.kiosk;

import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Ajoute ou retire le package de l'application de la sélection de l'adaptateur selon l'état de la puce.
 */
public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ChipHolder holder;
    public final AuthorizedApp app;

    public ChipCheckListener(ChipHolder holder, AuthorizedApp app) {
        this.holder = holder;
        this.app = app;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String packageName = app.packageName;
        ChipHolder holder = this.holder;
        // The cast relies on the adapter having been built in chip mode, where selected holds an
        // ArrayList; in profile mode, selected holds an activity instead.
        ArrayList selected = (ArrayList) holder.adapter.selected;
        if (isChecked) {
            selected.add(packageName);
        } else {
            // remove drops only the first equal string, so a package added twice takes two uncheck
            // events to leave the list.
            selected.remove(packageName);
        }
    }
}
