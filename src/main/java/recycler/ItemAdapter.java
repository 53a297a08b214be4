/*
 * Base adapter for the project's recycler lists. RecyclerView's create and bind callbacks are
 * handed to createHolder and bindHolder, which every subclass implements for its own rows.
 */
package recycler;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
    public abstract ItemHolder createHolder(ViewGroup parent);

    public abstract void bindHolder(ItemHolder holder, int position);

    @Override
    public final ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    @Override
    public final void onBindViewHolder(ItemHolder holder, int position) {
        bindHolder(holder, position);
    }
}
