/*
 * Models a legal entity as a counterparty that can also act as a trading party for itself. Its
 * books, trading parties and settlement parties are each kept as a list inside an indirection
 * holder and reached through a transient owned-entity wrapper, which the getter builds on first
 * use and resetTransients drops. Trading parties are also cached in tpMap by organization short
 * name: the cache is filled when their wrapper is built and when getTradingParty finds a match by
 * scanning, is cleared by setTradingParties and resetTransients, and is warmed by initTransients.
 * Currency and contact references use holders that are created lazily.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.persistence.OwnedEntityArrayListC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.primebroker.CustomerSegment;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Contact;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Registers the class with the class serializer under the short name given here.
 */
@ClassSerializer(name = "le")
public class LegalEntityC extends CounterpartyC implements LegalEntity, TradingParty
{
    private ValueHolderInterface books;
    private ValueHolderInterface tradingParties;
    private String domicileCountry;
    private String riskCountry;
    /**
     * This holder, reportingCurrency and defaultContact are not created by the constructor, so
     * their getters check for null and their setters create the holder on first set.
     */
    private ValueHolderInterface settlementCurrency;
    private ValueHolderInterface reportingCurrency;
    private ValueHolderInterface settlementParties;
    private int taxId;
    private String regType;
    private Timestamp startDate;
    private ValueHolderInterface defaultContact;
    private String executingFirmId;
    private boolean SDRDownload;
    
    private transient OwnedEntityCollectionC oBooks;
    private transient OwnedEntityArrayListC  oTradingParties;
    private transient OwnedEntityArrayListC  oSettlementParties;
    /**
     * Maps organization short name to trading party; ConcurrentHashMap rejects null keys and
     * values, so a null short name throws NullPointerException on lookup or insert.
     */
    private transient Map<String, TradingParty> tpMap = new ConcurrentHashMap<String, TradingParty>();
    
    private boolean CFTCExempt;
    
    private String jurisdiction;
    
    private String clientTag;

    public LegalEntityC()
    {
        super();
        // The three collection holders start with empty lists, so their wrappers have a list to
        // wrap from the first access.
        books = new ValueHolder(new ArrayList());
        tradingParties = new ValueHolder(new ArrayList());
        settlementParties = new ValueHolder(new ArrayList());
    }

    /**
     * Dropping the wrappers and the cache makes the next getter rebuild them from the holders'
     * current lists and refill the cache.
     */
    public void resetTransients()
    {
        super.resetTransients();
        oBooks = null;
        oTradingParties = null;
        oSettlementParties = null;
        tpMap.clear();
    }
    public Currency getSettlementCurrency()
    {
        return settlementCurrency != null ? (Currency) settlementCurrency.getValue() : null;
    }

    public String getDomicileCountry()
    {
        return domicileCountry;
    }

    public Currency getReportingCurrency()
    {
        return reportingCurrency != null ? (Currency) reportingCurrency.getValue() : null;
    }

    public String getRiskCountry()
    {
        return riskCountry;
    }

    public void setSettlementCurrency(Currency aCurrency)
    {
        if (settlementCurrency == null)
            settlementCurrency = new ValueHolder();

        settlementCurrency.setValue(aCurrency);
    }

    public void setDomicileCountry(String aCountry)
    {
        domicileCountry = aCountry;
    }

    public void setReportingCurrency(Currency aCurrency)
    {
        if (reportingCurrency == null)
            reportingCurrency = new ValueHolder();

        reportingCurrency.setValue(aCurrency);
    }

    public void setRiskCountry(String aCountry)
    {
        riskCountry = aCountry;
    }

    /**
     * Adds through the owned-entity wrapper rather than to the raw list.
     */
    public void addBook(Book aBook)
    {
        getBooks().add(aBook);
    }

    public Collection getTradingParties()
    {
        // Reads the field once into a local, so the method returns the same wrapper it checked or
        // built even if the field changes in the meantime.
        OwnedEntityArrayListC tempCol = oTradingParties;
        if (tempCol == null)
        {
            tempCol = new OwnedEntityArrayListC(this, (ArrayList) tradingParties.getValue(), false);
            // The wrapper is stored before the cache is filled; if two trading parties have
            // organizations with the same short name, only the later one stays cached, and a
            // trading party with a null organization throws NullPointerException.
            oTradingParties = tempCol;
            for (Iterator it = tempCol.iterator();it.hasNext();)
            {
                TradingParty tp = (TradingParty)it.next();
                tpMap.put(tp.getOrganization().getShortName(), tp);
            }
        }
        return tempCol;
    }

    /**
     * Replaces the list and clears tpMap, so getTradingParty refills the cache from the current
     * list.
     */
    public void setTradingParties(Collection c)
    {
        // The argument must not be the collection this getter returns, because that collection is
        // cleared before the argument is read.
        getTradingParties().clear();
        if (c != null)
        {
            getTradingParties().addAll(c);
        }
        tpMap.clear();
    }

