/*
 * Declares no members, so it serves only as a named type.
 */
package com.galtaren.broker.log;

public interface BrokerLogger {

}
