package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.Dependent;

public interface SimpleIntervalRule extends Dependent  {


public int getIntervalBegin();              /* level begin (year,month,day,...) to apply the rule to.  eg. 22 */
public int getIntervalEnd();                /* level end (year,month,day,...) to apply the rule to. eg. 24 */
/**
 * Compares by equality with the stored bound only.
 */
public boolean isIntervalBegin(int element);  /* is element at the begining of the interval */
public boolean isIntervalEnd(int element);    /* is element at the end of the interval */
/**
 * True means elements inside the interval match; false means elements outside it match.
 */
public boolean isRangeBetweenBeginAndEndInclusive();
}
