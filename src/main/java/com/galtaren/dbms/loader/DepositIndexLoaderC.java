/*
 * Builds deposit indexes from the records of an input file and stores them within one transaction.
 * load first fills six short-name lookup maps from the database: classifications, currencies,
 * compounding calculators, day counts, roll conventions and holiday calendars. It then passes the
 * file to loadNewObjects with the name loadDepositIndex as the per-record builder. Each record
 * becomes a registered DepositIndex whose classification, currency, term, rate units, settlement
 * calendar and payment calendar are set from names resolved in those maps. Attributes whose inputs
 * are absent or unmatched stay unset, and a parse error makes that record's result null.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.depositIndex.DepositIndexFactory;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <b>DepositIndexLoaderC</b> - Loads deposit indexes.
 *
 */
public class DepositIndexLoaderC extends FileLoaderC implements DataLoader {

	// Loader name
	public static final String NAME = "Integral5 DepositIndex Loader";

	/**
	 * Property keys read for each record. The classification is read with the literal key
	 * "Classification" rather than with a constant.
	 */
	public static final String  CURRENCY_KEY = "Ccy";
	public static final String  TERM_KEY = "Term";
    public static final String DAY_COUNT_KEY = "Day Count";
    public static final String COMP_CALC_KEY = "Comp Calc";
    public static final String SETTLE_HOL_KEY = "Settle Hol";
	public static final String SETTLE_ROLL_KEY = "Settle Roll";
	public static final String SETTLE_LAG_KEY = "Settle Lag";
	public static final String SETTLE_LAG_TYPE_KEY = "Settle Lag Type";
	public static final String PAY_HOL_KEY = "Pay Hol";
	public static final String PAY_ROLL_KEY = "Pay Roll";
	public static final String PAY_LAG_KEY = "Pay Lag";
	public static final String PAY_LAG_TYPE_KEY = "Pay Lag Type";

	/**
	 * Lookup tables from short name to stored object. load fills them before any record is parsed,
	 * and loadDepositIndex reads them.
	 */
	private HashMap clsfs;
	private HashMap currencies;
    private HashMap compCalcs;
    private HashMap dayCounts;
    private HashMap rollConvs;
    private HashMap holCals;

	public DepositIndexLoaderC() {
		super(NAME);
	}

	/**
	 * Parses a file containing information about deposit indexes and stores the
	 * objects into the database.
	 * 
	 * @param aFileName The name of the file to read.
	 */
	@Override
	public boolean load(String aFileName)	{
		boolean passed = true;

		startTransaction();
		
		// &= runs every step even if an earlier one returned false, so all maps are built; passed
		// ends false if any step failed.
		passed &= loadClassifications();
		passed &= loadCurrencies();
		passed &= loadCompoundingCalculators();
		passed &= loadDayCounts();
		passed &= loadRollConventions();
		passed &= loadHolidayCalendars();
		passed &= loadDepositIndexs4_0(aFileName);
		
		endTransaction(passed);
		return passed;
	}