    public Collection getSettlementParties()
    {
        if (oSettlementParties == null)
        {  
            oSettlementParties = new OwnedEntityArrayListC(this, (ArrayList) settlementParties.getValue(), false);
            
        }
        return oSettlementParties;
    }

    public void setSettlementParties(Collection c)
    {
        // Same rule as setTradingParties: the argument is read only after the wrapper has been
        // cleared; a null argument just empties the list.
        getSettlementParties().clear();
        if (c != null)
        {  
            getSettlementParties().addAll(c);
            
        }
    }
    
    public Collection getBooks()
    {
        if (oBooks == null)
        {
            // Books use the general owned-entity collection wrapper rather than the list wrapper
            // used for the two kinds of party.
            oBooks = new OwnedEntityCollectionC(this, (Collection) books.getValue());
        }
        return oBooks;
    }

    public void setBooks(Collection books)
    {
        // Same rule as the party setters: passing the wrapper returned by getBooks would empty it
        // before it is copied.
        getBooks().clear();
        if (books != null)
        {
            getBooks().addAll(books);
        }
    }

    /**
     * As a trading party, the legal entity is its own legal entity; setLegalEntity below ignores
     * its argument.
     */
    public LegalEntity getLegalEntity()
    {
        return this;
    }

    public TradingParty getTradingParty(Organization org)
    {
    	// Checks the cache by short name first, and a cache hit returns without the
    	// own-organization check below. Example: right after setTradingParties the cache is empty,
    	// so a call for organization A scans the list, finds A's trading party by isSameAs, caches
    	// it under A's short name and returns it; the next call for A is answered from the cache.
    	TradingParty tradingParty = tpMap.get(org.getShortName());
    	if ( tradingParty == null) {
    		// The entity's own organization has no trading party here, so null is returned without
    		// scanning; the check is skipped when the entity has no organization.
    		if( getOrganization() != null && org.isSameAs(getOrganization()) )
    			return null;
    		// A miss is not cached, so every later call for an unmatched organization scans the
    		// list again; a null org has already failed with NullPointerException.
    		for (Iterator it = getTradingParties().iterator();it.hasNext();)
    		{
    			TradingParty tp = (TradingParty)it.next();
    			if (tp.getOrganization().isSameAs(org))
    			{
    				tpMap.put(org.getShortName(),tp);
    				return tp;
    			}
    		}
    	}
    	return tradingParty;
    }

    public void setLegalEntity(LegalEntity le)
    {
    }

    public Collection getCreditRatings()
    {
        // Returns a new empty list on each call, so adding to it changes nothing on the entity.
        return new ArrayList();
    }

    public void setCreditRatings(Collection someCreditRatings)
    {
    }

    public PriceRegenerationParameters getPriceRegenerationParameters()
    {
        return null;
    }

    public void setPriceRegenerationParameters(PriceRegenerationParameters aPriceRegenParam)
    {
    }

    /**
     * The prime broker, provider stream, broker stream, execution rule, anonymity and cover trade
     * members below return null or false, and their setters discard the argument.
     */
    public Organization getPrimeBrokerOrganization()
    {
        return null;
    }

    public void setPrimeBrokerOrganization(Organization org)
    {
    }

    public TradingParty getPrimeBrokerTradingParty()
    {
        return null;
    }

    public void setPrimeBrokerTradingParty(TradingParty tp)
    {
    }
    
    public Organization getPrimeBrokerCreditOrganization()
    {
        return null;
    }

    public void setPrimeBrokerCreditOrganization(Organization org)
    {
    }

    public TradingParty getPrimeBrokerCreditTradingParty()
    {
        return null;
    }

    public void setPrimeBrokerCreditTradingParty(TradingParty tp)
    {
    }

    /**
     * Unlike the neighbouring trading-party accessors, this one returns the entity's own
     * organization.
     */
    public Organization getLegalEntityOrganization()
    {
        return getOrganization();
    }

    @Override
    public boolean isPrimeBrokerageCreditUsed() {
        return false;
    }

    @Override
    public void setPrimeBrokerageCreditUsed(boolean isPrimeBrokerageCreditUsed) {
    }

    @Override
    public String getProviderStreamId() {
        return null;
    }

    @Override
    public void setProviderStreamId(String providerStreamId) {
    }

    @Override
    public Stream getBrokerStream() {
        return null;
    }

    @Override
    public void setBrokerStream(Stream brokerStream) {
    }

    @Override
    public ExecutionRule getBrokerExecutionRule() {
        return null;
    }

    @Override
    public void setBrokerExecutionRule(ExecutionRule executionRule) {
    }

    @Override
    public boolean isAnonymous() {
        return false;
    }

    @Override
    public void setAnonymous(boolean anonymous) {
    }

