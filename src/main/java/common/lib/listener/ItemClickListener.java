/*
 * Receives the tapped view together with the item it shows.
 */
package common.lib.listener;

import android.view.View;

public interface ItemClickListener<T> {
    void onClick(View view, T item);
}
