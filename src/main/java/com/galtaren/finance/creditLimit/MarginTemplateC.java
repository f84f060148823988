/*
 * Holds a template's margins in a persisted list behind a value holder, exposed through an
 * owner-aware collection built on first use. It also holds a default leverage factor of 1.0 and a
 * classification string. Per-currency leverage walks the margins in order and takes the first
 * non-null factor, falling back to the template default and then to 1.0.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MarginTemplateC extends NamedEntityC implements MarginTemplate
{
	private ValueHolderInterface marginCollection;
	private String classification;
	Double leverageFactor=1.0;

	private transient OwnedEntityCollectionC oMarginCollection;

	public MarginTemplateC()
	{
		super();
		marginCollection = new ValueHolder(new ArrayList());
	}

	/**
	 * Dropping the wrapper makes the next getMarginCollection rebuild it over the holder's current
	 * list.
	 */
	@Override
	public void resetTransients()
	{
		super.resetTransients();
		oMarginCollection = null;
	}


	public Double getLeverageFactor()
	{
		return leverageFactor;
	}

	public void setLeverageFactor(Double leverageFactor)
	{
		this.leverageFactor = leverageFactor;
	}

	public Collection<Margin> getMarginCollection()
	{
		if (oMarginCollection==null)
		{
			// Replaces a null list in the holder so the wrapper never wraps null.
			if (marginCollection.getValue()==null)
			{
				marginCollection.setValue(new ArrayList<Margin>());
			}
			oMarginCollection = new OwnedEntityCollectionC(this, (Collection)marginCollection.getValue());
		}
		return oMarginCollection;
	}

	public void setMargins(Collection<Margin> marginCollection)
	{
		getMarginCollection().clear();
		if (marginCollection!=null) getMarginCollection().addAll(marginCollection);
	}

	@Override
	public double getLeverageFactor(Currency ccy) {
		Iterator<Margin> marginIter = this.getMarginCollection().iterator();
		Double leverageFactor;

		while (marginIter.hasNext()) {
			Margin margin = marginIter.next();

			// Every margin must be a CurrencyMargin, or this cast throws.
			CurrencyMargin ccyMargin = (CurrencyMargin)margin;
			 leverageFactor = ccyMargin.getLeverageFactor(ccy);

			// The first non-null factor wins, so margin order decides the result. Example: margins
			// giving null then 50.0 return 50.0. If all give null and the default is null, the
			// result is 1.0.
			if (leverageFactor != null) {
				return leverageFactor;
			}
		}

		return (this.getLeverageFactor()!=null)? this.getLeverageFactor().doubleValue() : 1.0;
	}

	public String getMarginClassification()
	{
		return classification;
	}

	public void setMarginClassification(String classification)
	{
		this.classification=classification;
	}

	/**
	 * Sets the back-link before adding; removeMargin does not clear it.
	 */
	public boolean addMargin(Margin margin)
	{
		margin.setMarginTemplate(this);
		return getMarginCollection().add(margin);
	}

	public boolean removeMargin(Margin margin)
	{
		return getMarginCollection().remove(margin);
	}
}
