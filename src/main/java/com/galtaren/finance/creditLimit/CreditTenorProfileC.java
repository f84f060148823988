/*
 * Holds a named set of tenor parameters for credit checks and an interpolate flag, stored in a
 * lazily loaded value holder and handed out through a cached owned-collection wrapper. Setting the
 * parameters replaces the wrapper's contents, and the wrapper is rebuilt after resetTransients.
 * Cloning produces a new profile with the same owner and namespace and fresh parameter objects.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.util.CollectionUtil;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Tenor parameters used for credit checks.
 * 
 * 
 */
public class CreditTenorProfileC extends NamedEntityC implements CreditTenorProfile
{
    private boolean interpolate;
    
    /**
     * Holds a TreeSet, so the parameters need a natural ordering; entries that compare equal are
     * stored once.
     */
    protected ValueHolderInterface creditTenorParameters = null;
    
    /**
     * Cache of the wrapper over the holder's collection; it is transient, so it is rebuilt rather
     * than persisted.
     */
    private transient OwnedEntityCollectionC oCreditTenorParameters;

    /**
     * Default Ctor
     */
    public CreditTenorProfileC()
    {
        creditTenorParameters = new ValueHolder(new TreeSet<CreditTenorParameters>());
    }
    
    /**
     * Resets transient properties of this CreditTenorProfileC.
     */
    @Override
	public void resetTransients()
    {
        super.resetTransients();
        // Dropping the cached wrapper makes the next getCreditTenorParameters wrap whatever the
        // value holder holds at that time.
        oCreditTenorParameters = null;
    }
    
    /**
     * @return the interpolate flag
     */
    public boolean isInterpolate()
    {
        return interpolate;
    }

    /**
     * @param flag the interpolate flag to set
     */
    public void setInterpolate(boolean flag)
    {
        this.interpolate = flag;
    }
    
    /**
     * Returns the collection of tenor parameters in this profile.
     * 
     * @return tenor parameters collection
     */
    @SuppressWarnings("unchecked")
    public Collection<CreditTenorParameters> getCreditTenorParameters()
    {
        OwnedEntityCollectionC temp = oCreditTenorParameters;

        if (temp == null)
        {
        	// Builds the wrapper on first use with this profile as owner; later calls return the
        	// same instance.
        	temp = new OwnedEntityCollectionC(this,
                    (Collection) creditTenorParameters.getValue(), true);
        	oCreditTenorParameters = temp;
        }

        return temp;
    }

    public void setCreditTenorParameters(Collection<CreditTenorParameters> parameters)
    {
        // Clears before adding, so a null argument leaves the profile with no parameters.
        getCreditTenorParameters().clear();

        if (parameters != null)
        {
            getCreditTenorParameters().addAll(parameters);
        }
    }

    public String getToString()
    {
        StringBuilder str = new StringBuilder(300);
        str.append("Credit Profile Name=").append(getShortName()).append(",description=").append(getDescription());        
        str.append(",interpolation=").append(interpolate);
        
        str.append(",tenors[");
        // Parameters print in the set's sort order.
        for (CreditTenorParameters param : getCreditTenorParameters())
        {
            str.append('{').append(param.toString()).append('}');
        }
        str.append("].");
        return str.toString();
    }
 
    public CreditTenorProfile cloneCreditTenorProfile(String shortName)
    {
        CreditTenorProfile profileClone = new CreditTenorProfileC(); 
        profileClone.setShortName(shortName);
        profileClone.setName(shortName);
        profileClone.setDescription(getDescription());
        profileClone.setInterpolate(isInterpolate());
        // The clone shares this profile's owner and namespace but gets its own short name and
        // name.
        profileClone.setOwner(getOwner());
        profileClone.setNamespace(getNamespace());
        
        if (!CollectionUtil.isEmpty(getCreditTenorParameters()))
        {
            Set<CreditTenorParameters> tenorParametersSet = new TreeSet<CreditTenorParameters>();
            for (CreditTenorParameters spreadTenorParameters :  getCreditTenorParameters())
            {
                // Each copy is a new CreditTenorParametersC with a new Tenor built from the source
                // tenor's name, so the clone shares no parameter objects with this profile.
                CreditTenorParameters tenorParameters = new CreditTenorParametersC();
                tenorParameters.setOwner(profileClone);
                tenorParameters.setNamespace(profileClone.getNamespace());
                tenorParameters.setTenor(new Tenor(spreadTenorParameters.getTenor().getName()));
                tenorParameters.setValue1(spreadTenorParameters.getValue1());
                tenorParameters.setValue2(spreadTenorParameters.getValue2());
                // Copies that compare equal collapse into one entry in the TreeSet.
                tenorParametersSet.add(tenorParameters);
            }
            profileClone.setCreditTenorParameters(tenorParametersSet);
        }
        return profileClone;
    }
}
