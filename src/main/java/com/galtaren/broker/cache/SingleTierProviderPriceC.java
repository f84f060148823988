/*
 * Provider price that fills itself from the first tier of a quote only when EntityUtil reports the
 * quote as tradable, and otherwise zeroes bid and offer. Instances come from a static
 * PriceFactoryC wrapping an anonymous pool factory, exposed by getCacheFactory for use by a
 * QuoteCache. The protected constructor sends other code through that factory. getPriceView hands
 * out a fixed snapshot, so readers see one consistent set of values while later quotes update this
 * object.
 */
package com.galtaren.broker.cache;

import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.util.EntityUtil;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;

public class SingleTierProviderPriceC  extends ProviderPriceC {

    /**
     * make returns a new SingleTierProviderPriceC whatever pair and definition are passed; recycle
     * calls reset so a reused instance starts empty.
     */
    protected static PriceFactory<ProviderPrice,Quote> pricefactory =
        new PriceFactoryC(new FilterPoolFactory<ProviderPrice>(){

        /**
         * make
         * @see com.galtaren.broker.cache.FilterPoolFactory#make()
         */
        @Override
        public ProviderPrice make() {
            return new SingleTierProviderPriceC();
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
     * Use PriceFactory.
     */
    protected SingleTierProviderPriceC() {
    }



    /**
     * populate
     */
    @Override
    public synchronized void populate(Quote quote){

        // Identity and sequence are updated even for quotes that are not tradable, so getQuoteID
        // and getSequenceNo follow the latest quote in both cases.
        EntityUtil util = EntityUtil.getInstance();
        this.organization = quote.getOrganization() ;
        this.quoteID      = quote.getGUID() ;
        this.sequenceNo   = quote.getSequenceId() ;
        this.ccyPair      = quote.getCurrencyPair() ;

        // When the quote is not tradable, both sides become 0.0 and the pips factor keeps its
        // previous value, as the method returns before reading it.
        if(!util.isTradable(quote)){
            this.bid                = 0.0;
            this.offer              = 0.0;
            return ;
        }

        this.pipsFactor           = getPipsFactor(quote) ;
        // Unlike the merged subclass, an inactive first tier sets that side to 0.0 rather than
        // keeping the previous rate.
        this.bid                  = getRate(quote, true);
        this.offer                = getRate(quote, false);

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


    /**
     * Get Price View
     * @return PriceView
     */
    @Override
    public synchronized PriceView getPriceView(){
        // Synchronized like populate, so the five values are copied from a single update and
        // cannot mix fields of two quotes; the returned object keeps them and never reads this
        // instance again.
        return new PriceView() {

            private double              b          = bid;
            private double              o          = offer ;
            private boolean             m          = isOffmarket ;
            private boolean             t          = isTurnedOff ;
            private String              q          = quoteID ;


            /**
             * getBid
             * @return double
             */
            @Override
            public double getBid() {
                return this.b;
            }

            /**
             * getOffer
             * @return double
             */
            @Override
            public double getOffer() {
                return this.o;
            }

            /**
             * isOffmarket
             * @return boolean
             */
            @Override
            public boolean isOffmarket() {
                return this.m;
            }

            /**
             * getQuoteID
             * @return String
             */
            @Override
            public String getQuoteID() {
                return this.q;
            }


            /**
             * isTurnedOff
             * @return boolean
             */
            @Override
            public boolean isTurnedOff() {
                return this.t;
            }
        };
    }

    /**
     * getCacheFactory for use in the implementation of QuoteCache
     *
     * @return PriceFactory for ProviderPrice
     */
    public static PriceFactory<ProviderPrice,Quote> getCacheFactory(){
        return pricefactory;
    }

}
