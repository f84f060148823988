package com.galtaren.dbms.loader;

import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentFactory;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.HashMap;
import java.util.Vector;

/**
 * Loads deposit futures contracts from a file in a single transaction, linking each one to a
 * futures definition looked up by short name.
 */
public class DepositFutureContractLoaderC extends FileLoaderC implements
    DataLoader {

  // String constants
  //
  public static final String NAME = "Integral5 Deposit Future Contract Loader";

  public static final String FUTURES_KEY = "Futures";
  public static final String INST_CODE_KEY = "Inst Code";
  public static final String LAST_TRADE_KEY = "Last Trade";
  public static final String STLMT_KEY = "Settlement";

  //------------------------------------------------------------------------------

  private HashMap futures;
  private HashMap instruments;

  /**
   * Deposit futures contract data loader.
   */

  public DepositFutureContractLoaderC() {
    super(NAME);
  }

  /**
   * Method called to load and convert the In-Memory DataObjects into
   * persistent objects.
   *
   * @param aFileName -
   *          the file to be processed.
   */

  @Override
public boolean load(String aFileName) {
	    boolean passed = true;

	    // Load objects to be converted into persitent objects
	    //
	    startTransaction();

	    // The definitions must be loaded before records are read, because each record resolves its
	    // Futures field through this map.
	    passed &= loadFutures();
	    passed &= loadInstruments();
	    
	    passed &= loadDepositFutureContracts4_0(aFileName);
 	 
	    endTransaction(passed);

	    return passed;
	  }
  /**
   * Create a deposit futures contract record and return it so that it can be
   * added to the cache for further processing.
   *
   * @param props -
   *          a single input record to be converted into a db record.
   */

  public Object loadDepositFutureContract(HashMap props) {
    DepositFuturesInstrument idx = null;

    String future = (String) props.get(FUTURES_KEY);
    String instrument = (String) props.get(INST_CODE_KEY);
    String lastTrade = (String) props.get(LAST_TRADE_KEY);
    String stlmt = (String) props.get(STLMT_KEY);

    try {
      // Create instrument via factory, set as dirty, add to transaction,
      // set attributes.
      //
      idx = DepositFuturesInstrumentFactory.newDepositFuturesInstrument();
      idx = (DepositFuturesInstrument) getTransaction().registerObject(idx);
      // The object is registered before its attributes are set, so changes made afterwards are
      // tracked by the transaction.
      setNamedEntityAttributes(idx, props);

      DepositFuturesInstrumentDefinition futureE = (DepositFuturesInstrumentDefinition) futures
          .get(future);
      // An unknown Futures name is ignored, and the contract is still saved without a definition.
      if (futureE != null) {
        idx.setFuturesInstrumentDefinition(futureE);
      }
      
      if (lastTrade != null) 
      {
    	  // The parsed date is rebuilt from its month, day and year, which stores only the
    	  // calendar date.
    	  IdcDate td = DateTimeFactory.newDate(lastTrade);
    	  idx.setLastTradeDate(DateTimeFactory.newDate(td.month(),td.dayOfMonth(),td.year()));
    	  
      }
      
      if (stlmt != null) 
      {
    	  IdcDate sd = DateTimeFactory.newDate(stlmt);
    	  idx.setSettlementDate(DateTimeFactory.newDate(sd.month(),sd.dayOfMonth(),sd.year()));
    	  
      }
      
    }
    catch (Exception e) {
      // Report any exceptions and prepare to go on with next instrument.
      //
      log(e.toString());

      // A parse failure drops only this record. The instance already registered above stays in the
      // transaction, however.
      idx = null;
    }

    return idx;
  }

  /**
   * Load the deposit futures contracts specified by filename
   *
   */

  public boolean loadDepositFutureContracts4_0(String aFileName) {
    return loadNewObjects("Deposit Future Contracts", aFileName, "loadDepositFutureContract");
  }

  protected boolean loadFutures() {
    futures = new HashMap();
    Vector objs = getTransaction().readAllObjects(
        DepositFuturesInstrumentDefinition.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      futures.put(ne.getShortName(), ne);
    }
    return true;
  }

  //------------------------------------------------------------------------------

  protected boolean loadInstruments() {
    // This map is filled but never read by this loader.
    instruments = new HashMap();
    Vector objs = getTransaction().readAllObjects(
        Instrument.class);
    for (int i = 0; i < objs.size(); i++) {
      NamedEntity ne = (NamedEntity) objs.elementAt(i);
      instruments.put(ne.getShortName(), ne);
    }
    return true;
  }
  public static void main(String[] args) {
    DepositFutureContractLoaderC loader = new DepositFutureContractLoaderC();
    try {
      loader.setOptions(args);
      loader.run();
    }
    catch (Exception e) {
      loader.logError("Error loading deposit futures contracts", e);
    }
  }
}
