/*
 * Read-only access to a price's bid, offer, quote id and status flags.
 */
package com.galtaren.broker.cache;

public interface PriceView {

    double getBid();

    double getOffer();

    boolean isOffmarket();

    String getQuoteID();

    boolean isTurnedOff();
}
