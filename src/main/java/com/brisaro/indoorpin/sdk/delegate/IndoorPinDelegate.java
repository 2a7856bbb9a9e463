package com.brisaro.indoorpin.sdk.delegate;

import com.brisaro.indoorpin.sdk.model.IndoorPinBeacon;

/**
 * Told on the main thread when the service has looked up a new beacon.
 */
public interface IndoorPinDelegate {
    void didChangeBeacon(IndoorPinBeacon indoorPinBeacon);
}
