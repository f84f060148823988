package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.fx.FXBusinessCalendar;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Title: FX Rate Basis Loader Description: Utility class to load the FX Rate Basiss
 */

@SuppressWarnings("unchecked")
public class FXRateBasisLoaderC extends FileLoaderC implements DataLoader {
  public static final String NAME = "Integral5 FXRate Basis Loader";

  /** Key for FXRateQuoteConvention in the loader HashMap. */
  public static final String FXRATEQUOTECONVENTION_KEY = "FXRateConvention";

  /** Key for BaseCurrency in the loader HashMap. */
  public static final String BASECURRENCY_KEY = "BaseCurrency";

  /** Key for BaseCurrencyQuoteFactor in the loader HashMap. */
  public static final String BASECURRENCYFACTOR_KEY = "BaseCurrencyQuoteFactor";

  /** Key for VariableCurrency in the loader HashMap. */
  public static final String VARIABLECURRENCY_KEY = "VariableCurrency";

  /** Key for VariableCurrencyQuoteFactor in the loader HashMap. */
  public static final String VARIABLECURRENCYFACTOR_KEY = "VariableCurrencyQuoteFactor";

  /** Key for PipsFactor in the loader HashMap. */
  public static final String PIPSFACTOR_KEY = "PipsFactor";

  /** Key for SpotPrecision in the loader HashMap. */
  public static final String SPOTPRECISION_KEY = "SpotPrecision";

  /** Key for PointsPrecision in the loader HashMap. */
  public static final String POINTSPRECISION_KEY = "PointsPrecision";

  /** Key for DisplayPointsOffset in the loader HashMap. */
  public static final String DISPLAYPOINTSOFFSET_KEY = "DisplayPointsOffset";

  /** Key for InverseSpotPrecision in the loader HashMap. */
  public static final String INVERSESPOTPRECISION_KEY = "InverseSpotPrecision";

  /** Key for InversePointsPrecision in the loader HashMap. */
  public static final String INVERSEPOINTSPRECISION_KEY = "InversePointsPrecision";

  /** Key for InversePipsFactor in the loader HashMap. */
  public static final String INVERSEPIPSFACTOR_KEY = "InversePipsFactor";

  /** Key for InverseDisplayPointsOffset in the loader HashMap. */
  public static final String INVERSEDISPLAYPOINTSOFFSET_KEY = "InverseDisplayPointsOffset";

  /** Key for RICCode in the loader HashMap. */
  public static final String RICCODE_KEY = "RICCode";

  /** Key for inverse feed reference in the loader HashMap. */
  public static final String INVERSEFEEDREFERENCE_KEY = "InverseFeedReference";

  public static final String STLMT_DATE_RULE_SET_KEY = "SettlementDateRuleSet";
  public static final String DEFAULT_SETTLEMENT_RULE_KEY = "DefaultSettlementRule";
  public static final String SETTLEMENT_OVERRIDE_SPOT_LAG_KEY = "SettlementOverrideSpotLag";
  public static final String OVERRIDE_HOLIDAY_CALENDAR1_KEY = "OverrideHolidayCalendar1";
  public static final String OVERRIDE_HOLIDAY_CALENDAR2_KEY = "OverrideHolidayCalendar2";
  public static final String OVERRIDE_HOLIDAY_CALENDAR3_KEY = "OverrideHolidayCalendar3";
  public static final String NO_LAG_HOLIDAY_CALENDAR_KEY = "NoLagHolidayCalendar";
  public static final String NO_LAG_HOLIDAY_CALENDAR1_KEY = "NoLagHolidayCalendar1";
  public static final String NO_LAG_HOLIDAY_CALENDAR2_KEY = "NoLagHolidayCalendar2";
  public static final String NO_LAG_HOLIDAY_CALENDAR3_KEY = "NoLagHolidayCalendar3";

  /** Key for allow inverse in the loader HashMap. */
  public static final String ALLOWINVERSE_KEY = "AllowInverse";
  public static final String CROSS_KEY = "Cross";
  public static final String INVERSERICCODE_KEY = "InverseRICCode";

  /** Key for getFixingBusinessCalendar settlement spot lag in the loader HashMap. */
  public static final String FIXING_CALENDAR_SPOT_LAG_KEY = "FixingCalendarSpotLag";

