package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-reporting service, which is not rebuilt here: start only
 * notes that crash reporting is off, and nothing is sent anywhere.
 */
public class Crashlytics {

    public static void start(Context context) {
        Log.i("Crashlytics", "Crash reporting stand-in: no reports are sent for "
                + context.getPackageName());
    }
}
