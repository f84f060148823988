package com.galtaren.log;

import ch.qos.logback.classic.Logger;

/**
 * The log of the spaces categories; it writes to its logback logger as LogC does, and a
 * specialized log (LoggerUtilC) is made from it the same way.
 */
public class SpacesLogC extends LogC {

    /**
     * Package-private, so only this package creates these logs.
     */
    SpacesLogC(Logger logger) {
        super(logger);
    }
}
