package com.galtaren.finance.calculator;

import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** Represents a dispatch table to resolve a calculation to be
 * performed in the context of an object. Each entry maintains a
 * map between a calculation name and the context class for the
 * calculation. The context class is the Class of the object for
 * which this calculation is performed. Ex: "MARKETVALUE",
 * com.galtaren.finance.equity.Stock. The table contains only one
 * calculator instance for a calculation and the context class
 * To find an appropriate calculator for calculation for an object,
 * say "MARKETVALUE" and an instance of the class
 * com.galtaren.finance.equity.Stock, the table matches the Stock
 * class, then the first interface implemented by Stock, followed by
 * the superclass of equity etc. If no such match was found, null
 * is returned.
 *
 * @see Calculator
 * @see CalculatorDispatchEntry
 */

public class CalculatorDispatchTableC extends NamedEntityC implements CalculatorDispatchTable {
    // the dispatch map of calculationName against a Map of
    // ObjectClass and CalculatorDispatchEntry
    private transient volatile Map nameMap; // lazyLoaded
    /**
     * Backing list of entries; every access goes through getEntries so ownership is applied.
     */
    private ValueHolderInterface entries = new ValueHolder(new ArrayList()); // the
                                                                                // dispatch
                                                                                // list
                                                                                // of
                                                                                // CalculatorDispatchEntry
    private OwnedEntityCollectionC entryCollection;

    public CalculatorDispatchTableC() {
        super();
        nameMap = null;
    }

    /**
     * Drops the wrapper so it is rebuilt around the current backing list.
     */
    public void resetTransients() {
        super.resetTransients();
        entryCollection = null;
    }

    /**
     * Builds calculation name -> (context class -> entry). A later entry with the same name and
     * class replaces an earlier one.
     */
    private void initMap() {
        Map map = new HashMap(16);

        Iterator it = getEntries().iterator();

        while (it.hasNext()) {
            CalculatorDispatchEntry entry = (CalculatorDispatchEntry) it.next();

            Map calcMap = (Map) map.get(entry.getName());

            if (calcMap == null) {
                calcMap = new HashMap(16);
                map.put(entry.getName(), calcMap);
            }

            calcMap.put(entry.getObjectClass(), entry);
        }
        this.nameMap = map;
    }

    public Collection getEntries() {
        if (entryCollection == null) {
            // Wraps the stored list so that adds set this table as owner, and through setOwner as
            // the entry's dispatch table.
            entryCollection = new OwnedEntityCollectionC(this, (Collection) entries.getValue());
        }
        return entryCollection;
    }

    public void setEntries(Collection c) {
        getEntries().clear();
        if (c != null) {
            getEntries().addAll(c);
        }
        // Clears the index so the next lookup rebuilds it from the new entries.
        nameMap = null;
    }

    /**
     * Checked once without the lock, then again under it, so only one thread builds the map.
     * nameMap is volatile and is assigned only after it is fully built.
     */
    private Map getCalculatorMap() {
        if (nameMap != null) {
            return (nameMap);
        }
        synchronized (this) {
            if (nameMap == null) {
                initMap();
            }
        }
        return nameMap;
    }

    /**
     * Returns a calculator or calculation of the specified name. The calling
     * code is responsible to use the calculator appropriately.
     * 
     * @param calculationName String The calculation to be performed
     * @param context Object The context for this calculation
     * @return Calculator
     */

    public Calculator getCalculator(String calculationName, Object context) {
        // context must not be null.
        return (getCalculator(calculationName, context.getClass()));
    }

    /**
     * Returns a calculator to perform a calculation based on the specified
     * object class.
     * 
     * @param calculationName String The calculation to be performed
     * @param cls Class The context for this calculation
     * @return Calculator
     */

