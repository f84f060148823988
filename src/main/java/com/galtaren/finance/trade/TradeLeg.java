/*
 * Declares one leg of a trade, combining entity, priceable and financial-event producer and
 * container roles. It links back to its owning Trade. It carries paying and receiving books and
 * counterparties, pricing classification, data and model, and the financial events built for it.
 * It also holds settlement instructions, USI fields, a custom flag, a name, and validation and
 * initialization entry points.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.Book;
import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;
import com.galtaren.finance.priceable.Priceable;
import com.galtaren.finance.pricing.PricingClassification;
import com.galtaren.finance.pricing.PricingDataMap;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.finance.settlement.CounterpartySettlementInstructions;
import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
* A financial trade leg
*/

public interface TradeLeg extends Entity, Priceable, FinancialEventProducer, FinancialEventContainer {

	/**
	 * Works with the builder exposed by getFinancialEventBuilder and setFinancialEventBuilder
	 * below.
	 */
	public void buildFinancialEvents();

	/**
	 * Back-reference to the owning trade, assigned through setTrade.
	 */
	public Trade getTrade();

	public FinancialEventBuilder getFinancialEventBuilder();

	/**
	 * Events are exposed both as a typed FinancialEventCollection and as a plain Collection, with
	 * a setter only for the plain form.
	 */
	public FinancialEventCollection getFinancialEventCollection();

	public Collection getFinancialEvents();

	public void setFinancialEvents(Collection financialEvents);

	/**
	 * Each side of the leg has a Book and a Counterparty, both as an object and as a String
	 * reference, each with its own setter further down.
	 */
	public Book getPayingBook();

	public String getPayingBookReference();

	public Counterparty getPayingCounterparty();

	public String getPayingCounterpartyReference();

	public PricingClassification getPricingClassification();

	public PricingDataMap getPricingDataMap();

	public PricingModel getPricingModel();
	
	public Book getReceivingBook();

	public String getReceivingBookReference();

	public Counterparty getReceivingCounterparty();

	public String getReceivingCounterpartyReference();

	/**
	 * Returns a plain Collection separate from getFinancialEvents.
	 */
	public Collection getTopLevelFinancialEvents();

	public TradeLegClassification getTradeLegClassification();

	public boolean isEventsMatchParametric();

	public void setTrade(Trade trade);

	public void setFinancialEventBuilder(FinancialEventBuilder financialEventBuilder);

	public void setPayingBookReference(String payingBookReference);

	public void setPayingCounterparty(Counterparty counterparty);

	public void setPayingCounterpartyReference(String counterpartyReference);

	public void setPricingClassification(PricingClassification pricingClassification);

	public void setPricingDataMap(PricingDataMap pricingPointDataMap);

	public void setPricingModel(PricingModel pricingModel);

	public void setReceivingBookReference(String receivingBookReference);

	public void setReceivingCounterparty(Counterparty counterparty);

	public void setReceivingCounterpartyReference(String counterpartyReference);

	public void setPayingBook(Book book);

	public void setReceivingBook(Book book);

	public void setTradeLegClassification(TradeLegClassification tradeLegClassification);


	public boolean isCustom();

	public void setCustom(boolean custom);

	public String getName();

	public void setName(String name);

	public void initialize();

	/**
	 * Returns a Collection rather than a boolean, and the element type is not fixed by this
	 * signature.
	 */
	public Collection validate();


	public Collection getSettlementInstructions();
	
	public void setSettlementInstructions(Collection settlementInstructions);
	
	/**
	 * Takes one counterparty, whereas getSettlementInstructions returns the whole Collection.
	 */
	public CounterpartySettlementInstructions getCounterpartySettlementInstructions(Counterparty counterparty);

	/**
	 * @return USI
	 */
	public String getUSI();

	/**
	 * @param usi new USI
	 */
	public void setUSI(String usi);

	/**
	 * @return USI Namespace
	 */
	public String getUSINamespace();
	
	/**
	 * @param usiNamespace new USI Namespace
	 */
	public void setUSINamespace(String usiNamespace);

	/**
	 * @return USI Identifier
	 */
    public String getUSIIdentifier();

    /**
     * @param usiIdentifier new USI Identifier
     */
    public void setUSIIdentifier(String usiIdentifier);

    /**
     * @return USI STP
     */
    public String getUSISTP();

    /**
     * @param usiStp new USI STP
     */
    public void setUSISTP(String usiStp);
    
    /**
     * Boxed Double rather than double, so null is a possible value and callers must handle it
     * before unboxing.
     */
    public void setMakerUnfilledAmount(Double makerUnfilledAmount);

    public Double getMakerUnfilledAmount();
    
}
