package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * A SpreadGroup is a spread profile on a calculation basis: pips, bps or abs.
 *
 */
public interface SpreadGroup extends NamedEntity
{

    /**
     * Calculation basis codes stored by setSpreadType; no range check is made on the value.
     */
    public static final int PIPS = 0;
    public static final int BPS = 1;
    public static final int ABS = 2;

    /**
     * @param type pips /bps /abs.
     */
    public void setSpreadType(int type);

    public int getSpreadType();

    /**
     * @return whether interpolation is allowed.
     */
    public boolean isInterpolate();

    /**
     * @param interpolate whether interpolation is to be enabled
     */
    public void setInterpolate(boolean interpolate);

    /**
     * @return all spread values by tenors.
     */
    public Collection<SpreadTenorParameters> getSpreadTenorParameters();

    /**
     * @param parameters set all spread values by tenors.
     */
    public void setSpreadTenorParameters(Collection<SpreadTenorParameters> parameters);

    /**
     * The implementation stores the owner both in the base entity and in its own value holder.
     */
    public void setOwner(Entity e);

    public Entity getOwner();

    public String toString();

	/**
	 * Clone a Spread Group instance
	 * 
	 * @param shortName spread group short name
	 * @return Spread Group instance
	 */
    public SpreadGroup cloneSpreadGroup(String shortName);
}
