package app.nav;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import app.ads.helper.ErrorLogger;
import app.base.BaseActivity;

/*
 *
 * Abstract class that extend BaseActivity
 * Good when you want to use jetpack Navigation.
 *
 * You must override getNavGraphResId and getTopLevelDestinationId.
 *
 * If your Activity need to display Toolbar, make sure your layout contain Toolbar
 * with id "toolbar".
 *
 *
 */
public abstract class BaseNavActivity extends BaseActivity {

    private NavController navController;
    private Fragment navHostFragment;

    //region Functions support Nav KTS
    private void onNavChanged(
            NavController controller,
            NavDestination destination,
            Bundle bundle
    ) {
        // When subclasses return false, the action bar is left unchanged on every destination
        // change.
        if (isNavEnabled()) {
            // Any failure is logged and the up-button state stays as it was. For example, when
            // there is no action bar yet, getSupportActionBar returns null.
            try {
                Log.d("ActivityBaseGraph", "onNavChangeListenerChild: "
                        + getNavHostFragment()
                        .getChildFragmentManager()
                        .getFragments());
                // Show the up button everywhere except on the top-level destination
                int topLevelDestinationsId = getTopLevelDestinationId();
                // The only destination hidden from the up button is the one id from
                // getTopLevelDestinationId, so nested graphs show it everywhere else.
                boolean setDisplayHomeAsUpEnabled = (
                        destination.getId() != topLevelDestinationsId
                );

                getSupportActionBar().setDisplayHomeAsUpEnabled(setDisplayHomeAsUpEnabled);
            } catch (Exception e) {
                ErrorLogger.logError("ActivityBaseGraph", e);
            }
        }
    }

    protected void setupNavGraph() {
        try {
            // Setup nav graph
            getNavController().setGraph(getNavGraphResId());
            // Navigation calls the listener at once for the current destination. setupToolbar has
            // installed the toolbar by then.
            getNavController().addOnDestinationChangedListener(
                    (controller, destination, bundle) -> onNavChanged(
                            controller, destination, bundle
                    )
            );


        } catch (Resources.NotFoundException ex) {
            ErrorLogger.logError("ActivityBaseGraph", ex);
            showError(
                    "Does getNavigationGraphResId return valid id?\n" +
                            "Ex: R.navigation.your_graph"
            );
        }
    }

    protected void setupToolbar() {
        try {
            // The layout must contain a Toolbar with this id. If not, setSupportActionBar receives
            // null and the theme's action bar, if any, stays.
            Toolbar toolbar = findViewById(NavResIds.toolbar);
            setSupportActionBar(toolbar);

        } catch (Exception ex) {
            ErrorLogger.logError("ActivityBaseGraph", ex);
        }
    }
    //endregion Functions support Nav KTS

    /*
     * Called from {@code onCreate()} by {@code setupNavGraph()}, after
     * {@code setupToolbar()}.
     *
     * Override this function to config your navigation graph.
     *
     * */
    protected abstract int getNavGraphResId();

    /*
     * Called on every destination change.
     *
     * The up button is hidden on this top level destination and shown on
     * every other destination.
     *
     * */
    protected abstract int getTopLevelDestinationId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The toolbar is set up before the graph, whose listener needs the action bar. Each
            // step is in its own try, so a failure in one still lets the other run.
            setupToolbar();
        } catch (Exception ex) {
            ErrorLogger.logError("ActivityBaseGraph", ex);
        }

        try {
            setupNavGraph();
        } catch (Exception ex) {
            ErrorLogger.logError("ActivityBaseGraph", ex);
        }
    }

    /*
     * The toolbar's up button goes back through the navigation graph.
     *
     * */
    @Override
    public boolean onSupportNavigateUp() {
        return getNavController().navigateUp() || super.onSupportNavigateUp();
    }

    /*
     *
     * Override this method to use a different NavHost Fragment id.
     * */
    public int getNavHostFragmentId() {
        return NavResIds.nav_host_fragment;
    }

    //region getter support Nav KTS
    protected NavController getNavController() {
        // Cached after the first lookup. It must first be called once the content view containing
        // the nav host exists, or findNavController throws.
        if (navController == null) {
            navController = Navigation
                    .findNavController(this, getNavHostFragmentId());
        }
        return navController;
    }

    protected Fragment getNavHostFragment() {
        // Cached only once found. A null result is looked up again on the next call.
        if (navHostFragment == null) {
            navHostFragment = getSupportFragmentManager()
                    .findFragmentById(getNavHostFragmentId());
        }

        return navHostFragment;
    }

    /*
     * True if the Toolbar should follow Jetpack Navigation destination changes.
     *
     * Override this method to return false to skip the Toolbar update
     * on destination changes.
     *
     * */
    protected boolean isNavEnabled() {
        return true;
    }
    //endregion getter support Nav KTS

}
