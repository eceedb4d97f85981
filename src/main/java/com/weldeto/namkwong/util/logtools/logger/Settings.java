package com.weldeto.namkwong.util.logtools.logger;

/**
 * Settings of a Printer. Printer only names the type; nothing reads it, so it has no members.
 */
public class Settings {
}
