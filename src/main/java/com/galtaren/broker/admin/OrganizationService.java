package com.galtaren.broker.admin;

import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.CurrencyPairMaxInverseSpread;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.ProviderQuoteTier;
import com.galtaren.broker.model.Stream;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Admin operations on broker organization functions and their settings.
 */
public interface OrganizationService {


    /**
     * The maximum number of times an organization operation will be retried
     * should an OptimisticLockException occur
     */
    public static final int OPTIMISTIC_LOCK_MAXIMUM_RETRY = 3;


    /**
     * Method that retrieves a BrokerOrganizationFunction based on the organization.
     * If it can not be found, then null will be returned
     *
     * @param organization - the organization
     * @return the BrokerOrganizationFunction
     */
    public BrokerOrganizationFunction getOrganizationFunction(Organization organization );


    /**
     * This method will add the organization function to the broker.
     *
     * @param organization - org to add
     * @return the BrokerOrganizationFunction
     */
    public BrokerOrganizationFunction addOrganizationFunction(Organization organization );

    /**
     * Return a collection of currency streams for an organization
     *
     * @param brokerOrganizationFunction - organization function that contains the streams
     * @return currency streams
     */
    public Collection<Stream> getStreams( BrokerOrganizationFunction brokerOrganizationFunction );


    /**
     * Sets the default currency stream for the broker child organization
     *
     * @param brokerOrganizationFunction - organization function that contains the streams
     * @param stream - the stream to set as default
     */
    public void setDefaultStream( BrokerOrganizationFunction brokerOrganizationFunction, Stream stream );


    /**
     * Sets the status of the broker child organization
     *
     * @param brokerOrganizationFunction - organization function
     * @param status - status char
     */
    public void setStatus( BrokerOrganizationFunction brokerOrganizationFunction, char status );


    /**
     * A call to set the price making active flag that may potentially result in a risk cascade.
     *
     * @param brokerOrganizationFunction - organization function
     * @param isPriceMakingActive - true if it is to be active
     * @param transactions - optional transactions to wrap (can be null)
     */
    public void setPriceMakingActiveRisky( BrokerOrganizationFunction brokerOrganizationFunction, boolean isPriceMakingActive,
                                                      IdcTransaction[] transactions );


    /**
     * Sets the broker child organization activation status for price making
     *
     * @param brokerOrganizationFunction  - organization function
     * @param isPriceMakingActive - true to set it to active
     */
    public void setPriceMakingActive( BrokerOrganizationFunction brokerOrganizationFunction, boolean isPriceMakingActive );

    /**
     * Order-execution counterpart of setPriceMakingActive.
     */
    public void setOrderExecutionActive( BrokerOrganizationFunction brokerOrganizationFunction, boolean isOrderExecutionActive );

    /**
     * Order-execution counterpart of setPriceMakingActiveRisky; transactions may be null here too.
     */
    public void setOrderExecutionActiveRisky( BrokerOrganizationFunction brokerOrganizationFunction, boolean isOrderExecutionActive,
                                                      IdcTransaction[] transactions );

    /**
     * These per-flag setters act on a ProviderOrgFunction rather than a
     * BrokerOrganizationFunction.
     */
    public void setRFSSpotEnabled(ProviderOrgFunction providerOrgFunction, boolean isRfsSpotEnabled);

    public void setRFSOutrightEnabled(ProviderOrgFunction providerOrgFunction, boolean isRfsOutrightEnabled);

    public void setRFSSwapEnabled(ProviderOrgFunction providerOrgFunction, boolean isRfsSwapEnabled);

    public void setFSREnabled(ProviderOrgFunction providerOrgFunction, boolean isFSREnabled);

    public void setSSPEnabled(ProviderOrgFunction providerOrgFunction, boolean isSSPEnabled);

    public void setNDFEnabled(ProviderOrgFunction providerOrgFunction, boolean isNDFEnabled);

    /**
     * Sets the broker's disabled providers
     *
     * @param brokerOrganizationFunction - organization function
     * @param disabledProviders  - the list of disabled providers for this broker
     */
    public void setDisabledProviders( BrokerOrganizationFunction brokerOrganizationFunction, List<Organization> disabledProviders );


