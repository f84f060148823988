/*
 * Builds price yield points for a strip of deposit futures. Starting at the curve's effective
 * date, it applies the futures date rule skip-plus-number times, each time from the last date it
 * produced. It discards the first skip dates and creates one point for each remaining date, with
 * that date as the settlement date. Maturity, tenor and settlement calendar return null here.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.dateGeneration.DateGenerationException;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurveDepositFuturesElementC
    extends ZeroCurveElementC
    implements ZeroCurveDepositFuturesElement {

    protected ValueHolderInterface depositFuturesInstrumentDefinitionHolder;
	protected int numberOfFutures;
	protected int skipNumberOfFutures;

    public ZeroCurveDepositFuturesElementC() {
		super();
        setDepositFuturesInstrumentDefinitionHolder(new ValueHolder());
	}
	
    public List createPriceYieldPoints(ZeroCurve aZeroCurve) {
		
		List newPoints = new ArrayList();
		
		// Generate futures dates from the curve's effective date.
        // The first generated dates are skipped.
        DateRule dateRule =
                getDepositFuturesInstrumentDefinition().getFuturesDateRule();

        // Each step starts from the previous generated date, so the dates follow one another along
        // the date rule.
        IdcDate seedDate = aZeroCurve.getEffectiveDate();
		IdcDate lastDate = seedDate;
		// With skip 2 and number 3, five dates are generated and points are made at i = 2, 3 and
		// 4, that is, from the third to the fifth dates. With number 0, nothing is returned.
		for (int i = 0; 
			i < getSkipNumberOfFutures() + getNumberOfFutures();
			i++) 
		{
		    try {
                // If any date cannot be generated, the whole call fails with an
                // IllegalStateException and no partial list is returned.
                lastDate = dateRule.dateAfter(lastDate);
            } catch (DateGenerationException e) {
                // no further futures date can be generated
                throw new IllegalStateException("Cannot generate futures date after " + lastDate, e);
            }
		    if (i >= getSkipNumberOfFutures()) {
				IdcDate futureSettlementDate = lastDate;
                ZeroCurveDepositFuturesPriceYieldPoint pyp =
                        ZeroCurveFactory.newZeroCurveDepositFuturesPriceYieldPoint();
				pyp.setZeroCurve(aZeroCurve);
				pyp.setZeroCurveElement(this);
				// The point settles on the generated futures date itself.
				pyp.setSettlementDate(futureSettlementDate);
				newPoints.add(pyp);
			}
		}
		return newPoints;
	}
    public DepositFuturesInstrumentDefinition getDepositFuturesInstrumentDefinition() {
		return (DepositFuturesInstrumentDefinition) getDepositFuturesInstrumentDefinitionHolder().getValue();
	}
    public ValueHolderInterface getDepositFuturesInstrumentDefinitionHolder() {
	return depositFuturesInstrumentDefinitionHolder;
	}
    public IdcDate getMaturityDate(IdcDate curveBaseDate) {
		return null;
	}
    public int getNumberOfFutures() {
		return numberOfFutures;
	}
    protected BusinessCalendar getSettlementCalendar() {
		return null;
	}
    public int getSkipNumberOfFutures() {
		return skipNumberOfFutures;
	}
    public DatePeriod getTenorPeriod() {
		return null;
	}
    public void setDepositFuturesInstrumentDefinition(
            DepositFuturesInstrumentDefinition newFuturesDefinition) {
		getDepositFuturesInstrumentDefinitionHolder().setValue(newFuturesDefinition);
	}
    public void setDepositFuturesInstrumentDefinitionHolder(ValueHolderInterface aHolder) {
	this.depositFuturesInstrumentDefinitionHolder = aHolder;
	}
    public void setNumberOfFutures(int newNumberOfFutures) {
		numberOfFutures = newNumberOfFutures;
	}
    public void setSkipNumberOfFutures(int newSkipNumberOfFutures) {
		skipNumberOfFutures = newSkipNumberOfFutures;
	}
}
