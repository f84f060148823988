package com.galtaren.finance.loanDeposit;

import com.galtaren.finance.financialEventParameters.FinancialEventParametersFactory;
import com.galtaren.finance.financialEventParameters.FixedInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.FloatingInterestPaymentParameters;
import com.galtaren.finance.financialEventParameters.PrincipalAmortizationParameters;
import com.galtaren.finance.trade.TradeFinancialEventBuilder;
import com.galtaren.time.IdcDate;
import com.galtaren.util.Factory;

/**
 *  Factory for all Loan Deposit trades, cloners, financial event builders and pricing model objects.
 *  The constants below are property keys for the trades' data.
 */
public class LoanDepositFactory extends Factory {
    /**
     * The current incarnation of this class.
     */
    protected static LoanDepositFactory current = new LoanDepositFactory( );

    /**
     * Holds value of property NOTIONAL_AMOUNT.
     */
    public final static String NOTIONAL_AMOUNT = "notionalAmount";

    /**
     * Holds value of property NOTIONAL_CURRENCY.
     */
    public final static String NOTIONAL_CURRENCY = "notionalCurrency";

    /**
     * Holds value of property MATURITY_DATE.
     */
    public final static String MATURITY_DATE = "maturityDate";

    /**
     * Holds value of property VALUE_DATE.
     */
    public final static String VALUE_DATE = "valueDate";

    /**
     * Holds value of property INTEREST_RATE_INDEX.
     */
    public final static String INTEREST_RATE_INDEX = "interestRateIndex";

    /**
     * Holds value of property TRADE_DATE.
     */
    public final static String TRADE_DATE = "tradeDate";

    /**
     * Holds value of property COUNTERPARTY.
     */
    public final static String COUNTERPARTY = "counterParty";

    /**
     * Holds value of property LEGAL_ENTITY.
     */
    public final static String LEGAL_ENTITY = "legalEntity";

    /**
     * Holds value of property BOOK.
     */
    public final static String BOOK = "book";

    /**
     * Holds value of property EXTERNAL_ID.
     */
    public final static String EXTERNAL_ID = "externalID";

    /**
     * Holds value of property ENTRY_DATE.
     */
    public final static String ENTRY_DATE = "entryDate";

    /**
     * Holds value of property RATE.
     */
    public final static String RATE = "rate";

    /**
     * Holds value of property DAY_COUNT.
     */
    public final static String DAY_COUNT = "dayCount";

    /**
     * Holds value of property PAYMENT_FREQUENCY.
     */
    public final static String PAYMENT_FREQUENCY = "paymentFrequency";

	/**
	* Holds value of property ROLL_CONVENTION.
	*/
    public final static String ROLL_CONVENTION = "rollConvention";

    /**
     * Holds value of property ROLL_DATE.
     */
    public final static String ROLL_DATE = "rollDate";

	/**
	* Holds value of property RESET_CALENDAR.
	*/
    public final static String RESET_CALENDAR = "resetCalendar";

	/**
	* Holds value of property HOLIDAY_CALENDAR.
	*/
    public final static String HOLIDAY_CALENDAR = "holidayCalendar";

    /**
     * Holds value of property STUB.
     */
    public final static String STUB = "stub";

    /**
     * Holds value of property STUB_LENGTH.
     */
    public final static String STUB_LENGTH = "stubLength";

    /**
     * Business date of the trade and corresponding date rules/conventions to be used
     */
    protected com.galtaren.time.IdcDate businessDate = null;

    /**
     * Creates a new <CODE> FixedDepositTradeC </CODE>. After creating the <CODE> FixedDepositTradeC </CODE> an internal
     * method is called to complete object initialization.
     *
     * @return FixedDepositTrade The <CODE> FixedDepositTradeC </CODE>.
     */
    protected FixedDepositTrade _newFixedDepositTrade( ) {
        // Initialization adds the interest and principal parameters that the trade's getters cast
        // and rely on.
        FixedDepositTrade fixedDepoTrd = new FixedDepositTradeC( );
        // Without this, getInterest would not hold the FixedInterestPaymentParameters the trade
        // casts to.
        initializeFixedLoanDepositTrade( fixedDepoTrd );

        return fixedDepoTrd;
    }

    /**
     * Creates a new <CODE> FixedLoanTrade </CODE>. After creating the <CODE> FixedLoanTrade </CODE> an internal method is
     * called to complete object initialization.
     *
     * @return FixedLoanTrade The <CODE> FixedLoanTrade </CODE>.
     */
    protected FixedLoanTrade _newFixedLoanTrade( ) {
        FixedLoanTrade fixedLoanTrd = new FixedLoanTradeC( );
        initializeFixedLoanDepositTrade( fixedLoanTrd );

        return fixedLoanTrd;
    }

    /**
     * Creates a new <CODE> FloatDepositTradeC </CODE>. After creating the <CODE> FloatDepositTradeC </CODE> an internal
     * method is called to complete object initialization.
     *
     * @return FloatDepositTrade The <CODE> FloatDepositTradeC </CODE>.
     */
    protected FloatDepositTrade _newFloatDepositTrade( ) {
        FloatDepositTrade floatDepoTrd = new FloatDepositTradeC( );
        // Floating trades need floating interest parameters, since their reset parameters are read
        // from them.
        initializeFloatLoanDepositTrade( floatDepoTrd );

        return floatDepoTrd;
    }

    /**
     * Creates a new <CODE> FloatLoanTrade </CODE>. After creating the <CODE> FloatLoanTrade </CODE> an internal method is
     * called to complete object initialization.
     *
     * @return FloatLoanTrade The <CODE> FloatLoanTrade </CODE>.
     */
    protected FloatLoanTrade _newFloatLoanTrade( ) {
        FloatLoanTrade floatLoanTrd = new FloatLoanTradeC( );
        initializeFloatLoanDepositTrade( floatLoanTrd );

        return floatLoanTrd;
    }

