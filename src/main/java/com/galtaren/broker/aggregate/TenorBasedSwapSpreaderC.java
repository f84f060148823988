/*
 * Applies tenor spreads to swap price books by choosing one-way or two-sided spread amounts and
 * passing them to the inherited applySpread, once per side. A DISABLED tenor spread type returns
 * the incoming book unchanged. Otherwise both calls fill one new RFSPriceListC.
 */
package com.galtaren.broker.aggregate;

import com.galtaren.broker.model.CalculationBasis;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.price.PriceBook;
import com.galtaren.broker.price.RFSPriceListC;

public class TenorBasedSwapSpreaderC extends SwapPriceSpreaderC{


    public PriceBook spread(PriceBook raw,
                                Product product,
                                TenorSpread spread) {

        Configuration config = product.getConfiguration();
        SpreadType spreadType =  config.getTenorSpreadType();
        if(SpreadType.DISABLED == spreadType) {
            return raw;
        }

        PriceBook cooked = new RFSPriceListC();

        double bidSpread;
        double offerSpread;
        if(isOneWay(raw)) {
            bidSpread = spread.getOneWaySpread();
            offerSpread = spread.getOneWaySpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread. Applying 1-way spreads." +
                    " bidSpread="+bidSpread +
                    ", offerSpread=" + offerSpread);
            }
        }   else  {
            bidSpread = spread.getBidSpread();
            offerSpread = spread.getOfferSpread();
            if(log.isDebugEnabled()) {
                log.debug(this + ".spread. Applying Bid/Offer spreads." +
                    " bidSpread=" + bidSpread +
                    ", offerSpread="+offerSpread);
            }
        }

        // create spreads
        applySpread(product,raw,0.0d,bidSpread,0.0d,0.0d,cooked, true);
        // Same call as for bids, but with offerSpread and the flag false. The other rate arguments
        // stay zero in both calls.
        applySpread(product,raw,0.0d,offerSpread,0.0d,0.0d,cooked, false);

        return cooked;
    }

    /**
     * Always PIPS, whatever configuration is passed.
     */
    public CalculationBasis getCalculationBasis(Configuration c) {
        return CalculationBasis.PIPS;
    }
}
