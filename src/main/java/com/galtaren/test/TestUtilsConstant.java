/*
 * Shared test constants: seven currencies looked up by code and ten currency pairs built from
 * them, all resolved once when the class initializes.
 */
package com.galtaren.test;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;

public class TestUtilsConstant {

    public static final String STANDARDQUOTECONV_NAME = "STDQOTCNV";

    /**
     * Static fields initialize in textual order, so the currencies exist before any pair uses
     * them; the lookups depend on CurrencyFactory's state at that moment, and PTestCaseC's static
     * block calls CurrencyFactory.init.
     */
    public static final Currency EUR = CurrencyFactory.getCurrency("EUR");
    public static final Currency USD = CurrencyFactory.getCurrency("USD");
    public static final Currency CHF = CurrencyFactory.getCurrency("CHF");
    public static final Currency JPY = CurrencyFactory.getCurrency("JPY");
    public static final Currency GBP = CurrencyFactory.getCurrency("GBP");
    public static final Currency KWD = CurrencyFactory.getCurrency("KWD");
    public static final Currency NZD = CurrencyFactory.getCurrency("NZD");

    /**
     * Arguments follow the constant's name, first currency then second, so EURJPY passes EUR and
     * then JPY.
     */
    public static final CurrencyPair EURJPY =
        CurrencyFactory.getCurrencyPair(EUR, JPY);
    public static final CurrencyPair EURUSD =
        CurrencyFactory.getCurrencyPair(EUR, USD);
    public static final CurrencyPair USDJPY =
        CurrencyFactory.getCurrencyPair(USD, JPY);
    public static final CurrencyPair EURGBP =
        CurrencyFactory.getCurrencyPair(EUR, GBP);
    public static final CurrencyPair GBPUSD =
        CurrencyFactory.getCurrencyPair(GBP, USD);
    public static final CurrencyPair CHFJPY =
        CurrencyFactory.getCurrencyPair(CHF, JPY);
    public static final CurrencyPair USDCHF =
        CurrencyFactory.getCurrencyPair(USD, CHF);
    public static final CurrencyPair KWDNZD =
        CurrencyFactory.getCurrencyPair(KWD, NZD);
    public static final CurrencyPair USDKWD =
        CurrencyFactory.getCurrencyPair(USD, KWD);
    public static final CurrencyPair NZDUSD =
        CurrencyFactory.getCurrencyPair(NZD, USD);
}
