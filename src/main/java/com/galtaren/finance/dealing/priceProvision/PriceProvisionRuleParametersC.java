/*
 * Carries the settings for one price provision rule (spread tiers, bid and offer limits,
 * currencies, liquidity provider and flags) and resolves the stored limits to numbers. setBidLimit
 * and setOfferLimit store text through formatAmt, which strips commas and turns blank input or a
 * zero percentage into "100%". The limit getters pass percentages through and convert absolute
 * amounts from their limit currency into baseCcy, using spot rates from a market data set shared
 * by the class. getDoubleBidLimit and getDoubleOfferLimit then apply a percentage to an amount the
 * caller supplies, or return the absolute value. The matching limit currency must be set before an
 * absolute limit is read, because the conversion calls equals on it.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.util.MathUtilC;

import java.util.Collection;

/**
 * Implementation of the parameter object for the PriceProvisionRule
 *
 */
public class PriceProvisionRuleParametersC implements PriceProvisionRuleParameters {
    
    /**
     * Kept by reference: setSpreadTiers stores the caller's collection, and getSpreadTiers returns
     * that same object with no copy.
     */
    private Collection<SpreadTier> spreadTiers;

    private String bidLimit;

    private String offerLimit;

    private boolean isBaseSpread = true;

    private boolean isBaselimit = true;

    private static final String ZERO = "0";

    private Currency bidLimitCcy;

    private Currency offerLimitCcy;

    private Currency baseCcy;

    private String liquidityProvider;

    private boolean overrideLimitType;

    /**
     * Off unless setAllowSpreadImprovement turns it on; in this class only its getter reads it.
     */
    private boolean isAllowSpreadImprovement = false; //by default

    /**
     * A plain stored number, 0.0 until set; this class neither scales nor checks it.
     */
    private double giveBackPercent;
    
    private boolean preTrade = true;

    private static final String HUNDRED_PERCENT = "100%";
    
    
    /**
     * FX market data set read by name once when the class is initialised and shared by all
     * instances; getLimitAmountInBase takes every cross-currency rate from it.
     */
    private static FXMarketDataSet staticMds=(FXMarketDataSet) new ReadNamedEntityC().execute(FXMarketDataSet.class, "MAINStaticFXMDS");

    

    
    /**
     * @return Returns the bidLimitCcy.
     */
    public Currency getBidLimitCcy() {
        return bidLimitCcy;
    }

    
    /**
     * @param bidLimitCcy The bidLimitCcy to set.
     */
    public void setBidLimitCcy(Currency bidLimitCcy) {
        this.bidLimitCcy = bidLimitCcy;
    }

    
    /**
     * @return Returns the offerLimitCcy.
     */
    public Currency getOfferLimitCcy() {
        return offerLimitCcy;
    }

    
    /**
     * @param offerLimitCcy The offerLimitCcy to set.
     */
    public void setOfferLimitCcy(Currency offerLimitCcy) {
        this.offerLimitCcy = offerLimitCcy;
    }

    
    /**
     * @return Returns the baseCcy.
     */
    public Currency getBaseCcy() {
        return baseCcy;
    }

    
    /**
     * @param baseCcy The baseCcy to set.
     */
    public void setBaseCcy(Currency baseCcy) {
        this.baseCcy = baseCcy;
    }

    
    /**
     * @return Returns the liquidityProvider.
     */
    public String getLiquidityProvider() {
        return liquidityProvider;
    }

    
    /**
     * @param liquidityProvider The liquidityProvider to set.
     */
    public void setLiquidityProvider(String liquidityProvider) {
        this.liquidityProvider = liquidityProvider;
    }

    public Collection<SpreadTier> getSpreadTiers() {
        return this.spreadTiers;
    }
    
    public void setSpreadTiers(Collection<SpreadTier> spreadTiers) {
        this.spreadTiers = spreadTiers;
    }

    /**
     * @return the bidLimit
     */
    public String getBidLimit() {
    	// An unset limit reports "100%". A percentage such as "40%" is returned as stored, and
    	// anything else is treated as an amount in bidLimitCcy and converted into baseCcy.
    	if (bidLimit==null){return HUNDRED_PERCENT;}
    	if(bidLimit.indexOf("%")!=-1)return bidLimit;
    	
        return getLimitAmountInBase(bidLimit, bidLimitCcy);
    }


    
    /**
     * @param bidLimit the bidLimit to set
     */
    public void setBidLimit(String bidLimit) {
    		// formatAmt never returns null, so after any call here getBidLimit no longer takes its
    		// null branch.
    		this.bidLimit = formatAmt(bidLimit);
    }


    
    /**
     * @return the offerLimit
     */
    public String getOfferLimit() {
    	if (offerLimit==null){return HUNDRED_PERCENT;}
    	if(offerLimit.indexOf("%")!=-1)return offerLimit;
        return getLimitAmountInBase(offerLimit, offerLimitCcy);
    }


    
    /**
     * @param offerLimit the offerLimit to set
     */
    public void setOfferLimit(String offerLimit) {
    		this.offerLimit = formatAmt(offerLimit);
    }


    
    /**
     * @return the isBaseSpread
     */
    public boolean isBaseSpread() {

    	// When not pre-trade, base spread is forced on regardless of the stored flag.
    	if(!this.isPreTrade())
    		return true;
    	
    	return isBaseSpread;
    }


    
    /**
     * @param isBaseSpread the isBaseSpread to set
     */
    public void setBaseSpread(boolean isBaseSpread) {
        this.isBaseSpread = isBaseSpread;
    }


    
    /**
     * @return the isBaselimit
     */
    public boolean isBaseLimit() {
        return isBaselimit;
    }


    
    /**
     * @param isBaselimit the isBaselimit to set
     */
    public void setBaseLimit(boolean isBaselimit) {
        this.isBaselimit = isBaselimit;
    }


