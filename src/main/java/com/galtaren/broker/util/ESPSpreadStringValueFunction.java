/*
 * Renders a Spread as a one-line bracketed text summary through the StringValueFunction interface.
 * getString casts its argument to Spread and returns "Not Defined" for null. Otherwise it writes a
 * Pre-Trade block, then a Post-Trade block, each with an enabled flag and bid and offer values,
 * and ends with the spread-preservation flag.
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.util.StringValueFunction;

public class ESPSpreadStringValueFunction implements StringValueFunction {

//CHECKSTYLE:OFF
	 private Configuration configuration                 = null;

	    public ESPSpreadStringValueFunction(Configuration config){
	        configuration = config;
	    }

	    public String getString(Object o)
	    {
			// A null argument passes this cast and is caught by the check below; a non-Spread
			// object throws ClassCastException here.
			Spread spread = ((Spread) o);

	        if(spread==null)
	            return "Not Defined";

        	String calculationPostBasis = spread.getCalculationPostBasis().toString();
        	String calculationBasis = spread.getCalculationBasis().toString();

        	// Enabled prints true only when the type is exactly SpreadType.BIDOFFER; every other
        	// type, including null, prints false.
        	String spreadType = spread.getType() == SpreadType.BIDOFFER ? "Enabled: "+"true":"Enabled: "+"false";
        	String spreadPostType = spread.getTypePost() == SpreadType.BIDOFFER ? "Enabled: "+"true":"Enabled: "+"false";
	        StringBuilder sb1 = new StringBuilder();

        	// Each block tags both its bid and offer with one basis string, so pre-trade values
        	// carry calculationBasis and post-trade values carry calculationPostBasis. For
        	// example, bid 1.5 and offer 2.0 with basis B read "Bid: 1.5 B Offer: 2.0 B".
        	sb1.append("[")
        	.append(" ")
        	.append("Pre-Trade {")
        	.append(" ")
        	.append(spreadType)
        	.append(" ")
        	.append("Bid: ")
        	.append(spread.getBidSpread())
        	.append(" ")
        	.append(calculationBasis)
        	.append(" ")
        	.append("Offer: ")
        	.append(spread.getOfferSpread())
        	.append(" ")
        	.append(calculationBasis)
        	.append(" ")
        	.append("} Post-Trade {")
        	.append(" ")
        	.append(spreadPostType)
        	.append(" ")
        	.append("Bid: ")
        	.append(spread.getBidPostSpread())
        	.append(" ")
        	.append(calculationPostBasis)
        	.append(" ")
        	.append("Offer: ")
        	.append(spread.getOfferPostSpread())
        	.append(" ")
        	.append(calculationPostBasis)
        	.append(" ")
        	.append("}")
        	.append(" ")
        	.append("Preserve Spread:")
        	.append(" ")
        	.append(spread.isSpreadPreserved())
        	.append(" ")
        	.append("]");

        	return sb1.toString();

	    }
	//CHECKSTYLE:ON
}
