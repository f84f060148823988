package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;

/**
 * This class represents a aggregated position of a currency.
 */
public class CurrencyPositionC implements CurrencyPosition {

    /** the currency */
    private Currency currency;

    /** the payable amount of this currency */
    private double payable;

    /** the receivable amount of this currency */
    private double receivable;

    /** the leverge fator for calcuating the leveraged limit */
    private double leverageFactor;

    /** the net amount of this currency */
    private double netAmount;

    /** the bid price rate of this currency to the limit currency */
    private double bidRate = 1;

    /** the offer price rate of this currency to the limit currency */
    private double offerRate = 1;

    /** the mid price rate of this currency to the limit currency */
    private double midRate = 1;

    /** the boolean value which indicates weather the net amount is calculated depending on
     *  the payable/receivable or it has to be maintained separately. For handling images
     *  this is set to false and the netAmount property is updated independently 
     *  depending on the utilization and release */
    private boolean calculateNetAmount = true;

    /** the boolean value which indicates whether the bid rate (otherwise the offer rate) is used for conversion */
    private boolean bid;

    /** the boolean value which indicates weather current position equal or not to limit currency */
    private boolean baseCurrency;

    /** the precision of the rate */
    private int ratePrecision = 4;

    /**
     * Constructor of CurrencyPosition.
     * @param currency The currency of the aggregated positon.
     */
    public CurrencyPositionC(Currency currency) {
        // Net amount starts in calculating mode, derived from payable and receivable.
        this.currency = currency;
    }

    /**
     * Constructor of CurrencyPosition.
     * @param currency The currency of the aggregated positon.
     * @param calcNetAmt This boolean value indicates whether
     * the net amount is calculated based on payable/receivable or it has to be maintained separately.
     * For handling images calcNetAmt is passed as false.
     */
    public CurrencyPositionC(final Currency currency, final boolean calcNetAmt) {
        this.currency = currency;
        // Pass false to keep the net separately through updateNetAmount instead of deriving it.
        this.calculateNetAmount = calcNetAmt;
    }

    /**
     * Set destination instance based on this instance
     * @params destination destination instance to be set
     */
    public void copy(final CurrencyPosition destination) {
        destination.setCurrency(this.currency);
        destination.setPayable(this.payable);
        destination.setReceivable(this.receivable);
        destination.setCalculateNetAmount(this.calculateNetAmount);
        destination.setLeverageFactor(this.leverageFactor);
        destination.setBaseCurrency(this.baseCurrency);
        // This repeats the leverage factor copy from a few lines above and writes the same value
        // twice.
        destination.setLeverageFactor(this.leverageFactor);
        destination.setBidRate(this.bidRate);
        destination.setOfferRate(this.offerRate);
        destination.setMidRate(this.midRate);
        destination.setBid(this.bid);
        destination.setRatePrecision(this.ratePrecision);

        //we use updateNetAmount so that netAmount is set correctly
        if (!this.calculateNetAmount) {
            // For example, a destination net of 40 becomes 0 after this call and 25 after the next
            // one when this net is 25.
            destination.updateNetAmount(-destination.getNetAmount());
            destination.updateNetAmount(this.netAmount);
        }
    }

    /**
     * Getter of Currency.
     * @return The currency of the aggregated position.
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Sets the currency to this aggreated position.
     * @param currency The currency aggregated in this position.
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Getter of Payable.
     * @return The payable amount of the currency.
     */
    public double getPayable() {
        return payable;
    }

    /**
     * Allows to set the payable amount.
     * @param payable The amont that is payable.
     */
    public void setPayable(double payable) {
        this.payable = payable;
    }

    /**
     * Getter of Receivable.
     * @return The receivable amount of the currency.
     */
    public double getReceivable() {
        return receivable;
    }

    /**
     * Allows to set the receivable amount.
     * @param receivable The amont that is due.
     */
    public void setReceivable(double receivable) {
        this.receivable = receivable;
    }

    /**
     * Getter of LeverageFactor.
     * @return The leverage factor for calcuating the leveraged limit.
     */
    public double getLeverageFactor() {
        return leverageFactor;
    }

    /**
     * Setter of Leverage Factor.
     * @param leverageFactor the leveragefactor for calculating the leveraged limit.
     */
    public void setLeverageFactor(double leverageFactor) {
        this.leverageFactor = leverageFactor;
    }

    /**
     * Returns the net amount value.
     * For handling images this is set externally.
     * @return The net amount of the currency.
     */
    public double getNetAmount() {
        // In calculating mode the payable holds a negative sum, so receivable 100 with payable -30
        // gives a net of 70. The stored netAmount field is ignored in this mode.
        if (isCalculateNetAmount())
            return getReceivable() + getPayable();
        else
            return netAmount;
    }

    /**
     * Updates the netAmount based on the amount passed, when the boolean
     * calculateNetAmount is set as false.
     * @param amt The amount to be added to the netAmount.
     */
    public void updateNetAmount(double amt) {
        // This is a no-op while the net is derived, so callers cannot shift a calculated net this
        // way.
        if (!isCalculateNetAmount())
            netAmount += amt;
    }

    public boolean isCalculateNetAmount() {
        return calculateNetAmount;
    }

    public void setCalculateNetAmount(boolean calculate) {
        this.calculateNetAmount = calculate;
    }

    /**
     * Add an amount to the aggregated position.
     * @param amt The amount to add to the aggregated position.
     */
    public void addAmount(double amt) {
        // The sign of the amount picks the side. Zero goes to the payable branch and leaves both
        // unchanged. The payable therefore accumulates as a negative value.
        if (amt > 0)
            receivable += amt;
        else
            payable += amt;
    }

