package com.galtaren.dbms.loader;

import com.galtaren.finance.businessCalendar.BusinessCalendarC;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.country.CountryFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.dateGeneration.RollConvention;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Currency Loader is a specialized loader for Integral5 currencies.
 *
 * <h3>Parameters supported:</h3>
 *
 * The following parameters are recognized and used to construct the currency
 * object.<ul>
 * <li>
 * <code>PrefixCharacter</code>
 * <li>
 * <code>TickValue</code>
 * <li>
 * <code>SortOrder</code>
 * <li>
 * <code>CurrencyFixedTo</code>
 * <li>
 * <code>ConversionRate</code>
 * <li>
 * <code>Holiday Cal 1</code>
 * <li>
 * <code>Holiday Cal 2</code>
 * <li>
 * <code>Holiday Cal 3</code>
 * <li>
 * <code>Roll Conv</code>
 * <li>
 * <code>isRound</code>
 * <li>
 * <code>Classification</code>
 * <li>
 * <code>Country</code>
 * <li>
 * <code>Deliverable</code>
 * <li>
 * <code>Alias</code>
 * </ul>
 *
 */
public class CurrencyLoaderC extends FileLoaderC implements DataLoader {

    /**
     * Loader name constant.
     */
    public static final String NAME = "Integral5 Currency Loader";

    /**
     * Parameter name for prefix character.
     */
    public static final String PREFIX_CHAR_KEY = "PrefixCharacter";

    /**
     * Parameter name for tick value.
     */
    public static final String TICK_VALUE_KEY = "TickValue";

    /**
     * Parameter name for sort order.
     */
    public static final String SORT_ORDER_KEY = "SortOrder";

    /**
     * Parameter name for currency fixed to.
     */
    public static final String CURRENCY_FIXED_TO_KEY = "CurrencyFixedTo";

    /**
     * Parameter name for conversion rate.
     */
    public static final String CONVERSION_RATE_KEY = "ConversionRate";

    /** Parameter name for Rounding Type Ex ROUND_UP. */
    public static final String IS_ROUNDING_TYPE = "isRound";

    /** Parameter name for Classification. */
    public static final String INSTR_CLSF = "Classification";

    /**
     * Parameter name for first holiday calendar.
     */
    public static final String HOL_CAL_1_KEY = "Holiday Cal 1";

    /**
     * Parameter name for second holiday calendar.
     */
    public static final String HOL_CAL_2_KEY = "Holiday Cal 2";

    /**
     * Parameter name for third holiday calendar.
     */
    public static final String HOL_CAL_3_KEY = "Holiday Cal 3";

    /**
     * Parameter name for business calendar lag.
     */
    public static final String LAG_KEY = "Lag";

    /**
     * Parameter name for business calendar lag type.
     */
    public static final String LAG_TYPE_KEY = "Lag Type";

    /**
     * Parameter name for roll convention.
     */
    public static final String ROLL_CONV_KEY = "Roll Conv";

    /**
     * Parameter name for country.
     */
    public static final String COUNTRY_KEY = "Country";

    /**
     * Instrument classification constant for currency.
     */
    public static final String INSTR_CLSF_CURRENCY = "CURRENCY";

    /**
     * Instrument classification constant for metal.
     */
    public static final String INSTR_CLSF_METAL = "METAL";

    /**
     * Instrument classification constant for index.
     */
    public static final String INSTR_CLSF_INDEX = "INDEX";

    /**
     *  Constant for Deliverable
     **/
    public static final String DELIVERABLE = "Deliverable";

    /**
     *  Constant for Alias.
     **/
    public static final String ALIAS = "Alias";

    /** Currencies for lookup. */
    private HashMap      currencies;

    /** Holiday calendars for lookup. */
    private HashMap      holCals;

    /** Roll conventions for lookup. */
    private HashMap      rollConventions;

    /** Instrument classifications for lookup. */
    private HashMap      instrClsfs;


    /**
     * Constructor for CurrencyLoader.
     */
    public CurrencyLoaderC() {
        super(NAME);
    }

    /**
     * Load the given input file.
     * @param aFileName String name of input file
     * @return boolean flag (true if load is successful and false otherwise)
     */
    public boolean load(String aFileName) {
        boolean passed = true;

        startTransaction();

        // The existing currencies are read first so that CurrencyFixedTo can refer to them, and to
        // currencies defined on earlier rows of the same file.
        passed &= loadExistingCurrencies();
        passed &= loadHolidayCalendars();
        passed &= loadRollConventions();
        passed &= loadInstrumentClassification();
        passed &= loadCurrencys4_0(aFileName);
        // After the file has been loaded, every currency is read and refreshed in the persistence
        // session before the transaction ends. This runs even if the load failed.
        refreshCurrencies();
        endTransaction(passed);

        return passed;

    }

    /**
     * Return a new or existing currency object from properties as input to the
     * DataLoaderConstructor.
     *
     * @param aProps HashMap
     * @return currency
     */

