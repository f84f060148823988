package com.galtaren.finance.dateGeneration;

public class SimpleIntervalYearRuleC extends SimpleIntervalRuleC implements SimpleIntervalYearRule {


public SimpleIntervalYearRuleC() { super();}
public SimpleIntervalYearRuleC(int beginYear,int endYear, boolean includeRangeBetweenYears)
{
    this();

    setIntervalBegin(beginYear);
    setIntervalEnd(endYear);
    setRangeBetweenBeginAndEndInclusive(includeRangeBetweenYears);
} 
/**
 * Inside the interval and inclusive, or outside it and not inclusive. Example: 2000 to 2005 with
 * inclusive false makes 2003 invalid and 2010 valid.
 */
public boolean isValidYear(int year){ return (isWithinInterval(year) & isRangeBetweenBeginAndEndInclusive()) |
                                            (!isWithinInterval(year) & !isRangeBetweenBeginAndEndInclusive());}
/**
 * Compares against raw bounds; 0 is treated as a number here, not as unbounded.
 */
private boolean isWithinInterval(int year){ return (year>=getIntervalBegin()) & (year<=getIntervalEnd());}
public int nextValidYear(int aYear) throws YearOutOfRangeException {

    int counterYear = aYear + 1;
    int endYear = getIntervalEnd();

    // The search includes endYear; a rule that is not inclusive keeps searching past it. If no year is found
    // the exception carries the first year not checked.
    while (counterYear <= endYear || !isRangeBetweenBeginAndEndInclusive()){
        if (isValidYear(counterYear)){
            return counterYear;

        }else {
            counterYear++;
        }
    }

    throw new YearOutOfRangeException(counterYear);
}
public int priorValidYear(int aYear) throws YearOutOfRangeException {

    int counterYear = aYear -1;
    int beginYear = getIntervalBegin();

    // The loop runs while the year is at or above beginYear, or for a rule that is not inclusive.
    while (counterYear >= beginYear || !isRangeBetweenBeginAndEndInclusive()){

        if (isValidYear(counterYear)){
            return counterYear;

        }else{
            counterYear--;
        }
    }

    // Raised with the year where the search stopped.
    throw new YearOutOfRangeException(counterYear);
}
public void setAllYears()
{
    setStartToUnbounded();
    setEndToUnbounded();
}
public void setAllYearsOnOrAfter(int year)
{
    setIntervalBegin(year);
    setEndToUnbounded();
}
public void setAllYearsOnOrBefore(int year)
{
    setIntervalEnd(year);
    setStartToUnbounded();
}
public void setYear(int year)
{
    setIntervalBegin(year);
    setIntervalEnd(year);
}
public void setYearIntervalBetweenStartAndEndYearInclusive(boolean aBoolean) {

    setRangeBetweenBeginAndEndInclusive(aBoolean);
}
public void setYearRange(int startYear,int endYear) {

    // Bounds are ordered, so reversed arguments give the same range.
    setIntervalBegin(Math.min(startYear,endYear));
    setIntervalEnd(Math.max(startYear,endYear));
}
}
