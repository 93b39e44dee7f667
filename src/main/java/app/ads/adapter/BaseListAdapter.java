/*
 * Backs a RecyclerView with a list held by reference. onCreateViewHolder inflates the layout a
 * subclass picks for the view type, wraps it in the subclass's holder and lets prepareViewHolder
 * set it up once; binding is left to subclasses. The item count and getItem read whatever list
 * setItems last stored, and an out-of-range position throws from the list.
 */
package app.ads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses give the row layout per view type and the holder
 * for an inflated row.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final LayoutInflater inflater;
    private List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected abstract int getLayoutRes(int viewType);

    protected abstract VH createViewHolder(View view, int type);

    /**
     * Called once for each new holder, before it is bound.
     */
    protected void prepareViewHolder(VH viewHolder, int type) {
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params,
        // and RecyclerView then attaches the row itself.
        View view = inflater.inflate(getLayoutRes(viewType), parent, false);
        VH viewHolder = createViewHolder(view, viewType);
        prepareViewHolder(viewHolder, viewType);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