    /**
     * Sets the minimum number of providers for off-market exclusion
     *
     * @param brokerOrganizationFunction - organization function
     * @param offMarketExcludeMinProviders the minimum number of providers
     */
    public void setOffMarketExcludeMinProviders( BrokerOrganizationFunction brokerOrganizationFunction,
                                                 int offMarketExcludeMinProviders );


    /**
     * Sets the maximum number of providers for off-market exclusion
     *
     * @param brokerOrganizationFunction - organization function
     * @param offMarketExcludeMaxProviders the maximum number of providers
     */
    public void setOffMarketExcludeMaxProviders( BrokerOrganizationFunction brokerOrganizationFunction,
                                                 int offMarketExcludeMaxProviders );


    /**
     * Sets the maximum inverse spread for off-market exclusion
     *
     * @param brokerOrganizationFunction - organization function
     * @param offMarketExcludeMaxInverseSpread the maximum inverse spread
     */
    public void setOffMarketExcludeMaxInverseSpread( BrokerOrganizationFunction brokerOrganizationFunction,
                                                     int offMarketExcludeMaxInverseSpread );


    /**
     * Sets the CurrencyPairMaxInverseSpread settings per currency pair
     *
     * @param brokerOrganizationFunction - organization function
     * @param currencyPairMaxInverseSpreadMap the Map of [ currency pair, CurrencyPairMaxInverseSpread ]
     */
    public void setCurrencyPairMaxInverseSpreadMap( BrokerOrganizationFunction brokerOrganizationFunction,
                                                    Map<String, CurrencyPairMaxInverseSpread> currencyPairMaxInverseSpreadMap );


    /**
     * Sets the quote tier value for all providers
     *
     * @param brokerOrganizationFunction - organization function
     * @param tier - the tier value
     */
    public void setQuoteTier( BrokerOrganizationFunction brokerOrganizationFunction, int tier );


    /**
     * Sets the quote tier for each provider
     *
     * @param brokerOrganizationFunction - organization function
     * @param providerSamoQuoteValueMap the Map of [ provider, ProviderQuoteTier ]
     */
    public void setProviderQuoteTierMap( BrokerOrganizationFunction brokerOrganizationFunction,
                                         Map<Organization, ProviderQuoteTier> providerSamoQuoteValueMap );



    /**
     * Creates a new ExecutionRule.
     *
     * @param brokerOrganizationFunction - organization function to add
     * @param name - the name of the Execution Rule
     * @return the ExecutionRule created
     */
    public ExecutionRule addExecutionRule( BrokerOrganizationFunction brokerOrganizationFunction, String name );


    /**
     * Remove an execution rule from the broker organization function
     *
     * @param brokerOrganizationFunction - organization function
     * @param executionRule - the execution rule to remove
     */
    public void removeExecutionRule( BrokerOrganizationFunction brokerOrganizationFunction, ExecutionRule executionRule );


    /**
     * Add an execution rule condition to an execution rule
     *
     * @param executionRule - the execution rule
     * @param executionRuleCondition - the condition to add
     */
    public void addExecutionRuleCondition( ExecutionRule executionRule, ExecutionRuleCondition executionRuleCondition );


    /**
     * Add execution rule conditions to an execution rule
     *
     * @param executionRule - the execution rule
     * @param executionRuleConditions - the list of conditions to add
     */
    public void addExecutionRuleConditions( ExecutionRule executionRule, Collection<ExecutionRuleCondition> executionRuleConditions );


    /**
     * Remove an execution rule condition from an execution rule
     *
     * @param executionRule - the execution rule
     * @param executionRuleCondition - the condition to remove
     */
    public void removeExecutionRuleCondition( ExecutionRule executionRule, ExecutionRuleCondition executionRuleCondition );


    /**
     * Adds the provider to the broker's display order.
     */
    public void addDisplayOrderProvider( Organization brokerOrganization, Organization providerOrganization );

}
