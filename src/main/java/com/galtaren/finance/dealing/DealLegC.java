/*
 * Abstract base for deal legs, holding a logical leg name and a trade leg classification, both
 * annotated for the field serializer. The name is a plain string, but the classification sits
 * inside an EclipseLink ValueHolder, so its accessors read and write through the holder rather
 * than the field.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.persistence.DependentC;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.StringSerializer;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of DealLeg
 */
@ClassSerializer(name="DealLegC")

public abstract class DealLegC extends DependentC
	implements DealLeg
{
	/**
	 * Serialized under the short key ln; stays null until setLegName is called.
	 */
	@FieldSerializer(shortName = "ln",serializeUsing = StringSerializer.class)
	private String legName;
	
	/**
	 * The leg classification represents whether a leg is a call/put (if it is an
	 * option), buy/sell etc.
	 */
	@FieldSerializer(
		shortName = "lclf",
		serializeUsing=NamedEntitySerializer.class,
		implementationClass=TradeLegClassificationC.class)
	private ValueHolderInterface legClassification = new ValueHolder();
	
	public void resetTransients()
	{
		super.resetTransients();
	}
	
	/**
	 * @see com.galtaren.finance.dealing.DealLeg#getLegName()
	 */
	public String getLegName()
	{
		return legName;
	}

	/**
	 * @see com.galtaren.finance.dealing.DealLeg#setLegName(java.lang.String)
	 */
	public void setLegName(String aName)
	{
		this.legName = aName;
	}

	/**
	 * @see com.galtaren.finance.dealing.DealLeg#getLegClassification()
	 */
	public TradeLegClassification getLegClassification()
	{
		// The holder starts empty, so this returns null until a classification is set; the cast
		// relies on only TradeLegClassification values being stored.
		return (TradeLegClassification)legClassification.getValue();
	}

	/**
	 * @see com.galtaren.finance.dealing.DealLeg#setLegClassification(com.galtaren.finance.trade.TradeLegClassification)
	 */
	public void setLegClassification(TradeLegClassification pLegClassification)
	{
		// Replaces the held value but keeps the same holder instance.
		this.legClassification.setValue(pLegClassification);
	}
}
