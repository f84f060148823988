/*
 * Year-interval rule that tests whether a year is valid, finds the next or prior valid year, and
 * sets its bounds in several ways. The searches declare YearOutOfRangeException.
 */
package com.galtaren.finance.dateGeneration;

public interface SimpleIntervalYearRule extends SimpleIntervalRule {

public boolean isValidYear(int year);
public int nextValidYear(int year) throws YearOutOfRangeException;
public int priorValidYear(int year) throws YearOutOfRangeException;
public void setAllYears();
public void setAllYearsOnOrAfter(int year);
public void setAllYearsOnOrBefore(int year);
public void setYear(int year);
public void setYearRange(int startYear,int endYear);
public void setYearIntervalBetweenStartAndEndYearInclusive(boolean aBoolean);
}
