/*
 * Reads the calculators and calculator classifications already in the database into maps keyed by
 * short name, then reads calculator rows from a file inside one transaction. Each row is turned
 * into a new or existing calculator by loadCalculator. The classification map must be filled
 * before any row is processed, because rows look up their classification in it. Extra settings
 * apply only to price-type and proxy calculators.
 */
package com.galtaren.dbms.loader;

import com.galtaren.broker.util.ProxyCalculator;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorClassification;
import com.galtaren.finance.price.PriceTypeCalculator;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

/**
 * A loader for calculators
 */
public class CalculatorLoaderC extends FileLoaderC implements DataLoader {

    public static final String NAME = "Integral5 Calculator Loader";

    public static final String CLASS_NAME_KEY = "Class";
    public static final String CLSF_KEY = "Classification";
    public static final String PRICE_REVERSED_KEY = "PriceReversed";
    public static final String TARGET_CLASS_KEY = "TargetClass";

    /** All calculators by shortname*/
    private HashMap calcs;
    /** All calculator classifictions by shortname*/
    private HashMap clsfs;

    /**
     * Constructor
     */
    public CalculatorLoaderC() {

        super(NAME);

    }

    /**
     * 'Load' method invoked by DataLoader
     */
    public boolean load(String aFileName) {

        // Each step uses &= rather than &&, so every step still runs after an earlier one fails;
        // the combined result goes to endTransaction.
        boolean passed = true;

        //begin transaction
        startTransaction();

        //load existing objects
        passed &= loadCalculators();
        passed &= loadCalculatorClassifications();

        //load calculators from file
        passed &= loadCalculators4_0(aFileName);

        //end transaction
        endTransaction(passed);

        return passed;

    }

    /**
     * Loads all calculators
     * @return true
     */
    protected boolean loadCalculators() {

        // The map is rebuilt on each call; if two stored calculators share a short name, the later
        // one read replaces the earlier.
        calcs = new HashMap();

        Vector objs = getTransaction().readAllObjects(Calculator.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            calcs.put(ne.getShortName(),ne);
        }

        return true;

    }

    /**
     * Loads all calculator classifications
     * @return true
     */
    protected boolean loadCalculatorClassifications() {

        clsfs = new HashMap();

        Vector objs = getTransaction().readAllObjects(CalculatorClassification.class);

        for (int i=0; i<objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(),ne);
        }

        return true;

    }

    /**
     * Loads a calculator
     * @param props Properties of the calculator
     * @return the calculator
     */
    public Object loadCalculator(HashMap props) {

        // Stays null and is returned as null when the short name is missing or any step throws.
        Calculator calc = null;

        String shortName = (String) props.get("ShortName");
        String className = (String) props.get(CLASS_NAME_KEY);
        String clsf = (String) props.get(CLSF_KEY);
        String reversePrc = (String) props.get(PRICE_REVERSED_KEY);
        String targetClass = (String) props.get(TARGET_CLASS_KEY);

        try {

            if (shortName != null) {

                //check if exists
                calc = (Calculator) calcs.get(shortName);

                //if not found create
                if (calc == null) {

                    // A missing or unknown Class entry makes forName throw; the catch below logs
                    // it and the row yields null.
                    Class c = Class.forName(className);
                    calc = (Calculator) c.newInstance();

                }
                else {
                    // An existing calculator is registered with the transaction so the setters
                    // below act on the transaction's copy.
                    calc = (Calculator) getTransaction().registerObject(calc);
                }

                //Set common NamedEntity Attributes
                setNamedEntityAttributes(calc,props);

                //set classification
                if (clsf != null && clsf.length() > 0) {

                    // A classification name not in the map is ignored and leaves the calculator's
                    // current classification unchanged.
                    CalculatorClassification clsfE = (CalculatorClassification) clsfs.get(clsf);

                    if (clsfE != null) {
                        calc.setClassification(clsfE);
                    }

                }

                if (calc instanceof PriceTypeCalculator) {

                    PriceTypeCalculator prcCalc = (PriceTypeCalculator) calc;

                    // Only a value equal to "true", ignoring case, sets reversal: "TRUE" gives
                    // true, while "yes" or an absent key gives false.
                    boolean reverse = ((reversePrc != null && reversePrc != "") ? "true".equalsIgnoreCase(reversePrc) : false);

                    prcCalc.setPriceReversed(reverse);

                }


                if(calc instanceof ProxyCalculator) {
                    
                    ProxyCalculator proxy = (ProxyCalculator)calc;
                    
                    // Set even when the TargetClass entry is absent, in which case null is passed.
                    proxy.setTargetClass(targetClass);
                }


            }
            else {
                log("shortname must be specified");
                calc = null;
            }

        }
        catch(Exception e) {
            log(e.toString());
            calc = null;
        }

        return calc;

    }

    /**
     * Loads new calculators from a file
     * @param aFileName The name of the calculator file
     * @return true if successfully loaded
     */
    public boolean loadCalculators4_0(String aFileName) {
        // Passes the row handler's name so each parsed row map is handed to loadCalculator.
        return loadNewObjects("Calculators",aFileName,"loadCalculator");
    }


   /**
    * Stand alone method for invocation
    */
   public static void main(String[] args) {

       CalculatorLoaderC loader = new CalculatorLoaderC();

       try {

           loader.setOptions(args);

           loader.run();

       }
       catch(Exception e) {
           loader.logError("Error loading calculators",e);
       }

   }

}
