/*
 * Wraps one private SharedPreferences store behind a singleton that is built on demand. init opens
 * the store named by storeName, and later init calls keep the first store because createInstance
 * builds only when none exists. getInstance and checkInitialized throw a RuntimeException until
 * init has run. Writes go through apply, so values are visible at once in memory and reach disk
 * asynchronously.
 */
package app.ads.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {
    private final SharedPreferences prefs;
    private static PrefHelper instance;

    private PrefHelper(Context context, String storeName) {
        // MODE_PRIVATE limits the file to this app's user ID.
        this.prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);

    }

    private static void createInstance(Context context, String storeName) {
        if(instance == null) {
            instance = new PrefHelper(context, storeName);
        }
    }

    public static  PrefHelper getInstance() {
        return requireInstance();
    }

    private static PrefHelper requireInstance() {
        if(instance == null) {
            throw  new RuntimeException("You have to call HelperPref.init(applicationContext, stroreName) first!!!");
        }
        return instance;
    }

    /**
     * Takes an Application, so the context held for the store lives as long as the process.
     */
    public static void init(Application applicationContext, String storeName) {
        createInstance(applicationContext, storeName);
    }


    public static void checkInitialized()  {
        if(instance == null) {
            throw  new RuntimeException("You have to call HelperPref.init(applicationContext, storeName) first!!!");
        }
    }

    /**
     * Returns a boxed Long; a key that is missing yields the given default.
     */
    public Long getLong(String key, long defaultValue) {
        return getPrefs().getLong(key, defaultValue);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * A missing key gives an empty string rather than null; use getStringOrDefault to choose
     * another default.
     */
    public String getString(String key) {
        return getPrefs().getString(key, "");
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