    public Object loadCurrency(HashMap aProps) {

        Currency            crnc = null;
        RollConvention      rollConvE;
        HolidayCalendar     holCalE;

        String shortName = (String) aProps.get("ShortName");

        String prefixChar = (String) aProps.get(PREFIX_CHAR_KEY);

        String tickValue = (String) aProps.get(TICK_VALUE_KEY);

        String sortOrder = (String) aProps.get(SORT_ORDER_KEY);

        String currencyFixedTo = (String) aProps.get(CURRENCY_FIXED_TO_KEY);

        String conversionRate = (String) aProps.get(CONVERSION_RATE_KEY);

        String holCal1 = (String) aProps.get(HOL_CAL_1_KEY);

        String holCal2 = (String) aProps.get(HOL_CAL_2_KEY);

        String holCal3 = (String) aProps.get(HOL_CAL_3_KEY);

        String lag = (String) aProps.get(LAG_KEY);

        String lagType = (String) aProps.get(LAG_TYPE_KEY);

        String rollConv = (String) aProps.get(ROLL_CONV_KEY);

        String isRound = (String) aProps.get(IS_ROUNDING_TYPE);

        String clsf = (String) aProps.get(INSTR_CLSF);

        Object country = aProps.get(COUNTRY_KEY);

        String deliverable = (String) aProps.get(DELIVERABLE);

        String alias = (String) aProps.get(ALIAS);

        try {

            // The currency is matched by ShortName, so an existing currency is updated. New
            // currencies are added to the map straight away, so later rows can fix their rate to
            // them.
            if (currencies.containsKey(shortName)) {
                crnc = (Currency) currencies.get(shortName);
            } else {
                crnc = new CurrencyC();
                crnc = (Currency) getTransaction().registerObject(crnc);
                currencies.put(shortName, crnc);
            }

            setNamedEntityAttributes(crnc, aProps);

            setInstrumentClassification(crnc, clsf);

            // Only the first character of PrefixCharacter is used; for example "$x" sets '$'.
            if (prefixChar != null && prefixChar.length() > 0) {
                crnc.setPrefixCharacter(prefixChar.charAt(0));
            }

            if (tickValue != null && tickValue.length() > 0) {
                // A value that does not parse as a number throws, and the catch block makes the
                // whole row return null.
                crnc.setTickValue((new Double(tickValue)).doubleValue());
            }

            if (sortOrder != null && sortOrder.length() > 0) {
                crnc.setSortOrder(Integer.parseInt(sortOrder));
            }

            // If CurrencyFixedTo names an unknown currency, it is ignored along with
            // ConversionRate. A ConversionRate given without a valid CurrencyFixedTo is ignored as
            // well.
            if (currencyFixedTo != null &&
                currencies.containsKey(currencyFixedTo)) {

                Currency fixedCcy = (Currency) currencies.get(currencyFixedTo);

                crnc.setCurrencyFixedTo(fixedCcy);

                if (conversionRate != null) {
                    crnc.setConversionRate((new Double(conversionRate)).
                                           doubleValue());
                }
            }

            // A business calendar is created only when there is none, so an existing calendar and
            // its settings are kept. The holiday-calendar setters below cast it to
            // BusinessCalendarC.
            if (crnc.getBusinessCalendar() == null) {
                crnc.setBusinessCalendar(BusinessCalendarFactory.
                                         newBusinessCalendar());
            }

            // Holiday calendar names that are missing or unknown leave that slot as it was. A name
            // cannot clear a slot.
            holCalE = (HolidayCalendar) holCals.get(holCal1);
            if (holCalE != null) {
                ((BusinessCalendarC) crnc.
                 getBusinessCalendar()).setHolidayCalendar1(holCalE);
            }

            holCalE = (HolidayCalendar) holCals.get(holCal2);
            if (holCalE != null) {
                ((BusinessCalendarC) crnc.
                 getBusinessCalendar()).setHolidayCalendar2(holCalE);
            }

            holCalE = (HolidayCalendar) holCals.get(holCal3);
            if (holCalE != null) {
                ((BusinessCalendarC) crnc.
                 getBusinessCalendar()).setHolidayCalendar3(holCalE);
            }

            rollConvE = (RollConvention) rollConventions.get(rollConv);
            // A roll convention name that is missing or unknown leaves the roll convention as it
            // was.
            if (rollConvE != null) {
                crnc.getBusinessCalendar().setRollConvention(rollConvE);
            }

            if (lag != null && lag.length() > 0) {
                // The lag must be an integer string; for example "2" gives 2. Anything else throws
                // and the row returns null.
                crnc.getBusinessCalendar().setLag(new Integer(lag));
            }

            if (lagType != null && lagType.length() > 0) {
                // 0 = business days, 1 = calendar days
                crnc.getBusinessCalendar().setLagType(lagType.equalsIgnoreCase("Business") ?
                        0 :
                        1);
            }

            // Rounding names map to codes 0 to 7 in this order: UP, DOWN, CEILING, FLOOR, HALF_UP,
            // HALF_DOWN, HALF_EVEN, UNNECESSARY. The values "t" and "f" are also accepted, as
            // HALF_UP and DOWN. An unknown name is logged and the existing rounding type is kept.
            if (isRound != null && isRound.length() > 0) {

                if ("ROUND_CEILING".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(2);
                } else if ("ROUND_DOWN".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(1);
                } else if ("ROUND_FLOOR".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(3);
                } else if ("ROUND_HALF_DOWN".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(5);
                } else if ("ROUND_HALF_EVEN".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(6);
                } else if ("ROUND_HALF_UP".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(4);
                } else if ("ROUND_UNNECESSARY".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(7);
                } else if ("ROUND_UP".equalsIgnoreCase(isRound)) {
                    crnc.setRoundingType(0);
                } else if ("t".equalsIgnoreCase(isRound)) {
                    log("\tusing rounding type ROUND_HALF_UP for currency " + shortName);
                    crnc.setRoundingType(4);
                } else if ("f".equalsIgnoreCase(isRound)) {
                    log("\tusing rounding type ROUND_DOWN for currency " + shortName);
                    crnc.setRoundingType(1);
                } else {
                    log.error("Currency loader: unrecognized rounding type " + isRound);
                }
            }

            if (country != null) {
                // The list form always replaces the currency's countries, even when every entry is
                // skipped, which leaves an empty collection. Blank entries are dropped without a
                // log entry.
                if (country instanceof ArrayList) {
                    Collection c = new ArrayList();
                    for (Iterator it = ((ArrayList) country).iterator(); it.hasNext(); ) {
                        String key = (String) it.next();
                        if (key.length() > 0) {
                            if (CountryFactory.getISOCountries().contains(key)) {
                                c.add(key);
                            } else {
                                log.error("Currency loader: skip unrecognized country " + key +
                                          " for currency " + shortName);
                            }
                        }
                    }
                    crnc.setCountries(c);
                } else if (country instanceof String) {
                    String cc = (String) country;
                    if (cc.length() > 0) {
                        Collection c = new ArrayList();
                        if (CountryFactory.getISOCountries().
                                     contains(country)) {
                            c.add(country);
                            crnc.setCountries(c);
                        } else {
                            log.error("Currency loader: skip unrecognized country " + country +
                                      " for currency " + shortName);
                        }
                    }
                }
            }

            // Only "T" or "F", ignoring case, sets deliverable. An empty value or a missing key
            // leaves it unchanged; any other value is logged and leaves it unchanged.
            if ("T".equalsIgnoreCase(deliverable) ||
                "F".equalsIgnoreCase(deliverable)) {
                crnc.setDeliverable("T".equalsIgnoreCase(deliverable));
            } else if (deliverable != null && deliverable.length() > 0) {
                   log.error("Currency loader: unrecognized deliverable " + deliverable +
                             " for currency " + shortName);
            }

            // An empty Alias leaves the existing alias in place, so this loader cannot clear an
            // alias.
            if (alias != null && alias.length() > 0) {
                crnc.setAlias(alias);
            }

        } catch (Exception e) {
            // Any failure while processing a row, such as a number that does not parse, is logged
            // and null is returned in place of the currency.
            logError("Error processing Currency " + shortName, e);
            crnc = null;
        }

        return crnc;

    }


