// Stand-in for LIApiError of the LinkedIn Mobile SDK, which no registry serves: why an APIHelper
// request failed.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {
    public LIApiError(Throwable cause) {
        super(cause);
    }
}
