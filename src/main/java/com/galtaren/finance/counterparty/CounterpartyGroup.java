package com.galtaren.finance.counterparty;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * Named set of counterparties, optionally tagged with a classification.
 */
public interface CounterpartyGroup extends NamedEntity
{
    Collection getCounterparties();

    void setCounterparties(Collection someCounterparties);

    /**
     * Membership is tested with isSameAs, not equals.
     */
    boolean includes(Counterparty aCounterparty);
    
    /**
	   * Returns the CounterpartyGroupClassification associated with the CounterpartyGroup
	   *
	   * @return  the CounterpartyGroupClassification associated with the CounterpartyGroup.
	   *
	   */
	  public CounterpartyGroupClassification getClassification();
	
	
	  /**
	   * Sets the CounterpartyGroupClassification associated with the CounterpartyGroup
	   *
	   */
	  public void setClassification(CounterpartyGroupClassification aClassification);

}
