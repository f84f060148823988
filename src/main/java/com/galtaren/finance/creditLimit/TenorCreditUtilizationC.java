/*
 * Credit utilization that also carries a Tenor through a plain getter and setter, annotated for
 * the spaces serializer under the name "tcu".
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.trade.Tenor;
import com.galtaren.spaces.serialize.ClassSerializer;

@ClassSerializer(name = "tcu")
public class TenorCreditUtilizationC extends CreditUtilizationC implements
        TenorCreditUtilization
{
    
    protected Tenor tenor;

    public Tenor getTenor()
    {
        return this.tenor;
    }
    
    public void setTenor(Tenor tenor)
    {
        this.tenor = tenor;
    }

}
