package com.galtaren.finance.creditLimit;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

/**
 * Tenor parameters used for credit checks.
 * 
 */
public interface CreditTenorProfile extends NamedEntity
{
    /**
     * Whether values between the listed tenors are interpolated.
     */
    public boolean isInterpolate();
    public void setInterpolate(boolean val);
    
    /**
     * The tenor parameters of this profile.
     */
    public Collection<CreditTenorParameters> getCreditTenorParameters();
    public void setCreditTenorParameters(Collection<CreditTenorParameters> tenorParameters);
    
    /**
     * Returns a copy of the CreditTenorProfile including its tenor parameters
     * @param shortName short name and name of the copy
     * @return the copied credit tenor profile
     */
    public CreditTenorProfile cloneCreditTenorProfile(String shortName);
}
