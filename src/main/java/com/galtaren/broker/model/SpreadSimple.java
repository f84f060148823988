package com.galtaren.broker.model;

public interface SpreadSimple {
    /**
     * @param isBid boolean true for bid, false for ask.
     * @param isOneWayRequest boolean true if it is for a one way request
     * else false
     */
    double getSideSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest);
}
