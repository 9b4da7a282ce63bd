/*
 * Acts as the single logging entry point: a Throwable goes to Log.e with its stack trace, and any
 * other value goes to Log.d as text.
 */
package com.symedor.vpnconnector.utils.logging;

import android.util.Log;

public class ErrorLogger {

    /** Logs a Throwable as an error with its stack trace, anything else as debug text. */
    public static void log(String tag, Object message) {
        if (message instanceof Throwable) {
            Throwable t = (Throwable) message;
            // String.valueOf turns a null exception message into the text "null".
            Log.e(tag, String.valueOf(t.getMessage()), t);
        } else {
            Log.d(tag, String.valueOf(message));
        }
    }
}
