/*
 * Reads FX volatility surface definitions from a file and stores them within one transaction. load
 * first fills lookup maps of currencies, surface interpolators, day counts, correction calculators
 * and existing definitions, each keyed by short name. Each file row then goes to
 * loadFXVolatilityDefinition, which resolves names through those maps, reuses or registers a
 * definition, and rebuilds its default tenors and ATM strike corrections. The maps must be filled
 * before any row is read, so the order of steps inside load matters.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.fxVolatility.FXVolatilityFactory;
import com.galtaren.finance.fxVolatility.FXVolatilitySurfaceDefinition;
import com.galtaren.finance.interpolator.SurfaceInterpolator;
import com.galtaren.finance.volatility.VolatilityCorrectionCalculator;
import com.galtaren.finance.volatility.VolatilityFactory;
import com.galtaren.finance.volatility.VolatilitySurfaceDefinition;
import com.galtaren.finance.volatility.VolatilitySurfaceInterpolator;
import com.galtaren.finance.volatility.VolatilityTenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * This class performs the loading of FX volatility definitions.
 * </p>
 */
public class FXVolatilityDefinitionLoaderC extends FileLoaderC implements DataLoader {
  /**
   * Loader name.
   */
  public static final String NAME = "Integral5 FX Volatility Definition Loader";

  /**
   * Dealt currency.
   */
  public final static String DEALT_CURRENCY_KEY = "DC";

  /**
   * Settled currency.
   */
  public final static String SETTLED_CURRENCY_KEY = "SC";

  /**
   * Dealt currency classification key.
   */
  public final static String DEALT_CURRENCY_CLSF_KEY = "DC IndexClsf";

  /**
   * Settled currency classification key.
   */
  public final static String SETTLED_CURRENCY_CLSF_KEY = "SC IndexClsf";

  /**
   * correction calculator key.
   */
  public final static String CORRECTION_CALC_KEY = "VolCrtCalc";

  /**
   * Interpolation method key.
   */
  public final static String INTERPOLATION_KEY = "Interpolation";

  /**
   * DayCount key.
   */
  public final static String DAYCOUNT_KEY = "DayCnt";

  /**
   * Tenor key.
   */
  public final static String TENOR_KEY = "Tenor";

  /**
   * ATM Strike Tenors.
   */
  public final static String PCNT_ATM_STRIKE_KEY = "Pcnt of ATM Strike";

  /**
   * Interpolation methods.
   */
  private HashMap interpolators;

  /**
   * Currencies.
   */
  private HashMap currencies;

  /**
   * cache of existing FXVolatilitySurfaceDefinitions.
   */
  private HashMap existingFXVolatilitySurfaceDefinitions = new HashMap();

  /**
   * holds the daycounts.
   */
  private HashMap dayCounts;

  /**
   * Correction calculators
   */
  private HashMap crrtCalcs;

  public FXVolatilityDefinitionLoaderC() {
    super(NAME);
  }

  /**
   * Builds a volatility tenor from a name such as 1y, 6m or 30d.
   */
  protected VolatilityTenor generateTenorFromString(String tenorName, VolatilitySurfaceDefinition volDef) {
    // Only the last character picks the unit and the rest must be an integer: "6M" lowercases to
    // "6m" and gives months 6, a period of 0 years, 6 months and 0 days, while "30d" gives days
    // 30.
    int years = 0, months = 0, days = 0;
    tenorName = tenorName.toLowerCase();
    if (tenorName.endsWith("y"))
      years = Integer.parseInt(tenorName.substring(0, tenorName.length() - 1));
    else if (tenorName.endsWith("m"))
      months = Integer.parseInt(tenorName.substring(0, tenorName.length() - 1));
    else if (tenorName.endsWith("d"))
      days = Integer.parseInt(tenorName.substring(0, tenorName.length() - 1));
    else {
      // Any other suffix, such as "2w", is logged and gives null. A bare "y" fails in parseInt
      // with a NumberFormatException that propagates to the caller.
      log("invalid tenorName");
      return null;
    }
    DatePeriod datePeriod = DateTimeFactory.newDatePeriod(years, months, days);
    // The tenor is built against the given definition; registering it in the transaction is left
    // to the caller.
    VolatilityTenor tenor = VolatilityFactory.newVolatilityTenor(datePeriod, volDef);
    return tenor;
  }

