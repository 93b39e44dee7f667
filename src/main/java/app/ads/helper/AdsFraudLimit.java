/*
 * Counts ad clicks per time cycle in the shared preference store and decides whether a new click
 * goes over the limit. saveClickTime records each click: it opens a new cycle (first-click time,
 * count 1, strike count 0) once the stored cycle has run out, and otherwise adds one to the count.
 * checkClick only reads those values and allows a click while the count is below maxClicks or the
 * cycle has run out; otherwise it raises the persisted strike count and hands it to the fraud
 * callback. Settings live on one static instance, so PrefHelper.init, then init, must run before
 * any other call.
 */
package app.ads.helper;

import android.content.Context;
import android.util.Log;

import app.ads.callback.Callback;

import java.util.Calendar;
import java.util.TimeZone;

public class AdsFraudLimit {

    /**
     * Single shared instance; every static entry point reaches it through requireInstance, which
     * throws until init has created it.
     */
    private static AdsFraudLimit instance;
    /**
     * Clicks allowed per cycle; isUnderClickLimit uses a strict less-than, so with the default of
     * 2 a third check in the same cycle is refused.
     */
    private long maxClicks; // max click allow
    /**
     * Length of a cycle in seconds, counted from the first click stored by saveClickTime.
     */
    private long cycleSeconds; //seconds
    private boolean fraudCheckEnabled;
    private boolean debugLog;

    /**
     * Receives the new strike number; if it was never set, the lookup in checkClick throws inside
     * its try and is swallowed.
     */
    private Callback<Long> fraudCallback;

    private AdsFraudLimit() {
    }

