/*
 * An abstract Application base that runs AdsSetup.init during attachBaseContext.
 */
package app.base;

import android.app.Application;
import android.content.Context;

import lib.setup.AdsSetup;

/*
 *
 *  Use this BaseApplication2 as your project Application.
 *
 */
public abstract class BaseApplication2 extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before onCreate, so the setup runs before any component of the
        // app is created.
        AdsSetup.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
