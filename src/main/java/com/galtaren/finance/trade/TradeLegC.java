/*
 * Models one side of a trade by storing, as plain strings, the names of trade properties such as
 * "counterpartyA" or "bookB", and resolving them against the containing trade through bean
 * property lookup whenever a paying or receiving party or book is asked for. The leg's financial
 * events live in a lazily built owned collection that keeps the trade's all-events list in step,
 * while the event queries filter the trade's full event collection instead. Pricing settings are
 * delegated to a pricing specification created on first use. Initialization, validation and event
 * building are handed to a calculator or builder found at call time.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.finance.priceable.PricingSpecification;
import com.galtaren.finance.priceable.PricingSpecificationFactory;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.settlement.CounterpartySettlementInstructions;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Models the information on a given side of a trade. Each side of the trade are described by these objects.
 */
public abstract class TradeLegC extends EntityC implements TradeLeg {
	/**
	 * Created in the constructor so getTrade and setTrade never meet a missing holder; the held
	 * trade is null until setTrade or setOwner runs.
	 */
	protected ValueHolderInterface containingTrade;
	protected ValueHolderInterface tradeLegClassification;
	protected ValueHolderInterface financialEvents;
	/**
	 * These four fields hold trade property names, not objects, so by default the leg pays from
	 * counterparty A and book A and receives into counterparty B and book B.
	 */
	private String payingCounterpartyReference = "counterpartyA";
	private String receivingCounterpartyReference = "counterpartyB";
	private String payingBookReference = "bookA";
	private String receivingBookReference = "bookB";
	
	private ValueHolderInterface settlementInstructions;
	/**
	 * Stays null until setFinancialEventBuilder is called; getFinancialEventBuilder then returns
	 * null and both build methods fall back to the factory.
	 */
	private ValueHolderInterface financialEventBuilder;
	protected PricingSpecification pricingSpecification;
	protected boolean eventsMatchParametric;
	protected String name;
	protected boolean custom = false;
	protected String USI;
	protected String USINamespace;//Unique Swap Identifier
	protected String USIIdentifier;
	
	private Double makerUnfilledAmount;
	
	/**
	 * Wrapper collections cached on first access and never persisted; resetTransients nulls them
	 * so they are rebuilt over the persisted holders.
	 */
	private transient Collection ownedFinancialEvents;
	private transient Collection ownedCptySIs;

	public TradeLegC () {
		containingTrade = new ValueHolder();
		tradeLegClassification = new ValueHolder();
	}

	public void resetTransients () {
		super.resetTransients();
		ownedFinancialEvents = null;
		ownedCptySIs = null;
	}
	
	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	// TradeLeg
	public void buildFinancialEvents () {
		FinancialEventBuilder bldr = getFinancialEventBuilder();
		// A builder made by the factory here is used only for this call and is not stored, so each
		// call without an override asks the factory again.
		if (bldr == null)	bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		bldr.buildFinancialEvents(this);
	}

	public Collection createFinancialEvents () {
		FinancialEventBuilder bldr = getFinancialEventBuilder();
		if (bldr == null)	bldr = FinancialEventBuilderFactory.newFinancialEventBuilder(this);
		return bldr.createFinancialEvents(this);
	}

	public Trade getTrade () {
		return (Trade)containingTrade.getValue();
	}
	
	public FinancialEventBuilder getFinancialEventBuilder () {
		return financialEventBuilder != null ? (FinancialEventBuilder)financialEventBuilder.getValue() : null;
	}

	public FinancialEventCollection getFinancialEventCollection () {
		// Results come from filtering the trade's whole event collection for events owned by this
		// leg, not from the leg's own list, so a trade must be set.
		return getTrade().getFinancialEventCollection().where(ConditionFactory.newFinancialEventIsOwnedByTradeLeg(this));
	}

	public Collection getFinancialEvents () {
		if (ownedFinancialEvents == null) {
			// With no persisted list, an empty ArrayList in a new holder gives the wrapper a
			// backing collection that later adds can fill.
			if (financialEvents == null)	financialEvents = new ValueHolder(new ArrayList()); 
			// Wrapping the raw list means add, remove, clear and iterator removal made through it
			// also update the trade's all-events list.
			ownedFinancialEvents = new TradeLegFinancialEventCollectionC(this, (Collection)financialEvents.getValue());
		}
		return ownedFinancialEvents;
	}

