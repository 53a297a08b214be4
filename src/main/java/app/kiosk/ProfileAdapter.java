/*
 * Drives one recycler list in one of two modes, fixed at construction. Mode 0 shows authorized
 * apps as checkable chips whose checked package names collect in a list. Mode 1 shows profile
 * cards with a title, summary, app count and a highlight on the selected profile.
 * onCreateViewHolder inflates the layout and holder for the mode, and onBindViewHolder fills them
 * from the same items list.
 * Items must therefore be AuthorizedApp objects in mode 0 and ProfileEntry objects in mode 1, and
 * the meaning of selected changes with the mode.
 */
package app.kiosk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.R;
import com.google.android.material.chip.Chip;

import androidx.recyclerview.widget.RecyclerView;

import model.ProfileEntry;

import java.util.ArrayList;

public final class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int viewType; // 0 = puces d'applications, 1 = profils
    public final ParentModeActivity activity;

    public final ArrayList items = new ArrayList();
    // Paquets cochés (mode 0) ou activité hôte (mode 1)
    public final Object selected;

    /**
     * Profile-mode constructor: the second activity is stored in selected, so no package list
     * exists in this mode.
     */
    public ProfileAdapter(ParentModeActivity current, ParentModeActivity host) {
        super();
        this.viewType = 1;
        this.activity = current;
        this.selected = host;
    }

    /**
     * Chip-mode constructor: it starts with an empty selection list, which ChipCheckListener
     * instances fill as chips are toggled.
     */
    public ProfileAdapter(ParentModeActivity current) {
        super();
        this.viewType = 0;
        this.activity = current;
        this.selected = new ArrayList();
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 1:
                return items.size();
            default:
                return items.size();
        }
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (viewType) {
            case 0:
                final ChipHolder chipHolder = (ChipHolder) holder;
                final AuthorizedApp app = (AuthorizedApp) items.get(position);
                Chip chip = chipHolder.chip;
                chip.setText(app.name);
                // Restores the checked state from the shared selection, so a recycled chip shows
                // the right state for its new app.
                boolean isChecked = ((ArrayList) chipHolder.adapter.selected).contains(app.packageName);
                chip.setChecked(isChecked);

                // Ajouter le listener pour la sélection
                chip.setOnCheckedChangeListener(new ChipCheckListener(chipHolder, app));
                break;
            default:
                final ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
                final ProfileEntry profile = (ProfileEntry) items.get(position);
                View container = profileHolder.itemView;
                View checkIcon = profileHolder.checkView;
                TextView countLabel = profileHolder.countView;
                ParentModeActivity parentActivity = profileHolder.adapter.activity;

                // Nom du profil
                profileHolder.titleView.setText(profile.name);

                // Description
                TextView desc = profileHolder.summaryView;
                desc.setText(profile.avatar);

                // Compteur d'apps
                int appCount = profile.allowedPackages != null ? profile.allowedPackages.size() : 0;
                // Formats the count through a string resource that takes one integer argument.
                String countText = parentActivity.getString(R.string.profile_app_count, appCount);
                countLabel.setText(countText);

                // Couleurs si sélectionné
                boolean isSelected = profile.active;
                // Every colour and the icon visibility are set in both branches, so a recycled
                // card never keeps a highlight from its previous profile; the title colour is
                // never changed here.
                if (isSelected) {
                    checkIcon.setVisibility(View.VISIBLE);
                    container.setBackgroundResource(R.color.colorPrimaryVariant);
                    int onPrimary = parentActivity.getColor(R.color.colorOnPrimary);
                    desc.setTextColor(onPrimary);
                    countLabel.setTextColor(onPrimary);
                } else {
                    checkIcon.setVisibility(View.GONE);
                    container.setBackgroundResource(android.R.color.transparent);
                    int textColor = parentActivity.getColor(android.R.color.black);
                    desc.setTextColor(textColor);
                    int grayColor = parentActivity.getColor(android.R.color.darker_gray);
                    countLabel.setTextColor(grayColor);
                }
                break;
        }
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Any viewType other than 0 falls through to the profile layout and holder.
        switch (viewType) {
            case 0:
                View chipView = LayoutInflater.from(activity).inflate(R.layout.item_app_chip, parent, false);
                return new ChipHolder(this, chipView);

            default:
                View profileView = LayoutInflater.from(activity)
                    .inflate(R.layout.item_profile, parent, false);
                return new ProfileViewHolder(this, profileView);
        }
    }
}
