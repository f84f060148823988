package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.util.MathUtilC;
import com.galtaren.util.StopWatchC;

/**
 * Holds no per-call state beyond the logger, so the shared instance from getInstance can serve
 * concurrent callers.
 */
public class PriceProvisionCalculatorC {
    private static PriceProvisionCalculatorC _priceProvisionCalculator = new PriceProvisionCalculatorC();
    //=====================Variables==============================================
    private Log log = LogFactory.getLog(getClass());

    /**
     * No args constructor
     */
    public PriceProvisionCalculatorC() {
    }

    public static PriceProvisionCalculatorC getInstance() {
        return _priceProvisionCalculator;
    }


    /**
     * Applies spread to quote with the bid and offer limits
     * @param quote
     * @param priceProvisionParams
     */
    public void  applySpread(Quote quote, PriceProvisionParameters priceProvisionParams)
    {
        StopWatchC watch = null;
        if(LogFactory.isTimingEnabled(this.getClass())){
            watch = LogFactory.getStopWatch(this.getClass());
        }

        if(watch != null){
            watch.start(" Applying spread ");
        }

        // Assumes the quote carries both a "BID" and an "OFFER" leg of FX dealing price type; a
        // missing leg fails here.
        FXLegDealingPrice dpBid = (FXLegDealingPrice) quote.getQuotePrice("BID");
        FXRate bidFXRate = dpBid.getFXRate();

        FXLegDealingPrice dpOffer = (FXLegDealingPrice) quote.getQuotePrice("OFFER");
        FXRate offerFXRate = dpOffer.getFXRate();

        // Limits are rounded up to whole units before capping, e.g. 999.2 becomes 1000.0.
        double bidLimit = Math.ceil(dpBid.getDealtAmount());
        double offerLimit = Math.ceil(dpOffer.getDealtAmount());
        double bidRate = bidFXRate.getSpotRate();
        double offerRate = offerFXRate.getSpotRate();

        if(log.isDebugEnabled())
            log.debug("PriceProvisionCalculatorC.applySpread : Before Spread --> bidLimit : " + bidLimit + " offerLimit : " + offerLimit + " bidRate: " + bidRate + " offerRate: " + offerRate);

        //Applying base spread
        if(!priceProvisionParams.isBaseSpread()) {
            // Bid is lowered and offer raised by their spreads, widening the quote, e.g.
            // 1.2000/1.2002 with 0.0001 each becomes 1.1999/1.2003.
            bidRate = MathUtilC.subtract(bidRate, priceProvisionParams.getBidSpread());
            offerRate = MathUtilC.add(offerRate, priceProvisionParams.getOfferSpread());
        }

        //Applying base limit
        if(!priceProvisionParams.isBaseLimit()) {
            //Bid
            double orgBidLimit =  priceProvisionParams.getDoubleBidLimit(bidLimit);
            // The provisioned limit only ever lowers the limit; a larger provisioned value leaves
            // the quoted amount unchanged.
            if(bidLimit > orgBidLimit) {
                bidLimit = orgBidLimit;
            }

            //Offer
            double orgOfferLimit = priceProvisionParams.getDoubleOfferLimit(offerLimit);
            if(offerLimit > orgOfferLimit) {
              offerLimit = orgOfferLimit;
            }
        }

        if(log.isDebugEnabled())
            log.debug("PriceProvisionCalculatorC.sendUpdate: After Spread --> bidLimit : " + bidLimit + " offerLimit : " + offerLimit + " bidRate: " + bidRate + " offerRate: " + offerRate);

        // Both spot rate and all-in rate are set to the same value, so any forward points on the
        // rate are discarded.
        dpBid.setDealtAmount(bidLimit);
        dpOffer.setDealtAmount(offerLimit);
        bidFXRate.setSpotRate(bidRate);
        bidFXRate.setRate(bidRate);
        offerFXRate.setSpotRate(offerRate);
        offerFXRate.setRate(offerRate);

        // Only when both sides have no limit is the quote marked; one live side leaves it
        // unmarked.
        if(bidLimit <= 0 && offerLimit <= 0)
          quote.putCustomField("QUOTE_STATE","NO_LIMITS");

        if(watch != null){
           watch.stopAndLog();
        }
    }


