/*
 * Loads noise calculator definitions from a file and registers each one in a loader transaction.
 * load opens the transaction, runs loadCalculators4_0 and hands the pass flag to endTransaction.
 * loadCalculators4_0 passes FileLoaderC.loadNewObjects a record label, the file name and the name
 * of loadNoiseCalculator, which turns one property map into a registered generator or null. main
 * runs the loader standalone from command-line flags.
 */
package com.galtaren.finance.scenarioEngine;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * This class is a utility for loading noise calculators.
 * It loads a text file in a specific format.
 */

public class NoiseCalculatorLoaderC 
    extends FileLoaderC
    implements DataLoader
{ 

    public static final String NAME = "IFS 4.0 Noise Calculator Loader";
    
    /**
     * Constructs a noise calculator loader.
     */
      
    public NoiseCalculatorLoaderC()
    {
        super(NAME);
    }
    
    /**
    * Loads the given file.
    *
    * @param fileName the name of the file to be loaded
    */
    
    @Override
    public boolean load( String fileName )
    {
        boolean
            passed = true;
        // The transaction has to be open before loading, because loadNoiseCalculator registers
        // each calculator through getTransaction().
        startTransaction();
        passed &= loadCalculators4_0(fileName);
        endTransaction(passed);
        return passed;
    }  

    public boolean loadCalculators4_0(String fileName)
    {
        // The third argument is the method name as a string, so renaming loadNoiseCalculator means
        // changing this string too.
        return loadNewObjects(
            "Noise Calculator",fileName,"loadNoiseCalculator");
    }
    
    public Object loadNoiseCalculator(HashMap props)
    { 
        CorrelatedRandomNumberGenerator
            calc = null;
        String
            shortName   = (String)props.get("ShortName"),
            longName    = (String)props.get("LongName"),
            description = (String)props.get("Description");

        try 
        {
            if ( shortName != null ) {
                // Only a ShortName equal to NOISE, in any case, gives a calculator; any other
                // name, or no name at all, returns null.
                if ( shortName.equalsIgnoreCase("NOISE") ) {
                    calc = ScenarioEngineFactory.newCorrelatedRandomNumberGenerator();
                }

                if ( calc != null ) {
                    calc.setShortName(shortName);
                    // The object returned by registration replaces calc, so the long name and
                    // description go on the registered instance, not the local one.
                    calc = (CorrelatedRandomNumberGenerator)getTransaction().
                        registerObject(calc);
                    if ( longName != null ) {
                        calc.setLongName(longName);
                    }
                    if ( description != null ) {
                        calc.setDescription(description);
                    }
                }
            }
        }
        catch ( Exception e ) {
            // Any failure while building or registering is logged and turns into a null result,
            // not a thrown exception.
            log(e.toString());
            calc = null;
        }
        return calc;
    }

    public static void main(String[] args)
    {
        NoiseCalculatorLoaderC 
            loader = new NoiseCalculatorLoaderC();
        loader.setRunEmbedded(false);
        
        try 
        {
            String 
                csvFile = null;

            for ( int i = 0; i < args.length; i++ )
            {
                if ( args[i].equalsIgnoreCase("-v") ) 
                {
                    loader.setVerboseMode(true);
                }
                else
                {
                    if ( args[i].equalsIgnoreCase("-f") ) 
                    {
                        // A trailing -f with no file name makes args[++i] throw; the catch below
                        // logs it, and nothing is loaded.
                        csvFile = args[++i];
                    }
                }
            }
            
            if ( csvFile != null )
            {
                loader.run(csvFile);
            }
        }
        catch (Exception e) 
        {
            loader.logError("Error loading noise calculators",e);
        }
    }
}
