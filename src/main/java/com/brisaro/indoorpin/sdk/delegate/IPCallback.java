package com.brisaro.indoorpin.sdk.delegate;

/**
 * Called once the application check has succeeded and the service has been started.
 */
public interface IPCallback {
    void successful();
}
