package com.galtaren.finance.interestRate;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.util.Factory;

/**
 * Static factory. Each public method delegates to the protected instance method on current, so a
 * subclass assigned to current can change what every creation returns.
 */
public class InterestRateFactory extends Factory {

	protected  static InterestRateFactory current = new InterestRateFactory();

	/**
	 * Short names the built-in compounding calculators give themselves, as
	 * ContinuousCompoundingCalculatorC does in its constructor.
	 */
	public static final String CONTINUOUS_COMPOUNDING_CALCULATOR_NAME = "CONTINUOUS";
	public static final String PERIODIC_COMPOUNDING_CALCULATOR_NAME = "PERIODIC";
	public static final String SIMPLE_COMPOUNDING_CALCULATOR_NAME = "SIMPLE";

	/**
	 * Create and return a ContinuousCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	protected CompoundingCalculator _newContinuousCompoundingCalculator ()
	{
		return new ContinuousCompoundingCalculatorC();
	}

	/**
	 * Create and return a new fixed interest rate with default units and a zero amount.
	 *
	 * @return FixedInterestRate
	 */
	protected FixedInterestRate _newFixedInterestRate ()
	{
		// Goes through the static factory methods, so a replaced current factory also controls
		// these defaults.
		return newFixedInterestRate(newInterestRateUnits(), 0.0);
	}

	/**
	 * Create and return a new fixed interest rate with the supplied value of interest rate.
	 *
	 * @param interestRateUnits Units for the new fixed interest rate.
	 * @param interestRateAmount Amount of the interest rate.
	 * @return FixedInterestRate The new fixed interest rate.
	 */
	protected FixedInterestRate _newFixedInterestRate (
		InterestRateUnits interestRateUnits, double interestRateAmount)
	{
		return new FixedInterestRateC(interestRateUnits, interestRateAmount);
	}

	/**
	 * Create and return a new floating interest rate using the supplied InterestRateIndex
	 *
	 * @param interestRateIndex Interest rate index for this rate.
	 * @return FloatingRate The new floating interest rate.
	 */
	protected FloatingInterestRate _newFloatingInterestRate (InterestRateIndex interestRateIndex)
	{
		// The index may be null; newFloatingInterestRate() passes null. Units are not set, so the
		// rate has no units until setInterestRateUnits is called.
		FloatingInterestRate fr = new FloatingInterestRateC();
		fr.setInterestRateIndex(interestRateIndex);
		return fr;
	}

	/**
	 * Create and return an interest rate units with default day count, compounding calculator and compounding periods.
	 *
	 * @return InterestRateUnits
	 */
	protected InterestRateUnits _newInterestRateUnits ()
	{
		return new InterestRateUnitsC();
	}

	/**
	 * Create and return a PeriodicCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	protected CompoundingCalculator _newPeriodicCompoundingCalculator ()
	{
		return new PeriodicCompoundingCalculatorC();
	}

	/**
	 * Create and return a SimpleCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	protected CompoundingCalculator _newSimpleCompoundingCalculator ()
	{
		return new SimpleCompoundingCalculatorC();
	}

	/**
	 * Create and return a ContinuousCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	public static CompoundingCalculator newContinuousCompoundingCalculator ()
	{
		return current._newContinuousCompoundingCalculator ();
	}

	/**
	 * Create and return a new fixed interest rate with default units and a zero amount.
	 *
	 * @return FixedInterestRate
	 */
	public static FixedInterestRate newFixedInterestRate ()
	{
		return current._newFixedInterestRate();
	}

	/**
	 * Create and return a new fixed interest rate with the supplied value of interest rate.
	 *
	 * @param interestRateUnits Units for the new fixed interest rate.
	 * @param interestRateAmount Amount of the interest rate.
	 * @return FixedInterestRate The new fixed interest rate.
	 */
	public static FixedInterestRate newFixedInterestRate (
		InterestRateUnits interestRateUnits, double interestRateAmount)
	{
		return current._newFixedInterestRate (interestRateUnits, interestRateAmount);
	}

	/**
	 * Create and return a new floating interest rate using the supplied InterestRateIndex
	 *
	 * @param interestRateIndex Interest rate index for this rate.
	 * @return FloatingRate The new floating interest rate.
	 */
	public static FloatingInterestRate newFloatingInterestRate (InterestRateIndex interestRateIndex)
	{
		return current._newFloatingInterestRate (interestRateIndex);
	}

	/**
	 * Create a new floating interest rate.
	 * @return FloatingInterestRate
	 */
	public static FloatingInterestRate newFloatingInterestRate ()
	{
		// The index stays unset, so the date methods fail until an index or settlement calendar is
		// supplied.
		return current._newFloatingInterestRate(null);
	}

	/**
	 * Create and return an interest rate units with default day count, compounding calculator and compounding periods.
	 *
	 * @return InterestRateUnits
	 */
	public static InterestRateUnits newInterestRateUnits ()
	{
		return current._newInterestRateUnits ();
	}

	/**
	 * Create and return a PeriodicCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	public static CompoundingCalculator newPeriodicCompoundingCalculator ()
	{
		return current._newPeriodicCompoundingCalculator ();
	}

	/**
	 * Create and return a SimpleCompoundingCalculatorC.
	 *
	 * @return CompoundingCalculator
	 */
	public static CompoundingCalculator newSimpleCompoundingCalculator ()
	{
		return current._newSimpleCompoundingCalculator ();
	}

 	/**
     	 * Create and return a new InterestRateUnits object with the indicated parameters for
	 * the compounding calculator and compounding periods per year.
	 *
	 * @param dayCount The DayCount used by these interest rate units.
	 * @param compoundingCalculator	The CompoundingCalculator that performed the compounding.
	 * @param compoundingPeriodsPerYear The number of compounding periods per year.
	 * @return InterestRateUnits
	 */
	public static InterestRateUnits newInterestRateUnits (
	DayCount dayCount, CompoundingCalculator compoundingCalculator, int compoundingPeriodsPerYear)
	{
		return current._newInterestRateUnits (dayCount, compoundingCalculator, compoundingPeriodsPerYear);
	}

 	/**
     	 * Create and return a new InterestRateUnits object with the indicated parameters for
	 * the compounding calculator and compounding periods per year.
	 *
	 * @param dayCount The DayCount used by these interest rate units.
	 * @param compoundingCalculator	The CompoundingCalculator that performed the compounding.
	 * @param compoundingPeriodsPerYear The number of compounding periods per year.
	 * @return InterestRateUnits
	 */
	protected InterestRateUnits _newInterestRateUnits (
	DayCount dayCount, CompoundingCalculator compoundingCalculator, int compoundingPeriodsPerYear)
	{
		// Values are set in the order day count, calculator, periods; none are checked here.
		InterestRateUnits iru = new InterestRateUnitsC();
		iru.setDayCount (dayCount);
		iru.setCompoundingCalculator (compoundingCalculator);
		iru.setCompoundingPeriodsPerYear (compoundingPeriodsPerYear);
		return iru;
	}
}