    public void initTransients()
    {
        super.initTransients();
        getCustomFields();
        getExternalSystemIds();

        // init trading parties cache
        Organization org = getOrganization();

        // Building the trading party wrapper fills the cache if the wrapper did not exist yet; the
        // loop then resolves only the first trading party whose legal entity organization is set,
        // and a lookup for the entity's own organization returns null and caches nothing.
        Collection<TradingParty> tps = getTradingParties();
        for (TradingParty tp : tps)
        {
            if (tp.getLegalEntityOrganization() != null)
            {
                getTradingParty(tp.getLegalEntityOrganization());
                break;
            }
        }

        // For the entity's own organization this leaves nothing cached; it is skipped when the
        // organization is not set.
        if (org != null)
            getTradingParty(org);
    }

  @Override
  public boolean isPrimeBrokerCoverTradeEnabled() 
  {
    return false;
  }

  @Override
  public void setPrimeBrokerCoverTradeEnabled(boolean coverTradeEnabled) 
  {
  }

    /**
     * Returns null, and the setter keeps nothing; the counterparty group pair below behaves the
     * same way.
     */
    @Override
    public LegalEntity getDefaultDealingEntity() {
        return null;
    }

    @Override
    public void setDefaultDealingEntity(LegalEntity le) {
       

    }

    public CounterpartyGroup getCounterpartyGroup(){
    	return null;
    }
    public void setCounterpartyGroup(CounterpartyGroup cptyGrp){
    	
    }

    /**
     * Sets tax id.
     *
     * @param aTaxId the tax id.
     */
    public void setTaxId(int aTaxId)
    {
        this.taxId = aTaxId;
    }

    /**
     * Returns tax id.
     *
     * @return the tax id.
     */
    public int getTaxId()
    {
        return this.taxId;
    }
    
    /**
     * Sets regulatory types.
     *
     * @param aRegType the regulatory types.
     */
    public void setRegType(String aRegType)
    {
        this.regType = aRegType;
    }
    
    /**
     * Returns regulatory types.
     *
     * @return the regulatory types.
     */
    public String getRegType()
    {
        return this.regType;
    }
    
    public void setStartDate(Timestamp aStartDate) 
    {
        this.startDate = aStartDate;
    }
    
    public Timestamp getStartDate() 
    {
        return this.startDate;
    }    
    
    
    
    public IdcDateTime getStartDateTime() 
    {
        // Builds a new date-time from the stored timestamp on each call rather than caching one.
        return DateTimeFactory.newDateTime(startDate);
    } 
    
    /**
     * Sets executing firm id.
     *
     * @param aExecutingFirmId the executing firm id.
     */
    public void setExecutingFirmId(String aExecutingFirmId)
    {
        this.executingFirmId = aExecutingFirmId;
    }
    
    /**
     * Returns executing firm id.
     *
     * @return the executing firm id.
     */
    public String getExecutingFirmId()
    {
        return executingFirmId;
    }
    
    
    /**
     * Sets default contact.
     *
     * @param aCounterpartyContact the default counterparty contact.
     */
    public void setDefaultContact(Contact aCounterpartyContact)
    {
    	// Creates the holder on first use; passing null stores null, so getDefaultContact then
    	// returns null, the same as before any set.
    	if (defaultContact == null)
    		defaultContact = new ValueHolder();
        defaultContact.setValue(aCounterpartyContact);
        
    }
    
    /**
     * Returns default contact.
     *
     * @return the default counterparty contact.
     */
    public Contact getDefaultContact()
    {
    	return defaultContact == null ? null : ((Contact)defaultContact.getValue());
    }
    
    
    /**
     * Sets jurisdiction.
     *
     * @param aJurisdiction jurisdiction.
     */
    public void setJurisdiction(String aJurisdiction)
    {
        this.jurisdiction = aJurisdiction;
    }
    
    /**
     * Returns jurisdiction.
     *
     * @return the jurisdiction.
     */
    public String getJurisdiction()
    {
        return jurisdiction;
    }
  
    /**
     * Sets SDR Download.
     *
     * @param SDRDownload the SDR Download.
     */
    public void setSDRDownload(boolean SDRDownload)
    {
        this.SDRDownload = SDRDownload;
    }
    
    /**
     * Returns SDR Download.
     *
     * @return the SDR Download.
     */
    public boolean isSDRDownload()
    {
        return SDRDownload;
    }

    /**
     * The reporting party, USI, customer segment and USI generator members return false, null or
     * zero and keep nothing that is set; among them only clientTag is stored.
     */
    public void setReportingParty(boolean reportingparty)
    { }

    public boolean isReportingParty()
    { return false;  }

    public void setGenerateUSI(boolean generateUSI)
    { }

    public boolean isGenerateUSI()
    { return false;  }

    public void setCustomerSegment(CustomerSegment customerSegment)
    {}

    public CustomerSegment getCustomerSegment()
    {return null; }

    public void setClientTag(String sdrTag)
    {
        this.clientTag = sdrTag;
    }

    public String getClientTag()
    {
        return clientTag;
    }
    
    public int getUSIGenerator(){
    	return 0;
    }
    public void setUSIGenerator(int USIGenerator){
    }
}