  /** Key for deliverable in the loader Hashtable. */
  public static final String DELIVERABLE = "Deliverable";

  /** Hashtable of all the NamedEntity by ShortName. */
  private HashMap fxRateConventions;

  /** Lookup table for currencies. */
  private HashMap currencies = new HashMap();

  /** Lookup table for holidaycalendars. */
  private HashMap holidayCalendars = new HashMap();

  /** Lookup table for rollconventions. */
  private HashMap rollConventions = new HashMap();

  /** Lookup table for existing fxratequotecurrencypairs. */
  private HashMap existingFXRateBasiss = new HashMap();

  /** Lookup table for rulesets. */
  private HashMap ruleSets = new HashMap();

  /*
   * ----------------------------- Constructors -----------------------------
   */

  public FXRateBasisLoaderC() {
    super(NAME);
    currencies = new HashMap();
    holidayCalendars = new HashMap();
    rollConventions = new HashMap();
    fxRateConventions = new HashMap();
  }

  /**
   * Commit the transactions loaded from the input file.
   * 
   * @return true if success, false if failure.
   */
  public boolean load(String aFileName) {
    boolean passed = true;
    try {
      startTransaction();
      CurrencyFactory.init();
      // The lookup tables must be filled before rows are loaded, because every row is resolved
      // against them by short name.
      passed &= readRuleSets(); // List of RuleSet objects
      passed &= readExistingFXRateBasiss(); // List of existing FXRateBasis
                                            // objects
      passed &= readFXRateConventions(); // List of existing FXRateConventions
      passed &= readCurrencies(); // List of Currency objects
      passed &= readHolidayCalendars(); // List of HolidayCalendar objects
      passed &= readRollConventions(); // List of RollConvention objects
      passed &= loadFXRateBasiss(aFileName); // Load / Update the
                                             // FXRateBasiss
      endTransaction(passed);
    } catch (Exception e) {
      // If an exception escapes, the load is reported as failed and the transaction is ended
      // without committing.
      passed = false;
      logError("Error loading from file named " + aFileName, e);
      try {
        endTransaction(false);
      } catch (Exception ex) {
        logError("Error ending transaction for file named " + aFileName, ex);
      }
    }
    return passed;
  }

