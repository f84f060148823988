/*
 * Loads credit limit classifications from a file, updating ones that already exist and creating
 * the rest, with parents resolved by short name. load fills the clsfs map with every stored
 * classification before reading the file, and loadCreditLimitClassification keeps adding to that
 * map as it creates new ones. Because parents are looked up only in this map, a parent must
 * already be stored or appear earlier in the file.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.creditLimit.CreditLimitClassification;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class CreditLimitClassificationLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Credit Limit Classification Loader";
   /**
    * Classifications by short name: stored ones plus those created during this load.
    */
   private HashMap clsfs;
   
   public CreditLimitClassificationLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;

      startTransaction();

      // Must precede the file read, since loadCreditLimitClassification reads and writes clsfs.
      passed &= loadCreditLimitClassifications();
      passed &= loadCreditLimitClassifications4_0(aFileName);

      endTransaction(passed);
      return passed;
   }

   public Object loadCreditLimitClassification(HashMap props) {
      CreditLimitClassification clsf = null;
      String shortName = (String) props.get("ShortName");
      String longName = (String) props.get("LongName");
      String description = (String) props.get("Description");
      String parent = (String) props.get("Parent");
      
      try {
         if (shortName != null) {
            // A short name already in the map reuses that object, so reloading a file updates
            // entries instead of creating duplicates.
            if (clsfs.containsKey(shortName)) {
               clsf = (CreditLimitClassification) clsfs.get(shortName);
            } else {
               clsf = CreditLimitFactory.newCreditLimitClassification();
               clsf.setShortName(shortName);
               clsf = (CreditLimitClassification)getTransaction().registerObject(clsf);
               clsfs.put(shortName, clsf);
            }
               
            setNamedEntityAttributes(clsf, props);
            // Example: rows Corporate then Bank with Parent Corporate link Bank to Corporate; in
            // the reverse order Bank's lookup misses and setParent is not called, so its parent
            // stays as it was.
            if (parent != null) {
               CreditLimitClassification parentE = (CreditLimitClassification) clsfs.get(parent);
               if (parentE != null) clsf.setParent(parentE);
            }
         }
      } catch (Exception e) {
         logError("Error processing CreditLimitClassification " + shortName, e);
         clsf = null;
      }
      
      return clsf;
   }
   
   protected boolean loadCreditLimitClassifications() {
      clsfs = new HashMap();
      Vector objs = getTransaction().readAllObjects(CreditLimitClassification.class);
      for (int i = 0; i < objs.size(); i++) {
         NamedEntity ne = (NamedEntity)objs.elementAt(i);
         clsfs.put(ne.getShortName(), ne);
      }
      return true;
   }
   
   public boolean loadCreditLimitClassifications4_0(String aFileName) {
      return loadNewObjects("Credit Limit Classifications", aFileName, "loadCreditLimitClassification");
   }
   
   public static void main(String[] args) {
      CreditLimitClassificationLoaderC loader = new CreditLimitClassificationLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
         loader.logError("Error loading credit limit classifications", e);
      }
   }
}
