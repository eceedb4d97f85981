/*
 * Contract for a logger whose t(tag, methodCount) returns a Printer. init and getSettings return
 * Settings. Message methods take format args, with separate json, xml and clear operations.
 */
package com.weldeto.namkwong.util.logtools.logger;

public interface Printer {
    Printer t(String tag, int methodCount);

    Settings init(String tag);

    Settings getSettings();

    void d(String message, Object... args);

    void e(String message, Object... args);

    void e(Throwable throwable, String message, Object... args);

    void w(String message, Object... args);

    void i(String message, Object... args);

    void v(String message, Object... args);

    void wtf(String message, Object... args);

    void json(String json);

    void xml(String xml);


    void clear();

}
