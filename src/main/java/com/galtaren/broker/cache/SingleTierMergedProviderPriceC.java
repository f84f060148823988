/*
 * Single-tier provider price whose populate keeps the last positive bid and offer when a new
 * tradable quote has no positive rate on a side, so one empty side does not wipe the price. A
 * static PriceFactoryC built on an anonymous pool factory creates these instances and resets them
 * on recycle, and getCacheFactory exposes it for a QuoteCache.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.util.EntityUtil;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;

/**
 * SingleTierMergedProviderPriceC
 *
 * Single tier provider price that keeps the previous bid or offer
 * when the new quote carries no positive rate for that side.
 */
public class SingleTierMergedProviderPriceC extends SingleTierProviderPriceC {

    /**
     * Both make methods ignore their arguments and return a new instance; recycle calls reset,
     * clearing all fields before reuse.
     */
    protected static PriceFactory<ProviderPrice,Quote> pricefactory = new PriceFactoryC(new FilterPoolFactory<ProviderPrice>(){

        /**
         * make
         * @see com.galtaren.broker.cache.FilterPoolFactory#make()
         */
        @Override
        public ProviderPrice make() {
            return new SingleTierMergedProviderPriceC();
        }

        /**
         * recycle
         * @param pooled
         * @see com.galtaren.broker.cache.FilterPoolFactory#recycle(java.lang.Object)
         */
        @Override
        public void recycle(ProviderPrice pooled) {
            pooled.reset();
        }

        /**
         * make
         *
         * @param currencyPair
         * @param filterDefinition - ignored
         * @return ProviderPrice
         *
         * @see com.galtaren.broker.cache.FilterPoolFactory#make(com.galtaren.finance.currency.CurrencyPair, com.galtaren.broker.model.RateFilterDefinition)
         */
        @Override
        public ProviderPrice make(CurrencyPair currencyPair,
                RateFilterDefinition filterDefinition) {
            return make();
        }
    });

    /**
     * getCacheFactory for use in the implementation of QuoteCache
     *
     * @return PriceFactory for ProviderPrice
     */
    public static PriceFactory<ProviderPrice,Quote> getCacheFactory(){
        return pricefactory;
    }

    @Override
    public  synchronized void populate(Quote quote){

        this.organization = quote.getOrganization() ;
        this.quoteID = quote.getGUID() ;
        this.sequenceNo = quote.getSequenceId() ;
        this.ccyPair = quote.getCurrencyPair() ;

        // For a quote that is not tradable, both sides are zeroed and the method returns before
        // the pips factor is read, so the old pips factor remains.
        if(!EntityUtil.getInstance().isTradable(quote)){
            this.bid                = 0.0;
            this.offer              = 0.0;
            return ;
        }

        this.pipsFactor        = quote.getFXRateBasis().getPipsFactor();


        double newBid               = getRate(quote, true);
        // A zero from an inactive first tier keeps the old side, e.g. bid 1.1010 followed by a
        // quote with an inactive bid and offer 1.1015 leaves bid 1.1010 and sets offer 1.1015.
        this.bid                    = (newBid > 0)  ? newBid : this.bid;

        double newOffer             = getRate(quote, false);
        this.offer                  = (newOffer > 0 )  ? newOffer : this.offer;


        if(log.isDebugEnabled()){

            final StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(".populate ");
            sb.append("{quote = ").append(quote.getGUID());
            sb.append("bid = ").append(this.bid);
            sb.append("offer = ").append(this.offer);
            sb.append('}');

            log.debug(sb.toString());

        }

    }

}