	public Book getPayingBook () {
		// Reads the trade property named by payingBookReference; if the reference or the trade is
		// null, or the property is missing, the lookup fails and null is returned.
		return (Book)tradeProperty(payingBookReference);
	}
	
	public String getPayingBookReference () {
		return payingBookReference;
	}
	
	public Counterparty getPayingCounterparty () {
		return (Counterparty)tradeProperty(payingCounterpartyReference);
	}
	
	public String getPayingCounterpartyReference () {
		return payingCounterpartyReference;
	}
	
	public PricingClassification getPricingClassification () {
		// Every pricing getter and setter creates the specification on demand, so even a read on a
		// fresh leg leaves one attached.
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		return pricingSpecification.getPricingClassification();
	}

	public PricingDataMap getPricingDataMap () {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		return pricingSpecification.getPricingDataMap();
	}

	public PricingModel getPricingModel () {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		return pricingSpecification.getPricingModel();
	}

	protected PricingSpecification getPricingSpecification () {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		return pricingSpecification;
	}
	
	public Book getReceivingBook () {
		return (Book)tradeProperty(receivingBookReference);
	}
	
	public String getReceivingBookReference () {
		return receivingBookReference;
	}
	
	public Counterparty getReceivingCounterparty () {
		return (Counterparty)tradeProperty(receivingCounterpartyReference);
	}

	public String getReceivingCounterpartyReference () {
		return receivingCounterpartyReference;
	}
	
	public Collection getTopLevelFinancialEvents () {
		// The top-level filter is applied on top of the ownership filter, so only this leg's
		// top-level events are returned.
		return getFinancialEventCollection().where(ConditionFactory.newIsTopLevelFinancialEvent()).getEvents();
	}

	public TradeLegClassification getTradeLegClassification () {
		return (TradeLegClassification)tradeLegClassification.getValue();
	}

	public boolean isEventsMatchParametric () {
		return eventsMatchParametric;
	}

	public CustomField newCustomField (String aKey, Object aValue) {
		return TradeFactory.newTradeLegCustomField(aKey, aValue);
	}

	public void setTrade (Trade aTrade) {
		containingTrade.setValue(aTrade);
	}

	public void setFinancialEventBuilder (FinancialEventBuilder overrideFEB) {
		if ( financialEventBuilder == null )	financialEventBuilder = new ValueHolder();
		financialEventBuilder.setValue(overrideFEB);
	}
	
	/**
	 * Set the paying book using the provided Book object. This method will identify the associated book reference by
	 * matching the provided Book against the trade's books.
	 */
	public void setPayingBook (Book book) {
		// If the book matches neither trade book, the reference becomes null and getPayingBook
		// then returns null.
		setPayingBookReference(translateBookToBookRef(book));
	}

	public void setPayingBookReference (String bookRef) {
		payingBookReference = bookRef;
	}
	
	/**
	 * Set the paying counterparty using the provided Counterparty object. This method will identify the associated counterparty reference
	 * by matching the provided Counterparty against the trade's counterparties.
	 */
	public void setPayingCounterparty (Counterparty cpty) {
		// The counterparty may also resolve to "broker", which getPayingCounterparty then reads
		// from the trade's broker property.
		setPayingCounterpartyReference(translateCptyToCptyRef(cpty));
	}
	
	public void setPayingCounterpartyReference (String cptyRef) {
		payingCounterpartyReference = cptyRef;
	}

	public void setPricingClassification (PricingClassification pricingClassification) {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		pricingSpecification.setPricingClassification(pricingClassification);
	}

	public void setPricingDataMap (PricingDataMap pricingDataMap) {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		pricingSpecification.setPricingDataMap(pricingDataMap);
	}

	public void setPricingModel (PricingModel pricingModel) {
		if (pricingSpecification == null)	pricingSpecification = PricingSpecificationFactory.newPricingSpecification();
		pricingSpecification.setPricingModel(pricingModel);
	}

