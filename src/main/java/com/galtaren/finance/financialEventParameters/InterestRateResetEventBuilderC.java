package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestRateResetEvent;
import com.galtaren.finance.financialEvent.MultipleInterestRateResetEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds rate reset events for one interest calculation event. On entry, fep holds the calculation
 * event. It is then replaced by the calculation's parameters and finally by their rate reset
 * parameters.
 */
public class InterestRateResetEventBuilderC extends PriceableEventBuilderC implements FinancialEventBuilder {

	/**
	 * The interest calculation event this reset applies to. Not persisted directly.
	 */
	private transient InterestCalculationEvent event;


	/**
	 * Returns the parameters for an <code>InterestRateResetEventBuilderC</code>.
	 *
	 * @return the parameters for an <code>InterestRateResetEventBuilderC</code>.
	 */
	private InterestRateResetParameters getParameters() {
		return (InterestRateResetParameters)fep;
	}

	/**
	 * Starts at the previous period's unadjusted end, so consecutive periods share a boundary date
	 * without a gap.
	 */
	protected IdcDate getBeginDate() {
		return event.getPrevEvent() == null ? event.getBeginDate() : event.getPrevEvent().getUnadjustedEndDate();
	}

	protected IdcDate getEndDate() {
		return event.getUnadjustedEndDate();
	}

	protected void setFinancialEventValues(SingleInterestRateResetEvent e) {
		super.setFinancialEventValues(e);

		// Set the settlement date for the event based on the rate reset timing

        e.setSettlementDate(getParameters().getRateResetTiming() == 'B' ? e.getBeginDate() : e.getEndDate());

		// Get the quote date and forecast dates - may depend on whether the
		// forecasting which is based on a pricing date at the beginning or
		// end of period

		e.setQuoteDate(e.getFloatingInterestRate().getQuoteDate(e.getSettlementDate()));

		// If the rate is forecast from the index, the forecast window comes from the floating
		// rate's own rules, based on the quote date. Otherwise it starts at the settlement date.
		if (getParameters().isForecastUsingIndex()) {
			e.setForecastBeginDate(e.getFloatingInterestRate().getForecastBeginDate(e.getQuoteDate()));
			e.setForecastEndDate(e.getFloatingInterestRate().getForecastEndDate(e.getQuoteDate()));
		} else {
			e.setForecastBeginDate(e.getSettlementDate());
			// Both branches of this expression give null, so the forecast end date is always
			// cleared here.
			e.setForecastEndDate(getParameters().getBusinessCalendar() == null ? null : null);
		}
	}

	protected void setFinancialEventValues(MultipleInterestRateResetEvent e) {
		super.setFinancialEventValues(e);
	}

	/**
	 * Any other input type, or a calculation event without parameters, produces an empty list.
	 */
	public Collection createFinancialEvents() {

        //
		// If there's an interest calculation event available, continue
	    // creating a rate reset event to apply to it

        if (fep instanceof InterestCalculationEvent) {
            event = (InterestCalculationEvent)fep;

            // Get the parameters for the calculation event
            fep = event.getParameters();

        	if (fep != null)
        	{
            // Set our parameter to the reset event
                fep = ((FloatingInterestPaymentParameters)fep).getRateReset();

                // And create the events
            	return createRateResetEvents();
        	}
        }

        return new ArrayList();
    }

    /**
     * Returns the single rate reset event class type.
     *
     * @return the <code>Class</code>.
     */
    protected Class getSingleInterestRateResetEventClass() {
        return FinancialEventFactory.newSingleInterestRateResetEvent().getClass();
    }

	/**
	 * Creates the rate reset events associated with the associated interest
	 * calculation event.
	 *
	 * @return the collection of interest rate reset events.
	 */
	private Collection createRateResetEvents() {
		// Generate and holds dates. These will be used to iterate through and create as many
		// interest rate reset event objects that we need to create based on the number of
		// reset dates we generate.

		Collection dates = getUnadjustedDates();
		// N dates describe N-1 periods. For example, 4 dates give 3 reset periods.
		Collection result = new ArrayList(dates.size());

		// If we have more than 2, we will create a MultipleRateResetEvent and collect the rate reset
		// events into the collection. Otherwise, the reset applies to the whole of the interest
		// period so just set the parent event info onto a single reset event and return it.

		if (dates.size() > 2) {
			MultipleInterestRateResetEvent mEvent = FinancialEventFactory.newMultipleInterestRateResetEvent();
			setFinancialEventValues(mEvent);

			// Assume createFinancialEvents() will always return a list, its created
			// that way. So we can cast the return collection immediately as List.

			List events = (List)createFinancialEvents(dates, getSingleInterestRateResetEventClass());
			// The list is non-empty here because more than 2 dates give at least 2 events. An
			// empty list is returned only if instantiating the event class fails, and then get(0)
			// would throw.
			mEvent.setFirstRateResetEvent((InterestRateResetEvent)events.get(0));
			mEvent.setLastRateResetEvent((InterestRateResetEvent)events.get(events.size() - 1));
            mEvent.setContainedFinancialEvents(events);
			result.add(mEvent);
			// The result holds the container first, followed by each single reset event.
			result.addAll(events);
		} else {
		    SingleInterestRateResetEvent rateReset = FinancialEventFactory.newSingleInterestRateResetEvent();
			rateReset.setBeginDate(event.getBeginDate());
			rateReset.setEndDate(event.getEndDate());
            rateReset.setUnadjustedEndDate(event.getUnadjustedEndDate());
            setFinancialEventValues(rateReset);

            // Without an index, the forecast window is widened to the calculation period's own
            // dates. This overrides the window set inside setFinancialEventValues.
            if (!rateReset.isForecastUsingIndex()) {
    			rateReset.setForecastBeginDate(event.getBeginDate());
    			rateReset.setForecastEndDate(event.getEndDate());
            }

			result.add(rateReset);
		}

		return result;
	}
}
