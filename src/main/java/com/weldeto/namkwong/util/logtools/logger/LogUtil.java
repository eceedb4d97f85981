/*
 * Static logging facade over android.util.Log, gated by the global allowLog switch. init sets that
 * switch from an XLogConfig. Until init runs, the default of true lets every call log. Each public
 * method checks the switch and derives a tag from its caller's class, method and line. It then
 * formats the message only when arguments are given.
 */
package com.weldeto.namkwong.util.logtools.logger;

import android.text.TextUtils;
import android.util.Log;

import com.weldeto.namkwong.util.logtools.config.XLogConfig;

public class LogUtil {

    /**
     * Public and mutable; init overwrites it, and code elsewhere may also set it directly.
     */
    public static boolean allowLog = true;
    /**
     * Left empty, tags carry no prefix.
     */
    public static String customTagPrefix = "";

    private LogUtil() {
    }

    public static void init(XLogConfig logConfig) {
        // A null config leaves allowLog unchanged.
        if (logConfig == null) {
            return;
        }
        // Any level other than FULL, i.e. NONE, disables logging.
        allowLog = logConfig.getLogLevel() == LogLevel.FULL;
    }

    private static String generateTag() {
        // Frame 0 is generateTag, frame 1 is the public LogUtil method, and frame 2 is its caller.
        // So this must be called directly from a public method here, or the tag names the wrong
        // site.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String callerClazzName = caller.getClassName();
        String formatTag = String.format("%s.%s(L:%d)",
                callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1),
                caller.getMethodName(),
                caller.getLineNumber());
        return !TextUtils.isEmpty(customTagPrefix) ? customTagPrefix + ":" + formatTag : formatTag;
    }

    private static String generateMessage(String msg, Object... args) {
        // With no args the text is logged as is, so a literal % is safe. With args, a bad pattern
        // throws IllegalFormatException.
        return (args.length == 0) ? msg : String.format(msg, args);
    }

    public static void d(String msg, Object... args) {
        // Checking first skips the stack-trace walk and formatting when logging is off.
        if (!allowLog) return;
        Log.d(generateTag(), generateMessage(msg, args));
    }

    public static void d(Throwable tr, String msg, Object... args) {
        if (!allowLog) return;
        Log.d(generateTag(), generateMessage(msg, args), tr);
    }

    public static void e(String msg, Object... args) {
        if (!allowLog) return;
        Log.e(generateTag(), generateMessage(msg, args));
    }

    public static void e(Throwable tr, String msg, Object... args) {
        if (!allowLog) return;
        Log.e(generateTag(), generateMessage(msg, args), tr);
    }

    public static void i(String msg, Object... args) {
        if (!allowLog) return;
        Log.i(generateTag(), generateMessage(msg, args));
    }

    public static void i(Throwable tr, String msg, Object... args) {
        if (!allowLog) return;
        Log.i(generateTag(), generateMessage(msg, args), tr);
    }

    public static void v(String msg, Object... args) {
        if (!allowLog) return;
        Log.v(generateTag(), generateMessage(msg, args));
    }

    public static void v(Throwable tr, String msg, Object... args) {
        if (!allowLog) return;
        Log.v(generateTag(), generateMessage(msg, args), tr);
    }

    public static void w(String msg, Object... args) {
        if (!allowLog) return;
        Log.w(generateTag(), generateMessage(msg, args));
    }

    public static void w(Throwable tr, String msg, Object... args) {
        if (!allowLog) return;
        Log.w(generateTag(), generateMessage(msg, args), tr);
    }

    public static void w(Throwable tr) {
        if (!allowLog) return;
        Log.w(generateTag(), tr);
    }


    /**
     * Unlike the other methods, wtf takes no format arguments; msg is logged verbatim.
     */
    public static void wtf(String msg) {
        if (!allowLog) return;
        Log.wtf(generateTag(), msg);
    }

    public static void wtf(String msg, Throwable tr) {
        if (!allowLog) return;
        Log.wtf(generateTag(), msg, tr);
    }

    public static void wtf(Throwable tr) {
        if (!allowLog) return;
        Log.wtf(generateTag(), tr);
    }

}
