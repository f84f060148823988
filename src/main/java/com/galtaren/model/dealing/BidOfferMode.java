package com.galtaren.model.dealing;

/**
 * Enumerates supported bid/offer calculation modes.
 *
 */
public enum BidOfferMode {
    /**
     * Declaration order fixes each constant's ordinal, so new modes should be appended.
     */
    BID,OFFER;
}
