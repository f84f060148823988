package com.galtaren.finance.calculator;

import com.galtaren.persistence.CustomField;
import com.galtaren.util.Factory;

/**  Factory pattern to create new packaged calculator instances. Provides
 * simple default implementations for the different calculation dispatch
 * mechanisms currently supplied. Its may be inherited and methods overloaded to
 * provide alternate implementations should this be required.
 *
 */

public class CalculatorFactory extends Factory {
    /**
     * Mutable, concrete default implementation of a current factory
     */

    protected static CalculatorFactory current = new CalculatorFactory();

    /**
     * The shared table that the static putCalculator and getCalculator methods act on; every
     * factory instance gets its own.
     */
    private CalculatorDispatchTable calculatorTable;

    public CalculatorFactory() {
        // Calls an overridable method during construction, so a subclass override runs before the
        // subclass's own fields are set.
        calculatorTable = _newCalculatorDispatchTable();
    }

    /**
     * Statically creates and returns a new default CalculatorDispatchTable
     * instance.
     * 
     * @return a CalculatorDispatchTable instance
     */
    public static CalculatorDispatchTable newCalculatorDispatchTable() {
        // Each call makes a separate, empty table that is not the shared one.
        return current._newCalculatorDispatchTable();
    }

    /**
     * Creates and returns a new default CalculatorDispatchTable instance.
     * 
     * @return a CalculatorDispatchTable instance
     */
    protected CalculatorDispatchTable _newCalculatorDispatchTable() {
        return new CalculatorDispatchTableC();
    }

    /**
     * Statically creates and returns a new default CalculatorDispatchEntry
     * instance.
     * 
     * @return a CalculatorDispatchEntry instance
     */
    public static CalculatorDispatchEntry newCalculatorDispatchEntry() {
        return current._newCalculatorDispatchEntry();
    }

    /**
     * Creates and returns a new default CalculatorDispatchEntry instance.
     * 
     * @return a CalculatorDispatchEntry instance
     */
    protected CalculatorDispatchEntry _newCalculatorDispatchEntry() {
        return new CalculatorDispatchEntryC();
    }
    /**
     * Returns a calculator or calculation of the specified name
     *
     * @param calculatorName String The calculation to be performed
     * @param context Object The context for this calculation
     * @return Calculator
     */
    public static Calculator getCalculator(String calculatorName,Object context) {
        // Goes through the overridable accessor, so a subclass can supply another table;
        // getCalculatorDispatchTable below reads the field directly.
        return (current._getCalculatorDispatchTable().getCalculator(calculatorName,context));
    }
    /**
     * Returns a calculator to perform a calculation based on the specified
     * object class.
     *
     * @param calculatorName String The calculation to be performed
     * @param cls Class The context for this calculation
     * @return Calculator
     */
    public static Calculator getCalculator(String calculatorName, Class cls) {
        return (current._getCalculatorDispatchTable().getCalculator(calculatorName,
                                             cls));
    }
    /**
     * Adds a mapping between an object context and the mapped
    *  calculator for the calculation.
    *
     * @param calculatorName String The calculation name to be added
     * @param objectClass The context for this calculation
     * @param calculatorClass Class Class of the default constructor used to
     * instantiate the calculator
     *
     */
    
    public static void putCalculator(String calculatorName,Class objectClass,Class calculatorClass) {
        // The calculator class must have a public no-argument constructor; it is built on the
        // first lookup, not here.
        current._getCalculatorDispatchTable().put(calculatorName,objectClass,calculatorClass);
    }
    /**
     * Adds a mapping between an object context and the mapped Calculator for
     * the calculation.
     *
     * @param calculatorName String The calculation name to be added
     * @param objectClass The context for this calculation
     * @param calc Calculator mapped to this calculation
     *
     */
    
    public static void putCalculator(String calculatorName,Class objectClass,Calculator calc) {
        current._getCalculatorDispatchTable().put(calculatorName,objectClass,calc);
    }
    /**
     * Removes a mapping between an object context and the mapped Calculator for
     * the calculation.
     *
     * @param calculatorName String
     * @param objectClass Class
     */
    public static void removeCalculator(String calculatorName, Class objectClass) {
        current._getCalculatorDispatchTable().remove(calculatorName,objectClass);
    }
    public static CustomField newCalculatorCustomField() {
      return current._newCalculatorCustomField();
    }
    protected CustomField _newCalculatorCustomField() {
      return new CalculatorCustomFieldC();
    }
    public static CustomField newCalculatorCustomField(String aKey,Object aValue) {
      return current._newCalculatorCustomField(aKey,aValue);
    }
    protected CustomField _newCalculatorCustomField(String aKey,Object aValue) {
      return new CalculatorCustomFieldC(aKey,aValue);
    }
    public static CalculatorClassification newCalculatorClassification() {
        return current._newCalculatorClassification();
    }
    protected CalculatorClassification _newCalculatorClassification() {
        return new CalculatorClassificationC();
    }
    protected CalculatorDispatchTable _getCalculatorDispatchTable() {
        return (calculatorTable);
    }
    public static CalculatorDispatchTable getCalculatorDispatchTable() {
        // Reads the field directly, bypassing an override of _getCalculatorDispatchTable.
        return (current.calculatorTable);
    }
}
