package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.positions.NetPosition;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;

/**
 * CptyTradeC represents the relationship between a trade and a
 * counter-party, such as other trades that cover, contain or are
 * allocated from the trade.
 *
 * @see CptyTrade
 */
public class CptyTradeC extends EntityC implements CptyTrade
{
    /** The trade that this CptyTrade refers to */
    protected ValueHolderInterface trade;
    
    /** Denormalized LegalEntity of the Counterparty*/
    protected ValueHolderInterface legalEntity;
    
    /** Denormalized TradingParty of the Counterparty*/
    protected ValueHolderInterface tradingParty;
    
    /** Denormalized User of the Trader of this Trade on the other side of Intraday Trade by Authorised Trader*/
    protected ValueHolderInterface tradingPartyUser;
	/**
	 * Denormalized LegalEntity of the TradingParty of the Counterparty
	 */
	protected ValueHolderInterface tradingPartyLegalEntity;
	
	/**
	 * Denormalized LegalEntity Organization of the TradingParty of the Counterparty
	 */
	protected ValueHolderInterface tradingPartyOrganization;
    
    /** Is this the taker of the trade (as opposed to the maker) */
    protected boolean isTaker = false;
    
    /** CptyTrade that contains this CptyTrade.  Only defined for
     *  compound Trade. (For example Swaps and Rollovers) */
    protected ValueHolderInterface containingCptyTrade;
    
    /** Collection of CptyTrade that is a compound Trade.
     *  Only defined for
     *  compound Trade. (For example Swaps and Rollovers) */
    protected ValueHolderInterface containedCptyTrades;
    
    /**
     * The CptyTrade covered by this CptyTrade
     */
    protected ValueHolderInterface coveredCptyTrade;
    
    /** Collection of CptyTrades that have covered this CptyTrade */
    protected ValueHolderInterface coverCptyTrades;
    
    /** Collection of CptyTrades allocated from this CptyTrade */
    protected ValueHolderInterface allocatedCptyTrades;
    
    /**
     * The Trade on behalf of which this cptyTrade has been allocated.
     */
    protected ValueHolderInterface allocationCptyTrade;

    /**
     * Trade date kept as a plain field, not behind a value holder, so it is always loaded with
     * this CptyTrade.
     */
    protected IdcDate tradeDate = null;

     protected ValueHolderInterface user;
     
    /**
     * Kept in step with the covered CptyTrade by setCoveredCptyTrade, and is what
     * getCoveredCptyTrade looks up by when the holder is empty.
     */
    protected String coveredTradeTxId;
    
	// Transaction ids of the cover trades, separated by '-'.
    protected String coverTradeTxIds;

    /**
     * Created lazily by getNetPositions; stays null until first asked for.
     */
    protected ValueHolderInterface netPositions;
    
    private boolean netPositionCreated = false;
    
 
    /**
     * Owned wrappers around the value holder lists, built on first access and dropped by
     * resetTransients so they are rebuilt against fresh holder contents.
     */
    private transient OwnedEntityCollectionC oContainedCptyTrades;        
    private transient OwnedEntityCollectionC oCoverCptyTrades;        
    private transient OwnedEntityCollectionC oAllocatedCptyTrades;
    /**
     * Result of the lookup by coveredTradeTxId; a null result is not cached, so a miss queries
     * again on the next call.
     */
    private transient CptyTrade oCptyCoverTrade;
    private transient OwnedEntityCollectionC oNetPositions;
 
    private transient String downloadedMessage;
    
    /**
     * The reference of the current owning counterparty (B, C or D) for the object
     */
    private char owningCptyRef;
    
    /**
     * Only the single-valued holders are created here; the relationship holders start null and
     * each getter or setter creates its own on first use.
     */
    public CptyTradeC() 
    {
        trade = new ValueHolder();
        
        legalEntity = new ValueHolder();
        tradingParty = new ValueHolder();
        user = new ValueHolder();
        tradingPartyUser = new ValueHolder();
        //Intraday Trading Party related
		tradingPartyLegalEntity = new ValueHolder();
		tradingPartyOrganization = new ValueHolder();      
    }
	
	
	
