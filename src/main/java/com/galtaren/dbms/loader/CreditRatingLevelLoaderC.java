/*
 * Loads credit rating levels from a file and attaches each to its rating agency. load first caches
 * every stored CreditRatingAgency by short name, then reads the file, so agencies must already
 * exist in the store before their levels are loaded. Each record with a ShortName becomes a new
 * level that is registered, given its named-entity fields, a rating string, an integer sort order
 * and, when found, its agency.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.creditRating.CreditRatingAgency;
import com.galtaren.finance.creditRating.CreditRatingAgencyFactory;
import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class CreditRatingLevelLoaderC extends FileLoaderC implements DataLoader
{
    public static final String NAME = "Integral5 CreditRatingLevel Loader";
    public static final String RATING_AGENCY_KEY = "RatingAgency";
    public static final String RATING_STRING_KEY = "RatingString";
    public static final String SORT_ORDER_KEY = "SortOrder";
    /**
     * Agencies by short name, filled by loadCreditRatingAgencies and only read afterwards.
     */
    private HashMap agencies;
    
    public CreditRatingLevelLoaderC()
    {
        super(NAME);
    }
    
    public boolean load(String aFileName)
    {
        boolean passed = true;
        
        startTransaction();

        passed &= loadCreditRatingAgencies();
        passed &= loadCreditRatingLevels2_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }
    
    protected boolean loadCreditRatingAgencies() {
        agencies = new HashMap();
        Vector objs = getTransaction().readAllObjects(CreditRatingAgency.class);
        for (int i = 0; i < objs.size(); i++) {
           NamedEntity ne = (NamedEntity)objs.elementAt(i);
           agencies.put(ne.getShortName(), ne);
        }
        return true;
     }
    
    public Object loadCreditRatingLevel(HashMap props)
    {
        CreditRatingLevel creditRatingLevel = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        String ratingAgency = (String) props.get("RatingAgency");
        String ratingString = (String) props.get("RatingString");
        String sortOrderValue = (String) props.get("SortOrder");
        
        try
        {
           if (shortName != null)
           {
               creditRatingLevel = CreditRatingAgencyFactory.newCreditRatingLevel();
               creditRatingLevel = (CreditRatingLevel) getTransaction().registerObject(creditRatingLevel);
               setNamedEntityAttributes(creditRatingLevel, props);
           }
        
           creditRatingLevel.setRatingString(ratingString);
           // SortOrder must parse as a decimal int: "10" gives 10, while a missing or non-numeric
           // value throws NumberFormatException, which the catch turns into a null result for the
           // record.
           creditRatingLevel.setSortOrder(Integer.parseInt(sortOrderValue));
           
           // The RatingAgency value is looked up in the cache; an unknown agency leaves the level
           // without one and is not logged.
           CreditRatingAgency agency = (CreditRatingAgency) agencies.get(ratingAgency);
           if (agency != null) {
              creditRatingLevel.setCreditRatingAgency(agency);
           }
        }
        catch (Exception e)
        {
          // Only the exception text is logged, so a failed row is not identified by name.
          log(e.toString());
          creditRatingLevel = null;
        }
        return creditRatingLevel;
    }
    
    public boolean loadCreditRatingLevels2_0(String aFileName)
    {
        return loadNewObjects("Credit Rating Level", aFileName, "loadCreditRatingLevel");
    }    
    
  /**
   * Same start-up as the other loaders: options from args, then run, with any exception logged.
   */
  public static void main(String[] args)
  {
      CreditRatingLevelLoaderC loader = new CreditRatingLevelLoaderC();
      try
      {
          loader.setOptions(args);
          loader.run();
      }
      catch (Exception e)
      {
          loader.logError("Error loading credit rating levels", e);
      }
  } 
}
