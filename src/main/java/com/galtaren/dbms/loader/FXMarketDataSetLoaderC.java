package com.galtaren.dbms.loader;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataFactory;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMask;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class loads an ASCII file into the FX Market Data Sets in the
 * database
 */
public class FXMarketDataSetLoaderC extends FileLoaderC implements DataLoader
{
    /** Loader Name */
    public static final String    NAME        = "Integral5 FX Market Data Set Loader";

    /** Base Currency Key */
    public static final String    CRNC1_KEY   = "Base";

    /** Term Currency Key */
    public static final String    CRNC2_KEY   = "Var";

    private static String         BSNSCTR_KEY = "BusinessCenter";

    private static String         BASEDATE_KEY = "BaseDate";

    /**
     * Maps loaded Market Data Sets by name
     */
    private HashMap               mdss;

    /**
     * Maps loaded crnc objects by name
     */
    private HashMap               crncs;

    /**
     * Maps loaded rate convention objects by name
     */
    private HashMap               convs;

    /**
     * Maps loaded business center objects by name
     */
    private HashMap               busCenters;

    /**
     * Default Constructor
     */
    public FXMarketDataSetLoaderC()
    {
        super(NAME);
    }

    /**
     * Main Method. Take command line options and load the Market Data Sets.
     */
    public static void main(String[] args)
    {
        // create the file loader
        FXMarketDataSetLoaderC loader = new FXMarketDataSetLoaderC();

        // establish the options and run the loader
        try
        {
            // Options must be set before run, since run loads the file they name.
            loader.setOptions(args);
            loader.run();
        }
        catch (Exception e)
        {
            // log any exception
            loader.logError("Error loading market data sets", e);
        }
    }

    /**
     * Load the market data sets from the given file.
     */
    @Override
    public boolean load(String aFileName)
    {
        // Each step is combined with AND, so the transaction is committed only if every step
        // passes. The lookup tables must be filled before the file is read, because each row
        // resolves its names through them.
        boolean passed = true;

        // start the transaction to cache local objs
        startTransaction();

        // load Bus Centers
        passed &= loadBusCenters();

        // establish a table of all rate convention name keyed to their short
        // names
        passed &= loadRateConventions();

        // establish a table of all currency by their ISO code or short name
        passed &= loadCurrencies();

        // establish a table of all FX Market Data Sets by their shortname
        passed &= loadMDSs();

        // load the FX Market Data Set
        passed &= loadMarketDataSet4_0(aFileName);

        // end the transaction with the overall result
        endTransaction(passed);

        return passed;
    }

    /**
     * This method loads the market data set.
     * 
     */

    public boolean loadMarketDataSet4_0(String aFileName)
    {
        // loads FX Market Data Sets in the transaction
        return loadNewObjects("FX Market Data Set", aFileName, "loadFXMarketDataSet");
    }

