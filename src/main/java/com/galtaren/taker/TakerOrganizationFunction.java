package com.galtaren.taker;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.OrganizationFunction;

import java.util.List;

/**
 * The taker function of an organization: the rate filtering that aggregation applies to the
 * quotes that the taker sees when the aggregation execution rule is enabled.
 */
public interface TakerOrganizationFunction extends OrganizationFunction {
    /**
     * TakerOrganizationFunctionC passes this name to its superclass constructor, so every instance
     * of that class carries it.
     */
    String ORG_FUNC_NAME = "TAKER";

    /**
     * @return the active rate filter definition, or null when rate filtering is off
     */
    RateFilterDefinition getActiveRateFilterDefinition();

    /**
     * @return the multi-provider filters of the active definition; empty when rate filtering is off
     */
    List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters();
}
