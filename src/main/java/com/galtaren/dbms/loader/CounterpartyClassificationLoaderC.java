/*
 * Reads counterparty classifications from a file and creates one CounterpartyClassificationC per
 * record within a single transaction. load wraps the file read in startTransaction and
 * endTransaction; loadCounterpartyClassification builds the object directly, registers it and
 * copies the record's named-entity fields onto the registered copy.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.CounterpartyClassification;
import com.galtaren.finance.counterparty.CounterpartyClassificationC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class CounterpartyClassificationLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Counterparty Classification Loader";
   
   public CounterpartyClassificationLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;

      startTransaction();

      // passed starts true, so with this single step it simply carries the file load's result to
      // endTransaction.
      passed &= loadCounterpartyClassifications4_0(aFileName);

      endTransaction(passed);
      return passed;
   }

   public Object loadCounterpartyClassification(HashMap props) {
      CounterpartyClassification clsf = null;
      String type = (String) props.get("Type");
      
      try {
         clsf = new CounterpartyClassificationC();           
         clsf = (CounterpartyClassification) getTransaction().registerObject(clsf);
            
         setNamedEntityAttributes(clsf, props);
      }
      catch (Exception e) {
         // The exception is joined straight onto the message, so the log holds its toString with
         // no space before it; the record then yields null.
         logError("CounterpartyClassificationLoaderC: error creating counterparty" + e);
         clsf = null;
      }
      
      return clsf;
   }
   
   public boolean loadCounterpartyClassifications4_0(String aFileName) {
      return loadNewObjects("Counterparty Classifications", aFileName, "loadCounterpartyClassification");
   }
    
   public static void main(String[] args) {
      CounterpartyClassificationLoaderC loader = new CounterpartyClassificationLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading counterparty classifications", e);
      }
   }
}
