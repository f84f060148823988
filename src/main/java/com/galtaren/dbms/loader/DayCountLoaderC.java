/*
 * Creates day count conventions from a loader file in one transaction, choosing a factory method
 * from each record's short name.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.dayCount.DayCountFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/******************************************************************************
 * Loader for day counts
 *
 */
public class DayCountLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Day Count Loader";

  public DayCountLoaderC() { super(NAME); }

  /**************************************************************************
   * Loads the day counts from the given file in one transaction.
   */
  @Override
  public boolean load(String aFileName) {

    // The &= operator records a failure without skipping endTransaction, which receives the final
    // result.
    boolean passed = true;
    startTransaction();
    passed &= loadCalculators4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Passes the record type label "Day Count", the file and the per-record method name to the
   * inherited loader.
   */
  public boolean loadCalculators4_0(String aFileName) {
    return loadNewObjects("Day Count",aFileName, "loadDayCount");
  }

  /**
   * Returns the registered day count, null when ShortName is absent, or null after logging if any
   * step throws.
   */
  public Object loadDayCount(HashMap props) {
    DayCount calc = null;

    String shortName = (String) props.get("ShortName");


    try {
      if (shortName != null) {

        // Names match case-insensitively against eight fixed labels, so "act/360" selects
        // newActual360DayCount.
        if (shortName .equalsIgnoreCase("Act/360")){
          calc = DayCountFactory.newActual360DayCount();
        } else if (shortName.equalsIgnoreCase("Act/365")){
          calc = DayCountFactory.newActual365DayCount();
        } else if (shortName.equalsIgnoreCase("Act/Act")){
          calc = DayCountFactory.newActualActualDayCount();
        } else if (shortName.equalsIgnoreCase("30/360")){
          calc = DayCountFactory.newThirty360DayCount();
        } else if (shortName.equalsIgnoreCase("30E/360")){
          calc = DayCountFactory.newThirtyE360DayCount();
        } else if (shortName.equalsIgnoreCase("30U/360")){
          calc = DayCountFactory.newThirtyU360DayCount();
        } else if (shortName.equalsIgnoreCase("Act/365J")){
          calc = DayCountFactory.newActualJ365DayCount();
        } else if (shortName.equalsIgnoreCase("Tr/Act")){
          calc = DayCountFactory.newTrActualDayCount();
        }


        // The registered copy returned by the transaction receives the name and other attributes
        // from the record.
        calc = (DayCount)getTransaction().registerObject(calc);
        setNamedEntityAttributes(calc, props);


      }
    }
    catch (Exception e) {
      logError("Error processing DayCount "+shortName, e);
      calc = null;
    }
    return calc;
  }

  /***************************************************************************
   * Runs the loader from the command line.
   */
  public static void main(String[] args) {
    // Command-line options are applied before run, which drives the load.
    DayCountLoaderC loader = new DayCountLoaderC();
    try{
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading day counts", e);
    }
  }

}
