/*
 * Declares a link from a child counterparty to a parent counterparty, with a classification of the
 * relationship and an ownership share held as a double.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.Entity;

public interface CounterpartyParentRelationship extends Entity
{
	public Counterparty getParent();
	public void setParent(Counterparty aParent);

	public Counterparty getChild();

	public void setChild(Counterparty aChild);

	public ParentRelationshipClassification getClassification();

	public void setClassification(ParentRelationshipClassification aClassification);

	public double getOwnership();
	public void setOwnership(double percentage);
}
