package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Exception to indicate a breakpoint has been reached.
 * To continue execution, proceed() must be called.
 */
public class RuleBreakpointException extends IdcRuntimeException
{
    protected ArrayList stack;
    protected Map propertyMap;
    protected ArrayList stackTrace;
    protected Object breakpoint;
    protected boolean breakOnNextRule = false;
    protected boolean breakOnNextRuleSet = false;
    protected boolean breakOnNextRuleAction = false;
    protected boolean breakOnNextCondition = false;
    protected boolean breakOnNext = false;

    /**
     * Constructor for RuleBreakpointException.
     */
    public RuleBreakpointException()
    {
        super();
        // The stack and the printed states are snapshotted now, so later execution does not change
        // what the exception reports.
        stack = new ArrayList(RuleExecutionMonitor.getExecutionStack());
        // Reverse order of execution
        Collections.reverse(stack);

        // Keep the property map
        propertyMap = RuleExecutionMonitor.getPropertyMap();

        // Copy stack trace
        stackTrace = new ArrayList(stack.size());
        for (int i = 0; i < stack.size(); i++)
        {
            stackTrace.add(((RuleExecutionState) stack.get(i)).printState());
        }
        // If old break point 'get state'
        if (RuleExecutionMonitor.getBreakpointException() != null)
        {
            breakOnNextRule = RuleExecutionMonitor.getBreakpointException().
                    breakOnNextRule;
            breakOnNextRuleSet = RuleExecutionMonitor.getBreakpointException().
                    breakOnNextRuleSet;
            breakOnNextRuleAction = RuleExecutionMonitor.getBreakpointException().
                    breakOnNextRuleAction;
            breakOnNextCondition = RuleExecutionMonitor.getBreakpointException().
                    breakOnNextCondition;
            breakOnNext = RuleExecutionMonitor.getBreakpointException().
                    breakOnNext;
        }
    }

    /**
     * Return the breakpoint object - this can be a ruleset, rule or any
     * rule element.
     */
    public Object getBreakpoint()
    {
        return breakpoint;
    }

    public void setBreakpoint(Object bp)
    {
        breakpoint = bp;
    }

    /**
     * Return the execution stack, in reverse order of execution.
     */
    public List getExecutionStack()
    {
        return stack;
    }

    /**
     * Check whether the object is the next breakpoint (rule, ruleset, action
     * or condition)
     */

    public boolean isNextBreakpoint(Object object)
    {
        // breakOnNext matches any object at all.
        if (this.breakOnNext == true) return true;
        if ((object instanceof Rule) && (breakOnNextRule == true) )
            return true;
        else if ((object instanceof RuleSet) && (breakOnNextRuleSet == true))
            return true;
        else if ((object instanceof RuleAction) && (breakOnNextRuleAction == true))
            return true;
        else if ((object instanceof RuleCondition) && (breakOnNextCondition == true))
            return true;
        else
            return false;
    }

    /**
     * With no stepping flag set, the monitor's exception is cleared and
     * execution runs freely. Otherwise this exception stays installed so the next matching element
     * stops.
     */
    public void proceed()
    {
        // If no drilling down (no breakpoint on next rule or action)
        if (!breakOnNextRule && !breakOnNextRuleAction &&
            !breakOnNextRuleSet && !breakOnNextCondition && !breakOnNext)
            RuleExecutionMonitor.setBreakpointException(null);
        else
            RuleExecutionMonitor.setBreakpointException(this);
    }
}
