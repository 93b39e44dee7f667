/*
 * Wires the grid: setupAdapter sends entry taps to onEntryClick, and the layout manager asks each
 * entry for its span, so a cell can take one column or a full row.
 */
package lib.common.menu;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.helper.LayoutManagerFactory;
import lib.common.base.BaseListFragment;

import java.util.List;

/**
 * A grid of MenuEntry cells in getColumnCount columns. A tapped entry runs its action, or else
 * navigates with its navigation action id.
 */
public abstract class BaseMenuFragment extends BaseListFragment<MenuEntry, BaseMenuAdapter> {

    protected abstract List<MenuEntry> buildMenuItems();

    protected abstract int getColumnCount();

    /**
     * Whether this menu is the first screen of the app.
     */
    protected abstract boolean isTopLevel();

    private void onEntryClick(View view, MenuEntry entry) {
        // An action wins over a navigation id. An entry with neither, such as a header or filler,
        // does nothing when tapped.
        if (entry.getAction() != null) {
            entry.getAction().run();
        } else if (entry.getNavActionId() != 0) {
            NavHostFragment.findNavController(this).navigate(entry.getNavActionId());
        }
    }

    @Override
    protected void setupAdapter(BaseMenuAdapter adapter) {
        super.setupAdapter(adapter);
        adapter.setListener(this::onEntryClick);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return LayoutManagerFactory.createGridLayoutManager(getContext(), getColumnCount(),
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Example with 2 columns: an entry with span 2 fills a whole row, while
                        // entries with span 1 sit two to a row. GridLayoutManager rejects a span
                        // above its column count.
                        return getAdapter().getItem(position).getSpan();
                    }
                });
    }
}
