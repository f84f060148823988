/*
 * Named set of margins with a default leverage factor, a classification and a per-currency
 * leverage lookup.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

public interface MarginTemplate extends NamedEntity
{
	public Collection<Margin> getMarginCollection();
	public void setMargins(Collection<Margin> marginCollection);
	public Double getLeverageFactor();
	public void setLeverageFactor(Double leverageFactor);
	/**
	 * Returns a primitive, so implementations must settle on a value even when no margin matches.
	 */
	public double getLeverageFactor(Currency ccy);

	String getMarginClassification();
	void setMarginClassification(String classification);

	boolean addMargin(Margin margin);
	boolean removeMargin(Margin margin);
}
