/*
 * Enumerates the time-in-force codes, including UNDEFINED, as plain constants.
 */
package com.galtaren.model.dealing;

public enum TimeInForce
{
    DAY,
    GTC,
    IOC,
    FOK,
    GTD,
    GFS,
    UNDEFINED,;
}
