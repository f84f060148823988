/*
 * Declares a contact that belongs to a counterparty, adding the counterparty link and a contact
 * function string with its description.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.user.Contact;

public interface CounterpartyContact extends Contact
{
    Counterparty getCounterparty();
    void setCounterparty(Counterparty aCounterparty);

    public String getContactFunction();

    public void setContactFunction(String aContactFunction);

    public String getContactFunctionDesc();

    public void setContactFunctionDesc(String aContactFunctionDesc);
}
