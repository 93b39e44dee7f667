/*
 * Shows simple messages to the user: a confirm dialog whose Ok button runs the listener, and a
 * long toast. One static toast is kept, so each new toast first cancels the one still on screen
 * instead of waiting behind it.
 */
package app.ads.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import app.ads.callback.ConfirmListener;

public class UiMessages {
    private static Toast toast;

    public static void showConfirmDialog(Context context, String title, String message, ConfirmListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)

                .setPositiveButton("Ok", (dialogInterface, i) -> {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                    dialogInterface.dismiss();
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });

        alertDialogBuilder.show();
    }

    private static void showToastWithDuration(Context context, String message, int duration) {
        // On the first call no toast exists yet, so cancel throws and the exception is only
        // printed.
        try {
            toast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so a failed cancel does not stop the new toast from showing.
        try {
            toast = Toast.makeText(context, message, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, String message) {
        showToastWithDuration(context, message, Toast.LENGTH_LONG);
    }
}
