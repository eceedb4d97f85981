/*
 * Contract for a logger that takes an explicit tag and message for each Android log priority.
 */
package com.weldeto.namkwong.util.logtools.logger;

public interface LogTool {

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void wtf(String tag, String msg);

    void e(String tag, String msg);


}
