/*
 * Adapts a SpreadPost so that SpreadSimple callers asking for a side spread receive its post
 * spread instead.
 */
package com.galtaren.broker.model;

/**
 * Proxies getSideSpreadForIsOneWay to use the post spreads
 */
public class TenorPostSpreadProxyC implements SpreadSimple {
    SpreadPost proxied;

    public TenorPostSpreadProxyC(SpreadPost spread) {
        this.proxied = spread;
    }

    public double getSideSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
        return proxied.getSidePostSpreadForIsOneWay(isBid, isOneWayRequest);
    }
}
