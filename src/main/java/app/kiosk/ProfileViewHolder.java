/*
 * Holds one profile card for ProfileAdapter in profile mode. A tap activates the profile through
 * ClickDispatcher kind 6, and a long press opens the edit/delete choice through LongClickHandler.
 */
package app.kiosk;

import android.view.View;
import android.widget.TextView;

import com.ali.mykidsshield.R;
import com.google.android.material.datepicker.ClickDispatcher;

import androidx.recyclerview.widget.RecyclerView;

public final class ProfileViewHolder extends RecyclerView.ViewHolder {
    public final ProfileAdapter adapter;
    public final TextView titleView;
    public final TextView summaryView;
    public final TextView countView;
    public final View checkView;

    public ProfileViewHolder(ProfileAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        titleView = view.findViewById(R.id.tvProfileName);
        summaryView = view.findViewById(R.id.tvProfileSummary);
        countView = view.findViewById(R.id.tvAppCount);
        checkView = view.findViewById(R.id.ivCheck);
        view.setOnClickListener(new ClickDispatcher(6, this));
        view.setOnLongClickListener(new LongClickHandler(1, this));
    }
}