    /**
     * Load the currencies from the given input file.
     */
    public boolean loadCurrencys4_0(String aFileName) {
        return loadNewObjects("Currency", aFileName, "loadCurrency");
    }

    /**
     * Read existing currencies for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadExistingCurrencies() {

        this.currencies = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                Currency.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.currencies.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * Read existing holiday calendars for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadHolidayCalendars() {

        this.holCals = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                HolidayCalendar.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.holCals.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * Read existing roll conventions for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadRollConventions() {

        this.rollConventions = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                RollConvention.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.rollConventions.put(ne.getShortName(), ne);
        }

        return true;

    }


    /**
     * Read existing instrumentClassifications for lookup.
     * @return true if success and false otherwise
     */
    protected boolean loadInstrumentClassification() {

        this.instrClsfs = new HashMap();

        Vector objs = getTransaction().readAllObjects(
                InstrumentClassification.class);

        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            this.instrClsfs.put(ne.getShortName(), ne);
        }

        return true;

    }

    /**
     * Set instrument classification for given currency.
     * @param aCrnc Currency
     * @param aClsf String
     */
    private void setInstrumentClassification(Currency aCrnc, String aClsf) {

        // An unknown or missing classification name leaves the currency's current classification
        // as it is.
        InstrumentClassification  instrumentClsf =
                (InstrumentClassification)
                this.instrClsfs.get(aClsf);

        if (null != instrumentClsf) {
            aCrnc.setInstrumentClassification(instrumentClsf);
        }
    }

    /**
     * Refresh all currencies in the persistence session.
     */
    private void refreshCurrencies() {
        Vector objs = getTransaction().readAllObjects(
                Currency.class);

        for (int i = 0; i < objs.size(); i++) {
          Currency ccy = (Currency)objs.elementAt(i);
          getPersistenceSession().refreshObject(ccy);
        }
    }


    /**
     * This is the main entry point to CurrencyLoader.
     *
     * @param args String[] command line arguments
     */
    public static void main(String[] args) {


        CurrencyLoaderC loader = new CurrencyLoaderC();

        try {
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) {
            loader.logError("Error loading currencies", e);
        }
    }

}
