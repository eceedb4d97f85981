package com.weldeto.namkwong.bean;

/**
 * The BOC (SBOC) order inside a PayBean; nothing reads its fields.
 */
public class BOCData {
}
