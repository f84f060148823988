package com.galtaren.finance.calculator;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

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

public class CalculatorDispatchEntryC extends NamedEntityC implements
        CalculatorDispatchEntry {

    private String name; // Name of the calculation
    private String objectClassName; // Context class for the calculation. This
                                    // class and it's supertypes
    private ValueHolderInterface referenceCalculator = new ValueHolder();
    private String calculatorClassName; // Calculator class name. Default
                                        // constructor used to instantiate
                                        // calculator
    private ValueHolderInterface dispatchTable = new ValueHolder(); // dispatch
                                                                    // table
                                                                    // containing
                                                                    // this entry

    // Calculated members
    private transient Class objectClass; // Actual context !
    /**
     * calculatorClass is never assigned here; only calculator is cached.
     */
    private transient Class calculatorClass;
    /**
     * Instance built from calculatorClassName on first use and reused after that; unused while a
     * reference calculator is set.
     */
    private transient Calculator calculator;

    public CalculatorDispatchEntryC() {
    }

    /**
     * Returns the CalculatorDispatchTable that stores this entry.
     * 
     * @return CalculatorDispatchTable
     */

    public CalculatorDispatchTable getDispatchTable() {
        return (CalculatorDispatchTable) dispatchTable.getValue();
    }

    /**
     * Sets the CalculatorDispatchTable that stores this entry.
     * 
     * @param table CalculatorDispatchTable
     */

    public void setDispatchTable(CalculatorDispatchTable table) {
        dispatchTable.setValue(table);
    }

    public void setOwner(Entity e) {
        super.setOwner(e);
        // Taking ownership also records the table, so an entry added through the owned collection
        // points back at its table.
        setDispatchTable((CalculatorDispatchTable) e);
    }

    /**
     * Returns the calculation name.
     * 
     * @return String
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the calculation name.
     * 
     * @param name String
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the actual context for this entry . The context is specified as
     * the Class of the object for which the calculation is performed.
     * 
     * @return Class
     * 
     */

    public Class getObjectClass() {
        // The resolved class is cached, so setObjectClassName after the first call does not change
        // the returned class.
        if (objectClass == null) {
            try {
                // A null name or a class that cannot be found lands in the catch, and the entry
                // then matches Object.class, which every lookup walk reaches.
                objectClass = Class.forName(getObjectClassName());
            } catch (Exception e) {
                objectClass = Object.class;
            }
        }

        return objectClass;
    }

    /**
     * Returns the context for this entry . The context is specified as the Class
     * of the object for which the calculation is performed.
     * 
     * @return String
     */

    public String getObjectClassName() {
        return objectClassName;
    }

    /**
     * Sets the context for this entry . The context is specified as the Class of
     * the object for which the calculation is performed.
     * 
     * @param name String
     */

    public void setObjectClassName(String name) {
        objectClassName = name;
    }

    /**
     * Returns the calculator class name for this entry. The calculator class
     * specified here will be instantiated using a default constructor at
     * run-time. either this calculateName or the referenceCalculator must be
     * specified
     * 
     * @return String
     */

    public String getCalculatorClassName() {
        // With no class name set, the name is taken from the reference calculator's runtime class
        // and kept even if that reference changes later.
        if (this.calculatorClassName == null && (getReferenceCalculator() != null)) {
            this.calculatorClassName = getReferenceCalculator().getClass().getName();
        }
        return calculatorClassName;
    }

    /**
     * Sets the calculator class name for this entry. The calculator class
     * specified here will be instantiated using a default constructor at
     * run-time. either this calculateName or the referenceCalculator must be
     * specified
     * 
     * @param calculatorClassName String
     */
    public void setCalculatorClassName(String calculatorClassName) {
        this.calculatorClassName = calculatorClassName;
    }

    /**
     * Returns the calculator for this entry.
     * 
     * @return Calculator
     */

    public Calculator getCalculator() {
        // A reference calculator always wins over the class name and is returned uncached as it
        // currently stands.
        if (getReferenceCalculator() == null) {
            if (calculator == null) {
                try {
                    // Needs a public no-argument constructor; any failure, including a null name
                    // or a wrong type, returns null and leaves nothing cached, so the next call
                    // tries again.
                    this.calculator = (Calculator) Class.forName(getCalculatorClassName()).newInstance();
                } catch (Exception e) {
                    return null;
                }
            }
            return this.calculator;
        } else {
            return getReferenceCalculator();
        }
    }

    /**
     * Returns the reference calculator for this calculation and context.
     * 
     * @return Calculator
     */

    public Calculator getReferenceCalculator() {
        return (Calculator) referenceCalculator.getValue();
    }

    /**
     * Sets the reference calculator for this calculation and context.
     * 
     * @param calc Calculator
     */

    public void setReferenceCalculator(Calculator calc) {
        this.referenceCalculator.setValue(calc);
    }
}
