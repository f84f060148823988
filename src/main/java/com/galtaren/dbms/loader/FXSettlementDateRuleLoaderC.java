package com.galtaren.dbms.loader;

import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.fx.FXSettlementDateRule;
import com.galtaren.finance.fx.FXSettlementDateRuleC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads FX settlement date rules from a file.
 */
public class FXSettlementDateRuleLoaderC extends FileLoaderC implements DataLoader {

  /**
   * Cache of FX settlement date rules by short name.
   */
  private HashMap fxRules = new HashMap();

  /**
   * Rollconventions.
   */
  private HashMap rollConventions;

  /**
   * Settlement days string key for mapping to values.
   */
  public static final String SETTELEMENT_DAYS_KEY = "Settlement Days";

  /**
   * Loader descriptive name.
   */
  public static final String NAME = "Integral5 FX Settlement Date Rule Loader";

  /**
   * Roll convention string key for mapping to values.
   */
  public static final String ROLL_CONV_KEY = "Roll Conv";

  /**
   * end of month roll string key for mapping values.
   */
  public static final String ENDOFMONTHROLL_KEY = "EndOfMonthRoll";

  /**
   * Creates a new <code>FXSettlementDateRuleLoaderC</code> instance. 
   */
  public FXSettlementDateRuleLoaderC() {
    super(NAME);
  }

  /**
   * Runs the steps inside one transaction; each step's result is ANDed in, so one false commits
   * nothing, yet every later step still runs.
   */
  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    // The rule and roll convention caches must be filled before the file is read, since each line
    // looks its rule and convention up by short name.
    passed &= loadFXSettlementDateRules();
    passed &= loadRollConventions();
    passed &= loadSettlementDateRules4_0(aFileName);
    endTransaction(passed);
    return passed;

  }

  /**
   * Loads all existing FX settlement date rules from the database.
   */
  private boolean loadFXSettlementDateRules() {
    // Existing rules are keyed by short name, so a file line naming one updates it rather than
    // adding a duplicate.
    Vector objs = getTransaction().readAllObjects(FXSettlementDateRule.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      fxRules.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Load all roll conventions to create reference for loading.
   * 
   * @return true.
   */
  protected boolean loadRollConventions() {
    rollConventions = new HashMap();
    Vector objs = getTransaction().readAllObjects(RollConvention.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      rollConventions.put(ne.getShortName(), ne);
    }
    return true;
  }

  public boolean loadSettlementDateRules4_0(String aFileName) {
    return loadNewObjects("FX Settlement Date Rule", aFileName, "loadFXSettlementDateRule");
  }

  /**
   * Called once per file line by name through loadNewObjects; returns null for a missing or empty
   * short name or on any error.
   */
  public Object loadFXSettlementDateRule(HashMap props) {
    // parse a line from the file
    FXSettlementDateRule sdr = null;
    String shortName = (String) props.get("ShortName");
    String days = (String) props.get(SETTELEMENT_DAYS_KEY);
    String rollConv = (String) props.get(ROLL_CONV_KEY);
    String endOfMonthRoll = (String) props.get(ENDOFMONTHROLL_KEY);
    try {
      if ((shortName != null) && (shortName.length() > 0)) {
        // reuse the existing rule if there is one, create it otherwise
        if (fxRules.containsKey(shortName)) {
          sdr = (FXSettlementDateRule) fxRules.get(shortName);
        } else {
          sdr = new FXSettlementDateRuleC();
          // The registered copy is what gets cached and edited, so later lines naming the same
          // rule reach the same object.
          sdr = (FXSettlementDateRule) getTransaction().registerObject(sdr);
          fxRules.put(shortName, sdr);
        }
        setNamedEntityAttributes(sdr, props);

        RollConvention rollConvE = (RollConvention) rollConventions.get(rollConv);
        // A roll convention name with no match still sets the rule's convention to null.
        if (rollConv != null) {
          sdr.setRollConvention((RollConvention) rollConventions.get(rollConv));
        }

        if (days != null && days.length() > 0) {
          // A value that is not an integer throws NumberFormatException, which the catch turns
          // into a null result for the line.
          Integer d = new Integer(days);
          sdr.setSettlementDays(d);
        }

        // Only TRUE or YES in any case sets the flag; other values leave an existing rule's flag
        // unchanged, so it is never cleared here.
        if (endOfMonthRoll != null && endOfMonthRoll.length() > 0 && ("TRUE".equalsIgnoreCase(endOfMonthRoll) || "YES".equalsIgnoreCase(endOfMonthRoll))) {
          log("\t setting setEndOfMonthRoll to true");
          sdr.setEndOfMonthRoll(true);
        }

      }
    } catch (Exception e) {
      logError("FXSettlementDateRuleLoaderC: error creating FXSettlementDateRule " + shortName, e);
      sdr = null;
    }
    return sdr;
  }

  public static void main(String[] args) {
    FXSettlementDateRuleLoaderC loader = new FXSettlementDateRuleLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading settlement date rules", e);
    }
  }
}
