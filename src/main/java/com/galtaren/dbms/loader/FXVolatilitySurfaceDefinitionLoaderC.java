/*
 * Extends the general volatility surface definition loader for FX surfaces. It supplies FX
 * definition objects, caches existing FX definitions by short name and adds market data element
 * classifications to the dependent objects. After the base class fills a definition's common
 * attributes, it sets the dealt and settled currencies and their classifications from the row. The
 * classification map is filled in loadDependentObjects and must be ready before rows are
 * processed.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceDefinition;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.persistence.NamedEntity;

import java.util.HashMap;
import java.util.Vector;

/**
 * <p>
 * This class performs the loading of FX volatility surface definitions.
 * </p>
 */
public class FXVolatilitySurfaceDefinitionLoaderC extends VolatilitySurfaceDefinitionLoaderC {

  /**
   * descriptive name of the loader.
   */
  public static final String NAME = "Integral5 FX Volatility Surface Definition Loader";

  /**
   * Dealt currency.
   */
  public final static String DEALT_CURRENCY_KEY = "DealtCurrency";

  /**
   * DealCurrencyClassification
   */
  public final static String DEALT_CURRENCY_CLASSIFICATION_KEY = "DealtCurrencyClassification";

  /**
   * Settled Currency.
   */
  public final static String SETTLED_CURRENCY_KEY = "SettledCurrency";

  /**
   * Settled currency classification key.
   */
  public final static String SETTLED_CURRENCY_CLASSIFICATION_KEY = "SettledCurrencyClassification";

  /**
   * Classifications.
   */
  private HashMap marketDataElementClassifications;

  public FXVolatilitySurfaceDefinitionLoaderC() {
    super(NAME);
  }

  /** {@inheritDoc} */
  protected VolatilitySurfaceDefinition getNewVolatilitySurfaceDefinition() {
    // Returns FX definitions, so the cast in loadVolatilitySurfaceDefinition below holds for
    // objects created here.
    return FXVolatilityFactory.newFXVolatilitySurfaceDefinition();
  }

  /** {@inheritDoc} */
  protected boolean loadDependentObjects() {
    try {
      boolean passed = true;
      // Dependents load only once. The flag is set only when every step passed, so after a failure
      // the next call tries again. Any exception makes the call return false.
      if (!dependentsAreLoaded) {
        passed &= super.loadDependentObjects();
        passed &= loadMarketDataElementClassifications();
        dependentsAreLoaded = passed;
      }
      return passed;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Caches the existing FX volatility surface definitions.
   */
  public boolean loadExistingVolatilitySurfaceDefinitions() {
    Vector objs = getTransaction().readAllObjects(FXVolatilitySurfaceDefinition.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Fills the inherited cache with FX definitions keyed by short name; a later duplicate
      // replaces an earlier one.
      existingVolatilitySurfaceDefinitions.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Method to load classifications.
   * 
   * @return true.
   */
  private boolean loadMarketDataElementClassifications() {
    marketDataElementClassifications = new HashMap();
    Vector objs = getTransaction().readAllObjects(MarketDataElementClassification.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      marketDataElementClassifications.put(ne.getShortName(), ne);
    }
    return true;
  }

  public boolean loadVolatilityDefinition4_0(String aFileName) {
    // The third argument names the method that handles each row.
    return loadNewObjects("FX Volatility Surface Definition", aFileName, "loadVolatilitySurfaceDefinition");
  }

  /** {@inheritDoc}. */
  protected Object loadVolatilitySurfaceDefinition(VolatilitySurfaceDefinition aVolSurfaceDefintion, HashMap props) throws Exception {
    // The base class sets the common attributes first, and the FX fields follow on the same
    // object.
    super.loadVolatilitySurfaceDefinition(aVolSurfaceDefintion, props);
    FXVolatilitySurfaceDefinition fxVolatilitySurfaceDefinition = (FXVolatilitySurfaceDefinition) aVolSurfaceDefintion;

    // settled currency
    String settledCurrencyP = (String) props.get(SETTLED_CURRENCY_KEY);
    // Currencies are looked up by name in the inherited instruments map. The setters run
    // unconditionally, so an absent or unknown name sets the field to null.
    Currency settledCurrency = (Currency) instruments.get(settledCurrencyP);
    fxVolatilitySurfaceDefinition.setSettledCurrency(settledCurrency);

    // dealt currency
    String dealtCurrencyP = (String) props.get(DEALT_CURRENCY_KEY);
    Currency dealtCurrency = (Currency) instruments.get(dealtCurrencyP);
    fxVolatilitySurfaceDefinition.setDealtCurrency(dealtCurrency);

    // dealt currency classification
    String dealtCurrencyClassificationP = (String) props.get(DEALT_CURRENCY_CLASSIFICATION_KEY);
    // Needs loadDependentObjects to have filled this map; as with the currencies, an unknown
    // classification name sets null.
    MarketDataElementClassification dealtClassification = (MarketDataElementClassification) marketDataElementClassifications.get(dealtCurrencyClassificationP);
    fxVolatilitySurfaceDefinition.setDealtMarketDataElementClassification(dealtClassification);

    // settled currency classification
    String settledCurrencyClassificationP = (String) props.get(SETTLED_CURRENCY_CLASSIFICATION_KEY);
    MarketDataElementClassification settledClassification = (MarketDataElementClassification) marketDataElementClassifications.get(settledCurrencyClassificationP);
    fxVolatilitySurfaceDefinition.setSettledMarketDataElementClassification(settledClassification);

    // Returns the same object that was passed in, now carrying the FX fields.
    return fxVolatilitySurfaceDefinition;
  }

  /**
   * Run the loader..
   * 
   * @param args options.
   */
  public static void main(String[] args) {
    FXVolatilitySurfaceDefinitionLoaderC loader = new FXVolatilitySurfaceDefinitionLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading FX volatility surface definitions", e);
    }
  }
}
