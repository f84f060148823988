package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * Base class for date rules. Rules are not shared by default, are neither periodic nor explicit,
 * and accept any date.
 */
abstract public class DateRuleC extends CalculatorC implements DateRule {

    private boolean shared;

    /*begin constructors*/

    public DateRuleC() { }

    public DateRuleC(boolean shouldBeShared) {
        this();
        shared = shouldBeShared;
    }
    /*end constructors*/

    /*begin business methods*/

    /*implement DateRule*/

    // next date inclusive; throws exception if one cannot be found
    abstract public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException;

    /**
     * Chains single steps, each starting from the previous result. Zero or a negative count
     * returns aDate unchanged. Because single steps are inclusive, a rule whose step returns its
     * input when that input already matches will stay on the same date.
     */
    public IdcDate dateAfter(IdcDate aDate, int occurrences) throws DateSequenceGenerationException {
        IdcDate date = aDate; // reference date was first occurrence
        while(occurrences-- > 0)
            date = dateAfter(date);
        return date;
    }


    // prior date inclusive; throws exception if one cannot be found
    abstract public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException;

    /**
     * Mirror of dateAfter with a count: zero or fewer steps returns aDate unchanged.
     */
    public IdcDate dateBefore(IdcDate aDate, int occurrences) throws DateSequenceGenerationException {
        IdcDate date = aDate; // reference date was first occurrence
        while(occurrences-- > 0)
            date = dateBefore(date);
        return date;
    }


    // between firstDate and lastDate EXCLUSIVE
    abstract public List exclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate);

    // between firstDate and lastDate EXCLUSIVE
    abstract public List inclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate);


    // this rule may be shared by other objects?
    public boolean isShared() { return shared; }

    public void setShared(boolean aBoolean) { shared = aBoolean; }

    // is this a periodic rule?
    public boolean isPeriodic() { return false; }


    // is this an explicit rule?
    public boolean isExplicit() { return false; }


    // will this date satisfy this rule?
    public boolean isSatisfiedByDate(IdcDate aDate) { return true; }

    /*end business methods*/
}// DateRuleC
