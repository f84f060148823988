/*
 * Creates financial-event parameter objects with their defaults and registers the event builder
 * class for several parameter classes. Each public static newX method forwards to a protected
 * _newX method on the shared current instance. That method instantiates the concrete class and
 * passes it to the matching initializeX method. The initializers call one another, so defaults
 * build up in layers: fixed and floating interest payments go through the interest-payment and
 * payment-event initializers, principal amortization goes through the instrument-payment one, and
 * rate resets and interest capitalization go through the date-generation one.
 */
package com.galtaren.finance.financialEventParameters;

import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderFactory;
import com.galtaren.finance.interestRate.FloatingInterestRate;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

public class FinancialEventParametersFactory extends Factory
{
	/**
	 * Shared instance behind every static creator. Because the static methods dispatch through it,
	 * the objects and defaults that callers get follow whatever instance this field holds.
	 */
	protected static FinancialEventParametersFactory current = new FinancialEventParametersFactory();

	static {
		// Runs once at class initialization, before any static creator here can return. So these
		// parameter-to-builder mappings are already in place when parameters made by this factory
		// reach the builder factory.
		FinancialEventBuilderFactory.setFinancialEventBuilder(InterestRateResetParametersC.class,
		                                                      InterestRateResetEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(InstrumentPaymentParametersC.class,
		                                                      InstrumentPaymentEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(InterestPaymentParametersC.class,
		                                                      InterestPaymentEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(PrincipalAmortizationParametersC.class,
		                                                      PrincipalAmortizationEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(InterestCalculationParametersC.class,
		                                                      InterestCalculationEventBuilderC.class);
		FinancialEventBuilderFactory.setFinancialEventBuilder(InterestPaymentParametersC.class,
		                                                      InterestPaymentEventBuilderC.class);
	}

	protected FixedInterestPaymentParameters _newFixedInterestPaymentParameters()
	{
		FixedInterestPaymentParameters param = new FixedInterestPaymentParametersC();
		initializeFixedInterestPaymentParameters(param);
		return param;
	}

	protected InstrumentPaymentParameters _newInstrumentPaymentParameters()
	{
		InstrumentPaymentParameters param = new InstrumentPaymentParametersC();
		initializeInstrumentPaymentParameters(param);
		return param;
	}

	protected InterestCapitalizationParameters _newInterestCapitalizationParameters()
	{
		InterestCapitalizationParameters param = new InterestCapitalizationParametersC();
		initializeInterestCapitalizationParameters(param);
		return param;
	}

	protected InterestCalculationParameters _newInterestCalculationParameters()
	{
		InterestCalculationParameters param = new InterestCalculationParametersC();
		initializeInterestCalculationParameters(param);
		return param;
	}

	protected InterestRateResetParameters _newInterestRateResetParameters()
	{
		InterestRateResetParameters param = new InterestRateResetParametersC();
		initializeInterestRateResetParameters(param);
		return param;
	}

	protected PrincipalAmortizationParameters _newPrincipalAmortizationParameters()
	{
		PrincipalAmortizationParameters param = new PrincipalAmortizationParametersC();
		initializePrincipalAmortizationParameters(param);
		return param;
	}

	protected FloatingInterestPaymentParameters _newFloatingInterestPaymentParameters()
	{
		FloatingInterestPaymentParameters param = new FloatingInterestPaymentParametersC();
		initializeFloatingInterestPaymentParameters(param);
		return param;
	}

	protected StubPeriodPaymentParameters _newStubPeriodPaymentParameters()
	{
		// Stub parameters get no initializer call, so their starting values come from the
		// constructor alone. The interest-payment initializer links them to their parent
		// afterwards.
		return new StubPeriodPaymentParametersC();
	}

	/**
	 * The generic hook runs first, so the direction, stub lengths and calendar set here override
	 * anything an overriding hook sets for the same properties.
	 */
	public void initializeDateGenerationEventParameters(DateGenerationEventParameters param)
	{
		initializeFinancialEventParameters(param);
		param.setDateGenerationDirection('B');
		param.setBeginStubLength('S');
		param.setEndStubLength('S');
		param.setBusinessCalendar(BusinessCalendarFactory.newBusinessCalendar());
	}

	/**
	 * Empty hook. Only the date-generation initializer calls it, so among the objects built here
	 * an override reaches just rate-reset and interest-capitalization parameters.
	 */
	public void initializeFinancialEventParameters(FinancialEventParameters param)
	{
	}

	/**
	 * Interest-payment defaults come first. Then a new fixed rate replaces the null left by the
	 * no-argument FixedInterestPaymentParametersC constructor.
	 */
	public void initializeFixedInterestPaymentParameters(FixedInterestPaymentParameters param)
	{
		initializeInterestPaymentParameters(param);
		param.setFixedInterestRate(InterestRateFactory.newFixedInterestRate());
	}

	public void initializeInstrumentPaymentParameters(InstrumentPaymentParameters param)
	{
		initializePaymentEventParameters(param);
		param.setAmount(0);
	}

	/**
	 * Goes through the date-generation path rather than the instrument-payment one, so this
	 * initializer sets neither amount nor payment timing.
	 */
	public void initializeInterestCapitalizationParameters(InterestCapitalizationParameters param)
	{
		initializeDateGenerationEventParameters(param);
	}

	/**
	 * Payment-event defaults come first. Then two separate stub objects are linked back to this
	 * parameter object and installed as begin and end stubs, and a freshly initialized calculation
	 * parameter object is attached.
	 */
	public void initializeInterestPaymentParameters(InterestPaymentParameters param)
	{
		initializePaymentEventParameters(param);
		StubPeriodPaymentParameters firstPaymentParam = newStubPeriodPaymentParameters();
		StubPeriodPaymentParameters lastPaymentParam = newStubPeriodPaymentParameters();
		firstPaymentParam.setContainingFinancialEventParameters(param);
		lastPaymentParam.setContainingFinancialEventParameters(param);
		param.setBeginStub(firstPaymentParam);
		param.setEndStub(lastPaymentParam);
		param.setCalculation(newInterestCalculationParameters());
	}

	/**
	 * Skips the generic hook and leaves the business calendar unset.
	 * InterestCalculationParametersC then resolves the calendar from its containing interest
	 * parameters.
	 */
	public void initializeInterestCalculationParameters(InterestCalculationParameters param)
	{
		param.setDateGenerationDirection('B');
		param.setBeginStubLength('S');
		param.setEndStubLength('S');
	}

	/**
	 * Uses the same direction and stub defaults as the date-generation initializer, plus a
	 * calendar and payment timing 'E', but does not call the generic hook.
	 */
	public void initializePaymentEventParameters(PaymentEventParameters param)
	{
		param.setDateGenerationDirection('B');
		param.setBeginStubLength('S');
		param.setEndStubLength('S');
		param.setBusinessCalendar(BusinessCalendarFactory.newBusinessCalendar());
		param.setPaymentTiming('E');
	}

	public void initializeInterestRateResetParameters(InterestRateResetParameters param)
	{
		initializeDateGenerationEventParameters(param);
		FloatingInterestRate floatingRate = InterestRateFactory.newFloatingInterestRate();
		param.setFloatingInterestRate(floatingRate);
		param.setRateResetTiming('B');
		param.setForecastUsingIndex(false);
	}

	/**
	 * Instrument-payment defaults, which already zero the amount, run before the amortization
	 * fields are zeroed.
	 */
	public void initializePrincipalAmortizationParameters(PrincipalAmortizationParameters param)
	{
		initializeInstrumentPaymentParameters(param);
		param.setInitialAmount(0.0);
		param.setFinalAmount(0.0);
		param.setExchangeType(0);
	}

	/**
	 * The reset is installed through setRateReset, which in FloatingInterestPaymentParametersC
	 * links it back to this object as its container.
	 */
	public void initializeFloatingInterestPaymentParameters(FloatingInterestPaymentParameters param)
	{
		initializeInterestPaymentParameters(param);
		param.setRateReset(newInterestRateResetParameters());
	}

	public static InterestCalculationParameters newInterestCalculationParameters()
	{
		return current._newInterestCalculationParameters();
	}

	public static FixedInterestPaymentParameters newFixedInterestPaymentParameters()
	{
		return current._newFixedInterestPaymentParameters();
	}

	public static InstrumentPaymentParameters newInstrumentPaymentParameters()
	{
		return current._newInstrumentPaymentParameters();
	}

	public static InterestCapitalizationParameters newInterestCapitalizationParameters()
	{
		return current._newInterestCapitalizationParameters();
	}

	public static InterestRateResetParameters newInterestRateResetParameters()
	{
		return current._newInterestRateResetParameters();
	}

	public static PrincipalAmortizationParameters newPrincipalAmortizationParameters()
	{
		return current._newPrincipalAmortizationParameters();
	}

	public static FloatingInterestPaymentParameters newFloatingInterestPaymentParameters()
	{
		return current._newFloatingInterestPaymentParameters();
	}

	public static StubPeriodPaymentParameters newStubPeriodPaymentParameters()
	{
		return current._newStubPeriodPaymentParameters();
	}
	
	/**
	 * Custom fields come in a no-argument form and a key/value form, and both go through current
	 * like the parameter creators.
	 */
	protected CustomField _newFinancialEventParametersCustomField()
	{
		return new FinancialEventParametersCustomFieldC();
	}

	public static CustomField newFinancialEventParametersCustomField()
	{
		return current._newFinancialEventParametersCustomField();
	}
	
	protected CustomField _newFinancialEventParametersCustomField( String aKey, Object aValue )
	{
		return new FinancialEventParametersCustomFieldC( aKey, aValue );
	}
	
	public static CustomField newFinancialEventParametersCustomField( String aKey, Object aValue )
	{
		return current._newFinancialEventParametersCustomField( aKey, aValue );
	}	
}
