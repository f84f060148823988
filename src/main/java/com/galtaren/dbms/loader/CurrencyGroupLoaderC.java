package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyGroup;
import com.galtaren.finance.currency.CurrencyGroupC;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Currency group loader is a specialized loader for Integral5 currency groups.<p>
 *
 * <h3>Parameters supported:</h3>
 *
 * The following parameters are recognized and used to construct the currency group object.<ul>
 * <li>
 * <code>Included Currency</code>
 * <li>
 * <code>Excluded Currency</code>
 * <li>
 * <code>Included CurrencyGroup</code>
 * <li>
 * <code>Excluded CurrencyGroup</code>
 * </ul>
 *
 */
public class CurrencyGroupLoaderC extends FileLoaderC implements DataLoader {

    /**
     * Loader name constant.
     */
    public static final String NAME = "Integral5 CurrencyGroup Loader";

    /**
     * Parameter name for excluded currency.
     */
    public static final String EXCL_CURRENCY_KEY = "Excluded Currency";

    /**
     * Parameter name for included currency.
     */
    public static final String INCL_CURRENCY_KEY = "Included Currency";

    /**
     * Parameter name for excluded currency group.
     */
    public static final String EXCL_CURRENCYGROUP_KEY = "Excluded CurrencyGroup";

    /**
     * Parameter name for included currency group.
     */
    public static final String INCL_CURRENCYGROUP_KEY = "Included CurrencyGroup";



    /** Currencies for lookup. */
    private HashMap      currencies;

    /** Currency Group for lookup. */
    private HashMap      currencyGroups;

    /**
     * Constructor for CurrencyGroupLoader.
     */
    public CurrencyGroupLoaderC() {
        super(NAME);
    }

    /**
     * Load the given input file.
     * @param aFileName String name of input file
     * @return boolean flag (true if load is successful and false otherwise)
     */
    public boolean load(String aFileName) {

        boolean passed = true;

        // Every step runs inside a single transaction, and endTransaction receives the combined
        // result, so one failing step marks the whole load as failed.
        startTransaction();

        // The lookup maps have to be filled before the file is read, because loadCurrencyGroup
        // resolves every name against them and would throw on a null map.
        passed &= loadCurrencies();
        passed &= loadCurrencyGroups();
        // The &= operator does not short-circuit, so the file is still read after an earlier step
        // fails, but the transaction then ends with passed false.
        passed &= loadCurrencyGroups4_0(aFileName);
        endTransaction(passed);

        return passed;

    }

