/*
 * Holds one app chip row for ProfileAdapter, keeping the chip view and the owning adapter so that
 * listeners can reach its shared selection list.
 */
package app.kiosk;

import android.view.View;

import com.ali.mykidsshield.R;
import com.google.android.material.chip.Chip;

import androidx.recyclerview.widget.RecyclerView;

public final class ChipHolder extends RecyclerView.ViewHolder {
    public final Chip chip;
    public final ProfileAdapter adapter;

    public ChipHolder(ProfileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        chip = view.findViewById(R.id.chipApp);
    }
}
