package com.galtaren.finance.dateGeneration;

import com.galtaren.time.IdcDate;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Date rule matched by a moveable feast's date in each valid year, shifted by a roll in days.
 */
public class MoveableFeastDateRuleC extends ExplicitDateRuleC implements MoveableFeastDateRule {

    private int roll;
    private ValueHolderInterface moveableFeast;

public MoveableFeastDateRuleC() {this(false);}
public MoveableFeastDateRuleC(boolean aBoolean) {

    super(aBoolean);
    // The feast holder must exist before setMoveableFeast or getMoveableFeast is called, since
    // both use it directly.
    setMoveableFeastHolder(new ValueHolder());
}
public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException {

    IdcDate d;

    // Searches forward from the year of aDate for the first rolled date after aDate.
    d = nextSequenceDate(aDate,1);
    if (d==null) throw new DateSequenceGenerationException();
    return d;
}
public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException {

    IdcDate d;

    // Searches backward year by year from the year of aDate for the first rolled date before aDate.
    d = nextSequenceDate(aDate,-1);
    if (d==null) throw new DateSequenceGenerationException();
    return d;
}
public MoveableFeast getMoveableFeast() {return (MoveableFeast)moveableFeast.getValue();}
public ValueHolderInterface getMoveableFeastHolder() {return moveableFeast;}
public int getRoll() {return roll;}
private IdcDate getRolledDateForYear(int year) throws YearOutOfRangeException, MoveableFeastException {

    // An invalid year is replaced by the next valid year, so the date returned can fall in a later
    // year than asked. A negative roll moves it earlier.
    return getMoveableFeast().moveableFeastDateForYear((getYearRule().isValidYear(year)) ? year : getYearRule().nextValidYear(year)).addDays (getRoll());
}
public boolean isSatisfiedByDate(IdcDate aDate) {

    boolean isSatisfied = false;

    // Any date generation failure counts as not satisfied rather than being passed on.
    try { isSatisfied = aDate.equals (getRolledDateForYear(aDate.year()));}
    catch (DateGenerationException e) { }

    return isSatisfied;
}
private IdcDate nextSequenceDate(IdcDate aDate, int direction) {

    int currentYear;
    IdcDate nextDate = null;

    currentYear = aDate.year();
    List dates = getMoveableFeast().getDates();

    // Loops until some year yields a date past aDate, and gives null once the search has passed
    // the feast's last year (its first year going back), as no later (earlier) year has a date.
    while (nextDate==null && !dates.isEmpty() && ((direction>0)
            ? currentYear <= ((IdcDate)dates.get(dates.size()-1)).year()
            : currentYear >= ((IdcDate)dates.get(0)).year())){
        try { nextDate = getRolledDateForYear(currentYear);}
        catch (DateGenerationException e) { }
        if (nextDate!=null && !((direction>0) ? nextDate.isLaterThan(aDate) : nextDate.isEarlierThan(aDate))) nextDate = null;
        currentYear += direction;
    }

    return nextDate;
}
public void setMoveableFeast(MoveableFeast aMoveableFeast) {

    moveableFeast.setValue(aMoveableFeast);
    // Dependents are refreshed after each change, so the feast must be set before they recompute.
    updateDependencies();
}
public void setMoveableFeastHolder(ValueHolderInterface aValueHolder) {moveableFeast = aValueHolder;}
public void setRoll(int rollAmount) {

    roll = rollAmount;
    updateDependencies();
}
}
