/*
 * Holds the fixed strings for trade creation: upper case flag values, and lower camel case keys
 * that name trade fields for retrieval and detail entry, grouped by the section comments. It
 * declares no methods, so its only content is the constants, which Java makes public, static and
 * final and which any implementing class can use without qualifying them. Each key and flag value
 * has different text, so no two constants can be mixed up by comparing their values.
 */
package com.galtaren.finance.trade;

public interface TradeCreationKeys {

    // Flags //
    public static final String FLAG_YES = "YES";
    /**
     * YES and NO form the only yes/no pair; like every flag value here they are upper case, so
     * none can equal one of the lower camel case keys below.
     */
    public static final String FLAG_NO = "NO";

    public static final String FLAG_BUY = "BUY";
    /**
     * BUY and SELL form one pair of text values, apart from the BUY_OR_SELL key, whose text is the
     * field name buyOrSell.
     */
    public static final String FLAG_SELL = "SELL";

    public static final String FLAG_CALL = "CALL";
    /**
     * CALL and PUT form one pair, apart from the CALL_OR_PUT key further down, whose text is
     * callOrPut.
     */
    public static final String FLAG_PUT = "PUT";

    public static final String FLAG_PHYSICAL = "PHSICAL";
    public static final String FLAG_CASH = "CASH";

    // Trade Retrieval, Configuration Data
    public static final String TRADE_STATUS = "tradeStatus";
    /**
     * The configuration keys come before the per-trade attribute keys, and their texts differ from
     * all of those.
     */
    public static final String TRADE_EDITOR = "tradeEditor";

    // Trade Retrieval, Common Trade Attributes //
    public static final String DESCRIPTION = "description";
    public static final String PORTFOLIO = "portfolio";
    public static final String BACKOFFICE_ID = "backofficeID";
    /**
     * BACKOFFICE_ID and EXTERNAL_ID are separate keys with different text, so the two identifiers
     * never share one entry.
     */
    public static final String EXTERNAL_ID = "externalID";
    public static final String LEGAL_ENTITY = "legalEntity";
    public static final String BOOK = "book";
    public static final String COUNTERPARTY = "counterparty";
    public static final String EVENTS_ARE_MODIFIED = "eventsAreModified";
    public static final String IS_TEMPLATE = "isTemplate";
    public static final String NOTE = "note";
    public static final String BUY_OR_SELL = "buyOrSell";
    public static final String PAYER = "payer";
    public static final String RECEIVER = "receiver";
    public static final String TRADE_CLASSIFICATION = "tradeClassification";

    public static final String PRICING_CLASSIFICATION = "pricingClassification";
    /**
     * PRICING_CLASSIFICATION and PAYMENT_EVENT_PRICING_CLASSIFICATION differ only by a prefix, and
     * their texts differ too, so they name separate entries.
     */
    public static final String PAYMENT_EVENT_PRICING_CLASSIFICATION = "paymentEventPricingClassification";
    public static final String FINANCIAL_EVENT_CLASSIFICATION = "financialEventClassification";

    // Trade Retrieval, Event Classifications //
    public static final String PREMIUM_PAYMENT_EVENT_CLASSIFICATION = "premiumPaymentEventClassification";
    public static final String CONTINGENT_PAYMENT_PRICING_CLASSIFICATION = "contingentPaymentClassification";
    public static final String INTEREST_PAYMENT_EVENT_CLASSIFICATION = "interestPaymentEventClassification";
    public static final String INTEREST_CALCULATION_EVENT_CLASSIFICATION = "interestCalculationEventClassification";
    public static final String INTEREST_RATE_RESET_EVENT_CLASSIFICATION = "interestRateResetEventClassification";

    // Trade Retrieval, Pricing Classifications //
    public static final String PREMIUM_PAYMENT_PRICING_CLASSIFICATION = "premiumPaymentPricingClassification";
    /**
     * Each pricing key here matches an event classification key above with Pricing in place of
     * Event, as premiumPaymentPricingClassification matches premiumPaymentEventClassification, so
     * the two groups never overlap.
     */
    public static final String INTEREST_PAYMENT_PRICING_CLASSIFICATION = "interestPaymentPricingClassification";
    public static final String INTEREST_CALCULATION_PRICING_CLASSIFICATION = "interestCalculationPricingClassification";
    public static final String INTEREST_RATE_RESET_PRICING_CLASSIFICATION = "interestRateResetPricingClassification";

    // Trade Retrieval, Other Classifications //
    public static final String INTEREST_RATE_INDEX_CLASSIFICATION = "interestRateIndexClassification";

    // Trade Retrieval, Convention Retrieval //
    public static final String ROLL_CONVENTION = "rollConvention";
    /**
     * The payment and reset roll conventions each have their own key beside the general
     * ROLL_CONVENTION.
     */
    public static final String PAYMENT_CALENDAR_ROLL_CONVENTION = "paymentCalendarRollConvention";
    public static final String RESET_CALENDAR_ROLL_CONVENTION = "resetCalendarRollConvention";

