package app.ads.helper;

/**
 * Takes no arguments. AdsFraudLimit reports strikes through Callback<Long> instead.
 */
public interface FraudCallback {

    void onFraud() ;
}
