/*
 * Sends log calls to android.util.Log under the fixed tag "Merlin", through one lazily created
 * shared instance that fills the Logger.LogHandle contract. Each level logs only the string form
 * of the first argument, and the Throwable overloads also pass the exception to Log for its stack
 * trace.
 */
package com.novoda.support;

import android.util.Log;

public final class MerlinBackwardsCompatibleLog implements Logger.LogHandle {

    private final String TAG;

    private static MerlinBackwardsCompatibleLog lazyInstance;

    private MerlinBackwardsCompatibleLog() {
        this.TAG = "Merlin";
    }

    public static MerlinBackwardsCompatibleLog getInstance() {
        if (lazyInstance == null) {
            lazyInstance = new MerlinBackwardsCompatibleLog();
        }
        return lazyInstance;
    }

    @Override
    public void v(Object... message) {
        // Only message[0] is logged and any further arguments are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException and a null first element throws NullPointerException.
        Log.v(TAG, message[0].toString());
    }

    @Override
    public void i(Object... message) {
        Log.i(TAG, message[0].toString());
    }

    @Override
    public void d(Object... msg) {
        Log.d(TAG, msg[0].toString());
    }

    @Override
    public void d(Throwable throwable, Object... message) {
        Log.d(TAG, message[0].toString(), throwable);
    }

    @Override
    public void w(Object... message) {
        Log.w(TAG, message[0].toString());
    }

    @Override
    public void w(Throwable throwable, Object... message) {
        Log.w(TAG, message[0].toString(), throwable);
    }

    @Override
    public void e(Object... message) {
        Log.e(TAG, message[0].toString());
    }

    @Override
    public void e(Throwable throwable, Object... message) {
        Log.e(TAG, message[0].toString(), throwable);
    }
}