	/**
	 * Load the classifications
	 * @return true if loaded successfully
	 */
	protected boolean loadClassifications() {

		// The map is rebuilt on every call. Stored objects that share a short name overwrite one
		// another, and the last one read wins.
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
     * Load the compounding calculators
     * @return true if loaded successfully
     */
    protected boolean loadCompoundingCalculators() {

        // This follows the same pattern as loadClassifications, keyed by the compounding
        // calculator's short name for the Comp Calc value.
        compCalcs = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                CompoundingCalculator.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            compCalcs.put(ne.getShortName(), ne);
        }
        return true;
    }
/**
     * Load the currencies
     * @return true if loaded successfully
     */
    protected boolean loadCurrencies() {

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
	 * Load the dayCounts
	 * @return true if loaded successfully
	 */
	protected boolean loadDayCounts() {

		dayCounts = new HashMap();

		Vector objs = getTransaction().readAllObjects(
					DayCount.class);
		for (int i = 0; i < objs.size(); i++) {
			NamedEntity ne = (NamedEntity) objs.elementAt(i);
			dayCounts.put(ne.getShortName(), ne);
		}
		return true;
	}

	/**
	 * Loads an index
	 * @return the loaded index, or null if loading failed
	 */
	public Object loadDepositIndex(HashMap props) {

		// This stays null if anything throws; the catch block resets it so a partly built index is
		// not returned.
		DepositIndex idx = null;

		String clsf = (String) props.get("Classification");
		String crnc = (String) props.get(CURRENCY_KEY);
		String term = (String) props.get(TERM_KEY);			
		String dayCount = (String) props.get(DAY_COUNT_KEY);			
		String compCalc = (String) props.get(COMP_CALC_KEY);
		// The holiday entries are read as Object because a record may carry one name as a String
		// or several names as an ArrayList; the iterator setup below handles both forms.
		Object stlmtHol = props.get(SETTLE_HOL_KEY);			
		String stlmtRoll = (String) props.get(SETTLE_ROLL_KEY);			
		String stlmtLag = (String) props.get(SETTLE_LAG_KEY);			
		String stlmtLagType = (String) props.get(SETTLE_LAG_TYPE_KEY);			

		Object payHol = props.get(PAY_HOL_KEY);			
		String payRoll = (String) props.get(PAY_ROLL_KEY);			
		String payLag = (String) props.get(PAY_LAG_KEY);			
		String payLagType = (String) props.get(PAY_LAG_TYPE_KEY);			
		
		try {
            idx = DepositIndexFactory.newDepositIndex();
            // The registered object returned here, not the factory instance, is the one configured
            // and returned.
            idx = (DepositIndex) getTransaction().registerObject(idx);
            setNamedEntityAttributes(idx, props);
			
            InterestRateIndexClassification clsfE = (InterestRateIndexClassification) clsfs.get(clsf);
            if (clsfE != null) 
                idx.setInterestRateIndexClassification(clsfE);
	
			// The currency is attached through setInstrument.
			Currency crncE = (Currency) currencies.get(crnc);
			if (crncE != null)
				idx.setInstrument(crncE);
			
                
            // term format: e.g. "1y6m", "3m", "10d"
            if ( term != null && term.length() > 0 ) {
                // Units are removed in the order y, m, d, and each parse consumes the text up to
                // and including its letter. For "1y6m": years=1 leaving "6m", then months=6
                // leaving "", and days stays 0. "10d" gives 0, 0, 10. A unit out of that order, as
                // in "1m2y", or an empty number, as in "d", throws NumberFormatException and voids
                // the record.
                int years = 0;
                int months = 0;
                int days = 0;
            
                int pos = term.indexOf('y');
                if (pos >= 0) {
                    years = new Integer(term.substring(0,pos)).intValue();
                    term = term.substring(pos+1);
                }
                pos = term.indexOf('m');
                if (pos >= 0) {
                    months = new Integer(term.substring(0,pos)).intValue();
                    term = term.substring(pos+1);
                }
                pos = term.indexOf('d');
                if (pos >= 0) {
                    days = new Integer(term.substring(0,pos)).intValue();
                }
            
                // The period is built from the parsed counts; any unit not present in the term
                // stays zero.
                DatePeriod dp = DateTimeFactory.newDatePeriod(years, months, days);
                idx.setTerm(dp);
            }

            // Interest rate units are set only when both the compounding calculator and the day
            // count are found; either one alone is ignored.
            CompoundingCalculator compCalcE = (CompoundingCalculator)compCalcs.get(compCalc);
            DayCount dayCountE = (DayCount)dayCounts.get(dayCount);
            if ( compCalcE != null && dayCountE != null ) {
                InterestRateUnits iru = InterestRateFactory.newInterestRateUnits();
                iru.setCompoundingCalculator(compCalcE);
                iru.setDayCount(dayCountE);
                idx.setInterestRateUnits(iru);
            }

            // The iterator starts empty, so a missing entry, or one that is neither String nor
            // ArrayList, yields no holiday calendars. A single String is wrapped in a one-element
            // list.
            Iterator stlmtHolI = (new ArrayList()).iterator();
            if ( stlmtHol != null ) {
                if ( stlmtHol instanceof  ArrayList )
                    stlmtHolI = ((ArrayList)stlmtHol).iterator();
                else if ( stlmtHol instanceof String ) {
                    ArrayList al = new ArrayList();
                    al.add(stlmtHol);
                    stlmtHolI = al.iterator();
                }
              }
            RollConvention stlmtRollE = (RollConvention) rollConvs.get(stlmtRoll);
            // In effect the settlement calendar needs the lag, the lag type and a known roll
            // convention. Its holiday list can be empty when no Settle Hol was given.
            if (stlmtLag != null && stlmtLagType != null && stlmtHolI != null && stlmtRollE != null) {
                BusinessCalendar bclar = BusinessCalendarFactory.newBusinessCalendar();
                List cals = new ArrayList();
                while ( stlmtHolI.hasNext() ) {
                    // Each name is looked up in holCals, and the result is added in the order the
                    // file lists it.
                    String holCalName = (String) stlmtHolI.next();
                    HolidayCalendar stlmtHolE = (HolidayCalendar) holCals.get(holCalName);
                    cals.add( stlmtHolE );
                }
                bclar.setHolidayCalendars(cals);
                bclar.setRollConvention(stlmtRollE);
                // 0 = business day lag, 1 = calendar day lag
                if (stlmtLagType.equalsIgnoreCase("Business"))
                    bclar.setLagType(0);
                else
                    bclar.setLagType(1);
                // Lag type "Business", in any letter case, maps to 0 and any other text to 1. A
                // non-numeric lag throws and voids the record.
                bclar.setLag(new Integer(stlmtLag));
            
                idx.setSettlementCalendar(bclar);
            }

            // Payment holidays are gathered in the same way as settlement holidays above, from the
            // Pay Hol entry.
            Iterator payHolI = (new ArrayList()).iterator();
            if ( payHol != null ) {
                if ( payHol instanceof  ArrayList )
                    payHolI = ((ArrayList)payHol).iterator();
                else if ( payHol instanceof String ) {
                    ArrayList al = new ArrayList();
                    al.add(payHol);
                    payHolI = al.iterator();
                }
            }
            RollConvention payRollE = (RollConvention) rollConvs.get(payRoll);
            if (payLag != null && payLagType != null && payHolI != null && payRollE != null) {
                BusinessCalendar bclar = BusinessCalendarFactory.newBusinessCalendar();
                List cals = new ArrayList();
                while ( payHolI.hasNext() ) {
                    String holCalName = (String) payHolI.next();
                    HolidayCalendar payHolE = (HolidayCalendar) holCals.get(holCalName);
                    cals.add( payHolE );
                }
                bclar.setHolidayCalendars(cals);
                bclar.setRollConvention(payRollE);
                // As for settlement, "business" gives 0 (business-day lag) and "Calendar" or any
                // other text gives 1 (calendar-day lag).
                if (payLagType.equalsIgnoreCase("Business"))
                    bclar.setLagType(0);
                else
                    bclar.setLagType(1);
                bclar.setLag(new Integer(payLag));
            
                idx.setPaymentCalendar(bclar);
            }
		} catch (Exception e) {
			// The exception is logged with context, and the record yields null.
			logError("Error loading deposit index", e);
			idx = null;
		}

		return idx;
	}

    /**
	 * This method reads the specified properties file and creates the deposit 
	 * indexs.
     * @param aFileName The name of the properties files
     * @return True if the method succeeds otherwise false.
     */
	public boolean loadDepositIndexs4_0(String aFileName) {

		// The third argument matches the name of loadDepositIndex, so the two must change
		// together.
		return loadNewObjects("DepositIndexes", aFileName,
							"loadDepositIndex");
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
		DepositIndexLoaderC loader = new DepositIndexLoaderC();
		try	{
			loader.setOptions(args);
			loader.run();
		} catch (Exception e) { 
			loader.logError("Error loading deposit indices", e);
		}
	}

}
