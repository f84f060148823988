package com.galtaren.finance.counterparty;

import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.primebroker.CustomerSegment;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
 * A counterparty that trades: links a legal entity, owned credit ratings and settlement parties,
 * prime broker settings, broker stream data and reporting flags.
 */
public interface TradingParty extends Counterparty
{
    public abstract LegalEntity getLegalEntity();

    public abstract void setLegalEntity(LegalEntity legalEntity);

    /**
     * Get a collection of <code>PartyCreditRating</code> objects.
     * 
     * @return a collection of <code>PartyCreditRating</code> objects.  The
     * collection is "owned" by the TradingParty.
     */
    public abstract Collection getCreditRatings();

    /**
     * Set the collection of credit ratings
     * @param someCreditRatings the collection of <code>PartyCreditRating</code> objects
     */
    public abstract void setCreditRatings(Collection someCreditRatings);

    /**
     * @return a collection of <code>SettlementParty</code> objects, modeled
     * as an ownership relationship.
     */
    public abstract Collection getSettlementParties();

    /**
     * Set the collection of settlement parties
     */
    public abstract void setSettlementParties(Collection parties);

    /**
     * @return the Organization that is the Prime Broker
     */
    public abstract Organization getPrimeBrokerOrganization();

    /**
     * @param org the Prime Broker Organization
     */
    public abstract void setPrimeBrokerOrganization(Organization org);

    /**
     * @return the TradingParty representing the Prime Broker (if defined)
     */
    public abstract TradingParty getPrimeBrokerTradingParty();
    
    /**
     * @param tp sets the TradingParty representing the Prime Broker
     * The Organization will be set if it is null
     */
    public abstract void setPrimeBrokerTradingParty(TradingParty tp);
    
    /**
     * @return the Organization that is the Prime Broker credit
     */
    public abstract Organization getPrimeBrokerCreditOrganization();

    /**
     * 
     * @param org the Prime Broker credit Organization
     */
    public abstract void setPrimeBrokerCreditOrganization(Organization org);

    /**
     * @return the TradingParty representing the Prime Broker credit trading party (if defined)
     */
    public abstract TradingParty getPrimeBrokerCreditTradingParty();
    
    /**
     * @param tp sets the TradingParty representing the Prime Broker credit trading party
     * The Organization will be set if it is null
     */
    public abstract void setPrimeBrokerCreditTradingParty(TradingParty tp);

    /**
     * @return the Organization that is that is returned by the legal entity associated with this Trading Party
     */
    public abstract Organization getLegalEntityOrganization();
    
    /**
     * Return the settings used for on-the-fly amount based
     * price regeneration.  It is assumed that the rules
     * requiring the lookup of this object will perform a
     * null check on the return value since it will not
     * always be defined.
     * 
     * @return price regeneration settings specific to the associated TradingParty
     */
    public abstract PriceRegenerationParameters getPriceRegenerationParameters();
    
    /**
     * Set the PriceRegenerationParameters 
     * @param priceRegenParam
     */
    public abstract void setPriceRegenerationParameters(PriceRegenerationParameters priceRegenParam);
    /**
     * @return Checks if Prime brokerage is credit enabled
     */
    public abstract boolean isPrimeBrokerageCreditUsed();
    /**
     * Set if Prime Brokerage is enabled
     * @param isPrimeBrokerageCreditUsed
     */
    public abstract void setPrimeBrokerageCreditUsed(boolean isPrimeBrokerageCreditUsed);
    
    /**
     * @return the value of the ProviderStream ID
     */
    public abstract String getProviderStreamId();
    
    /**
     * Set the Provider Stream ID
     * @param providerStreamId
     */
    public abstract void setProviderStreamId(String providerStreamId);

    /**
     * @return the Broker Stream
     */
    public Stream getBrokerStream();

    /**
     * Set the Broker Stream
     * @param brokerStream
     */
    public void setBrokerStream(Stream brokerStream);
    
    /**
     * @return whether the dealing should be anonymous
     * (broker dealing) 
     */
    public boolean isAnonymous();
    
    /**
     * Set anonymous flag
     * @param anonymous
     */
    public void setAnonymous(boolean anonymous);
    
    /**
     * @return the Broker Execution Rule, or <code>null</code>
     * if no broker execution rule is assigned.
     */
    public abstract ExecutionRule getBrokerExecutionRule();
    
    /**
     * @param executionRule the Broker Execution Rule
     */
    public abstract void setBrokerExecutionRule(ExecutionRule executionRule);
    
    /**
     * Checks if Prime Brokerage Cover Trade Enabled
     * @return true if Prime Broker cover trade is enabled otherwise false
     */
    public abstract boolean isPrimeBrokerCoverTradeEnabled();

    /**
     * Sets the Prime Brokerage Cover Trade Enabled
     * @param coverTradeEnabled
     */
    public abstract void setPrimeBrokerCoverTradeEnabled(boolean coverTradeEnabled);
    
    /**
     * @return Counterparty group the counterparty belongs to. 
     */
    public abstract CounterpartyGroup getCounterpartyGroup();

    /**
     * @param counterpartyGroup the Counterparty group the counterparty belongs to.
     */
    public abstract void setCounterpartyGroup(CounterpartyGroup counterpartyGroup);

    /**
     * @return the default dealing entity
     */
    public abstract LegalEntity getDefaultDealingEntity();
    
    /**
     * @param le sets the default dealing entity
     */
    public abstract void setDefaultDealingEntity(LegalEntity le);
    
    /**
     * Set the flag to indicate that company is reporting party. Certain regulations will have
     * reporting party as a submitting party. 
     * @param reportingParty
     */
    public void setReportingParty(boolean reportingParty);
    
    /**
     * @return true if reporting party
     */
    public boolean isReportingParty();
    
    /**
     * @param customerSegment the customer segment
     */
    public void setCustomerSegment(CustomerSegment customerSegment);
    
    /**
     * @return the customer segment
     */
    public CustomerSegment getCustomerSegment();
    
    /**
     * Set the flag to indicate that USI will be generated. 
     * @param generateUSI
     */
    public void setGenerateUSI(boolean generateUSI);
    
    /**
     * @return true if USI will be generated for the reported party
     */
    public boolean isGenerateUSI();

    /**
     * Integer selector read alongside isGenerateUSI; no range is checked here.
     */
    public int getUSIGenerator();

    public void setUSIGenerator(int USIGenerator);
    
    /**
	 * @param clientTag
	 *            the client tag
	 */
    public void setClientTag(String clientTag);
    
    /**
     * @return the client tag
     */
    public String getClientTag();

}
