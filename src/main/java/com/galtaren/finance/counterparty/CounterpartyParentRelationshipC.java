/*
 * Stores a parent–child counterparty link in indirection holders together with an ownership value,
 * and treats the child as the owning entity.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CounterpartyParentRelationshipC extends EntityC implements CounterpartyParentRelationship
{

	ValueHolderInterface parent;
    ValueHolderInterface child;
    ValueHolderInterface classification;
    /**
     * setOwnership stores whatever it is given, with no range check.
     */
    double ownership = 1.0; // defaults to 100% 

	public CounterpartyParentRelationshipC()
	{
		// All three holders start empty, so the getters return null until a value is set.
		parent = new ValueHolder();
		child =  new ValueHolder();
		classification = new ValueHolder();
	}

	public Counterparty getParent()
	{
		return(Counterparty)parent.getValue();
	}

	public void setParent(Counterparty cpty)
	{
		parent.setValue(cpty);
	}

	public Counterparty getChild()
	{
		return(Counterparty)child.getValue();
	}

	public void setChild(Counterparty cpty)
	{
		child.setValue(cpty);
	}

	public ParentRelationshipClassification getClassification()
	{
		return(ParentRelationshipClassification)classification.getValue();
	}

	public void setClassification(ParentRelationshipClassification clsf)
	{
		classification.setValue(clsf);
	}

	public double getOwnership()
	{
		return ownership;
	}

	public void setOwnership(double percentage)
	{
		ownership = percentage;
	}

	/**
	 * Only a Counterparty owner becomes the child; any other type reaches the superclass but does
	 * not change getOwner, which reads the child.
	 */
	public void setOwner(Entity e)
	{
		super.setOwner(e);
		if(e instanceof Counterparty)
			setChild((Counterparty)e);
	}

	public Entity getOwner()
	{
		return getChild();
	}
}
