/*
 * Builds one Drive client and stores it in a static field that DriveTasks reads through getDrive,
 * so create must run before any task. Calling create again replaces the client.
 */
package lib.common.cloud.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import app.ads.callback.Callback;

/**
 * Builds the Drive v3 client for the signed-in account and keeps it for DriveTasks. The server
 * address is the system property drive.rootUrl, Drive's own address when unset.
 */
public class DriveServiceFactory {
    private static Drive drive;

    public static void create(Context context, GoogleSignInAccount account, Callback<Drive> onReady) {
        // The initializer runs for every request and sets an Authorization header from the
        // account's id token.
        drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + account.getIdToken()))
                .setRootUrl(System.getProperty("drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .setApplicationName(context.getPackageName())
                .build();
        // The callback runs at once, on the calling thread.
        onReady.onResult(drive);
    }

    static Drive getDrive() {
        return drive;
    }
}