    /**
     * Applies price provision on the bid and offer rates and limits.
     *
     * @param ccyPair
     * @param conv
     * @param bidLimits
     * @param offerLimits
     * @param priceProvisionParams
     * @param isMultiTier
     */
    public void applyPriceProvision(CurrencyPair ccyPair, FXRateConvention conv, double[][] bidLimits, double[][] offerLimits,
            PriceProvisionParameters priceProvisionParams, boolean isMultiTier)
    {
        boolean isLastTier = false;
        double minusBidLimit = 0;
        int i=0;
        // Walks tiers until one reports it is the last; the counter is declared outside so the
        // tiers after it can be zeroed below.
        for(; i < bidLimits.length; i++) {
            if(isLastTier)break;
            // The last tier's amount is passed as the ceiling for percentage limits on multi-tier
            // prices.
            isLastTier = applyBidPriceProvision(bidLimits.length-1, bidLimits[i], bidLimits[bidLimits.length-1][0], priceProvisionParams,
                    ccyPair, i, minusBidLimit, isMultiTier, conv);
            // For single-tier (cumulative) prices the amounts already given out are summed so the
            // next tier's provisioned limit can be reduced by them.
            if(!isMultiTier) {
                // This adds the tier amount after provisioning, since the call above has already
                // rewritten it.
                minusBidLimit = minusBidLimit + bidLimits[i][0];
            }
        }

        // Tiers beyond the last provisioned one get amount and rate zeroed so they are not quoted.
        for(int j=i; j < bidLimits.length; j++) {
            bidLimits[j][0] = 0.0;
            bidLimits[j][1] = 0.0;
        }

        isLastTier = false;
        double minusOfferLimit = 0;
        for(i=0; i < offerLimits.length; i++) {
            if(isLastTier)break;
            isLastTier = applyOfferPriceProvision(offerLimits.length-1, offerLimits[i], offerLimits[offerLimits.length-1][0], priceProvisionParams,
                                                  ccyPair, i, minusOfferLimit, isMultiTier, conv);
            if(!isMultiTier) {
                minusOfferLimit = minusOfferLimit + offerLimits[i][0];
            }
        }

        for(int j=i; j < offerLimits.length; j++) {
            offerLimits[j][0] = 0.0;
            offerLimits[j][1] = 0.0;
        }
    }


    /**
     * Applicable on a price, this method applies price provision
     * on the bid limits/rates based on the given price provision parameters.
     *
     * @param maxTier
     * @param tierInfo
     * @param maxTierLimit
     * @param priceProvisionParams
     * @param ccyPair
     * @param tier
     * @param minusBidLimit
     * @param isMultiTierOrg
     * @param conv
     * @return boolean
     */
    public boolean applyBidPriceProvision(int maxTier, double []tierInfo, double maxTierLimit, PriceProvisionParameters priceProvisionParams,
                    CurrencyPair ccyPair, int tier, double minusBidLimit, boolean isMultiTierOrg, FXRateConvention conv)
    {
        double tierAmount = tierInfo[0];
        double tierRate = tierInfo[1];
        if(log.isDebugEnabled())
            log.debug(new StringBuffer().append("PriceProvisionCalculatorC.applyBidPriceProvision() maxTier[").append(maxTier).append("], tierRate[")
                                        .append(tierRate).append("], tierAmount[").append(tierAmount).append("], tier[").append(tier).append(']').toString());
        //Generating maxProvisionedTierLimit and isPercentage
        String maxProvisionLimitStr = priceProvisionParams.getBidLimit();
        // A limit string containing "%" is treated as a percentage; a null string is treated as an
        // absolute limit.
        boolean isPercentage = (maxProvisionLimitStr == null ? false : maxProvisionLimitStr.indexOf(PriceProvisionConstants.PERCENTAGE) != -1);
        double maxProvisionedTierLimit = priceProvisionParams.getDoubleBidLimit(tierAmount);

        //In order to calculate how much limit is required, if this is entered by customer
        //then it has to be subtracted by the used amount because it comes as a
        //cumulative quantity
        if(maxProvisionedTierLimit != 0 && !isPercentage) {
            // Absolute limits are cumulative, so the amount used by earlier tiers is removed,
            // floored at 0. Example: limit 5M, earlier tiers 3M, leaves 2M for this tier.
            maxProvisionedTierLimit = maxProvisionedTierLimit - minusBidLimit;
            if(maxProvisionedTierLimit < 0) {
                maxProvisionedTierLimit = 0;
            }
        }

        //Applying the limit
        boolean isLastTier=findMinimumLimit(maxTierLimit,priceProvisionParams,isPercentage,maxProvisionedTierLimit,tierInfo,maxTier,isMultiTierOrg,tier);

        //Applying the base spread
        if(!priceProvisionParams.isBaseSpread() && tierRate != 0) {
            FXRateBasis rateBasis = conv.getFXRateBasis(ccyPair);
            tierRate = tierRate - priceProvisionParams.getBidSpread();
            // Bid rounding uses mode 3 and offer rounding mode 2, so the two sides round in
            // different directions.
            tierRate = MathUtil.round(tierRate, rateBasis.getSpotPrecision(), 3);
        }
        tierInfo[1] = tierRate;
        return isLastTier;
    }

