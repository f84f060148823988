package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.SingleProviderRateFilterParams;

import java.util.Collection;

/** Persistable service to maintain rate filter definitions
 */
public interface RateFilterService {
    /**
     * @param rateFilter
     * @param function
     */
    public void addRateFilterDefinition(RateFilterDefinition rateFilter, BrokerOrganizationFunction function);
    /**
     * @param singleProvider
     * @param singleProviderRateFilterCcyPairParams
     */
    public void addSingleProviderRateFilterParams(RateFilterDefinition singleProvider, SingleProviderRateFilterParams singleProviderRateFilterCcyPairParams);
    /** Add a new multiProviderRateFilter
     * @param multiProviderRateFilter
     * @param multiProviderRateFilterCcyPairParams
     */
    public void addMultiProviderRateFilterParams(RateFilterDefinition multiProviderRateFilter, MultiProviderRateFilterParams multiProviderRateFilterCcyPairParams);
    /** Set rateFilter to removed and update.
    * Transaction scoping is the responsibility of the caller.
    * @param rateFilter
    * @param function
    */
    public void removeRateFilterDefinition(RateFilterDefinition rateFilter, BrokerOrganizationFunction function);
    /** Set rateFilter to active and update
    * Transaction scoping is the responsibility of the caller.
    * @param rateFilter
    * @param function
    */
    public void setActiveRateFiltetDefinition(RateFilterDefinition rateFilter, BrokerOrganizationFunction function);

    /** Set the description for the rateFilter and commit the data
    * Note: transaction scoping is the responsibility of the caller
    */
    public void setDescription(RateFilterDefinition rateFilter, String description);

    /** Set the rateRecoveryMode for the rateFilter and commit the data
    * Note: transaction scoping is the responsibility of the caller
    */
    public void setRateRecoveryMode(RateFilterDefinition rateFilter, int rateRecoveryMode);
    /** Enable/disable maxPipsDeviationFilter for the rateFilter and commit the data
     * Note: transaction scoping is the responsibility of the caller
     */
     public void setMaxPipsDeviationFilterEnabled(RateFilterDefinition rateFilter, boolean maxPipsDeviationFilterEnabled);
    /** Enable/disable maxPercentDeviationFilter for the rateFilter and commit the data
    * Note: transaction scoping is the responsibility of the caller
    */
    public void setMaxPercentDeviationFilterEnabled(RateFilterDefinition rateFilter, boolean maxPercentDeviationFilterEnabled);

    /**
     * Enable or disable the max spread filter for the rateFilter.
     */
    public void setMaxSpreadFilterEnabled(RateFilterDefinition rateFilter, boolean maxSpreadFilterEnabled);
    /**
     * @param rateFilter
     * @param maxPercentDeviation
     */
    public void setMaxPercentDeviation(RateFilterDefinition rateFilter, double maxPercentDeviation);
    /**
     * @param rateFilter
     * @param maxSpreadDeviation
     */
    public void setMaxSpreadDeviation(RateFilterDefinition rateFilter, double maxSpreadDeviation);

    /** Enable/disable stalenessFilter for the rateFilter and commit the data
     * Note: transaction scoping is the responsibility of the caller
     */
     public void setStalenessFilterEnabled(RateFilterDefinition rateFilter, boolean stalenessFilterEnabled);

    /**
     * @param rateFilter
     * @param stalenessCheckInterval
     */
    public void setStalenessCheckInterval(RateFilterDefinition rateFilter, long stalenessCheckInterval);

    /** Enable/disable offMarketFilter for the rateFilter and commit the data
     * Note: transaction scoping is the responsibility of the caller
     */
     public void setOffMarketFilterEnabled(RateFilterDefinition rateFilter, boolean offMarketFilterEnabled);

     /**
     * @param rateFilter
     * @param offMarketMinProviders
     */
    public void setOffMarketMinProviders(RateFilterDefinition rateFilter, int offMarketMinProviders);

    /**
     * @param rateFilter
     * @param offMarketMaxProviders
     */
    public void setOffMarketMaxProviders(RateFilterDefinition rateFilter, int offMarketMaxProviders);

    /**
     * @param rateFilter
     * @param offMarketInverseSpread
     */
    public void setOffMarketInverseSpread(RateFilterDefinition rateFilter, double offMarketInverseSpread);

    /**
     * @param rateFilter
     * @param maxPipsDeviation
     */
    public void setMaxPipsDeviation(RateFilterDefinition rateFilter, double maxPipsDeviation);

    /**
     * @param rateFilter
     * @param singleProviderRateFilterCcyPairParams
     */
    public void setSingleProviderRateFilterCcyPairParams(RateFilterDefinition rateFilter, Collection<SingleProviderRateFilterCcyPairParams> singleProviderRateFilterCcyPairParams);

    /**
     * @param rateFilter
     * @param multiProviderRateFilterCcyPairParams
     */
    public void setMultiProviderRateFilterCcyPairParams(RateFilterDefinition rateFilter, Collection<MultiProviderRateFilterCcyPairParams> multiProviderRateFilterCcyPairParams);
    
    /** 
     * @param rateFilter
     * @param singleProviderInvertedRateCheck
     */
    public void setSingleProviderInvertedRateCheck(RateFilterDefinition rateFilter, boolean singleProviderInvertedRateCheck);
    
    /** 
     * @param rateFilter
     * @param singleProviderInvertedRateTolerancePips
     */
    public void setSingleProviderInvertedRateTolerancePips(RateFilterDefinition rateFilter, double singleProviderInvertedRateTolerancePips);
    
    /** 
     * @param rateFilter
     * @param singleProviderOneSidedRateCheck
     */
    public void setSingleProviderOneSidedRateCheck(RateFilterDefinition rateFilter, boolean singleProviderOneSidedRateCheck);


    /** 
     * @param rateFilter
     * @param multiProviderInvertedRateCheck
     */
    public void setMultiProviderInvertedRateCheck(RateFilterDefinition rateFilter, boolean multiProviderInvertedRateCheck);
    
    /** 
     * @param rateFilter
     * @param multiProviderInvertedRateTolerancePips
     */
    public void setMultiProviderInvertedRateTolerancePips(RateFilterDefinition rateFilter, double multiProviderInvertedRateTolerancePips);

	/**
	 * @param rateFilterDefinition
	 * @param timeLimitForAverageCheck
	 */
	public void setTimeLimitForAverageCheck(RateFilterDefinition rateFilterDefinition, boolean timeLimitForAverageCheck);

	/**
	 * @param rateFilterDefinition
	 * @param timeLimitForAverage
	 */
	public void setTimeLimitForAverage(RateFilterDefinition rateFilterDefinition, int timeLimitForAverage);

	/**
	 * @param rateFilterDefinition
	 * @param numberOfRatesForAverage
	 */
	public void setNumberOfRatesForAverage(RateFilterDefinition rateFilterDefinition, int numberOfRatesForAverage);
}
