/*
 * Share or close handler for PairingsActivity. Type 0 shares a fixed French install message with a
 * store link through a chooser titled "Partager via". Any other type finishes the activity.
 */
package app.kiosk;

import android.content.Intent;
import android.view.View;

import com.ali.mykidsshield.PairingsActivity;

public final class PairingsShareClickListener implements View.OnClickListener {
    public final int type;
    public final PairingsActivity activity;

    public PairingsShareClickListener(PairingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PairingsActivity pairingsActivity;
        switch (type) {
            case 0:
                pairingsActivity = activity;
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", "Téléchargez l'application Kids Kiosk Launcher :\nhttps://play.google.com/store/apps/details?id=com.example.mykidsshield");
                shareIntent.putExtra("android.intent.extra.SUBJECT", "Kids Kiosk Launcher");
                // Wrapping the intent in a chooser shows the app picker every time instead of
                // going straight to a remembered default handler.
                Intent createChooserShare = Intent.createChooser(shareIntent, "Partager via");
                createChooserShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pairingsActivity.startActivity(createChooserShare);
                return;
            default:
                activity.finish();
        }
    }
}