    /**
     * Only this method changes the stored click count, so callers must call it for each click;
     * checkClick never counts one.
     */
    public static void saveClickTime(Context context) {

        requireInstance().logDebug("saveClickTime: " + nowSeconds());
        // Before any click is stored the first-click time reads as 0, so elapsed time equals the
        // current epoch seconds and the very first click always opens a cycle.
        if (requireInstance().isCycleExpired(context)) {
            requireInstance().logDebug("saveClickTime: save first click of new cycle");
            //reset strike
            PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_strike_count_key), 0);
            //save first click of new cycle
            PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_time_key), nowSeconds());

            // reset click count of new cycle
            // must put 1 , because 1 click is current save click
            PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_count_key), 1);
        } else {
            //under first cycle time
            requireInstance().logDebug("saveClickTime: increase click of cycle");
            // increase click
            long clicks = PrefHelper.getInstance().getLong(context.getString(ResourceIds.ads_fraud_limit_click_count_key),0) + 1;
            PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_count_key), clicks);
        }
    }

    private long getStrikeCount(Context context) {
        return PrefHelper.getInstance().getLong(context.getString(ResourceIds.ads_fraud_strike_count_key),0);
    }

    /**
     * Uses >=, so a click exactly cycleSeconds after the first one starts a new cycle; for
     * example, with a first click at 100 and a 30-second cycle, a click at 130 resets.
     */
    private boolean isCycleExpired(Context context) {
        return getTimeSinceFirstClick(context) >= getCycleSeconds();
    }

    private boolean isUnderClickLimit(Context context) {
        return getStoredClickCount(context) < getMaxClicks();
    }

    private long getFirstClickTime(Context context) {
        return PrefHelper.getInstance().getLong(context.getString(ResourceIds.ads_fraud_limit_click_time_key) , 0);
    }

    /**
     * Epoch milliseconds do not depend on the time zone; integer division drops the fraction, so
     * 1999 ms becomes 1 second.
     */
    private static long nowSeconds() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()/1000;
    }

    private long getStoredClickCount(Context context) {
        return PrefHelper.getInstance().getLong(context.getString(ResourceIds.ads_fraud_limit_click_count_key)
                ,0);
    }

    /**
     * Difference in whole seconds between now and the stored first click, or now itself when no
     * click was stored.
     */
    private long getTimeSinceFirstClick(Context context) {
        return nowSeconds() - getFirstClickTime(context);
    }


    /****
     * You need to call this method first time before any action
     */
    public  static  AdsFraudLimit init() {
        // PrefHelper.getInstance throws until PrefHelper.init has run; the failure is rethrown
        // with a message naming the required order.
        try {
            // this will throw RuntimeExcetpion if helperPref is not initialed by client
            PrefHelper.getInstance();
        } catch (Exception e) {
            throw  new RuntimeException("You have to call HelperPref.init(applicationContext, stroreName) before HMTAdsLimit.init()!!!");
        }

        // The instance is built once; later init calls reuse it.
        if(instance == null) {
            instance  = new AdsFraudLimit();
        }
        // Each init call resets these four settings to the defaults (2 clicks per 30 seconds,
        // check on, debug log off), but leaves a previously set fraud callback in place.
        requireInstance()
                .setMaxClicks(2)
                .setCycleSeconds(30)
                .setFraudCheckEnabled(true)
                .setDebugLog(false)
        ;
        return requireInstance();
    }

    private static AdsFraudLimit requireInstance() {
        if(instance == null) {
            throw  new RuntimeException("You have to call HMTAdsLimit.init() first!!!");
        }
        return instance;
    }

    /***
     * Returns false when the click is treated as a fraud click.
     */
    public static boolean checkClick(Context context) {

        // When disabled, every click is allowed and no stored value is read or written.
        if(requireInstance().isFraudCheckEnabled()) {
            requireInstance().logFraud("Fraud check is enabled");
            // Returns before the strike step, so simulated fraud raises no strike and calls no
            // callback.
            if (simulateFraud) {
                requireInstance().logFraud("clickFraudCheck: Simulate Fraud click detected!!!!!!");
                return false;
            }

            // Worked case with defaults: clicks saved at 100 and 110 give count 2; a check at 115
            // sees 2 < 2 false and 15 >= 30 false, so it counts as fraud.
            if (requireInstance().isUnderClickLimit(context) || requireInstance().isCycleExpired(context)) {
                return true;
            }

            requireInstance().logFraud("clickFraudCheck: Fraud click detected!!!!!!");

            // increase strike
            long strike = requireInstance().getStrikeCount(context) + 1;
            PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_strike_count_key), strike);

            try {
                // act upon fraud
                requireInstance().logFraud("Fraud callback!");
                // The strike is stored before the callback runs, so an exception from the callback
                // does not undo it and the method still returns false.
                requireInstance().getFraudCallback().onResult(strike);
            } catch (Exception e) {

            }
            return false;
        } else {
            requireInstance().logFraud("Fraud check is disabled");
            return true;
        }
    }

    protected void logDebug(String message) {
        // Reads the flag from the shared instance, so output follows setDebugLog whichever object
        // calls this.
        if(requireInstance().isDebugLog()) {
            Log.d("HMTAdsLimit", message);
        }
    }

    protected void logFraud(String message) {
        requireInstance().logDebug("clickFraudCheck: ==============================================");
        requireInstance().logDebug(message);
        requireInstance().logDebug("clickFraudCheck: ==============================================");
    }

    /**
     * Setters return the shared instance so they can be chained after init, as init itself does.
     */
    public AdsFraudLimit setMaxClicks(long maxClicks) {
        this.maxClicks = maxClicks;
        return requireInstance();
    }

    public AdsFraudLimit setCycleSeconds(long cycleSeconds) {
        this.cycleSeconds = cycleSeconds;
        return requireInstance();
    }

    public AdsFraudLimit setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
        return requireInstance();
    }
    public AdsFraudLimit setFraudCheckEnabled(boolean fraudCheckEnabled) {
        this.fraudCheckEnabled = fraudCheckEnabled;
        return requireInstance();
    }

    public AdsFraudLimit setFraudCallback(Callback<Long> fraudCallback) {
        this.fraudCallback = fraudCallback;
        return requireInstance();

    }

    public long getMaxClicks() {
        return maxClicks;
    }

    public Callback<Long> getFraudCallback() {
        return fraudCallback;
    }

    public long getCycleSeconds() {
        return cycleSeconds;
    }

    // when set, every checked click is treated as a fraud click
    private static  boolean simulateFraud;

    public boolean isDebugLog() {
        return debugLog;
    }

    public boolean isFraudCheckEnabled() {
        return fraudCheckEnabled;
    }
}
