/*
 * Loads statistical data sets from a file into the database inside one transaction. load passes
 * the file to loadNewObjects, naming loadStatisticalDataSet as the per-row method. That method
 * builds a data set from the row's ShortName, LongName and Description columns and registers it
 * with the current transaction. The outcome decides how the transaction is ended.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.statisticalData.StatisticalDataFactory;
import com.galtaren.finance.statisticalData.StatisticalDataSet;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

public class StatisticalDataSetLoaderC extends FileLoaderC {

  public static final String NAME = "Integral5 Statistical Data Set Loader";

  public StatisticalDataSetLoaderC() {
    super(NAME);
  }

  public boolean load(String aFileName) {
    boolean passed = true;

    startTransaction();

    passed &= loadStatisticalDataSet4_0(aFileName);

    endTransaction(passed);
    return passed;
  }

  public Object loadStatisticalDataSet(HashMap props) {
    StatisticalDataSet statisticalDataSet = null;
    try {
      // The instance is created before any column is checked, so a row lacking ShortName still
      // returns this new object, unregistered and with no names set.
      statisticalDataSet = StatisticalDataFactory.newStatisticalDataSet();

      String shortName       = (String) props.get("ShortName");
      String longName       = (String) props.get("LongName");
      String description       = (String) props.get("Description");
      String type = (String) props.get("Type");
        
      if (shortName != null && statisticalDataSet != null) {
        statisticalDataSet.setShortName(shortName);
        // The short name is set before registration, while long name and description are set
        // afterwards, on the reference registerObject returns.
        statisticalDataSet = (StatisticalDataSet) getTransaction().registerObject(statisticalDataSet);
        
        if (longName!=null) {
          statisticalDataSet.setLongName(longName);
        }          
        if (description != null) {
          statisticalDataSet.setDescription(description);
        }
      }
    }
    catch (Exception e) {
      // Only the exception text is logged, with no row name, and the row then yields null.
      log(e.toString());
      statisticalDataSet = null;
    }
    
    return statisticalDataSet;
  }

  public boolean loadStatisticalDataSet4_0(String aFileName) {
    // The third argument must match the per-row method's name exactly.
    return loadNewObjects("Statistical Data Set", aFileName, "loadStatisticalDataSet");
  }

  public static void main(String[] args) {
    StatisticalDataSetLoaderC loader = new StatisticalDataSetLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading statistical data sets", e);
    }
  }
}