    public Calculator getCalculator(String calculationName, Class cls) {
        // An unknown calculation name returns null without walking the class tree.
        Map calcMap = (Map) getCalculatorMap().get(calculationName);
        if (calcMap == null) {
            return null;
        }

        CalculatorDispatchEntry entry = null;

        // Order for each class: the class itself, then only its first directly declared interface,
        // then the superclass. For an interface the walk goes on through its first superinterface.
        // Example: for C extends B implements I, J it checks C, I, B, then B's first interface, up
        // to Object.
        while (cls != null) {
            entry = (CalculatorDispatchEntry) calcMap.get(cls);
            if (entry != null) {
                // A matching entry whose calculator cannot be built gives null here rather than
                // continuing the search.
                return entry.getCalculator();
            }

            // search the interfaces.
            Class interfaces[] = cls.getInterfaces();
            if (interfaces.length > 0) {
                entry = (CalculatorDispatchEntry) calcMap.get(interfaces[0]);
                if (entry != null) {
                    return (entry.getCalculator());
                }
            }

            if (cls.isInterface()) {
                if (interfaces.length > 0) {
                    cls = interfaces[0];
                } else {
                    cls = null;
                }
            } else {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Adds a mapping between an object context and the mapped Calculator for
     * the calculation.
     * 
     * @param calculatorName String The calculation name to be added
     * @param objectClass The context for this calculation
     * @param calculator Calculator mapped to this calculation
     * 
     */
    public void put(String calculatorName, Class objectClass, Calculator calculator) {
        CalculatorDispatchEntry entry = CalculatorFactory.newCalculatorDispatchEntry();

        entry.setName(calculatorName);
        entry.setObjectClassName(objectClass.getName());
        entry.setReferenceCalculator(calculator);

        put(entry);
    }

    /**
     * Adds a mapping between an object context and the mapped Calculator for
     * the calculation.
     * 
     * @param calculatorName String The calculation name to be added
     * @param objectClass The context for this calculation
     * @param calculatorClass Class Class of the default constructor used to
     *        instantiate the calculator
     * 
     */

    public void put(String calculatorName, Class objectClass, Class calculatorClass) {
        CalculatorDispatchEntry entry = CalculatorFactory.newCalculatorDispatchEntry();

        entry.setName(calculatorName);
        entry.setObjectClassName(objectClass.getName());
        entry.setCalculatorClassName(calculatorClass.getName());

        put(entry);
    }

    /**
     * Adds a mapping between an object context and the mapped calculator for
     * the calculation.
     * 
     * @param entry CalculatorDispatchEntry The entry to add
     */

    public synchronized void put(CalculatorDispatchEntry entry) {
        if (entry == null) {
            return;
        }

        // Matches on calculation name and class name, so putting an existing pair replaces its
        // calculator in place and keeps one entry.
        CalculatorDispatchEntry oldEntry = findMatchingEntry(entry);
        if (oldEntry != null) {
            oldEntry.setReferenceCalculator(entry.getReferenceCalculator());
            // This uses the derived class name, which is filled from the reference calculator when
            // none was given.
            oldEntry.setCalculatorClassName(entry.getCalculatorClassName());

            entry = oldEntry;
        } else {
            getEntries().add(entry);
            // Only new entries are linked to this table; a merged entry keeps its link.
            entry.setDispatchTable(this);
        }

        Map calcMap = (Map) getCalculatorMap().get(entry.getName());
        if (calcMap == null) {
            calcMap = new HashMap(16);
            getCalculatorMap().put(entry.getName(), calcMap);
        }
        // Keyed by the resolved class, so an unloadable class name is stored under Object.class.
        calcMap.put(entry.getObjectClass(), entry);
    }

    /**
     * Removes an entry for the specified calculation name and object context.
     * 
     * @param calculatorName String
     * @param objectClass Class
     */

    public void remove(String calculatorName, Class objectClass) {
        // This temporary entry only carries the name and class used for matching; it is never
        // added.
        CalculatorDispatchEntry entry = CalculatorFactory.newCalculatorDispatchEntry();

        entry.setName(calculatorName);
        entry.setObjectClassName(objectClass.getName());

        remove(entry);
    }

    /** Removes an entry for the specified calculation name and object context.
     *
     * @param entry CalculatorDispatchEntry The entry to remove.
     */
    public synchronized void remove(CalculatorDispatchEntry entry) {
        if (entry == null) {
            return;
        }

        CalculatorDispatchEntry oldEntry = findMatchingEntry(entry);
        if (oldEntry == null) {
            return;
        }

        // Uses the lookup key, not the stored entry, so an entry stored under Object.class after a
        // failed load cannot be removed through the class it was meant for.
        Map calcMap = (Map) getCalculatorMap().get(entry.getName());
        if (calcMap != null) {
            calcMap.remove(entry.getObjectClass());
        }
        getEntries().remove(oldEntry);
    }

    private CalculatorDispatchEntry findMatchingEntry(CalculatorDispatchEntry entry) {
        Iterator it = getEntries().iterator();

        while (it.hasNext()) {
            CalculatorDispatchEntry e = (CalculatorDispatchEntry) it.next();

            // Stored entries with a null name or class name throw NullPointerException here.
            if (e.getName().equals(entry.getName()) && e.getObjectClassName().equals(entry.getObjectClassName())) {
                return (e);
            }
        }

        return null;
    }

    /** Returns all of the calculation names represented in this table.
     *
     * @return Collection
     */
    public Collection getNames() {
        // This is a live view of the index. A later setEntries replaces the index, so views taken
        // before it go stale.
        return getCalculatorMap().keySet();
    }

    /** Returns the CalculatorDispatchEntries for the
     * specified calculation name.
     * @param name String
     * @return Collection of calculator dispatch entries for the given
     * calculation name.
     */
    public Collection getCalculatorEntries(String name) {
        Map map = (Map) getCalculatorMap().get(name);

        if (map == null) {
            // Returns a new empty list when there are no entries, so callers need no null check.
            return (new ArrayList());
        }

        // Live view of this name's entries; it changes with later put and remove calls.
        return (map.values());
    }
}
