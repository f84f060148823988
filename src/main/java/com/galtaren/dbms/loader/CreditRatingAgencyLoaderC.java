/*
 * Loads credit rating agencies from a file in one transaction. load passes the file to
 * loadNewObjects along with the name of loadCreditRatingAgency, and that method creates an agency
 * through the factory for each record with a ShortName, registers it and copies the record's
 * named-entity fields onto the registered object.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.creditRating.CreditRatingAgency;
import com.galtaren.finance.creditRating.CreditRatingAgencyFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class CreditRatingAgencyLoaderC extends FileLoaderC implements DataLoader{
   public static final String NAME = "Integral5 Credit Rating Agency Loader";
   
   public CreditRatingAgencyLoaderC() {
      super(NAME);
   }
   
   public boolean load(String aFileName) {
      boolean passed = true;
      
      startTransaction();

      passed &= loadCreditRatingAgencies2_0(aFileName);
      
      endTransaction(passed);
      return passed;
   }
   
    public boolean loadCreditRatingAgencies2_0(String aFileName) {
        return loadNewObjects("Credit Rating Agency", aFileName, "loadCreditRatingAgency");
    }
    
   public Object loadCreditRatingAgency(HashMap props)
   {
      CreditRatingAgency creditRatingAgency = null;
      String shortName = (String) props.get("ShortName");
      String longName = (String) props.get("LongName");
      String description = (String) props.get("Description");
      
      try
      {
        // Rows without ShortName yield null with nothing registered or logged.
        if (shortName != null)
        {
            creditRatingAgency = CreditRatingAgencyFactory.newCreditRatingAgency();
            creditRatingAgency = (CreditRatingAgency) getTransaction().registerObject(creditRatingAgency);
            setNamedEntityAttributes(creditRatingAgency, props);
        }
      }
      catch (Exception e)
      {
          // Only the exception text is logged, without the agency's name.
          log(e.toString());
          creditRatingAgency = null;
      }
    
      return creditRatingAgency;
   }
   
  public static void main(String[] args)
  {
       CreditRatingAgencyLoaderC loader = new CreditRatingAgencyLoaderC();
       try
       {
           loader.setOptions(args);
           // Options from the command line are set before run is called; an exception from either
           // is logged instead of leaving main.
           loader.run();
       }
       catch (Exception e)
       {
           loader.logError("Error loading credit rating agencies", e);
       }
  }
}