	/**
     * Clears the cached transient instance variables.
     */
    public void resetTransients()
    {
        // All cached wrappers must be cleared together, or a stale wrapper would keep pointing at
        // a list the holder no longer holds.
        super.resetTransients();
		oContainedCptyTrades = null;
		oCoverCptyTrades = null;
		oAllocatedCptyTrades = null;
		oCptyCoverTrade = null;
        oNetPositions = null;
        
	}


    public Trade getTrade() 
    {
        return (Trade)this.trade.getValue();
    }

    public void setTrade(Trade trade) 
    {
        this.trade.setValue(trade);
    }

    public LegalEntity getLegalEntity() 
    {
        return (LegalEntity)this.legalEntity.getValue();
    }

    public void setLegalEntity(LegalEntity legalEntity)
    {
        this.legalEntity.setValue(legalEntity);            
    }
    
    public TradingParty getTradingParty() 
    {
        return (TradingParty)this.tradingParty.getValue();
    }

    public void setTradingParty(TradingParty tradingParty)
    {
         // The trading party is set even when null, but the denormalized legal entity and
         // organization are then left holding their previous values.
         this.tradingParty.setValue(tradingParty);
         //Set the denormalized LegalEntity and Organization in the TradingParty of the CounterParty on the other side of intraday trade
         if(tradingParty!=null){
        	 this.tradingPartyLegalEntity.setValue(tradingParty.getLegalEntity());
        	 this.tradingPartyOrganization.setValue(tradingParty.getLegalEntityOrganization());        	         	 
         }        
    }

    public boolean isTaker() 
    {
        return isTaker;
    }

    public void setTaker(boolean taker) 
    {
        this.isTaker = taker;
    }    

    public CptyTrade getContainingCptyTrade() 
    {
        // The holder may still be null if no setter has run, so null is returned instead of
        // reading it.
        return containingCptyTrade!=null ? (CptyTrade) this.containingCptyTrade.getValue() : null;
    }

    public void setContainingCptyTrade(CptyTrade containingCptyTrade) 
    {
        if(this.containingCptyTrade == null){
            this.containingCptyTrade = new ValueHolder(); 
        }
        this.containingCptyTrade.setValue(containingCptyTrade);
    }
    
    public CptyTrade getAllocationCptyTrade() 
    {
        return allocationCptyTrade!=null ? (CptyTrade) this.allocationCptyTrade.getValue() : null;
    }
	
    public void setAllocationCptyTrade(CptyTrade cptyTrade) 
    {
        if(allocationCptyTrade == null){
        	allocationCptyTrade = new ValueHolder();            
        }
        allocationCptyTrade.setValue(cptyTrade);
    }

    /**
     * Falls back to looking up the covered CptyTrade by its transaction id
     * in this namespace, caching the result.
     */
    public CptyTrade getCoveredCptyTrade() 
    {
        // The persisted link wins; the lookup by transaction id is used only when it is empty and
        // an id is known.
        CptyTrade cptyTrade = coveredCptyTrade!=null ? (CptyTrade) this.coveredCptyTrade.getValue() : null;
        if(cptyTrade == null && coveredTradeTxId != null){
        	if(oCptyCoverTrade != null)
        	  cptyTrade = oCptyCoverTrade;
        	else {
        		cptyTrade = getCptyTrade();
        		oCptyCoverTrade = cptyTrade;
        	}
        }
        
        return cptyTrade;
    }

    public void setCoveredCptyTrade(CptyTrade coveredCptyTrade)
    {
        if(this.coveredCptyTrade == null){
            this.coveredCptyTrade = new ValueHolder(); 
        }
        this.coveredCptyTrade.setValue(coveredCptyTrade);
        // Setting a covered CptyTrade overwrites the stored id, and clearing it clears the id; a
        // covered CptyTrade without a trade would fail here.
        coveredTradeTxId = (coveredCptyTrade !=null)?coveredCptyTrade.getTrade().getTransactionID():null;
    }
   
