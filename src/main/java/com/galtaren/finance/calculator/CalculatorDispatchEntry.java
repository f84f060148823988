package com.galtaren.finance.calculator;

import com.galtaren.persistence.NamedEntity;

/** Represents an entry in a CalculatorDispatchTable. Each entry
 * maps a calculation (calculation name) and context (object class)
 * to a calculator. Each calculator performs some calculation in
 * the context of an object, based on the object class. Ex. a VaR
 * calculation or a MarketValue calculation in the context of a
 * Swap or a Bond.
 *
 * @see CalculatorDispatchTable
 *
 */
public interface CalculatorDispatchEntry extends NamedEntity {
    /** Returns the CalculatorDispatchTable that stores this entry.
    *
    * @return CalculatorDispatchTable
    */
    CalculatorDispatchTable getDispatchTable();

    /** Sets the CalculatorDispatchTable that stores this entry.
     *
     * @param dispatchTable CalculatorDispatchTable
     */
     void setDispatchTable(CalculatorDispatchTable dispatchTable);

    /** Returns the calculation name.
     *
     * @return String
     */
    String getName();

    /** Sets the calculation name.
     *
     * @param name String
     */
    void setName(String name);

    /** Returns the context for this entry . The context is
     * specified as the Class of the object for which the
     * calculation is performed.
     *
     * @return Class
     */
    Class getObjectClass();

    /** Returns the name of the context for this entry. The context is
     * specified as the Class of the object for which the
     * calculation is performed.
     *
     * @return String
     */
    String getObjectClassName();

    /** Sets the context . The context is specified as the Class of the
     * object for which the calculation is performed.
     *
     * @param objectClassName String
     */
    void setObjectClassName(String objectClassName);

    /** Returns the calculator class name for this entry. This class
     * must have the accessible default constructor and also must
     * implement the Calculator interface. Either this calculateName or
     * referenceCalculator must be specified
     *
     * @return String
     */
    String getCalculatorClassName();

    /** Sets the calculator class name for this entry. This class
     * must have the accessible default constructor and also must
     * implement the Calculator interface. Either this calculateName or
     * referenceCalculator must be specified
     *
     * @param calculatorClassName String
     */
    void setCalculatorClassName(String calculatorClassName);

    /** Returns the calculator for this entry. Either the calculator
     * Name or the reference calculator must be specified.
     *
     * @return Calculator
     */
    Calculator getCalculator();

    /** Returns the reference calculator specified for this calculation
     * and context. Either the calculator name or the reference
     * calculator must be specified
     *
     * @return Calculator
     */
    Calculator getReferenceCalculator();

    /** Sets the reference calculator for this calculation and context.
     * Either the calculator name or the reference calculator must
     * be specified
     *
     * @param referenceCalculator Calculator
     */
    void setReferenceCalculator(Calculator referenceCalculator);
}
