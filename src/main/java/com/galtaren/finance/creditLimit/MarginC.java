/*
 * Margin entity that keeps its template link in a lazy value holder, plus an optional leverage
 * factor.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MarginC extends EntityC implements Margin
{
	private ValueHolderInterface marginTemplate = new ValueHolder();

	Double leverageFactor;

	public Double getLeverageFactor()
	{
		return leverageFactor;
	}

	public void setLeverageFactor(Double leverageFactor)
	{
		this.leverageFactor = leverageFactor;
	}

	/**
	 * Writes the same holder as setMarginTemplate, so getMarginTemplate's cast fails if the owner
	 * is not a MarginTemplate.
	 */
	public void setOwner(Entity e)
	{
		marginTemplate.setValue(e);
	}

	public MarginTemplate getMarginTemplate()
	{
		return (MarginTemplate)marginTemplate.getValue();
	}

	public void setMarginTemplate(MarginTemplate marginTemplate)
	{
		this.marginTemplate.setValue(marginTemplate);
	}
}
