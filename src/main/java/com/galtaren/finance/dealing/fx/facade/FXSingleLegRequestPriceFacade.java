package com.galtaren.finance.dealing.fx.facade;

import com.galtaren.finance.dealing.facade.RequestPriceFacade;

/** 
 * The FXSingleLegRequestPriceFacade is the WrappedEntity view of FXSingleLegRequestPrice.
 * 
 */
public interface FXSingleLegRequestPriceFacade extends RequestPriceFacade {

}
