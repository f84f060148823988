package com.galtaren.finance.volatility;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementCurveDefinitionC;
import com.galtaren.util.IdcUtilC;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Most references are kept in value holders for persistence indirection. Strike corrections are
 * kept as a plain Vector of values.
 */
public class VolatilitySurfaceDefinitionC
    extends MarketDataElementCurveDefinitionC
    implements VolatilitySurfaceDefinition
{
    protected Vector strikeCorrections;
    protected ValueHolderInterface tenors;
    protected ValueHolderInterface dayCount;
    protected ValueHolderInterface volCorrectionCalculator;
    protected ValueHolderInterface mktDataElmtClsf;
    protected ValueHolderInterface volSurfaceBuilder;

    /**
     * Constructor.
     */
    public VolatilitySurfaceDefinitionC()
    {
        strikeCorrections               = new Vector();
        // The tenor holder starts with an empty Vector, so getDefaultTenors returns an empty
        // result rather than failing before any tenors are set.
        tenors                          = new ValueHolder( new Vector() );
        dayCount                        = new ValueHolder();
        volCorrectionCalculator         = new ValueHolder();
        mktDataElmtClsf                 = new ValueHolder();
        volSurfaceBuilder               = new ValueHolder();
    }

    /**
     * Gets the day count basis for the volatility surface.
     * @return com.galtaren.finance.dayCount.DayCount
     */
    public DayCount getDayCount()
    {
        return (DayCount)dayCount.getValue();
    }

    /**
     * Gets the market data element classification of the instrument that
     * this definition is designed for.
     *
     * @see #setInstrumentMarketDataElementClassification
     *
     * @return The classification.
     */
    public MarketDataElementClassification getInstrumentMarketDataElementClassification()
    {
        return (MarketDataElementClassification)mktDataElmtClsf.getValue();
    }

    public List getDefaultStrikeCorrections()
    {
        // Converts the stored Vector into a List on each call.
        return IdcUtilC.vectorToList( getStrikeCorrectionsForPersistence() );
    }

    public Vector getStrikeCorrectionsForPersistence()
    {
        return strikeCorrections;
    }

    public List getDefaultTenors()
    {
        // The holder must contain a Vector; setting a holder with any other value makes this cast
        // fail.
        return IdcUtilC.vectorToList( (Vector)getTenorsForPersistence().getValue() );
    }

    public ValueHolderInterface getTenorsForPersistence()
    {
        return tenors;
    }

    /**
     * Returns the calculator used for volatility strike correction.
     *
     * @return the calculator used for volatility strike correction.
     */
    public VolatilityCorrectionCalculator getVolatilityCorrectionCalculator()
    {
        return (VolatilityCorrectionCalculator)volCorrectionCalculator.getValue();
    }

    /**
     * Returns the interpolator for the volatility surface.
     *
     * @return the interpolator for the volatility surface.
     */
    public VolatilitySurfaceInterpolator getVolatilityInterpolator()
    {
        // The interpolator is kept in the inherited field, so the cast fails if a different
        // interpolator type was set through the base class.
        return (VolatilitySurfaceInterpolator)getInterpolator();
    }

    /**
     * Returns the builder this definition uses to construct
     * volatility surfaces.
     *
     * @see VolatilitySurfaceBuilder
     *
     * @return the builder used to construct volatility surfaces.
     */
    public VolatilitySurfaceBuilder getVolatilitySurfaceBuilder()
    {
        return (VolatilitySurfaceBuilder)volSurfaceBuilder.getValue();
    }

    /**
     * Sets the day count basis for the volatility surface.
     *
     * @param newDayCount com.galtaren.finance.dayCount.DayCount
     */
    public void setDayCount( DayCount newDayCount )
    {
        dayCount.setValue( newDayCount );
    }

    /**
     * Sets the market data element classification of the instrument that
     * this definition is designed for.
     *
     * @see #getInstrumentMarketDataElementClassification
     */
    public void setInstrumentMarketDataElementClassification( MarketDataElementClassification marketDataType )
    {
        mktDataElmtClsf.setValue( marketDataType );
    }

    /**
     * Replaces the default strike corrections available to volatility surfaces
     * using this surface definition with the values in the specified list.
     *
     * @param correctionAttributeValues
     *  new strike corrections.
     */
    public void setDefaultStrikeCorrections( List correctionAttributeValues )
    {
        // The new list is copied into a Vector through its iterator, replacing the old
        // corrections.
        setStrikeCorrectionsForPersistence(
            IdcUtilC.getJUVectorFrom( correctionAttributeValues.listIterator() ));
    }

    public void setStrikeCorrectionsForPersistence( Vector aVector )
    {
        strikeCorrections = aVector;
    }

    /**
     * Replaces the default tenors in this definition with the specified
     * tenors.
     *
     * @param tenors
     *  new tenors.
     */
    public void setDefaultTenors( List tenors )
    {
        // Every tenor gets this definition set as its owner before it is stored, so tenors and
        // definition point at each other. Elements that are not VolatilityTenor cause the cast to
        // fail.
        Vector      newVector;
        ListIterator    tenorWalker;
        VolatilityTenor element;

        newVector = new Vector();
        tenorWalker = tenors.listIterator();

        while ( tenorWalker.hasNext() )
        {
            element = (VolatilityTenor)tenorWalker.next();

            element.setVolatilitySurfaceDefinition( this );
            newVector.addElement( element );
        }

        // Replaces the contents of the existing holder instead of the holder itself.
        getTenorsForPersistence().setValue( newVector );
    }

    public void setTenorsForPersistence( ValueHolderInterface anInterface )
    {
        tenors = anInterface;
    }

    /**
     * Sets the calculator used for volatility strike correction.
     *
     * @param volatilityCorrectionCalculator
     *  new calculator.
     */
    public void setVolatilityCorrectionCalculator(
            VolatilityCorrectionCalculator volatilityCorrectionCalculator )
    {
        volCorrectionCalculator.setValue( volatilityCorrectionCalculator );
    }

    /**
     * Sets the interpolator for the underlying volatility surface.
     *
     * @param interpolator
     *  new interpolator.
     */
    public void setVolatilityInterpolator(
            VolatilitySurfaceInterpolator interpolator )
    {
        setInterpolator( interpolator );
    }

    /**
     * Sets the builder this definition uses to construct
     * volatility surfaces.
     *
     * @see VolatilitySurfaceBuilder
     *
     * @param builder
     *  new builder.
     */
    public void setVolatilitySurfaceBuilder( VolatilitySurfaceBuilder builder )
    {
        volSurfaceBuilder.setValue( builder );
    }

}
