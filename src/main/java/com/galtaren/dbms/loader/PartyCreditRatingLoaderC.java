/*
 * Loads party credit ratings from a file inside one transaction. load caches credit rating levels,
 * industry groups, industries and counterparties from the database by short name. It then passes
 * the file to loadNewObjects with the name of the per-record method loadPartyCreditRating. That
 * method creates and registers one new rating per record, requiring no key. It links the level,
 * industry group, industry and counterparty found by name, and stores the country as the raw text
 * from the record. A name not found leaves the matching field unset.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.PartyCreditRating;
import com.galtaren.finance.creditRating.CreditRatingAgencyFactory;
import com.galtaren.finance.creditRating.CreditRatingLevel;
import com.galtaren.finance.creditRating.Industry;
import com.galtaren.finance.creditRating.IndustryGroup;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Vector;

public class PartyCreditRatingLoaderC extends FileLoaderC implements DataLoader {
    
    public static final String NAME = "Integral5 Credit Rating Info Loader";
    
    /**
     * Record keys: the rating level, industry group, industry and counterparty values are short
     * names resolved through the caches, while the country value is stored as given.
     */
    public static final String RATING_LEVEL_KEY = "RatingLevel";
    public static final String COUNTRY_KEY = "Country";
    public static final String INDUSTRY_GROUP_KEY = "IndGroup";
    public static final String INDUSTRY_KEY =  "Industry";
    public static final String CPTY_KEY = "Cpty";
    
    /**
     * Short-name caches built by load and read without null checks by loadPartyCreditRating.
     */
    private HashMap levels;    
    private HashMap countries;
    private HashMap groups;
    private HashMap industries;
    private HashMap cptys;
    
    public PartyCreditRatingLoaderC() {
        super(NAME);
    }
  
    
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();                       
        
        // The caches must be filled before the file step. The & operator keeps every step running
        // and gives endTransaction one combined result.
        passed &= loadCreditRatingLevels();  
        passed &= loadIndustryGroups();
        passed &= loadIndustries();
        passed &= loadCptys();
        passed &= loadPartyCreditRatings2_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }

    public Object loadPartyCreditRating(HashMap props) {
        PartyCreditRating creditRatingInfo = null;
        String ratingLevel = (String) props.get(RATING_LEVEL_KEY);
        String country = (String) props.get(COUNTRY_KEY);
        String industryGroupName = (String) props.get(INDUSTRY_GROUP_KEY);
        String industryName = (String) props.get(INDUSTRY_KEY);
        String cptyName = (String) props.get(CPTY_KEY);            
                        
        try {
            
            // No key is required, so every record, even one with all keys missing, creates and
            // registers a new rating. Loading the same file twice therefore stores each rating
            // twice.
            creditRatingInfo = CreditRatingAgencyFactory.newPartyCreditRating();                        
            creditRatingInfo = (PartyCreditRating) getTransaction().registerObject(creditRatingInfo);
            // Fields are set on the copy registered with the transaction, which is the object
            // returned.
            setEntityAttributes(creditRatingInfo,props);            
            
            CreditRatingLevel level = (CreditRatingLevel) levels.get(ratingLevel);
            if (level != null) {
                creditRatingInfo.setCreditRatingLevel(level);
            }  
            if (country != null) {
                // The country text is stored exactly as read and is not checked against any
                // lookup.
                creditRatingInfo.setCountry(country);
            }           
            
            // A missing or unknown group name leaves the industry group unset. The industry lookup
            // that follows works the same way.
            IndustryGroup industryGroup = (IndustryGroup) groups.get(industryGroupName);
            if (industryGroup != null) {
                creditRatingInfo.setIndustryGroup(industryGroup);
            }
             
            Industry industry = (Industry) industries.get(industryName);
            if (industry != null) {
                creditRatingInfo.setIndustry(industry);
            } 
            
            // The counterparty is looked up and attached to the rating when found.
            Counterparty cpty = (Counterparty) cptys.get(cptyName);
            if (cpty != null) {
                creditRatingInfo.setCounterparty(cpty);
            }
              
        } catch (Exception e) {
            
            // Failures are logged with only the exception text, without the counterparty name, and
            // the record returns null.
            log(e.toString());            
            creditRatingInfo = null;
            
        }

        return creditRatingInfo;
    }

    public boolean loadPartyCreditRatings2_0(String aFileName) {
        // The third argument names this class's per-record method, loadPartyCreditRating.
        return loadNewObjects("Credit Rating Info", aFileName, 
                "loadPartyCreditRating");
    }    
    
    protected boolean loadCreditRatingLevels() {
        levels = new HashMap();
        Vector objs = getTransaction().readAllObjects(CreditRatingLevel.class);
        for (int i = 0; i < objs.size(); i++) {            
            NamedEntity ne = (NamedEntity) objs.elementAt(i);           
            levels.put(ne.getShortName(), ne);
        }        
        return true;
    }    
    
    protected boolean loadIndustries() {
        industries = new HashMap();
        Vector objs = getTransaction().readAllObjects(Industry.class);
        for (int i = 0; i < objs.size(); i++) {            
            NamedEntity ne = (NamedEntity) objs.elementAt(i);           
            industries.put(ne.getShortName(), ne);            
        }        
        return true;
    }      
    
    protected boolean loadIndustryGroups() {
        groups = new HashMap();
        Vector objs = getTransaction().readAllObjects(IndustryGroup.class);
        for (int i = 0; i < objs.size(); i++) {            
            NamedEntity ne = (NamedEntity) objs.elementAt(i);           
            groups.put(ne.getShortName(), ne);            
        }        
        return true;
    }
    
    protected boolean loadCptys() {
        // If two counterparties share a short name, the one read later replaces the earlier entry,
        // so ratings attach only to that one.
        cptys = new HashMap();
        Vector objs = getTransaction().readAllObjects(Counterparty.class);
        for (int i = 0; i < objs.size(); i++) {            
            NamedEntity ne = (NamedEntity) objs.elementAt(i);           
            cptys.put(ne.getShortName(), ne);            
        }        
        return true;
    }           

    public static void main(String[] args) {
        // Reads options from the command-line arguments and runs the loader; any exception is
        // logged rather than thrown out of main.
        PartyCreditRatingLoaderC loader = new PartyCreditRatingLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading party credit rating", e);
        }
    }   
    
}
