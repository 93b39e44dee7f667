/*
 * Binding stores the entry on the holder and calls bind before filling the title and icon. Those
 * two views therefore end up showing the entry, whatever bind did to them.
 */
package lib.common.menu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.adapter.BaseListAdapter;
import common.lib.base.BaseViewHolder;
import common.lib.listener.ItemClickListener;

/**
 * Shows MenuEntry cells: the title in android.R.id.title, the icon in android.R.id.icon, and a
 * tap on the cell goes to the listener.
 */
public abstract class BaseMenuAdapter extends BaseListAdapter<MenuEntry, BaseViewHolder> {
    private ItemClickListener<MenuEntry> listener;

    public BaseMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        MenuEntry entry = getItem(position);
        viewHolder.setItem(entry);
        viewHolder.bind();
        TextView title = viewHolder.itemView.findViewById(android.R.id.title);
        // A layout without the view skips it, so one adapter can serve rows with and without text
        // or icon.
        if (title != null) {
            title.setText(entry.getTitle());
        }
        ImageView icon = viewHolder.itemView.findViewById(android.R.id.icon);
        if (icon != null) {
            icon.setImageResource(entry.getIcon());
        }
        // The lambda reads the listener field at tap time, so it must be set before any tap. A
        // later setListener also reaches rows that are already bound.
        viewHolder.itemView.setOnClickListener(v -> listener.onClick(v, entry));
    }

    public ItemClickListener<MenuEntry> getListener() {
        return listener;
    }

    public void setListener(ItemClickListener<MenuEntry> listener) {
        this.listener = listener;
    }
}
