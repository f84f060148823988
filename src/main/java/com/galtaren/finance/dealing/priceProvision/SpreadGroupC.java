/*
 * Persistent spread profile: a calculation basis (an int, PIPS unless set), an interpolation flag
 * (true unless set), an owner and a set of per-tenor bid and offer spread values. The tenor values
 * live in a TreeSet behind a value holder and are always reached through a cached owned-entity
 * wrapper, which resetTransients discards so the next access rebuilds it. cloneSpreadGroup copies
 * the settings and builds fresh tenor entries owned by the new group.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.util.CollectionUtil;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This defines the spread values set.
 *
 */
public class SpreadGroupC extends NamedEntityC implements SpreadGroup
{

    private int spreadType;
    private boolean interpolate;
    /**
     * Elements must be mutually comparable for the TreeSet, and entries that compare equal are
     * kept only once.
     */
    protected ValueHolderInterface spreadTenorParameters = null;
    private transient OwnedEntityCollectionC tTenorParameters;
    protected ValueHolderInterface owner;

    /**
     * Constructor.
     */
    public SpreadGroupC()
    {
        this.spreadType = PIPS;
        this.interpolate = true;
        this.spreadTenorParameters = new ValueHolder(new TreeSet());  // tree set to order by tenor order
        this.owner = new ValueHolder();
    }

    public void resetTransients()
    {
        super.resetTransients();
        // Dropping the wrapper makes the next getSpreadTenorParameters call wrap whatever the
        // value holder holds at that point.
        tTenorParameters = null;
    }

    public void setSpreadType(int type)
    {
        spreadType = type;
    }

    public int getSpreadType()

    {
        return spreadType;
    }

    public boolean isInterpolate()
    {
        return interpolate;
    }

    public void setInterpolate(boolean interpolate)
    {
        this.interpolate = interpolate;
    }

    public Collection<SpreadTenorParameters> getSpreadTenorParameters()
    {
        if (tTenorParameters == null)
        {
            // The wrapper is backed by the holder's own collection, so adds and removes made
            // through it change the stored set.
            tTenorParameters =
                    new OwnedEntityCollectionC(this, (Collection) spreadTenorParameters.getValue(), true);
        }
        return tTenorParameters;
    }

    /**
     * @see com.galtaren.persistence.Entity#setOwner(com.galtaren.persistence.Entity)
     */
    public void setOwner(Entity e)
    {
        super.setOwner(e);
        // The owner is kept both in the superclass and in this holder; getOwner reads only the
        // holder.
        owner.setValue(e);
    }

    /**
     * @see com.galtaren.persistence.Entity#getOwner()
     */
    public Entity getOwner()
    {
        return (Entity) owner.getValue();
    }


    public void setSpreadTenorParameters(Collection<SpreadTenorParameters> parameters)
    {
        getSpreadTenorParameters().clear();
        if (parameters != null)
        {
            getSpreadTenorParameters().addAll(parameters);
        }
    }

    public String getToString()
    {
        StringBuilder str = new StringBuilder(300);
        // The basis is printed as its raw int, so a BPS group named X shows calculationBasis:1;
        // each tenor entry is wrapped in braces using its toString.
        str.append("Spread profile Name:").append(getShortName())
           .append(",description:").append(getDescription())
           .append(",calculationBasis:").append(spreadType)
           .append(",interpolation:").append(interpolate).append(",");
        str.append("Tenor List:[");

        for (SpreadTenorParameters param : getSpreadTenorParameters())
        {
            str.append("{").append(param.toString()).append("}");
        }
        str.append("].");

        return str.toString();
    }
    
	/**
	 * Clone a Spread Group instance
	 * 
	 * @param shortName Spread Group short name
	 * @return Spread Group instance
	 */
	public SpreadGroup cloneSpreadGroup(String shortName) 
	{
		SpreadGroup toSpreadGroup = new SpreadGroupC();
		toSpreadGroup.setShortName(shortName);
		toSpreadGroup.setName(shortName);
		toSpreadGroup.setDescription(getDescription());
		toSpreadGroup.setSpreadType(getSpreadType());
		toSpreadGroup.setInterpolate(isInterpolate());
		// The clone is given the same owner and namespace as this group.
		toSpreadGroup.setOwner(getOwner());
		toSpreadGroup.setNamespace(getNamespace());
		
		// With no tenor values, the clone keeps the empty TreeSet from its constructor.
		if (!CollectionUtil.isEmpty(getSpreadTenorParameters())) 
		{
			Set<SpreadTenorParameters> tenorParametersSet = new TreeSet<SpreadTenorParameters>();
			for (SpreadTenorParameters spreadTenorParameters : getSpreadTenorParameters())
			{
				SpreadTenorParameters tenorParameters = new SpreadTenorParametersC();
				tenorParameters.setOwner(toSpreadGroup);
				tenorParameters.setNamespace(toSpreadGroup.getNamespace());
				// A new Tenor is built from the name, so the clone shares no Tenor object with
				// this group.
				tenorParameters.setTenor(new Tenor(spreadTenorParameters.getTenor().getName()));
				tenorParameters.setValue1(spreadTenorParameters.getValue1());
				tenorParameters.setValue2(spreadTenorParameters.getValue2());
				tenorParametersSet.add(tenorParameters);
			}
			toSpreadGroup.setSpreadTenorParameters(tenorParametersSet);
		}
		return toSpreadGroup;
	}   
}
