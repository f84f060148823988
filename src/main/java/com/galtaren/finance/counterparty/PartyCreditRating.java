package com.galtaren.finance.counterparty;

import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.creditRating.IndustryGroup;
import com.galtaren.persistence.Entity;

/**
 * Credit rating record for a counterparty: country, rating level, industry and industry group.
 */
public interface PartyCreditRating extends Entity
{
    /** Returns Counerparty. */
    public Counterparty getCounterparty();

    /** Returns Country. */
    public String getCountry();

    /** Returns Credit Rating Level. */
    public CreditRatingLevel getCreditRatingLevel();

    /** Returns Industry. */
    public Industry getIndustry();

    /** Returns Industry Group. */
    public IndustryGroup getIndustryGroup();

    /** Sets Counterparty. */
    public void setCounterparty(Counterparty aCounterparty);

    /** Sets Country. */
    public void setCountry(String aCountry);

    /** Sets Credit Rating Level. */
    public void setCreditRatingLevel(CreditRatingLevel aCreditRatingLevel);

    /** Sets Industry. */
    public void setIndustry(Industry anIndustry);

    /** Sets Industry Group. */
    public void setIndustryGroup(IndustryGroup anIndustryGroup);
}
