/*
 * Sends an error message with its exception to Android's error log while enabled.
 */
package app.ads.helper;

import android.util.Log;

public class ErrorLogger {

    private static boolean enabled = true;

    public static void logError(String message, Exception ex) {
        if (enabled) {
            Log.e("HMTLogger", message, ex);
        }
    }

}
