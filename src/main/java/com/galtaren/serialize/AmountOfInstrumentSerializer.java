/*
 * Declares how an AmountOfInstrument is mapped: a numeric amount and an instrument, each handled
 * by its own field serializer built on the shared serializerMap, with new objects coming from
 * InstrumentFactory. Only the three-argument constructor also generates an accessor pair on an
 * owning class.
 */
package com.galtaren.serialize;

import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.InstrumentFactory;

import org.codehaus.jackson.JsonParser.NumberType;

/**
 * Serializer for AmountOfInstrument.
 */
public class AmountOfInstrumentSerializer
extends BaseEntitySerializer implements Serializer 
{
	/**
	 * Unlike the constructor below, this one generates no getter or setter on any owning class.
	 */
	protected AmountOfInstrumentSerializer(
			String[] attributeNames, SerializerMap sourceSerializerMap) 
	{	super(attributeNames, sourceSerializerMap);
	}

	  /**
	   * Also generates the getter and setter for the attribute on sourceClass
	   * that holds the AmountOfInstrument.
	   */
	  protected AmountOfInstrumentSerializer (String[] attributeNames,
            Class<? extends Object> sourceClass,
            SerializerMap sourceSerializerMap)
         {
	    super(attributeNames,sourceSerializerMap);
	    // Runs after the AMOUNT and INSTRUMENT initializers, which Java executes right after
	    // super(...) returns.
	    generateGetterAndSetter(sourceClass, AmountOfInstrument.class);
	  }
	  
	  /**
	   * Amount is typed with Jackson's NumberType.DOUBLE.
	   */
	  private NumberSerializer AMOUNT = 
	    new NumberSerializer(
	      new String[] {"amount","a"}
	      ,AmountOfInstrument.class
	      ,serializerMap, NumberType.DOUBLE
	    );
	  
	  private ShortnameSerializer INSTRUMENT =
	     new ShortnameSerializer(
	       new String[] {"instrument","inst"},
	       AmountOfInstrument.class,
	       Instrument.class, 
	       CurrencyC.class,
	       serializerMap
	     );	                    
	  

	  ////
	  // AmountOfInstrument specific
	  ////

	  protected Object createNewInstance() 
	  { return InstrumentFactory.newAmountOfInstrument();
	  }

}
