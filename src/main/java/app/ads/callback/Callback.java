/*
 * Generic one-method callback that receives a single result value.
 */
package app.ads.callback;

/**
 * Hands one result to the caller, for example the strike count from AdsFraudLimit.
 */
public interface Callback<T> {
    void onResult(T result);
}
