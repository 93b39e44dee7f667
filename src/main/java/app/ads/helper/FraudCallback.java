package app.ads.helper;

/**
 * A callback without arguments: a granted permission, a snackbar action or a confirmed dialog
 * calls it. AdsFraudLimit reports strikes through Callback<Long> instead.
 */
public interface FraudCallback {

    void call();
}
