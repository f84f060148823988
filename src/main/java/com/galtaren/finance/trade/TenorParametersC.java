package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Parameter object primarily for transport of tenor based parameters, such as
 * forward point, bid offset, ask offset, transaction cost etc
 *
 */
public abstract class TenorParametersC extends EntityC implements TenorParameters, Comparable<TenorParameters> {

    /**
     * Values default to 0 and limits to 0 until set.
     */
    protected Tenor tenor = null;

    protected double value1 = 0.0;

    protected double value2 = 0.0;

    protected long lowerLimit = 0;

    protected long upperLimit = 0;

    protected ValueHolderInterface owner = new ValueHolder();

    public TenorParametersC() {
        super();
    }

    public TenorParametersC(Tenor tenor, double val1) {
        this();
        // Copies the tenor by name so this object does not share the caller's Tenor; a null tenor
        // throws here.
        this.tenor = new Tenor(tenor.getName());
        value1 = val1;
    }

    public TenorParametersC(Tenor tenor, double val1, double val2) {
        this();
        this.tenor = new Tenor(tenor.getName());
        value1 = val1;
        value2 = val2;
    }

    /**
     * Stores the owner both through the superclass and in the local holder that getOwner reads.
     */
    public void setOwner(Entity e) {
        super.setOwner(e);
        owner.setValue(e);
    }

    public Entity getOwner() {
        return (Entity) owner.getValue();
    }

    /**
     * @return Returns the tenor.
     */
    public Tenor getTenor() {
        return tenor;
    }

    /**
     * @param tenor The tenor to set.
     */
    public void setTenor(Tenor tenor) {
        // Stores the given instance as is, unlike the constructors, which copy it.
        this.tenor = tenor;
    }

    /**
     * @return Returns the value1.
     */
    public double getValue1() {
        return value1;
    }

    /**
     * @param value1 The value1 to set.
     */
    public void setValue1(double value1) {
        this.value1 = value1;
    }

    /**
     * @return Returns the value2.
     */
    public double getValue2() {
        return value2;
    }

    /**
     * @param value2 The value2 to set.
     */
    public void setValue2(double value2) {
        this.value2 = value2;
    }


    /**
     * Arguments are swapped, giving descending tenor order: longer periods sort first.
     */
    public int compareTo(TenorParameters tenorParameters) {
        return tenorParameters.getTenor().compareTo(tenor);
    }

    public long getLowerLimit() {
        return lowerLimit;
    }

    public long getUpperLimit() {
        return upperLimit;
    }

    public void setLowerLimit(long l) {
        lowerLimit = l;
    }

    public void setUpperLimit(long l) {
        upperLimit = l;
    }

}
