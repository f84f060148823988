package com.galtaren.finance.trade;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.dateGeneration.SettlementDateRule;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.portfolio.Portfolio;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.priceable.PricingSpecification;
import com.galtaren.finance.settlement.CounterpartySettlementInstructions;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workflow.State;
import com.galtaren.xml.handler.DummyExternalSystemIdC;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Trade.
 */

public interface Trade 
	extends Entity, Priceable, FinancialEventContainer, FinancialEventProducer
{
	/** counterpartyA role type */
	static final String COUNTERPARTYA = "counterpartyA";
	/** counterpartyB role type */
	static final String COUNTERPARTYB = "counterpartyB";
	/** counterpartyC role type */
	static final String COUNTERPARTYC = "counterpartyC";
	/** counterpartyD role type */
	static final String COUNTERPARTYD = "counterpartyD";
	/** available CPTY constants */
	static final char CPTYA = 'A';
	/**
	 * These char codes pair with the COUNTERPARTYA to COUNTERPARTYD role names above;
	 * getCptyTrade(char) takes one of these codes.
	 */
	static final char CPTYB = 'B';
	static final char CPTYC = 'C';
	static final char CPTYD = 'D';

    /**
	 * Util to construct FinancialEvents for this Priceable.
	 */
	@Override
	void buildFinancialEvents();
    /**
     * Util to construct FinancialEvents for this Priceable.
     */
    void buildAllFinancialEvents();

    /**
     * Overrides the producer contract. It pairs with createAllFinancialEvents below, just as
     * getFinancialEvents pairs with getAllFinancialEvents.
     */
    @Override
    Collection createFinancialEvents();

    /**
     * The All variant matches getAllFinancialEvents, which includes non top level events, so it
     * covers more than createFinancialEvents.
     */
    Collection createAllFinancialEvents();


	/**
	 * Get the actual settlement date.
	 * @return The actual settlement date.
	 */
	public IdcDate getActualSettlementDate();

	/**
	 * Get the settlement date term.  Settlement dates are determined using
	 * this DatePeriod relative to the maturity date.  The business calendar
	 * to use is specified by getSettlementBusinessCalendar().
	 * @return The settlement date term.
	 */
	public DatePeriod getSettlementDateTerm();

	/**
	 * Get the back office id.
	 * @return The back office id.
	 */
	public String getBackOfficeID();

	/**
	 * Get Book A of the trade, or null if not available.
	 *
	 * @return The Book.
	 */
	public Book getBookA();

	/**
	 * Get Book B of the trade, or null if not available.
	 *
	 * @return The Book.
	 */
	public Book getBookB();

	/**
	 * Returns the broker, if applicable.
	 * @return The broker.
	 */
	public Counterparty getBroker();

	/**
	 * Get the business center.
	 * @return The business center.
	 */
	public BusinessCenter getBusinessCenter();

	/**
	 * Returns the Calculation Agent, if applicable.
	 * @return The Calculation Agent.
	 */
	public Counterparty getCalculationAgent();

	/**
	 * Returns the counterpartyA.
	 * @return The counterparty A.
	 */
	public Counterparty getCounterpartyA();

	/**
	 * Returns the counterpartyB.
	 * @return The counterparty B.
	 */
	public Counterparty getCounterpartyB();

	/**
	 * Returns the counterpartyC.
	 * @return The counterpartyC.
	 */
	public Counterparty getCounterpartyC();

	/**
	 * Returns the counterpartyD.
	 * @return The counterpartyD.
	 */
	public Counterparty getCounterpartyD();

	/**
	 * Get the date/time in the time when the trade was entered into the
	 * system.
	 * @return The date/time when the trade was entered.
	 */
	public IdcDateTime getEntryDateTime();

	/**
	 * Get the entry date.
	 * @return The entry date.
	 */
	public Date getEntryDate();

	/**
	 * Get the user who entered this trade.
	 * @return The user who entered the trade.
	 */
	public User getEntryUser();

	/**
	 * Holds the top level events only; clearFinancialEvents empties this view, and
	 * getAllFinancialEvents also returns nested events.
	 */
	@Override
	public Collection getFinancialEvents();


    /**
     * Return all financial events including non toplevel ones
     * @return
     */

    public Collection getAllFinancialEvents();

    /**
     * Removes all events from the events collection
     */
    public void clearAllFinancialEvents();

    /**
     * Removes top level events from the events collection
     */
    public void clearFinancialEvents();


    /**
     * Get the collection of events.
     * @return The collection of events associated with this trade.
     */
    public FinancialEventCollection getFinancialEventCollection();

    /**
	 * Get the front office id.
	 * @return The front office id.
	 */
	public String getFrontOfficeID();

	/**
	 * Get the date of the last event on the trade.
	 * @return The date of the last event.
	 */
	public IdcDate getLastEventDate();

	/**
	 * Get the maturity date.
	 * @return The maturity date.
	 */
	public IdcDate getMaturityDate();



	/**
	 * Get the date/time in the time when the trade was last modified.
	 * @return The date/time when the trade was last modified.
	 */
	public IdcDateTime getModificationDateTime();

	/**
	 * Get the modification date.
	 * @return The modification date.
	 */
	public Date getModificationDate();

	/**
	 * Get the note.
	 * @return The note.
	 */
	public String getNote();

	/**
	 * Get the portfolio.
	 * @return The portfolio.
	 */
	public Portfolio getPortfolio();

	/**
	 * Get the pricing specification.
	 * @return The pricing specification.
	 */
	public PricingSpecification getPricingSpecification();

	/**
	 * Get the settlement business calendar.
	 * @return The settlement business calendar.
	 */
	public BusinessCalendar getSettlementBusinessCalendar();

	/**
	 * Get the settlement date.
	 * @return The settlement date.
	 */
	public IdcDate getSettlementDate();

	/**
	 * Get the settlement date rule.
	 * @return The settlement date rule.
	 */
	public SettlementDateRule getSettlementDateRule();

	/**
	 * Get the term.
	 * @return The term.
	 */
	public DatePeriod getTerm();

	/**
	 * Get the top level financial events for the trade.
	 * @return The top level financial events for the trade.
	 */
	public Collection getTopLevelFinancialEvents();

	/**
	 * Get the trade classification.
	 * @return The trade classification.
	 */
	public TradeClassification getTradeClassification();

	/**
	 * Get the trade date.
	 * @return The trade date.
	 */
	public IdcDate getTradeDate();


	/**
	 * Get the builder.
	 * @return The builder.
	 */
	public FinancialEventBuilder getFinancialEventBuilder();

	/**
	 * Get the trade legs associated with the trade.
	 * @return The trade legs associated with the trade.
	 */
	public Collection getTradeLegs();
	
	/**
	 * Get the custom trade legs associated with the trade.
	 * @return The custom trade legs associated with the trade.
	 */
	public Collection getCustomTradeLegs();

	/**
	 * Get the trader.
	 * @return The trader.
	 */
	public User getTrader();

	/**
	 * Get the trade status.
	 * @return The trade status.
	 */
	public TradeStatus getTradeStatus();

	/**
	 * Get the unadjusted maturity date.
	 * @return The unadjusted maturity date.
	 */
	public IdcDate getUnadjustedMaturityDate();

	/**
	 * Get the unadjusted settlement date.
	 * @return The unadjusted settlement date.
	 */
	public IdcDate getUnadjustedSettlementDate();


	/**
	 * Indicates if the trade events match the parametric definition.
	 */
	public boolean isEventsMatchParametric();

	/**
	 * Sets if the trade events match the parametric definition.
	 */
	public void setEventsMatchParametric(boolean eventsMatchParametric);

	/**
	 * Indicates if the trade events have been changed.
	 */
	public boolean isEventsModified();

	/**
	 * Indicates if a trade has been flagged as a template.
	 * @return Returns True if the trade is flagged as a template, False if not.
	 */
	public boolean isTemplate();

	/**
	 * Indicates if this trade updated manually
	 */
	public boolean isManuallyUpdated();
	/**
	 * Setter for the flag read by isManuallyUpdated.
	 */
	public void setManuallyUpdated(boolean manuallyUpdated);


	//////////////////////////////////////////////////////////////////////
	// Setters
	//////////////////////////////////////////////////////////////////////

	/**
	 * Set the actual settlement date.
	 * @param actualSettlementDate The actual settlement date.
	 */
	public void setActualSettlementDate(IdcDate actualSettlementDate);

	/**
	 * Set the back office id.
	 * @param backOfficeID The back office id.
	 */
	public void setBackOfficeID(String backOfficeID);

	/**
	 * Set the settlement date term.
	 * @param settlementDateTerm The settlement date term.
	 */
	public void setSettlementDateTerm(DatePeriod settlementDateTerm);

	/**
	 * Set book A.
	 * @param bookA The book A.
	 */
	public void setBookA(Book bookA);

	/**
	 * Set book B.
	 * @param bookB The book B.
	 */
	public void setBookB(Book bookB);

	/**
	 * Set the broker, if applicable.
	 * @param broker The broker.
	 */
	public void setBroker(Counterparty broker);

	/**
	 * Set the business center.
	 * @param businessCenter The business center.
	 */
	public void setBusinessCenter(BusinessCenter businessCenter);

	/**
	 * Set the Calculation Agent, if applicable.
	 * @param calculationAgent The Calculation Agent.
	 */
	public void setCalculationAgent(Counterparty calculationAgent);

	/**
	 * Set the counterpartyA.
	 * @param counterpartyA The counterparty A.
	 */
	public void setCounterpartyA(Counterparty counterpartyA);

	/**
	 * Set the counterpartyB.
	 * @param counterpartyB The counterparty B.
	 */
	public void setCounterpartyB(Counterparty counterpartyB);

	/**
	 * Set the counterpartyC.
	 * @param counterpartyC The counterpartyC.
	 */
	public void setCounterpartyC(Counterparty counterpartyC);

	/**
	 * Set the counterpartyD.
	 * @param counterpartyD The counterpartyD.
	 */
	public void setCounterpartyD(Counterparty counterpartyD);

	/**
	 * Set the entry date/time.
	 * @param entryDateTime The entry date/time.
	 */
	public void setEntryDateTime(IdcDateTime entryDateTime);

	/**
	 * Set the entry date.
	 * @param entryDate The entry date.
	 */
	public void setEntryDate(Date entryDate);

	/**
	 * Set the entry user.
	 * @param entryUser The entry user.
	 */
	public void setEntryUser(User entryUser);

	/**
	 * Set the flag indicating if the trade events have been changed.
	 * @param eventsModified The flag indicating if the trade events have
	 * been changed.
	 */
	public void setEventsModified(boolean eventsModified);

	/**
	 * Set the financial event builder.
	 * @param financialEventBuilder The financial event builder.
	 */
	public void setFinancialEventBuilder(FinancialEventBuilder financialEventBuilder);

	/**
	 * Set the front office id.
	 * @param frontOfficeID The front office id.
	 */
	public void setFrontOfficeID(String frontOfficeID);

	/**
	 * Set the flag indicating if the trade is a template.
	 * @param template The flag indicating if the trade is a template.
	 */
	public void setTemplate(boolean template);

	/**
	 * Set the date of the last event on the trade.
	 * @param lastEventDate The date of the last event.
	 */
	public void setLastEventDate(IdcDate lastEventDate);

	/**
	 * Set the maturity date.
	 * @param maturityDate The maturity date.
	 */
	public void setMaturityDate(IdcDate maturityDate);

	/**
	 * Set the modification date/time.
	 * @param modificationDateTime The modification date/time.
	 */
	public void setModificationDateTime(IdcDateTime modificationDateTime);

	/**
	 * Set the modification date.
	 * @param modificationDate The modification date.
	 */
	public void setModificationDate(Date modificationDate);

	/**
	 * Set the note.
	 * @param note The note.
	 */
	public void setNote(String note);

	/**
	 * Set the portfolio.
	 * @param portfolio The portfolio.
	 */
	public void setPortfolio(Portfolio portfolio);

	/**
	 * Set the settlement business calendar.
	 * @param settlementBusinessCalendar The settlement business calendar.
	 */
	public void setSettlementBusinessCalendar(BusinessCalendar settlementBusinessCalendar);

	/**
	 * Set the settlement date.
	 * @param settlementDate The settlement date.
	 */
	public void setSettlementDate(IdcDate settlementDate);

	/**
	 * Set the settlement date rule.
	 * @param settlementDateRule The settlement date rule.
	 */
	public void setSettlementDateRule(SettlementDateRule settlementDateRule);

	/**
	 * Set the term.
	 * @param term The term.
	 */
	public void setTerm(DatePeriod term);

	/**
	 * Set the trade classification.
	 * @param tradeClassification The trade classification.
	 */
	public void setTradeClassification(TradeClassification tradeClassification);

	/**
	 * Set the trade date.
	 * @param tradeDate The trade date.
	 */
	public void setTradeDate(IdcDate tradeDate);

	/**
	 * Set the trader.
	 * @param trader The trader.
	 */
	public void setTrader(User trader);

	/**
	 * Set the trade status.
	 * @param tradeStatus The trade status.
	 */
	public void setTradeStatus(TradeStatus tradeStatus);

	/**
	 * Set the unadjusted maturity date.
	 * @param unadjustedMaturityDate The unadjusted maturity date.
	 */
	public void setUnadjustedMaturityDate(IdcDate unadjustedMaturityDate);

	/**
	 * Set the unadjusted settlement date.
	 * @param unadjustedSettlementDate The unadjusted settlement date.
	 */
	public void setUnadjustedSettlementDate(IdcDate unadjustedSettlementDate);

	/**
	 * The containing trade is the parent side of the link whose child side is getContainedTrades.
	 */
	public Trade getContainingTrade();
	/**
	 * Get the collection of trades
	 */
	public Collection getContainedTrades();

	/**
	 * This and setContainedTrades are separate setters, and nothing in this interface ties them
	 * together, so callers keep both sides of the parent/child link consistent.
	 */
	public void setContainingTrade(Trade containingTrade);

	/**
	 * Set the collection of trades
	 */
	public void setContainedTrades(Collection containedTrades);

	/**
	 * Get the externalSystemIdsSTP collection
	 * @return
	 */
   public Collection<DummyExternalSystemIdC> getExternalSystemIdsSTP();
	/**
	 * Set the externalSystemIdsSTP collection
	 * @param externalSystemIdsSTP
	 */
   public void setExternalSystemIdsSTP(Collection<DummyExternalSystemIdC> externalSystemIdsSTP);

   /* Reference to identify trade at cpty end*/
   public void setOwnerCounterpartyReference(String referenceNo);
   /**
    * Returns the value stored by setOwnerCounterpartyReference, which identifies the trade at the
    * counterparty's end.
    */
   public String getOwnerCounterpartyReference();

   /**
    * Looks up a single leg by name. getTradeLegs returns the whole collection of legs.
    */
   public TradeLeg getTradeLeg(String legName);
   /**
    * Stores the leg under the given name; getTradeLeg with the same name reads it back.
    */
   public void setTradeLeg(String legName, TradeLeg tradeLeg);

   public String getDescription();
   public void setDescription(String description);
   
   /**
    * Declared without arguments or a return value, so any setup it does happens on the trade
    * itself.
    */
   public void initialize();

   /**
    * Validates the trade.
    */
   public Collection validate();

   /**
    * @return Collection of CounterpartySettlementInstructions (non persistent)
    */

   public Collection getSettlementInstructions();

   /**
    * @param SettlementInstructions Collection of CounterpartySettlentInstructions (non persistent)
    */
   public void setSettlementInstructions(Collection SettlementInstructions);

   /**
    * Returns relevant CounterpartySettlementInstructions instruction for the trade based on the counterparty
    * @param counterparty
    * @return CounterpartySettlementInstruction
    */
   public CounterpartySettlementInstructions getCounterpartySettlementInstructions(Counterparty counterparty);

   public Collection getTradeFolders();
   public void setTradeFolders(Collection tradeFolders);

   public Organization getOrganization();
   public void setOrganization(Organization organization);

   public Request getRequest();
   public void setRequest(Request request);

   /**
    * @return The quote referenced by this trade.
    */
   public Quote getQuote();
   /**
    * @param quote A quote to set.
    */
   public void setQuote(Quote quote);

   /**
    * Retruns the collection of Comment instances which are related with trade
    * @return Collection of Comment
    */
   public Collection getStructuredComments();

   /**
    * set the collection of Comment instances which are related with this trade.
    * @param structuredComments
    */
   public void setStructuredComments(Collection structuredComments);

   /**
    * Transaction Id of the trade
    * @return
    */
   public String getTransactionID();
   /**
    * Setter for the transaction id returned by getTransactionID.
    */
   public void setTransactionID(String transactionID);

   /**
    * The 'channel' field identifies the source of this trade.
    * @return
    */
   public String getChannel();
   /**
    * Sets the source identifier described on getChannel.
    */
   public void setChannel(String channel);

   /**
    * Reference to the Maker Counterparty
    */
   public Counterparty getMakerCounterparty () ;
	/**
	 * The maker side of the trade, separate from counterparties A to D.
	 */
	public void setMakerCounterparty(Counterparty makerCounterparty);

	/**
	 * Reference to the Taker Counterparty
	 */
   public Counterparty getTakerCounterparty();
   /**
    * The taker side, paired with the maker counterparty above.
    */
   public void setTakerCounterparty(Counterparty takerCounterparty);

   /**
    * Sales Dealer Organization
    * @return SalesDealerCounterparty
    */
	public Counterparty getSalesDealerCounterparty();
	/**
	 * Set Sales Dealer Organization
	 * @param salesDealerCounterparty
	 */
	public void setSalesDealerCounterparty(Counterparty salesDealerCounterparty);
	
	/**
	 * Maker Sales Dealer Organization
	 * @return MakerSalesDealerCounterparty
	 */
	public Counterparty getMakerSalesDealerCounterparty();
	/**
	 * Set Maker Sales Dealer Organization
	 * @param makerSalesDealerCounterparty
	 */
	public void setMakerSalesDealerCounterparty(Counterparty makerSalesDealerCounterparty);

   /**
    * Exchange Organization
    * @return exchange
    */
   public Organization getExchange();
   /**
    * Set Exchange Organization
    * @param exchange
    */
   public void setExchange(Organization exchange);

   /**
    * Counterparty allocation informaiton
    * @return CptyTrade
    */
   public Collection<CptyTrade> getCptyTrades();
   /**
    * Replaces the whole allocation collection returned by getCptyTrades.
    */
   public void setCptyTrades(Collection<CptyTrade> cptyTradesCollection);

   /**
    * Allocated Trade
    * @return Trade
    */
   public Trade getAllocatedTrade();
   /**
    * This trade holds a single allocated trade, while getAllocationTrades holds a collection; the
    * two directions are set separately.
    */
   public void setAllocatedTrade(Trade trade);
   /**
    * Allocation Trades
    * @return Collection of Trade
    */
	public Collection<Trade> getAllocationTrades();
	/**
	 * Replaces the whole collection. addAllocationTrade below appends one entry instead.
	 */
	public void setAllocationTrades(Collection<Trade> trade);
	/**
	 * Appends one allocation trade and leaves the existing entries in place.
	 */
	public void addAllocationTrade(Trade allocationTrade);
   /**
    * Allocation Tables
    * @return Collection of AllocationTables
    */
	public Collection<AllocationTable> getAllocationTables();
	/**
	 * Replaces the whole collection of allocation tables.
	 */
	public void setAllocationTables(Collection<AllocationTable> allocationTableCollection);
	/**
	 * Appends a single table to the collection.
	 */
	public void addAllocationTable(AllocationTable allocationTable);
   /**
    * Counterparty Allocation
    * @return TradeCounterpartyAllocation
    */
	public TradeCounterpartyAllocation getCounterpartyAllocation();
	/**
	 * Sets the single counterparty allocation, kept apart from the CptyTrade collection.
	 */
	public void setCounterpartyAllocation(TradeCounterpartyAllocation tradeCounterpartyAllocation);
   /**
    * Maker User
    * @return User
    */
	public User getMakerUser();
	/**
	 * Maker User
	 * @param makerUser
	 */
	public void setMakerUser(User makerUser);
	/**
	 * Sales Dealer User
	 * @return User
	 */
	public User getSalesDealerUser();
	/**
	 * Sales Dealer User
	 * @param salesDealerUser
	 */
	public void setSalesDealerUser(User salesDealerUser);
	/**
	 * Maker Sales Dealer User
	 * @return User
	 */
	public User getMakerSalesDealerUser();
	/**
	 * Maker Sales Dealer User
	 * @param makerSalesDealerUser
	 */
	public void setMakerSalesDealerUser(User makerSalesDealerUser);

	/**
	 * For matched trades, orginating Cpty Id
	 * @return cptyId
	 */
	public Long getOriginatingCptyId();	
	/**
	 * For matched trades, originating Cpty Id
	 * @param originatingCptyId
	 */	
	public void setOriginatingCptyId(Long originatingCptyId);

	/**
	 * For matched trades, originating User Id
	 * @return userId
	 */	
	public Long getOriginatingUserId();
	/**
	 * For matched trades, originating User Id
	 * @param originatingUserId
	 */	
	public void setOriginatingUserId(Long originatingUserId);

	/**
	 * Uses java.util.Date, not IdcDateTime as the entry and modification date/time do.
	 */
	public void setExecutionDateTime(Date executionDateTime);
	public Date getExecutionDateTime();

	/**
	 * Also uses java.util.Date, like the execution date/time.
	 */
	public void setConfirmationDateTime(Date confirmationDateTime);
	public Date getConfirmationDateTime();	
	
    /**
     * Reference id on the taker side; the maker side has its own reference id below.
     */
    public String getTakerReferenceId();	
    public void setTakerReferenceId(String takerReferenceId);
    
    public String getMakerReferenceId();
    public void setMakerReferenceId(String makerReferenceId);
    
    /**
     * The name is plural but the type is a single String, so several ids share one value.
     */
    public String getCoverTrdMkrIds();
    public void setCoverTrdMkrIds(String coverTrdMkrIds);
    
    /**
     * Net Trade
     */
    public void setNetTrade(Trade netTrade);
    /**
     * Points from a netted trade to its net trade. getNettedTrades gives the other direction.
     */
    public Trade getNetTrade();
    /**
     * The trades that were netted into this trade.
     */
    public Collection<Trade> getNettedTrades();
    public void setNettedTrades(Collection<Trade> nettedTrades);

	/**
	 * Ids of the netted trades, kept as Strings apart from the netted Trade objects.
	 */
	public List<String> getNettedTradeIds();
	public void setNettedTradeIds(List<String> nettedTradeIds);

	/**
	 * Transaction id of the one trade this trade covers.
	 */
	public String getCoveredTradeTxId() ;
	public void setCoveredTradeTxId(String coveredTradeTxId) ;
	
	/**
	 * The plural counterpart of the covered trade id; several cover transaction ids are held in
	 * one String.
	 */
	public String getCoverTradeTxIds();
	public void setCoverTradeTxIds(String coverTradeTxIds);
	
	/**
	 * The maker's request, separate from getRequest.
	 */
	public Request getMakerRequest();   
    public void setMakerRequest(Request makerRequest);
    
    /**
     * Gathers the counterparties across the trade's roles into one collection.
     */
    public Collection<Counterparty> getAllCounterparties();
    /**
     * Get the CptyTrade object
     */
	public CptyTrade getCptyTrade();
	/**
     * Set the CptyTrade object
     */	
	public void setCptyTrade(CptyTrade cptyTrade);

	/**
	 * Get CptyTrade details for the given counterparty code
	 */	
	public CptyTrade getCptyTrade(char cptyCode);
	/**
	 * Get CptyTrade details for the given namespace
	 */	
	public CptyTrade getCptyTrade(Namespace namespace);
	
	/**
	* Get the originating Counterparty
	*/	
	public Counterparty getOriginatingCounterparty();
	
	/**
	* Get the originating User
	*/	
	public User getOriginatingUser();

	/**
	 * Uses java.sql.Timestamp, as the other stage times in this interface do.
	 */
	public Timestamp getEtlTimestamp();
	public void setEtlTimestamp(Timestamp etlTimestamp);

	/**
	 * These int metrics use primitives, so an unset value reads as 0 rather than null.
	 */
	public int getUserLatency();
	public void setUserLatency(int userLatency);

	/**
	 * A primitive int, so an unset count reads as 0.
	 */
	public int getNoOfAttemptsByClient();
	public void setNoOfAttemptsByClient(int noOfAttemptsByClient);

	/**
	 * A primitive int, so an unset value reads as 0.
	 */
	public int getClientCPUUsage();
	public void setClientCPUUsage(int cpuUsage);

	/**
	 * A primitive int, so an unset value reads as 0.
	 */
	public int getClientMemoryUsage();
	public void setClientMemoryUsage(int memoryUsage);

	/**
	 * A primitive int, so an unset value reads as 0.
	 */
	public int getClientPollLatency();
	public void setClientPollLatency(int clientPollLatency);
	
	/**
	 * Three adaptor stage times for an order: received, published and matched.
	 */
	public Timestamp getOAOrderReceivedByAdaptor();
	public void setOAOrderReceivedByAdaptor(Timestamp oaOrderReceivedByAdaptor);
	public Timestamp getOAOrderPublishedByAdaptor();
	public void setOAOrderPublishedByAdaptor(Timestamp oaOrderPublishedByAdaptor);
	public Timestamp getOAOrderMatchedByAdaptor();
	public void setOAOrderMatchedByAdaptor(Timestamp oaOrderMatchedByAdaptor);

	
	/**
	 * The snapshot is held as a plain String.
	 */
	public String getRFSQuoteStateChangeSnapshot();
	public void setRFSQuoteStateChangeSnapshot(String rfsQuoteStateChangeSnapshot);
	
	/**
	 * The key is a String; the paired state below is an int.
	 */
	public String getPriceRegenerationKey();
	public void setPriceRegenerationKey(String priceRegenerationKey);
	/**
	 * A primitive int, so an unset state reads as 0.
	 */
	public int getPriceRegenerationState();
	public void setPriceRegenerationState(int priceRegenerationState);
	

    
    /**
     * One Timestamp per step a rate goes through, marking when it passed adaptor, application,
     * proxy and user.
     */
    public Timestamp getRateEffective();
    public void setRateEffective(Timestamp rateEffective);
    
    public Timestamp getRateRecvdByAdpt();
    public void setRateRecvdByAdpt(Timestamp rateRecvdByAdpt);
    
    public Timestamp getRateSentByAdpt();
    public void setRateSentByAdpt(Timestamp rateSentByAdpt);
    
    public Timestamp getRateRecvdByApp();
    public void setRateRecvdByApp(Timestamp rateRecvdByApp);
    
    /**
     * Marks when the application created the quote, between the rate steps.
     */
    public Timestamp getQuoteCreatedByApp();
    public void setQuoteCreatedByApp(Timestamp quoteCreatedByApp);
    
    public Timestamp getRateSentByApp();
    public void setRateSentByApp(Timestamp rateSentByApp);
    
    public Timestamp getRateRecvdByPrxy();
    public void setRateRecvdByPrxy(Timestamp rateRecvdByPrxy);
    
    public Timestamp getRateQueriedByUser();
    public void setRateQueriedByUser(Timestamp rateQueriedByUser);
    
    public Timestamp getRateSentByPrxy();
    public void setRateSentByPrxy(Timestamp rateSentByPrxy);
    
    public Timestamp getRateRecvdByUser();
    public void setRateRecvdByUser(Timestamp rateRecvdByUser);
    
    public Timestamp getRateDsplyByUser();
    public void setRateDsplyByUser(Timestamp rateDsplyByUser);
    
    public Timestamp getRateAcptByUser();
    public void setRateAcptByUser(Timestamp rateAcptByUser);
    
    /**
     * The accept steps follow the rate steps, recorded in the same way through user, application
     * and adaptor.
     */
    public Timestamp getAcptSentByUser();
    public void setAcptSentByUser(Timestamp acptSentByUser);
    
    public Timestamp getAcptRecvdByApp();
    public void setAcptRecvdByApp(Timestamp acptRecvdByApp);

    
    public Timestamp getAcptSentByApp();
    public void setAcptSentByApp(Timestamp acptSentByApp);
    
    public Timestamp getAcptRecvdByAdpt();
    public void setAcptRecvdByAdpt(Timestamp acptRecvdByAdpt);
    
    public Timestamp getAcptSentByAdpt();
    public void setAcptSentByAdpt(Timestamp acptSentByAdpt);
    
    /**
     * Verify stage times, from the provider through the application.
     */
    public Timestamp getVrfyRecvdFrmPrvdr();
    public void setVrfyRecvdFrmPrvdr(Timestamp vrfyRecvdFrmPrvdr);
    
    public Timestamp getVrfyRecvdByApp();
    public void setVrfyRecvdByApp(Timestamp vrfyRecvdByApp);
    
    public Timestamp getVrfySentByApp();
    public void setVrfySentByApp(Timestamp vrfySentByApp);
    
    /**
     * Time at which the user confirmed.
     */
    public Timestamp getCnfrmByUser();
    public void setCnfrmByUser(Timestamp cnfrmByUser);
    
    /**
     * Reject stage times, from the provider through the application.
     */
    public Timestamp getRjctRecvdFrmPrvdr();
    public void setRjctRecvdFrmPrvdr(Timestamp rjctRecvdFrmPrvdr);
    
    public Timestamp getRjctRecvdByApp();
    public void setRjctRecvdByApp(Timestamp rjctRecvdByApp);
    
    public Timestamp getRjctSentByApp();
    public void setRjctSentByApp(Timestamp rjctSentByApp);
    
    /**
     * Time at which the application aggregated the rate.
     */
    public Timestamp getRateAggrtByApp();
    public void setRateAggrtByApp(Timestamp rateAggrtByApp);
    
    /**
     * Order stage times within the application.
     */
    public Timestamp getOrdRecvdByApp();
    public void setOrdRecvdByApp(Timestamp ordRecvdByApp);
    
    public Timestamp getOrdMtchdByApp();
    public void setOrdMtchdByApp(Timestamp ordMtchdByApp);
    
    /**
     * Time at which the application received the next rate.
     */
    public Timestamp  getNxtRateRecvdByApp();
    public void setNxtRateRecvdByApp(Timestamp nxtRateRecvdByApp);
    
    /**
     * Although named as a wait time, this is held as a Timestamp, not a duration.
     */
    public Timestamp getJMSProxyWaitTime();
    public void setJMSProxyWaitTime(Timestamp jmsProxyWaitTime);

    /**
     * Sets the trade legs associated with the trade.
     * @param tradeLegs
     */
    public void setTradeLegs(Collection<TradeLeg> tradeLegs);
    
    /**
     * Plain String naming the virtual server.
     */
    public String getVirtualServer();
    public void setVirtualServer(String virtualserver);

    /**
     * Plain String naming the stream.
     */
    public String getStream();
    public void setStream(String stream);
    
    /**
     * Time at which the trigger was reached; the organization that triggered it is stored
     * separately.
     */
    public Timestamp getTriggerReachedAt();
    public void setTriggerReachedAt(Timestamp triggerReachedAt);

    /**
     * The organization that triggered the trade.
     */
    public Organization getTriggeredBy();
    public void setTriggeredBy(Organization triggeredBy);
    
    /**
     * These ExtSys fields hold plain String ids, one for each external system.
     */
    public String getCptyReqIdExtSys();
    public void setCptyReqIdExtSys(String cptyReqIdExtSys);
    
    public String getCptyTradeIdExtSys();
    public void setCptyTradeIdExtSys(String cptyTradeIdExtSys);

    public String getISExtSys();
    public void setISExtSys(String isExtSys);

    public String getCoveredTradeExtSys();
    public void setCoveredTradeExtSys(String coveredTradeExtSys);
    
    public String getDirectFXTraderExtSys();
    public void setDirectFXTraderExtSys(String directFXTraderExtSys);
    
    public String getFIX43ExtSys();
    public void setFIX43ExtSys(String fix43ExtSys);

    public String getRequestIdExtSys();
    public void setRequestIdExtSys(String requestIdExtSys);
 

    public String getTraderESPExtSys();
    public void setTraderESPExtSys(String traderESPExtSys);
    
    public String getProviderExtSys();
    public void setProviderExtSys(String providerExtSys);
    
    public String getCSDKExtSys();
    public void setCSDKExtSys(String csdkExtSys);

    /**
     * The maker-side order id, separate from getOrderId.
     */
    public String getMakerOrderId();
    public void setMakerOrderId(String makerOrderId);
    
	/**
	 * Time at which the adaptor sent the response.
	 */
	public Timestamp getRespSentByAdpt();
	public void setRespSentByAdpt(Timestamp respSentByAdpt);
	
	/**
	 * These STP variants are the counterparties that go to downstream systems. Each has its own
	 * setter, separate from the counterparties A to D.
	 */
	public Counterparty getCounterpartyASTP();
	public Counterparty getCounterpartyBSTP();
	public Counterparty getCounterpartyCSTP();
	public Counterparty getCounterpartyDSTP();
	
	/**
	 * The workflow state, kept separate from TradeStatus.
	 */
	public State getState();
	public void setState(State state);
	
	/**
	 * The maker's market snapshot, held as a String.
	 */
	public String getMakerMarketSnapshot();
	public void setMakerMarketSnapshot(String makerMarketSnapshot);
	
	/**
	 * The id of the originating order.
	 */
	public String getOriginatingOrderId();
	public void setOriginatingOrderId(String originatingOrderId);
	
	/**
	 * A primitive double, so an unset amount reads as 0.0.
	 */
	public double getOriginatingAmount();
	public void setOriginatingAmount(double originatingAmount);
	
	/**
	 * The cover trade, stored as a separate Trade.
	 */
	public Trade getPBCoverTrade();
    public void setPBCoverTrade(Trade pbCoverTrade);

	/**
	 * The boxed Double allows null, unlike the primitive originating amount above.
	 */
	public void setSettledAmountInUSD(Double settledAmountInUSD);
	public Double getSettledAmountInUSD();
	
	/**
	 * The order id sent to STP.
	 */
	public String getOrderIdForSTP();
	public void setOrderIdForSTP(String orderIdForSTP);

	/**
	 * Plain String value.
	 */
	public void setMaskedLP(String maskedLP);
	public String getMaskedLP();
	
	/**
	 * These STP variants have matching setters declared below.
	 */
	public User getEntryUserSTP();
	public User getMakerUserSTP();
	
	/**
	 * The flags are held in a short.
	 */
	public short getExecutionFlags();
    public void setExecutionFlags(short executionFlags);
    
    /**
     * Sets the STP entry user, separate from the entry user.
     */
    public void setEntryUserSTP(User entryUserSTP);
    public void setMakerUserSTP(User makerUserSTP);
    
    /**
     * Each STP counterparty is set independently of its A to D counterpart.
     */
    public void setCounterpartyASTP(Counterparty counterpartyASTP);
	public void setCounterpartyBSTP(Counterparty counterpartyBSTP);
	public void setCounterpartyCSTP(Counterparty counterpartyCSTP);
	public void setCounterpartyDSTP(Counterparty counterpartyDSTP);
	
	/**
	 * A primitive long, so an unset value reads as 0.
	 */
	public void setQuotedRequestProcessingDone(long quotedRequestProcessingDone);
	public long getQuotedRequestProcessingDone();
	
     /**
      * Flag marking whether this trade is a risk position.
      */
     public boolean isRiskPosition() ;
	    
	    public void setRiskPosition(boolean isRiskPosition) ;
	    
		/**
		 * The counterparty of the covered trade.
		 */
		public  Counterparty getCoveredTradeCounterparty ()  ;
		public void  setCoveredTradeCounterparty (Counterparty coveredTradeCtpy )  ;
		
		/**
		 * The user of the covered trade.
		 */
		public  User getCoveredTradeUser() ;
		public void setCoveredTradeUser(User coveredTradeUser) ;
		
		/**
		 * Held as a Timestamp, separate from the execution date/time.
		 */
		public Timestamp getBusinessExecutionDate();
		public void setBusinessExecutionDate(Timestamp businessExecutionDate);
	    
	    /*This is either the order id or request id of trade*/		
		public String getSymbol();                
		/**
		 * Stores either the order id or the request id, as noted on the getter.
		 */
		public void setSymbol(String symbol);                
	    
	    /*Store the channel in which trade was executed*/
		public String getChannelSTP();
		/**
		 * Sets the execution channel sent to STP, separate from setChannel.
		 */
		public void setChannelSTP(String channelSTP);
		
		/**
		 * The plain value and its STP variant are read separately, but only setUPI is declared
		 * here.
		 */
		public String getUPI();
		public String getUPISTP();
		public void setUPI(String upi);
		/**
		 * Returns the maker order desk/channel.
		 */
		public String getMakerOrderUserChannel();
		/**
		 * Maker Order Desk/Channel
		 * @param makerOrderUserChannel
		 */		
    	public void setMakerOrderUserChannel(String makerOrderUserChannel);
    	/**
    	 * The dealt currency is held as a String.
    	 */
    	public String getMakerOrderDealtCurrency() ;
    	public void setMakerOrderDealtCurrency(String makerOrderDealtCurrency);
    	/**
    	 * Plain String tag.
    	 */
    	public String getClientTag();
       	public void setClientTag(String clientTag);
       	
	    /*This is the identifier for Counterparty A to cover the trade with another Counterparty*/
		public String getCounterpartyALEI();
		/**
		 * Sets counterparty A's identifier, as described on the getter.
		 */
		public void setCounterpartyALEI(String cptyALEI);
    
    	/*This is the identifier for Counterparty B to cover the trade with another Counterparty*/    
		public String getCounterpartyBLEI();
		/**
		 * Sets counterparty B's identifier, as described on the getter.
		 */
		public void setCounterpartyBLEI(String cptyBLEI);

		/**
		 * The order id, separate from the maker order id and the originating order id.
		 */
		public String getOrderId();
		public void setOrderId(String orderId);
		
		/**
		 * Flag paired with getSEFOrg, which names the organization.
		 */
		public boolean isSEF();
		public void setSEF(boolean isSEF);
		
		/**
		 * The clearing house organization; its ack id and status are held as Strings below.
		 */
		public Organization getClearingHouse();
		public void setClearingHouse(Organization clearingHouse);
		
		/**
		 * The SEF organization.
		 */
		public Organization getSEFOrg();
		public void setSEFOrg(Organization org);
		
		/**
		 * The SDR organization; its ack id and status are held as Strings below.
		 */
		public Organization getSDR();
		public void setSDR(Organization sdr);
		
		/**
		 * Time of clearing.
		 */
		public Timestamp getClearingTime();
		public void setClearingTime(Timestamp clearingTime);
		
		/**
		 * A LegalEntity, whereas the STP variant below is a Counterparty.
		 */
		public LegalEntity getReportingParty();
		public void setReportingParty(LegalEntity reportingParty);
		
		/**
		 * Deprecated but still declared.
		 */
		@Deprecated
		public String getUSI();
		/**
		 * Deprecated but still declared.
		 */
		@Deprecated
		public void setUSI(String usi);
		
		/**
		 * The parent USI, which is not deprecated.
		 */
		public String getParentUSI();
		public void setParentUSI(String parentUSI);
		/**
		 * SDR Ack Id
		 * @return sbrAckId
		 */
		public String getSDRAckId();
		/**
		 * Set SDR Ack Id
		 * @param sdrAckId
		 */
		public void setSDRAckId(String sdrAckId);
		/**
		 * SDR Trade Status
		 * @return sdrTradeStatus
		 */
		public String getSDRTradeStatus();
		/**
		 * Set SDR Trade Status
		 * @param sdrTradeStatus
		 */
		public void setSDRTradeStatus(String sdrTradeStatus);
		/**
		 * ClearingHouse Ack Id
		 * @return 
		 */
		public String getClearingHouseAckId();
		/**
		 * Set Clearing House Ack Id
		 * @param clearingHouseAckId
		 */
		public void setClearingHouseAckId(String clearingHouseAckId);
		/**
		 * Clearing House trade status
		 * @return clearingHouseTradeStatus
		 */
		public String getClearingHouseTradeStatus();
		/**
		 * Set Clearing House trade status
		 * @param clearingHouseTradeStatus
		 */
		public void setClearingHouseTradeStatus(String clearingHouseTradeStatus);
		/**
		 * A primitive int, so an unset tier reads as 0.
		 */
		public int getAcceptedQuoteTier();
		public void setAcceptedQuoteTier(int acceptedQuoteTier);
		
		/**
		 * Read-only flags; no setters are declared here.
		 */
		public boolean isShowSalesDealerInfo();
		public boolean isShowSEFForDownloadingOrgSTP();
		/**
		 * The SEF STP sales dealer counterparty.
		 */
		public void setSalesDealerCounterpartySEFSTP(Counterparty salesDealerCounterpartySEFSTP);
		public Counterparty getSalesDealerCounterpartySEFSTP();
		/**
		 * The portfolio reference, held as a String.
		 */
		public String getPortfolioRefId();
		public void setPortfolioRefId(String portfolioRefId);
		
		/**
		 * The STP reporting party is a Counterparty, unlike the LegalEntity reporting party above.
		 */
		public Counterparty getReportingPartySTP();
		public void setReportingPartySTP(Counterparty reportingPartySTP);
		
		/**
		 * Flag with its setter below.
		 */
		public boolean isSpaces();
		public void setSpaces(boolean isSpaces);

		/**
		 * Returns the USI Link Id
		 * 
		 * @return USI Link Id
		 */
		public String getUSILinkId();

		/**
		 * Set USI Link Id
		 * 
		 * @param usiLinkId
		 */
		public void setUSILinkId(String usiLinkId);

		/**
		 * Returns the USI Link Id to report to the STP downstream.
		 * 
		 * @return USI Link Id
		 */
		public String getUSILinkIdSTP();

		/**
		 * Set the USI Link Id to report to the STP downstream.
		 * 
		 * @param usiLinkId
		 */
		public void setUSILinkIdSTP(String usiLinkId);
		
		
		/*This is the identifier of the SEF Organization*/
		public String getSEFSTP();
		/*Sets the SEF Organization criteria to send to downstream systems.*/
		public void setSEFSTP(String sefSTP);
		
		/*This is the Contract Id of the trade*/
		public String getContractId();
	    /**
	     * Sets the contract id read by getContractId.
	     */
	    public void setContractId(String contractId);
	    
		/**
		 * Flag with its setter below.
		 */
		public boolean isBlockTrade();
		public void setBlockTrade(boolean blockTrade);
			
		/**
		 * Flag with its setter below.
		 */
		public boolean isLargeSizeTrade();
		public void setLargeSizeTrade(boolean largeSizeTrade);
		
		/**
		 * Id of the net trade for the covered trades, held as a String.
		 */
		public String getCoveredTradesNetTradeId();
		public void setCoveredTradesNetTradeId(String coveredTradesNetTradeId);

		/**
		 * specifies whether the trade pricing information used at the time of trade booking was fresh (i.e. just before booking confirmation)
		 * @return
		 */
		public boolean isFreshQuoteUsed();
		
		/**
		 * specifies whether the trade pricing information used at the time of trade booking was fresh (i.e. just before booking confirmation)
		 * @param freshQuoteUsed
		 */
		public void setFreshQuoteUsed(boolean freshQuoteUsed);
		
		/**
		 * The next quote event, held as a String.
		 */
		public void setNextQuoteEvent(String nextQuoteEvent);
		public String getNextQuoteEvent();
		
		/**
		 * A single char value.
		 */
		public void setNextQuoteCompareToMatch(char nextQuoteCompareToMatch);
		public char getNextQuoteCompareToMatch();
		
		/**
		 * Indicates whether the accepted price was skewed.
		 * @return boolean
		 */
		public boolean isAcceptedPriceSkewed() ;
		
		/**
		 * Sets whether the accepted price was skewed.
		 * @param acceptedPriceSkewed
		 */
		public void setAcceptedPriceSkewed (boolean acceptedPriceSkewed);
		
		/**
		 * Indicates whether the trade is an allocation.
		 * @return boolean
		 */
		public boolean isAllocation() ;
		
		/**
		 * Sets whether the trade is an allocation.
		 * @param allocation
		 */
		public void setAllocation(boolean allocation);
		
		/**
		 * The external request id, separate from getRequest.
		 */
		public void setExternalRequestId(String externalRequestId);
		public String getExternalRequestId();
		
		/**
		 * Maps each tier number to its matched amount; a tier with no entry has no stored amount.
		 */
		public Map<Integer,Double> getTierMatchedAmount();
		public void setTierMatchedAmount(Map<Integer,Double> tierMatchedAmount);
}
