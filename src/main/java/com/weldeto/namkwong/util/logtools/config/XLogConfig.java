package com.weldeto.namkwong.util.logtools.config;

import com.weldeto.namkwong.util.logtools.logger.LogLevel;

/**
 * Settings of LogUtil: the level decides whether it logs.
 */
public class XLogConfig {

    private final LogLevel logLevel;

    public XLogConfig(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }
}
