/*
 * Request execution flags, each a distinct power of two, so several can be combined in one int
 * with bitwise OR and tested with AND; for example, AON | ALLOW_ORDER_MATCH gives 5.
 */
package com.galtaren.finance.dealing;

/**
 * Request execution flags.
 */
public interface ExecutionFlags {
    // Flags for Requests
    public static final int AON = 1;
    public static final int ALLOW_QUOTE_CROSS = 2;
    public static final int ALLOW_ORDER_MATCH = 4;
    public static final int ALLOW_BROKER_CROSS = 8;
    public static final int NO_BROKER_CROSS = 16;    // Used to remove Broker Cross Authorisation
    public static final int HIDDEN_ORDER = 32;
    public static final int VWAP = 64;
    public static final int TRAILING = 128;
    public static final int BEST_PRICE = 256;
    public static final int SWEEP = 512;
    public static final int AT_RATE = 1024;
    public static final int TWAP = 2048;
    public static final int STRATEGY = 4096;

}
