/*
 * Loads quote portfolios from a file inside one transaction. load first caches existing workgroups
 * and quote portfolios by short name, then loadNewObjects passes each record to
 * loadQuotePortfolio. That method reuses the cached portfolio or makes a new one through
 * DealingFactory, registers it and applies the record's named-entity attributes. It then links the
 * portfolio to the workgroup named in the record. Both caches must be filled before any record is
 * processed, which load's call order ensures.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.dealing.DealingFactory;
import com.galtaren.finance.dealing.QuotePortfolio;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.workgroup.WorkGroup;

import java.util.HashMap;
import java.util.Vector;

/**
 * A concrete class responsible for loading quote portfolios.
 */
public class QuotePortfolioLoaderC extends FileLoaderC implements DataLoader {

  public static final String NAME = "Integral5 Quote Portfolio Loader";
  /**
   * Same text as the record key read for the workgroup name in loadQuotePortfolio.
   */
  public static final String WORKGROUP_KEY = "WorkGroup";

  /**
   * Short name to WorkGroup, read once per load and never modified by record processing.
   */
  private HashMap workGroups;
  private HashMap quotePortfolios;

  public QuotePortfolioLoaderC() {
    super(NAME);
  }

  /**
   * Load all quote portfolios.
   *
   * @param aFileName  file to process
   *
   * @return true if successful
   *
   */
  public boolean load(String aFileName) {

    boolean passed = true;
    startTransaction();
    passed &= loadWorkGroups();
    passed &= loadQuotePortfolios();
    passed &= loadQuotePortfolios4_0(aFileName);
    // One commit or rollback for the whole file; passed is false if any step returned false.
    endTransaction(passed);
    return passed;
  }

  /**
   * Load reference workgroups.
   *
   * @return true if successful
   *
   */
  protected boolean loadWorkGroups() {

    workGroups = new HashMap();
    Vector objs = getTransaction().readAllObjects(WorkGroup.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      workGroups.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Load reference quote portfolios.
   *
   * @return true if successful
   *
   */
  protected boolean loadQuotePortfolios() {

    quotePortfolios = new HashMap();
    Vector objs = getTransaction().readAllObjects(QuotePortfolio.class);

    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      quotePortfolios.put(ne.getShortName(), ne);
    }
    return true;
  }

  /**
   * Load a quote portfolio from a hash map
   *
   * @param props A list of properties for the portfolio
   *
   * @return The quote portfolio
   *
   */
  public Object loadQuotePortfolio(HashMap props) {

    QuotePortfolio pf = null;
    String shortName = (String) props.get("ShortName");
    String workgroup = (String) props.get("WorkGroup");

    try {

      if (shortName != null) {
        // An existing portfolio with this short name is reused, so loading the same file twice
        // updates rather than duplicates.
        pf = (QuotePortfolio)quotePortfolios.get(shortName);

        if (pf == null) {
          pf = DealingFactory.newQuotePortfolio();
        }

        // Register the portfolio with the current transaction.
        pf = (QuotePortfolio)getTransaction().registerObject(pf);
        setNamedEntityAttributes(pf, props);
        // The registered copy replaces the cache entry, so a later record with the same short name
        // reuses it.
        quotePortfolios.put(shortName, pf);
        // A record without a WorkGroup value looks up null and falls into the error branch below.
        WorkGroup wgE = (WorkGroup) workGroups.get(workgroup);
        if (wgE != null) {
          pf.setWorkGroup(wgE);
        } else {
          // The portfolio is still registered and returned; only the workgroup link is skipped.
          log.error("QuotePortfolioLoader: error linking up quote portfolio " + shortName + " to unknown workgroup " + workgroup);
        }
      }
    }
    catch (Exception e) {
      logError("Error processing QuotePortfolio " + shortName, e);
      // A record that throws is logged and yields null.
      pf = null;
    }

    return pf;
  }

  public boolean loadQuotePortfolios4_0(String aFileName) {
    return (loadNewObjects("QuotePortfolios", aFileName, "loadQuotePortfolio"));
  }

  public static void main(String[] args) {
    QuotePortfolioLoaderC loader = new QuotePortfolioLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    }
    catch (Exception e) {
      loader.logError("Error loading quote portfolios", e);
    }
  }
}
