package com.galtaren.finance.dealing.bestPriceRule;

import com.galtaren.persistence.Entity;

import java.util.List;

/**
 * Per-user or per-organization settings for best price selection: the bank favoured by the
 * specified bank rule, and the rules in priority order.
 */
public interface BestPricePref extends Entity {

    /**
     * @return Returns the specificBank.
     */
    String getSpecificBank();

    /**
     * @param aSpecificBank The specificBank to set.
     */
    void setSpecificBank(String aSpecificBank);

    /**
     * @return Returns the prioritizedList.
     */
    List getPrioritizedList();

    /**
     * @param aPrioritizedList The prioritizedList to set.
     */
    void setPrioritizedList(List aPrioritizedList);

}
