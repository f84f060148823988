/*
 * Stores one credit rating record for a counterparty: a rating level, a country, an industry group
 * and an industry. The object references sit in EclipseLink value holders while the country is a
 * plain string. The owning counterparty is kept in its own holder. The owner methods route through
 * that holder, so the counterparty doubles as the entity owner.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.creditRating.IndustryGroup;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PartyCreditRatingC extends EntityC implements PartyCreditRating
{
    /**
     * Each holder is created at construction, so every getter and setter can call the holder
     * without a null check; an unset reference reads back as null.
     */
    private ValueHolderInterface creditRatingLevel = new ValueHolder();
    private String country;
    private ValueHolderInterface industryGroup = new ValueHolder();
    private ValueHolderInterface industry = new ValueHolder();
    private ValueHolderInterface counterparty = new ValueHolder();

    public Counterparty getCounterparty()
    {
        return (Counterparty) counterparty.getValue();
    }

    public String getCountry()
    {
        return country;
    }

    public CreditRatingLevel getCreditRatingLevel()
    {
        return (CreditRatingLevel) creditRatingLevel.getValue();
    }

    public Industry getIndustry()
    {
        return (Industry) industry.getValue();
    }

    public IndustryGroup getIndustryGroup()
    {
        return (IndustryGroup) industryGroup.getValue();
    }

    public void setCounterparty(Counterparty aCounterparty)
    {
        counterparty.setValue(aCounterparty);
    }

    public void setCountry(String aCountry)
    {
        country = aCountry;
    }

    public void setCreditRatingLevel(CreditRatingLevel aCreditRatingLevel)
    {
        creditRatingLevel.setValue(aCreditRatingLevel);
    }

    public void setIndustry(Industry anIndustry)
    {
        industry.setValue(anIndustry);
    }

    public void setIndustryGroup(IndustryGroup anIndustryGroup)
    {
        industryGroup.setValue(anIndustryGroup);
    }

    @Override
    public void setOwner(Entity e)
    {
        super.setOwner(e);
        // The owner must be a Counterparty or null; any other entity type makes this cast throw
        // ClassCastException after the superclass has already recorded it.
        setCounterparty((Counterparty) e);
    }

    @Override
    public Entity getOwner()
    {
        // The owner is read from the counterparty holder, not from the superclass, so a later
        // setCounterparty call alone changes what getOwner reports.
        return this.getCounterparty();
    }
}
