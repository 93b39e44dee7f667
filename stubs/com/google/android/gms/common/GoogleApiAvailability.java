// Stand-in for Google Play services' availability check (no Play services here): answers
// SUCCESS unless a test's own call sets another ConnectionResult code.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private int result = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return result;
    }

    /**
     * For tests only.
     */
    public void setResultForTest(int result) {
        this.result = result;
    }
}