  /**
   * Update a single FXRateBasis based on properties from the
   * config file.
   * 
   * @param props
   *          Hashtable of properties.
   * 
   * @return the loaded FXRateBasis, or null on failure.
   */
  public Object loadFXRateBasis(HashMap props) {
    FXRateBasis qcp = null;
    try {
      String fxRateConvention = (String) props.get(FXRATEQUOTECONVENTION_KEY);
      String baseCurrency = (String) props.get(BASECURRENCY_KEY);
      String baseCurrencyFactor = (String) props.get(BASECURRENCYFACTOR_KEY);
      String variableCurrency = (String) props.get(VARIABLECURRENCY_KEY);
      String variableCurrencyFactor = (String) props.get(VARIABLECURRENCYFACTOR_KEY);
      String pipsFactorString = (String) props.get(PIPSFACTOR_KEY);
      String spotPrecisionString = (String) props.get(SPOTPRECISION_KEY);
      String forwardPointsPrecisionString = (String) props.get(POINTSPRECISION_KEY);
      String spotPointsPrecisionString = (String) props.get(DISPLAYPOINTSOFFSET_KEY);
      String inverseSpotPrecisionString = (String) props.get(INVERSESPOTPRECISION_KEY);
      String inverseForwardPointsPrecisionString = (String) props.get(INVERSEPOINTSPRECISION_KEY);
      String inversePipsFactorString = (String) props.get(INVERSEPIPSFACTOR_KEY);
      String inverseSpotPointsPrecisionString = (String) props.get(INVERSEDISPLAYPOINTSOFFSET_KEY);
      String ricCodeString = (String) props.get(RICCODE_KEY);
      String inverseFeedReferenceString = (String) props.get(INVERSEFEEDREFERENCE_KEY);

      String cross = (String) props.get(CROSS_KEY);
      String inverseRICCodeString = (String) props.get(INVERSERICCODE_KEY);
      String allowInverseString = (String) props.get(ALLOWINVERSE_KEY);

      String dateRuleSet = (String) props.get(STLMT_DATE_RULE_SET_KEY);
      String defaultSettlementRuleString = (String) props.get(DEFAULT_SETTLEMENT_RULE_KEY);
      String settlementOverrideSpotLagString = (String) props.get(SETTLEMENT_OVERRIDE_SPOT_LAG_KEY);
      String overrideHolidayCalendar1String = (String) props.get(OVERRIDE_HOLIDAY_CALENDAR1_KEY);
      String overrideHolidayCalendar2String = (String) props.get(OVERRIDE_HOLIDAY_CALENDAR2_KEY);
      String overrideHolidayCalendar3String = (String) props.get(OVERRIDE_HOLIDAY_CALENDAR3_KEY);
      String noLagHolidayCalendarString = (String) props.get(NO_LAG_HOLIDAY_CALENDAR_KEY);
      String noLagHolidayCalendarString1 = (String) props.get(NO_LAG_HOLIDAY_CALENDAR1_KEY);
      String noLagHolidayCalendarString2 = (String) props.get(NO_LAG_HOLIDAY_CALENDAR2_KEY);
      String noLagHolidayCalendarString3 = (String) props.get(NO_LAG_HOLIDAY_CALENDAR3_KEY);

      String fixingCalendarSpotLagString = (String) props.get(FIXING_CALENDAR_SPOT_LAG_KEY);

      String deliverable = (String) props.get(DELIVERABLE);

      Currency baseCurrencyE = (Currency) currencies.get(baseCurrency);

      if (baseCurrencyE == null) {
        log.error("Invalid base currency " + baseCurrency);
        return null;
      }

      Currency variableCurrencyE = (Currency) currencies.get(variableCurrency);
      if (variableCurrencyE == null) {
        log.error("Invalid variable currency " + variableCurrency);
        return null;
      }

      // Both currencies are already known to be non-null here, so this guard never returns.
      if (baseCurrencyE == null || variableCurrencyE == null) { return qcp; }
      // Lookup key is base/variable plus '_' and the convention short name, the same shape
      // readExistingFXRateBasiss builds from getCurrencyPairString(), so a row for an existing
      // pair and convention updates that object instead of registering a duplicate.
      String currencyPairStr1 = baseCurrency + '/' + variableCurrency + '_' + fxRateConvention;
      if (existingFXRateBasiss.containsKey(currencyPairStr1)) {
        qcp = (FXRateBasis) existingFXRateBasiss.get(currencyPairStr1);
      } else {
        qcp = FXFactory.newFXRateBasis();
        qcp = (FXRateBasis) getTransaction().registerObject(qcp);
        // Caching the new object under its key means a later row with the same pair and convention
        // in the same file updates this object rather than creating a second one.
        existingFXRateBasiss.put(currencyPairStr1, qcp);
      }
      if (baseCurrency != null) {
        qcp.setBaseCurrency((Currency) currencies.get(baseCurrency));
      }
      // The base factor is required; a missing or non-numeric value throws, and the catch turns
      // the whole row into a null result.
      double factor = Double.parseDouble(baseCurrencyFactor);
      qcp.setBaseCurrencyFactor(factor);
      if (variableCurrency != null) {
        qcp.setVariableCurrency((Currency) currencies.get(variableCurrency));
      }
      // When no variable factor is given, the base factor is reused, e.g. a base factor of 1 and
      // no variable factor gives both sides 1.
      if (variableCurrencyFactor != null) {
        factor = Double.parseDouble(variableCurrencyFactor);
      }
      qcp.setVariableCurrencyFactor(factor);

      FXRateConvention rconv = (FXRateConvention) fxRateConventions
          .get(fxRateConvention);
      if (rconv != null) {
        // The basis is added to the convention's collection and the convention is set on the
        // basis, so both sides of the link stay in step; an unknown convention name leaves the
        // basis without a convention.
        rconv.getFXRateBasis().add(qcp);
        qcp.setFXRateConvention(rconv);
      }
      if (pipsFactorString != null) {
        double pipsFactor = new Double(pipsFactorString).doubleValue();
        qcp.setPipsFactor(pipsFactor);
      }
      // Unlike the guarded fields, these precision values are parsed without a null check, so a
      // row missing them fails as a whole through the catch.
      qcp.setInverseForwardPointsPrecision(new Integer(
          inverseForwardPointsPrecisionString));

      if (spotPrecisionString != null) {
        qcp.setSpotPrecision(new Integer(spotPrecisionString));
      }
      qcp.setForwardPointsPrecision(new Integer(forwardPointsPrecisionString));
      qcp.setSpotPointsPrecision(new Integer(spotPointsPrecisionString));

      if (inverseSpotPrecisionString != null) {
        qcp.setInverseSpotPrecision(new Integer(inverseSpotPrecisionString));
      }

      if (inversePipsFactorString != null) {
        // The inverse pips factor is parsed as an integer, so a fractional value in the file
        // throws where the forward pips factor would accept it.
        qcp.setInversePipsFactor((new Integer(inversePipsFactorString))
            .intValue());
      }
      qcp.setInverseSpotPointsPrecision(new Integer(
          inverseSpotPointsPrecisionString));

      // A missing or unknown cross name sets the cross currency to null, clearing any previous
      // value on an existing basis.
      qcp.setCrossCurrency((Currency) currencies.get(cross));
      if (allowInverseString != null) {
        // Only an exact "Y" enables inverse; any other present value disables it, and an absent
        // value leaves the current setting unchanged.
        if (allowInverseString.equals("Y")) {
          qcp.setAllowInverse(true);
        } else {
          qcp.setAllowInverse(false);
        }
      }

      if (dateRuleSet != null) {
        RuleSet rs = (RuleSet) ruleSets.get(dateRuleSet);
        // An unknown rule set name stores null, clearing any rule set already on the basis.
        qcp.setSettlementDateRuleSet(rs);
      }
      if (fixingCalendarSpotLagString != null) {
        int fixingCalendarLag = 0;
        fixingCalendarSpotLagString = fixingCalendarSpotLagString.trim();
        // A blank lag is skipped, so no fixing calendar is set and an existing one is kept.
        if (fixingCalendarSpotLagString.length() > 0) {
          fixingCalendarLag = Integer.parseInt(fixingCalendarSpotLagString);
          FXBusinessCalendar fixingBusinessCalendar = FXFactory
              .newFXBusinessCalendar();
          fixingBusinessCalendar.setLag(fixingCalendarLag);
          fixingBusinessCalendar.setLagType(0);
          qcp.setFixingBusinessCalendar(fixingBusinessCalendar);
        }
      }

      // "T" or "Y", ignoring case and surrounding spaces, clears the business calendar; any other
      // value, or none, builds an override calendar from the fields below.
      if (defaultSettlementRuleString != null
          && (defaultSettlementRuleString.trim().equalsIgnoreCase("T") || defaultSettlementRuleString
              .trim().equalsIgnoreCase("Y"))) {
        qcp.setFXBusinessCalendar(null);
      } else {
        FXBusinessCalendar fxBusinessCalendar = FXFactory
            .newFXBusinessCalendar();
        int lag = 0;
        if (settlementOverrideSpotLagString != null
            && !settlementOverrideSpotLagString.trim().equals("")) {
          // A blank or absent override lag counts as a lag of 0.
          lag = Integer.parseInt(settlementOverrideSpotLagString.trim());
        }
        fxBusinessCalendar.setLag(lag);
        fxBusinessCalendar.setLagType(0);
        Collection holidayCalendarCollection = new ArrayList();
        HolidayCalendar holidayCalendar = null;
        String holCalName = overrideHolidayCalendar1String;
        if (holCalName != null && !holCalName.trim().equals("")) {
          // An unknown calendar name still adds a null entry, so the collection can hold nulls.
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
          holidayCalendarCollection.add(holidayCalendar);
        }
        holidayCalendar = null;
        holCalName = overrideHolidayCalendar2String;
        if (holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
          holidayCalendarCollection.add(holidayCalendar);
        }
        holidayCalendar = null;
        holCalName = overrideHolidayCalendar3String;
        if (holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
          holidayCalendarCollection.add(holidayCalendar);
        }
        fxBusinessCalendar.setHolidayCalendars(holidayCalendarCollection);

        fxBusinessCalendar.getHolidayCalendars();
        holidayCalendar = null;
        holCalName = noLagHolidayCalendarString;
        if (holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
        }
        // Each no-lag slot is looked up on its own; the plain name fills slot 1, and no-lag
        // calendar 1 is used there only when the plain name gives no calendar.
        fxBusinessCalendar.setNoLagHolidayCalendar1(holidayCalendar);
        holCalName = noLagHolidayCalendarString1;
        if (holidayCalendar == null && holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
        }
        fxBusinessCalendar.setNoLagHolidayCalendar1(holidayCalendar);
        holidayCalendar = null;
        holCalName = noLagHolidayCalendarString2;
        if (holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
        }
        fxBusinessCalendar.setNoLagHolidayCalendar2(holidayCalendar);
        holidayCalendar = null;
        holCalName = noLagHolidayCalendarString3;
        if (holCalName != null && !holCalName.trim().equals("")) {
          holidayCalendar = (HolidayCalendar) holidayCalendars.get(holCalName);
        }
        fxBusinessCalendar.setNoLagHolidayCalendar3(holidayCalendar);
        // The roll convention is always the one with short name "F"; if none exists it is set to
        // null.
        String rollConventionName = "F";
        RollConvention rollConvention = (RollConvention) rollConventions
            .get(rollConventionName);
        fxBusinessCalendar.setRollConvention(rollConvention);

        qcp.setFXBusinessCalendar(fxBusinessCalendar);
      }

      if (deliverable != null && deliverable.length() > 0) {

        // "F" marks the pair as NDF and "T" as deliverable; any other non-empty value rejects the
        // row, though the changes above remain on the registered object.
        if (deliverable.trim().equalsIgnoreCase("T") || deliverable.trim().equalsIgnoreCase("F")) {
          qcp.setNDF(deliverable.trim().equalsIgnoreCase("F") ? true : false);
        } else {
          log.error("Invalid deliverable " + deliverable + " for currency pair " + currencyPairStr1);
          return null;
        }

      }

    } catch (Exception e) {
      logError("Error loading quote currency pair", e);
      qcp = null;
    }
    return qcp;
  }

