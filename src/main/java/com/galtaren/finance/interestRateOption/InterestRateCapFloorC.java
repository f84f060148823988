/*
 * Holds a cap/floor trade's option leg, premium payment leg and premium payment event in
 * EclipseLink value holders. Whenever one of them is replaced, the inherited trade-leg and
 * financial-event lists are kept in step. Reading the option leg creates a default leg when none
 * is held yet. That default goes through the same setter, which links the leg to this trade.
 */
package com.galtaren.finance.interestRateOption;

import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.trade.PaymentTradeLeg;
import com.galtaren.finance.trade.TradeC;
import com.galtaren.finance.trade.TradeLeg;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class InterestRateCapFloorC extends TradeC implements InterestRateCapFloor {

	/**
	 * Each holder starts out holding null, so its getter returns null until a setter stores a
	 * value; the option-leg getter alone fills its own holder.
	 */
	private ValueHolderInterface	premiumPaymentEvent	= new ValueHolder();
	private ValueHolderInterface	premiumPaymentLeg	= new ValueHolder();
	private ValueHolderInterface	optionLeg			= new ValueHolder();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateCapFloor#getPremiumPaymentEvent()
	 */
	public PaymentEvent getPremiumPaymentEvent() {
		return (PaymentEvent) premiumPaymentEvent.getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateCapFloor#getPremiumPaymentLeg()
	 */
	public PaymentTradeLeg getPremiumPaymentLeg() {
		return (PaymentTradeLeg) premiumPaymentLeg.getValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.galtaren.finance.interestRateOption.InterestRateCapFloor#getInterestRateCapFloorLeg()
	 */
	public InterestRateCapFloorLeg getInterestRateCapFloorLeg() {
		if (optionLeg.getValue() == null) {
			createLeg();
		}

		return (InterestRateCapFloorLeg) optionLeg.getValue();
	}

	public void setInterestRateCapFloorLeg(InterestRateCapFloorLeg leg) {
		if (optionLeg.getValue() == leg) {
			return;
		}

		// The old leg is unlinked from this trade and removed from the legs list, so the list does
		// not keep the replaced option leg.
		TradeLeg oldLeg = (TradeLeg) optionLeg.getValue();

		optionLeg.setValue(leg);
		leg.setTrade(this);

		// Update the trade legs list
		if (null != oldLeg) {
			getTradeLegs().remove(oldLeg);
			oldLeg.setTrade(null);
		}

		leg.setTrade(this);

		// This check keeps the leg from being listed twice when it is already among the trade
		// legs.
		if (!getTradeLegs().contains(leg)) {
			getTradeLegs().add(leg);
		}
	}

	private void createLeg() {
		InterestRateCapFloorLeg leg = InterestRateOptionFactory.newInterestRateCapFloorLeg();
		// The default leg gets fixed placeholder counterparty references.
		leg.setPayingCounterpartyReference("counterpartyA");
		leg.setReceivingCounterpartyReference("counterpartyB");
		setInterestRateCapFloorLeg(leg);
	}

	public void setPremiumPaymentEvent(PaymentEvent newEvent) {
		PaymentEvent oldEvent = getPremiumPaymentEvent();

		// This is an identity check: passing the event that is already held changes nothing.
		if (newEvent == oldEvent) {
			return;
		}

		if (null != oldEvent) {
			oldEvent.setContainingTrade(null);
			getFinancialEvents().remove(oldEvent);
		}

		if (newEvent == null) {
			return;
		}

		newEvent.setContainingTrade(this);

		// The event is added only when it is absent, so setting it again does not duplicate it in
		// the financial-event list.
		if (!getFinancialEvents().contains(newEvent)) {
			getFinancialEvents().add(newEvent);
		}

		premiumPaymentEvent.setValue(newEvent);
	}

	public void setPremiumPaymentLeg(PaymentTradeLeg leg) {
		PaymentTradeLeg oldLeg = getPremiumPaymentLeg();

		if (oldLeg == leg) {
			return;
		}

		if (null != oldLeg) {
			getTradeLegs().remove(oldLeg);
			oldLeg.setTrade(null);
		}

		if (leg == null) {
			return;
		}

		addCustomTradeLeg(leg);
		premiumPaymentLeg.setValue(leg);
	}
}
