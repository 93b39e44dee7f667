/*
 * Creates RecyclerView layout managers. createGridLayoutManager builds a plain grid through
 * buildGridLayoutManager and then attaches the given span-size lookup, which decides how many of
 * the spanCount columns each item takes; createLinearLayoutManager returns a default vertical list
 * manager.
 */
package app.ads.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

public class LayoutManagerFactory {

    public static GridLayoutManager createGridLayoutManager(Context context,
                                                            int spanCount,
                                                            GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        GridLayoutManager manager = buildGridLayoutManager(context, spanCount);
        // Attached after construction; without a lookup, each item fills exactly one span.
        manager.setSpanSizeLookup(spanSizeLookup);
        return manager;
    }

    public static GridLayoutManager buildGridLayoutManager(Context context, int spanCount) {
        return new GridLayoutManager(context, spanCount);
    }

    public static LinearLayoutManager createLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }
}
