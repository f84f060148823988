/*
 * Models a named group of counterparties owned by an organization, with an optional
 * classification. Members live in a list inside an indirection holder and are reached through a
 * transient owned-entity wrapper that getCounterparties builds on first use, initTransients builds
 * eagerly and resetTransients discards. The setter and the membership test both go through that
 * wrapper.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityArrayListC;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CounterpartyGroupC extends NamedEntityC implements CounterpartyGroup
{
    private ValueHolderInterface counterparties;
    private ValueHolderInterface organization;
    private ValueHolderInterface classification;
    /**
     * Null until first access, then rebuilt over whatever list the counterparties holder contains
     * at that time.
     */
    private transient OwnedEntityArrayListC oCounterparties = null;

    public CounterpartyGroupC()
    {
        counterparties = new ValueHolder(new ArrayList());
        organization = new ValueHolder();
        classification = new ValueHolder();
    }

    public void resetTransients()
    {
        super.resetTransients();
        oCounterparties = null;
    }

    public Collection getCounterparties()
    {
        if (oCounterparties == null)
        {
            oCounterparties = new OwnedEntityArrayListC(this, (ArrayList) counterparties.getValue(), false);
        }
        return oCounterparties;
    }

    public void setCounterparties(Collection c)
    {
        if (c != null)
        {
            // Copies the input first, because a caller may pass the wrapper itself and clearing it
            // would otherwise empty the source before addAll; a null input just clears the group.
            c = new ArrayList(c);
        }
        getCounterparties().clear();
        if (c != null)
        {
            getCounterparties().addAll(c);
        }
    }

    public void setOwner(Entity e)
    {
        super.setOwner(e);
        // Only an Organization is kept as owner here; any other owner reaches the superclass but
        // leaves getOwner unchanged.
        if (e instanceof Organization)
            organization.setValue(e);
    }

    public Entity getOwner()
    {
        if (organization.getValue() != null)
        {
            return (Entity) organization.getValue();
        }
        else
        {
            return null;
        }
    }

    public boolean includes(Counterparty cpty)
    {
        if (cpty == null)
            return false;
        Iterator it = getCounterparties().iterator();
        while (it.hasNext())
        {
            // Matches by isSameAs in a linear scan over the wrapper, so the cost grows with group
            // size.
            if (cpty.isSameAs(it.next()))
                return true;
        }
        return false;
    }
   
    public CounterpartyGroupClassification getClassification()
	  {
		return(CounterpartyGroupClassification)this.classification.getValue();
	  }

	public void setClassification(CounterpartyGroupClassification aClassification)
	 {
		classification.setValue(aClassification);
	}
	public void initTransients()
    {
        super.initTransients();
        getCounterparties();
    }


}
