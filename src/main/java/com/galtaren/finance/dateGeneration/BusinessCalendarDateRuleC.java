/*
 * Wraps another DateRule and an optional BusinessCalendar. Each date the wrapped rule produces
 * goes through the calendar's businessDateFor, and isSatisfiedByDate also requires a business
 * date. With no calendar set, every call goes straight to the wrapped rule. The wrapped rule sits
 * in an EclipseLink value holder, so the persistence layer can load it lazily. Listing a range
 * counts the nth occurrence from the start date each time, rather than stepping from the previous
 * adjusted date.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class BusinessCalendarDateRuleC extends DateRuleC implements BusinessCalendarDateRule {

    /**
     * Null means dates from the wrapped rule are returned without any business-day adjustment.
     */
    private BusinessCalendar calendar;
    /**
     * Starts as an empty holder, so getDateRule returns null until setDateRule is called; every
     * date method needs the wrapped rule set first.
     */
    private ValueHolderInterface dateRule = new ValueHolder();
    
    /*begin constructors*/

    BusinessCalendarDateRuleC() {}

/*end constructors*/

/*begin business methods*/

/*implement BusinessCalendarDateRule*/

    public BusinessCalendar getBusinessCalendar() { return calendar; }

    public void setBusinessCalendar(BusinessCalendar cal) { calendar = cal; }


    public DateRule getDateRule() { return (DateRule)dateRule.getValue(); }

    public void setDateRule(DateRule aRule) { dateRule.setValue(aRule); }


    /**
     * Gets the wrapped rule's next date, then lets the calendar adjust it; exceptions from the
     * wrapped rule propagate unchanged.
     */
    public IdcDate dateAfter(IdcDate aDate) throws DateSequenceGenerationException {
        if(calendar == null)
            return getDateRule().dateAfter(aDate);
        return calendar.businessDateFor(getDateRule().dateAfter(aDate));
    }


    public IdcDate dateBefore(IdcDate aDate) throws DateSequenceGenerationException {
        if(calendar == null)
            return getDateRule().dateBefore(aDate);
        return calendar.businessDateFor(getDateRule().dateBefore(aDate));
    }


    /**
     * Only the final nth date is adjusted here; the wrapped rule produces the intermediate
     * occurrences, so calendar shifts never feed into later steps.
     */
    public IdcDate dateAfter(IdcDate aDate, int occurrences) throws DateSequenceGenerationException {
        if(calendar == null)
            return getDateRule().dateAfter(aDate,occurrences);
        return calendar.businessDateFor(getDateRule().dateAfter(aDate,occurrences));
    }


    public IdcDate dateBefore(IdcDate aDate, int occurrences) throws DateSequenceGenerationException {
        if(calendar == null)
            return getDateRule().dateBefore(aDate,occurrences);
        return calendar.businessDateFor(getDateRule().dateBefore(aDate,occurrences));
    }

    public boolean isPeriodic() { return getDateRule().isPeriodic(); }


    public boolean isExplicit() { return getDateRule().isExplicit(); }


    public boolean isSatisfiedByDate(IdcDate aDate) {
        // A date passes only if the wrapped rule accepts it and, when a calendar is set, the
        // calendar reports it as a business date.
        return(getDateRule().isSatisfiedByDate(aDate) && (calendar == null || calendar.isBusinessDate(aDate)));
    }


    public List exclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate) {
        if(calendar == null)
            return getDateRule().exclusiveDatesBetween(firstDate,lastDate);
        List dates = new ArrayList();
        // Argument order sets the direction; equal dates take the backward branch.
        boolean isForward = firstDate.isEarlierThan(lastDate);
        // If any rule call throws, the exception is dropped and the dates gathered so far are
        // returned.
        try {
            IdcDate date = isForward ? dateAfter(firstDate) : dateBefore(firstDate);
            int occ = 2;    // reference date was first occurrence
            // Stops at the first candidate that is not strictly before lastDate (forward) or after
            // it (backward), so lastDate itself is never added here.
            while(isForward ? date.isEarlierThan(lastDate) : date.isLaterThan(lastDate)) {
                dates.add(date);
                // Each candidate is the occ-th occurrence counted from firstDate: occurrence 1
                // comes from the call above, then 2, 3 and so on. A date moved by the calendar
                // therefore never shifts the next candidate.
                date = isForward ? dateAfter(firstDate,occ) : dateBefore(firstDate,occ);
                ++occ;
            }
        }catch(Exception e) {}
        return dates;
    }


    public List inclusiveDatesBetween(IdcDate firstDate, IdcDate lastDate) {
        if(calendar == null)
            return getDateRule().inclusiveDatesBetween(firstDate,lastDate);
        // Builds on exclusiveDatesBetween and then adds the end dates that satisfy the rule.
        List dates = exclusiveDatesBetween(firstDate,lastDate);
        // The list runs from firstDate toward lastDate in either direction, so firstDate goes to
        // the front and lastDate to the end.
        if(isSatisfiedByDate(firstDate))
            dates.add(0,firstDate);
        if(isSatisfiedByDate(lastDate))
            dates.add(lastDate);
        return dates;
    }

/*end business methods*/

}// BusinessCalendarDateRuleC
