/*
 * Creates the package's instrument objects: amounts of an instrument, flows between two
 * counterparties, flow collections, custom fields, payments and conventions. Each public static
 * method forwards to a protected instance method on the shared current instance, and that instance
 * method builds the concrete C class. The instance methods are protected and current is a
 * non-final protected static field, so a subclass can override them and be installed as current to
 * change which classes every caller receives.
 */
package com.galtaren.finance.instrument;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

public class InstrumentFactory extends Factory {

	/**
	 * Shared instance behind every static method. It is created when the class loads, so the
	 * static methods need no setup.
	 */
	protected static InstrumentFactory current = new InstrumentFactory( );



	protected AmountOfInstrument _newAmountOfInstrument(
	) {
		return    new AmountOfInstrumentC() 						;
	}

	protected AmountOfInstrument _newAmountOfInstrument(
		double lAmount,
		Instrument lInstrument
	) {
		return	new AmountOfInstrumentC(
					lAmount,
					lInstrument
				)		;
	}

	protected AmountOfInstrument _newAmountOfInstrument(
		AmountOfInstrument lAmountOfInstrument
	) {
		// Uses the copy constructor of the concrete class, so the argument must be an
		// AmountOfInstrumentC; any other AmountOfInstrument implementation fails here with
		// ClassCastException.
		return	new AmountOfInstrumentC(
					(AmountOfInstrumentC) lAmountOfInstrument
				)		;
	}


	protected InstrumentFlow _newInstrumentFlow(
	) {
		// A new flow starts with its amount set explicitly to zero, and its counterparties stay
		// null until the caller sets them.
		InstrumentFlow v =    (InstrumentFlow) new InstrumentFlowC()	;
		v.setAmount( 0.0 );
		return v;
	}

	protected InstrumentFlow _newInstrumentFlow(
		AmountOfInstrument lInstrumentFlow,
		Counterparty lFromCounterparty,
		Counterparty lToCounterparty
	) {
		// Goes through the static newInstrumentFlow, so the flow comes from whichever factory is
		// current and already holds a zero amount before the copied values overwrite it.
		InstrumentFlow v = newInstrumentFlow()					;
		v.setPayingCounterparty    ( lFromCounterparty       	)	;
		v.setReceivingCounterparty ( lToCounterparty	 )	;
		v.setAmount        	   ( lInstrumentFlow.getAmount()			)	;
		v.setInstrument       ( lInstrumentFlow.getInstrument()			)	;
		return v;
	}

	protected InstrumentFlowCollection _newInstrumentFlowCollection(
	) {
		return    new InstrumentFlowCollectionC() ;
	}

	//-------------------------------------------------------------------------

	public static AmountOfInstrument newAmountOfInstrument(
	) {
		return	current._newAmountOfInstrument();
	}

	public static AmountOfInstrument newAmountOfInstrument(
		double lAmount,
		Instrument lInstrument
	) {
		return	current._newAmountOfInstrument(
					lAmount,
					lInstrument
				);
	}

	public static AmountOfInstrument newAmountOfInstrument(
		AmountOfInstrument lAmountOfInstrument
	) {
		// The cast happens before delegation, so an argument that is not an AmountOfInstrumentC
		// already fails in the static method.
		return	current._newAmountOfInstrument(
					(AmountOfInstrumentC) lAmountOfInstrument
				);
	}

	public static InstrumentFlow newInstrumentFlow(
	) {
		return	current._newInstrumentFlow();
	}

	public static InstrumentFlow newInstrumentFlow(
		AmountOfInstrument lInstrumentFlow,
		Counterparty lFromCounterparty,
		Counterparty lToCounterparty
	) {
		return	current._newInstrumentFlow(
					lInstrumentFlow,
					lFromCounterparty,
					lToCounterparty
				);
	}

	public static InstrumentFlowCollection newInstrumentFlowCollection (
	) {
		return	current._newInstrumentFlowCollection ();
	}


	//-------------------------------------------------------------------------
	//CustomField method
	//-------------------------------------------------------------------------

	protected CustomField _newInstrumentCustomField ( ) {
		return  new InstrumentCustomFieldC();
	}

	public static  CustomField newInstrumentCustomField  ( ) {
		return	current._newInstrumentCustomField ();
	}

	protected CustomField _newInstrumentCustomField ( String aKey, Object aValue ) {
		return  new InstrumentCustomFieldC(aKey, aValue);
	}

	public static  CustomField newInstrumentCustomField  ( String aKey, Object aValue ) {
		return	current._newInstrumentCustomField (aKey, aValue);
	}

	//-------------------------------------------------------------------------
	//Payment Method
	//-------------------------------------------------------------------------
	public static Payment newPayment()
	{
		return current._newPayment();
	}
	protected  Payment _newPayment()
	{
		return new PaymentC();
	}

	public static InstrumentConvention newInstrumentConvention()
	{
		return current._newInstrumentConvention();
	}
	protected  InstrumentConvention _newInstrumentConvention()
	{
		return new InstrumentConventionC();
	}

}
