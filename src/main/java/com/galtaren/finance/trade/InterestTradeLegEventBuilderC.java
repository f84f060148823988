/*
 * Builds the financial events for an interest leg. It starts from the interest parameters' events.
 * If principal parameters exist, it gives each interest event the principal's AmortizationSchedule
 * and then appends the principal events.
 */
package com.galtaren.finance.trade;

import com.galtaren.collections.IsInstanceOfC;
import com.galtaren.collections.SetPropertyC;
import com.galtaren.finance.financialEvent.AmortizationSchedule;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

public class InterestTradeLegEventBuilderC extends
		TradeLegFinancialEventBuilderC implements
		TradeLegFinancialEventBuilder {


	protected InterestTradeLeg getInterestTradeLeg() {
		// fep comes from the superclass; this cast throws ClassCastException if it is not an
		// InterestTradeLeg.
		return (InterestTradeLeg) fep;
	}

	
	public Collection createFinancialEvents() {

        Collection events = getInterestTradeLeg().getInterest().createFinancialEvents();
        if (getInterestTradeLeg().getPrincipal() != null) {
            Collection principalEvents = getInterestTradeLeg().getPrincipal().createFinancialEvents();
            // find returns the first AmortizationSchedule or null, and a null is then set on every
            // interest event.
            AmortizationSchedule ams = (AmortizationSchedule) CollectionUtils.find(principalEvents, new IsInstanceOfC(AmortizationSchedule.class));
            CollectionUtils.forAllDo(events, new SetPropertyC("amortizationSchedule", ams));
            // Principal events are added after the property is set, so only interest events get
            // amortizationSchedule. The interest collection itself is modified.
            events.addAll(principalEvents);
        }

        return events;
	}

}
