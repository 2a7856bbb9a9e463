// Stand-in for LISession of the LinkedIn Mobile SDK, which no registry serves. It holds the
// access token that APIHelper sends; LISessionManager.init sets it.
package com.linkedin.platform;

public class LISession {
    String accessToken;

    public boolean isValid() {
        return accessToken != null;
    }
}
