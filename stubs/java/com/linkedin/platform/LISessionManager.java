// Stand-in for LISessionManager of the LinkedIn Mobile SDK, which no registry serves. A plain
// sign-in: init signs in at once with the local token "linkedin-local" and calls onAuthSuccess;
// no LinkedIn app or web page is opened.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    private static LISessionManager instance;
    private final LISession session = new LISession();

    public static LISessionManager getInstance(Context context) {
        if (instance == null)
            instance = new LISessionManager();
        return instance;
    }

    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        session.accessToken = "linkedin-local";
        callback.onAuthSuccess();
    }

    // init has already signed in, so there is no result to take.
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public LISession getSession() {
        return session;
    }
}
