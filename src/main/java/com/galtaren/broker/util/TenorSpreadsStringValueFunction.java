/*
 * Formats a collection of TenorSpread objects as one bracketed line of text, giving each tenor's
 * pre-trade and post-trade bid, offer and one-way spreads, each followed by a basis label. The
 * labels start as the constructor's values. When the first element has a positive object ID, they
 * are replaced by the configuration's tenor swap bases if not outright, or its outright bases
 * otherwise. Null or empty input gives a fixed placeholder instead.
 */
package com.galtaren.broker.util;

import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.util.StringValueFunction;

import java.util.Collection;

public class TenorSpreadsStringValueFunction implements StringValueFunction {

    private String preSpreadBasis = "Pips";
    private String postSpreadBasis = "Pips";
    private boolean isOutright = true;
    private Configuration config = null;

    public TenorSpreadsStringValueFunction(Configuration config, 
    	boolean isOutright, String preSpreadBasis, String postSpreadBasis) {
        this.preSpreadBasis = preSpreadBasis;
        this.postSpreadBasis = postSpreadBasis;
        this.isOutright = isOutright;
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public String getString(Object o) {
        // Null is checked before the cast, so only a non-null argument is cast to Collection.
        if(null == o || ((Collection)o).size() == 0)
        	return "[ Not Defined ]";
    	
        StringBuilder sb = new StringBuilder(200);
        sb.append('[');
        Collection<TenorSpread> tmpTenorSpreads = (Collection)o;
        String tmpPostSpreadBasis = postSpreadBasis;
        String tmpPreSpreadBasis = preSpreadBasis;
        if (null != tmpTenorSpreads && tmpTenorSpreads.size() > 0) {
        	// The first element in iteration order decides the labels for every entry. An object
        	// ID of zero or less keeps the constructor's labels, and only this branch reads
        	// config.
        	TenorSpread spread = (TenorSpread)tmpTenorSpreads.toArray()[0];
        	if (spread.getObjectID() > 0) {
        		if (!isOutright) {
        			tmpPostSpreadBasis = this.config.getPostCalculationBasisTenorSwap().toString();
        			tmpPreSpreadBasis = this.config.getCalculationBasisTenorSwap().toString();
        		}
        		else {
        			tmpPostSpreadBasis = this.config.getPostCalculationBasisTenorOTR().toString();
        			tmpPreSpreadBasis = this.config.getCalculationBasisTenorOTR().toString();        			
        		}
        	}
        }
        
        for (TenorSpread ts : tmpTenorSpreads) {

            sb.append("{ Tenor: ");

            // Each entry renders as "{ Tenor: <tenor> Pre-Trade (Bid: <bid> <basis>,Offer:
            // ...,1-Way:...) Post-Trade (...) } ", so entries run together separated only by that
            // trailing space.
            sb.append(ts.getTenor()).append(" ").append("Pre-Trade ").
                append("(Bid: ").append(ts.getBidSpread()).append(" ").append(tmpPreSpreadBasis).
                append(",Offer: ").append(ts.getOfferSpread()).append(" ").append(tmpPreSpreadBasis).
                append(",1-Way:").append(ts.getOneWaySpread()).append(" ").append(tmpPreSpreadBasis).
                append(") Post-Trade (Bid: ").append(ts.getPostBidSpread()).append(" ").append(tmpPostSpreadBasis).
                append(",Offer: ").append(ts.getPostOfferSpread()).append(" ").append(tmpPostSpreadBasis).
                append(",1-Way:").append(ts.getPostOneWaySpread()).append(" ").append(tmpPostSpreadBasis).
                append(") } ");
        }

        sb.append("] ");
        return sb.toString();
    }
}
