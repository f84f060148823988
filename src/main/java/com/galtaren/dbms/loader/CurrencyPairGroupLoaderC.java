/*
 * Creates or updates currency pair groups from a loader file, resolving every reference by short
 * name against data read at the start of the same transaction. load first fills maps of existing
 * currencies, currency groups and currency pair groups, then hands the file to the inherited
 * loadNewObjects together with the name of the per-record method loadCurrencyPairGroup. Each
 * record either updates the group already mapped under its short name or registers a new one and
 * maps it, so later records can refer to groups created earlier in the file. FX rate conventions
 * are fetched by query and cached per name, and their rate bases are attached from a
 * pipe-separated pair list.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/******************************************************************************
 * Loader for currency pair groups
 *
 */
public class CurrencyPairGroupLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 CurrencyPairGroup Loader";
  /**
   * Keys looked up in each record's property map; CURRENCYPAIRGROUP_KEY may hold either one name
   * or a list of names.
   */
  public static final String BASE_CURRENCYGROUP_KEY = "Base CurrencyGroup";
  public static final String VAR_CURRENCYGROUP_KEY  = "Variable CurrencyGroup";
  public static final String FXRATECONVENTION  = "FXRateConvention";
  public static final String CCY_PAIR_LIST = "Currency Pair List";
  public static final String CURRENCYPAIRGROUP_KEY = "CurrencyPairGroups";

  /**
   * One builder shared by every instance; getFXRateConvention builds its short-name query from it.
   */
  private static ExpressionBuilder eb = new ExpressionBuilder();

  /**
   * Maps from short name to entity, rebuilt from the transaction on each load; they must be filled
   * before any record is processed.
   */
  private HashMap currencies;
  private HashMap currencyGroups;
  private HashMap currencyPairGroups;
  /**
   * Cache of conventions already fetched by name, so a successfully found convention is queried
   * only once per loader instance.
   */
  private Map<String,FXRateConvention> fxRateConvention = new HashMap<String,FXRateConvention>(5);

  public CurrencyPairGroupLoaderC() { super(NAME); }

  /**************************************************************************
   * Reads the existing reference data, then loads the currency pair groups
   * from the given file in one transaction.
   */
  @Override
  public boolean load(String aFileName) {
    // The &= operator does not short-circuit, so every step runs even after one fails, and
    // endTransaction receives the combined result.
    boolean passed = true;
    startTransaction();
    passed &= loadCurrencies();
    passed &= loadCurrencyGroups();
    // Must run before the file is read, because loadCurrencyPairGroup chooses between update and
    // insert by looking up this map.
    passed &= loadCurrencyPairGroups();
    passed &= loadCurrencyPairGroups4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Builds one group from a record's property map and returns it, or null if any step throws.
   * Missing or unknown base, variable or related group names are skipped, leaving those attributes
   * as they were.
   */
  public Object loadCurrencyPairGroup(HashMap props) {
    CurrencyPairGroup crncPairGrp = null;

    String shortName = (String) props.get("ShortName");
    String baseCrncGroup = (String) props.get(BASE_CURRENCYGROUP_KEY);
    String varCrncGroup = (String) props.get(VAR_CURRENCYGROUP_KEY);
    String fxRateConventionName = (String) props.get(FXRATECONVENTION);
    String ccyPairList = (String) props.get(CCY_PAIR_LIST);

    // either a single group name or a list of names
    Object relCrncPairGroups = props.get(CURRENCYPAIRGROUP_KEY);

    FXRateConvention rateConvention = null;

    try {
      if (null != fxRateConventionName && !"".equals(fxRateConventionName)) {
        rateConvention = getFXRateConvention(fxRateConventionName);
      }

      // An existing group comes from the transaction's own read, so it is updated in place without
      // another registration.
      if (currencyPairGroups.containsKey(shortName)) {
        crncPairGrp = (CurrencyPairGroup) currencyPairGroups.get(shortName);
        log("   updating " + shortName);
      }
      else {
        crncPairGrp = CurrencyFactory.newCurrencyPairGroup();
        // Later changes are made on the registered copy the transaction returns, not on the object
        // from the factory.
        crncPairGrp = (CurrencyPairGroup)getTransaction().registerObject(crncPairGrp);
        crncPairGrp.setPrivatelyOwned(false);
        // Mapping the new group lets later records in the same file name it as a related group.
        currencyPairGroups.put(shortName, crncPairGrp);
        log("   inserting " + shortName);
      }
      setNamedEntityAttributes(crncPairGrp, props);

      if (baseCrncGroup != null) {
        CurrencyGroup grp = (CurrencyGroup)currencyGroups.get(baseCrncGroup);
        if (grp != null) {
          log("setting base crnc group "+grp);
          crncPairGrp.setBaseCurrencyGroup(grp);
        }
      }
      if (varCrncGroup != null) {
        CurrencyGroup grp = (CurrencyGroup)currencyGroups.get(varCrncGroup);
        if (grp != null) {
          log("setting var crnc group "+grp);
          crncPairGrp.setVariableCurrencyGroup(grp);
        }
      }
      // A single related name arrives as a String and several arrive as a List; any other type,
      // including null, adds nothing.
      if (relCrncPairGroups instanceof String) {
        CurrencyPairGroup cpg = (CurrencyPairGroup)currencyPairGroups.get(relCrncPairGroups);
        if (cpg != null) {
          log("adding crnc pair group "+cpg);
          crncPairGrp.getCurrencyPairGroups().add(cpg);
        }
      }
      else if (relCrncPairGroups instanceof List) {  //treat it like a collection
        Iterator it = ((List) relCrncPairGroups).iterator();
        while(it.hasNext()) {
          String cpgS = (String) it.next();
          CurrencyPairGroup cpg = (CurrencyPairGroup)currencyPairGroups.get(cpgS);
          if(cpg != null){
            log("adding crnc pair group "+cpg);
            crncPairGrp.getCurrencyPairGroups().add(cpg);
          }
        }
      }

      // The pair list is applied only when a convention was resolved; without one, the existing
      // convention and rate bases are left unchanged.
      if (null != rateConvention) {
        rateConvention = (FXRateConvention)getTransaction().registerObject(rateConvention);
        crncPairGrp.setFXRateConvention(rateConvention);
        Set<String> ccyPairs = new HashSet<String>();
        if (null != ccyPairList && !"".equals(ccyPairList)) {
          // Splits on '|' into a set, so "A|B|A" yields two distinct pair names.
          StringTokenizer _tokenizer = new StringTokenizer(ccyPairList, "|");
          while (_tokenizer.hasMoreElements()) {
            ccyPairs.add((String)_tokenizer.nextElement());
          }
        }
        // Rate basis references are replaced only when at least one pair resolves; if none do, the
        // previous references stay.
        if (!ccyPairs.isEmpty()) {
          Collection fxRatebasis = getFXRateBasis(ccyPairs, rateConvention);
          if (!fxRatebasis.isEmpty())
            crncPairGrp.setFXRateBasisReferences(fxRatebasis);
        }
      }
    }
    catch (Exception e) {
      logError("CurrencyPairGroupLoaderC: error creating currency pair group" + e);
      crncPairGrp = null;
    }
    return crncPairGrp;
  }

  /**
   * Looks each pair name up in the convention and returns the distinct bases found, logging each
   * name that has no basis.
   */
  private Collection<FXRateBasis> getFXRateBasis(Set<String> ccyPairs, FXRateConvention convention) {
    Set<FXRateBasis> fxRateBasis = new HashSet<FXRateBasis>();
      for (String ccyPair: ccyPairs) {
        FXRateBasis rateBasis = convention.getFXRateBasis(ccyPair);
        if (null == rateBasis) {
          log("No FXRateBasis found for " + ccyPair);
        } else {
          fxRateBasis.add(rateBasis);
        }
      }
    return fxRateBasis;
  }

  /**
   * Passes the record type label, the file and the name of the per-record method to the inherited
   * loader.
   */
  public boolean loadCurrencyPairGroups4_0(String aFileName) {
    return loadNewObjects("CurrencyPairGroup",aFileName, "loadCurrencyPairGroup");
  }

  /**
   * Maps every persisted Currency by short name; always returns true.
   */
  protected boolean loadCurrencies() {
    currencies = new HashMap();
    Vector objs = getTransaction().readAllObjects(Currency.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      currencies.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Maps every persisted currency pair group by short name, which is how records find groups to
   * update or relate to; always returns true.
   */
  protected boolean loadCurrencyPairGroups() {
    currencyPairGroups = new HashMap();
    Vector objs = getTransaction().readAllObjects(CurrencyPairGroup.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      currencyPairGroups.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Maps every CurrencyGroup by short name for the base and variable group lookups; always returns
   * true.
   */
  protected boolean loadCurrencyGroups() {
    currencyGroups = new HashMap();
    Vector objs = getTransaction().readAllObjects(CurrencyGroup.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      currencyGroups.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Returns the cached convention, or queries by short name and caches the first match. If nothing
   * matches, elementAt(0) throws ArrayIndexOutOfBoundsException, which is logged, and null is
   * returned without being cached.
   */
  protected FXRateConvention getFXRateConvention(String name) {
    FXRateConvention convention = fxRateConvention.get(name);
    try {
      if (null == convention) {
        Expression expr = eb.get("shortName").equal(name);
        Vector objs = getTransaction().readAllObjects(FXRateConvention.class, expr);
        convention = (FXRateConvention)objs.elementAt(0);
        fxRateConvention.put(name, convention);
      }
    }
    catch (Exception e) {
      logError("Error in getting the FXRateConvention - " + name, e);
    }
    return convention;
  }

  /***************************************************************************
   * Runs the loader from the command line.
   */
  public static void main(String[] args) {
    // Command-line options are applied before run, which drives the load.
    CurrencyPairGroupLoaderC loader = new CurrencyPairGroupLoaderC();
    try{
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading currencies", e);
    }
  }

}
