package com.galtaren.workflow.dealing;

import java.io.Serializable;
import java.util.Collection;

/**
 * Represents collection of dealing limits
 *
 */
public interface DealingLimitCollection
    extends Serializable {

   /**
    * @return Collection of DealingLimit
    */
   Collection<DealingLimit> getDealingLimits();

   /**
    * Adds DealingLimit in to the collection
    * @param  dealingLimit instance of DealingLimit
    */
   void addDealingLimit(DealingLimit dealingLimit);

   /**
    * Clears the collection
    */
   void clear();
   /**
    * Clones the dealing limit collection.
    * @return cloned dealing limit collection.
    */
   DealingLimitCollection copy();
   /**
    * Applies the given collection of dealing limits on this collection.
    * @param dealingLimits to be applied on top of this collection.
    */
   void apply(DealingLimitCollection dealingLimits);
   /**
    * Reset the dealing limits in this collection.
    */
   void reset();
}
