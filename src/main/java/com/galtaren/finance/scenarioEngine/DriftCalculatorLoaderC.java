/*
 * Reads drift calculator definitions from a file and registers them in a persistence transaction.
 * load opens the transaction around loadCalculators4_0, which hands the file to the inherited
 * loadNewObjects together with the name of loadDriftCalculator. That method turns one property map
 * into a registered calculator, and main runs the loader from the command line.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * DataLoader for drift calculators.
 */
public class DriftCalculatorLoaderC extends FileLoaderC implements DataLoader {

    public final static String NAME = "IFS 4.0 Drift Calculator Loader";

    public DriftCalculatorLoaderC() {
        super(DriftCalculatorLoaderC.NAME);
    }

    public boolean load(String aFileName) {
        boolean passed = true;

        // The overall result goes to endTransaction, so how the transaction ends depends on
        // whether loading succeeded.
        startTransaction();
        passed &= loadCalculators4_0(aFileName);
        endTransaction(passed);

        return passed;
    }

    public boolean loadCalculators4_0(String aFileName) {
        return loadNewObjects("Drift Calculator", aFileName, "loadDriftCalculator");
    }

    public Object loadDriftCalculator(HashMap props) {
        DriftCalculator calc = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        try {
            if (shortName != null) {
                // Only ZERO_DRIFT and RISK_NEUTRAL, matched in any case, produce a calculator; any
                // other or missing ShortName returns null.
                if (shortName.equalsIgnoreCase("ZERO_DRIFT")) {
                    calc = ScenarioEngineFactory.newZeroDriftCalculator();
                } else if (shortName.equalsIgnoreCase("RISK_NEUTRAL")) {
                    calc = ScenarioEngineFactory.newRiskNeutralDriftCalculator();
                }
                if (calc != null) {
                    calc.setShortName(shortName);
                    // The long name and description are set on the object that registerObject
                    // returns, not on the one created above.
                    calc = (DriftCalculator) getTransaction().registerObject(calc);
                    if (longName != null) {
                        calc.setLongName(longName);
                    }
                    if (description != null) {
                        calc.setDescription(description);
                    }

                }
            }
        } catch (Exception e) {
            // Any failure is logged and yields null instead of stopping the load.
            log(e.toString());
            calc = null;
        }
        return calc;
    }

    public static void main(String[] args) {
        DriftCalculatorLoaderC loader = new DriftCalculatorLoaderC();
        loader.setRunEmbedded(false);
        try {
            String csvFile = null;
            for (int i=0; i<args.length; i++) {
                if (args[i].equalsIgnoreCase("-v")) {
                    loader.setVerboseMode(true);
                } else if (args[i].equalsIgnoreCase("-f")) {
                    // -f takes the next argument as the file name and skips over it; without -f
                    // nothing is loaded.
                    csvFile = args[++i];
                }
            }

            if (csvFile != null) {
                loader.run(csvFile);
            }

        } catch (Exception e) {
            loader.logError("Error loading drift calculators", e);
        }
    }
}
