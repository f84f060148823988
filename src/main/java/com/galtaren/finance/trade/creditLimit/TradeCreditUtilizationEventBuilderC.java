/*
 * Builds the credit utilization events for a whole trade. It casts the credit entity to Trade,
 * passes each leg to buildCreditUtilizationEvents with the other arguments unchanged, and gathers
 * every resulting event into one list. The single-event method returns null, so a trade's events
 * come only from the collection method.
 */
package com.galtaren.finance.trade.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds the {@link CreditUtilizationEvent}s of a trade by collecting the
 * events built for each of its legs.
 * 
 * 
 */
public class TradeCreditUtilizationEventBuilderC extends
		CreditUtilizationEventBuilderC {

	/**
	 * {@inheritDoc}
	 */
	public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(
			Organization creditProviderOrg, TradingParty creditCpty,
			CreditLimitRule creditRule, char amountType,
			Entity creditEntity, boolean isCreditProviderMaker,
			IdcDate currentTradeDate) {

		// The capacity of two is only an initial size, and the list grows when the legs yield more
		// events.
		Collection<CreditUtilizationEvent> utilEvents = new ArrayList<CreditUtilizationEvent>(2);

		// The cast throws ClassCastException if the credit entity is not a Trade.
		Trade trade = (Trade) creditEntity;
		Collection trdLegs = trade.getTradeLegs();
		// A trade with no legs yields an empty list rather than null, and events are appended in
		// leg order.
		for (Object trdLeg : trdLegs) {
			utilEvents.addAll(buildCreditUtilizationEvents(creditProviderOrg,
					creditCpty, creditRule, amountType, (TradeLeg) trdLeg,
					isCreditProviderMaker, currentTradeDate));
		}
		return utilEvents;
	}

	/**
	 * {@inheritDoc}
	 */
	public CreditUtilizationEvent createCreditUtilizationEvent(
			Organization creditProviderOrg, TradingParty creditCpty,
			CreditLimitRule creditRule, char amountType, Entity aLeg,
			boolean calculateLimitCurrencyAmount, boolean isCreditProviderMaker, IdcDate currentTradeDate) {
		// Returns null for any input.
		return null;
	}

}
