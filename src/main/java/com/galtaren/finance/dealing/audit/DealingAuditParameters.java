/*
 * Names the domain-level audit parameters for dealing events, such as request, quote, trade, leg,
 * currencies, notionals, rates, tenors, states and value dates, on top of the inherited generic
 * slot keys. Facades map these names onto numbered slots; FXLegAuditEventFacadeC, for instance,
 * sends TRADE_LEG to ENTITY8 and BASE_NOTIONAL to DOUBLE1. Because the constants are plain
 * strings, two constants with equal text act as one key.
 */
package com.galtaren.finance.dealing.audit;

public interface DealingAuditParameters extends AuditEventParameters {
   public static final String REQUEST = "request";
   public static final String QUOTE = "quote";
   public static final String TRADE = "trade";
   /**
    * Mapped to ENTITY8 by FXLegAuditEventFacadeC, which is also the slot getFXLeg reads the leg
    * back from.
    */
   public static final String TRADE_LEG = "tradeLeg";
   public static final String REQUEST_ORGANIZATION = "requestOrganization";

   public static final String QUOTE_ORGANIZATION = "quoteOrganization";

   public static final String REQUEST_LEGAL_ENTITY = "requestLegalEntity";

   public static final String QUOTE_LEGAL_ENTITY = "quoteLegalEntity";

   public static final String REQUEST_EXTERNAL_ID = "requestExternalId";

   public static final String QUOTE_EXTERNAL_ID = "quoteExternalId";

   public static final String TRADE_DATE = "tradeDate";

   /**
    * BASE_NOTIONAL and VARIABLE_NOTIONAL map to DOUBLE1 and DOUBLE2 in the FX leg facade, which
    * fills them from the payment's base and variable currency amounts.
    */
   public static final String BASE_NOTIONAL = "baseNotional";

   public static final String VARIABLE_NOTIONAL = "variableNotional";

   /**
    * SPOT_RATE and SPOTRATE both hold spotRate, so either constant finds the same fieldMappings
    * entry. The FX leg facade maps it to DOUBLE3.
    */
   public static final String SPOT_RATE = "spotRate";

   /**
    * Has the same text as FORWARDPOINTS. The FX leg facade maps this key to DOUBLE5.
    */
   public static final String FORWARD_POINTS = "forwardPoints";

   public static final String COVER_RATE = "coverRate";

   /**
    * The six side-rate keys map in order to DOUBLE7 through DOUBLE12 in the FX leg facade: base
    * spot, rate and forward points, then variable spot, rate and forward points.
    */
   public static final String BASE_CURRENCY_SPOT_RATE = "baseCurrencySpotRate";

   public static final String BASE_CURRENCY_RATE = "baseCurrencyRate";

   public static final String BASE_CURRENCY_FORWARD_POINTS = "baseCurrencyForwardPoints";

   public static final String VARIABLE_CURRENCY_SPOT_RATE = "variableCurrencySpotRate";

   public static final String VARIABLE_CURRENCY_RATE = "variableCurrencyRate";

   public static final String VARIABLE_CURRENCY_FORWARD_POINTS = "variableCurrencyForwardPoints";

   /**
    * Mapped to STRING2. The FX leg facade stores the short name of the leg's classification there.
    */
   public static final String LEG_CLASSIFICATION = "legClassification";
   
   /**
    * BASE_CURRENCY and VARIABLE_CURRENCY map to ENTITY9 and ENTITY10, which hold the currencies'
    * registered objects.
    */
   public static final String BASE_CURRENCY = "baseCurrency";

   
   public static final String VARIABLE_CURRENCY = "variableCurrency";

   public static final String DEALT_CURRENCY = "dealtCurrency";

   public static final String SETTLED_CURRENCY = "settledCurrency";

   public static final String LEGAL_ENTITY = "legalEntity";

   public static final String COUNTERPARTY = "counterparty";

   public static final String LEGAL_ENTITY_LONG_NAME = "legalEntityLongName";

   public static final String TENOR = "tenor";

   public static final String FAR_TENOR = "farTenor";

   public static final String REQUEST_STATE = "requestState";

   public static final String QUOTE_STATE = "quoteState";

   public static final String TRANSACTION_ID = "transactionID";

   public static final String LE_MODE = "legalEntityMode";

   public static final String DEALT_NOTIONAL = "dealtNotional";

   public static final String SETTLED_NOTIONAL = "settledNotional";

   public static final String SPOT_BIDRATE = "spotBidRate";

   public static final String SPOT_OFFERRATE = "spotOfferRate";

   public static final String BIDRATE = "bidRate";

   public static final String OFFERRATE = "offerRate";

   public static final String BIDRATE_FORWARDPOINTS = "bidRateForwardPoints";

   public static final String OFFERRATE_FORWARDPOINTS = "offerRateForwardPoints";

   public static final String FAR_BIDRATE = "farBidRate";

   public static final String FAR_OFFERRATE = "farOfferRate";

   public static final String FAR_BIDRATE_FORWARDPOINTS = "farBidRateForwardPoints";

   public static final String FAR_OFFERRATE_FORWARDPOINTS = "farOfferRateForwardPoints";

   public static final String REQUEST_EXPIRY = "requestExpiryTime";

   /**
    * Mapped to DATETIME2 by the FX leg facade, which holds the payment value date converted with
    * toIdcDateTime.
    */
   public static final String VALUE_DATE = "valueDate";

   public static final String FAR_VALUE_DATE = "farValueDate";

   public static final String SPOTRATE = "spotRate";

   public static final String RATE = "rate";

   public static final String FORWARDPOINTS = "forwardPoints";

   public static final String FAR_RATE = "farRate";

   public static final String FAR_RATE_FORWARDPOINTS = "farRateForwardPoints";

   public static final String CURRENCY1 = "currency1";

   public static final String CURRENCY2 = "currency2";

   public static final String CURRENCY1_AMOUNT = "currency1Amount";

   public static final String CURRENCY2_AMOUNT = "currency2Amount";

   public static final String FARLEG_CURRENCY1 = "farLegCurrency1";

   public static final String FARLEG_CURRENCY2 = "farLegCurrency2";

   public static final String FARLEG_CURRENCY1_AMOUNT = "farLegCurrency1Amount";

   public static final String FARLEG_CURRENCY2_AMOUNT = "farLegCurrency2Amount";

   /**
    * Upper-case keys, unlike the camelCase parameter names above. None of their texts equals any
    * of those names, so they cannot collide with them in one map.
    */
   public static final String BUY_KEY = "BUY";
   public static final String SELL_KEY = "SELL";
   public static final String REQUEST_KEY = "REQUEST";
   public static final String QUOTE_KEY = "QUOTE";
   public static final String TRADE_KEY = "TRADE";
}
