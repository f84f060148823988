package com.galtaren.finance.dealing;

import com.galtaren.classification.Classification;
import com.galtaren.persistence.DependentC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * User defined Leg of quote with name and classification
 */
public abstract class QuoteLegC extends DependentC implements QuoteLeg
{

//  Instance Variables

    /**
     * Leg Name
     */
    private String legName;

    /**
     * The classification used to describe this leg.
     * (Optional field).
     */
    private ValueHolderInterface classification = new ValueHolder();

//Constructors
    /**
     * Default Constructor - Inheriting class can have it's own constructor
     */
    public QuoteLegC()
    {
        // Abstract, so only concrete leg types are created; the leg name and classification both
        // start unset.
        super();
    }

    public String getLegName()
    {
        return legName;
    }

    public void setLegName(String legName)
    {
        this.legName = legName;
    }

    /**
     * The classification is used to describe this leg.
     */
    public Classification getClassification()
    {
        // Returns null when no classification has been set, since the holder starts empty.
        return (Classification) classification.getValue();
    }

    public void setClassification(Classification clsf)
    {
        // Replaces the value in the existing holder, so lazy loading through the holder still
        // applies.
        classification.setValue(clsf);
    }

}
