package com.galtaren.dbms.loader;

import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.rule.RuleSet;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * Title: FXRateConventionLoader 
 * Description: Utility class to load / update FXRateConventions.
 */

@SuppressWarnings("unchecked")
public class FXRateConventionLoaderC extends FileLoaderC implements DataLoader {
  public static final String NAME = "Integral5 FX Rate Convention Loader";
  /** Key for short name in the loader HashMap. */
  public static final String SHORT_NAME_KEY = "ShortName";
  /** Key for long name in the loader HashMap. */
  public static final String LONG_NAME_KEY = "LongName";
  /** Key for description in the loader HashMap. */
  public static final String DESCRIPTION_KEY = "Description";
  /** Key for rule set name in the loader HashMap. */
  public static final String RULE_SET_KEY = "RuleSet";
  /** Key for parent in the loader HashMap. */
  public static final String PARENT_KEY = "Parent";

  /** Hashtable of all the RuleSets by ShortName. */
  private HashMap ruleSets;

  /** Hashtable of all the FXRateConventions by ShortName. */
  private HashMap fxConvs;

  /*
   * ----------------------------- Constructors -----------------------------
   */

  public FXRateConventionLoaderC() {
    super(NAME);
  }

  /**
   * Commit the transactions loaded from the input file.
   * 
   * @return true if success, false if failure.
   */
  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    // Rule sets and existing conventions are read into their lookup tables before the file, so
    // rows can refer to them.
    passed &= loadRuleSets();
    passed &= loadFXRateConventions();
    passed &= loadFXRateConventions(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Load a single FXRateConvention from the config file.
   * 
   * @param props
   *          Hashtable of properties from config file.
   * 
   * @return the loaded FXRateConvention, or null on failure.
   */
  public Object loadFXRateConvention(HashMap props) {
    FXRateConvention qc = null;
    String shortName = (String) props.get(SHORT_NAME_KEY);
    String ruleSetName = (String) props.get(RULE_SET_KEY);
    String parentName = (String) props.get(PARENT_KEY);
    try {
      if (shortName != null) {
        // Rows are looked up by short name, so an existing convention is updated rather than
        // duplicated; a row with no short name is skipped and returns null.
        qc = (FXRateConvention) fxConvs.get(shortName);
        if (qc == null) {
          qc = FXFactory.newFXRateConvention();
          qc.setShortName(shortName);
        }

        qc = (FXRateConvention) getTransaction().registerObject(qc);
        // Putting the registered copy back in the map lets later rows name this convention as a
        // parent, but only rows that come after it in the file.
        fxConvs.put(shortName, qc);
        setNamedEntityAttributes(qc, props);
        // An unknown or missing rule set or parent leaves the existing value unchanged, instead of
        // clearing it.
        RuleSet ruleSet = (RuleSet) ruleSets.get(ruleSetName);
        if (ruleSet != null) {
          qc.setSettlementDateRuleSet(ruleSet);
        }
        FXRateConvention parent = (FXRateConvention) fxConvs.get(parentName);
        if (parent != null) {
          qc.setParent(parent);
        }
      }
    } catch (Exception e) {
      logError("Error processing FXRateConvention " + shortName, e);
      qc = null;
    }
    return qc;
  }

  /**
   * Read the FXRateConventions in the file with filename aFileName.
   * 
   * @param aFileName
   *          String filename of the FXRateConventions file to be loaded.
   * 
   * @return true if success, false if failure.
   */
  public boolean loadFXRateConventions(String aFileName) {
    return loadNewObjects("FXRateConventions", aFileName,
        "loadFXRateConvention");
  }

  protected boolean loadRuleSets() {
    ruleSets = new HashMap();
    Vector objs = getTransaction().readAllObjects(RuleSet.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      ruleSets.put(ne.getShortName(), ne);
    }
    return true;
  }

  protected boolean loadFXRateConventions() {
    fxConvs = new HashMap();
    Vector objs = getTransaction().readAllObjects(FXRateConvention.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      fxConvs.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Standard main method. Create an FXRateConventionLoader with the
   * command-line arguments and run it.
   * 
   * @param args
   *          String[] of the command-line arguments.
   */
  public static void main(String[] args) {
    FXRateConventionLoaderC loader = new FXRateConventionLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading FX rate quote conventions", e);
    }
  }
}
