/*
 * Builds deposit futures instrument definitions from the records of an input file and stores them
 * inside one transaction. load opens the transaction and fills seven short-name lookup maps from
 * the database: currencies, deposit indexes, date rules, exchanges, roll conventions, holiday
 * calendars and rate index classifications. It then hands the file to loadNewObjects together with
 * the name loadDepositFuture, which builds one definition per record. Each record's names are
 * resolved against those maps, so the maps must be filled before any record is read. The
 * transaction is ended with the combined success flag.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.counterparty.SettlementParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentFactory;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * <b>DepositFutureLoaderC</b> - Loads deposit futures instrument definitions.
 *
 */
public class DepositFutureLoaderC extends FileLoaderC implements DataLoader {

	// Loader name
	public static final String NAME = "Integral5 Deposit Future Loader";
    /**
     * Property keys read from each record by loadDepositFuture; each value is the short name of a
     * stored object, except the lag and lag type, which are plain text.
     */
    public static final String CURRENCY_KEY = "Ccy";
    public static final String INDEX_KEY = "Index";
    public static final String DATE_RULE_KEY = "Date Rule";
    public static final String EXCHANGE_KEY = "Exchange";
    public static final String TRADE_HOL_KEY = "Trade Cal Hol";
    public static final String TRADE_ROLL_KEY = "Trade Cal Roll";
    public static final String TRADE_LAG_KEY = "Trade Cal Lag";
    public static final String TRADE_LAG_TYPE_KEY = "Trade Cal Lag Type";		
    public static final String INT_RATE_INDEX_CLSF_KEY = "IntRtIdxClsf";

	/**
	 * Lookup tables from short name to stored object. The load methods below fill them, and
	 * loadDepositFuture only reads them.
	 */
	private HashMap currencies;
	private HashMap dateRules;
    private HashMap rollConvs;
    private HashMap holCals;
    private HashMap indexes;
    private HashMap exchanges;
    private HashMap clsfs;
    
	public DepositFutureLoaderC() {
		super(NAME);
	}

	/**
	 * Parses a file containing information about deposit futures and stores the
	 * objects into the database.
	 * 
	 * @param aFileName The name of the file to read.
	 */
	@Override
	public boolean load(String aFileName)	{
		boolean passed = true;

		startTransaction();
		
		// Using &= rather than && runs every step even after one fails, so all maps are still
		// built; passed ends false if any step returned false.
		passed &= loadCurrencies();
		passed &= loadIndexes();
		passed &= loadDateRules();
		passed &= loadExchanges();
		passed &= loadRollConventions();
		passed &= loadHolidayCalendars();
		passed &= loadClassifications();
		passed &= loadDepositFutures4_0(aFileName);
		
		endTransaction(passed);
		return passed;
	}

