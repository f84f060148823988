package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.financialEventParameters.PriceableEventParameters;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * Payment parameters of an FX leg: the two currencies, their amounts, direction, rates and dates.
 */
public interface FXPaymentParameters extends PriceableEventParameters {

    public Currency getCurrency1();

    public void setCurrency1(Currency currency1);

    public Currency getCurrency2();

    public void setCurrency2(Currency currency2);

    /**
     * get the FX rate
     */
    public FXRate getFXRate();
    public void setFXRate(FXRate fxRate);

    /**
     * get the FX cover rate
     */
    public FXCoverRate getFXCoverRate();
    public void setFXCoverRate(FXCoverRate fxCoverRate);

    /**
     * get the value date of the trade
     */
    public IdcDate getValueDate();
    public void setValueDate(IdcDate valueDate);

    /**
     * get the value date period of the trade
     */
    public DatePeriod getValueDatePeriod();
    public void setValueDatePeriod(DatePeriod valueDatePeriod);


    /**
     * get the settlement date rule
     */
    public FXSettlementDateRule getFXSettlementDateRule();
    public void setFXSettlementDateRule(FXSettlementDateRule settlementDateRule);

    /**
     * Is the user buying currency1
     */
    public boolean isBuyingCurrency1();
    /**
     * The parameter name says base currency, but this sets the currency1 buying flag read by
     * isBuyingCurrency1. Payment event direction depends on this flag.
     */
    public void setBuyingCurrency1(boolean buyingBaseCurrency);

    /**
     * is the dealt currency currency1
     */
    public boolean isDealtCurrency1();
    public void setDealtCurrency1(boolean dealtCurrency1);

    /**
     * get the currency1 amount of the trade
     */
    public double getCurrency1Amount();
    /**
     * The builder copies this amount unchanged into the currency1 payment event.
     */
    public void setCurrency1Amount(double currency1Amount);

    /**
     * get the currency2 amount of the trade
     */
    public double getCurrency2Amount();
    public void setCurrency2Amount(double currency2Amount);

    /**
     * the value date for currency1
     */
    public IdcDate getCurrency1ValueDate();
    public void setCurrency1ValueDate(IdcDate currency1ValueDate);

    /**
     * the value date for currency2
     */
    public IdcDate getCurrency2ValueDate();
    public void setCurrency2ValueDate(IdcDate currency2ValueDate);

    /**
     * gets the buy cun in a given side
     */
    public Currency getBuyingCurrency(String side);

    /**
     * gets the sell cun in a given side
     */
    public Currency getSellingCurrency(String side);

    /**
     * gets the buy cun amount in a given side
     */
    public double getBuyingAmount(String side);

    /**
     * gets the sell cun amount in a given side
     */
    public double getSellingAmount(String side);

    /**
     * gets the BaseCurrency amount
     */
    public double getBaseCurrencyAmount();

    /**
     * sets the base currency amount
     * @param baseCurrencyAmount
     */
    public void setBaseCurrencyAmount(double baseCurrencyAmount);

    /**
     * gets the variable currency amount
     */
    public double getVariableCurrencyAmount();

    /**
     * gets the variable currency market amount
     */
    public double getVariableCurrencyMarketAmount();
    /**
     * sets the variable currency amount
     * @param variableCurrencyAmount
     */
    public void setVariableCurrencyAmount(double variableCurrencyAmount);

    /**
     * getters and setters for Tenor
     */
    public Tenor getTenor();
    public void setTenor(Tenor tenor);

    /**
     * getters and setters for spot date
     */
    public IdcDate getSpotDate();
    public void setSpotDate(IdcDate spotDate);


    public Currency getCptyDealtCurrency();

    /**
     * @param cptyDealtCurrency
     */
    public void setCptyDealtCurrency(Currency cptyDealtCurrency);
    /**
     * cpty is buying baseCurrency
     */
    public boolean isCptyBuyBaseCurrency();

    /**
     * cpty is buying baseCurrency
     */
    public void setCptyBuyBaseCurrency(boolean cptyBuyBaseCurrency);

    /**
     * get the FX cover rates for cpty
     */
    public STPFXCoverRate getCptyFXCoverRate();
    /**
     * The setter accepts an FXCoverRate while the getter returns the STPFXCoverRate subtype, so
     * implementations must reconcile the two types.
     */
    public void setCptyFXCoverRate(FXCoverRate fxCoverRatesForCpty);

    /**
     * Not the same as isBuyingCurrency1: this refers to the base currency of the rate, which may
     * be either currency1 or currency2.
     */
    public boolean isBuyingBaseCurrency();

    /**
     * provider price as accepted by the client
     */
    public double getAcceptedProviderPrice();

    /**
     * provider price as accepted by the client
     */
    public void setAcceptedProviderPrice(double acceptedProviderPrice);

    /**
     * forward points as accepted by the client
     */
    public double getAcceptedForwardPoints();

    /**
     * forward points as accepted by the client
     */
    public void setAcceptedForwardPoints(double acceptedForwardPoints);

    /**
     * is the buying currency1 within the STP trade
     */
    public boolean isBuyingCurrency1STP();


    public IdcDate getFixingDate();

    public void setFixingDate(IdcDate fixingDate);

    public Tenor getFixingTenor();

    public void setFixingTenor(Tenor fixingTenor);

    /**
     * If the FXRate under the PaymentParameters is modified. This will return true
     */
    public boolean isRateModified();

    /**
     * For STP payments this holds the flag for buyingCur1.
     * @param aBoolean
     */
    public void setBuyingCurrency1STP(boolean aBoolean);

    public void setVariableCurrencyMarketAmount(double variableCurrencyMarketAmount);

    /**
     * the FX mid rate
     */
    public void setFXMidRate(FXRate midRate);
    /**
     * The mid rate has general FXRate type here. The STP variant below is typed as FXMidRate.
     */
    public FXRate getFXMidRate();
    /**
     * returns FXMidRate for STP Trades
     */
    public FXMidRate getFXMidRateSTP();

    /**
     * sets FXMidRate for STP Trades
     * has more precision than normal FX rates
     */
    public void setFXMidRateSTP(FXMidRate midRate);

    public Currency getDealtCurrency();

    public double getDealtAmount();

    public boolean isBuyingDealtCurrency();



}
