/*
 * Shared status flags and constants for the push code. They hold the last notification and
 * connection status seen by UserReceiver, the intent extra key for business ids, and the sequence
 * numbers that identify tag and alias operations.
 */
package com.weldeto.namkwong.push.common;

public class ExampleGlobal {
    public static boolean isConnectEnable = false;
    public static boolean isNotificationEnable = false;
    public static final String BUSINESS_ID = "businessId";

    /**
     * These values must stay distinct, because UserReceiver chooses its branch by matching a
     * result's sequence against them.
     */
    public static final int TAG_ADD = 1001;
    public static final int TAG_DELETE = 1002;
    public static final int TAG_UPDATE = 1003;
    public static final int TAG_QUERY = 1004;
    public static final int TAG_DELETE_ALL = 1005;
    public static final int TAG_QUERY_ALL = 1006;
    public static final int ALIAS_SET = 1007;
    public static final int ALIAS_GET = 1008;
    public static final int ALIAS_CLEAR = 1009;

}
