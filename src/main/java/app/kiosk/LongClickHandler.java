/*
 * Long-press handler whose type decides what target is. With type 0, target is a KioskActivity and
 * parent authentication starts for result with code 2001 and a from_kiosk flag. Any other type
 * treats target as a ProfileViewHolder and shows a dialog titled with the profile name, offering
 * edit and delete.
 */
package app.kiosk;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import model.ProfileEntry;

import com.ali.mykidsshield.KioskActivity;
import com.ali.mykidsshield.ParentAuthActivity;
import com.ali.mykidsshield.ParentModeActivity;
import com.ali.mykidsshield.R;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int type;
    public final Object target;

    public LongClickHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        ParentModeActivity parentModeActivity;
        switch (type) {
            case 0:
                KioskActivity kioskActivity = (KioskActivity) target;
                Intent intent = new Intent(kioskActivity, ParentAuthActivity.class);
                intent.putExtra("from_kiosk", true);
                kioskActivity.startActivityForResult(intent, 2001);
                return true;
            default:
                final ProfileViewHolder profileViewHolder = (ProfileViewHolder) target;
                int position = profileViewHolder.getAdapterPosition();
                // NO_POSITION is treated as no item, and returning false leaves the long press
                // unconsumed.
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                // The dialog needs the ParentModeActivity stored in adapter.selected. Without it
                // the press is left unconsumed.
                parentModeActivity = (ParentModeActivity) profileViewHolder.adapter.selected;
                if (parentModeActivity == null) {
                    return false;
                }
                final ProfileEntry item = (ProfileEntry) profileViewHolder.adapter.items.get(position);
                CharSequence[] options = new CharSequence[]{parentModeActivity.getString(R.string.edit_profile), parentModeActivity.getString(R.string.delete_profile)};
                AlertDialog.Builder builder = new AlertDialog.Builder(parentModeActivity);
                builder.setTitle(item.name);
                // Option index 0 is edit and index 1 is delete. The tapped index reaches
                // DeleteProfileDialogListener type 0 as its which argument, which branches on
                // exactly these values.
                builder.setItems(options, new DeleteProfileDialogListener(parentModeActivity, item, 0));
                builder.create().show();
                return true;
        }
    }
}
