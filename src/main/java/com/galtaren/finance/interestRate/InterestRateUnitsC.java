/*
 * Describes the units an interest rate is quoted in (a day count, a compounding calculator, a
 * count of compounding periods per year and a rounding rule) and converts between annualized
 * rates, effective rates, wealth factors and discount factors in those units. Each date-based
 * overload turns its two dates into a year fraction through the day count. It then calls the
 * year-fraction overload, which passes the rate, the fraction and the periods per year to the
 * compounding calculator. The day count and calculator must be set before the computations that
 * use them, since each call dereferences the value their getters return.
 */
package com.galtaren.finance.interestRate;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.math.MathUtil;
import com.galtaren.persistence.DependentC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of units in which an interest rate is expressed. Most of the computation is
 * delegated to a CompoundingCalculator.
 * 
 */
public class InterestRateUnitsC extends DependentC implements InterestRateUnits, Cloneable {
    /**
     * The day count and calculator sit in value holders from the persistence library rather than
     * in plain fields, so every read and write goes through getValue and setValue on a holder that
     * is created here and never left null.
     */
    private ValueHolderInterface dayCount = new ValueHolder();

    private ValueHolderInterface compoundingCalculator = new ValueHolder();

    /**
     * Starts at zero until set and is passed to the calculator unchanged; the periodic calculator
     * divides by it, while the simple calculator never reads it.
     */
    private int compoundingPeriodsPerYear;
    /**
     * Defaults used by round, passed to MathUtil.round as the type and the precision.
     */
    private int roundingType = 4;
    private int roundingPrecision = 6;

    public InterestRateUnitsC() {
        super();
    }
    
    @Override
    public double annualizedRateFromDiscountFactor(double discountFactor, double fractionOfYear) {
        return getCompoundingCalculator().annualizedRateFromDiscountFactor(discountFactor, fractionOfYear,
                getCompoundingPeriodsPerYear());
    }
    
    @Override
    public double annualizedRateFromDiscountFactor(double discountFactor, IdcDate startDate, IdcDate endDate) {
        return annualizedRateFromDiscountFactor(discountFactor, fractionOfYear(startDate, endDate));
    }
    
    @Override
    public double annualizedRateFromWealthFactor(double wealthFactor, double fractionOfYear) {
        return getCompoundingCalculator().annualizedRateFromWealthFactor(wealthFactor, fractionOfYear, getCompoundingPeriodsPerYear());
    }
    
    @Override
    public double annualizedRateFromWealthFactor(double wealthFactor, IdcDate startDate, IdcDate endDate) {
        return annualizedRateFromWealthFactor(wealthFactor, fractionOfYear(startDate, endDate));
    }
    
    @Override
    public Object clone() {
        try {
            InterestRateUnitsC theClone = (InterestRateUnitsC) super.clone();
            // super.clone copies only field references, so without fresh holders the clone would
            // share them with the original, and a later setDayCount or setCompoundingCalculator on
            // either object would change both; the new holders still point at the same DayCount
            // and calculator objects.
            theClone.compoundingCalculator = new ValueHolder(getCompoundingCalculator());
            theClone.dayCount = new ValueHolder(getDayCount());

            return theClone;
        } catch (Exception E) {
            return null;
        }
    } // clone

    @Override
    public double discountFactorFromAnnualizedRate(double annualizedRate, double fractionOfYear) {
        // Computed here rather than in the calculator, as the reciprocal of one plus the effective
        // rate. For example, 6% with 2 periods per year over one year gives 1.03^2 - 1 = 0.0609
        // under the periodic calculator, so the factor is 1 / 1.0609, about 0.9426.
        return 1.0 / (1.0 + effectiveRateFromAnnualizedRate(annualizedRate, fractionOfYear));
    }
    
    @Override
    public double discountFactorFromAnnualizedRate(double annualizedRate, IdcDate startDate, IdcDate endDate) {
        return discountFactorFromAnnualizedRate(annualizedRate, fractionOfYear(startDate, endDate));
    }
    
	@Override
    public double effectiveRateFromAnnualizedRate(double annualizedRate, double fractionOfYear) {
        return getCompoundingCalculator().effectiveRateFromAnnualizedRate(annualizedRate, fractionOfYear, getCompoundingPeriodsPerYear());
    }

    @Override
    public double effectiveRateFromAnnualizedRate(double annualizedRate, IdcDate startDate, IdcDate endDate) {
        return effectiveRateFromAnnualizedRate(annualizedRate, fractionOfYear(startDate, endDate));
    }
    
