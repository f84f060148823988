package com.galtaren.finance.fx;

import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dateGeneration.SettlementDateRule;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

/**
 * FX specific extension of SettlementDateRule which is ab abstract factory interface for (creation
 * of)/(access to) an instrument's settlement dates: It knows how to compute an instrument's
 * settlement dates. Clients asks it for settlement dates and it gives them if it indeed knows them
 * (deals in them).
 * <p/>
 * It is not responsible to generate settlement dates itself but is able to ask around for settlement dates
 * of other instruments (in case it does not keep a list of known settlement dates itself).
 * <p/>
 * Ideally it should have an instrumentScheduleKey which is used as the primary key for this Settlement DateRule
 * object in the L2 cache. May not be applicable to FX.
 * <p/>
 * <p/>
 * TO DO: - define an instrumentScheduleKey.
 * 
 */
public interface FXSettlementDateRule extends SettlementDateRule  {


    /**
     * Returns the Settlement Days.
     *
     * @return Integer
     */
    public Integer getSettlementDays();


    /**
     * Sets the Settlement Days.
     *
     * @param pSettlementDays The Settlement Days to set
     */
    public void setSettlementDays(Integer pSettlementDays);

    /**
     * Get the RollConvention for the FXSettlementDateGenerator.
     * Roll convesion used to compute the value date .
     */
    public RollConvention getRollConvention();

    /**
     * Set the RollConvention for the FXSettlementDateGenerator.
     */
    public void setRollConvention(RollConvention pRollConvention);

    /**
     * is end of month roll or now ???
     */
    public boolean isEndOfMonthRoll();

    /**
     * set to end of month roll or not ???
     */
    public void setEndOfMonthRoll(boolean pIsEOM);

    /**
     * Returns the Tenor settlementDate for the passed lockDate.
     * Requires the FX Routines
     *
     * @param fxRateBasis the fx rate convention used to derive the date.
     * @return IdcDate
     */
    public IdcDate getValueDate(FXRateBasis fxRateBasis, IdcDate pLockDate, DatePeriod Tenor);

    /**
     * Returns the Tenor settlementDate for the passed lockDate.
     * Requires the FX Routines
     *
     * @param fxRateBasis the fx rate convention used to derive the date.
     * @return IdcDate
     */
    public IdcDate getValueDate(FXRateBasis fxRateBasis, IdcDate pLockDate, Tenor pValTenor);

    /**
     * Returns the Tenor settlementDate for the passed lockDate.
     * Requires the FX Routines
     *
     * @param pLockDate           the lock date from which to
     *                            compute the settlement date.
     * @param pValTenor           the tenor bucket for which to
     *                            determine the settlementDate
     * @param procUsesFollTenor   value date calculation use following tenor
     *                            as opposed to prior tenor. this boolean is relevant
     *                            only when the valuedate is computed w/o any fixing period.
     *                            When there is fixing period involved, tenor is reckoned
     *                            from the fixing date (not the lock date). In the absence
     *                            of fixing date, the tenor is reckoned from the lock date.
     *                            This boolean would typically be true when using a tenored
     *                            ref rate as a rate index. In that case the "next" obs date
     *                            (ie tenor) is picked as opposed to the prior date.
     *                            For composites, this boolean is relevant only for the
     *                            leaf rate indices, not for the composite. for ex, if
     *                            the swap rate index is "hown quoted bullet" then this flag
     *                            applies whereas when the swap rate index is "hown quoted <n>d
     *                            arrears" this is not not applicable and for this case this
     *                            flag can be ignored.
     * @return IdcDate
     */
    public IdcDate getValueDate(FXRateBasis fxRateBasis, IdcDate pLockDate, Tenor pValTenor, boolean procUsesFollTenor);


    /**
     * Returns the Tenor fixing date for the passed fewrence date.
     * Requires the FX Routines
     * if null is returned than reference date will also be fixing date since reference date
     * is lock date.
     *
     * @param fxRateBasis the fx rate convention used to derive the date.
     * @return IdcDate
     */
    public IdcDate getFixingDate(FXRateBasis fxRateBasis, IdcDate pReferenceDate, Tenor pValTenor);


    /**
     * Returns the Tenor fixing date for the passed fewrence date.
     * Requires the FX Routines
     * if null is returned than reference date will also be fixing date since reference date
     * is lock date.
     *
     * @param pReferenceDate           the source date from which to determine
     *                                 the fixing date.
     * @param pValTenor                the tenor bucket for which to
     *                                 determine the fixing date.Tenor when null will derive the fixing dates from an
     *                                 exisitng fixing date list if any .otherwise null is return.
     * @param procUsesFollTenor        Fixing date calculation using the following Tenor for determining the
     *                                 fixing date from the reference date.
     * @return IdcDate
     */
    public IdcDate getFixingDate(FXRateBasis fxRateBasis, IdcDate pReferenceDate, Tenor pValTenor,
                                 boolean procUsesFollTenor);


    /**
     * Returns the Tenor fixing date for the passed fewrence date.
     * Requires the FX Routines
     * if null is returned than reference date will also be fixing date since reference date
     * is lock date.
     *
     * @param fxRateBasis the fx rate convention used to derive the date.
     * @return IdcDate
     */
    public IdcDate getFixingDate(FXRateBasis fxRateBasis, IdcDate pReferenceDate);


    /**
     * is it value date or note
     *
     * @param pLockDate         the date to check.
     * @param pFxRateConvention the fx rate convention used to derive the date.
     * @return boolean
     */
    public boolean isValueDate(IdcDate pLockDate, FXRateBasis pFxRateConvention);


    /**
     * is it fixing date or not.If value date and fixing date are same by default then it will be
     * value date.
     *
     * @param fxRateBasis the fx rate convention used to derive the date.
     * @return boolean
     */
    public boolean isFixingDate(IdcDate pDate, FXRateBasis fxRateBasis);

}
