package com.galtaren.finance.interestRate;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.finance.quoteSource.QuoteSource;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Floating rate implementation. Unlike the fixed rate, units are never defaulted here, so
 * getInterestRateUnits can return null and rounding then leaves amounts unchanged.
 */
public class FloatingInterestRateC extends InterestRateC implements
        FloatingInterestRate {

    protected InterestRateUnits interestRateUnits; // reference rate interest rate units
    private ValueHolderInterface interestRateIndex; 	// interest rate index ref
    private ValueHolderInterface quoteSource;	// quote source (external source)
    private BusinessCalendar settlementCalendar; 	// settlement calendar
    private double spreadRateAmount = 0.0;
    private Double capRateAmount;
    private Double floorRateAmount;

    /**
     * Default constructor.
     *
     */
    public FloatingInterestRateC() {
        super();
        // The value holders must exist before the index and quote source setters are used, since
        // those setters write into them.
        this.interestRateIndex = new ValueHolder();
        this.quoteSource = new ValueHolder();
        capRateAmount = null;
        floorRateAmount = null;
    }

    /**
     * Constructor that allows subclasses to get the benefit of the
     * default constructor.
     *
     * @param irUnits The interest rate units for this floating interest rate.
     */
    protected FloatingInterestRateC(InterestRateUnits irUnits) {
        // Runs the default constructor first so the value holders exist before the units are set.
        this();
        this.setInterestRateUnits(irUnits);
    }

    /**
     * Return a clone of this FloatingInterestRate. The clone is not rounded to
     * match the original object's rounding type or precision.
     *
     * @return Object Copy of this floating interest rate.
     */
    @Override
    public Object clone() {
        FloatingInterestRateC clone = null;
        try {
            clone = (FloatingInterestRateC) super.clone();

            // Clone interestRateUnits
            if (this.interestRateUnits != null) {
                // The clone gets its own units, value holders and calendar, so setters on the
                // clone do not affect the original. The index and quote source objects themselves
                // are still shared.
                clone.setInterestRateUnits(
                        (InterestRateUnits) this.interestRateUnits.clone());
            }
            // Clone interestRateIndex and quoteSource
            clone.interestRateIndex = new ValueHolder(this.getInterestRateIndex());
            clone.quoteSource = new ValueHolder(this.getQuoteSource());
            // clone settlementCalendar
            if (this.settlementCalendar != null) {
                clone.settlementCalendar = (BusinessCalendar) this.settlementCalendar.clone();
            }
            return clone;
        } catch (Exception e) {
            // Any failure during cloning is swallowed and null is returned.
            return null;
        }
    }

    /**
     * Get the interest rate units.
     *
     * @return the interest rate units
     */
    @Override
    public InterestRateUnits getInterestRateUnits() {
        return this.interestRateUnits;
    }

    /**
     * Set the interest rate units for this floating interest rate.
     *
     * @param irUnits The interest rate units for this
     * Floating Rate.
     */
    @Override
    public void setInterestRateUnits(InterestRateUnits irUnits) {
        this.interestRateUnits = irUnits;
    }

    /**
     * Return the rate forecast begin date. The forecast begin date is the
     * effective date of the forecast period for a given quote date.
     *
     * @param quoteDate Given quote date
     * @return Forecast begin date calucuated from the given quote date
     */
    @Override
    public IdcDate getForecastBeginDate(IdcDate quoteDate) {
        // Requires an index to be set; a null index causes a NullPointerException.
        InterestRateIndex interestRateIndex = this.getInterestRateIndex();
        return interestRateIndex.getForecastBeginDate(quoteDate);
    }

    /**
     * Return the rate forecast end date, derived from the forecast begin date
     * for the given quote date.
     *
     * @param quoteDate given the rate quote date
     * @return Forecast end date calculated from the given quote date
     */
    @Override
    public IdcDate getForecastEndDate(IdcDate quoteDate) {
        IdcDate forecastEndDate = null;
        InterestRateIndex interestRateIndex = this.getInterestRateIndex();
        // The end date is computed from the forecast begin date, not directly from the quote date.
        forecastEndDate = interestRateIndex.getForecastEndDate(this.getForecastBeginDate(quoteDate));
        return forecastEndDate;
    }

    /**
     * Get the interest rate index used for reference in this floating rate.
     *
     * @return the interest rate index.
     */
    @Override
    public InterestRateIndex getInterestRateIndex() {
        return (InterestRateIndex) this.interestRateIndex.getValue();
    }

    /**
     * Get the external quote source for this interest rate.
     *
     * @return the quote source
     */
    @Override
    public QuoteSource getQuoteSource() {
        return (QuoteSource) quoteSource.getValue();
    }

    /**
     * Get the settlement calendar for this floating rate. If, this is null Then
     * use the settlement calendar from the interest rate index.
     *
     * @return the settlement calendar for this floating rate
     */
    @Override
    public BusinessCalendar getSettlementCalendar() {
        return this.settlementCalendar;
    }

    /**
     * Set the interest rate index used for reference in this floating rate.
     *
     * @param newInterestRateIndex (com.galtaren.finance.interestRateIndex.InterestRateIndex) The
     * interest rate index for reference in this floating rate.
     */
    @Override
    public void setInterestRateIndex(InterestRateIndex newInterestRateIndex) {
        this.interestRateIndex.setValue(newInterestRateIndex);
    }

    /**
     * Set the external quote source for this float rate.
     *
     * @param (QuoteSource) aQuoteSource The external quote source for this
     * float rate
     */
    @Override
    public void setQuoteSource(QuoteSource aQuoteSource) {
        this.quoteSource.setValue(aQuoteSource);
    }

    /**
     * Set the settlement calendar for this floating rate.
     *
     * @param businessCalendar The settlement calendar for this
     * floating rate.
     */
    @Override
    public void setSettlementCalendar(BusinessCalendar businessCalendar) {
        this.settlementCalendar = businessCalendar;
    }

    /**
     * Get the rate spread amount to be added to the index rate at each floating
     * rate reset for this Floating Rate.
     *
     * @return spread amount
     */
    @Override
    public double getSpreadRateAmount() {
        return this.spreadRateAmount;
    }

    /**
     * Set the rate spread amount to be added to the index rate at each floating
     * rate reset for this Floating Rate.
     *
     * @param spreadRateAmount Spread amount of float rate.
     */
    @Override
    public void setSpreadRateAmount(double spreadRateAmount) {
        this.spreadRateAmount = spreadRateAmount;
    }

    /**
     * Get the cap rate amount on the rate at each floating rate reset for this
     * Floating Rate.
     *
     * @return cap amount
     */
    @Override
    public Double getCapRateAmount() {
        return this.capRateAmount;
    }

    /**
     * Set the cap amount for floating interest rate
     *
     * @param capRateAmount cap amount of float rate.
     */
    @Override
    public void setCapRateAmount(Double capRateAmount) {
        this.capRateAmount = capRateAmount;
    }

    /**
     * Get the floor rate amount on the rate at each floating rate reset for
     * this Floating Rate.
     *
     * @return floor amount
     */
    @Override
    public Double getFloorRateAmount() {
        return this.floorRateAmount;
    }

    /**
     * Set the floor amount for floating interest rate
     *
     * @param floorRateAmount floor amount of float rate.
     */
    @Override
    public void setFloorRateAmount(Double floorRateAmount) {
        this.floorRateAmount = floorRateAmount;
    }

    /**
     * Uses this rate's own settlement calendar first, then the index's calendar. Either the index
     * or this calendar must be present, or a NullPointerException follows.
     */
    @Override
    public IdcDate getSettlementDate(IdcDate quoteDate) {
        BusinessCalendar cal = getSettlementCalendar();
        if (cal == null) {
            cal = getInterestRateIndex().getSettlementCalendar();
        }
        return cal.settlementDateFor(quoteDate);
    }

    /**
     * The reverse of getSettlementDate, using the same calendar fallback.
     */
    @Override
    public IdcDate getQuoteDate(IdcDate settlementDate) {
        BusinessCalendar cal = getSettlementCalendar();
        if (cal == null) {
            cal = getInterestRateIndex().getSettlementCalendar();
        }
        return cal.quoteDateFor(settlementDate);
    }
}