  /**
   * Read the fxRateQuoteCurrencyPairs in the file with filename aFileName.
   * 
   * @param aFileName
   *          String filename of fxRateQuoteCurrencyPairfile file to be loaded.
   * 
   * @return true if success, false if failure.
   */
  public boolean loadFXRateBasiss(String aFileName) {
    // Each row of the file is passed as a property map to loadFXRateBasis, found by that method
    // name.
    return loadNewObjects("Quote Currency Pairs", aFileName, "loadFXRateBasis");
  }

  /**
   * Read all the currencies from DBMS.
   * 
   * @return true if success, false if failure.
   */
  protected boolean readCurrencies() {
    Vector objs = getTransaction().readAllObjects(Currency.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      currencies.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Read all the holiday calendars from DBMS.
   * 
   * @return true if success, false if failure.
   */
  protected boolean readHolidayCalendars() {
    Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      holidayCalendars.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Read all the roll conventions from DBMS.
   * 
   * @return true if success, false if failure.
   */
  protected boolean readRollConventions() {
    Vector objs = getTransaction().readAllObjects(RollConvention.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      rollConventions.put(ne.getShortName(), ne);
    }
    return true;
  }

  protected boolean readRuleSets() {
    ruleSets = new HashMap();
    Vector objs = getTransaction().readAllObjects(RuleSet.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      ruleSets.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Read all the existing FX rate bases from DBMS and put them in the lookup
   * table.
   * 
   * @return true if success, false if failure.
   */
  private boolean readExistingFXRateBasiss() {
    Vector objs = getTransaction().readAllObjects(FXRateBasis.class);
    for (int i = 0; i < objs.size(); i++) {
      FXRateBasis qcp = (FXRateBasis) objs.elementAt(i);
      if (qcp.getFXRateConvention() != null) {
        // Bases with no convention are left out, so a file row for such a pair creates a new
        // object instead.
        existingFXRateBasiss.put(qcp.getCurrencyPairString() + '_' + qcp.getFXRateConvention().getShortName(), qcp);
      }
    }
    return true;
  }

  /**
   * Read all the fxrateconventions from DBMS and put them in the lookup table.
   * 
   * @return true if success, false if failure.
   */
  protected boolean readFXRateConventions() {
    Vector objs = getTransaction().readAllObjects(FXRateConvention.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      fxRateConventions.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Standard main method. Create an FXRateBasisLoaderC with the command-line
   * arguments and run it.
   * 
   * @param args
   *          String[] of the command-line arguments.
   */
  public static void main(String[] args) {
    FXRateBasisLoaderC loader = new FXRateBasisLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading quote currency pairs", e);
    }
  }
}
