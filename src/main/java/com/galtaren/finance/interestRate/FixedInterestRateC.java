package com.galtaren.finance.interestRate;

import com.galtaren.time.IdcDate;

/**
 * Fixed rate amount together with its units. Every stored amount passes through round, which uses
 * the units held at the time it is set.
 */
public class FixedInterestRateC extends InterestRateC implements FixedInterestRate, Cloneable {

    private double interestRateAmount; // Fixed rate value.
    private InterestRateUnits interestRateUnits; // Units for interest rate

    /**
     * The units stay null until first read; getInterestRateUnits then creates default units.
     */
    public FixedInterestRateC() {
        interestRateAmount = 0.0;
    }

    /**
     * Units are set before the amount so the amount is rounded with the supplied units' precision.
     */
    public FixedInterestRateC(InterestRateUnits interestRateUnits, double interestRateAmount) {
        setInterestRateUnits(interestRateUnits);
        setInterestRateAmount(interestRateAmount);
    }

    /**
     * Add a spread to the current rate. The spread must use the same interest
     * rate units as this rate. This rate's current value is still quoted in the
     * current units after the addition operation.
     *
     * @param spread the spread to add.
     */
    @Override
    public void add(double spread) {
        // The sum is rounded again by setInterestRateAmount.
        setInterestRateAmount(getInterestRateAmount() + spread);
    }

    /**
     * Converts the other rate into this rate's units over the given period before adding, unless
     * the units are equivalent, in which case its amount is added as is.
     */
    @Override
    public void add(FixedInterestRate fixedInterestRate, IdcDate beginDate, IdcDate endDate) {
        InterestRateUnits unitOfThisRate = this.getInterestRateUnits();
        double addRate;

        // Reading this rate's units creates defaults if none are set, so unitOfThisRate is never
        // null here.
        if (!unitOfThisRate.isEquivalent(fixedInterestRate.getInterestRateUnits())) {
            addRate = fixedInterestRate.getInterestRateAmount(unitOfThisRate, beginDate, endDate);
        } else {
            addRate = fixedInterestRate.getInterestRateAmount();
        }
        add(addRate); // add rate
    }

    /**
     * Get the value of this object after conversion to the indicated interest
     * rate units. This rate will not be modified.
     *
     * @param newInterestRateUnits Destination interest rate units for the
     * conversion.
     * @param beginDate calculation begin date
     * @param endDate calculation end date
     * @return the converted value.
     */
    public double getInterestRateAmount(InterestRateUnits newInterestRateUnits, IdcDate beginDate, IdcDate endDate) {
        InterestRateUnits oldIRUnits = this.getInterestRateUnits();
        // Converts through the wealth factor over the period, so both rates grow one unit to the
        // same amount between the dates.
        double wealth = oldIRUnits.wealthFactor(this.interestRateAmount, beginDate, endDate);

        double equivalentAnnualizedRate
                = newInterestRateUnits.annualizedRateFromWealthFactor(wealth, beginDate, endDate);
        // The result is rounded with the target units' rounding, not this rate's.
        return newInterestRateUnits.round(equivalentAnnualizedRate);
    }

    /**
     * Get an equivalent FixedInterestRate expressed in the given
     * InterestRateUnits. The returned rate must have the indicated interest
     * rate units. This rate will not be modified.
     *
     * @param newInterestRateUnits The InterestRateUnits for the returned rate
     * @param beginDate The begin date of the construction period
     * @param endDate The end date of the construction period.
     * @return a FixedInterestRate in the given units.
     */
    public FixedInterestRate convertToInterestRateUnits(InterestRateUnits newInterestRateUnits,
            IdcDate beginDate, IdcDate endDate) {
        // The new rate holds an amount already rounded in the target units; this rate is left
        // unchanged.
        FixedInterestRate result = InterestRateFactory.newFixedInterestRate(
                newInterestRateUnits, getInterestRateAmount(newInterestRateUnits,
                        beginDate, endDate));

        return result;
    }