    /**
     * Applicable on a price, this method applies price provision
     * on the Offer limits/rates based on the given price provision parameters
     *
     * @param maxTier
     * @param tierInfo
     * @param maxTierOfferLimit
     * @param priceProvisionParams
     * @param ccyPair
     * @param tier
     * @param minusOfferLimit
     * @param isMultiTierOrg
     * @param conv
     * @return boolean
     */
    public boolean applyOfferPriceProvision(int maxTier, double []tierInfo, double maxTierOfferLimit,
            PriceProvisionParameters priceProvisionParams, CurrencyPair ccyPair, int tier, double minusOfferLimit, boolean isMultiTierOrg, FXRateConvention conv)
    {
        double dealtAmount = tierInfo[0];
        double spotRate = tierInfo[1];
        if(log.isDebugEnabled())
            log.debug(new StringBuffer().append("PriceProvisionCalculatorC.applyOfferPriceProvision() maxTier[").append(maxTier).append("], spotRate[").append(spotRate)
                    .append("], dealtAmount[").append(dealtAmount).append("], tier[").append(tier).append(']').toString());

        //Generating the maxOfferLimit and isPercentage
        String offerLimit = priceProvisionParams.getOfferLimit();
        boolean isPercentage = (offerLimit == null ? false : offerLimit.indexOf(PriceProvisionConstants.PERCENTAGE) != -1);
        double orgLimit = priceProvisionParams.getDoubleOfferLimit(dealtAmount);

        //In order to calculate how much limit is required, if this is entered by customer
        //then it has to be subtracted by the used amount because it comes as a
        //cumulative quantity
        if(orgLimit != 0 && !isPercentage) {
            orgLimit = orgLimit - minusOfferLimit;
            if(orgLimit < 0) {
                orgLimit = 0;
            }
        }

        //Applying the limit
        boolean isLastTier=findMinimumLimit(maxTierOfferLimit,priceProvisionParams,isPercentage,orgLimit,tierInfo,maxTier,isMultiTierOrg,tier);

        //Applying base spread
        if (!priceProvisionParams.isBaseSpread() && spotRate != 0) {
            FXRateBasis rateBasis = conv.getFXRateBasis(ccyPair);
            spotRate = spotRate + priceProvisionParams.getOfferSpread();
            spotRate = MathUtil.round(spotRate, rateBasis.getSpotPrecision(), 2);
        }
        tierInfo[1] = spotRate;

        return isLastTier;
    }

    /**
     * Returns true when the tier has reached the provisioned limit, telling the caller to stop and
     * zero the remaining tiers.
     */
    private boolean findMinimumLimit(double maxTierAmount,PriceProvisionParameters priceProvisionParams,
                                     boolean percentage,double maxProvisionedTierLimit,double []tierInfo,int maxTier,boolean isMultiTierOrg,int tier)
    {
        boolean lastTier=false;

        if(!priceProvisionParams.isBaseLimit()) {
            //apply override limit type logic if customer limit is being used if the limit is less than the bucket we use the
            //customer order amount
            boolean overrideLimit = priceProvisionParams.isOverrideLimitType();
            if(overrideLimit){
              if(percentage){
                 // With override and a percentage limit the tier always takes the provisioned
                 // amount and never ends the walk.
                 tierInfo[0] = maxProvisionedTierLimit;
              }else{
                 if(tierInfo[0] >= maxProvisionedTierLimit){
                    tierInfo[0] = maxProvisionedTierLimit;
                    lastTier = true;
                 }else if( tier == maxTier){
                    tierInfo[0] = maxProvisionedTierLimit;
                    lastTier = true;
                 }
              }
            }else{ //normal logic here
              if(percentage) {
                // Single-tier prices are only capped; multi-tier prices are capped by the top tier
                // amount and stop once the limit reaches it.
                if(!isMultiTierOrg) {
                    if(maxProvisionedTierLimit < tierInfo[0]) {
                        tierInfo[0] = maxProvisionedTierLimit;
                    }
                } else {
                    if( maxProvisionedTierLimit < maxTierAmount) {
                        tierInfo[0] = maxProvisionedTierLimit;
                    } else {
                        tierInfo[0] = maxTierAmount;
                        lastTier = true;
                    }
                }
              } else if(tierInfo[0] >= maxProvisionedTierLimit) {
                  tierInfo[0] = maxProvisionedTierLimit;
                  lastTier = true;
              }
            }
        }
        return lastTier;
    }

