/*
 * Keeps named counters and timestamps in PrefHelper's store. Each key gets a prefix, so a counter
 * and a time with the same name never share an entry. init must follow PrefHelper.init, since the
 * constructor checks it, and getInstance throws until init has run. Times are epoch milliseconds
 * written by markTime; -1 means unset, both after resetTime and when nothing was stored.
 */
package app.ads.helper;

import android.content.Context;

/****
 * Use for tracking
 */
public class PrefTracker {

    private static PrefTracker instance;

    private PrefTracker(Context context) {
        // check if PrefHelper is initialized
        PrefHelper.checkInitialized();
    }

    private String countKey(String key) {
        return "HELPER_COUNT_PREFIX_" + key;
    }

    public static PrefTracker getInstance() {
        checkInitialized();
        return instance;
    }

    private String trackKey(String key) {
        return "HELPER_TRACK_PREFIX_" + key;
    }

    /**
     * Builds the tracker once; later calls return the same instance and ignore the context.
     */
    public static PrefTracker init(Context context) {
        if(instance == null) {
            instance = new PrefTracker(context);
        }
        return instance;
    }

    public static void checkInitialized() {
        if(instance == null) {
            throw  new RuntimeException("You have to call HelperPrefTrack.init(context) first!!!");
        }
    }
    public void markTime(String key) {
        PrefHelper.getInstance().putLong(trackKey(key), System.currentTimeMillis());
    }

    public void resetTime(String key) {
        PrefHelper.getInstance().putLong(trackKey(key), -1);
    }

    public long getCount(String key) {
        return PrefHelper.getInstance().getLong(countKey(key), 0);
    }

    public long getTrackTime(String key) {
        return PrefHelper.getInstance().getLong(trackKey(key), -1);
    }

    public void incrementCount(String key) {
        addCount(key, 1);
    }

    /**
     * Read-then-write on the stored count; a negative value lowers it.
     */
    public void addCount(String key, int value) {
        PrefHelper.getInstance().putLong(countKey(key), getCount(key) + value);
    }

    /**
     * The interval must be strictly exceeded: minutes 1 and seconds 30 give 90000 ms. An unset
     * time of -1 makes the elapsed time now+1, so it always counts as elapsed.
     */
    public boolean isTimeElapsed(String key, int minutes, int seconds) {
        return System.currentTimeMillis() - getTrackTime(key) > minutes * 60 * 1000 + seconds * 1000;
    }

    public void resetCount(String key) {
        PrefHelper.getInstance().putLong(countKey(key), 0);
    }
}
