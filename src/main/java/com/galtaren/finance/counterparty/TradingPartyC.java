/*
 * Implements a trading party entity: a legal entity and owned credit rating and settlement party
 * collections. It also links the party to prime broker, broker stream, execution rule,
 * counterparty group and customer segment. Many references sit in EclipseLink value holders that
 * are created only when first set, so getters check the holder for null. The owned collections are
 * built on first access as transient wrappers with this party as owner. resetTransients drops
 * those wrappers and the cached default dealing entity so they are rebuilt. initTransients calls
 * the lazy getters up front so their values are loaded before use.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.primebroker.CustomerSegment;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name="tp")
public class TradingPartyC extends CounterpartyC implements TradingParty
{
	/**
	 * Null until getCreditRatings or setCreditRatings first runs; code should reach the list only
	 * through getCreditRatings.
	 */
	private ValueHolderInterface creditRatings;
    private ValueHolderInterface legalEntity = new ValueHolder();
    private ValueHolderInterface defaultDealingEntity = new ValueHolder();
    /**
     * Protected and nulled by resetTransients, so its accessors check for a null holder.
     */
    protected ValueHolderInterface counterpartyGroup = new ValueHolder();

    // default to use if not set on trading party
    private transient volatile LegalEntity defaultLegalEntity;
    
    // Prime Broker Org and TradingParty, held independently
    private ValueHolderInterface pbOrg;
    /**
     * Stays null until setPrimeBrokerTradingParty runs; its getter returns null in that case.
     */
    private ValueHolderInterface pbTradingParty;

    // Credit Prime Broker Org and TradingParty
    private ValueHolderInterface pbCreditOrg;
    private ValueHolderInterface pbCreditTradingParty;
    
    /**
     * Created on demand by getSettlementParties, like creditRatings.
     */
    private ValueHolderInterface settlementParties;
    private ValueHolderInterface priceRegenerationParameters;
    private boolean isPrimeBrokerageCreditUsed;
    private String providerStreamId;
    private ValueHolderInterface brokerStream;
    private ValueHolderInterface brokerExecutionRule;
    /**
     * Wrapper over the list in creditRatings with this party as owner; being transient, it is
     * rebuilt after resetTransients.
     */
    private transient OwnedEntityCollectionC oCreditRatings;
    private transient OwnedEntityCollectionC oSettlementParties;
    private boolean isAnonymous;
    
    private boolean isPrimeBrokerCoverTradeEnabled;
    private boolean reportingParty;
    private boolean generateUSI;
    private ValueHolderInterface customerSegment = new ValueHolder();
	private String clientTag;
	private int USIGenerator;
    
    public TradingPartyC()
    {
        super();
    }

    /**
     * After this call getCounterpartyGroup and getCustomerSegment return null until their setters
     * allocate fresh holders.
     */
    public void resetTransients()
    {
        super.resetTransients();
        oCreditRatings = null;
        oSettlementParties = null;
        defaultLegalEntity = null;
        // These holders become null here; their accessors guard for it.
        counterpartyGroup = null;
        customerSegment = null;
    }

	/**
	 * Adds a credit rating to the owned credit rating collection.
	 */
	public void addCreditRating(PartyCreditRating aCreditRating)
	{
		// Adds through the owned wrapper, so it behaves exactly like add on the collection
		// returned by getCreditRatings.
		this.getCreditRatings().add(aCreditRating);
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.counterparty.TradingParty#getCreditRatings()
	 */
	public Collection getCreditRatings()
	{
		// Two-level lazy setup: first the holder with an empty list if none exists, then the
		// ownership wrapper around that list.
		if (oCreditRatings == null)
		{
			if (creditRatings == null)
			{
				creditRatings = new ValueHolder(new ArrayList());
			}
			oCreditRatings = new OwnedEntityCollectionC(this, (Collection) creditRatings.getValue());
		}
        return oCreditRatings;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.counterparty.TradingParty#setCreditRatings(java.util.Collection)
	 */
	public void setCreditRatings(Collection someCreditRatings)
	{
        // Clears before adding, so passing null leaves the party with no credit ratings.
        this.getCreditRatings().clear();
		if (someCreditRatings != null)
		{
			this.getCreditRatings().addAll(someCreditRatings);
		}
	}

	/**
	 * @see com.galtaren.finance.counterparty.TradingParty#getSettlementParties
	 */
	public Collection getSettlementParties()
	{
		// Same two-level lazy setup as getCreditRatings, over the settlement party list.
		if (oSettlementParties == null)
		{
			if (settlementParties == null)
			{
				settlementParties = new ValueHolder(new ArrayList());
			}
			oSettlementParties = new OwnedEntityCollectionC(this, (Collection) settlementParties.getValue());
		}
		return oSettlementParties;
	}

    /**
     * @see com.galtaren.finance.counterparty.TradingParty#setSettlementParties
     */
	public void setSettlementParties(Collection parties)
	{
        // Passing null empties the collection, as in setCreditRatings.
        this.getSettlementParties().clear();
		if (parties != null)
		{
			this.getSettlementParties().addAll(parties);
		}
	}

    /**
     * @see TradingParty#getLegalEntity()
     */
    public LegalEntity getLegalEntity()
    {
        return (LegalEntity) legalEntity.getValue();
    }

    /**
     * @see TradingParty#setLegalEntity(LegalEntity)
     */
    public void setLegalEntity(LegalEntity le)
    {
        legalEntity.setValue(le);
    }

    /**
     * @see TradingParty#getPrimeBrokerOrganization()
     */
    public Organization getPrimeBrokerOrganization()
    {
        // A stored organization wins; the derivation below runs only when none is stored.
        Organization org = this.pbOrg != null ? (Organization) this.pbOrg.getValue() : null;

        // Fallback example: with no stored organization and a prime broker trading party whose
        // legal entity belongs to organization O, O is returned without being stored.
        if (org == null)
        {
            // sanity check
            TradingParty tp = this.getPrimeBrokerTradingParty();
            if (tp != null)
            {
                LegalEntity le = tp.getLegalEntity();
                if (le != null)
                {
                    return le.getOrganization();
                }
            }
        }
        return org;
    }

    /**
     * @see TradingParty#setPrimeBrokerOrganization(Organization)
     */
    public void setPrimeBrokerOrganization(Organization org)
    {
        if (this.pbOrg == null)
        {
            this.pbOrg = new ValueHolder();
        }
        this.pbOrg.setValue(org);
    }

    /**
     * @see TradingParty#getPrimeBrokerTradingParty()
     */
    public TradingParty getPrimeBrokerTradingParty()
    {
        return this.pbTradingParty != null ? (TradingParty) this.pbTradingParty.getValue() : null;
    }

    /**
     * @see TradingParty#setPrimeBrokerTradingParty(TradingParty)
     */
    public void setPrimeBrokerTradingParty(TradingParty tp)
    {
        if (this.pbTradingParty == null)
        {
            this.pbTradingParty = new ValueHolder();
        }

        // The trading party is stored even when null; passing null leaves any stored prime broker
        // organization unchanged.
        this.pbTradingParty.setValue(tp);

        if (tp != null)
        {
            Organization org = tp.getLegalEntityOrganization();
            if (org != null)
            {
                if (this.pbOrg == null)
                {
                    this.pbOrg = new ValueHolder();
                }

                // Fills the organization only when none is stored. For example, stored X with tp
                // in organization Y keeps X, while an empty holder takes Y.
                if (this.pbOrg.getValue() == null)
                {
	                this.pbOrg.setValue(org);
                }
            }
        }
    }

    public Organization getPrimeBrokerCreditOrganization()
    {
        // Same lookup as getPrimeBrokerOrganization, applied to the credit organization and credit
        // trading party.
        Organization org = this.pbCreditOrg != null ? (Organization) this.pbCreditOrg.getValue() : null;

        if (org == null)
        {
            // sanity check
            TradingParty tp = this.getPrimeBrokerCreditTradingParty();
            if (tp != null)
            {
                LegalEntity le = tp.getLegalEntity();
                if (le != null)
                {
                    return le.getOrganization();
                }
            }
        }
        return org;
    }

    public void setPrimeBrokerCreditOrganization(Organization org)
    {
        if (this.pbCreditOrg == null)
        {
            this.pbCreditOrg = new ValueHolder();
        }
        this.pbCreditOrg.setValue(org);
    }

    public TradingParty getPrimeBrokerCreditTradingParty()
    {
        return this.pbCreditTradingParty != null ? (TradingParty) this.pbCreditTradingParty.getValue() : null;
    }

    public void setPrimeBrokerCreditTradingParty(TradingParty tp)
    {
        if (this.pbCreditTradingParty == null)
        {
            this.pbCreditTradingParty = new ValueHolder();
        }

        this.pbCreditTradingParty.setValue(tp);

        if (tp != null)
        {
            Organization org = tp.getLegalEntityOrganization();
            if (org != null)
            {
                if (this.pbCreditOrg == null)
                {
                    this.pbCreditOrg = new ValueHolder();
                }

                // As in setPrimeBrokerTradingParty, an already stored credit organization is never
                // overwritten here.
                if (this.pbCreditOrg.getValue() == null)
                {
                    this.pbCreditOrg.setValue(org);
                }
            }
        }
    }

    /**
     * @see TradingParty#getLegalEntityOrganization()
     */
    public Organization getLegalEntityOrganization()
    {
        // Returns null when no legal entity is set.
        LegalEntity le = this.getLegalEntity();
        if (le != null)
        {
            return le.getOrganization();
        }

        return null;
    }
    
    /**
     * @see TradingParty#getPriceRegenerationParameters()
     */
    public PriceRegenerationParameters getPriceRegenerationParameters()
    {
        // Callers must handle null, since the holder exists only after the setter has run.
        return this.priceRegenerationParameters != null ? (PriceRegenerationParameters) this.priceRegenerationParameters.getValue() : null;
    }
    
    /**
     * @see TradingParty#setPriceRegenerationParameters(PriceRegenerationParameters)
     */
    public void setPriceRegenerationParameters(PriceRegenerationParameters priceRegenParam)
    {
        if (this.priceRegenerationParameters == null)
            this.priceRegenerationParameters = new ValueHolder();
        this.priceRegenerationParameters.setValue(priceRegenParam);
    }
    
    /**
     * @see TradingParty#isPrimeBrokerageCreditUsed()
     */
    public boolean isPrimeBrokerageCreditUsed()
    {
        return isPrimeBrokerageCreditUsed;
    }

    /**
     * @see TradingParty#setPrimeBrokerageCreditUsed(boolean)
     */
    public void setPrimeBrokerageCreditUsed(boolean isPrimeBrokerageCreditUsed)
    {
        this.isPrimeBrokerageCreditUsed = isPrimeBrokerageCreditUsed;        
    }
    
    public String getProviderStreamId()
    {
        return this.providerStreamId;
    }
    
    /**
     * @see TradingParty#setProviderStreamId(String)
     */
    public void setProviderStreamId(String providerStreamId)
    {
        this.providerStreamId = providerStreamId;
    }
    
    public Stream getBrokerStream()
    {
        return this.brokerStream != null ? (Stream) this.brokerStream.getValue() : null;
    }

    /**
     * @see TradingParty#setBrokerStream(Stream)
     */
    public void setBrokerStream(Stream aBrokerStream)
    {
        if (this.brokerStream == null)
            this.brokerStream = new ValueHolder();
        this.brokerStream.setValue(aBrokerStream);
        // Keeps providerStreamId in step with the stream's short name; a null stream also clears
        // the id.
        if (aBrokerStream != null )
            this.providerStreamId = aBrokerStream.getShortName();
        else
            this.providerStreamId = null;
    }
    
    /**
     * @see TradingParty#getBrokerExecutionRule()
     */
    public ExecutionRule getBrokerExecutionRule() 
    {
        return this.brokerExecutionRule != null ? (ExecutionRule) this.brokerExecutionRule.getValue() : null;
    }
    
    /**
     * @see TradingParty#setBrokerExecutionRule(ExecutionRule)
     */
    public void setBrokerExecutionRule(ExecutionRule brokerExecutionRule)
    {
        if (this.brokerExecutionRule == null)
            this.brokerExecutionRule = new ValueHolder();
        
        this.brokerExecutionRule.setValue(brokerExecutionRule);
    }
 
    /**
     * @see TradingParty#isAnonymous()
     */
    public boolean isAnonymous()
    {
        return this.isAnonymous;
    }

    /**
     * @see TradingParty#setAnonymous
     */
    public void setAnonymous(boolean anonymous)
    {
        this.isAnonymous = anonymous;
    }
    
    public void initTransients()
    {
        super.initTransients();

        // load lazily held values up front
        getCustomFields();
        
        getExternalSystemIds();
        
        getPriceRegenerationParameters();
        
        getPrimeBrokerCreditTradingParty();
        getPrimeBrokerCreditTradingParty();
        // Triggers the fallback lookup through the prime broker trading party when no organization
        // is stored.
        getPrimeBrokerOrganization();
        
        // broker stream only for broker or external provider organizations
        Organization org = this.getOrganization();
        // Loads the broker stream only for organizations flagged as broker or external provider;
        // for others it stays unloaded here.
        if (org != null && (org.isBroker() || org.isExternalProvider()))
        {
            getBrokerStream();
        }

        this.getDefaultDealingEntity();
        // Writes the cache directly, replacing any previous value with a fresh lookup.
        this.defaultLegalEntity = this.getDefaultLegalEntity();
        
        this.getCustomerSegment();
    }
    
    /**
     * @see TradingParty#isPrimeBrokerCoverTradeEnabled
     */
    public boolean isPrimeBrokerCoverTradeEnabled()
    {
        return isPrimeBrokerCoverTradeEnabled;
    }
    
    /**
     * @see TradingParty#setPrimeBrokerCoverTradeEnabled
     */
    public void setPrimeBrokerCoverTradeEnabled(boolean coverTradeEnabled)
    {
        isPrimeBrokerCoverTradeEnabled = coverTradeEnabled;
    }
    
    /**
     * @see TradingParty#getDefaultDealingEntity()
     */
    public LegalEntity getDefaultDealingEntity()
    {
        // if the lazy initialized calc. field value is null, get it
        LegalEntity le = this.defaultLegalEntity;
        // Cached value used until resetTransients or setDefaultDealingEntity clears it.
        if (le == null)
        {
            // A null result is not cached, so each call repeats the lookup while nothing resolves.
            le = this.getDefaultLegalEntity();
            this.defaultLegalEntity = le;
        }
        
        return le;
    }

    /**
     * @see TradingParty#setDefaultDealingEntity(LegalEntity)
     */
    public void setDefaultDealingEntity(LegalEntity le)
    {
        if (defaultDealingEntity == null)
            defaultDealingEntity = new ValueHolder();
        
        defaultDealingEntity.setValue(le);
        // Clears the cached value so the next getDefaultDealingEntity call recomputes it from the
        // new holder value.
        this.defaultLegalEntity = null;
    }
    
    public void setCounterpartyGroup(CounterpartyGroup cptyGroup)
    {
        if (this.counterpartyGroup == null)
            this.counterpartyGroup = new ValueHolder();
        this.counterpartyGroup.setValue(cptyGroup);
    }

    public CounterpartyGroup getCounterpartyGroup()
    {
        return (this.counterpartyGroup != null) ? (CounterpartyGroup) this.counterpartyGroup.getValue() : null;
    }
    
    public String getLEI()
    {
        LegalEntity le = this.getLegalEntity();
        
        // Uses the legal entity's own LEI when set, otherwise its organization's LEI; null when no
        // legal entity is set.
        return (le != null) ? (le.getLEI() != null) ? le.getLEI() : le.getOrganization().getLEI() : null;
    }
    
    private LegalEntity getDefaultLegalEntity()
    {
        // An explicitly stored dealing entity takes precedence; otherwise the value comes from the
        // custom field of this party keyed by the given name, cast to LegalEntity.
        return (this.defaultDealingEntity != null && this.defaultDealingEntity.getValue() != null) ? 
        		(LegalEntity) this.defaultDealingEntity.getValue() : (LegalEntity) this.getCustomFieldValue("DirectFX_TradingPartyDefaultDealingEntity");
    }
    
    public boolean getInterimLEI()
    {
        LegalEntity le = this.getLegalEntity();
        
        // Reads the interim flag from the same source that supplies the LEI in getLEI; false when
        // no legal entity is set.
        return (le != null) ? (le.getLEI() != null) ? le.isInterimLEI() : le.getOrganization().isInterimLEI() : false;
    }
    
    /**
     * @see TradingParty#setReportingParty(boolean)
     */
    public void setReportingParty(boolean reportingParty)
    {
        this.reportingParty = reportingParty;
    }
    
	/**
     * @see TradingParty#isReportingParty()
     */
    public boolean isReportingParty()
    {
        return reportingParty;
    }
    
    /**
     * @see TradingParty#setGenerateUSI(boolean)
     */
    public void setGenerateUSI(boolean generateUSI)
    {
        this.generateUSI = generateUSI;
    }
	/**
     * @see TradingParty#isGenerateUSI()
     */
    public boolean isGenerateUSI()
    {
        return generateUSI;
    }
    
    /**
     * @see TradingParty#setCustomerSegment(CustomerSegment)
     */
    public void setCustomerSegment(CustomerSegment customerSegment)
    {
    	// Recreates the holder, which resetTransients sets to null.
    	if (this.customerSegment == null) {
    		this.customerSegment = new ValueHolder();
    	}
        this.customerSegment.setValue(customerSegment);
    }
    
    /**
	 * @see TradingParty#getCustomerSegment()
	 */
    public CustomerSegment getCustomerSegment()
    {
    	return (this.customerSegment != null)? (CustomerSegment) this.customerSegment.getValue() : null;
    }
    
    /**
     * @see TradingParty#getUSIGenerator()
     */
    public int getUSIGenerator() {
		return USIGenerator;
	}

    /**
     * @see TradingParty#setUSIGenerator
     */
	public void setUSIGenerator(int usiGenerator) {
		
		this.USIGenerator = usiGenerator;
	}
	
	/**
	 * @see TradingParty#setClientTag(String)
	 */
	public void setClientTag(String clientTag) {
		this.clientTag = clientTag;
		
	}
	
	/**
	 * @see TradingParty#getClientTag()
	 */
	public String getClientTag() {
		return this.clientTag;
	}


   
	
}
