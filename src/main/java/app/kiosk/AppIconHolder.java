/*
 * Caches the icon and name views of one kiosk cell, so KioskAppAdapter can skip repeated view
 * lookups.
 */
package app.kiosk;

import android.widget.ImageView;
import android.widget.TextView;

public final class AppIconHolder {
    /** Le TextView permettant d'afficher le nom de l'application. */
    public TextView label;
    /** L'ImageView permettant d'afficher la miniature de l'icône de l'application. */
    public ImageView icon;
}