  /**
   * The lookup loads run before the file so that every row can resolve names. The &= operator
   * still runs each step after an earlier one has failed, and endTransaction receives the combined
   * result.
   */
  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    passed &= loadCurrencies();
    passed &= loadInterpolators();
    passed &= loadDayCounts();
    passed &= loadCorrectionCalculators();
    passed &= loadExistingFXVolatilitySurfaceDefinitions();
    passed &= loadFXVolatilityDefinitions4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Loads all volatility correction calculators.
   */
  protected boolean loadCorrectionCalculators() {
    crrtCalcs = new HashMap();
    Vector objs = getTransaction().readAllObjects(VolatilityCorrectionCalculator.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Keyed by short name, so a later object with the same short name replaces the earlier
      // entry.
      crrtCalcs.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Loads all currencies.
   */
  protected boolean loadCurrencies() {
    currencies = new HashMap();
    Vector objs = getTransaction().readAllObjects(Currency.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      currencies.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * method for loading the daycounts.
   * 
   * @return true.
   */
  protected boolean loadDayCounts() {
    dayCounts = new HashMap();
    Vector objs = getTransaction().readAllObjects(DayCount.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      dayCounts.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Caches the existing FXVolatilitySurfaceDefinition instances from persistence.
   */
  protected boolean loadExistingFXVolatilitySurfaceDefinitions() {
    // Unlike the lookup maps, this cache is created once with the loader and is also extended by
    // loadFXVolatilityDefinition, so a short name repeated later in the file reuses the definition
    // made for it earlier.
    Vector objs = getTransaction().readAllObjects(FXVolatilitySurfaceDefinition.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      existingFXVolatilitySurfaceDefinitions.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Method to load FX volatility definitions.
   */
  public Object loadFXVolatilityDefinition(HashMap props) {
    FXVolatilitySurfaceDefinition volDef = null;
    // parse a line from the file
    String shortName = (String) props.get("ShortName");
    String longName = (String) props.get("LongName");
    String description = (String) props.get("Description");
    String parent = (String) props.get("Parent");
    String type = (String) props.get("Type");
    String dltCrnc = (String) props.get(FXVolatilityDefinitionLoaderC.DEALT_CURRENCY_KEY);
    String stldCrnc = (String) props.get(FXVolatilityDefinitionLoaderC.SETTLED_CURRENCY_KEY);
    String dltCrncClsf = (String) props.get(FXVolatilityDefinitionLoaderC.DEALT_CURRENCY_CLSF_KEY);
    String stldCrncClsf = (String) props.get(FXVolatilityDefinitionLoaderC.SETTLED_CURRENCY_CLSF_KEY);
    String volCalc = (String) props.get(FXVolatilityDefinitionLoaderC.CORRECTION_CALC_KEY);
    String interp = (String) props.get(FXVolatilityDefinitionLoaderC.INTERPOLATION_KEY);
    String dayCnt = (String) props.get(FXVolatilityDefinitionLoaderC.DAYCOUNT_KEY);
    Object tenor = props.get(FXVolatilityDefinitionLoaderC.TENOR_KEY);
    Object pcntATMStrike = props.get(FXVolatilityDefinitionLoaderC.PCNT_ATM_STRIKE_KEY);
    try {
      // A row without a short name yields null and changes nothing.
      if (shortName != null) {
        if (existingFXVolatilitySurfaceDefinitions.containsKey(shortName)) {
          volDef = (FXVolatilitySurfaceDefinition) existingFXVolatilitySurfaceDefinitions.get(shortName);
        } else {
          volDef = FXVolatilityFactory.newFXVolatilitySurfaceDefinition();
          // The object returned by registerObject, not the one passed in, is the copy that is
          // modified and cached.
          volDef = (FXVolatilitySurfaceDefinition) getTransaction().registerObject(volDef);
          existingFXVolatilitySurfaceDefinitions.put(shortName, volDef);
        }
        // always
        volDef.setShortName(shortName);
        if (longName != null)
          volDef.setLongName(longName);
        if (description != null)
          volDef.setDescription(description);
        // Each reference is looked up by short name. An absent or unknown name gives null and the
        // current value is kept, so a row can update only some attributes.
        Currency dealtCrnc = (Currency) currencies.get(dltCrnc);
        if (dealtCrnc != null)
          volDef.setDealtCurrency(dealtCrnc);
        Currency settledCrnc = (Currency) currencies.get(stldCrnc);
        if (settledCrnc != null)
          volDef.setSettledCurrency(settledCrnc);
        VolatilitySurfaceInterpolator volInterp = (VolatilitySurfaceInterpolator) interpolators.get(interp);
        if (volInterp != null)
          volDef.setVolatilityInterpolator(volInterp);
        DayCount dayCount = (DayCount) dayCounts.get(dayCnt);
        if (dayCount != null)
          volDef.setDayCount(dayCount);
        VolatilityCorrectionCalculator volatilityCalc = (VolatilityCorrectionCalculator) crrtCalcs.get(volCalc);
        if (volatilityCalc != null)
          volDef.setVolatilityCorrectionCalculator(volatilityCalc);
        // Tenors come only from this row and the list is always set, so a reused definition keeps
        // none of its earlier default tenors.
        Iterator tenorsI = createIteratorOnListOfStrings(tenor);
        ArrayList tenors = new ArrayList();
        String tenorName;
        while (tenorsI.hasNext()) {
          tenorName = (String) tenorsI.next();
          // A tenor whose number does not parse throws here, and the whole row then yields null
          // through the catch below.
          VolatilityTenor aTenor = generateTenorFromString(tenorName, volDef);
          aTenor = (VolatilityTenor) getTransaction().registerObject(aTenor);
          if (aTenor != null)
            tenors.add(aTenor);
        }
        log("\tnumber of tenors: " + tenors.size());
        volDef.setDefaultTenors(tenors);
        // Each non-empty entry is parsed as a double, e.g. "105" becomes 105.0. Empty entries are
        // skipped, and a non-numeric entry throws and sends the row to the catch.
        Iterator pcntATMStrikesI = createIteratorOnListOfStrings(pcntATMStrike);
        ArrayList strikeCorrections = new ArrayList();
        while (pcntATMStrikesI.hasNext()) {
          String strikeCorrectionName = (String) pcntATMStrikesI.next();
          if (strikeCorrectionName != null && strikeCorrectionName.length() > 0) {
            Double strikeCorrectionValue = new Double(strikeCorrectionName);
            if (strikeCorrectionValue != null)
              strikeCorrections.add(strikeCorrectionValue);
          }
        }
        log("\tnumber of ATM strike corrections: " + strikeCorrections.size());
        volDef.setDefaultStrikeCorrections(strikeCorrections);
      }
    } catch (Exception e) {
      // The row yields null, but attributes already set on a reused definition before the failure
      // remain changed.
      logError("Error loading FX volatility definitions", e);
      volDef = null;
    }
    return volDef;
  }

  /**
   * Loads the FX volatility definitions from the given file.
   */
  public boolean loadFXVolatilityDefinitions4_0(String aFileName) {
    // The third argument names loadFXVolatilityDefinition, the per-row method above, so renaming
    // that method means changing this string.
    return loadNewObjects("FX Volatility Definition", aFileName, "loadFXVolatilityDefinition");
  }

  /**
   * Loads all surface interpolators.
   */
  protected boolean loadInterpolators() {
    interpolators = new HashMap();
    Vector objs = getTransaction().readAllObjects(SurfaceInterpolator.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      interpolators.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Run the loader.
   * 
   * @param args execution options.
   */
  public static void main(String[] args) {
    // Command-line options are applied before run. Any exception is logged, not rethrown.
    FXVolatilityDefinitionLoaderC loader = new FXVolatilityDefinitionLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading FX volatility definitions", e);
    }
  }
}
