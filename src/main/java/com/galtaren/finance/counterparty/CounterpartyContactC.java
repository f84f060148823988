/*
 * Implements the counterparty contact, keeping the counterparty in an indirection holder and using
 * that counterparty as the contact's owner.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.Entity;
import com.galtaren.user.ContactC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CounterpartyContactC extends ContactC implements CounterpartyContact
{
    /**
     * Starts as an empty holder, so getCounterparty returns null until a counterparty or owner is
     * set.
     */
    private ValueHolderInterface counterparty = new ValueHolder();

    public static int COUNTERPARTYCONTACT_LONG_NAME_LENGTH_LIMIT = 255;
    private String contactFunction;
    private String contactFunctionDesc;


    public Counterparty getCounterparty()
    {
        return (Counterparty) counterparty.getValue();
    }

    public void setCounterparty(Counterparty aCounterparty)
    {
      counterparty.setValue(aCounterparty);
    }

    /**
     * The superclass records the owner first; the cast then throws ClassCastException for an owner
     * that is not a Counterparty, after the superclass has already stored it.
     */
    public void setOwner(Entity e)
    {
        super.setOwner(e);
        this.setCounterparty((Counterparty) e);
    }

    /**
     * Answers from the counterparty holder, so calling setCounterparty alone also changes what
     * this returns.
     */
    public Entity getOwner()
    {
        return getCounterparty();
    }

	/**
	 * Reads the public, non-final static limit on each call, so a change to it takes effect for
	 * every instance.
	 */
	protected int getLongNameMaxLength(){
		return COUNTERPARTYCONTACT_LONG_NAME_LENGTH_LIMIT;
	}

    public String getContactFunction() {
        return contactFunction;
    }

    public void setContactFunction(String aContactFunction) {
        this.contactFunction = aContactFunction;
    }

    public String getContactFunctionDesc() {
        return contactFunctionDesc;
    }

    public void setContactFunctionDesc(String aContactFunctionDesc) {
        this.contactFunctionDesc = aContactFunctionDesc;
    }
}
