/*
 * Base class for Robolectric UI tests of MainNavActivity. Before each test, Play Services is
 * reported available and a fresh SmsStoreProvider is registered under the SMS authority. After
 * each test, the singletons the app keeps in static fields are reset. Subclasses call launch, then
 * drive the screen with tapMenu and the snackbar and dialog helpers, each of which ends with idle
 * so that work queued on the main looper has run before any assertion. Results from background
 * threads are awaited with waitUntil, and Room reads go through onWorker. putSms and smsInStore
 * touch smsStore directly, without going through the app.
 */
package com.galbedex.smscloudbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbedex.smscloudbackup.db.MainDatabase;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.ads.helper.PrefHelper;
import app.ads.helper.PrefTracker;
import common.lib.viewmodel.ServiceLocator;
import lib.common.menu.MenuEntry;
import standin.SmsStoreProvider;

/**
 * Starts the app as Android would, on a fresh SMS store stand-in. Robolectric keeps static fields
 * between tests in one process, where a phone starts a new process: those are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced before every test by registerSmsStore. A test may reassign it to another provider
     * it registered itself, so that putSms and smsInStore reach the same store as the app.
     */
    protected SmsStoreProvider smsStore;

    @Before
    public void registerSmsStore() {
        // Sets SUCCESS as the default for every test. A test that needs another result sets it
        // again after this runs and before it calls launch.
        GoogleApiAvailability.getInstance().setResultForTest(ConnectionResult.SUCCESS);
        // Registered under the authority of Telephony.Sms.CONTENT_URI, so the app's resolver calls
        // on SMS URIs land in this provider.
        smsStore = Robolectric.setupContentProvider(SmsStoreProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
    }

    /**
     * Robolectric makes the next test's Application before any @Before runs.
     */
    @After
    public void endProcess() {
        // Nulling each singleton makes the next test's Application build a new one. Otherwise it
        // would keep the database, preferences or services bound to the previous test's context.
        ReflectionHelpers.setStaticField(MainDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefTracker.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ServiceLocator.class, "instances").clear();
        // Clearing the remembered account means a test starts signed out, as a new install would.
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastAccount", null);
    }

    protected MainNavActivity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // idle runs the work those steps posted.
        MainNavActivity activity = Robolectric.buildActivity(MainNavActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Advances the paused main looper's clock by 500 ms and runs every task due in that span.
        // Tasks posted with a longer delay stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Runs database reads off the main thread, as Room requires.
     */
    protected static <T> T onWorker(Callable<T> task) throws Exception {
        // A hung task fails the test with TimeoutException after 10 s. An exception thrown by the
        // task surfaces wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(task).get(10, TimeUnit.SECONDS);
    }

    /**
     * Polls the condition roughly every 20 ms and idles the main looper between checks, so
     * callbacks posted back from worker threads get delivered. An exception from the condition
     * ends the wait at once. A condition already true returns without sleeping.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in wall-clock time, not in Robolectric's looper clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * Titles come back in adapter order, so an index here is also an adapter position, which
     * tapMenu relies on.
     */
    protected static List<String> menuTitles(MainNavActivity activity) {
        List<String> titles = new ArrayList<>();
        for (MenuEntry entry : menuEntries(activity)) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    protected static List<MenuEntry> menuEntries(MainNavActivity activity) {
        // Entries are read from the adapter rather than the views, so rows that were never laid
        // out are included too.
        RecyclerView list = activity.findViewById(android.R.id.list);
        lib.common.menu.BaseMenuAdapter adapter = (lib.common.menu.BaseMenuAdapter) list.getAdapter();
        List<MenuEntry> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            entries.add(adapter.getItem(i));
        }
        return entries;
    }

    /**
     * Taps the menu cell with that title, as a user would.
     */
    protected static void tapMenu(MainNavActivity activity, String title) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // A title that is not in the menu gives -1. findViewHolderForAdapterPosition then returns
        // null and the click throws NullPointerException.
        int position = menuTitles(activity).indexOf(title);
        list.scrollToPosition(position);
        // Nothing lays out the window in this test, so the list is measured and laid out by hand.
        // This binds a view holder for the scrolled-to row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The newest snackbar on screen.
     */
    protected static View snackbar(MainNavActivity activity) {
        List<View> found = new ArrayList<>();
        // Collects every snackbar text view under the decor view in depth-first order. The last
        // one found is taken as the newest.
        collect(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text, found);
        // Its parent is the snackbar's content layout, which also holds the action button. With no
        // snackbar on screen the list is empty and get(-1) throws.
        return (View) found.get(found.size() - 1).getParent();
    }

    protected static String snackbarText(MainNavActivity activity) {
        return ((TextView) snackbar(activity).findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    protected static void tapSnackbarAction(MainNavActivity activity) {
        snackbar(activity).findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    /**
     * Pre-order walk: a matching ViewGroup is added before its children.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /**
     * The title of the newest framework AlertDialog (UiMessages' confirm dialogs).
     */
    protected static String confirmTitle() {
        // ShadowAlertDialog only tracks framework AlertDialogs. An AppCompat dialog would not be
        // found here, although confirmOk handles both kinds.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /**
     * Taps the positive button of the newest dialog, framework or AppCompat.
     */
    protected static void confirmOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The AppCompat AlertDialog is not a subclass of the framework AlertDialog, so each needs
        // its own cast. Any other dialog type throws ClassCastException in the else branch.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /**
     * The text of the progress dialog MainNavActivity shows, or null when it is not shown.
     */
    protected static String progressText(MainNavActivity activity) {
        // Looked up through the framework FragmentManager under the tag "progress". The isAdded
        // check also returns null for a fragment that is known but no longer attached.
        DialogFragment progress = (DialogFragment) activity.getFragmentManager().findFragmentByTag("progress");
        if (progress == null || !progress.isAdded()) {
            return null;
        }
        return ((TextView) progress.getDialog().findViewById(R.id.progress_view_text)).getText().toString();
    }

    /**
     * Writes only address, body and date straight into smsStore, without passing through the app.
     */
    protected void putSms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, date);
        smsStore.insert(Telephony.Sms.CONTENT_URI, values);
    }

    /**
     * "address: body" of every SMS in the store, by date.
     */
    protected List<String> smsInStore() {
        List<String> rows = new ArrayList<>();
        // Ordered by DATE ascending. Column 0 is the address and column 1 is the body, as in the
        // projection.
        try (Cursor cursor = smsStore.query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY}, null, null, Telephony.Sms.DATE)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + ": " + cursor.getString(1));
            }
        }
        return rows;
    }

    protected static void setDefaultSmsApp(String packageName) {
        // Sets the package that Telephony.Sms.getDefaultSmsPackage reports. The app then sees
        // itself, or another app, as the default SMS app.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(packageName);
    }

    /**
     * Collects the texts depth-first in layout order, so callers can index rows by position. A
     * TextView subclass that is also a ViewGroup would add its own text before its children's.
     */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
