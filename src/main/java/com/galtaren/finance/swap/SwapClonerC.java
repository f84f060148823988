/*
 * Copies a fixed-float interest rate swap's trade-level fields onto a new swap from SwapFactory.
 * The copyTrade overloads form a chain from the most specific type down to Trade, and each one
 * adds its own fields after the broader copy runs; trade legs are not copied here.
 */
package com.galtaren.finance.swap;

import com.galtaren.finance.trade.Trade;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

public class SwapClonerC {

	public FixedFloatInterestRateSwap cloneSwap(FixedFloatInterestRateSwap source){
		FixedFloatInterestRateSwap target = SwapFactory.newFixedFloatInterestRateSwap();
		copyTrade(source, target);
		return target;
	}

	/**
	 * Null maps to null. Seconds become whole days by integer division: 3 months and 172800
	 * seconds give newDatePeriod(3, 2), while 90000 seconds give 1 day and drop the remaining
	 * 3600.
	 */
	private DatePeriod copyOfDatePeriod(DatePeriod source){
		if (source == null) {
			return null;
		}
		int secondsPerDay = 60*60*24;
		return DateTimeFactory.newDatePeriod(source.getMonthsAmount(), source.getSecondsAmount()/secondsPerDay);
	}

	void copyTrade(FixedFloatInterestRateSwap source, FixedFloatInterestRateSwap target) {
		// The cast selects the Swap overload; without it this call would resolve to this same
		// method again and recurse.
		copyTrade((Swap)source, (Swap)target);
	}
	
	void copyTrade(Swap source, Swap target) {
		copyTrade((Trade)source, (Trade)target);
		// Runs after the Trade copy, so this term, rebuilt by copyOfDatePeriod, overwrites the one
		// set there.
		target.setTerm(copyOfDatePeriod(source.getTerm()));
		target.setMaturityDate(source.getMaturityDate());
	}
	
	void copyTrade(Trade source, Trade target) {
		target.setBackOfficeID(source.getBackOfficeID());
		target.setBookA(source.getBookA());
		target.setBookB(source.getBookB());
		target.setBusinessCenter(source.getBusinessCenter());
		target.setCalculationAgent(source.getCalculationAgent());
		target.setCounterpartyA(source.getCounterpartyA());
		target.setCounterpartyB(source.getCounterpartyB());
		target.setCounterpartyC(source.getCounterpartyC());
		target.setCounterpartyD(source.getCounterpartyD());
		target.setDescription(source.getDescription());
		target.setEntryUser(source.getEntryUser());
		target.setTemplate(source.isTemplate());
		target.setLastEventDate(source.getLastEventDate());
		target.setMaturityDate(source.getMaturityDate());
		target.setModificationDateTime(source.getModificationDateTime());
		target.setFinancialEventBuilder(source.getFinancialEventBuilder());
		target.setPortfolio(source.getPortfolio());
		target.setSettlementDate(source.getSettlementDate());
		target.setSettlementDateRule(source.getSettlementDateRule());
		target.setPricingClassification(source.getPricingClassification());
		target.setTerm(source.getTerm());
		target.setTradeClassification(source.getTradeClassification());
		target.setTradeDate(source.getTradeDate());
		target.setTrader(source.getTrader());
		target.setTradeStatus(source.getTradeStatus());

	}
}