    // Trade Retrieval, Product and Interest Rate Index Master Data Retrieval //
    public static final String FINANCIAL_EVENT_BUILDER = "financialEventBuilder";
    public static final String INTEREST_RATE_INDEX = "interestRateIndex";
    public static final String FORECAST_CURVE = "forecastCurve";
    /**
     * Forecast and discount curves are separate keys, so each can be given on its own.
     */
    public static final String DISCOUNT_CURVE = "discountCurve";

    // Trade Detail Data Entry, Principal Values //
    public static final String NOTIONAL_AMOUNT = "notionalAmount";
    public static final String PREMIUM_AMOUNT = "premiumAmount";
    public static final String DEALT_PRINCIPAL = "dealtPrincipal";
    public static final String SETTLED_PRINCIPAL = "settledPrincipal";
    /**
     * Dealt and settled principal each have a forward form, which gives four different principal
     * keys.
     */
    public static final String FORWARD_DEALT_PRINCIPAL = "forwardDealtPrincipal";
    public static final String FORWARD_SETTLED_PRINCIPAL = "forwardSettledPrincipal";
    public static final String VOLATILITY = "volatility";

    // Trade Detail Data Entry, Currency Values //
    public static final String NOTIONAL_CURRENCY = "notionalCurrency";
    public static final String PREMIUM_CURRENCY = "premiumCurrency";
    public static final String DEALT_CURRENCY = "dealtCurrency";
    public static final String SETTLED_CURRENCY = "settledCurrency";
    /**
     * SETTLED_CURRENCY has the text settledCurrency and SETTLEMENT_CURRENCY has
     * settlementCurrency; choosing the wrong constant names a different entry.
     */
    public static final String SETTLEMENT_CURRENCY = "settlementCurrency";
    public static final String ROLL_DATE = "rollDate";

    // Trade Detail Data Entry, Date Values //
    public static final String TRADE_DATE = "tradeDate";
    public static final String SETTLEMENT_DATE = "settlementDate";
    public static final String EXPIRATION_DATE = "expirationDate";

    // Trade Detail Data Entry, Lag Values //
    public static final String PREMIUM_PAYMENT_LAG = "premiumPaymentLag";
    /**
     * The payment and reset lags match the payment and reset holiday calendar keys further down.
     */
    public static final String PAYMENT_CALENDAR_LAG = "paymentCalendarLag";
    public static final String RESET_CALENDAR_LAG = "resetCalendarLag";

    // Trade Detail Data Entry, Tenor Values //
    public static final String TENOR = "tenor";
    /**
     * BEGIN_TENOR and END_TENOR are apart from the single TENOR key.
     */
    public static final String BEGIN_TENOR = "beginTenor";
    public static final String END_TENOR = "endTenor";

    // Trade Detail Data Entry, Day Count Values //
    public static final String DAY_COUNT = "dayCount";
    public static final String CONTINGENT_PAYMENT_DAY_COUNT = "contingentPaymentDayCount";

    // Trade Detail Data Entry, Holiday Values //
    public static final String HOLIDAY_CALENDARS = "holidayCalendars";
    /**
     * The plain HOLIDAY_CALENDARS key sits beside four qualified ones, and all five have different
     * text.
     */
    public static final String DEALT_HOLIDAY_CALENDARS = "dealtHolidayCalendars";
    public static final String SETTLED_HOLIDAY_CALENDARS = "settledHolidayCalendars";
    public static final String PAYMENT_HOLIDAY_CALENDARS = "paymentHolidayCalendars";
    public static final String RESET_HOLIDAY_CALENDARS = "resetHolidayCalendars";

    // Trade Detail Data Entry, Rate Values //
    public static final String RATE = "rate";
    public static final String FORWARD_RATE = "forwardRate";
    /**
     * FRA_RATE has the text fraRate and is apart from FORWARD_RATE.
     */
    public static final String FRA_RATE = "fraRate";
    public static final String STRIKE_RATE = "strikeRate";
    public static final String INTEREST_PAYMENT_PERCENTAGE = "interestPaymentPercentage";

    // Trade Detail Data Entry, Flag Values //
    public static final String CALL_OR_PUT = "callOrPut";
    public static final String PHYSICAL_OR_CASH = "physicalOrCash";
    public static final String EXERCISE_RULE = "exerciseRule";
    /**
     * BUY_OR_SELL_FAR_LEG is a separate key from BUY_OR_SELL, so the far leg's side is kept apart
     * from the trade's side.
     */
    public static final String BUY_OR_SELL_FAR_LEG = "buyOrSellFarLeg";

}