    /**
     * Return a copy of this FixedInterestRate. The copy is not rounded to match
     * the original object's rounding type or precision.
     *
     * @return the copied FixedInterestRate.
     */
    @Override
    public Object clone() {
        try {
            FixedInterestRate FixedInterestRateBean = (FixedInterestRate) super.clone();
            // The units are cloned so the copy and the original do not share a mutable units
            // object; any failure makes clone return null.
            FixedInterestRateBean.setInterestRateUnits((InterestRateUnits) this.getInterestRateUnits().clone());
            return FixedInterestRateBean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the discount factor at the indicated future date. The discount factor
     * is calculated using the fractionOfYear.
     *
     * @param fractionOfYear the fraction of a year, as measured by the the day
     * count convention, of the date for which we want to calculate the discount
     * factor
     * @return the discount factor
     */
    public double getDiscountFactor(double fractionOfYear) {
        InterestRateUnits irUnits = this.getInterestRateUnits();
        return irUnits.discountFactorFromAnnualizedRate(this.getInterestRateAmount(),
                fractionOfYear);
    }

    /**
     * Get the discount factor at the indicated future date. The discount factor
     * calculation will use the day count convention of the IR units.
     *
     * @param beginDate the begin date of the construction period
     * @param endDate the end date of the construction period
     * @return the discount factor
     */
    public double getDiscountFactor(IdcDate beginDate, IdcDate endDate) {
        InterestRateUnits irUnits = this.getInterestRateUnits();
        return irUnits.discountFactorFromAnnualizedRate(this.getInterestRateAmount(),
                beginDate, endDate);
    }

    /**
     * Get the effective interest rate amount for the date calculated with the
     * indicated year fraction. The rate is calculated using both the interest
     * rate amount and the fractionOfYear. The rate returned will be quoted in
     * the same InterestRateUnits as this object's rate. Efective rate is
     * defined as discountFactor - 1 or the summation of the interest over the
     * year fraction.
     *
     * @param fractionOfYear the fraction of a year, as measured by the the day
     * count convention, of the date for which we want to calculate the
     * effective interest rate amount
     * @return the effective interest rate amount
     */
    public double getEffectiveInterestRateAmount(double fractionOfYear) {
        InterestRateUnits irUnits = this.getInterestRateUnits();
        return irUnits.effectiveRateFromAnnualizedRate(this.getInterestRateAmount(),
                fractionOfYear);
    }

    /**
     * Get the effective interest rate amount for the date calculated with the given day count.
     *
     * @param beginDate the begin date of the construction period
     * @param endDate the end date of the construction period
     * @return the effective interest rate amount
     */
    public double getEffectiveInterestRateAmount(IdcDate beginDate, IdcDate endDate) {
        InterestRateUnits irUnits = this.getInterestRateUnits();
        return irUnits.effectiveRateFromAnnualizedRate(this.getInterestRateAmount(),
                beginDate, endDate);
    }

    /**
     * Get the fixed interest rate amount as a number.
     *
     * @return The fixed interest rate amount
     */
    public double getInterestRateAmount() {
        return interestRateAmount;
    }

    /**
     * Get the fixed interest rate units, creating default units if none are set.
     *
     * @return The fixed interest rate units.
     */
    public InterestRateUnits getInterestRateUnits() {
        // Lazily creates default units, so this getter never returns null and calling it can
        // modify the object.
        if (interestRateUnits == null) {
            interestRateUnits = InterestRateFactory.newInterestRateUnits();
        }
        return interestRateUnits;
    }

    /**
     * Set the fixed interest rate amount as a number.
     *
     * @param (double) rateAmount The fixed interest rate value to set.
     */
    public void setInterestRateAmount(double rateAmount) {
        // Rounding uses the current units; if the units are changed later, the stored amount is
        // not rounded again.
        this.interestRateAmount = round(rateAmount);
    }

    /**
     * Set the fixed interest rate units.
     *
     * @param (InterestRateUnits) rateUnits The fixed interest rate units to
     * set.
     */
    public void setInterestRateUnits(InterestRateUnits anInterestRateUnits) {
        this.interestRateUnits = anInterestRateUnits;
    }

    /**
     * Return a short description of this object: the rate amount as a
     * percentage value followed, when units are set, by the day count,
     * compounding calculator and compounding periods per year in parenthesis.
     *
     * @return Short description
     */
    @Override
    public String toString() {
        // The amount is shown as a percentage, e.g. 0.05 appears as 5.0%. The field is read
        // directly so that toString does not create default units.
        StringBuilder theString = new StringBuilder(35);

        theString.append("FixedRate: ");
        theString.append(interestRateAmount * 100.0);
        theString.append("% ");
        if (this.interestRateUnits != null) {
            theString.append('(');
            theString.append(this.interestRateUnits.getDayCount());
            theString.append(';');
            theString.append(this.interestRateUnits.getCompoundingCalculator());
            theString.append(';');
            theString.append(this.interestRateUnits.getCompoundingPeriodsPerYear());
            theString.append(')');
        }
        return theString.toString();
    }
}
