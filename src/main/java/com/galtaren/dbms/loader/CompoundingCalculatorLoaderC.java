/*
 * Loads compounding calculators from a file into one transaction: load opens it, reads the file
 * through loadCalculators4_0, and closes it with the overall pass flag. Each record becomes an
 * object in loadCompoundingCalculator, which picks a factory method from the record's ShortName,
 * registers the result with the transaction and then applies the record's named-entity attributes.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class CompoundingCalculatorLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Compounding Calculator Loader";
   
   public CompoundingCalculatorLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;

      startTransaction();

      passed &= loadCalculators4_0(aFileName);
      
      endTransaction(passed);
      return passed;
   }

   public boolean loadCalculators4_0(String aFileName) {
      return loadNewObjects("Compounding Calculator", aFileName, "loadCompoundingCalculator");
   }
   
   public Object loadCompoundingCalculator(HashMap props) {
      CompoundingCalculator calc = null;
      
      String shortName = (String) props.get("ShortName");
      
      try {
         // ShortName is matched ignoring case, so "periodic" and "PERIODIC" both pick the periodic
         // calculator; any exception in this block is logged with the short name and the record
         // yields null.
         if (shortName.equalsIgnoreCase("Continuous")) {
            calc = InterestRateFactory.newContinuousCompoundingCalculator();
         } else if (shortName.equalsIgnoreCase("Periodic")) {
            calc = InterestRateFactory.newPeriodicCompoundingCalculator();
         } else if (shortName.equalsIgnoreCase("Simple")) {
            calc = InterestRateFactory.newSimpleCompoundingCalculator();
         }
         
         // The object returned by registerObject replaces the local one, so the attributes set
         // next go onto the transaction's object.
         calc = (CompoundingCalculator)getTransaction().registerObject(calc);
         setNamedEntityAttributes(calc, props);
      } catch (Exception e) {
         logError("Error processing CompoundingCalculator " + shortName, e);
         calc = null;
      }
      
      return calc;
   }

   public static void main(String[] args) {
      CompoundingCalculatorLoaderC loader = new CompoundingCalculatorLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading compounding calculators", e);
      }
   }   
}
