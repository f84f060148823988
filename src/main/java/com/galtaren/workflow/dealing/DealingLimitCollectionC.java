package com.galtaren.workflow.dealing;

import com.galtaren.workflow.WorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Represents collection of dealing limits
 *
 */
public class DealingLimitCollectionC implements DealingLimitCollection {
  /**
   * Null until the first non-null limit is added.
   */
  protected Collection<DealingLimit> dealingLimits = null;

  /**
   * @return Collection of DealingLimit
   */
  public Collection<DealingLimit> getDealingLimits() {
    return dealingLimits;
  }

  /**
   * Adds DealingLimit in to the collection
   * @param  dealingLimit instance of DealingLimit
   */
  public void addDealingLimit(DealingLimit dealingLimit) {
    // Null limits are ignored, and the backing list is created on first add.
    if (dealingLimit != null) {
      if (dealingLimits == null) {
        dealingLimits = new ArrayList<DealingLimit>(10);
      }
      dealingLimits.add(dealingLimit);
    }
  }

  /**
   * Clears the collection
   */
  public void clear() {
    if (dealingLimits != null) {
      dealingLimits.clear();
    }
  }

  /**
   * Clones the dealing limit collection.
   * @return cloned dealing limit collection.
   */
  public DealingLimitCollection copy() {
    return (DealingLimitCollection) clone();
  }

  /**
   * Builds the result through WorkflowFactory. The limit arrays set on each new limit are copies
   * of the arrays the source holds.
   */
  public Object clone() {
    DealingLimitCollection col =
        WorkflowFactory.newDealingLimitCollection();
    Collection<DealingLimit> dealingLimits = getDealingLimits();
    if (dealingLimits != null) {
      for (DealingLimit dealingLimit : dealingLimits) {
        DealingLimit newDealingLimit =
            WorkflowFactory.newDealingLimit();
        newDealingLimit.setClassification(dealingLimit.getClassification());
        newDealingLimit.setBidLimits(dealingLimit.getBidLimits() == null ? null : dealingLimit.getBidLimits().clone());
        newDealingLimit.setOfferLimits(dealingLimit.getOfferLimits() == null ? null : dealingLimit.getOfferLimits().clone());
        newDealingLimit.setMultiTier(dealingLimit.isMultiTier());
        newDealingLimit.setErrorCode(dealingLimit.getErrorCode());
        // What is added to the result is newDealingLimit, not the source limit object.
        col.addDealingLimit(newDealingLimit);
      }
    }
    return col;
  }
  /**
   * Does nothing in this implementation.
   */
  public void apply(DealingLimitCollection dealingLimits) {
  }

  /**
   * Reset the dealing limits in this collection.
   */
  public void reset() {
    // Resets each contained limit in place. Limit objects and their arrays are not shared with a
    // collection made by copy().
    Collection<DealingLimit> dealingLimits = getDealingLimits();
    if (dealingLimits != null) {
      for (DealingLimit dealingLimit : dealingLimits) {
        dealingLimit.reset();
      }
    }
  }
}
