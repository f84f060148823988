/*
 * Describes how a volatility surface is set up: its day count, instrument classification, default
 * tenors and strike corrections, and the correction calculator, interpolator and builder it uses.
 * A surface is built by asking the definition for its builder and handing the definition back to
 * that builder.
 */
package com.galtaren.finance.volatility;

import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.marketData.MarketDataElementClassification;
import com.galtaren.finance.marketData.MarketDataElementCurveDefinition;

import java.util.List;

public interface VolatilitySurfaceDefinition
    extends MarketDataElementCurveDefinition
{
    DayCount
    getDayCount();

    MarketDataElementClassification
    getInstrumentMarketDataElementClassification();

    /**
     * Elements are read as Double values; the surface builder seeds one correction point for each
     * tenor and strike correction pair.
     */
    List
    getDefaultStrikeCorrections();

    List
    getDefaultTenors();

    VolatilityCorrectionCalculator
    getVolatilityCorrectionCalculator();

    VolatilitySurfaceInterpolator
    getVolatilityInterpolator();

    VolatilitySurfaceBuilder
    getVolatilitySurfaceBuilder();

    void
    setDayCount( DayCount dayCount );

    void
    setInstrumentMarketDataElementClassification( MarketDataElementClassification classification );

    void
    setDefaultStrikeCorrections( List strikeCorrections );

    /**
     * The implementing class links each given tenor back to this definition as it stores it.
     */
    void
    setDefaultTenors( List tenors );

    void setVolatilityCorrectionCalculator(
            VolatilityCorrectionCalculator calculator );

    void setVolatilityInterpolator(
            VolatilitySurfaceInterpolator interpolator );

    void setVolatilitySurfaceBuilder(
            VolatilitySurfaceBuilder builder );
}
