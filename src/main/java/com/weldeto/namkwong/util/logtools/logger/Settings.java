package com.weldeto.namkwong.util.logtools.logger;

/**
 * Settings of a Printer: how many stack frames to show and at which level to log.
 */
public class Settings {

    private int methodCount = 2;
    private LogLevel logLevel = LogLevel.FULL;

    public int getMethodCount() {
        return methodCount;
    }

    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
