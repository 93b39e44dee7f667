/*
 * Single no-argument callback, so a lambda can serve as the accept action.
 */
package app.ads.callback;

/**
 * Called when the user accepts a confirm dialog.
 */
public interface ConfirmListener {
    void onConfirm();
}