    /**
     * Load this entity using the properties passed in. This method is called by
     * by the superclass to load a market data set. Assumes MarketDatatSets to
     * load are currently FX() only.
     * 
     * @param props
     *            The properties that specify this object
     */
    public Object loadFXMarketDataSet(HashMap props)
    {
        // A null result marks the row as not loaded. The transaction result is decided by the
        // superclass.
        FXMarketDataSet mds = null;

        // extract the spec properties
        String shortName = (String) props.get("ShortName");
        String parent = (String) props.get("Parent");
        String crnc1 = (String) props.get(CRNC1_KEY);
        String crnc2 = (String) props.get(CRNC2_KEY);
        String bsnsCtr = (String) props.get(BSNSCTR_KEY);
        String baseDate = (String) props.get(BASEDATE_KEY);

        try
        {
            // get the standard quote-conv, or fail if not found.
            FXRateConvention rateConvention = (FXRateConvention) convs.get("STDQOTCNV");

            // Every element's FXRate is built with the STDQOTCNV convention. Without it no set is
            // loaded, and null is returned for each row.
            if (rateConvention == null)
            {
                log.warn("FXRate Convention STDQOTCNV not found");
                mds = null;
            }
            else
            {
                // reset the convention caches
                ((FXRateConventionC) rateConvention).resetTransients();

                // nothing to load without a short name
                if (shortName == null)
                    mds = null;
                else
                {
                    // The set is reused if one with this short name already exists, so loading the
                    // same file twice updates elements in place instead of duplicating the set.
                    mds = (FXMarketDataSet) mdss.get(shortName);
                    if (mds == null)
                    {
                        mds = new FXMarketDataSetC();
                        mds.setShortName(shortName);
                    }

                    // register this entity in the Transaction
                    mds = (FXMarketDataSet) getTransaction().registerObject(mds);
                    // The registered copy replaces the cached entry, so later rows in the same
                    // file that name this set as their Parent extend the transaction copy.
                    mdss.put(shortName, mds);

                    // update the descriptive name attribs
                    setNamedEntityAttributes(mds, props);

                    // Load the corresponding business center
                    BusinessCenter bc = (BusinessCenter) busCenters.get(bsnsCtr);
                    // An unknown or missing business center is skipped silently and leaves the
                    // set's current business center unchanged.
                    if (bc != null)
                    {
                        mds.setBusinessCenter(bc);
                    }

                    // set the base date if it was set in the file.
                    try
                    {
                        // A missing or empty BaseDate leaves any existing base date as it is. A
                        // value that is not in yyyy-MM-dd form is ignored by the catch below, so a
                        // bad date never rejects the row.
                        if (baseDate != null && baseDate.length() > 0)
                        {
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            Date jdkDate = df.parse(baseDate);
                            IdcDate bd = DateTimeFactory.newDate(jdkDate);
                            mds.setBaseDate(bd);
                        }
                    }
                    catch (Exception de)
                    {
                        // not a problem, the base date is left unset.
                    }

                    log.info("\t\tprocessing MDS " + shortName + " for " + crnc1 + '/' + crnc2);

                    // Extend the MarketDataSet if not null

                    MarketDataSet parentE = (MarketDataSet) mdss.get(parent);

                    if (parentE != null)
                    {
                        mds.setExtendedMarketDataSet(parentE);
                    }

                    // Figure out the currencies
                    Currency baseCrnc = (Currency) crncs.get(crnc1);
                    Currency varCrnc = (Currency) crncs.get(crnc2);

                    // Both currencies must match cached short names. Otherwise the row returns
                    // null, but the set stays registered and cached with its name, business
                    // center, base date and parent already set.
                    if (baseCrnc == null || varCrnc == null)
                    {
                        logError("unknown currency specified: " + baseCrnc + '/' + varCrnc);
                        mds = null;
                    }
                    else
                    {
                        // step thru all the tenors and add them them to the MDS

                        double spotRate = Double.parseDouble((String) props.get("Spot"));

                        // rollthru by field name
                        Iterator it = props.keySet().iterator();

                        while (it.hasNext())
                        {
                            // grab the next key from the iterator.
                            String tenorS = (String) it.next();

                            // Every key is treated as a tenor when it is Today, Tomorrow or Spot,
                            // or starts with a digit (such as 1W or 3M). The key Spot is itself a
                            // tenor here, so its value is read both as the spot rate and as that
                            // element's forward points. An empty key would make charAt(0) throw,
                            // which the outer catch turns into a null result for the whole set.
                            if (tenorS.equalsIgnoreCase("Today") || tenorS.equalsIgnoreCase("Tomorrow")
                                    || tenorS.equalsIgnoreCase("Spot") || Character.isDigit(tenorS.charAt(0)))
                            {
                                // get the forward points as double
                                double fwdPoints = Double.parseDouble((String) props.get(tenorS));

                                // build the currency pair
                                CurrencyPair crncPair = CurrencyFactory.newCurrencyPair();
                                crncPair.setBaseCurrency(baseCrnc);
                                crncPair.setVariableCurrency(varCrnc);

                                // extract the tenor
                                Tenor tenor = new Tenor(tenorS);

                                // create a mask that isolates the desired
                                // element
                                FXMask fxMask = FXMarketDataFactory.newFXMask(crncPair, false, tenor);
                                // prevent the calculate from having the search
                                // relocated
                                fxMask.setCalculate(false);

                                // Find a corresponding element in the set to
                                // update or create a new element of one
                                // doesn't exist.
                                FXMarketDataElement mde = (FXMarketDataElement) mds.getMarketDataElement(fxMask);

                                if (mde == null)
                                {
                                    // no corresponding element exists, create
                                    // one using the rate convention
                                    mde = new FXMarketDataElementC();

                                    // initialize the short name
                                    mde.setShortName(baseCrnc.getShortName() + "" + varCrnc.getShortName() + "" + tenorS);

                                    // establish the effective date
                                    mde.setEffectiveDateTime(DateTimeFactory.newDateTime());

                                    mde.setTenor(tenor);

                                    // dump out useful debug stuff
                                    log.debug("base crnc = " + baseCrnc);
                                    log.debug("var  crnc = " + varCrnc);
                                    log.debug("rate convention = " + rateConvention);

                                    // create a new FXRate based on the crnc1,
                                    // crnc2 and the rate convention
                                    FXRate fxRate = FXFactory.newFXRate(baseCrnc, varCrnc, rateConvention);

                                    // set the spot rate and fwd pts
                                    fxRate.setSpotRate(spotRate);

                                    fxRate.setForwardPoints(fwdPoints);

                                    // create a new FX Price with the rate as
                                    // midrate
                                    FXPrice fxPrice = new FXPriceC();

                                    // and establish the mid quote
                                    fxPrice.setMidFXRate(fxRate);

                                    // establish the price in the element
                                    mde.setFXPrice(fxPrice);

                                    // add the new element to this data set.
                                    mds.getMarketDataElements().add(mde);
                                }
                                else
                                {
                                    // An element already exists, just reset
                                    // the mid rate
                                    mde.setEffectiveDateTime(DateTimeFactory.newDateTime());

                                    // reset the rate and forward points
                                    mde.getFXPrice().getMidFXRate().setSpotRate(spotRate);
                                    // The existing rate objects are changed in place, so the
                                    // effective time, rate and forward points are all refreshed
                                    // for the matched tenor.
                                    mde.getFXPrice().getMidFXRate().setForwardPoints(fwdPoints);
                                }

                                log.info("\t\t\tsetting " + tenor + " to rate = " + spotRate
                                        + " and fwd points = " + fwdPoints);
                            }
                            else
                            {
                                // ShortName and LongName are the only non-tenor keys that are not
                                // warned about. Base, Var, Parent, BusinessCenter and BaseDate do
                                // reach the warning.
                                if (!(tenorS.equalsIgnoreCase("shortName") || tenorS.equalsIgnoreCase("longName")))
                                    log.warn("unknown tenor " + tenorS + " for Market Data Set " + shortName);
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Any runtime failure in this row is logged and turns into a null result. It is not
            // rethrown, so the remaining rows still load.
            logError("Error processing FX Market Data Set " + shortName, e);
            mds = null;
        }

        return mds;
    }

    /**
     * Establish a HashMap that maps FX MDSs by their name.
     */
    protected boolean loadMDSs()
    {
        // Keys are short names. If two sets share a short name, the later one read replaces the
        // earlier.
        mdss = new HashMap();

        // get all the Market Data Sets
        Vector objs = getTransaction().readAllObjects(FXMarketDataSet.class);

        // fill the HashMap
        for (int i = 0; i < objs.size(); i++)
        {
            // extract the object
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // add it to the HashMap
            mdss.put(ne.getShortName(), ne);
        }

        // return success
        return true;
    }

    /**
     * Establish a HashMap of the rate conventions
     */
    protected boolean loadRateConventions()
    {
        // The STDQOTCNV entry from this table is the only one that loadFXMarketDataSet uses.
        convs = new HashMap();

        // get all the Rate Conventions
        Vector objs = getTransaction().readAllObjects(FXRateConvention.class);

        // fill the HashMap
        for (int i = 0; i < objs.size(); i++)
        {
            // extract the object
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // add it to the HashMap
            convs.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Establish a HashMap of the currency objs
     */
    protected boolean loadCurrencies()
    {
        // Currencies are keyed by short name, and the Base and Var fields in the file must match
        // these keys exactly, including case.
        crncs = new HashMap();

        // get all the Currencies
        Vector objs = getTransaction().readAllObjects(Currency.class);

        // fill the HashMap
        for (int i = 0; i < objs.size(); i++)
        {
            // extract the object
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // add it to the HashMap
            crncs.put(ne.getShortName(), ne);
        }

        return true;
    }

    /**
     * Establish a HashMap of the business center objs
     */
    protected boolean loadBusCenters()
    {
        // Business centers are keyed by short name, and the BusinessCenter field in the file must
        // match one exactly.
        busCenters = new HashMap();

        // get all the Business Centers
        Vector objs = getTransaction().readAllObjects(BusinessCenter.class);

        // fill the HashMap
        for (int i = 0; i < objs.size(); i++)
        {
            // extract the object
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // add it to the HashMap
            busCenters.put(ne.getShortName(), ne);
        }

        return true;
    }
}
