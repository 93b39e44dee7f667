/*
 * Row holder that keeps its item and click listener in plain fields. BaseMenuAdapter sets the item
 * and then calls bind, which does nothing here and is left for subclasses to override.
 */
package common.lib.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import common.lib.listener.ItemClickListener;

/**
 * Holds the item of one row and the listener its taps go to; bind shows the item.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private T item;
    private ItemClickListener<T> listener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind() {
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public ItemClickListener<T> getListener() {
        return listener;
    }

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }
}
