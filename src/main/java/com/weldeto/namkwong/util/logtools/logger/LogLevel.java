/*
 * Two levels: FULL turns LogUtil output on, and NONE turns it off.
 */
package com.weldeto.namkwong.util.logtools.logger;

public enum LogLevel {
    FULL, NONE
}