	/**
	 * Set the receiving book using the provided Book object. This method will identify the associated book reference by
	 * matching the provided Book against the trade's books.
	 */
	public void setReceivingBook (Book book) {
		setReceivingBookReference(translateBookToBookRef(book));
	}

	public void setReceivingBookReference (String bookRef) {
		receivingBookReference = bookRef;
	}

	/**
	 * Set the receiving counterparty using the provided Counterparty object. This method will identify the associated counterparty reference
	 * by matching the provided Counterparty against the trade's counterparties.
	 */
	public void setReceivingCounterparty (Counterparty cpty) {
		setReceivingCounterpartyReference(translateCptyToCptyRef(cpty));
	}
	
	public void setReceivingCounterpartyReference (String cptyRef) {
		receivingCounterpartyReference = cptyRef;
	}
	
	public void setTradeLegClassification (TradeLegClassification aTradeLegClassification) {
		tradeLegClassification.setValue(aTradeLegClassification);
	}

	////////////////////////////////
	// Entity
	////////////////////////////////
	protected boolean supportsCustomFieldFeature () {
		return true;
	}

	////////////////////////////////
	// TradeLeg Internal Methods
	////////////////////////////////
	private Object tradeProperty (String property) {
		// For a reference of "bookA", PropertyUtils calls the trade's getBookA getter. Any
		// exception, including a null trade or null name, is swallowed and yields null.
		try {
			return PropertyUtils.getProperty(getTrade(), property);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Utility method for translating the provided book to a TradeLeg book ref.
	 * @return the matching book reference, or null if none matches
	 */
	private String translateBookToBookRef (Book book) {
		Trade trade = getTrade();
		if ( trade == null || book == null )	return null;
		// Book A is tested first, so a book that is the same as both trade books maps to "bookA".
		if ( book.isSameAs(trade.getBookA()) ) {
			return "bookA";
		} 
		if ( book.isSameAs(trade.getBookB()) ) {
			return "bookB";
		} 
		return null;
	}

	/**
	 * Utility method for translating the provided counterparty to a TradeLeg cpty ref.
	 * @return the matching counterparty reference, or null if none matches
	 */
	private String translateCptyToCptyRef (Counterparty cpty) {
		Trade trade = getTrade();
		if ( trade == null || cpty == null )	return null;
		if ( cpty.isSameAs(trade.getCounterpartyA()) ) {
			return "counterpartyA";
		}
		if ( cpty.isSameAs(trade.getCounterpartyB()) ) {
			return "counterpartyB";
		}
		// Broker is tested only after both counterparties, so a party that is also counterparty A
		// or B gets that reference instead.
		if ( cpty.isSameAs(trade.getBroker()) ) {
			return "broker";
		} 
		return null;
	}
	
	public void setFinancialEvents (Collection financialEvents) {
		// Old events leave the trade's all-events list before the leg's list is cleared, so events
		// this leg owned do not stay on the trade.
		getTrade().getAllFinancialEvents().removeAll(getFinancialEvents());
		getFinancialEvents().clear();
		// Passing null leaves the leg with no events once the old ones are removed.
		if (financialEvents == null) return;
		getTrade().getAllFinancialEvents().addAll(financialEvents);
		getFinancialEvents().addAll(financialEvents);
	}
	
	public void addFinancialEvent(FinancialEvent event) {
		// A null event is ignored, so neither the trade's list nor the leg's list changes.
		if (event == null) return;
		getTrade().getAllFinancialEvents().add(event);
		getFinancialEvents().add(event);
	}
	
	public void setEventsMatchParametric (boolean flag) {
		eventsMatchParametric = flag;
	}

	public void setOwner(Entity e) {
		// The owner must be a Trade, since the cast throws ClassCastException for any other
		// entity; getOwner then reads it back from the trade holder.
		super.setOwner(e);
		setTrade((Trade)e);
	}
	
	public Entity getOwner () {
		return getTrade();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see com.galtaren.finance.trade.TradeLeg#initialize()
	 */
	public void initialize() {

		// Get a TradeInitializer calculator...
		TradeInitializer calc = (TradeInitializer)CalculatorFactory.getCalculator(TradeInitializer.class.getName(), this);
		
		// With no TradeInitializer registered for this leg, initialize does nothing.
		if (calc != null) { // ... and call initialize() on it, if there is one
			calc.initialize(this);
		}
		
	}
	
	/**
	 * @see com.galtaren.finance.trade.TradeLeg#validate()
	 */
	public Collection validate() {

		// Get a TradeValidator calculator...
		TradeValidator calc = (TradeValidator)CalculatorFactory.getCalculator(TradeValidator.class.getName(), this);
		
		if (calc != null) { // ... and call validate() on it, if there is one
			// Returns whatever the validator produces; when no TradeValidator is found the method
			// returns null rather than an empty collection.
			return calc.validate(this);
		}

		return null;
	}

    public Collection getSettlementInstructions() {
    	if (ownedCptySIs == null) {
    		// The holder starts empty and is passed, not its value, to the owned collection so the
    		// collection works over the persisted holder.
    		if ( settlementInstructions == null )	settlementInstructions = new ValueHolder();
    		ownedCptySIs = new OwnedEntityCollectionC(this, settlementInstructions);
    	}
		return ownedCptySIs;
	}
	
	public void setSettlementInstructions(Collection instructions) {
		
		// Remove all existing settlement instructions...
		getSettlementInstructions().clear();
		
		// ...then populate the trade leg settlement instructions with the same collection...
	    if (instructions != null) {
	    	// Null clears the leg's instructions without adding any.
	    	getSettlementInstructions().addAll(instructions);
	    }
	}
	
	// return from current trade leg, if cpty doesn't exists, then return from trade
	public CounterpartySettlementInstructions getCounterpartySettlementInstructions (Counterparty cpty) {
		// Search is linear and stops at the first instruction whose counterparty equals the
		// argument; only when none match is the trade asked.
		for (Iterator it = getSettlementInstructions().iterator() ; it.hasNext() ; ) {
			CounterpartySettlementInstructions si = (CounterpartySettlementInstructions)it.next();
			if (si.getCounterparty().equals(cpty))	return si;
		}
		return getTrade().getCounterpartySettlementInstructions(cpty);
	}
	
    public String getUSI() {
    	return this.USI;
    }

    public void setUSI(String USI) {
    	this.USI = USI;
    }
    
    public String getUSINamespace() {
    	return this.USINamespace;
    }

    public void setUSINamespace(String USINamespace) {
    	this.USINamespace = USINamespace;
    }
    
    public String getUSIIdentifier() {
    	return this.USIIdentifier;
    }

    public void setUSIIdentifier(String USIIdentifier) {
    	this.USIIdentifier = USIIdentifier;
    } 
    
    public String getUSISTP() {
    	// Each STP getter returns the stored value only when the trade's show-SEF flag is set and
    	// null otherwise; a trade is required.
    	if (!getTrade().isShowSEFForDownloadingOrgSTP()) {
    		return null;
    	}
    	
    	return this.USI;
    }

    /**
     * Each STP setter ignores its argument, so writes through these properties leave the stored
     * USI values unchanged.
     */
    public void setUSISTP(String USI) {
    }
    
    public String getUSINamespaceSTP() {
    	if (!getTrade().isShowSEFForDownloadingOrgSTP()) {
    		return null;
    	}
    	return this.USINamespace;
    }

    public void setUSINamespaceSTP(String USINamespace) {
    }
    
    public String getUSIIdentifierSTP() {
    	if (!getTrade().isShowSEFForDownloadingOrgSTP()) {
    		return null;
    	}
    	return this.USIIdentifier;
    }

    public void setUSIIdentifierSTP(String USIIdentifier) {
    }
    
    /**
     * Stored as a Double, so null is kept as-is and means no amount recorded.
     */
    public void setMakerUnfilledAmount(Double makerUnfilledAmount) {
		this.makerUnfilledAmount = makerUnfilledAmount;
	}
    
    public Double getMakerUnfilledAmount() {
    	return makerUnfilledAmount;
    }

}