    public double getDoubleBidLimit(double bidLim) {
        // For a stored "40%" and bidLim 1500000 this gives 600000. For an absolute limit the
        // converted amount is returned and bidLim is not used.
        return calculate(getBidLimit(), bidLim);
    }


    public double getDoubleOfferLimit(double offerLim) {
        return calculate(getOfferLimit(), offerLim);
    }


    public String toString() {
        // Shows the limits in their normalised stored form rather than as converted values, and
        // reads isPreTrade through its accessor. The spread improvement and give-back settings are
        // not included.
        return new StringBuilder(500)
                .append("PriceProvisionParametersC{ spreadTiers='").append(spreadTiers).
                append("', bidLimit='").append(bidLimit).
                append("', offerLimit='").append(offerLimit).
                append("', isBaseSpread='").append(isBaseSpread).
                append("', isBaseLimit='").append(isBaselimit).
                append("', bidLimitCcy=").append(bidLimitCcy).
                append(", offerLimitCcy=").append(offerLimitCcy).
                append(", baseCcy=").append(baseCcy).
                append(", liquidityProvider='").append(liquidityProvider).
                append("', overrideLimitType=").append(overrideLimitType).
                append(", isPreTrade=").append(isPreTrade()).
                append("}").toString();
    }


    /**
     * Example traces: "2,500,000" loses both commas and becomes "2500000"; "  " is blank and
     * becomes "100%"; "0%" parses to 0 and becomes "100%"; "12.5%" is kept. A non-numeric prefix
     * before the percent sign makes Double.parseDouble throw NumberFormatException.
     */
    private String formatAmt(String aInput) {

        if ((aInput==null) || (aInput.trim().length() == 0)) {
            return HUNDRED_PERCENT;
        }

        String amountStr;

        String aOldPattern = ",";

        String aNewPattern = "";

        int startIdx = 0;

        int idxOld = 0;

        // Rebuilds the input piece by piece, putting the empty pattern in place of each comma.
        StringBuffer result = new StringBuffer();

        // loop for each occurrence of the old pattern

        while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
            // grab part before occurrence of the old pattern

            result.append(aInput.substring(startIdx, idxOld));

            // add new pattern aNewPattern

            result.append(aNewPattern);

            // advance startIdx past old pattern

            startIdx = idxOld + aOldPattern.length();
        }

        // append rest of the String

        result.append(aInput.substring(startIdx));

        amountStr = result.toString();
 
        if (amountStr.indexOf("%") != -1) {
            double percent = Double.parseDouble(amountStr.substring(0, amountStr.indexOf("%")));
 
            if (percent == 0) return HUNDRED_PERCENT;
        }

        return amountStr;
    }


    /**
     * return amount of a input based on base currency
     */
    private String getLimitAmountInBase(String amountStr, Currency limitCcy) {

        // Equal currencies return the text untouched, skipping both the parsing and the rate
        // lookup.
        if (limitCcy.equals(baseCcy)) return amountStr;

        double amount = Double.parseDouble(amountStr);

        // A zero amount needs no rate and gives "0".
        if (amount == 0) return ZERO;

        // Converts through the spot element from limitCcy to baseCcy. The double is turned back
        // into text because the getter returns a String, and calculate later parses it again.
        double convertedAmount = staticMds.findSpotConversionMarketDataElement(limitCcy, baseCcy, true).getFXRate()
                .getAmount(amount, limitCcy);

        return String.valueOf(convertedAmount);
    }


    /**
     * Blank text gives 0.0, and text without a percent sign is an absolute amount. Otherwise the
     * number before the sign, divided by 100, multiplies newVal.
     */
    private double calculate(String orgVal, double newVal) {

        if (orgVal == null || orgVal.trim().length() == 0) {
            return 0.0;
        }
 
        if (orgVal.indexOf("%") == -1) {
            // then it's an absolute value
            return Double.parseDouble(orgVal);
        }
 
        double percent = Double.parseDouble(orgVal.substring(0, orgVal.indexOf("%")));

        return MathUtilC.multiply(newVal, percent / 100);
    }


    public void setOverrideLimitType(boolean overrideLimit) {
        this.overrideLimitType = overrideLimit;
    }


    public boolean isOverrideLimitType() {
        return overrideLimitType;
    }


    public boolean isAllowSpreadImprovement() {
        return isAllowSpreadImprovement;
    }


    public void setAllowSpreadImprovement(boolean allowSpreadImprovement) {
        isAllowSpreadImprovement = allowSpreadImprovement;
    }


    public double getGiveBackPercent() {
        return giveBackPercent;
    }


    public void setGiveBackPercent(double giveBackPercent) {
        this.giveBackPercent = giveBackPercent;
    }

	@Override
	public void setPreTrade(boolean value) {
		// This flag is also read by toString and isBaseSpread.
		this.preTrade=value;
		
	}


	@Override
	public boolean isPreTrade() {

		return this.preTrade;
	}

}
