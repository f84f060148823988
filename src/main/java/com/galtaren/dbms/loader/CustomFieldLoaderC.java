/*
 * Attaches typed custom field values to existing entities described by rows of a loader file. load
 * reads namespaces, currencies and instruments into lookups inside one transaction, then passes
 * the file to the inherited loadNewObjects with the per-record method loadCustomField. Each record
 * names an entity by class, namespace and short name, may step to one of its properties, and sets
 * a single value under a key. The value's type is chosen by the first non-empty value field in a
 * fixed order, and a record that fails at any step yields null instead of an entity.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairC;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.AmountOfInstrumentC;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/******************************************************************************
 * Loader for custom fields
 *
 */
public class CustomFieldLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Custom Field Loader";
  /**
   * Keys looked up in each record's property map; at most one value key is used per record, in the
   * order loadCustomField tests them.
   */
  public static final String CLASS_NAME_KEY = "Class";
  public static final String PROPERTY_KEY = "Property";
  public static final String KEY_KEY = "Key";
  public static final String STRING_VALUE_KEY = "StringValue";
  public static final String INT_VALUE_KEY = "IntValue";
  public static final String DBL_VALUE_KEY = "DoubleValue";
  public static final String LONG_VALUE_KEY = "LongValue";
  public static final String BOOL_VALUE_KEY = "BoolValue";
  public static final String CHAR_VALUE_KEY = "CharValue";
  public static final String REF_CLASS_VALUE_KEY = "RefClassValue";
  public static final String REF_NAME_VALUE_KEY = "RefNameValue";
  public static final String REF_NS_VALUE_KEY = "RefNamespaceValue";
  public static final String CRNCPAIR_VAR_KEY = "CurrencyPair Var";
  public static final String CRNCPAIR_BASE_KEY = "CurrencyPair Base";
  public static final String AOI_INSTR_KEY = "AOI Instrument";
  public static final String AOI_AMOUNT_KEY = "AOI Amount";
  public static final String STRINGLIST_KEY = "StringListValue";

  /**
   * Short-name maps of currencies and instruments used to build currency pair and
   * amount-of-instrument values.
   */
  private HashMap crncs;
  private HashMap instrs;

  public CustomFieldLoaderC() { super(NAME); }

  /**************************************************************************
   * Reads the existing reference data, then loads the custom fields
   * from the given file in one transaction.
   */
  @Override
  public boolean load(String aFileName) {
    // Only the file load counts toward the result; the return values of the lookup loaders are
    // ignored.
    boolean passed = true;
    startTransaction();
    // These lookups must be filled before the file is read, since loadCustomField reads
    // namespaces, crncs and instrs.
    loadNamespaces();
    loadCurrencies();
    loadInstruments();
    passed &= loadCustomFields4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**************************************************************************
   * Looks up the entity (or one of its properties) and puts the first
   * supplied value onto it as a custom field.
   */
  public Object loadCustomField(HashMap props) {
    Entity entity = null;

    String className = (String) props.get(CLASS_NAME_KEY);//class of the entity to look up
    String namespace = (String) props.get("Namespace");
    String shortName = (String) props.get("ShortName");
    String property = (String) props.get(PROPERTY_KEY);
    String key = (String) props.get(KEY_KEY);

    String stringValue = (String) props.get(STRING_VALUE_KEY);
    String intValue = (String) props.get(INT_VALUE_KEY);
    String dblValue = (String) props.get(DBL_VALUE_KEY);
    String longValue = (String) props.get(LONG_VALUE_KEY);
    String boolValue = (String) props.get(BOOL_VALUE_KEY);
    String charValue = (String) props.get(CHAR_VALUE_KEY);
    String refClassValue = (String) props.get(REF_CLASS_VALUE_KEY);
    String refNameValue = (String) props.get(REF_NAME_VALUE_KEY);
    String refNsValue = (String) props.get(REF_NS_VALUE_KEY);
    String crncPairBase = (String) props.get(CRNCPAIR_BASE_KEY);
    String crncPairVar = (String) props.get(CRNCPAIR_VAR_KEY);
    String aoiInstr = (String) props.get(AOI_INSTR_KEY);
    String aoiAmount = (String) props.get(AOI_AMOUNT_KEY);

    Object stringList = props.get(STRINGLIST_KEY);

    try {
      // Class names must be fully qualified; an unknown one makes Class.forName throw, and the
      // record returns null.
      Class c = Class.forName(className);
      ExpressionBuilder eb = new ExpressionBuilder();
      Expression expr1 = eb.get("namespace").get("shortName").equal(namespace);
      Expression expr2 = eb.get("shortName").equal(shortName);
      Expression expr = expr1.and(expr2);

      // The entity must match both its namespace's short name and its own short name; no match
      // ends the record with null.
      entity = (Entity)getTransaction().readObject(c, expr);
      if (entity == null) {
        log.error("\t\tcannot find entity "+shortName+'@'+namespace+" to add custom field to");
        return null;
      }
      // When a property is given, the value goes onto that property's entity instead; a failed
      // lookup is logged and the original entity is kept. A null property value makes the later
      // putCustomField call throw, so the record returns null.
      if (property != null && property.length() > 0) {
        try {
          Entity entity1 = (Entity)PropertyUtils.getProperty(entity, property);
          log.debug("\t\tsuccessfully retrieved property "+property+" from entity "+entity+": "+entity1);
          entity = entity1;
        }
        catch (Exception e) {
          log.error("\t\terror retrieving property "+property+" from entity "+entity,e);
        }
      }
      // Only the first non-empty value field in this chain is used: a row with IntValue "5" and
      // DoubleValue "2.5" stores Integer 5 only.
      if (stringValue != null && stringValue.length() > 0) {
        String value = new String(stringValue);
        log.debug("\t\tadding string cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (intValue != null && intValue.length() > 0) {
        // Text that is not a number throws NumberFormatException, which the outer catch turns into
        // a null result; the double and long branches behave the same.
        Integer value = new Integer(intValue);
        log.debug("\t\tadding int cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (dblValue != null && dblValue.length() > 0) {
        Double value = new Double(dblValue);
        log.debug("\t\tadding double cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (longValue != null && longValue.length() > 0) {
        Long value = new Long(longValue);
        log.debug("\t\tadding long  cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (boolValue != null && boolValue.length() > 0) {
        // Boolean.valueOf gives true only for "true" in any letter case; any other text stores
        // false.
        Boolean value = Boolean.valueOf(boolValue);
        log.debug("\t\tadding bool cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (charValue != null && charValue.length() > 0) {
        // Only the first character is kept, so "YES" stores 'Y'.
        Character value = new Character(charValue.charAt(0));
        log.debug("\t\tadding char cf "+key+" --> "+ value);
        entity.putCustomField(key, value);
      }
      else if (refClassValue != null && refClassValue.length() > 0) {
        Class refClass = Class.forName(refClassValue);
        Namespace ns=null;
        // The namespace narrows the query only when refNsValue names a loaded namespace; otherwise
        // the query matches on short name alone, across namespaces.
        if (refNsValue!= null) {
          log("trying to get namespace "+refNsValue);
          ns = (Namespace)namespaces.get(refNsValue);
        }
        Entity refE=null;
        ExpressionBuilder ebR = new ExpressionBuilder();
        Expression exprR = ebR.get("shortName").equal(refNameValue);
        if (ns !=null) {
          Expression exprN = ebR.get("namespace").equal(ns);
          Expression exprC = exprR.and(exprN);
          refE = (Entity)getTransaction().readObject(refClass, exprC);
        }
        else {
          refE = (Entity)getTransaction().readObject(refClass, exprR);
        }
        // The reference is stored as read, including null when no entity matched.
        log.debug("\t\tadding ref cf "+key+" --> "+ refE);
        entity.putCustomField(key, refE);
      } else if (crncPairBase != null && crncPairBase.length() > 0) {
    	  // Both currencies come from the map, so a missing or unknown name sets that side to
    	  // null. The pair is a new object and is not registered with the transaction here.
    	  Currency baseE = (Currency)crncs.get(crncPairBase);
    	  Currency varE = (Currency)crncs.get(crncPairVar);
    	  CurrencyPair value= new CurrencyPairC();
    	  value.setBaseCurrency(baseE);
    	  value.setVariableCurrency(varE);

          log.debug("\t\tadding currency pair cf "+key+" --> "+ value);
          entity.putCustomField(key, value);
      } else if (aoiAmount != null && aoiAmount.length() > 0) {
    	  // The amount is parsed before the instrument lookup, so a bad number fails the record
    	  // even if the instrument exists.
    	  double amount = Double.parseDouble(aoiAmount);
    	  Instrument instr = (Instrument)instrs.get(aoiInstr);
    	  AmountOfInstrument value= new AmountOfInstrumentC();
    	  value.setAmount(amount);
    	  value.setInstrument(instr);

          log.debug("\t\tadding aoi cf "+key+" --> "+ value);
          entity.putCustomField(key, value);
      }
      else if (stringList instanceof String) {
      	ArrayList value= new ArrayList(1);
      	value.add(stringList);
          log.debug("\t\tadding string list cf "+key+" --> "+ value);
          entity.putCustomField(key, value);
        }
        else if (stringList instanceof ArrayList) {
        	ArrayList value = (ArrayList)stringList;
        	log.debug("\t\tadding string list cf "+key+" --> "+ value);
        	entity.putCustomField(key, value);
        }
      else {
        // A record with no usable value returns null even though its entity was found.
        log("no recognized value for supplied");
        entity = null;
      }
    }
    catch (Exception e) {
      logError("CustomFieldLoaderC: error creating custom field" + e);
      entity = null;
    }
    return entity;
  }

  /**
   * Maps every persisted Currency by short name; always returns true.
   */
  protected boolean loadCurrencies() {
    crncs = new HashMap();
    Vector objs = getTransaction().readAllObjects(Currency.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      crncs.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Maps every persisted Instrument by short name for the amount-of-instrument branch; always
   * returns true.
   */
  protected boolean loadInstruments() {
    instrs = new HashMap();
    Vector objs = getTransaction().readAllObjects(Instrument.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      instrs.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Passes the record type label, the file and the name of the per-record method to the inherited
   * loader.
   */
  public boolean loadCustomFields4_0(String aFileName) {
    return loadNewObjects("CustomField", aFileName, "loadCustomField");
  }

  /***************************************************************************
   * Runs the loader from the command line.
   */
  public static void main(String[] args) {
    // Command-line options are applied before run, which drives the load.
    CustomFieldLoaderC loader = new CustomFieldLoaderC();
    try{
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading calculators", e);
    }
  }

}
