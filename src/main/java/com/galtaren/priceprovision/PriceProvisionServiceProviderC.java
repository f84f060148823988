/*
 * Sizes the amounts in FX quote tiers against layered bilateral credit, through one shared
 * instance. subscribe registers a customer, provider, currency pair and value date in the
 * subscription cache. It then builds one child limit per credit relation between the two and links
 * each child to its parent limit and to the cached provision values. provisionQuote reads those
 * values back, splits the quote's prices into per-tier bid and offer amounts, and spreads each
 * child's credit over the tiers. It runs regeneration and provision rules on copies, stores the
 * quote's and the provisioned tier amounts in the values, and fetches bilateral credit. The trade
 * operations and unSubscribe return null.
 */
package com.galtaren.priceprovision;

import com.galtaren.broker.model.Stream;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.CreditLimitSubscriptionManagerC;
import com.galtaren.finance.creditLimit.CreditRelationship;
import com.galtaren.finance.creditLimit.CreditUtilizationManagerC;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceProvision.PriceProvisionServiceC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationServiceC;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Trade;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.workflow.dealing.DealingLimit;

import java.util.Arrays;
import java.util.Collection;

public class PriceProvisionServiceProviderC
        implements PriceProvisionService {

    /**
     * Shared subscription state: subscribe adds keys and child limits here, and provisionQuote
     * reads the same ProvisionValues back. Note that getProvisionValues and addSubscription take
     * their customer, provider, date and pair arguments in different orders.
     */
    protected SubscriptionCache cache = new SubscriptionCacheProvider();

    private boolean multiTier;

    /**
     * Built eagerly and returned by getInstance, so every caller of getInstance shares one cache.
     */
    private static final PriceProvisionServiceProviderC instance = new PriceProvisionServiceProviderC();

    /**
     * Returns null for every trade, as do AcceptTrade, undoTrade, updateTrade and unSubscribe;
     * callers get no workflow message or quote back.
     */
    public WorkflowMessage acceptTrade(Trade trade){return null;}

    public static PriceProvisionServiceProviderC getInstance() {
        return instance;
    }

    @Override
    public WorkflowMessage AcceptTrade(Trade acceptedTrade) {
        return null;

    }

    /**
     * Reads the cached values, extracts per-tier amounts from the quote and spreads credit over
     * the tiers. It then runs regeneration on copies of the tier amounts and records the quote's
     * tiers for a new quote and the regenerated copies as provisioned. Last come provision rules,
     * a second regeneration pass keyed by the quote's organization, the bilateral credit fetch and
     * the minimum-limit calculation.
     */
    @Override
    public void provisionQuote(final Quote quote, LegalEntity customerLe,
                               CurrencyPair ccyPair, IdcDate valueDatet, LegalEntity providerLe, final FXRateConvention fxRateConvention, boolean isMultiMlTier) {

        final ProvisionValues values = cache.getProvisionValues(customerLe, ccyPair,
                valueDatet, providerLe);
        LimitsHolder temp =  extractLimits(quote, isMultiMlTier);
        qualifyCreditForQuote(temp, values);
        // Copies of the quote's tier limits, which regeneration adjusts in place.
        double[] bidLimits = temp.getBidInfo()[0].clone();
        double[] offerLimits = temp.getOfferInfo()[0].clone();

        // The first regeneration pass is keyed by the provider's organization and the customer's
        // trading party for it, and is given only the cloned arrays, not the tier arrays held in
        // temp.
        new PriceRegenerationServiceC().applyPriceRegenerationRules(providerLe.getOrganization(), customerLe.getTradingParty(
                providerLe.getOrganization()), ccyPair.toString(), bidLimits, offerLimits, isMultiMlTier);
        // for new quote
        if (values.getQuotebidLimits()==null || values.getQuotebidLimits()[0] ==0){
            // Entered when no quote limits are stored yet or the first stored tier is 0. The
            // second setter call replaces the zero-filled array, so the stored quote limits become
            // the extracted tier array itself.
            values.setQuotebidLimits(new double[temp.getBidInfo()[0].length ]);
            values.setQuotebidLimits(temp.getBidInfo()[0]);
        }
        if (values.getQuoteOfferLimits()==null || values.getQuoteOfferLimits()[0] ==0){
            values.setQuoteOfferLimits(new double[temp.getOfferInfo()[0].length ]);
            values.setQuoteOfferLimits(temp.getOfferInfo()[0]);
        }
        // The provisioned limits take the regenerated copies; these are the same arrays later
        // handed to the second regeneration pass.
        values.setProvisionedBidLimits(bidLimits);
        values.setProvisionedOfferLimits(offerLimits);


        // These arrays have zero rows, and a Java array's length is fixed, so the rules call
        // cannot add rows and the price loops in calculateMinLimit have nothing to visit.
        double[][] priceBidLimits = {};
        double[][] priceOfferLimits = {};
        new PriceProvisionServiceC().applyPriceProvisionRules(quote.getOrganization(), customerLe.getOrganization(),
                ccyPair, priceBidLimits, priceOfferLimits, fxRateConvention, isMultiMlTier);
        // The second pass uses the quote's organization instead of the provider's and works on the
        // same bidLimits and offerLimits arrays as the first pass.
        new PriceRegenerationServiceC().applyPriceRegenerationRules(quote.getOrganization(), customerLe.getTradingParty(
                quote.getOrganization()), ccyPair.toString(), bidLimits, offerLimits, isMultiMlTier);

        //get our bilateral credit
        DealingLimit defaultLimits =  CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(providerLe,customerLe,valueDatet, ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), true);
        // This credit fetch puts the provider first and passes true, unlike the customer-first
        // calls with false in subscribe and qualifyCreditForQuote.
        double bidLimit = defaultLimits.getBidLimit();
        double offerLimit = defaultLimits.getOfferLimit();
        calculateMinLimit(priceBidLimits, priceOfferLimits, bidLimits, offerLimits, bidLimit, offerLimit);

    }


    /**
     * For each child limit whose parent minimum is reached by the quote's bid or offer total,
     * spreads that relation's available limit over the first three tiers. Example: available bid
     * 5M with tiers 1M, 2M and 3M gives 1M, 2M and 2M. A side with fewer tiers gets only as many.
     */
    private boolean qualifyCreditForQuote(LimitsHolder limits,  ProvisionValues values) {

        // The result arrays are sized by the quote's tier counts and reused for every child limit,
        // so each pass overwrites the one before. Only the first three slots are ever written; any
        // later tiers stay 0. Both sides read element [0][0], so a quote with no bid or no offer
        // tiers throws ArrayIndexOutOfBoundsException.
        boolean recalc = false;
        double bidLimit = limits.getBidLimit();
        double offerLimit = limits.getOfferLimit();
        double returnBidLimits [] = new double[limits.getBidInfo()[0].length];
        double returnOfferLimits [] = new double[limits.getOfferInfo()[0].length];
        for (CreditDealingLimit dealingLimit : values.getCreditDealingLimits()) {
            // Every child must have a parent; the minimum comes from the nearest ancestor flagged
            // as parent.
            double minLimit = dealingLimit.getParentDealingLimit().getMinLimit();
            // A child is skipped only when both quote totals fall below the minimum. Example: with
            // a minimum of 1M, a bid total of 3M and an offer total of 0.5M, the child is still
            // processed.
            if (bidLimit < minLimit && offerLimit < minLimit) {
                continue;
            }

            // Credit is fetched for each child with that child's own customer, provider, date and
            // currencies.
            DealingLimit limit = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(dealingLimit.getCustomerLE(),dealingLimit.getProviderLE(),dealingLimit.getValueDate(), dealingLimit.getBaseCurrency(), dealingLimit.getVarCurrency(), false);

            double offLimit = limit.getOfferLimit();
            double bidLimit1 = limit.getBidLimit();

            // spread the available limit over the quote's tiers
            if (bidLimit1 > limits.getBidInfo()[0][0]){
                // The third tier takes the whole remainder with no cap. Example: available 7M
                // against tiers of 1M, 2M and 1M gives 1M, 2M and 4M.
                double remainder = bidLimit1 - limits.getBidInfo()[0][0];
                returnBidLimits[0]= limits.getBidInfo()[0][0];
                // The length checks stop quotes with one or two tiers from writing past the end of
                // the array.
                if (returnBidLimits.length > 1 && remainder > limits.getBidInfo()[0][1]){
                    returnBidLimits[1]= limits.getBidInfo()[0][1];
                    double remainder1 = remainder - limits.getBidInfo()[0][1];
                    if (returnBidLimits.length > 2) returnBidLimits[2]= remainder1;
                }else if (returnBidLimits.length > 1){
                    returnBidLimits[1]= remainder;
                }

            }else{
                // Available credit at or below the first tier fills only that tier. Example: 0.5M
                // against a 1M first tier gives 0.5M, 0 and 0.
                returnBidLimits[0]= bidLimit1;
                Arrays.fill(returnBidLimits, 1, Math.min(3, returnBidLimits.length), 0.0);
            }

            // The offer side repeats the bid logic with the offer tiers and the relation's
            // available offer credit.
            if (offLimit > limits.getOfferInfo()[0][0]){
                double remainder = offLimit- limits.getOfferInfo()[0][0];
                returnOfferLimits[0]= limits.getOfferInfo()[0][0];
                if (returnOfferLimits.length > 1 && remainder > limits.getOfferInfo()[0][1]){
                    returnOfferLimits[1]= limits.getOfferInfo()[0][1];
                    double remainder1 = remainder - limits.getOfferInfo()[0][1];
                    if (returnOfferLimits.length > 2) returnOfferLimits[2]= remainder1;
                }else if (returnOfferLimits.length > 1){
                    returnOfferLimits[1]= remainder;
                }

            }else{
                returnOfferLimits[0]= offLimit;
                Arrays.fill(returnOfferLimits, 1, Math.min(3, returnOfferLimits.length), 0.0);

            }
        }

        return recalc;
    }

    /**
     * Each loop assigns rather than accumulates, so every result comes from the last element
     * visited. When bid tiers exist, the bid result is the smaller of the last tier and bidLimit:
     * tiers of 1M and 3M against 2M give 1M, then 2M. With no tiers it keeps the price-loop value,
     * and with neither it stays 0. The bid result goes in index 0 and the offer result in index 1.
     */
    private double[] calculateMinLimit(double[][] priceBidLimits, double[][] priceOfferLimits, double[] bidLimits, double[] offerLimits, double bidLimit, double offerLimit) {
        double minBidLimit = 0;
        double minOfferLimit = 0;
        double[] minLimits = new double[2];
        for (double[] priceBidLimit:priceBidLimits ){
            for (double aPriceBidLimit:priceBidLimit ){
                // minBidLimit is larger value between price bid limit vs bidlimit
                minBidLimit = aPriceBidLimit > bidLimit? aPriceBidLimit : bidLimit;
            }
        }
        for (double[] priceOfferLimit:priceOfferLimits ){
            for (double aPriceOfferLimit:priceOfferLimit ){
                minOfferLimit = aPriceOfferLimit > offerLimit? aPriceOfferLimit : offerLimit;
            }
        }
        for (double bidLimit1:bidLimits ){
                minBidLimit = bidLimit1 > bidLimit? bidLimit : bidLimit1;
        }
        for (double offerLimit1:offerLimits ){
            minOfferLimit = offerLimit1 > offerLimit? offerLimit : offerLimit1;
        }

        minLimits[0]=minBidLimit;
        minLimits[1]=minOfferLimit;
        return minLimits;

    }

    /**
     * Arrays.equals compares element by element. A null stored array never matches here, because
     * the extracted tier arrays are never null.
     */
    private boolean validateQuoteLimits(final ProvisionValues values, LimitsHolder limitsHolder) {

        double[] bidLimits = values.getQuotebidLimits();
        double[] offerLimits = values.getQuoteOfferLimits();
        return Arrays.equals(limitsHolder.getBidInfo()[0], bidLimits) && Arrays.equals(limitsHolder.getOfferInfo()[0], offerLimits);
    }

    /**
     * Registers the combination, then builds one child CreditDealingLimit for each credit relation
     * between customer and provider and links it under its parent limit and into the cached
     * values. Each call creates new children, so subscribing the same combination twice gives the
     * parent a second set.
     */
    @Override
    public void subscribe(PriceProvisionCallback callback, IdcDate idcDate, LegalEntity customerLe, LegalEntity providerLe, com.galtaren.finance.currency.CurrencyPair cp, FXRateConvention conv) {

        //Add generic subscrition
        cache.addSubscription(idcDate,customerLe,providerLe,cp);
        ProvisionValues values = cache.getProvisionValues(customerLe,cp,idcDate,providerLe);
        //Get our limit
        CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(customerLe,providerLe,idcDate,cp.getBaseCurrency(), cp.getVariableCurrency(), false);
        //get the underlying credit relations
        Collection<CreditRelationship> relationShips = CreditLimitSubscriptionManagerC.getInstance().getCreditRelationsBetween2Les(customerLe,providerLe);
        for (CreditRelationship relation:relationShips)
        {
            // The relation's counterparty is treated as the lower tier and its credit provider as
            // the upper tier; both feed the credit lookup and the parent search.
            LegalEntity lowerTierLE = relation.getCreditCounterparty().getLegalEntity();
            LegalEntity upperTierLE = relation.getCreditProviderLe();

            //Get the limit for this relation
            DealingLimit upperLimits = CreditUtilizationManagerC.getInstance().getAvailableBaseCurrencyBilateralCreditLimit(lowerTierLE,upperTierLE,idcDate,cp.getBaseCurrency(), cp.getVariableCurrency(), false);
            //get the parent limit for this relation
            CreditDealingLimit parent = PriceProvisionUtil.getParentCreditDealingLimit(lowerTierLE,upperTierLE,idcDate);
            //For the entire customer Tree build our data structure
            CreditDealingLimit healthLimit = new CreditDealingLimit();
            // The parent from PriceProvisionUtil must be non-null, because its limit currency is
            // read and the child is added to it.
            healthLimit.setCustomerLe(lowerTierLE);
            healthLimit.setProviderLe(upperTierLE);
            // Children are never flagged as parent, so their getMinLimit always delegates to the
            // parent set here.
            healthLimit.setParent(Boolean.FALSE);
            healthLimit.setParentDealingLimit(parent);
            healthLimit.setValueDate(idcDate);
            healthLimit.setLimitCurrency(healthLimit.getParentDealingLimit().getLimitCurrency());
            healthLimit.setBaseCurrency(cp.getBaseCurrency());
            healthLimit.setVarCurrency(cp.getVariableCurrency());



                healthLimit.setOfferLimit(upperLimits.getOfferLimit());
                    healthLimit.setBidLimit(upperLimits.getBidLimit());

                    healthLimit.setParentProvisionValue(values);

            healthLimit.setParentDealingLimit(parent);
            // Linking both ways lets the parent's minimum reach the child and lets provisionQuote
            // find the child through the values.
            parent.addCreditDealingLimit(healthLimit);
            values.addCreditDealingLimit(healthLimit);

        }
    }

    @Override
    public WorkflowMessage undoTrade(Trade acceptTrade) {
        return null;
    }

    @Override
    public Quote unSubscribe(Stream dealingStream, IdcDate valueDate,
                             Organization user, LegalEntity customerLe, CurrencyPair ccyPair) {

        return null;
    }

    @Override
    public WorkflowMessage updateTrade(Trade acceptTrade) {
        return null;
    }

    /**
     * Splits the quote's prices into bid tiers (group index 0) and offer tiers (any other index),
     * placed by getTier. In multi-tier mode the dealt amounts are cumulative and become increments
     * by subtracting the running total: 1M, 3M and 6M turn into 1M, 2M and 3M, with a total of 6M.
     * An amount below the running total gives 0. Otherwise each amount is used as it is, and the
     * total is their sum.
     */
    private LimitsHolder extractLimits(Quote quote, boolean isMultiTier) {
        // Measure limits
        int size = quote.getQuotePrices().size();
        double[] bids = new double[size];
        double[] offers = new double[size];

        int tier;
        int bidTierSize = 0;
        int offerTierSize = 0;
        double bidLimit = 0;
        double offerLimit = 0;
        double[] bidPrices = new double[size];
        double[] offerPrices = new double[size];
        FXLegDealingPrice fxDp;
        double dealtAmt;

        Collection quotePrices = quote.getQuotePrices();

        for (int i = 0; i < quotePrices.size(); i++) {
            // The collection is converted to an array on every pass, so the index order relies on
            // the collection iterating the same way each time. The multi-tier subtraction also
            // relies on tiers arriving in ascending order.
            fxDp = (FXLegDealingPrice) quotePrices.toArray()[i];
            dealtAmt = fxDp.getDealtAmount();
            if (fxDp.getGroupIndex() == 0) {
                //bid
                if (isMultiTier) {
                    if (dealtAmt >= bidLimit) {
                        dealtAmt = dealtAmt - bidLimit;
                    } else {
                        dealtAmt = 0;
                    }
                }
                bidLimit += dealtAmt;
                tier = getTier(fxDp, true);
                // Tier numbers must be below the total price count. The copy further down keeps
                // only the first bid-count slots, so tiers are expected to be numbered 0, 1, 2 and
                // so on without gaps. The price rows keep the full price count.
                bids[tier] = dealtAmt;
                bidTierSize++;
                bidPrices[tier] = ((FXDealingPriceElement) fxDp.getPriceElement()).getFXPrice().getBidFXRate().getSpotRate();


            } else {
                if (isMultiTier) {
                    if (dealtAmt >= offerLimit) {
                        dealtAmt = dealtAmt - offerLimit;
                    } else {
                        dealtAmt = 0;
                    }
                }
                offerLimit += dealtAmt;
                tier = getTier(fxDp, false);
                offers[tier] = dealtAmt;
                offerPrices[tier] = ((FXDealingPriceElement) fxDp.getPriceElement()).getFXPrice().getOfferFXRate().getSpotRate();
                offerTierSize++;


            }
        }
        double[] bidLimits = new double[bidTierSize];
        double[] offerLimits = new double[offerTierSize];

        System.arraycopy(bids, 0, bidLimits, 0, bidTierSize);
        System.arraycopy(offers, 0, offerLimits, 0, offerTierSize);


        double[][] result = new double[2][];
        // Two rows: row 0 holds the tier amounts, row 1 the spot prices by tier.
        double[][] bidInfo = new double[2][];
        double[][] offerInfo = new double[2][];
        bidInfo[0]= bidLimits;
        bidInfo[1]= bidPrices;
        offerInfo[0]= offerLimits;
        offerInfo[1]= offerPrices;
        result[0] = bidLimits;
        result[1] = offerLimits;

        return new LimitsHolder(bidInfo, offerInfo, bidLimit, offerLimit);
    }




    /**
     * Carries the two-row tier arrays and the bid and offer totals from extractLimits; the
     * constructor stores the arrays as given.
     */
    private class LimitsHolder {

        double bidInfo[][];
        double offerInfo[][];
        double bidLimit;
        double offerLimit;

        public double getBidLimit() {
            return bidLimit;
        }

        public double getOfferLimit() {
            return offerLimit;
        }

        public LimitsHolder(double bidInfo[][], double offerInfo[][] ,double bidLimit,
                            double offerLimit) {

            this.bidLimit = bidLimit;
            this.offerLimit = offerLimit;
            this.bidInfo = bidInfo;
            this.offerInfo = offerInfo;


        }

        public double[][] getBidInfo() {
            return bidInfo;
        }

        public double[][] getOfferInfo() {
            return offerInfo;
        }
    }



    /**
     * A name of exactly BID or OFFER maps to tier 0. Otherwise the digits after the prefix give
     * the tier, so BID2 is tier 2, and any other suffix throws NumberFormatException.
     */
    private int getTier(FXLegDealingPrice dp, boolean isBid) {
        int tier = 0;
        String dpName = dp.getName();
        if (isBid) {
            if (!dpName.equals("BID")) {
                tier = Integer.parseInt(dpName.substring("BID".length()));
            }
        } else {
            if (!dpName.equals("OFFER")) {
                tier = Integer.parseInt(dpName.substring("OFFER".length()));
            }
        }
        return tier;
    }



    /**
     * Writes the provisioned tier amounts back onto the quote's prices, reversing extractLimits.
     * In multi-tier mode each price gets the running sum, so 1M, 2M and 3M become 1M, 3M and 6M;
     * otherwise each price gets its own tier amount. Tier numbers must be valid indexes into the
     * provisioned arrays.
     */
    private void applyLimits(Quote quote, ProvisionValues values, boolean multiTier) {


        Collection quotePrices = quote.getQuotePrices();

        int tier;
        FXLegDealingPrice fxDp;
        double[] bidLimits = values.getProvisionedBidLimits();
        double[] offerLimits = values.getProvisionedOfferLimits();
        double bidLimit = 0;
        double offerLimit = 0;

        for (int i = 0; i < quotePrices.size(); i++) {
            fxDp = (FXLegDealingPrice) quotePrices.toArray()[i];

            if (fxDp.getGroupIndex() == 0) {
                tier = getTier(fxDp, true);
                double tierLimit = bidLimits[tier];
                bidLimit += tierLimit;
                fxDp.setDealtAmount(multiTier ? bidLimit : tierLimit);
            } else {
                tier = getTier(fxDp, false);
                double tierLimit = offerLimits[tier];
                offerLimit += tierLimit;
                fxDp.setDealtAmount(multiTier ? offerLimit : tierLimit);
            }
        }
    }
}
