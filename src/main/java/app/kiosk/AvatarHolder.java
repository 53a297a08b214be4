/*
 * Holds one avatar option cell for AvatarAdapter, keeping its label and adapter and installing a
 * click listener on the whole cell when the holder is created.
 */
package app.kiosk;

import android.view.View;
import android.widget.TextView;

import com.ali.mykidsshield.R;
import com.google.android.material.datepicker.ClickDispatcher;

import androidx.recyclerview.widget.RecyclerView;

public final class AvatarHolder extends RecyclerView.ViewHolder {
    public final AvatarAdapter adapter;
    public final TextView label;

    public AvatarHolder(AvatarAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        label = (TextView) view.findViewById(R.id.tvAvatarOption);
        ClickDispatcher listener = new ClickDispatcher(3, this);
        view.setOnClickListener(listener);
    }
}
