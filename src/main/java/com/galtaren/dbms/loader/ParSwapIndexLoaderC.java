/*
 * Loads par swap indexes from a file inside one transaction. load first reads seven kinds of
 * reference data from the database into maps keyed by short name: classifications, currencies,
 * compounding calculators, day counts, roll conventions, holiday calendars and date rules. It then
 * passes the file to loadNewObjects with the name of the per-record method loadParSwapIndex. That
 * method creates and registers a new index for each record that has a ShortName and fills it from
 * those maps. It also parses a term string into a date period and builds interest rate units, a
 * settlement calendar and a payment calendar when their inputs are present.
 */
package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dateGeneration.DateRule;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.interestRate.CompoundingCalculator;
import com.galtaren.finance.interestRate.InterestRateFactory;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.finance.swapIndex.SwapIndexFactory;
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
 * Container script for loading ParSwap Indices
 */
public class ParSwapIndexLoaderC extends FileLoaderC
        implements DataLoader {

    public static final String NAME = "Integral5 ParSwap Index Loader";
    
    /**
     * Record keys for the index's currency, term, payment date rule and interest rate units. The
     * currency, date rule, day count and compounding calculator values are short names resolved
     * through the caches.
     */
    public static final String CURRENCY_KEY = "Ccy";
    public static final String CONTRACT_KEY = "Contract";
    public static final String TERM_KEY = "Term";
    public static final String PAYMENT_DATE_RULE_KEY = "Payment DR";
    public static final String DAY_COUNT_KEY = "Day Count";
    public static final String COMP_CALC_KEY = "Comp Calc";
    
    /**
     * Settlement calendar inputs. The holiday entry may be a single name or a list of names, the
     * roll is a roll convention short name, the lag is integer text, and the lag type is compared
     * against "Business".
     */
    public static final String SETTLE_HOL_KEY = "Settle Hol";
    public static final String SETTLE_ROLL_KEY = "Settle Roll";
    public static final String SETTLE_LAG_KEY = "Settle Lag";
    public static final String SETTLE_LAG_TYPE_KEY = "Settle Lag Type";
    
    /**
     * The same four inputs, applied to the payment calendar.
     */
    public static final String PAY_HOL_KEY = "Pay Hol";
    public static final String PAY_ROLL_KEY = "Pay Roll";
    public static final String PAY_LAG_KEY = "Pay Lag";
    public static final String PAY_LAG_TYPE_KEY = "Pay Lag Type";
    
    
    
    /**
     * Short-name caches filled by load before the file is read. loadParSwapIndex reads each of
     * them without a null check.
     */
    private HashMap clsfs; 
    private HashMap currencies;
    private HashMap compCalcs;
    private HashMap dayCounts;
    private HashMap rollConvs;
    private HashMap holCals;
    private HashMap dateRules;
    
    public ParSwapIndexLoaderC() {
        super(NAME);
    }
    
    public boolean load(String aFileName) {
        boolean passed = true;
        startTransaction();
        
        // Every cache must exist before loadParSwapIndexs4_0 runs; otherwise each record throws,
        // is logged and returns null. The & operator keeps later steps running after a failure,
        // and endTransaction receives the combined result.
        passed &= loadClassifications();
        
        passed &= loadCurrencies();
        passed &= loadCompoundingCalculators();
        passed &= loadDayCounts();
        passed &= loadRollConventions();
        passed &= loadHolidayCalendars();
        passed &= loadDateRules();
       
        passed &= loadParSwapIndexs4_0(aFileName);
        
        endTransaction(passed);
        return passed;
    }
    
    protected boolean loadClassifications() {
        clsfs = new HashMap();
        Vector objs = getTransaction().readAllObjects(InterestRateIndexClassification.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            clsfs.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadCompoundingCalculators() {
        // If two stored entities share a short name, the one read later replaces the earlier
        // entry. The same holds for every cache in this class.
        compCalcs = new HashMap();
        Vector objs = getTransaction().readAllObjects(CompoundingCalculator.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            compCalcs.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadCurrencies() {
        currencies = new HashMap();
        Vector objs = getTransaction().readAllObjects(Currency.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            currencies.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadDateRules() {
        dateRules = new HashMap();
        Vector objs = getTransaction().readAllObjects(DateRule.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            dateRules.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadDayCounts() {
        dayCounts = new HashMap();
        Vector objs = getTransaction().readAllObjects(DayCount.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            dayCounts.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    protected boolean loadHolidayCalendars() {
        holCals = new HashMap();
        Vector objs = getTransaction().readAllObjects(HolidayCalendar.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            holCals.put(ne.getShortName(), ne);
        }
        return true;
    }
    
    public Object loadParSwapIndex(HashMap props) {
        ParSwapIndex idx = null;
        String shortName = (String) props.get("ShortName");
        String longName = (String) props.get("LongName");
        String description = (String) props.get("Description");
        
        String clsf = (String) props.get("Classification");
        
        String crnc = (String) props.get(CURRENCY_KEY);
        String contract = (String)  props.get(CONTRACT_KEY);
        String term = (String) props.get(TERM_KEY);
        String paymentDR = (String) props.get(PAYMENT_DATE_RULE_KEY);
        String dayCount = (String) props.get(DAY_COUNT_KEY);
        String compCalc = (String) props.get(COMP_CALC_KEY);
        
        Object stlmtHol = props.get(SETTLE_HOL_KEY);
        String stlmtRoll = (String) props.get(SETTLE_ROLL_KEY);
        String stlmtLag = (String) props.get(SETTLE_LAG_KEY);
        String stlmtLagType = (String) props.get(SETTLE_LAG_TYPE_KEY);
        
        Object payHol = props.get(PAY_HOL_KEY);
        String payRoll = (String) props.get(PAY_ROLL_KEY);
        String payLag = (String) props.get(PAY_LAG_KEY);
        String payLagType = (String) props.get(PAY_LAG_TYPE_KEY);
        
        try { 

            // A record without a ShortName returns null and is not logged.
            if (shortName != null) {
                idx = SwapIndexFactory.newParSwapIndex();

                // The copy registered with the transaction is the one configured and returned, so
                // the fields set below apply to it.
                idx = (ParSwapIndex) getTransaction().registerObject(idx);

                setNamedEntityAttributes(idx,props);
                // A classification name that is absent or unknown leaves the classification unset.
                // The currency lookup that follows behaves the same way.
                InterestRateIndexClassification clsfE = (InterestRateIndexClassification) clsfs.get(clsf);
                if (clsfE != null) {
                    idx.setInterestRateIndexClassification(clsfE);
                }
                
                Currency crncE = (Currency) currencies.get(crnc);    
                if (crncE != null) {
                    // The currency found by short name is stored as the index's instrument.
                    idx.setInstrument(crncE);
                }
                // term format: e.g. "1y6m" or "15d"
                if (term != null && term.length() > 0) {
                    // For "1y6m", the 'y' split gives years 1 and leaves "6m", the 'm' split gives
                    // months 6 and leaves "", and no 'd' is found, so the period is 1 year, 6
                    // months, 0 days. "15d" gives 0, 0, 15. Units must appear in y, m, d order:
                    // "6m1y" leaves "6m1" before the 'y', the number parse throws, and the record
                    // is logged and returns null.
                    int years = 0;
                    int months = 0;
                    int days = 0;
                    int pos = term.indexOf('y');
                    if (pos >= 0) {
                        years = Integer.valueOf(term.substring(0, pos)).intValue();
                        term = term.substring(pos+1);
                    }
                    pos = term.indexOf('m');
                    if (pos >= 0) {
                        months = Integer.valueOf(term.substring(0, pos)).intValue();
                        term = term.substring(pos+1);
                    }
                    pos = term.indexOf('d');
                    if (pos >= 0) {
                        days = Integer.valueOf(term.substring(0, pos)).intValue();
                    }
                    DatePeriod dp = DateTimeFactory.newDatePeriod(years, months, days);
                    idx.setMaturityTerm(dp);
                }

                if (paymentDR != null) {
                    // This sets whatever the map returns, so a date rule name not in dateRules
                    // sets the payment date rule to null.
                    idx.setPaymentDateRule(((DateRule) dateRules.get(paymentDR)));
                }
                
                CompoundingCalculator compCalcE = (CompoundingCalculator) compCalcs.get(compCalc);    
                DayCount dayCountE = (DayCount) dayCounts.get(dayCount);    
                
                // Interest rate units are built only when both the compounding calculator and the
                // day count are found. If either is missing, the index gets no units at all.
                if (compCalcE != null && dayCountE != null) {
                    InterestRateUnits iru = InterestRateFactory.newInterestRateUnits();
                    iru.setCompoundingCalculator(compCalcE);
                    iru.setDayCount(dayCountE);
                    idx.setInterestRateUnits(iru);
                }
                
                // Normalizes the holiday entry to an iterator. A list iterates its elements, a
                // single String becomes a one-element list, and null or any other type gives an
                // empty iterator, which yields a calendar with no holiday calendars.
                Iterator stlmtHolI = ((List) new ArrayList()).iterator();
                if (stlmtHol != null) {
                    if (stlmtHol instanceof ArrayList) {
                        stlmtHolI = ((ArrayList)stlmtHol).iterator();
                    }
                    else if (stlmtHol instanceof String) {
                        ArrayList al = new ArrayList();
                        al.add(stlmtHol);
                        stlmtHolI = al.iterator();
                    }
                }    
                
                RollConvention stlmtRollE = (RollConvention) rollConvs.get(stlmtRoll);    
      
                // The settlement calendar is built only when the lag, the lag type and a known
                // roll convention are all present; otherwise no settlement calendar is set.
                if (stlmtLag != null && stlmtLagType != null && stlmtHolI != null && stlmtRollE != null) {
                     BusinessCalendar bclar = BusinessCalendarFactory.newBusinessCalendar();
                     List cals = new ArrayList();
                     while (stlmtHolI.hasNext()) {
                         String holCalName = (String) stlmtHolI.next();
                         // A holiday name not found in holCals adds null to the list rather than
                         // being skipped. A list element that is not a String throws, which
                         // discards the whole record.
                         HolidayCalendar stlmtHolE = (HolidayCalendar) holCals.get(holCalName);
                         cals.add(stlmtHolE);

                     }
                     bclar.setHolidayCalendars(cals);
                     bclar.setRollConvention(stlmtRollE);

                     // 0 = business day lag, 1 = calendar day lag
                     if (stlmtLagType.equalsIgnoreCase("Business")) {
                         bclar.setLagType(0);
                     }
                     else {
                         bclar.setLagType(1);
                     }

                     // The lag text is parsed as an integer, so "2" gives 2. Non-numeric text
                     // throws, and the whole record is logged and returns null.
                     bclar.setLag(new Integer(stlmtLag));

                     idx.setSettlementCalendar(bclar);
                }
                
                // Payment holidays are normalized the same way as settlement holidays: a list, a
                // single String, or otherwise an empty iterator.
                Iterator payHolI = ((List) new ArrayList()).iterator();
                if (payHol != null) {
                    if (payHol instanceof ArrayList) {
                        payHolI = ((ArrayList)payHol).iterator();
                    }
                    else if (payHol instanceof String) {
                        ArrayList al = new ArrayList();
                        al.add(payHol);
                        payHolI = al.iterator();
                    }
                }
                RollConvention payRollE = (RollConvention) rollConvs.get(payRoll);         
            
               // The payment calendar uses the same conditions as the settlement calendar, with
               // its own roll convention, lag and lag type. Holiday names not found likewise add
               // null entries.
               if (payLag != null && payLagType != null && payHolI != null && payRollE != null) {
                    BusinessCalendar bclar = BusinessCalendarFactory.newBusinessCalendar();
                    List cals = new ArrayList();
                    while (payHolI.hasNext()) {
                        String holCalName = (String) payHolI.next();
                        HolidayCalendar payHolE = (HolidayCalendar) holCals.get(holCalName);
                        cals.add(payHolE);
                    }
                    bclar.setHolidayCalendars(cals);
                    
                    bclar.setRollConvention(payRollE);

                    if (payLagType.equalsIgnoreCase("Business")) {
                        bclar.setLagType(0);
                    }
                    else {
                        bclar.setLagType(1);
                    }

                    // Non-numeric payment lag text throws here, and the record is logged and
                    // returns null.
                    bclar.setLag(new Integer(payLag));

                    idx.setPaymentCalendar(bclar);        
                }
            
            }
        }
        catch (Exception e) {
            logError("Error loading par swap index",e); 
            // Any failure discards the whole record's result, including a bad term number, a bad
            // lag number or a non-String holiday name; the failure is logged and null is returned.
            idx = null;
        }
        return idx;
    }

    public boolean loadParSwapIndexs4_0(String aFileName) {
        // The third argument names this class's per-record method, loadParSwapIndex.
        return loadNewObjects("ParSwap Indexes", aFileName, 
        "loadParSwapIndex");
    }
    
    protected boolean loadRollConventions() {
        // Serves both the settlement roll and the payment roll lookups.
        rollConvs = new HashMap();
        Vector objs = getTransaction().readAllObjects(RollConvention.class);
        for (int i=0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            rollConvs.put(ne.getShortName(), ne);
        }
        return true;
    }

    public static void main(String[] args) {
        // Reads options from the command-line arguments and runs the loader; any exception is
        // logged rather than thrown out of main.
        ParSwapIndexLoaderC loader = new ParSwapIndexLoaderC();
        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading par swap indices", e);
        }
    }
	
}
