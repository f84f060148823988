/*
 * Exposes the post-stage per-side spread lookup with one-way handling.
 */
package com.galtaren.broker.model;

public interface SpreadPost {
    
    double getSidePostSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest);
}
