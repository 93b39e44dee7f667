/*
 * Builds the list in initViews: it makes the adapter, lets setupAdapter configure it, then finds
 * the RecyclerView and gives it a layout manager and the adapter.
 */
package lib.common.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A fragment around one RecyclerView (android.R.id.list unless getRecyclerViewId says otherwise).
 */
public abstract class BaseListFragment<T, A extends RecyclerView.Adapter<?>> extends BaseFragment {
    private A adapter;

    protected abstract A createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected int getRecyclerViewId() {
        return android.R.id.list;
    }

    /**
     * Called once on the new adapter, before the list shows it.
     */
    protected void setupAdapter(A adapter) {
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter field is set before createLayoutManager runs, so a span lookup made there
        // can already read getAdapter.
        adapter = createAdapter();
        setupAdapter(adapter);
        // A layout without a view of this id gives null here.
        RecyclerView recyclerView = view.findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    public A getAdapter() {
        return adapter;
    }
}
