/*
 * Splits one interest payment event into interest calculation events and links them back to it.
 * createFinancialEvents receives the payment event in fep, remembers it and swaps fep to that
 * payment's calculation parameters before generating dates. The date and direction overrides read
 * the remembered event, so they only work after that swap. buildFinancialEvents then records the
 * first and last calculation events on the payment.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.financialEvent.FinancialEventFactory;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.financialEventBuilder.FinancialEventContainer;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InterestCalculationEventBuilderC extends PriceableEventBuilderC implements FinancialEventBuilder
{
	private transient InterestPaymentEvent event;

	private InterestCalculationParameters getParameters()
	{
		return (InterestCalculationParameters) fep;
	}
	protected IdcDate getBeginDate(){
		
		// The first payment starts at its own begin date. Later payments start at the previous
		// payment's unadjusted end date, so consecutive spans meet without gaps.
		if( event.getPrevEvent() == null )
			return event.getBeginDate();
		else
			return event.getPrevEvent().getUnadjustedEndDate();
		
	}
	protected IdcDate getEndDate(){
		
		return event.getUnadjustedEndDate();
		
	}
	
	protected char getDirection(){
		// A lone payment with neither neighbour gets 'B', because the first test wins. Only
		// payments with both neighbours use the configured direction.
		if( event.getPrevEvent() == null ){
			return 'B';
		}
		else if( event.getNextEvent() == null ){
			return 'F';
			
		}
		else{
			return getParameters().getDateGenerationDirection();
		}
	}

	protected void setFinancialEventValues( InterestCalculationEvent e )
	{
		super.setFinancialEventValues(e);
		e.setContainingFinancialEvent(event);
		
		//The day count fraction is computed from the event's own day count.
		e.setDayCountFraction(e.getDayCount().fractionOfYear(e.getBeginDate(), e.getEndDate()));
		
		// Every calculation event that has a previous event is flagged for compounding.
		if ( e.getPrevEvent() != null){
			e.setForCompounding(true);
		}
	}

	//----------------------
   //FEB API
   //----------------------   
   public Collection buildFinancialEvents( FinancialEventContainer e )
	{
		Collection result = super.buildFinancialEvents(e);
    	InterestPaymentEvent event = (InterestPaymentEvent) e;
    	List events = (List)event.getFinancialEvents();
    	// A non-null list must hold at least one event. The payment's calculation date is copied
    	// from the last one.
    	if (events != null) {
			event.setFirstCalculationEvent((InterestCalculationEvent)events.get(0));
        	event.setLastCalculationEvent((InterestCalculationEvent)events.get(events.size()-1));
        	event.setCalculationDate(event.getLastCalculationEvent().getCalculationDate());
    	}
    	return result;
	}
	
	protected Class getInterestCalculationClass(){
		// Builds a throwaway event to learn its class, so the generated type follows whatever the
		// factory creates.
		return FinancialEventFactory.newInterestCalculationEvent().getClass();
	}

	public Collection createFinancialEvents()
	{
		if ( fep instanceof InterestPaymentEvent ){
			event = (InterestPaymentEvent) fep;
			fep = event.getParameters();
			if ( fep!=null ){
				fep = ((InterestPaymentParameters)fep).getCalculation();	                
				Collection dates = getUnadjustedDates();
				return createFinancialEvents( dates, getInterestCalculationClass());
			}
		}

		return new ArrayList();
	}
}
