/*
 * Creates financial event builders from a file in one transaction. Each row goes to
 * loadFinancialEventBuilder, which picks a swap, loan deposit or FRA trade builder by an exact
 * match on the row's long name. It then registers the builder and copies the row's named-entity
 * attributes onto it.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.financialEventBuilder.FinancialEventBuilder;
import com.galtaren.finance.fraTrade.FRAFactory;
import com.galtaren.finance.loanDeposit.LoanDepositFactory;
import com.galtaren.finance.swap.SwapFactory;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;

/**
 * <p>
 * This class performs the loading of FinancialEventBuilders
 * </p>
 */
public class FinancialEventBuilderLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Financial Event Builder Loader";

  public FinancialEventBuilderLoaderC() {
    super(NAME);
  }

  public boolean load(String aFileName) {
    boolean passed = true;
    startTransaction();
    // No lookup maps are needed, so load only processes the file.
    passed &= loadFinancialEventBuilders4_0(aFileName);
    endTransaction(passed);
    return passed;
  }

  /**
   * Creates a financial event builder of the kind named by the long name.
   */
  public Object loadFinancialEventBuilder(HashMap props) {
    FinancialEventBuilder feb = null;
    String shortName = (String) props.get("ShortName");
    String longName = (String) props.get("LongName");

    try {
      // No existing builders are read, so every matching row creates and registers a new object.
      if (shortName != null) {
        // Matching is exact and case-sensitive: "FRA Trade Event Builder" gives an FRA builder,
        // while "fra trade event builder" matches nothing.
        if (longName.equals("Swap Fin Event Builder")) {
          feb = SwapFactory.newSwapFinancialEventBuilder();
        } else if (longName.equals("Loan Deposit Event Builder")) {
          feb = LoanDepositFactory.newLoanDepositTradeFinancialEventBuilder();
        } else if (longName.equals("FRA Trade Event Builder")) {
          feb = FRAFactory.newFRATradeFinancialEventBuilder();
        }
        // An unrecognised long name leaves feb null, so nothing is registered and the row yields
        // null.
        if (feb != null) {
          feb = (FinancialEventBuilder) getTransaction().registerObject(feb);
          setNamedEntityAttributes(feb, props);
        }
      }
    } catch (Exception e) {
      logError("Error processing FinancialEventBuilder " + shortName, e);
      feb = null;
    }
    return feb;
  }

  public boolean loadFinancialEventBuilders4_0(String aFileName) {
    // The string names loadFinancialEventBuilder above, which handles each row.
    return loadNewObjects("Financial Event Builder", aFileName, "loadFinancialEventBuilder");
  }

  /**
   * Run the loader.
   * 
   * @param args execution options.
   */
  public static void main(String[] args) {
    FinancialEventBuilderLoaderC loader = new FinancialEventBuilderLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    } catch (Exception e) {
      loader.logError("Error loading financial event builders", e);
    }
  }
}
