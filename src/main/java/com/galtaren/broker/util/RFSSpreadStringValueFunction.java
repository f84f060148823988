/*
 * Turns a Spread into one line of text for display or logging. The pre-trade part shows the
 * enabled flag and the bid, offer and one-way spreads, each followed by the calculation basis. The
 * post-trade part shows the same values with the post-trade basis, then the preserve-spread flag.
 * The output looks like "[ Pre-Trade { Enabled: true Bid: <bid> <basis> ... } Post-Trade { ... }
 * Preserve Spread: false ]". A null input gives "Not Defined".
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.util.StringValueFunction;

public class RFSSpreadStringValueFunction implements StringValueFunction {

	private Configuration configuration = null;
	
	public RFSSpreadStringValueFunction(Configuration config) {
		configuration = config;
	}
	
	public String getString( Object o ) 
	{
		// Any non-Spread argument throws ClassCastException. Null passes the cast and is handled
		// next.
		Spread    spread = (Spread)o;
		
		if ( spread == null ) {
			return "Not Defined";
		}
		
		// Both bases must be non-null, because toString() is called on each.
		String    calculationPostBasis = spread.getCalculationPostBasis().toString();
		String    calculationBasis     = spread.getCalculationBasis().toString();
		// Shows "Enabled: true" only for the BIDOFFER type. Any other type, including null, shows
		// false.
		String    spreadType           = ( spread.getType() == SpreadType.BIDOFFER ) ? "Enabled: true" : "Enabled: false";
		String    spreadPostType       = ( spread.getTypePost() == SpreadType.BIDOFFER ) ? "Enabled: true" : "Enabled: false";
	
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(" ");
		sb.append("Pre-Trade {").append(" ");
		sb.append(spreadType).append(" ");
		sb.append("Bid: ").append(spread.getBidSpread()).append(" ").append(calculationBasis).append(" ");
		sb.append("Offer: ").append(spread.getOfferSpread()).append(" ").append(calculationBasis).append(" ");
		sb.append("1Way: ").append(spread.getOneWaySpread()).append(" ").append(calculationBasis).append(" ");
		sb.append("} Post-Trade {").append(" ");
		sb.append(spreadPostType).append(" ");
		sb.append("Bid: ").append(spread.getBidPostSpread()).append(" ").append(calculationPostBasis).append(" ");
		sb.append("Offer: ").append(spread.getOfferPostSpread()).append(" ").append(calculationPostBasis).append(" ");
		sb.append("1Way: ").append(spread.getOneWayPostSpread()).append(" ").append(calculationPostBasis).append(" ");
		sb.append("}").append(" ");
		sb.append("Preserve Spread:").append(" ").append(spread.isSpreadPreserved()).append(" ");
		sb.append("]");
		return sb.toString();
	}	
}
