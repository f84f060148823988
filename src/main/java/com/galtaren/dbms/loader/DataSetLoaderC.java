/*
 * Creates data sets from a loader file, each listing trade classifications found by short name.
 * load maps all trade classifications inside one transaction, then passes the file to the
 * inherited loadNewObjects with the per-record method loadDataSet. That method registers a new
 * data set per record and wraps each named classification in a data set object.
 */
package com.galtaren.dbms.loader;

import com.galtaren.classification.Classification;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.data.DataSet;
import com.galtaren.system.data.DataSetC;
import com.galtaren.system.data.DataSetObjectC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/******************************************************************************
 * Loads Data Sets
 *
 */
public class DataSetLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Data Set Loader";
  public static final String TRD_CLSF_KEY = "TradeClassification";

  /**
   * Trade classifications by short name; filled by load before any record is read.
   */
  private HashMap clsfs;

  public DataSetLoaderC() { super(NAME); }

  /**************************************************************************
   * Reads the trade classifications, then loads the data sets
   * from the given file in one transaction.
   */
  @Override
  public boolean load(String aFileName) {

    boolean passed = true;
    startTransaction();
    // The &= operator keeps later steps running after a failure, and the transaction ends with the
    // combined result.
    passed &= loadTradeClassifications();
    passed &= loadDataSet4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Returns the registered data set, null when the record has no ShortName, or null after logging
   * if any step throws. Existing data sets are not looked up, so every record is created as new.
   */
  public Object loadDataSet(HashMap props) {
    DataSet ds = null;

    String shortName = (String) props.get("ShortName");

    Object clsf = props.get(TRD_CLSF_KEY);

    try {
      if (shortName != null) {
        ds = new DataSetC();
        ds.setShortName(shortName);

        // The short name and other attributes are set on the registered copy the transaction
        // returns.
        ds = (DataSet)getTransaction().registerObject(ds);
        setNamedEntityAttributes(ds, props);

        // One name arrives as a String and several as a List; each name adds one data set object
        // holding whatever the map returns for it.
        if (clsf instanceof String) {
          Classification clsfE = (Classification)clsfs.get(clsf);
          DataSetObjectC dso = new DataSetObjectC();
          dso.setObject(clsfE);
          ds.addObject(dso);

          log("\tadding clsf "+clsfE);
        }
        else if (clsf instanceof List) {
          Iterator it = ((List)clsf).iterator();
          while (it.hasNext()) {
            String clsfS = (String)it.next();
            Classification clsfE = (Classification)clsfs.get(clsfS);
            DataSetObjectC dso = new DataSetObjectC();
            dso.setObject(clsfE);
            ds.addObject(dso);

            log("\tadding clsf "+clsfE);
          }
        }
      }
    }
    catch (Exception e) {
      logError("Error processing data set "+shortName, e);
      ds = null;
    }
    return ds;
  }

  /**
   * Always returns true; an empty table just leaves the map empty.
   */
  protected boolean loadTradeClassifications() {
    clsfs = new HashMap();
    Vector objs = getTransaction().readAllObjects(TradeClassification.class);
    for (int i=0; i<objs.size();i++) {
      NamedEntity ne = (NamedEntity)objs.elementAt(i);
      clsfs.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Passes the record type label, the file and the name of the per-record method to the inherited
   * loader.
   */
  public boolean loadDataSet4_0(String aFileName) {
    return loadNewObjects("DataSet", aFileName, "loadDataSet");
  }

  /***************************************************************************
   * Runs the loader from the command line.
   */
  public static void main(String[] args) {
    // Command-line options are applied before run, which drives the load.
    DataSetLoaderC loader = new DataSetLoaderC();
    try{
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading DataSet", e);
    }
  }

}
