package com.galbedex.smscloudbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
    protected SmsStoreProvider smsStore;

    @Before
    public void registerSmsStore() {
        GoogleApiAvailability.getInstance().setResultForTest(ConnectionResult.SUCCESS);
        smsStore = Robolectric.setupContentProvider(SmsStoreProvider.class, Telephony.Sms.CONTENT_URI.getAuthority());
    }

    /**
     * Robolectric makes the next test's Application before any @Before runs.
     */
    @After
    public void endProcess() {
        ReflectionHelpers.setStaticField(MainDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PrefTracker.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ServiceLocator.class, "instances").clear();
        ReflectionHelpers.setStaticField(GoogleSignIn.class, "lastAccount", null);
    }

    protected MainNavActivity launch() {
        MainNavActivity activity = Robolectric.buildActivity(MainNavActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Runs database reads off the main thread, as Room requires.
     */
    protected static <T> T onWorker(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get(10, TimeUnit.SECONDS);
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            idle();
        }
    }

    protected static List<String> menuTitles(MainNavActivity activity) {
        List<String> titles = new ArrayList<>();
        for (MenuEntry entry : menuEntries(activity)) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    protected static List<MenuEntry> menuEntries(MainNavActivity activity) {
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
        int position = menuTitles(activity).indexOf(title);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The text of the snackbar on screen, or null.
     */
    protected static String snackbarText(MainNavActivity activity) {
        TextView text = findText(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static void tapSnackbarAction(MainNavActivity activity) {
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    private static TextView findText(View view, int id) {
        View found = view.findViewById(id);
        return found instanceof TextView ? (TextView) found : null;
    }

    /**
     * The title of the newest framework AlertDialog (UiMessages' confirm dialogs).
     */
    protected static String confirmTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    protected static void confirmOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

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

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
