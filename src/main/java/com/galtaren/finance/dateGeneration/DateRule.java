package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * A rule that generates dates around a reference date. The single-step dateAfter and dateBefore
 * count the reference date itself as a match.
 */
public interface DateRule extends Calculator {

    /**
     * Property name used for the shared flag.
     */
    public static final String Shared = "shared";

    // next date inclusive; throws exception if one cannot be found
    public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException;

    /**
     * Gives the date reached after the given number of steps from aDate.
     */
    public IdcDate dateAfter(IdcDate aDate, int occurrences) throws DateSequenceGenerationException;

    // prior date inclusive; throws exception if one cannot be found
    public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException;

    public IdcDate dateBefore(IdcDate aDate, int occurrences) throws DateSequenceGenerationException;

    // between firstDate and lastDate EXCLUSIVE
    public List inclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate);

    // between firstDate and lastDate EXCLUSIVE
    public List exclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate);

    // this rule may be shared by other objects?
    public boolean isShared();

    // is this a periodic rule?
    public boolean isPeriodic();

    // is this an explicit rule?
    public boolean isExplicit();

    // will this date satisfy this rule?
    public boolean isSatisfiedByDate(IdcDate aDate);

}// DateRule
