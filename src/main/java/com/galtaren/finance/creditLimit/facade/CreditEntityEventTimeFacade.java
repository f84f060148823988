/*
 * Defines a facade that timestamps the steps of a take-credit operation. The integer codes 0 to 6
 * index an array of millisecond times, and each code is paired with a short name constant;
 * setEventTime records the current time for a code.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacade;

public interface CreditEntityEventTimeFacade extends EntityFacade {

    public final static String FACADE_NAME = "CREDIT_ENTITY_EVENT_TIME_FACADE";
    /**
     * The codes run in order from the start to the end of taking credit, and getEventTimes returns
     * the raw array they index.
     */
    public final static int BEGIN_TAKE_CREDIT_EVENT = 0;
    public final static int RETRIEVED_RULESET_EVENT = 1;
    public final static int END_EXECUTE_RULESET_EVENT = 2;
    public final static int BUILT_EVENTS_EVENT = 3;
    public final static int BEGIN_PERFORM_EVENT = 4;
    public final static int END_PERFORM_EVENT = 5;
    public final static int END_TAKE_CREDIT_EVENT = 6;
    
    public final static String BEGIN_TAKE_CREDIT = "BeginTake";
    public final static String RETRIEVED_RULESET = "RetrievedRuleSet";
    public final static String END_EXECUTE_RULESET = "ExecRuleSet";
    public final static String BUILT_EVENTS = "BuiltUtilEvents";
    public final static String BEGIN_PERFORM = "BeginPerform";
    public final static String END_PERFORM = "EndPerform";
    public final static String END_TAKE_CREDIT = "EndTake";

    public long getEventTime(int eventCode);
    public void setEventTime(int eventCode);
    
    public long[] getEventTimes();
    public String getEventsLog();
    
}
