package com.galtaren.rule;

import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Proceeding from a breakpoint keeps it installed while a step to the next element is asked for.
 */
public class RuleBreakpointExceptionTest {

    @Test
    public void proceedKeepsTheBreakpointWhenSteppingToTheNextCondition() {
        RuleBreakpointException be = new RuleBreakpointException();
        be.breakOnNextCondition = true;

        be.proceed();

        assertSame(be, RuleExecutionMonitor.getBreakpointException());
    }
}
