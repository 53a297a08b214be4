/*
 * Shows a fixed set of thirty avatar strings in a recycler list and marks the one equal to
 * selected. setSelectedAvatar swaps the selection and asks for a redraw of only the old and new
 * positions. onBindViewHolder then paints each redrawn cell through the label's selected state.
 * context supplies the inflater for new cells.
 */
package app.kiosk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.R;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public final class AvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ParentModeActivity context;
    public final ArrayList avatars = new ArrayList();
    /**
     * Null means no avatar is chosen, and a value that is not in avatars highlights no cell.
     */
    public String selected;
    public final ParentModeActivity host;

    public AvatarAdapter(ParentModeActivity context, ParentModeActivity host) {
        this.context = context;
        this.host = host;
        String[] avatarArray = new String[]{
            "\uD83D\uDC67", "\uD83D\uDC66", "\uD83D\uDC69", 
            "\uD83D\uDC68", "\uD83D\uDC76", "\uD83E\uDDD2", "\uD83D\uDC31", 
            "\uD83D\uDC36", "\uD83D\uDC30", "\uD83D\uDC3B", "\uD83E\uDD81", 
            "\uD83D\uDC2F", "\uD83E\uDD84", "\uD83D\uDC38", "\uD83D\uDC27", 
            "\uD83D\uDC28", "\uD83D\uDC35", "\uD83E\uDD8A", "\uD83D\uDC7D", 
            "\uD83E\uDD16", "\uD83C\uDF83", "\uD83D\uDC7B", "\uD83E\uDDDA", 
            "\uD83E\uDDD9", "\uD83E\uDDB8", "\uD83E\uDDB9", "\uD83E\uDDDF", 
            "\uD83E\uDDDB", "\uD83E\uDDDC", "\uD83E\uDDDD"
        };
        // The entries are copied into the owned list in array order, so each avatar's position is
        // fixed for the adapter's life.
        avatars.addAll(Arrays.asList(avatarArray));
    }

    @Override
    public final int getItemCount() {
        return avatars.size();
    }
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AvatarHolder avatarHolder = (AvatarHolder) holder;
        String avatarIcon = (String) avatars.get(position);
        TextView textView = avatarHolder.label;
        textView.setText(avatarIcon);
        String currentSelected = avatarHolder.adapter.selected;
        // Si l'avatar courant correspond à l'avatar sélectionné, sélectionner
        boolean isSelected = avatarIcon.equals(currentSelected);
        // Sets the view's selected state, which the label's drawables or colours can react to; no
        // colour is set in code.
        textView.setSelected(isSelected);
    }
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_avatar_option, parent, false);
        return new AvatarHolder(this, view);
    }

    /**
     * Only the two affected positions are refreshed; for example, moving from the avatar at index
     * 2 to the one at index 5 redraws positions 2 and 5 only.
     */
    public final void setSelectedAvatar(String avatar) {
        String previousAvatar = selected;
        selected = avatar;

        ArrayList avatarList = this.avatars;

        // Notifier le changement pour l'avatar désélectionné
        if (previousAvatar != null) {
            // indexOf finds the first equal string; a value not in the list gives -1 and is
            // skipped.
            int prevIndex = avatarList.indexOf(previousAvatar);
            if (prevIndex >= 0) {
                notifyItemChanged(prevIndex);
            }
        }

        // Notifier le changement pour l'avatar nouvellement sélectionné
        if (avatar != null) {
            // Selecting the same avatar again notifies its index twice, which is harmless.
            int newIndex = avatarList.indexOf(avatar);
            if (newIndex >= 0) {
                notifyItemChanged(newIndex);
            }
        }
    }
}
