package com.galtaren.broker.model;

import com.galtaren.broker.filter.MultiProviderQuoteFilter;
import com.galtaren.broker.filter.SingleProviderQuoteFilter;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.taker.TakerOrganizationFunction;

import java.util.List;

/**
 * Rate filter settings of a broker or taker organization function: the single- and multi-provider
 * filter parameters, the filtering mode and the off-market quote observer.
 */
public interface RateFilterDefinition extends NamedEntity {

    /**
     * Filled when the owner set on the implementation is a broker organization function;
     * getTakerOrganizationFunction is filled likewise for a taker owner.
     */
    BrokerOrganizationFunction getBrokerOrganizationFunction();

    void setBrokerOrganizationFunction(BrokerOrganizationFunction brokerOrganizationFunction);

    TakerOrganizationFunction getTakerOrganizationFunction();

    SingleProviderRateFilterParams getSingleProviderRateFilterParams();

    void setSingleProviderRateFilterParams(SingleProviderRateFilterParams singleProviderRateFilterParams);

    MultiProviderRateFilterParams getMultiProviderRateFilterParams();

    void setMultiProviderRateFilterParams(MultiProviderRateFilterParams multiProviderRateFilterParams);

    /**
     * @return 0 for automatic, 1 for manual rate filtering
     */
    int getRateFileringMode();

    /**
     * Any int is accepted; a value other than 0 or 1 makes the definition neither manual nor
     * automatic.
     */
    void setRateFileringMode(int rateFileringMode);

    boolean isManualRateFiltering();

    boolean isAutomaticRateFiltering();

    /**
     * @return true when an off-market quote observer has been set
     */
    boolean isOffmarketNotificationRequired();

    /**
     * Passing null clears the observer, so isOffmarketNotificationRequired returns false again.
     */
    void setOffmarketQuoteObserver(OffMarketQuoteObserver offmarketQuoteObserver, boolean isAsync);

    OffMarketQuoteObserver getOffMarketQuoteObserver();

    /**
     * Read from the single-provider params, which have to be set or loaded before this is called.
     */
    List<SingleProviderQuoteFilter<Quote, RateFilterDefinition>> getSingleProviderRateFilters();

    List<MultiProviderQuoteFilter<Quote, RateFilterDefinition>> getMultiProviderRateFilters();

    /**
     * Clears the state of the filters that cache quotes.
     */
    void resetFilters();

    /**
     * Clears the cached state of the filters for one currency pair and organization.
     */
    void resetFilters(String ccyPair, String organization);
}
