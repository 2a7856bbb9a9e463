// Stand-in for Splunk MINT's Mint, which no registry serves (the service has ended). A session
// here only logs uncaught exceptions and passes them on to the handler that was there before.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private static boolean started;

    public static void initAndStartSession(Context context, String apiKey) {
        if (started)
            return;
        started = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("Mint", "Uncaught exception in " + thread.getName(), e);
            if (previous != null)
                previous.uncaughtException(thread, e);
        });
    }
}
