package com.weldeto.namkwong.push.log;

import com.weldeto.namkwong.util.KLog;

/**
 * Log of the push receiver, written through KLog.
 */
public class ExampleLogger {

    public static void i(String tag, String msg) {
        KLog.i(tag, msg);
    }
}
