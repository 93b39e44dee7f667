/*
 * Robolectric tests of the first screen and its navigation: what the app has built once
 * MainNavActivity starts, how the menu grid is filled and laid out, and how the toolbar's up
 * button follows the back stack across a recreate.
 */
package com.galbedex.smscloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import app.ads.helper.PrefHelper;
import app.ads.helper.PrefTracker;

/**
 * J1: the app's start.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsToolbarAndTwoColumnMenu() {
        MainNavActivity activity = launch();

        // Start-up must already have made the database, analytics and both preference singletons.
        assertNotNull(BaseApplication.getDatabase());
        assertNotNull(BaseApplication.getAnalytics());
        assertNotNull(PrefHelper.getInstance());
        assertNotNull(PrefTracker.getInstance());
        assertEquals("SMS Backup", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(android.R.id.list);
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        // Null titles mark entries that have no title.
        assertEquals(Arrays.asList("Backup/restore", "Restore...", "Backup", "Advance service", "Cloud...", null,
                "Extra functions", "Delete all", null, "Contact developer", "Feedback"), menuTitles(activity));
        // The first entry spans both columns and the second takes one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }

    @Test
    public void defaultSmsAppGetsGrantedHeaderAndRevokeRowFirst() {
        // Being the default SMS app puts a granted-permission header and an untitled entry ahead
        // of the usual menu.
        setDefaultSmsApp("com.galbedex.smscloudbackup");
        MainNavActivity activity = launch();

        assertEquals(Arrays.asList("Granted permission", null, "Backup/restore"), menuTitles(activity).subList(0, 3));
        assertEquals(4, menuEntries(activity).get(1).getViewType());
    }

    @Test
    public void upButtonShowsOffTheMenuAlsoAfterTheActivityIsRecreated() {
        ActivityController<MainNavActivity> controller = Robolectric.buildActivity(MainNavActivity.class).setup();
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        // At the top-level menu the toolbar shows no navigation icon.
        assertNull(toolbar.getNavigationIcon());

        tapMenu(controller.get(), "Restore...");
        assertNotNull(toolbar.getNavigationIcon());
        // Recreating the activity builds a new toolbar, so it is looked up again to check that the
        // icon survived.
        controller.recreate();
        idle();
        toolbar = controller.get().findViewById(R.id.toolbar);
        assertNotNull(toolbar.getNavigationIcon());

        tapUp(toolbar);
        // Up returns to the menu destination and the icon goes away again, and the same holds when
        // starting from Cloud...
        assertEquals(R.id.fmMenu, Navigation.findNavController(controller.get(), R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        assertNull(toolbar.getNavigationIcon());
        tapMenu(controller.get(), "Cloud...");
        tapUp(toolbar);
        assertEquals(R.id.fmMenu, Navigation.findNavController(controller.get(), R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        assertNull(toolbar.getNavigationIcon());
    }

    /**
     * The navigation button is found as the toolbar child that carries the navigation content
     * description, then clicked before idle runs.
     */
    private static void tapUp(Toolbar toolbar) {
        ArrayList<View> found = new ArrayList<>();
        toolbar.findViewsWithText(found, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }
}
