package com.weldeto.namkwong.bean;

/**
 * A user as the invitation-code endpoints return it; the app reads only the response's status.
 */
public class UUser {
}
