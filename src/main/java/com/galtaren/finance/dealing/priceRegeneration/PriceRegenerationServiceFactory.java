/*
 * Creates one PriceRegenerationServiceC inside a static factory instance, so every
 * getPriceRegenerationService call returns that same shared service.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.util.Factory;

/**
 * Default factory for {@link PriceRegenerationService}.
 *
 */
public class PriceRegenerationServiceFactory
    extends Factory
{

  protected static PriceRegenerationServiceFactory current = new PriceRegenerationServiceFactory();
  private final PriceRegenerationService priceRegenerationService = new PriceRegenerationServiceC();

  public static PriceRegenerationService getPriceRegenerationService()
  {
    return current.priceRegenerationService;
  }
}
