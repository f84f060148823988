/*
 * Gives counterparties their own external system id type; the one-argument constructor passes the
 * name to the superclass.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

public class CounterpartyExternalSystemIdC extends ExternalSystemIdC implements ExternalSystemId
{
    public CounterpartyExternalSystemIdC()
    {
    }

    public CounterpartyExternalSystemIdC(String aName)
    {
        super(aName);
    }

}
