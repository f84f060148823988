/*
 * Holds the bid and offer spreads, limits and flags that configure one price provision, and turns
 * the stored limits into usable numbers. setBidLimit and setOfferLimit pass their text through
 * formatAmt, which removes commas and turns blank input or a zero percentage into "100%".
 * getBidLimit and getOfferLimit return a percentage unchanged and convert an absolute amount into
 * baseCcy, using a market data set shared by all instances. getDoubleBidLimit and
 * getDoubleOfferLimit then resolve either form against an amount the caller supplies. The matching
 * limit currency must be set before an absolute limit is read, because the conversion calls equals
 * on it.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.util.MathUtilC;

/**
 * Implementation of the parameter object for the PriceProvision
 *
 */
public class PriceProvisionParametersC implements PriceProvisionParameters {
 
    /**
     * Spreads are plain stored values; nothing in this class applies or checks them.
     */
    private double bidSpread;

    private double offerSpread;

    /**
     * Holds the limit as normalised by formatAmt: either a percentage such as "25%" or an absolute
     * amount without commas. It stays null only until setBidLimit is first called.
     */
    private String bidLimit;

    private String offerLimit;

    /**
     * Defaults to true; isBaseSpread ignores it whenever preTrade is false.
     */
    private boolean isBaseSpread = true;

    private boolean isBaselimit = true;

    private static final String ZERO = "0";

    /**
     * Currency in which an absolute bidLimit is expressed; getBidLimit converts from it into
     * baseCcy.
     */
    private Currency bidLimitCcy;

    private Currency offerLimitCcy;

    /**
     * Target currency for limit conversion; a limit whose currency equals it is returned without
     * conversion.
     */
    private Currency baseCcy;

    private String liquidityProvider;

    private boolean overrideLimitType;
    
    /**
     * Defaults to true; switching it off makes isBaseSpread report true.
     */
    private boolean preTrade = true;

    private static final String HUNDRED_PERCENT = "100%";
    
    
    /**
     * Read once by name when the class is initialised and shared by every instance; it supplies
     * the spot rates used by getLimitAmountInBase.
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


    
    /**
     * @return the bidSpread
     */
    public double getBidSpread() {
        return bidSpread;
    }


    
    /**
     * @param bidSpread the bidSpread to set
     */
    public void setBidSpread(double bidSpread) {
        this.bidSpread = bidSpread;
    }


    
    /**
     * @return the offerSpread
     */
    public double getOfferSpread() {
        return offerSpread;
    }


    
    /**
     * @param offerSpread the offerSpread to set
     */
    public void setOfferSpread(double offerSpread) {
        this.offerSpread = offerSpread;
    }


    
    /**
     * @return the bidLimit
     */
    public String getBidLimit() {
    	// A null field means no limit was ever set, and it is reported as "100%". Percentages pass
    	// through unchanged. Absolute amounts are converted into baseCcy; for example, a stored
    	// "1000000" whose bidLimitCcy equals baseCcy comes back as "1000000".
    	if (bidLimit==null){return HUNDRED_PERCENT;}
    	if(bidLimit.indexOf("%")!=-1)return bidLimit;
    	
        return getLimitAmountInBase(bidLimit, bidLimitCcy);
    }


    
    /**
     * @param bidLimit the bidLimit to set
     */
    public void setBidLimit(String bidLimit) {
    		// Normalises the text before storing it, so the field never holds commas, blanks or a
    		// zero percentage.
    		this.bidLimit = formatAmt(bidLimit);
    }


    
    /**
     * @return the offerLimit
     */
    public String getOfferLimit() {
    	// Follows the same rules as getBidLimit, using offerLimitCcy for the conversion.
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

    	// Outside pre-trade the spread is always treated as base, whatever setBaseSpread stored.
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
        // An absolute limit, already in the base currency, is returned as is and bidLim is
        // ignored. A percentage is applied to bidLim; for example, "25%" with bidLim 2000000 gives
        // 500000.
        return calculate(getBidLimit(), bidLim);
    }


    public double getDoubleOfferLimit(double offerLim) {
        // Mirrors getDoubleBidLimit, using the offer limit and offerLim.
        return calculate(getOfferLimit(), offerLim);
    }


    public String toString() {
        // Prints the stored limit strings as normalised, not the base-currency values that the
        // getters return.
        return new StringBuffer().append("PriceProvisionParametersC{" +
                                         " bidSpread='").append(bidSpread).append("',"
                                         + " offerSpread='").append(offerSpread).append("',"
                                         + " bidLimit='").append(bidLimit).append("',"
                                         + " offerLimit='").append(offerLimit).append("',"
                                         + " isBaseSpread='").append(isBaseSpread).append("',"
                                         + " isBaseLimit='").append(isBaselimit).append("',"
                                         + " bidLimitCcy=").append(bidLimitCcy).append(
               ","
                                               + " offerLimitCcy=").append(offerLimitCcy).append(
               ","
                                                     + " baseCcy=").append(baseCcy).append(
               ","
                                                           + " liquidityProvider='").append(liquidityProvider).append(
               "',"
                                                                 + " overrideLimitType=").append(overrideLimitType).append(
               ","
                                                                       + " isPreTrade=").append(isPreTrade()).append('}').toString();
    }


    /**
     * Null or blank input gives "100%" and every comma is removed. A percentage whose number
     * parses to zero also gives "100%". For example, "1,250,000" becomes "1250000", "0%" becomes
     * "100%" and "15%" stays "15%". Text before the percent sign must parse as a double, otherwise
     * Double.parseDouble throws NumberFormatException; text without a percent sign is not parsed
     * here.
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

        // Copies the text between commas and appends the empty replacement each time, so every
        // comma vanishes while the other characters keep their order.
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
 
        // Only the part before the first percent sign is parsed, so "0.0%" also counts as zero.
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

        // When the currencies are the same no rate is needed, and the original string is returned
        // unchanged.
        if (limitCcy.equals(baseCcy)) return amountStr;

        double amount = Double.parseDouble(amountStr);

        // A zero amount returns "0" without touching market data.
        if (amount == 0) return ZERO;

        // Finds the spot conversion element from limitCcy to baseCcy and lets its rate convert the
        // amount given in limitCcy. String.valueOf then renders the result, for example
        // "1250000.0", or "1.25E7" from ten million up; calculate parses both forms back.
        double convertedAmount = staticMds.findSpotConversionMarketDataElement(limitCcy, baseCcy, true).getFXRate()
                .getAmount(amount, limitCcy);

        return String.valueOf(convertedAmount);
    }


    /**
     * Blank text gives 0.0, an absolute amount is parsed and returned, and a percentage multiplies
     * newVal by percent/100 through MathUtilC.multiply.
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

	@Override
	public void setPreTrade(boolean value) {
		// Changing this flag changes the result of isBaseSpread and appears in toString.
		this.preTrade=value;
		
	}


	@Override
	public boolean isPreTrade() {

		return this.preTrade;
	}

}
