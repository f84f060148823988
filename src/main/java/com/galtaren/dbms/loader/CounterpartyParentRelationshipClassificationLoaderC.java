/*
 * Loads parent relationship classifications from a file in one transaction. Each record's Type
 * value names the class to create, so loadCounterpartyParentRelationshipClassification
 * instantiates it by reflection, registers it and applies the record's named-entity attributes;
 * load runs the file through that method between startTransaction and endTransaction.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.ParentRelationshipClassification;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class CounterpartyParentRelationshipClassificationLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Counterparty Parent Relationship Classification Loader";
   
   public CounterpartyParentRelationshipClassificationLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;

      startTransaction();

      passed &= loadCounterpartyParentRelationshipClassifications4_0(aFileName);

      endTransaction(passed);
      return passed;
   }

   public Object loadCounterpartyParentRelationshipClassification(HashMap props){
      ParentRelationshipClassification clsf = null;
      String type = (String) props.get("Type");
      
      try {
         // A record without Type yields null without any log entry.
         if (type != null) {
            // Type must be a fully qualified class name that can be found, has an accessible
            // no-argument constructor and implements ParentRelationshipClassification; otherwise
            // the exception lands in the catch below and the record yields null.
            clsf = (ParentRelationshipClassification) Class.forName(type).newInstance();           
            clsf = (ParentRelationshipClassification) getTransaction().registerObject(clsf);
         
            setNamedEntityAttributes(clsf, props);
         }
      } catch (Exception e) {
         log(e.toString());
         clsf = null;
      }
      return clsf;
   }
   
   public boolean loadCounterpartyParentRelationshipClassifications4_0(String aFileName) {
      return loadNewObjects("Counterparty Parent Relationship Classifications", aFileName, "loadCounterpartyParentRelationshipClassification");
   }
   
   public static void main(String[] args) {
      CounterpartyParentRelationshipClassificationLoaderC loader = new CounterpartyParentRelationshipClassificationLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading parent relationship classifications for counterparties", e);
      }
   }
}
