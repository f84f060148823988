/*
 * Provider price that also exposes bid and offer rate lists.
 */
package com.galtaren.broker.cache;

import java.util.List;

public interface MultiTierProviderPrice extends ProviderPrice {
    public List<Double> getBids();

    public List<Double> getOffers();
}
