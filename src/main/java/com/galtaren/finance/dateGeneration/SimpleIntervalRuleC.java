package com.galtaren.finance.dateGeneration;

import com.galtaren.persistence.DependentC;

/**
 * Holds an integer interval; a bound of 0 marks it unbounded.
 */
public abstract class SimpleIntervalRuleC extends DependentC implements SimpleIntervalRule {

    /**
     * Zero doubles as the unbounded marker, so a real bound of 0 cannot be told apart from no
     * bound.
     */
    private static final int UNBOUNDED = 0;
    private int intervalEnd;
    private int intervalBegin;                 /* level begin (year,month,day,...) to apply the rule to.  eg. 22 */
    private boolean rangeBetweenBeginAndEndInclusive;
public SimpleIntervalRuleC() { super(); }
/**
 * Constructor
 * <p>
 * @param intervalBegin begin interval
 * @param intervalEnd end interval
 * @param rangeBetweenBeginAndEndInclusive is the range between begin and end
 * inclusive.
 */
public SimpleIntervalRuleC(int intervalBegin, int intervalEnd, boolean rangeBetweenBeginAndEndInclusive) {
    
    this();

    setIntervalBegin(intervalBegin);
    setIntervalEnd(intervalEnd);
    setRangeBetweenBeginAndEndInclusive(rangeBetweenBeginAndEndInclusive);
}
/**
 * Get the interval begin
 * 
 * @return int
 */
public int getIntervalBegin() {

    return intervalBegin;
}
/**
 * Get the interval end
 * <p>
 * @return int
 */
public int getIntervalEnd() {

    return intervalEnd;
}
/**
 * Evaluates to true when the specified element conforms to the beginning of the interval.
 * <p>
 * @param element int
 * @return boolean
 */
public boolean isIntervalBegin(int element) { return element==getIntervalBegin(); }
/**
 * Evaluates to true when the specified element conforms to the end of the interval.
 * <p>
 * @param element int
 * @return boolean
 */
public boolean isIntervalEnd(int element) { return element==getIntervalEnd(); }
/**
 * Is the interval between start and end inclusive.
 * <p>
 * @return boolean
 */
public boolean isRangeBetweenBeginAndEndInclusive() {

    return rangeBetweenBeginAndEndInclusive;
}
/**
 * Marks the interval end as unbounded.
 * <p>
 */
public void setEndToUnbounded() {

    setIntervalEnd(UNBOUNDED);
}
/**
 * Set the interval begin
 * <p>
 * @param intervalBegin int
 */
public void setIntervalBegin(int intervalBegin) {

    this.intervalBegin = intervalBegin;
}
/**
 * Set the interval end
 * <p>
 * @param intervalEnd int
 */
public void setIntervalEnd(int intervalEnd) {

    this.intervalEnd = intervalEnd;
}
/**
 * Set the rangeBetweenBeginAndEndInclusive to include the interval
 * range between begin and end.
 * <p>
 * @param aBoolean
 */
public void setRangeBetweenBeginAndEndInclusive(boolean aBoolean) {

    rangeBetweenBeginAndEndInclusive = aBoolean;
}
/**
 * Marks the interval begin as unbounded.
 * <p>
 */
public void setStartToUnbounded() {

    setIntervalBegin(UNBOUNDED);
}
}