    public Collection<CptyTrade> getContainedCptyTrades() 
    {
        if(oContainedCptyTrades == null){
            if(this.containedCptyTrades == null)
                this.containedCptyTrades = new ValueHolder(new ArrayList());
        if(this.containedCptyTrades.getValue() == null)
             this.containedCptyTrades.setValue(new ArrayList<CptyTrade>());
             // The wrapper is built on every first call, including when the holder already held a
             // list.
             oContainedCptyTrades =  new OwnedEntityCollectionC(this, (Collection)this.containedCptyTrades.getValue());
        }
        return oContainedCptyTrades;
    }

    public void setContainedCptyTrades(Collection<CptyTrade> cptyTrades)
    {
        // Replaces the contents in place, so the owned wrapper and the holder list stay the same
        // objects; null input leaves the collection empty.
        getContainedCptyTrades().clear();
        if(cptyTrades != null)
            getContainedCptyTrades().addAll(cptyTrades);	
    }
    
    public Collection<CptyTrade> getAllocatedCptyTrades() 
    {
        if(oAllocatedCptyTrades == null){
            if(this.allocatedCptyTrades == null)
                this.allocatedCptyTrades = new ValueHolder(new ArrayList());
            if(this.allocatedCptyTrades.getValue() == null)
                this.allocatedCptyTrades.setValue(new ArrayList<CptyTrade>());
                // Built whenever the wrapper is missing, despite the indentation under the null
                // check above.
                oAllocatedCptyTrades =  new OwnedEntityCollectionC(this, (Collection)this.allocatedCptyTrades.getValue());
        }
        return oAllocatedCptyTrades;
    }

    public void setAllocatedCptyTrades(Collection<CptyTrade> cptyTrades)
    {
        getAllocatedCptyTrades().clear();
        if(cptyTrades != null)
            getAllocatedCptyTrades().addAll(cptyTrades);	
    }

    public Collection<CptyTrade> getCoverCptyTrades() 
    {
        if(oCoverCptyTrades == null){
            if(this.coverCptyTrades == null)
                this.coverCptyTrades = new ValueHolder(new ArrayList());
            if(this.coverCptyTrades.getValue() == null)
                this.coverCptyTrades.setValue(new ArrayList<CptyTrade>());
            oCoverCptyTrades =  new OwnedEntityCollectionC(this, (Collection)this.coverCptyTrades.getValue());
        }
        return oCoverCptyTrades;
    }

    public void setCoverCptyTrades(Collection<CptyTrade> cptyTrades)
    {
        getCoverCptyTrades().clear();
        if(cptyTrades != null)
            getCoverCptyTrades().addAll(cptyTrades);
    }
    
    /**
     * Only a Trade owner is taken; any other entity passed in is ignored.
     */
    @Override
    public void setOwner(Entity e) {
        if(e instanceof Trade){
           setTrade((Trade) e);        
        }
       
    }

    public IdcDate getTradeDate() 
    {
        return tradeDate;
    }

    public void setTradeDate(IdcDate tradeDate) 
    {
        this.tradeDate = tradeDate;
    }

    public User getUser() 
    {
        return (User) this.user.getValue();
    }

    public void setUser(User usr) 
    {
        this.user.setValue(usr);
    }
    
    public String getCoveredTradeTxId() 
    { 
        return coveredTradeTxId;
    }

    public void setCoveredTradeTxId(String coveredTradeTxId) 
    {
        this.coveredTradeTxId = coveredTradeTxId;
    }
    
    public String getCoverTradeTxIds() 
    {
        return coverTradeTxIds;
    }
    
    public void setCoverTradeTxIds(String coverTradeTxIds) 
    {
        this.coverTradeTxIds = coverTradeTxIds;
    }
    
    /**
     * Splits on '-', trims each part and drops empty ones, so duplicates collapse. Example: "T1-
     * -T2-T1" gives {T1, T2}; null or "" gives an empty set.
     */
    public Collection<String> getCoverTradeTxIdCollection()
    {
        Collection<String> txIds = new HashSet<String>();
       
        if(coverTradeTxIds != null && coverTradeTxIds.length() > 0 )
        {
            int i = 0;
            // j is the next separator; the loop exits with i at the start of the last part, which
            // is added after it.
            int j = coverTradeTxIds.indexOf('-');
            
            while(j >= 0){
              String sub = coverTradeTxIds.substring(i,j);
              i = j+1;
              j = coverTradeTxIds.indexOf('-' , i);
              if(sub.trim().length() > 0){
                  txIds.add(sub.trim());
              }
            }
            String sub = coverTradeTxIds.substring(i);
            if(sub.trim().length() > 0){
              txIds.add(sub.trim());
            }
          
        }
      
        return txIds;
    }
    