    private double fractionOfYear(IdcDate startDate, IdcDate endDate) {
        // Every date-based overload gets its year fraction here, so the day count's convention
        // decides how two dates become a fraction of a year.
        return getDayCount().fractionOfYear(startDate, endDate);
    }
    
    @Override
    public CompoundingCalculator getCompoundingCalculator() {
        return (CompoundingCalculator) compoundingCalculator.getValue();
    }
    
    @Override
    public int getCompoundingPeriodsPerYear() {
        return compoundingPeriodsPerYear;
    }
    
    @Override
    public DayCount getDayCount() {
        return (DayCount) dayCount.getValue();
    }
    
    @Override
    public double sensitivityOfDiscountFactorToYield(double yield, double fractionOfYear) {
        return getCompoundingCalculator().sensitivityOfDiscountFactorToYield(yield, fractionOfYear,
                getCompoundingPeriodsPerYear());
    }
    
    @Override
    public double sensitivityOfDiscountFactorToYield(double yield, IdcDate startDate, IdcDate endDate) {
        return sensitivityOfDiscountFactorToYield(yield, fractionOfYear(startDate, endDate));
    }
    
    @Override
    public double sensitivityOfWealthFactorToYield(double yield, double fractionOfYear) {
        return getCompoundingCalculator().sensitivityOfWealthFactorToYield(yield, fractionOfYear,
                getCompoundingPeriodsPerYear());
    }
    
    @Override
    public double sensitivityOfWealthFactorToYield(double yield, IdcDate startDate, IdcDate endDate) {
        return sensitivityOfWealthFactorToYield(yield, fractionOfYear(startDate, endDate));
    }

    @Override
    public void setCompoundingCalculator(CompoundingCalculator aCompoundingCalculator) {
        compoundingCalculator.setValue(aCompoundingCalculator);
    }
    
    @Override
    public void setCompoundingPeriodsPerYear(int numberPeriods) {
        compoundingPeriodsPerYear = numberPeriods;
    }
    
    @Override
    public void setDayCount(DayCount aDayCount) {
        dayCount.setValue(aDayCount);
    }

    @Override
    public String toString() {
        StringBuilder theString = new StringBuilder(30);
        // Produces the day count name, the calculator short name and the period count separated by
        // colons, leaving a segment empty when the day count or calculator is unset, so nothing
        // null is dereferenced.
        if (getDayCount() != null) theString.append(getDayCount().getName());
        theString.append(':');

        if (getCompoundingCalculator() != null) {
            theString.append(getCompoundingCalculator().getShortName());
        }
        theString.append(':');
        theString.append(getCompoundingPeriodsPerYear());
        theString.append(']');
        return theString.toString();
    } // toString

    @Override
    public double wealthFactor(double annualizedRate, double fractionOfYear) {
        return getCompoundingCalculator().wealthFactor(annualizedRate, fractionOfYear, getCompoundingPeriodsPerYear());
    }

    @Override
    public double wealthFactor(double annualizedRate, IdcDate startDate, IdcDate endDate) {
        return wealthFactor(annualizedRate, fractionOfYear(startDate, endDate));
    }

	@Override
	public int getRoundingType () {
		return roundingType;
	}

	@Override
	public void setRoundingType (int roundingType) {
		this.roundingType = roundingType;
	}

	@Override
	public int getRoundingPrecision () {
		return roundingPrecision;
	}

	@Override
	public void setRoundingPrecision (int roundingPrecision) {
		this.roundingPrecision = roundingPrecision;
	}

	@Override
	public boolean isEquivalent (InterestRateUnits irUnits) {
		// Compares the day count and calculator by reference rather than with equals, plus the
		// period count; rounding type and precision are not tested, so units that differ only in
		// rounding count as equivalent.
		return 
			(irUnits.getDayCount() == getDayCount()) && 
			(irUnits.getCompoundingCalculator() == getCompoundingCalculator()) &&
			(irUnits.getCompoundingPeriodsPerYear() == getCompoundingPeriodsPerYear());
	}

	@Override
	public double round (double totalInterest) {
		// Reads the current precision and type on each call, so setRoundingPrecision and
		// setRoundingType change the result of every later call.
		return MathUtil.round (totalInterest, getRoundingPrecision (), getRoundingType ());
	}

} // InterestRateUnitsC
