/*
 * Callback for passing the raw string result of a JSON read back to the caller.
 */
package com.brisaro.indoorpin.sdk.helper;

public interface JsonReadTaskListener {
    void successCallBack(String result);
}
