/*
 * Feeds an adapter-backed list or grid widget from a list of AppInfo objects, inflating one
 * icon-and-label cell per entry and reusing the cells the widget hands back. Each new cell gets an
 * AppIconHolder stored as its tag, so later binds read the views from the tag instead of searching
 * again.
 */
package app.kiosk;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.mykidsshield.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

/**
 * Adaptateur chargé de lier les applications du mode kiosque à leurs vues.
 */
public final class KioskAppAdapter extends BaseAdapter {

    /** Liste des modèles d'applications. */
    public List apps;
    /** Outil de chargement des vues XML. */
    public final LayoutInflater inflater;

    /**
     * Constructeur de l'adaptateur.
     *
     * @param context Le contexte d'exécution.
     * @param apps    La liste des applications à afficher.
     */
    public KioskAppAdapter(AppCompatActivity context, ArrayList apps) {
        // The given list is kept by reference, so later changes to it are what getCount and
        // getView read.
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the app, when the list
        // changes.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppIconHolder holder;

        // A null convertView means there is no recycled cell; only then is the layout inflated and
        // a holder built.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kiosk_app, parent, false);
            holder = new AppIconHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            holder.label = (TextView) convertView.findViewById(R.id.tv_app_name);
            convertView.setTag(holder);
        } else {
            // Every cell this adapter creates gets an AppIconHolder tag, so a recycled cell can be
            // cast directly.
            holder = (AppIconHolder) convertView.getTag();
        }

        AppInfo info = (AppInfo) apps.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.label.setText(info.label);

        return convertView;
    }
}
