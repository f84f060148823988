/*
 * Declares a per-currency position made of several parts. It holds payable and receivable amounts,
 * a net amount that can be calculated or updated directly, and a leverage factor with its
 * leveraged net amount. It also holds bid, offer and mid rates with a rate precision, plus gross
 * and limit-currency amounts.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;

public interface CurrencyPosition {
    public void copy(CurrencyPosition ccyPosition);

    public Currency getCurrency();

    public void setCurrency(Currency currency);

    public double getPayable();

    public void setPayable(double payable);

    public double getReceivable();

    public void setReceivable(double receivable);

    public double getLeverageFactor();

    public void setLeverageFactor(double leverageFactor);

    public double getNetAmount();

    public void updateNetAmount(double netAmount);

    public boolean isCalculateNetAmount();

    public void setCalculateNetAmount(boolean calculateNetAmount);

    /**
     * Amounts are added and removed one at a time through these two methods, separately from the
     * payable and receivable setters.
     */
    public void addAmount(double amount);

    public void  removeAmount(double amount);

    public double getLeverageNetAmount();

    public double getBidRate();

    public void setBidRate(double bidRate);

    public double getOfferRate();

    public void setOfferRate(double offerRate);

    public double getMidRate();

    public void setMidRate(double rate);

    public boolean isBid();

    public void setBid(boolean bid);

    public boolean isBaseCurrency();

    public void setBaseCurrency(boolean baseCurrency);

    public double getLimitCurrencyNetAmount();

    public double getLimitCurrencyLeverageNetAmount();

    public int getRatePrecision();

    public void setRatePrecision(int ratePrecision);

    public double getGrossAmount();

    public double getGrossLimitCurrencyAmount();

    public boolean isMatch(CurrencyPosition position);
}
