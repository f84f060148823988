/*
 * Abstract base with no members of its own; concrete subclasses supply every amount getter.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.facade.EntityFacadeC;

public abstract class RequestPriceFacadeC extends EntityFacadeC implements RequestPriceFacade
{
}
