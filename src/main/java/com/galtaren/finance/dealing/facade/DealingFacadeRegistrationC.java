/*
 * Startup task that registers FXSingleLegRequestPriceFacadeC as the REQUEST_PRICE_FACADE for
 * FXLegDealingPriceC entities.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.dealing.fx.FXLegDealingPriceC;
import com.galtaren.finance.dealing.fx.facade.FXSingleLegRequestPriceFacadeC;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

public class DealingFacadeRegistrationC implements StartupTask
{
    /**
     * Ignores its name and arguments; the registration is its only effect.
     */
    public String startup(String aName, Hashtable args)
    {
        FacadeFactory.setFacade("REQUEST_PRICE_FACADE", FXLegDealingPriceC.class,
                                 FXSingleLegRequestPriceFacadeC.class);

        return null;
    }
}
