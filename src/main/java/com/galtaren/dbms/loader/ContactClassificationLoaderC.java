/*
 * Loads contact classifications from a file inside one transaction. load opens the transaction,
 * hands the file to loadNewObjects with the name of loadContactClassification, and ends the
 * transaction with the result; each record becomes a new classification that is registered and
 * then filled from the record's fields.
 */
package com.galtaren.dbms.loader;

import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.user.ContactClassification;
import com.galtaren.user.UserFactory;

import java.util.HashMap;

public class ContactClassificationLoaderC extends FileLoaderC implements DataLoader {
   public static final String NAME = "Integral5 Contact Classification Loader";
   
   public ContactClassificationLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;

      startTransaction();

      passed &= loadContactClassifications4_0(aFileName);
      
      endTransaction(passed);
      return passed;
   }
   
   public Object loadContactClassification(HashMap props) {
      ContactClassification clsf = null;
      
      try {
         clsf = UserFactory.newContactClassification();           
         clsf = (ContactClassification) getTransaction().registerObject(clsf);
            
         setNamedEntityAttributes(clsf, props);

      } catch (Exception e) {
         // Only the exception's text is logged, with no record name, and the method returns null
         // for this record.
         log(e.toString());
         clsf = null;
      }
      
      return clsf;
   }
   
   public boolean loadContactClassifications4_0(String aFileName) {
      // The per-record method is named by a string, which must stay in step with
      // loadContactClassification if either is renamed.
      return loadNewObjects("Contact Classifications", aFileName, "loadContactClassification");
   }
   
   public static void main(String[] args) {
      ContactClassificationLoaderC loader = new ContactClassificationLoaderC();
      try {
         loader.setOptions(args);
         loader.run();
      } catch (Exception e) {
          loader.logError("Error loading contact classifications", e);
      }
   }
      
}
