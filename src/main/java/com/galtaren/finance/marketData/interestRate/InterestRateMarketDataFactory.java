package com.galtaren.finance.marketData.interestRate;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.instrument.rule.InstrumentCondition;
import com.galtaren.finance.instrument.rule.InstrumentConditionC;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.util.Factory;

import java.util.Iterator;

/**
 * Used to create market data objects.
 */
public class InterestRateMarketDataFactory extends Factory
{

    //----------------------------------------------------------
    // Factory instance
    //----------------------------------------------------------
    protected static InterestRateMarketDataFactory current = new InterestRateMarketDataFactory();
//----------------------------------------------------------
// Facade methods.
//----------------------------------------------------------

    /**
     * Facade method for
     * {@link #_newInterestRateMarketDataElement()}
     * method.
     *
     * @return A new instance.
     */
    public static InterestRateMarketDataElement newInterestRateMarketDataElement()
    {
        // All static creation goes through the shared current instance, so a subclass installed
        // there changes what every facade returns.
        return current._newInterestRateMarketDataElement();
    }

    /**
     * Creates a new interest rate market data element.
     *
     * @return A new instance.
     */
    public InterestRateMarketDataElement _newInterestRateMarketDataElement()
    {
        return new InterestRateMarketDataElementC();
    }

    /**
     * Facade method for
     * {@link #_newInterestRateMask()}
     * method.
     *
     * @return A new instance.
     */
    public static InterestRateMask newInterestRateMask()
    {
        return current._newInterestRateMask();
    }

    /**
     * Creates a new, empty interest rate mask.
     *
     * @return A new instance.
     */
    public InterestRateMask _newInterestRateMask()
    {
        return new InterestRateMaskC();
    }

    /**
     * Facade method for
     * {@link #_newInterestRateMarketDataSet()}
     * method.
     *
     * @return A new instance.
     */
    public static InterestRateMarketDataSet newInterestRateMarketDataSet() {
        return current._newInterestRateMarketDataSet();
    }

    /**
     * Creates a new interest rate market data set.
     *
     * @return A new instance.
     */
    public InterestRateMarketDataSet _newInterestRateMarketDataSet() {
        return new InterestRateMarketDataSetC();
    }

    /**
     * Returns the given set if it is an interest rate set, otherwise the first
     * interest rate set among its owned sets, or null if there is none.
     */
    public static InterestRateMarketDataSet getInterestRateMarketDataSet(MarketDataSet mds)
    {
        // A set that is already an interest rate set is returned as it is, without looking at its
        // owned sets.
        if (mds instanceof InterestRateMarketDataSet){
            return (InterestRateMarketDataSet)mds;
        }
        // Only direct owned sets are searched, and the first match in iteration order wins. A null
        // argument fails here.
        Iterator it = mds.getOwnedMarketDataSets().iterator();
        while(it.hasNext()){
            MarketDataSet tmp = (MarketDataSet)it.next();
            if (tmp instanceof InterestRateMarketDataSet){
                return (InterestRateMarketDataSet)tmp;
            }
        }
        // Null means neither the set nor any set it directly owns is an interest rate set.
        return null;
    }

    /**
     * Facade method for
     * {@link #_newInterestRateMask(Instrument, InterestRateIndexClassification)} method.
     *
     * @return A new instance.
     */
    public static InterestRateMask newInterestRateMask(Instrument instrument, InterestRateIndexClassification clsf)
    {
        return current._newInterestRateMask(instrument, clsf);
    }

    /**
     * Create a new, fully formed mask.
     *
     *
     * @return A new instance.
     */
    protected InterestRateMask _newInterestRateMask(Instrument instrument, InterestRateIndexClassification clsf)
    {
        InterestRateMask irMask = new InterestRateMaskC();
        // The mask is limited to interest rate elements before any optional conditions are added.
        irMask.setMarketDataElementInterface(InterestRateMarketDataElement.class);
        // A null instrument or classification leaves that condition unset, so the mask does not
        // filter on it.
        if (instrument != null)
        {
            InstrumentCondition instrCondition = new InstrumentConditionC();
            // The instrument goes into the include list of a new condition, which getInstrument
            // reads back as the first included instrument.
            instrCondition.getIncludedInstruments().add(instrument);
            irMask.setInstrumentCondition(instrCondition);
        }
        if (clsf != null)
        {
            irMask.setInterestRateIndexClassification(clsf);
        }
        return irMask;
    }
}
