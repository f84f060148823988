package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;

import java.util.Iterator;
import java.util.List;

public class VolatilitySurfaceBuilderC
    extends CalculatorC
    implements VolatilitySurfaceBuilder
{
    public ImpliedVolatilitySurface buildVolatilitySurface( VolatilitySurfaceDefinition surfaceDef )
    {
        ImpliedVolatilitySurface    volSurface;

        // The surface comes from the overridable factory method, and its only setup here is
        // attaching the definition; the data is filled in by the initialize methods.
        volSurface = newImpliedVolatilitySurface();
        volSurface.setVolatilitySurfaceDefinition( surfaceDef );

        return volSurface;
    }

    /**
     * Fills the specified volatility surface with default tenors specified
     * in the surface definition.
     *
     * @param volSurface
     *  volatility surface to initialize
     *
     * @param surfaceDef
     *  specifies the tenors to be used to initialize the surface.
     */
    public void initializeAtTheMoneyVolatilityData(
        ImpliedVolatilitySurface volSurface,
        VolatilitySurfaceDefinition surfaceDef )
    {
        DatePeriodDoubleCurvePoint  atmPoint;

        // Adds one at-the-money point per default tenor. Each value is NaN, meaning not yet known,
        // and the surface itself is passed in as the point's owner.
        for ( Iterator walker = surfaceDef.getDefaultTenors().iterator(); walker.hasNext(); )
        {
            VolatilityTenor     tenor;

            tenor = (VolatilityTenor)walker.next();

            atmPoint = CurveFactory.newDatePeriodDoubleCurvePoint(
                tenor.getDatePeriod(),
                Double.NaN,
                volSurface );
            volSurface.add( atmPoint );
        }
    }

    /**
     * Fills the specified volatility surface with correction points for each
     * default tenor and default strike correction in the surface definition.
     *
     * @param volSurface
     *  volatility surface to initialize
     *
     * @param surfaceDef
     *  specifies the tenors and strike corrections to be used to initialize the surface.
     */
    public void initializeVolatilityCorrectionData(
        ImpliedVolatilitySurface volSurface,
        VolatilitySurfaceDefinition surfaceDef )
    {
        List                            corrections;
        List                            tenors;
        VolatilityCorrectionPoint       correction;

        tenors      = surfaceDef.getDefaultTenors();
        corrections = surfaceDef.getDefaultStrikeCorrections();

        // Adds one point for every tenor and strike pair, for example 3 tenors and 4 corrections
        // give 12 points. The volatility correction starts as NaN. Every strike correction entry
        // must be a Double.
        for ( int i = 0; i < tenors.size(); i++ )
        {
            for ( int j = 0; j < corrections.size(); j++ )
            {
                VolatilityTenor tenor;
                Double          correctionValue;

                tenor = (VolatilityTenor)tenors.get( i );
                correctionValue = (Double)corrections.get( j );

                correction = VolatilityFactory.newVolatilityCorrectionPoint(
                    tenor.getDatePeriod(),
                    correctionValue.doubleValue(),
                    Double.NaN,
                    volSurface );

                volSurface.add( correction );
            }
        }
    }

    protected ImpliedVolatilitySurface newImpliedVolatilitySurface()
    {
        return VolatilityFactory.newImpliedVolatilitySurface();
    }
}