    /**
     * An id that itself contains '-' would split into two ids when read back by
     * getCoverTradeTxIdCollection.
     */
    public void setCoverTradeTxIdCollection(Collection<String> txIds)
    {
        // A null or empty collection leaves the stored ids null rather than an empty string.
        coverTradeTxIds = null;
        
        if(txIds != null && !txIds.isEmpty()){
            String ids = "";
            for(String txId: txIds){
              if(ids.length() > 0)
                  ids += '-';
              ids += txId;
            }
            coverTradeTxIds = ids; 
            
        }

    }
    

    public User getTradingPartyUser() 
    {
        return (User) this.tradingPartyUser.getValue();
    }

    public void setTradingPartyUser(User aUser) 
    {
        this.tradingPartyUser.setValue(aUser);
    }

    /**
     * Any query error is logged and reported as null, same as no match; with several matches the
     * first returned is used.
     */
    private CptyTrade getCptyTrade() {
		try {
	        Session toplinkSession = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			ReadAllQuery query = new ReadAllQuery(eb);
			query.setReferenceClass(CptyTrade.class);

			// Restricted to this CptyTrade's namespace, so a CptyTrade with the same transaction
			// id elsewhere is not picked up.
			Expression expr = eb.get("trade").get("transactionID").equal(coveredTradeTxId).and(eb.get("namespace").equal(CptyTradeC.this.getNamespace()));
			query.setSelectionCriteria(expr);
			List cptyTrades = (Vector) toplinkSession.executeQuery(query);
			if (cptyTrades != null && cptyTrades.size() > 0) {
				return ((CptyTrade) cptyTrades.get(0));
			}
		} catch (Exception e) {
			log.error("CptyTradeC.getCptyTrade.ERROR : Exception while getting trades", e);
		}
		return null;
	}

    public char getOwningCptyRef() {
        return owningCptyRef;
    }

    public void setOwningCptyRef(char owningCptyRef) {
    	this.owningCptyRef = owningCptyRef;
    }

    public Collection<NetPosition> getNetPositions()
    {
        if(oNetPositions == null){
            if(this.netPositions == null)
                this.netPositions = new ValueHolder(new ArrayList());
            
            
            // The holder's value is wrapped as is; a holder holding null is not replaced, unlike
            // the other collection getters.
            oNetPositions =  new OwnedEntityCollectionC(this, (Collection)this.netPositions.getValue());
        }
       
        return oNetPositions;
    }

    public void setNetPositions(Collection<NetPosition> netPositions)
    {
        // Clearing and refilling keeps the same wrapper; null input leaves the collection empty.
        getNetPositions().clear();
       if(netPositions != null)
            getNetPositions().addAll(netPositions);  
    }
    
