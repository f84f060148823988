package com.galtaren.workflow.dealing;

import static org.junit.Assert.assertEquals;

import com.galtaren.workflow.WorkflowFactory;

import org.junit.Test;

/**
 * A copy of a dealing limit collection holds limits of its own: resetting the copy leaves the
 * limits of the collection it was made from as they were.
 */
public class DealingLimitCollectionTest {

    @Test
    public void resettingACopyLeavesTheOriginalLimits() {
        DealingLimit limit = WorkflowFactory.newDealingLimit();
        // One-element arrays; the assertions read element 0.
        limit.setBidLimits(new double[] {1000000.0});
        limit.setOfferLimits(new double[] {2000000.0});
        DealingLimitCollection limits = WorkflowFactory.newDealingLimitCollection();
        limits.addDealingLimit(limit);

        // If the copy shared the limit objects, its reset would reach the arrays asserted below.
        limits.copy().reset();

        assertEquals(1000000.0, limit.getBidLimits()[0], 0.0);
        assertEquals(2000000.0, limit.getOfferLimits()[0], 0.0);
    }
}
