package com.galtaren.finance.volatility;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;
import com.galtaren.util.Factory;

import java.util.List;
import java.util.ListIterator;

/**
 * Static entry points delegate to the protected instance methods on the current factory, so a
 * subclass instance in current can change what gets built.
 */
public class VolatilityFactory
    extends Factory
{
    protected static VolatilityFactory current;

    static
    {
        current = new VolatilityFactory();
    }

    protected VolatilityCorrectionCalculator _newAbsoluteStrikeVolatilityCorrection()
    {
        return new AbsoluteStrikeCorrectionC();
    }

    protected VolatilityCorrectionCalculator _newDeltaCorrection()
    {
        return new DeltaCorrectionC();
    }

    /**
     * Returns a new calculator for implied volatility surfaces.
     *
     * @return a new calculator for implied volatility surfaces.
     */
    protected ImpliedVolatilitySurface _newImpliedVolatilitySurface()
    {
        return new ImpliedVolatilitySurfaceC();
    }

    /**
     * The surface type depends on the builder stored in the definition; a definition with no
     * builder set cannot produce a surface here.
     */
    protected ImpliedVolatilitySurface _newImpliedVolatilitySurface( VolatilitySurfaceDefinition volDefinition )
    {
        return volDefinition.getVolatilitySurfaceBuilder().buildVolatilitySurface( volDefinition );
    }

    protected VolatilityCorrectionCalculator _newPercentageStrikeCorrection()
    {
        return new PercentageStrikeCorrectionC();
    }

    protected VolatilityCorrectionPoint _newVolatilityCorrectionPoint()
    {
        return new VolatilityCorrectionPointC();
    }

    /**
     * Builds a point and fills all four fields before returning it, so callers never see a partly
     * set point.
     */
    protected VolatilityCorrectionPoint _newVolatilityCorrectionPoint(
        DatePeriod  tenor,
        double      strikeCorrection,
        double      volatilityCorrection,
        Entity      entity )
    {
        VolatilityCorrectionPoint   point;

        point = new VolatilityCorrectionPointC();
        point.setTenor( tenor );
        point.setStrikeCorrection( strikeCorrection );
        point.setVolatilityCorrection( volatilityCorrection );
        point.setEntity( entity );

        return point;
    }

    /**
     * Returns a new collection of volatility correction points.
     *
     * @return a new collection of volatility correction points.
     */
    protected VolatilityCorrectionPointCollection _newVolatilityCorrectionPointCollection()
    {
        return new VolatilityCorrectionPointCollectionC();
    }

    /**
     * Points are added in list order; when two points share a tenor and strike correction, the
     * later one replaces the earlier one. Every element must be a VolatilityCorrectionPoint or the
     * cast fails.
     */
    protected VolatilityCorrectionPointCollection _newVolatilityCorrectionPointCollection( List correctionPoints )
    {
        VolatilityCorrectionPointCollection pointCollection;
        ListIterator                        walker;

        pointCollection = new VolatilityCorrectionPointCollectionC();

        for ( walker = correctionPoints.listIterator(); walker.hasNext(); )
        {
            pointCollection.add( (VolatilityCorrectionPoint)walker.next() );
        }

        return pointCollection;
    }

    protected VolatilitySurfaceBuilder _newVolatilitySurfaceBuilder()
    {
        return new VolatilitySurfaceBuilderC();
    }


    /**
     * Returns a new definition for a volatility surface.
     *
     * @return
     *  a new definition for a volatility surface.
     */
    protected VolatilitySurfaceDefinition _newVolatilitySurfaceDefinition()
    {
        return new VolatilitySurfaceDefinitionC();
    }

    /**
     * Returns a new interpolator for use with a volatility surface.
     *
     * @return a new interpolator for use with a volatility surface.
     */
    protected VolatilitySurfaceInterpolator _newVolatilitySurfaceInterpolator()
    {
        return new PiecewiseLinearVolatilitySurfaceInterpolatorC();
    }

    /**
     * The tenor gets no surface definition; the two-argument form sets one.
     */
    protected VolatilityTenor _newVolatilityTenor( DatePeriod period )
    {
        VolatilityTenor volTenor = new VolatilityTenorC();
        volTenor.setDatePeriod(period);

        return volTenor;
    }

    /**
     * Returns a new volatility tenor.
     *
     * @param datePeriod tenor
     *
     * @param volDef parent surface definition
     *
     * @return a new volatility tenor, for the specified tenor and surface
     * definition.
     */
    protected VolatilityTenor _newVolatilityTenor( DatePeriod datePeriod,
                                                   VolatilitySurfaceDefinition volDef )
    {
        VolatilityTenor volTenor = new VolatilityTenorC();
        volTenor.setDatePeriod( datePeriod );
        volTenor.setVolatilitySurfaceDefinition( volDef );

        return volTenor;
    }
    /**
     * Returns a new absolute strike volatility correction calculator.
     *
     * @return a new absolute strike volatility correction calculator.
     */
    public static VolatilityCorrectionCalculator newAbsoluteStrikeVolatilityCorrection()
    {
        return current._newAbsoluteStrikeVolatilityCorrection();
    }

    /**
     * Returns a new delta volatility correction calculator.
     *
     * @return a new delta volatility correction calculator.
     */
    public static VolatilityCorrectionCalculator newDeltaCorrection()
    {
        return current._newDeltaCorrection();
    }

    /**
     * Returns a new calculator for implied volatility surfaces. This method
     * <em>should</em> return a concrete subclass of <code>ImpliedVolatilitySurface</code>.
     *
     * @return a new calculator for implied volatility surfaces.
     */
    protected static ImpliedVolatilitySurface newImpliedVolatilitySurface()
    {
        return current._newImpliedVolatilitySurface();
    }

    /**
     * Returns a new calculator for implied volatility surfaces, using the specified volatility
     * surface definition.
     *
     * @see VolatilitySurfaceDefinition#getVolatilitySurfaceBuilder()
     *
     * @return
     *  a new calculator for implied volatility surfaces.
     */
    public static ImpliedVolatilitySurface newImpliedVolatilitySurface(
            VolatilitySurfaceDefinition volDefinition )
    {
        return current._newImpliedVolatilitySurface( volDefinition );
    }

    public static VolatilityCorrectionCalculator newPercentageStrikeCorrection()
    {
        return current._newPercentageStrikeCorrection();
    }

    public static VolatilityCorrectionPoint newVolatilityCorrectionPoint()
    {
        return current._newVolatilityCorrectionPoint();
    }

    public static VolatilityCorrectionPoint newVolatilityCorrectionPoint(
            DatePeriod  tenor,
            double      strikeCorrection,
            double      volatilityCorrection,
            Entity      entity )
    {
        return current._newVolatilityCorrectionPoint(
            tenor, strikeCorrection, volatilityCorrection, entity );
    }

    /**
     * Returns a new collection of volatility correction points.
     *
     * @return a new collection of volatility correction points.
     */
    public static VolatilityCorrectionPointCollection newVolatilityCorrectionPointCollection()
    {
        return current._newVolatilityCorrectionPointCollection();
    }

    public static VolatilityCorrectionPointCollection newVolatilityCorrectionPointCollection(
            List correctionPoints )
    {
        return current._newVolatilityCorrectionPointCollection( correctionPoints );
    }


    /**
     * Returns a new volatility surface builder.
     *
     * @return
     *  a new volatility surface builder.
     */
    public static VolatilitySurfaceBuilder newVolatilitySurfaceBuilder()
    {
        return current._newVolatilitySurfaceBuilder();
    }

    /**
     * Returns a new definition for a volatility surface.
     *
     * @return
     *  a new definition for a volatility surface.
     */
    public static VolatilitySurfaceDefinition newVolatilitySurfaceDefinition()
    {
        return current._newVolatilitySurfaceDefinition();
    }

    /**
     * Returns a new interpolator for a volatility surface.
     *
     * @return a new interpolator for a volatility surface.
     */
    public static VolatilitySurfaceInterpolator newVolatilitySurfaceInterpolator()
    {
        return current._newVolatilitySurfaceInterpolator();
    }

    /**
     * Returns a new volatility tenor.
     *
     * @param period
     * @return a new volatility tenor.
     */
    public static VolatilityTenor newVolatilityTenor( DatePeriod period )
    {
        return current._newVolatilityTenor( period );
    }

    public static VolatilityTenor newVolatilityTenor(
                DatePeriod datePeriod,
                VolatilitySurfaceDefinition volDef )
    {
        return current._newVolatilityTenor( datePeriod, volDef );
    }

 	/**
	 * Returns a new volatility rate.
	 * @return VolatilityRate
	 */
	public static VolatilityRate _newVolatilityRate()
	{
		return new VolatilityRateC();
	}

	/**
	 * Returns a new volatility rate.
	 * @return VolatilityRate
	 */
	public static VolatilityRate _newVolatilityRate( DayCount dayCount, double volatility )
	{
		return new VolatilityRateC( dayCount , volatility );
	}

    /**
     * Returns a new volatility rate.
     * @return VolatilityRate
     */
    public static VolatilityRate newVolatilityRate()
    {
        // The local variable is never read; the rate is created without going through current.
        VolatilityFactory   aFactory = VolatilityFactory.current;
        return _newVolatilityRate( );
    }

    /**
     * Returns a new volatility rate.
     * @return VolatilityRate
     */
    public static VolatilityRate newVolatilityRate( DayCount dayCount, double volatility )
    {
        VolatilityFactory   aFactory = VolatilityFactory.current;
        return _newVolatilityRate( dayCount, volatility );
    }

}
