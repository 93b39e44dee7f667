/*
 * Adds no behavior to BaseViewHolder; its constructor only passes the row view to the base.
 */
package common.lib.holder;

import android.view.View;

import common.lib.base.BaseViewHolder;

/**
 * A row whose own controls send their taps to the listener. The adapter may also set a click on
 * the whole row.
 */
public class ClickableViewHolder<T> extends BaseViewHolder<T> {

    public ClickableViewHolder(View itemView) {
        super(itemView);
    }
}