    /**
     * Removing an amount to the aggregated position.
     * @param amt The amount to remove from the aggregated position.
     */
    public void removeAmount(double amt) {
        // The sign chooses the side the same way as addAmount, so removing an amount with the same
        // sign undoes an earlier add exactly.
        if (amt > 0)
            receivable -= amt;
        else
            payable -= amt;
    }

    /**
     * Returns the leverage net amount based on the leverage factor
     * and the net amount.
     * @return The leveraged net amount of the currency.
     */
    public double getLeverageNetAmount() {
        return getNetAmount() * getLeverageFactor();
    }

    /**
     * Set the bid rate of this currency.
     * @param bid The bid rate.
     */
    public void setBidRate(double bid) {
        bidRate = bid;
    }

    /**
     * Get the bid rate of this currency.
     * @return The bid rate.
     */
    public double getBidRate() {
        return bidRate;
    }

    /**
     * Set the offer rate for this currency.
     * @param offer The offer rate.
     */
    public void setOfferRate(double offer) {
        offerRate = offer;
    }

    /**
     * Get the offer rate of this currency.
     * @return The offer rate.
     */
    public double getOfferRate() {
        return offerRate;
    }

    /**
     * Set the mid rate for this currency.
     * @param mid The mid rate.
     */
    public void setMidRate(double mid) {
        midRate = mid;
    }

    /**
     * Get the mid rate of this currency.
     * @return The mid rate.
     */
    public double getMidRate() {
        return midRate;
    }

    /**
     * checks wheather the bid off is set to true
     * @return boolean value
     */
    public boolean isBid() {
        return bid;
    }

    /**
     * Set the bid boolean value
     * @param bid the bid boolean value.
     */
    public void setBid(boolean bid) {
        this.bid = bid;
    }

    /**
     * Returns the net amount related to the limit currency.
     * @return the net amount in terms of the limit currency.
     */
    public double getLimitCurrencyNetAmount() {
        // The bid flag picks the bid or offer rate. With the default rates of 1 the conversion
        // leaves the amount unchanged, and a rate of zero on the division path yields infinity or
        // NaN, not an exception.
        double rate = (isBid() ? getBidRate() : getOfferRate());

        // When this currency is the base of the rate, the amount is multiplied by it, otherwise
        // divided. For example, a net of 100 at rate 1.25 gives 125 in the first case and 80 in
        // the second.
        if (isBaseCurrency()) {
            return rate * getNetAmount();
        } else {
            return getNetAmount() / rate;
        }
    }

    /**
     * Returns the leverage net amount related to the limit currency.
     * @return the leverage net amount in terms of the limit currency.
     */
    public double getLimitCurrencyLeverageNetAmount() {
        return getLimitCurrencyNetAmount() * getLeverageFactor();
    }

    /**
     * Checks weather the currency is same as the limit currency or not.
     * @return acts as conditional flag.
     */
    public boolean isBaseCurrency() {
        return baseCurrency;
    }

    /**
     * sets the base currency equal to true/false
     * @param baseCurrency set as same or not same .
     */
    public void setBaseCurrency(boolean baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    /**
     * Get the precsion
     * @return the precision for the bid/offer rates
     */
    public int getRatePrecision() {
        return ratePrecision;
    }

    /**
     * Set the precsion
     * @param ratePrecision the precision for the bid/offer rates
     */
    public void setRatePrecision(int ratePrecision) {
        this.ratePrecision = ratePrecision;
    }

    /**
     * Returns the gross amount.
     * @return The gross amount.
     */
    public double getGrossAmount() {
        // The payable is stored negative, so its absolute value is taken before adding. For
        // example, payable -30 and receivable 100 give a gross of 130.
        return Math.abs(payable) + receivable;
    }

    /**
     * This converts the gross amount to the limit currency, using the same bid/offer and
     * base-currency rules as getLimitCurrencyNetAmount.
     */
    public double getGrossLimitCurrencyAmount() {
        double rate = (isBid() ? getBidRate() : getOfferRate());

        if (isBaseCurrency()) {
            return rate * getGrossAmount();
        } else {
            return getGrossAmount() / rate;
        }
    }

    /**
     * Positions match when they have the same currency and their nets differ by less than 0.00001.
     * Rates, leverage and the split between payable and receivable are not compared. A null
     * argument gives false, and a null currency on this position throws.
     */
    public boolean isMatch(CurrencyPosition cp) {
        return ((cp != null)
        && getCurrency().isSameAs(cp.getCurrency())
        && (Math.abs(getNetAmount() - cp.getNetAmount())
        < 1.0E-5));
    }

    /**
     * Returns a string representation of this currency position.
     * @return A string representation of the currency position.
     */
    public String toString() {
        // The initial capacity of 200 only sizes the buffer. The raw netAmount field is printed,
        // not getNetAmount, so it shows 0 in calculating mode unless set while non-calculating.
        return new StringBuilder(200).append("CurrencyPostion: ").append("currency=").append(this.currency).append(",payable=").append(this.payable).append(",receivable=").append(this.receivable).append(",calculateNetAmount=").append(this.calculateNetAmount).append(",netAmount=").append(this.netAmount).append(",leverageFactor=").append(this.leverageFactor).append(",bidRate=").append(this.bidRate).append(",offerRate=").append(this.offerRate).append(",bid=").append(this.bid).append(",baseCurrency=").append(this.baseCurrency).append(",precision=").append(this.ratePrecision).toString();
    }
}