    /**
     * Creates a new loan deposit cloner.
     *
     * @return LoanDepositCloner
     */
    protected LoanDepositCloner _newLoanDepositCloner( ) {
        return new LoanDepositClonerC( );
    }

    /**
     * Creates a new loan deposit trade financial event builder.
     *
     * @return LoanDepositTradeFinancialEventBuilder
     */
    public LoanDepositTradeFinancialEventBuilder _newLoanDepositTradeFinancialEventBuilder( ) {
        return new LoanDepositTradeFinancialEventBuilderC( );
    }

    /**
     * Creates a new <CODE> LoanDepositTradePricingModel </CODE>, which prices a loan deposit trade.
     *
     * @return LoanDepositTradePricingModel The <CODE> LoanDepositTradePricingModelC </CODE>.
     */
    protected LoanDepositTradePricingModel _newLoanDepositTradePricingModel( ) {
        LoanDepositTradePricingModel model = new LoanDepositTradePricingModelC( );

        return model;
    }

    /**
     * Initializes a <CODE>FixedLoanDepositTrade</CODE> created by the factory. Fixed interest payment and principal
     * amortization parameters are created and added to the trade.
     */
    private void initializeFixedLoanDepositTrade( FixedLoanDepositTrade aTrade ) {
        FixedInterestPaymentParameters intPaymentParam = FinancialEventParametersFactory.newFixedInterestPaymentParameters( );
        // The back-reference is set before adding; the principal parameters below get no such
        // link.
        intPaymentParam.setContainingTrade( aTrade );
        aTrade.addFinancialEventParameters( intPaymentParam );

        // Principal amortization is added after interest, so interest comes first in the parameter
        // order.
        PrincipalAmortizationParameters principalParam = FinancialEventParametersFactory.newPrincipalAmortizationParameters( );
        aTrade.addFinancialEventParameters( principalParam );
    }

    /**
     * Initializes a <CODE>FloatLoanDepositTrade</CODE> created by the factory. Floating interest payment and principal
     * amortization parameters are created and added to the trade.
     */
    private void initializeFloatLoanDepositTrade( FloatLoanDepositTrade aTrade ) {
        // Must be the floating variant, or the cast in getFloatingInterestPaymentParameters fails.
        FloatingInterestPaymentParameters intPaymentParam = FinancialEventParametersFactory.
            newFloatingInterestPaymentParameters( );
        intPaymentParam.setContainingTrade( aTrade );
        aTrade.addFinancialEventParameters( intPaymentParam );

        PrincipalAmortizationParameters principalParam = FinancialEventParametersFactory.newPrincipalAmortizationParameters( );
        aTrade.addFinancialEventParameters( principalParam );
    }

    /**
     * Return a new instance of a <CODE> FixedDepositTrade </CODE>.
     *
     * @return FixedDepositTrade The FixedDepositTrade.
     */
    public static FixedDepositTrade newFixedDepositTrade( ) {
        // The static creators all delegate to current, so a subclass placed in current changes
        // what they create.
        return current._newFixedDepositTrade( );
    }

    /**
     * Return a new instance of a <CODE> FixedLoanTrade </CODE>.
     *
     * @return FixedLoanTrade The FixedLoanTrade.
     */
    public static FixedLoanTrade newFixedLoanTrade( ) {
        return current._newFixedLoanTrade( );
    }

    /**
     * Return a new instance of a <CODE> FloatDepositTrade </CODE>.
     *
     * @return FloatDepositTrade The FloatDepositTrade.
     */
    public static FloatDepositTrade newFloatDepositTrade( ) {
        return current._newFloatDepositTrade( );
    }

    /**
     * Return a new instance of a <CODE> FloatLoanTrade </CODE>.
     *
     * @return FloatLoanTrade The FloatLoanTrade.
     */
    public static FloatLoanTrade newFloatLoanTrade( ) {
        return current._newFloatLoanTrade( );
    }

    /**
     * Return a new loan deposit cloner.
     *
     * @return LoanDepositCloner
     */
    public static LoanDepositCloner newLoanDepositCloner( ) {
        return current._newLoanDepositCloner( );
    }

    /**
     * Return a new loan deposit trade financial event builder.
     *
     * @return LoanDepositTradeFinancialEventBuilder
     */
    public static LoanDepositTradeFinancialEventBuilder newLoanDepositTradeFinancialEventBuilder( ) {
        return current._newLoanDepositTradeFinancialEventBuilder( );
    }

    /**
     * Return a new instance of a <CODE> LoanDepositTradePricingModel </CODE>.
     *
     * @return LoanDepositTradePricingModel The <CODE> LoanDepositTradePricingModel </CODE>.
     */
    public static LoanDepositTradePricingModel newLoanDepositTradePricingModel( ) {
        return current._newLoanDepositTradePricingModel( );
    }

    /**
     * Creates a new trade financial event builder for loan deposit trades.
     * 
     * @return A new trade financial event builder.
     */
    protected TradeFinancialEventBuilder _newLoanDepositFinancialEventBuilder() {
    	// Builds the same class as _newLoanDepositTradeFinancialEventBuilder, typed as the general
    	// builder.
    	return new LoanDepositTradeFinancialEventBuilderC();
    }

    public void newMethod() {
    }

    /**
     * Return a new trade financial event builder for loan deposit trades.
     * 
     * @return A new trade financial event builder.
     */
    public static TradeFinancialEventBuilder newLoanDepositFinancialEventBuilder() {
    	return current._newLoanDepositFinancialEventBuilder();
    }
}
