/*
 * Lists the execution strategy constants, identified only by their names.
 */
package com.galtaren.broker.model;

public enum ExecutionStrategy { 

    BP,
    TOB,
    NOC,
    NCNPV,
    Manual,
    VWAP,
    HYBRID,
};
