package com.galtaren.taker;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.user.OrganizationFunctionC;

import java.util.Collections;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The taker organization function ("TAKER"), with the rate filter definition that is active for
 * the taker.
 */
public class TakerOrganizationFunctionC extends OrganizationFunctionC implements TakerOrganizationFunction {
    /**
     * Starts as an empty holder; getActiveRateFilterDefinition reads whatever value the holder is
     * given later.
     */
    private ValueHolderInterface activeRateFilterDefinition = new ValueHolder();

    public TakerOrganizationFunctionC() {
        super(ORG_FUNC_NAME);
    }

    public RateFilterDefinition getActiveRateFilterDefinition() {
        return (RateFilterDefinition) activeRateFilterDefinition.getValue();
    }

    public List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters() {
        RateFilterDefinition definition = getActiveRateFilterDefinition();
        // A null definition means rate filtering is off, which callers see as an empty list rather
        // than null.
        if (definition == null) {
            // Collections.emptyList() is immutable, so callers must not add to the result in this
            // case.
            return Collections.emptyList();
        }
        return definition.getMultiProviderRateFilters();
    }
}
