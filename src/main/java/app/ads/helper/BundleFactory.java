/*
 * Builds a Bundle that holds the given name under the key "name".
 */
package app.ads.helper;

import android.os.Bundle;

public class BundleFactory {

    public static Bundle createBundle(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        return bundle;
    }
}
