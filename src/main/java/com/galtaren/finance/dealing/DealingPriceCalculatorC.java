/*
 * Computes a dealing price element's price from a tree of elements. The element's price is
 * cleared, then set from its base element after that base is calculated, and then each child is
 * calculated in turn and folded in. A child's price is cloned into the parent while the parent's
 * price is still null, and added to it afterwards.
 */
package com.galtaren.finance.dealing;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.price.Price;
import com.galtaren.finance.pricing.PricingDataMap;

import java.util.Iterator;

public class DealingPriceCalculatorC extends CalculatorC implements DealingPriceCalculator {

    /**
     * default constructor.
     */
    public DealingPriceCalculatorC() {
        super();
    }

	public void calculatePrice(DealingPriceElement dpe, PricingDataMap pdm)
	{
		dpe.clearPrice();
        if (dpe.getBasePriceElement() != null) 
        {
            dpe.getBasePriceElement().calculatePrice(pdm);
            dpe.setPrice(dpe.getBasePriceElement());
        }
        addDealingPriceElements(dpe, pdm);
	}

	protected void addDealingPriceElements( DealingPriceElement dpe, PricingDataMap pdm )
	{
        for (Iterator it = dpe.getPriceElements().iterator(); it.hasNext();) {
            DealingPriceElement nextDpe = (DealingPriceElement) it.next();
            nextDpe.calculatePrice( pdm );
            if (dpe.isPriceNull()) 
            {
                try {
                    // Example: with no base and children A then B, the parent takes a clone of A's
                    // price, then adds B's; a failed clone is logged and rethrown as
                    // IdcRuntimeException.
                    dpe.setPrice((Price) nextDpe.getPrice().clone());
                } 
                catch (Exception e) {
                    log.error("Clone price error", e);
                    throw new IdcRuntimeException(e);
                }
            } 
            else 
            {
                dpe.getPrice().add(nextDpe.getPrice());
            }
        }		
	}
    
}
