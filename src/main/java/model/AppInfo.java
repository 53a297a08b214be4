/*
 * One app as the kiosk grids show it: its package, the label under the icon and the icon.
 */
package model;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    public final String packageName;
    public final String label;
    public final Drawable icon;

    public AppInfo(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