    /**
     * Return a new or existing currency group object from properties as input to the
     * DataLoaderConstructor.
     *
     * @param aProps HashMap
     * @return currency group
     */
    public Object loadCurrencyGroup(HashMap aProps) {

        CurrencyGroup       crncGrp = null;
        Currency            crnc;
        CurrencyGroup       crncgrp;
        Iterator            it;
        Object              inclCrnc;
        String              ccy;
        Object              exclCrnc;

        String shortName = (String) aProps.get("ShortName");

        try {

            log("   " + shortName);

            // The group is matched by ShortName, so a row whose group already exists updates that
            // group rather than creating a duplicate. A group created earlier in the same file is
            // found here too, because it is added to the map below.
            if (currencyGroups.containsKey(shortName)) {
                crncGrp = (CurrencyGroup) currencyGroups.get(shortName);
            } else {
                crncGrp = new CurrencyGroupC();
                // Only the object returned by registerObject is kept and stored in the map, so
                // every later change goes to the registered object that belongs to the
                // transaction.
                crncGrp = (CurrencyGroup) getTransaction().registerObject(crncGrp);
                // The new group is added to the map straight away, so later rows in the same file
                // can name it as an included or excluded group. A row that names a group defined
                // further down the file finds nothing and that name is skipped.
                currencyGroups.put(shortName, crncGrp);
            }

            setNamedEntityAttributes(crncGrp, aProps);

            // A parameter can hold a single name as a String or several names as a List. Any other
            // type, or a missing key, leaves the set unchanged.
            exclCrnc = aProps.get(EXCL_CURRENCY_KEY);

            if (exclCrnc instanceof String) {
                // Names that do not match an existing currency are skipped without any log entry.
                // Only the set is added to; nothing already in it is removed.
                crnc = (Currency) currencies.get(exclCrnc);
                if (crnc != null) {
                    log("\texcluding currency " + crnc);
                    crncGrp.getExcludedCurrencies().add(crnc);
                }
            } else if (exclCrnc instanceof List) {
                it = ((List) exclCrnc).iterator();
                while (it.hasNext()) {
                    // List elements are cast to String, so a non-String element throws. The catch
                    // block then returns null for the whole group, even though it has already been
                    // registered and partly filled.
                    ccy = (String) it.next();
                    crnc = (Currency) currencies.get(ccy);
                    if (crnc != null) {
                        log("\texcluding currency " + crnc);
                        crncGrp.getExcludedCurrencies().add(crnc);
                    }
                }
            }

            inclCrnc = aProps.get(INCL_CURRENCY_KEY);

            if (inclCrnc instanceof String) {
                crnc = (Currency) currencies.get(inclCrnc);
                if (crnc != null) {
                    log("\tincluding currency " + crnc);
                    crncGrp.getIncludedCurrencies().add(crnc);
                }
            } else if (inclCrnc instanceof List) {
                it = ((List) inclCrnc).iterator();
                while (it.hasNext()) {
                    ccy = (String) it.next();
                    crnc = (Currency) currencies.get(ccy);
                    if (crnc != null) {
                        log("\tincluding currency " + crnc);
                        crncGrp.getIncludedCurrencies().add(crnc);
                    }
                }
            }

            Object exclCrncGrp = aProps.get(EXCL_CURRENCYGROUP_KEY);

            // Group references are resolved only through the map, which holds groups already in
            // the database plus groups defined on earlier rows.
            if (exclCrncGrp instanceof String) {
                crncgrp = (CurrencyGroup) currencyGroups.get(exclCrncGrp);
                if (crncgrp != null) {
                    log("\texcluding currency group " + crncgrp);
                    crncGrp.getExcludedCurrencyGroups().add(crncgrp);
                }
            } else if (exclCrncGrp instanceof List &&
                       exclCrncGrp != null) {
                it = ((List) exclCrncGrp).iterator();
                while (it.hasNext()) {
                    ccy = (String) it.next();
                    crncgrp = (CurrencyGroup) currencyGroups.get(ccy);
                    if (crncgrp != null) {
                        log("\texcluding currency group " + crncgrp);
                        crncGrp.getExcludedCurrencyGroups().add(crncgrp);
                    }
                }
            }

            Object inclCrncGrp = aProps.get(INCL_CURRENCYGROUP_KEY);

            if (inclCrncGrp instanceof String) {
                crncgrp = (CurrencyGroup) currencyGroups.get(inclCrncGrp);
                if (crncgrp != null) {
                    log("\tincluding currency group " + crncgrp);
                    crncGrp.getIncludedCurrencyGroups().add(crncgrp);
                }
            } else if (inclCrncGrp instanceof List &&
                       inclCrncGrp != null) {
                it = ((List) inclCrncGrp).iterator();
                while (it.hasNext()) {
                    ccy = (String) it.next();
                    crncgrp = (CurrencyGroup) currencyGroups.get(ccy);
                    if (crncgrp != null) {
                        log("\tincluding currency group " + crncgrp);
                        crncGrp.getIncludedCurrencyGroups().add(crncgrp);
                    }
                }
            }

        } catch (Exception e) {
            logError("CurrencyGroupLoader: error creating currency group" +
                     e);
            crncGrp = null;
        }

        return crncGrp;

    }


    /**
     * Load the currency groups from the given input file.
     */
    public boolean loadCurrencyGroups4_0(String aFileName) {
        return loadNewObjects("CurrencyGroup", aFileName, "loadCurrencyGroup");
    }

    /**
     * Read existing currencies for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadCurrencies() {

        // Every call builds a new map, so each load sees the currencies as they stand when it
        // starts.
        this.currencies = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                Currency.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Keys are short names, and a later entry with the same short name replaces an earlier
            // one.
            this.currencies.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * Read existing currency groups for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadCurrencyGroups() {

        this.currencyGroups = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                CurrencyGroup.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.currencyGroups.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * This is the main entry point to CurrencyGroupLoader.
     *
     * @param args String[] command line arguments
     */
    public static void main(String[] args) {


        CurrencyGroupLoaderC loader = new CurrencyGroupLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading currencies", e);
        }
    }

}
