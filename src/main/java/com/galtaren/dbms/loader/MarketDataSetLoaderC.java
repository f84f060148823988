package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.marketData.MarketDataFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Loads Market Data Sets from a data file.
 */
public class MarketDataSetLoaderC extends FileLoaderC implements DataLoader {

  // Loader Metadata
  public static final String NAME = "Integral5 " + "Market Data Set"
	                                                  + " Loader";

  // Attributes.

  /**
   * Set to <code>{@value}</code>
   */
  private static String BSNSCTR_KEY = "BusinessCenter";
  /**
   * Set to <code>{@value}</code>
   */
  private static String BASEDATE_KEY = "BaseDate";

  /**
	 * The market data sets stored in a hash map
   */
  private HashMap mdss;

  /**
	 * Hashmap with business centers
   */
  private HashMap busCenters;

  /**
	 * Constructor for the MarketDataSetLoaderC object
   *
   */
  public MarketDataSetLoaderC () {
    super(NAME);
  }

  /**
	 * Load market data set records from a file. 
   * Loads <code>Market Data Set</code> records
         * in database.<P>
	 * @param  aFileName        Filename that is used for loading records. It is fully qualified name of the file and
	 * contains the path also. It MUST not be NULL
	 * @return When records are successfully loaded from the file, then returns TRUE. Otherwise it returns FALSE
   */
  @Override
  public boolean load(String aFileName) {
    boolean passed = true;

    startTransaction();
    
    // Business centers and existing data sets are read before the file, so rows can refer to them
    // by short name.
    passed &= loadBusCenters();
    passed &= loadMDSs();
    // Despite its name, this loads market data sets.
    passed &= loadLegalEntities4_0(aFileName);

    endTransaction(passed);

    return passed;
  }

  /**
   * Loads the bulk of market data sets from a file. This method uses
   * the generic loader to load market data sets.
   * @param    aFileName String containing the file name
   * @return  true if market data sets were loaded successfully
   */
  public boolean loadLegalEntities4_0(String aFileName) {
    return loadNewObjects("Market Data Set", aFileName, "loadMarketDataSet");
  }

  /**
	 * Loads market data set and is used in conjuction with the
   * Generic Loader.
   * The market data sets are registered to the persistence.
   *
	 * @param    props HashMap containing the current properties
	 * @return  the MarketDataSet object that has been loaded, or null on error
   */
  public Object loadMarketDataSet(HashMap props) {
    MarketDataSet mds = null;
    String shortName = (String) props.get("ShortName");
    String longName = (String) props.get("LongName");
    String description = (String) props.get("Description");
    String parent = (String) props.get("Parent");
    String bsnsCtr = (String) props.get(BSNSCTR_KEY);
    String baseDate = (String) props.get(BASEDATE_KEY);


    try {
      if (shortName != null) {
        // create a new market data set
				mds = MarketDataFactory.newMarketDataSet();
				mds.setShortName(shortName);
				mds = (MarketDataSet)(getTransaction().registerObject(mds));
				mdss.put(shortName, mds);
        setNamedEntityAttributes(mds, props);
        // A parent must be read from the database or appear earlier in the file; otherwise the
        // data set is left without a parent.
        MarketDataSet parentE = (MarketDataSet) mdss.get(parent);
        if(parentE!=null) {
          mds.setParentMarketDataSet(parentE);
        }
        BusinessCenter bc = (BusinessCenter)busCenters.get(bsnsCtr);
        if( bc != null) {
          mds.setBusinessCenter(bc);
        }
        try {
          if( baseDate!= null && baseDate.length()>0 ) {
            // The base date must be in yyyy-MM-dd form, for example 2020-03-31; a new formatter is
            // made per row because SimpleDateFormat is not thread-safe to share.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // SimpleDateFormat is lenient by default, so a value such as 2020-13-01 rolls over
            // into the next year instead of failing.
            Date jdkDate = df.parse(baseDate);
            IdcDate bd = DateTimeFactory.newDate(jdkDate);
            mds.setBaseDate(bd);
          }
        } catch( Exception de) {
          // an unparsable base date is ignored
        }
      }
    } catch (Exception e) {
      // A row without ShortName yields null without logging; any other failure is logged with the
      // short name and also yields null.
      logError("Error processing MarketDataSet " + shortName, e);
      mds = null;
    }

    return mds;
  }

 /**
	 * Loads the existing market data set
	 * @return true if successful
   */
  protected boolean loadMDSs() {
    mdss= new HashMap();
    Vector objs = getTransaction().readAllObjects(MarketDataSet.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      // Data sets are keyed by short name alone, so the last one read wins when short names
      // repeat.
      mdss.put(ne.getShortName(), ne);
    }

    return true;
  }
  
   /**
	 * Loads the existing business centers
	 * @return true if successful
   */
  protected boolean loadBusCenters() {
    busCenters= new HashMap();
    Vector objs = getTransaction().readAllObjects(BusinessCenter.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      busCenters.put(ne.getShortName(), ne);
    }

    return true;
  }

  /**
	 * The main program for the MarketDataSetLoaderC class
	 * @param  args            The command line arguments
   */
  public static void main(String[] args) {

    MarketDataSetLoaderC loader = new MarketDataSetLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading market data sets", e);
    }
  }
}