	/**
	 * With the prime broker rule in force for a C or D owner, the code comes from the trading
	 * party for the prime broker's organization inside A (for C) or B (for D); otherwise, or on
	 * any failure, from this CptyTrade's legal entity.
	 */
	public String getLegalEntitySettlementCode() {
		try {
			if (directPBFlow()) {
				// Assumes counterparty C or D of the trade is a TradingParty; anything else throws
				// and falls to the catch below.
				Organization pbOrg = (getOwningCptyRef() == 'C'?((TradingParty)getTrade().getCounterpartyC()).getLegalEntityOrganization():((TradingParty)getTrade().getCounterpartyD()).getLegalEntityOrganization());
				if (pbOrg != null && TradeConfigurationFactory.getTradeConfigurationMBean().isUseSettlementCodeForPB(pbOrg)) {
					TradingParty tp = null;
					// Get the trading party that corresponds with the pbOrg in the other counter party						 
					if (getOwningCptyRef() == 'C') {
						tp = CounterpartyUtilC.getTradingParty(getTrade().getCounterpartyA(),pbOrg);
					} else {
						tp = CounterpartyUtilC.getTradingParty(getTrade().getCounterpartyB(),pbOrg);					
					}
					if (tp != null) 
						return IdcUtilC.getExternalSystemValue(tp, "SettlementCode");
					else {			
						log.info("CounterpartyUtilC.getTradingPartySettlementCode : tp not found in PB's ns, so getting settlement code from FI's ns, for tid : "+getTrade().getTransactionID());
						return IdcUtilC.getExternalSystemValue(getLegalEntity(), "SettlementCode");
					}
				} else {
					log.info("CounterpartyUtilC.getTradingPartySettlementCode : pbOrg not set or Property UseSettlementCodeForPB not set, so getting settlement code from FI's ns, for tid : "+getTrade().getTransactionID());
					return IdcUtilC.getExternalSystemValue(getLegalEntity(), "SettlementCode");					
				} 				
			} else { 
				return IdcUtilC.getExternalSystemValue(getLegalEntity(), "SettlementCode");
			}
		} catch (Exception e) {
			// The log line itself calls getTrade().getTransactionID(), so a missing trade throws
			// again from here.
			log.error("CounterpartyUtilC.getLegalEntitySettlementCode : encountered exception for tid : "+getTrade().getTransactionID()+", returning settlement code from FI's ns. error msg : "+e.getMessage());
			return IdcUtilC.getExternalSystemValue(getLegalEntity(), "SettlementCode");
		}
	}

	/**
	 * Intra-floor trades always use the legal entity code. Otherwise this mirrors
	 * getLegalEntitySettlementCode with A and B swapped and this CptyTrade's trading party as the
	 * fallback.
	 */
	public String getTradingPartySettlementCode() {
		if(CounterpartyUtilC.isIntraFloorTrade(getTrade()))
			return getLegalEntitySettlementCode();
		try {
			if (directPBFlow()) {
				Organization pbOrg = (getOwningCptyRef() == 'C'?((TradingParty)getTrade().getCounterpartyC()).getLegalEntityOrganization():((TradingParty)getTrade().getCounterpartyD()).getLegalEntityOrganization());
				if (pbOrg != null && TradeConfigurationFactory.getTradeConfigurationMBean().isUseSettlementCodeForPB(pbOrg)) {
					TradingParty tp = null;
					// Get the trading party that corresponds with the pbOrg in the other counter party						 
					if (getOwningCptyRef() == 'C') {
						// Opposite side to the legal entity variant: B for a C owner, A for a D
						// owner.
						tp = CounterpartyUtilC.getTradingParty(getTrade().getCounterpartyB(),pbOrg);
					} else {
						tp = CounterpartyUtilC.getTradingParty(getTrade().getCounterpartyA(),pbOrg);					
					}
					if (tp != null) 
						return IdcUtilC.getExternalSystemValue(tp, "SettlementCode");
					else {			
						log.info("CounterpartyUtilC.getTradingPartySettlementCode : tp not found in PB's ns, so getting settlement code from FI's ns, for tid : "+getTrade().getTransactionID());
						return IdcUtilC.getExternalSystemValue(getTradingParty(), "SettlementCode");
					}
				} else {
					log.info("CounterpartyUtilC.getTradingPartySettlementCode : pbOrg not set or Property UseSettlementCodeForPB not set, so getting settlement code from FI's ns, for tid : "+getTrade().getTransactionID());
					return IdcUtilC.getExternalSystemValue(getTradingParty(), "SettlementCode");					
				} 				
			} else { 
				return IdcUtilC.getExternalSystemValue(getTradingParty(), "SettlementCode");
			}
		} catch (Exception e) {
			log.error("CounterpartyUtilC.getTradingPartySettlementCode : encountered exception for tid : "+getTrade().getTransactionID()+", returning settlement code from FI's ns. error msg : "+e.getMessage());
			return IdcUtilC.getExternalSystemValue(getTradingParty(), "SettlementCode");
		}

	}

	
	// True when the request has no prime broker trading party and this CptyTrade is owned by C or D
	private boolean directPBFlow(){
		// Requires a trade with a request; a null trade or request throws, which the callers catch
		// and answer with the fallback code.
		if (getTrade().getRequest().getPrimeBrokerTradingParty()==null && (getOwningCptyRef() == 'C' || getOwningCptyRef() == 'D')) {
			return true;
		}else
			return false;
	}
	/**
	 * Settlement codes are derived on every read, so the setters ignore their input.
	 */
	public void setTradingPartySettlementCode(String s) {
	}
	public void setLegalEntitySettlementCode(String s) {
	}
	
