/*
 * Shared base for interest rate indexes, holding the underlying instrument, a classification, the
 * quoting units and a settlement date rule. Date conversions run through the rule's business
 * calendar: a quote date maps to a settlement date, and subclasses supply the step from settlement
 * date to maturity. The settlement calendar getter and setter both create a default rule from
 * DateGenerationFactory when none is set, so the first access stores a rule on the index.
 */
package com.galtaren.finance.interestRateIndex;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.BusinessCalendarSettlementDateRule;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.index.IndexC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base implementation of indexes of interest rate information.
 */
public abstract class InterestRateIndexC extends IndexC implements InterestRateIndex {
	private ValueHolderInterface instrument = new ValueHolder();
	private ValueHolderInterface interestRateIndexClassification = new ValueHolder();
	/**
	 * Unlike the other three references, the units are held directly rather than in a value
	 * holder.
	 */
	private InterestRateUnits interestRateUnits;
	private ValueHolderInterface settlementDateRule = new ValueHolder ();

	public InterestRateIndexC () {
		super();
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public Instrument getInstrument() {
		return (Instrument) instrument.getValue();
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public InterestRateIndexClassification getInterestRateIndexClassification() {
		return (InterestRateIndexClassification) interestRateIndexClassification.getValue();
	}

	@Override
	public InterestRateUnits getInterestRateUnits () {
		return interestRateUnits;
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public IdcDate getMaturityDateForQuoteDate(IdcDate quoteDate) {
		// The maturity for a quote date is the subclass's maturity for the settlement date that
		// the calendar assigns to that quote date.
		return getMaturityDateForSettlementDate(getSettlementDate(quoteDate));
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public abstract IdcDate getMaturityDateForSettlementDate(IdcDate settlementDate);

	/**
	 * {@inheritDoc}
	 */

	@Override
	public IdcDate getQuoteDate(IdcDate settlementDate) {
		// Goes the opposite way to getSettlementDate; because it calls getSettlementCalendar, a
		// default rule is created here too when none is set.
		return getSettlementCalendar().quoteDateFor(settlementDate);
	}

	@Override
	public BusinessCalendarSettlementDateRule getSettlementDateRule () {
		return (BusinessCalendarSettlementDateRule) settlementDateRule.getValue ();
	}

	@Override
	public void setSettlementDateRule (BusinessCalendarSettlementDateRule sdr) {
		settlementDateRule.setValue (sdr);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public BusinessCalendar getSettlementCalendar() {
		// Reading the calendar has a side effect: with no rule set, a new default rule is stored
		// on the index and its calendar is returned.
		if (getSettlementDateRule () == null) {
			setSettlementDateRule(DateGenerationFactory.newBusinessCalendarSettlementDateRule ());
		}
		return getSettlementDateRule ().getBusinessCalendar ();
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public IdcDate getSettlementDate(IdcDate quoteDate) {
		return getSettlementCalendar().settlementDateFor(quoteDate);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void setInstrument(Instrument newInstrument) {
		instrument.setValue(newInstrument);
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void setInterestRateIndexClassification(
			InterestRateIndexClassification newInterestRateIndexClassification) {
		interestRateIndexClassification.setValue(newInterestRateIndexClassification);		
	}

	@Override
	public void setInterestRateUnits(InterestRateUnits newInterestRateUnits) {
		interestRateUnits = newInterestRateUnits;		
	}

	/**
	 * {@inheritDoc}
	 */

	@Override
	public void setSettlementCalendar(BusinessCalendar newSettlementCalendar) {
		// Uses the same default creation as the getter, so a calendar is only ever stored inside a
		// rule, never on the index itself.
		if (getSettlementDateRule () == null) {
			setSettlementDateRule(DateGenerationFactory.newBusinessCalendarSettlementDateRule ());
		}
		getSettlementDateRule ().setBusinessCalendar (newSettlementCalendar);
	}
	
	

}
