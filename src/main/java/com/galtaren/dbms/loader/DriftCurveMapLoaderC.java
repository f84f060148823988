package com.galtaren.dbms.loader;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.methodologyConfiguration.DriftCurveMap;
import com.galtaren.finance.methodologyConfiguration.DriftCurveMapElement;
import com.galtaren.finance.methodologyConfiguration.MethodologyConfigurationFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.system.io.FileLoaderC;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DriftCurveMapLoaderC extends FileLoaderC
{
    /**
     * The name of this loader.
     */
    public static final String NAME = "Integral5 Drift Curve Map Loader";

    private HashMap ccys;
    private HashMap idxs;
    private HashMap mdes;

    public static final String CURRENCY_KEY = "CCY";
    public static final String INDICES_KEY = "INTRTIDX";
    public static final String MDE_CLASSIFICATION_KEY = "MDCLSF";
    
    public DriftCurveMapLoaderC()
    {
        super(NAME);
    }

    /**
     * Parses a file containing information about drift curve maps and stores the
     * objects into the database.
     * 
     * @param aFileName The name of the file to read.
     * @return true if loaded successfully
     */
    @Override
    public boolean load(String aFileName) {
        boolean passed = true;

        // The lookup maps must be filled before loadDriftCurveMap4_0, since each record is
        // resolved against them. &= keeps later steps running after a failure.
        startTransaction();
        passed &= loadCurrencies();
        passed &= loadInterestRateIndexClassification();
        passed &= loadMarketDataElementClassification();
        passed &= loadDriftCurveMap4_0(aFileName);
        endTransaction(passed);
        return passed;
    }

    /**
     * Load the currencies
     * @return true if loaded successfully
     */
    protected boolean loadCurrencies() {
        ccys = new HashMap();
        Vector objs = getTransaction().readAllObjects(Currency.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            // Keyed by short name. A later entry with the same short name replaces an earlier one.
            ccys.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Loads a drift curve map
     * @param props Hashmap of properties from the load data file
     * @return the loaded drift curve map, or null if loading failed
     */
    public Object loadDriftCurveMap(HashMap props) {
        DriftCurveMap driftCurveMap = null;
        try {
            String shortName = (String) props.get("ShortName");
            Object currencies = props.get(CURRENCY_KEY);
            Object indices = props.get(INDICES_KEY);
            Object classifications = props.get(MDE_CLASSIFICATION_KEY);
            // A record without ShortName creates nothing and returns null.
            if ( shortName != null ) {
                driftCurveMap =
                        MethodologyConfigurationFactory.newDriftCurveMap();
                driftCurveMap = (DriftCurveMap)getTransaction().registerObject(driftCurveMap);
                setNamedEntityAttributes(driftCurveMap, props);
                
                //get ccy iterator
                Iterator ccysIterator = createIteratorOnListOfStrings(currencies);
                //get idx iterator
                Iterator indicesIterator = createIteratorOnListOfStrings(indices);
                // get classification iterator
                Iterator classificationsIterator = createIteratorOnListOfStrings(classifications);
                // The three lists are walked in step and matched by position, so the third
                // currency goes with the third index and the third classification. The currency
                // list sets the count. Extra indices or classifications are ignored, while a
                // shorter list makes next() run past its end; any exception from that is caught
                // below and drops the whole map.
                while ( ccysIterator.hasNext() ) {
                    String ccy = (String) ccysIterator.next();
                    String index = (String) indicesIterator.next();
                    String classification = (String) classificationsIterator.next();
                    // An entry whose currency or index is missing or unknown is skipped silently.
                    // The map is still created without it.
                    if ( ccy != null && ccys.containsKey(ccy) &&
                         index != null && idxs.containsKey(index) )  {
                        DriftCurveMapElement de = MethodologyConfigurationFactory
                                .newDriftCurveMapElement();
                        // Every element receives the attributes of the whole record, so all
                        // elements of one map share them.
                        setEntityAttributes(de, props);
                        // add the currency
                        de.setCurrency((Currency)ccys.get(ccy));
                        // add the index
                        de.setInterestRateIndexClassification(
                            (InterestRateIndexClassification)idxs.get(index));
                        // add the mde classification
                        if ( classification != null &&  mdes.containsKey(classification) ) {
                            // The classification is optional. An unknown one leaves the element
                            // without it but keeps the element.
                            de.setMarketDataElementClassification(
                                (MarketDataElementClassification)mdes.get(classification));
                        }
                        // add the drift curve map element to the drift curve map
                        driftCurveMap.addDriftCurveMapElement(de);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is logged and the whole map is reported as null, not as a partial map.
            log(e.toString());
            driftCurveMap = null;
        }
        return driftCurveMap;
    }

    /**
     * This method reads the specified properties file and loads the curve map 
     * objects
     * @param aFileName fully qualified filename of input properties file
     * @return true if loading completed successfully, otherwise false
     */
    public boolean loadDriftCurveMap4_0(String aFileName)
    {
        // The per-record method is named as a string and must match loadDriftCurveMap.
        return loadNewObjects("Drift Curve Set Set", aFileName, "loadDriftCurveMap");
    }

    /**
     * Load the classifications
     * @return true if loaded successfully
     */
    protected boolean loadInterestRateIndexClassification() {
        idxs = new HashMap();
        Vector objs = getTransaction().readAllObjects(
                        InterestRateIndexClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            idxs.put(ne.getShortName(), ne);
        }
        return true;
    }

    /**
     * Load the classifications
     * @return true if loaded successfully
     */
    protected boolean loadMarketDataElementClassification() {
        mdes = new HashMap();
        Vector objs = getTransaction().readAllObjects(
                        MarketDataElementClassification.class);
        for (int i = 0; i < objs.size(); i++) {
            NamedEntity ne = (NamedEntity) objs.elementAt(i);
            mdes.put(ne.getShortName(), ne);
        }
        return true;
    }

    public static void main(String[] args)	{
        DriftCurveMapLoaderC loader = new DriftCurveMapLoaderC();
        try	{
            loader.setOptions(args);
            loader.run();
        } catch (Exception e) { 
            loader.logError("Error loading drift curve maps", e);
        }
    }
}
