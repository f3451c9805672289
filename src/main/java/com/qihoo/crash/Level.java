/*
 * Deprecated enum of five bare constants, A through E.
 */
package com.qihoo.crash;

@Deprecated
public enum Level {
    A,
    B,
    C,
    D,
    E,
}
