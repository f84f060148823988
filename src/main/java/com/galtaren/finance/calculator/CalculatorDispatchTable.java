package com.galtaren.finance.calculator;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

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
 *
 */
public interface CalculatorDispatchTable extends NamedEntity {
    /** Returns the entries in this table.
     *
     * @return Collection
     */
    Collection getEntries();

    /** Sets the entries to be contained in this table.
     *
     * @param entries Collection
     */
     void setEntries(Collection entries);

    /** Returns a calculator to perform a calculation in the context
     * of the specified object. The calling code is responsible to
     * use the calculator appropriately.
     *
     * @param calculationName String The calculation to be performed
     * @param context Object The context for this calculation
     * @return Calculator
     */
    Calculator getCalculator(String calculationName, Object context);

    /** Returns a calculator to perform a calculation based on the
     * specified object class.
     *
     * @param calculationName String The calculation to be performed
     * @param objectClass Class The context for this calculation
     * @return Calculator
     */
    Calculator getCalculator(String calculationName, Class objectClass);

    /** Adds a mapping between an object context and the mapped
     *  mapped Calculator for the calculation.
     *
     * @param calculationName String The calculation name to be added
     * @param objectClass Class The context for this calculation
     * @param calculator Calculator mapped to this calculation
     */
    void put(String calculationName, Class objectClass, Calculator calculator);

    /** Adds a mapping between an object context and the mapped
     * mapped Calculator for the calculation.
     *
     * @param calculationName String The calculation name to be added
     * @param objectClass Class The context for this calculation
     * @param calculatorClass Class Class of
     * the calculator used to perform this calculation.
     */
    void put(String calculationName, Class objectClass, Class calculatorClass);

    /** Add a calculator entry.
     * @param entry CalculatorDispatchEntry The entry to add.
     */
    void put(CalculatorDispatchEntry entry);

    /** Removes an entry for the specified calculation name and object context.
     *
     * @param calculatorName String
     * @param objectClass Class
     */
    void remove(String calculatorName, Class objectClass);

    /** Removes an entry for the specified calculation name and object context.
     *
     * @param entry CalculatorDispatchEntry
     */
    void remove(CalculatorDispatchEntry entry);
}
