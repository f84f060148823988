package com.galtaren.broker.cache;

import static org.junit.Assert.assertEquals;

import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;

import java.util.Arrays;

import org.junit.Test;

/**
 * A quote that is not tradable zeroes the merged price, whatever rates it carries.
 */
public class SingleTierMergedProviderPriceTest {

    @Test
    public void nonTradableQuoteWithRatesIsZeroed() {
        FXPrice fxPrice = FXPriceFactory.newFXPrice();
        fxPrice.setBidFXRate(FXFactory.newFXRate());
        fxPrice.setOfferFXRate(FXFactory.newFXRate());
        fxPrice.getBidFXRate().setRate(1.1000);
        fxPrice.getOfferFXRate().setRate(1.1002);
        FXDealingPriceElement element = FXDealingFactory.newFXDealingPriceElement();
        element.setPrice(fxPrice);
        FXLegDealingPrice bid = FXDealingFactory.newFXLegDealingPrice();
        bid.setPriceElement(element);
        bid.setBidOfferMode(DealingPrice.BID_OFFER_MODE_BID);
        FXLegDealingPrice offer = FXDealingFactory.newFXLegDealingPrice();
        offer.setPriceElement(element);
        offer.setBidOfferMode(DealingPrice.BID_OFFER_MODE_OFFER);
        offer.setGroupIndex(1);
        QuoteC quote = new QuoteC() {
            @Override
            public FXRateBasis getFXRateBasis() {
                return new FXRateBasisC();
            }
        };
        quote.setQuotePrices(Arrays.asList(bid, offer));
        QuoteClassificationC indicative = new QuoteClassificationC();
        indicative.setShortName("INDICATIVE");
        quote.setQuoteClassification(indicative);

        ProviderPrice price = SingleTierMergedProviderPriceC.getCacheFactory().newPrice();
        price.populate(quote);
        assertEquals(0.0, price.getBid(), 0.0);
        assertEquals(0.0, price.getOffer(), 0.0);
    }
}
