/*
 * Decides whether ads may run, by comparing the current time with a ready moment read from string
 * resources, and registers this device with the Mobile Ads SDK as a test device. isAdsReady and
 * shouldShowAds get the current epoch seconds from currentGmtSeconds. parseReadyDate joins the
 * date, time and zone strings with formatReadyDate and parses them with a format built from a
 * resource pattern and a default zone of GMT+07:00. The device helpers hash ANDROID_ID with md5
 * and check whether marker packages are installed. No state is kept between calls.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class AdsHelper {

    /**
     * True only when now is strictly after the ready moment in whole seconds. The left call runs
     * first, so if parsing fails the fallback Date is made later and gives seconds at least equal
     * to now, and the result is false.
     */
    public static boolean isAdsReady(Context context) {
        return currentGmtSeconds() - parseReadyDate(context) > 0;
    }

    private static String formatReadyDate(Context c) {
        // The pieces are joined with single spaces, e.g. date, time and zone strings become "d t
        // z", so the resource pattern must expect that same layout.
        return String.format("%s %s %s",
                c.getString(AdsStringIds.ads_ready_date),
                c.getString(AdsStringIds.ads_ready_time),
                c.getString(AdsStringIds.ads_ready_zone)
        );
    }

    /**
     * Epoch millis do not depend on the calendar's zone, so GMT here leaves the value unchanged;
     * dividing by 1000 truncates to whole seconds.
     */
    public static long currentGmtSeconds() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"))
                .getTimeInMillis() / 1000;
    }

    public static long parseReadyDate(Context c) {
        // Fallback used when parsing fails, so the ready moment becomes roughly the time of this
        // call.
        Date d = new Date();
        try {
            d = createReadyDateFormat(c).parse(formatReadyDate(c));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Seconds since the epoch, truncated, so it can be compared directly with
        // currentGmtSeconds.
        return d.getTime() / 1000;
    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat createReadyDateFormat(Context c) {
        SimpleDateFormat s = new SimpleDateFormat(getReadyDatePattern(c));
        // Text with no zone field is read as GMT+07:00; a zone parsed from the text takes
        // precedence over this default.
        s.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        return s;
    }

    private static String getReadyDatePattern(Context c) {
        return c.getString(AdsStringIds.ads_ready_date_gmt_pattern);
    }

    /**
     * @return MD5 of Settings.Secure.ANDROID_ID
     */
    @SuppressLint("HardwareIds")
    public static String getHashedDeviceId(Context c) {
        // The hash is taken of this per-device id string.
        String deviceId = Settings.Secure.getString(c.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return md5(deviceId);
    }

    public static boolean isTestDevice(PackageManager pm) {
        boolean isExist;
        try {
            // getPackageInfo throws NameNotFoundException when the marker package is not
            // installed, so reaching the next line means it is present.
            pm.getPackageInfo("com.galbedex.this_is_test_device",
                    PackageManager.GET_META_DATA);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }

    public static boolean isForceRealAdsTestDevice(PackageManager pm) {
        boolean isExist;
        try {
            // Same check as isTestDevice, but for a second, separate marker package name.
            pm.getPackageInfo("com.galbedex.this_is_test_device_force_real_ads",
                    PackageManager.GET_META_DATA);
            isExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }

    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; s must not be null, because getBytes is called on
            // it directly.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a signed byte into 0..255, e.g. -1 becomes "ff", and 5
                // becomes "5", which the next line pads to "05", giving 32 lowercase hex
                // characters in all.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        // Reached only when the MD5 algorithm is unavailable.
        return null;
    }

    @SuppressLint("HardwareIds")
    public static void initTestDevice(Context c) {
        String testDeviceId = getHashedDeviceId(c);
        Log.d("HelperAds", "initTestDevice: "+testDeviceId);

        // A new configuration replaces the current one, so any other request settings return to
        // their builder defaults and only this one test id is listed.
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Collections.singletonList(testDeviceId))
                        .build()
        );
    }

    public static boolean shouldShowAds(Context c) {
        return isAdsReady(c);
    }

}