    /**
     * Load the classifications for inst rt index classification
     * @return true if loaded successfully
     */
    protected boolean loadClassifications() {
	
        // The map is rebuilt on every call. Because it is keyed by short name, two stored objects
        // with the same short name leave only the later one reachable.
        clsfs = new HashMap();
	
        Vector objs = getTransaction().readAllObjects(
                InterestRateIndexClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }
	
	/**
	 * Load the currencies
	 * @return true if loaded successfully
	 */
	protected boolean loadCurrencies() {

		// This follows the same pattern as loadClassifications: each stored Currency is indexed by
		// short name for the record's Ccy value.
		currencies = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					Currency.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			currencies.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Load the date rules
	 * @return true if loaded successfully
	 */
	protected boolean loadDateRules() {

		dateRules = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					DateRule.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			dateRules.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Loads a deposit future
	 * @return the loaded deposit future, or null if loading failed
	 */
	public Object loadDepositFuture(HashMap props) {

        // This stays null on failure; the catch block also resets it, so a partly configured
        // definition is never returned.
        DepositFuturesInstrumentDefinition idx = null;

		// Any property may be absent and come back null. An absent or unknown name only leaves the
		// matching attribute unset; it does not fail the record.
		String crnc = (String) props.get(CURRENCY_KEY);
        String index = (String) props.get(INDEX_KEY);			
        String dateRule = (String) props.get(DATE_RULE_KEY);			
        String exchange = (String) props.get(EXCHANGE_KEY);
        String tradeHol = (String) props.get(TRADE_HOL_KEY);
        String tradeRoll = (String) props.get(TRADE_ROLL_KEY);
        String tradeLag = (String) props.get(TRADE_LAG_KEY);
        String tradeLagType = (String) props.get(TRADE_LAG_TYPE_KEY);
        String intRtIdxClsf = (String) props.get(INT_RATE_INDEX_CLSF_KEY);
		
		try {
            idx = DepositFuturesInstrumentFactory
                        .newDepositFuturesInstrumentDefinition();
            // From here on, the object returned by registerObject is the one that is configured
            // and returned, not the instance the factory created.
            idx = (DepositFuturesInstrumentDefinition) getTransaction().registerObject(idx);
            setNamedEntityAttributes(idx, props);
			
			Currency crncE = (Currency) currencies.get(crnc);
			if (crncE != null)
                idx.setCurrency(
                        crncE);
	
            DepositIndex indexE = (DepositIndex) indexes.get(index);
            if (indexE != null) 
                idx.setDepositIndex(indexE);
	
            InterestRateIndexClassification clsfE = (InterestRateIndexClassification) clsfs.get(intRtIdxClsf);
            if (clsfE != null) 
                idx.setInterestRateIndexClassification(clsfE);
    
            DateRule dateRuleE = (DateRule) dateRules.get(dateRule);
            if (dateRuleE != null)
                idx.setFuturesDateRule(dateRuleE);

            SettlementParty exchangeE = (SettlementParty)exchanges.get(exchange);
            if ( exchangeE != null)
                idx.setExchange(exchangeE);

            // The last trade date calendar needs all four of lag, lag type, holiday calendar and
            // roll convention. If any of them is missing or unmatched, the definition gets no such
            // calendar.
            HolidayCalendar tradeHolE = (HolidayCalendar)holCals.get(tradeHol);
            RollConvention tradeRollE = (RollConvention) rollConvs.get(tradeRoll);
            if (tradeLag != null && tradeLagType != null && tradeHolE != null && tradeRollE != null) {
                BusinessCalendar bclar = BusinessCalendarFactory.newBusinessCalendar();
                // The calendar holds exactly one holiday calendar, the one named by Trade Cal Hol.
                List cals = new ArrayList(1);
                cals.add(tradeHolE);
                bclar.setHolidayCalendars(cals);
                bclar.setRollConvention(tradeRollE);
                // 0 = business day lag, 1 = calendar day lag
                if (tradeLagType.equalsIgnoreCase("Business"))
                    bclar.setLagType(0);
                else
                    bclar.setLagType(1);
                // A non-numeric lag such as "2d" throws NumberFormatException here, and the catch
                // below turns it into a null result for this record.
                bclar.setLag(new Integer(tradeLag));
                
                idx.setLastTradeDateCalendar(bclar);
            }
		} catch (Exception e) {
			// Only the exception text is logged, and the record yields null.
			log(e.toString());
			idx = null;
		}

		return idx;
	}

	/**
	 * This method reads the specified properties file and creates the deposit 
	 * futures.
	 * @param aFileName The name of the properties files
	 * @return True if the method succeeds otherwise false.
	 */
	public boolean loadDepositFutures4_0(String aFileName) {

		// The third argument matches the name of loadDepositFuture, so renaming that method means
		// changing this string as well.
		return loadNewObjects("Deposit Futures", aFileName,
							"loadDepositFuture");
	}


	/**
	 * Load the exchanges
	 * @return true if loaded successfully
	 */
	protected boolean loadExchanges() {

		// Exchanges are looked up among all stored SettlementParty objects, so any settlement
		// party whose short name appears under Exchange can be set.
		exchanges = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					SettlementParty.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			exchanges.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Load the holiday calendars
	 * @return true if loaded successfully
	 */
	protected boolean loadHolidayCalendars() {

		holCals = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					HolidayCalendar.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			holCals.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Load the indexes
	 * @return true if loaded successfully
	 */
	protected boolean loadIndexes() {

		indexes = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					DepositIndex.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			indexes.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Load the roll conventions
	 * @return true if loaded successfully
	 */
	protected boolean loadRollConventions() {

		rollConvs = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					RollConvention.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			rollConvs.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * This is the command-line entry point. Options are applied before run, and any exception is
	 * logged rather than rethrown.
	 */
	public static void main(String[] args)	{
		DepositFutureLoaderC loader = new DepositFutureLoaderC();
		try	{
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) { 
			loader.logError("Error loading deposit futures", e);
		}
	}

}