    /**
     * This method rounds the rate and returns the formatted rate as string
     * according to the given rate basis and regardless of pair points.
     * @param rate Value to be rounded and formatted
     * @param rateBasis RateBasis containing spot precision and rounding type
     * @return A String comprising of the rounded and formatted value
     */
    public String getFormattedRate(double rate, FXRateBasis rateBasis)
    {
        int spotPrecision = rateBasis.getSpotPrecision();

        //Rounding the rate
        rate = round(rate, spotPrecision,  rateBasis.getRoundingType());

        //Formatting the rate
        String rateStr = String.valueOf(rate);
        // The buffer starts from Double.valueOf output, so very large or small values may be in
        // exponent form and get padded oddly.
        StringBuffer buffer = new StringBuffer(rateStr);

        //In mid rate the spot precision does not gets applied as such, hence rounded to *.xxxxxxx
        //So always round the rate and then append
        int spotDecimals = 0;
        int decimalIndex = rateStr.indexOf('.');
        if(decimalIndex != -1) {
            // Counts digits after the point, e.g. "1.25" has 2, so with precision 4 two zeros are
            // appended giving "1.2500".
            spotDecimals = (rateStr.substring(decimalIndex).length()-1);
        } else {
            //Always put trailing decimal even if precision is zero
            if(spotPrecision != 0) {
                buffer.append('.');
            }
        }

        //Append any balance zero's in the decimal
        for(int i=spotDecimals; i < spotPrecision; i++) {
            buffer.append('0');
        }
        return buffer.toString();
    }

    /**
     * Rounds a double to the given scale and using the given rounding mecahanism.
     * @param x Value to be rounded
     * @param precision The number of digits to the right of the decimal point
     * @param roundingMode The rounding mode code (0 to 7); other values leave the value unchanged.
     * @return The rounded double
     */
    public double round(double x, int precision, int roundingMode)
    {
        return round(x, Math.pow(10, -precision), roundingMode);
    }

    public double round(double x, double precision, int roundingMode)
    {
        int sign = (x < 0 ? -1 : +1);
        // The scale is floored, e.g. precision 4 gives 0.0001 and scale 10000; casts to long
        // truncate towards zero in every mode.
        double scale = Math.floor(1/(precision));
        switch(roundingMode){
        case 0:
            // Mode 0 leaves exact values alone and otherwise moves one unit away from zero, e.g.
            // 1.23401 at scale 10000 gives 1.2341.
            return (((long) (x * scale)) == (x * scale)) ? x: ((long) (x * scale + sign)) / scale;
        case 1:
            return ((long) (x * scale)) / scale;
        case 2:
            return ((long) (x * scale + 0.5)) / scale;
        case 3:
            // Mode 3 subtracts half a unit before rounding up, so for positive values it rounds
            // half down, e.g. 1.23455 gives 1.2345.
            return Math.ceil(x * scale - 0.5) / scale;
        case 4:
            return ((long) (x * scale + 0.5*sign)) / scale;
        case 5:
            // Mode 5 truncates when the fraction is at most one half, so exact halves round
            // towards zero.
            double xx = Math.abs(x * scale -((long) (x * scale)));
            if (xx <= .5)
                return ((long) (x * scale)) / scale;
            return ((long) (x * scale + (0.5 * sign))) / scale;
        case 6:
            // Mode 6 uses Math.rint, which rounds exact halves to the even neighbour.
            return Math.rint(x * scale) / scale;
        case 7:
            return x;
        default:
            return x;
        }
    }
}
