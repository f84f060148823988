package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds one or more financial event objects based on the information contained in the containing class.
 *
 */

@SuppressWarnings("unchecked")
public abstract class ParameterFinancialEventBuilderC extends FinancialEventBuilderC implements FinancialEventBuilder {

    /**
     * Convenience method for returning the internal financial event parameters object
     *
     * @return the parameters object.
     */
    private FinancialEventParameters getParameters() {
    	// Valid only while fep holds a FinancialEventParameters object. Subclasses may reassign
    	// fep before building.
    	return (FinancialEventParameters)fep;
    }

    /**
     * Sets (i.e. copies) information from the financial event parameters object, <code>fep</code> to the input
     * financial event object, <code>e</code>.
     *
     * @param e the financial event to which attributes will be set.
     */
    protected void setFinancialEventValues(FinancialEvent e) {
        getParameters().setFinancialEventValues(e);
    }

    /**
     * This method is for internal use, when you have sets of date information from which you want to construct
     * financial events of a given class. <p> Typically this will occur when you have a principal schedule
     * and an interest rate schedule, both of which contain corresponding beginning and end dates upon which
     * to build multiple sets of financial events.
     *
     * @param dates the sequence of dates used to build the financial events.
     * @param eventClass the class type of the financial events to be built.
     * @return the collection of generated financial events.
     */
    protected Collection createFinancialEvents(Collection dates, Class eventClass) {
        // Get the dates from the collection

		IdcDate[] array = new IdcDate[0];
		array = (IdcDate[])dates.toArray(array);

        // Reserve space in the return value for the financial events to be created

		Collection result = new ArrayList(dates.size() - 1);

        // Instance an array of financial events - doesn't need to know about the parameters objects

		ArrayList events = new ArrayList(dates.size() - 1);

		// Iterate over each date and generate the corresponding financial event,
        // storing it in our events array and collecting it in the result.

		FinancialEvent prevEvent = null;
		for (int i = 0; i < array.length - 1; i++) {
            FinancialEvent event;
            try {
                // Requires a public no-argument constructor. If creation fails, an empty list is
                // returned and nothing is built.
                event = (FinancialEvent)eventClass.newInstance();
            } catch (Exception e) {
                return new ArrayList();
            }
			event.setBeginDate(array[i]);
			// Both end dates start as the raw date. Subclasses adjust them later.
			event.setUnadjustedEndDate(array[i + 1]);
			event.setEndDate(array[i + 1]);

			// Events are chained in both directions. Builders such as the rate reset builder read
			// getPrevEvent() to find the period start.
			if (prevEvent != null) {
				prevEvent.setNextEvent(event);
				event.setPrevEvent(prevEvent);
			}
			prevEvent = event;

			events.add(event);
        }

        // Set the financial event accessor, build the event and collect it

		for (int i = 0; i < events.size(); i++) {
			FinancialEvent event = (FinancialEvent)events.get(i);
            setFinancialEventValues(event);
			event.buildFinancialEvents();
			result.add(event);

			// Also add any child events

            Collection subEvents = event.getFinancialEvents();
            if (subEvents != null && subEvents.size() > 0) result.addAll(subEvents);
		}

		return result;
    }


}