	/**
	 * Indicates whether the netPosition has already been created.
	 */
    public boolean isNetPositionCreated()
    {
        return netPositionCreated;
    }
    
    public void setNetPositionCreated(boolean netPositionCreated)
    {
        this.netPositionCreated = netPositionCreated;
    }
	
	/**
	 * Marks the Down-loaded message related to this instance of {@link CptyTrade}.
	 * @return the downloadedMessage
	 */
	public String getDownloadedMessage() {
		return downloadedMessage;
	}

	/**
	 * Marks the Down-loaded message for this instance of {@link CptyTrade}.
	 * @param str the downloadedMessage to set
	 */
	public void setDownloadedMessage(String str) {
		this.downloadedMessage = str;
	}
	 
	//Returns null for intrafloor trade
	public Collection<String> getCoverTradeTxIdCollectionSTP() {
		// Null, not an empty set, for intra-floor trades.
		return (CounterpartyUtilC.isIntraFloorTrade(getTrade()))?null:getCoverTradeTxIdCollection();
	}

	public void setCoverTradeTxIdCollectionSTP(Collection<String> txIds) {
		//donot do anything
	}
	
	//Returns null for intrafloor trade for B CptyTrade
	public String getCoveredTradeTxIdSTP(){
		// Only the B side of an intra-floor trade hides the covered id; other owners always see
		// it.
		return ( CounterpartyUtilC.isIntraFloorTrade(getTrade()) && 'B'==getOwningCptyRef())?null:getCoveredTradeTxId();
	}

	public void setCoveredTradeTxIdSTP(String coveredTradeTxId) {
		//donot do anything
	}
	
	/**
 	 * Get the LegalEntity of the TradingParty of the counterparty, falling back to the TradingParty's own LegalEntity.
	 * @return  LegalEntity.
	 */
	 public LegalEntity getTradingPartyLegalEntity() 
	 {
		// The stored value wins; the trading party is asked only when nothing was stored.
		return tradingPartyLegalEntity.getValue() != null?(LegalEntity)this.tradingPartyLegalEntity.getValue():(getTradingParty()!=null?getTradingParty().getLegalEntity():null) ;
	 }
	 
    /**
     * Set the denormalized LegalEntity of the TradingParty of the counterparty.
     *
     * @param le the LegalEntity
    */

	public void setTradingPartyLegalEntity(LegalEntity le) {
		tradingPartyLegalEntity.setValue(le);		
	}

	/**
 	 * Get the Organization of the TradingParty of the counterparty, falling back to the TradingParty's own LegalEntity Organization.
	 * @return Organization.
	 */
	public Organization getTradingPartyOrganization() 
	{
		return tradingPartyOrganization.getValue() != null?(Organization)this.tradingPartyOrganization.getValue():(getTradingParty()!=null?getTradingParty().getLegalEntityOrganization():null) ;
	}

	/**
	 * Set the denormalized Organization of the TradingParty of the counterparty.
	 * @param org - the Organization of the TradingParty of the counterparty
	 */
	public void setTradingPartyOrganization(Organization org) {
		tradingPartyOrganization.setValue(org);		
	}
	public String getMaskedLPSTP(){		
		//Populate maskedLP only if the organization of this namespace shows masked LPs
	    Organization org = ReferenceDataCacheC.getInstance().getOrganization(getNamespace());
	    // Null when the namespace has no organization in the cache or it does not show masked LPs.
	    return (org!=null && org.isShowMaskLP())?getTrade().getMaskedLP():null;
	}
	
}
