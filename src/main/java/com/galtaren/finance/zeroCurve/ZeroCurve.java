/*
 * Contract for a zero-coupon curve held as market data. Its discount points are keyed by date, and
 * discount factors, wealth factors and annualized zero and forward rates are queried from it. It
 * declares a begin, add and end sequence and buildDiscountPoints for loading points.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateIndex.InterestRateIndexClassification;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.time.IdcDate;

import java.util.Iterator;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolderInterface;

public interface ZeroCurve
        extends MarketDataElement {

    public final static String ZeroCurveDefinitionHolder = "zeroCurveDefinitionHolder";

    void addDiscountPoint(IdcDate aDate,
                          double aDiscountFactor);

    void beginAddingDiscountPoints();

    void buildDiscountPoints();

    void endAddingDiscountPoints();

    /**
     * Each rate query has an overload that also takes an InterestRateUnits argument.
     */
    FixedInterestRate getAnnualizedForwardRate(IdcDate aStartDate,
                                               IdcDate anEndDate);

    FixedInterestRate getAnnualizedForwardRate(IdcDate aStartDate,
                                               IdcDate anEndDate,
                                               InterestRateUnits aRateUnits);

    FixedInterestRate getAnnualizedZeroRate(IdcDate aMaturityDate);

    FixedInterestRate getAnnualizedZeroRate(IdcDate aMaturityDate,
                                            InterestRateUnits aRateUnits);

    IdcDate getDateOfLastDiscountPoint();

    double getDiscountFactor(IdcDate aDiscountDate);

    /**
     * FlatForwardDiscountFactorInterpolatorC reads discount points through this computer rather
     * than through getDiscountPoints.
     */
    ZeroCurveDiscountFactorComputer getDiscountFactorComputer();

    DateDoubleCurvePointCollection getDiscountPoints();

    /**
     * EclipseLink indirection holders, through which points can be loaded lazily.
     */
    ValueHolderInterface getDiscountPointsHolder();

    double getEffectiveRate(IdcDate aDate);

    double getForwardDiscountFactor(IdcDate aSettlementDate,
                                    IdcDate aDeliveryDate);


    double getForwardEffectiveRate(IdcDate aStartDate,
                                   IdcDate anEndDate);

    double getForwardWealthFactor(IdcDate aSettlementDate,
                                  IdcDate aDeliveryDate);

    Instrument getInstrument();

    InterestRateIndexClassification getInterestRateIndexClassification();

    InterestRateUnits getInterestRateUnits();

    /**
     * FlatForwardDiscountFactorInterpolatorC takes its rate units from this method, not from
     * getInterestRateUnits.
     */
    InterestRateUnits getInterpolationInterestRateUnits();

    Iterator getPriceYieldPoints();

    ValueHolderInterface getPriceYieldPointsHolder();

    double getWealthFactor(IdcDate aGrowthDate);

    ZeroCurveDefinition getZeroCurveDefinition();

    void setDiscountFactorComputer(ZeroCurveDiscountFactorComputer aZeroCurveDiscountFactorComputer);

    void setDiscountPoints(DateDoubleCurvePointCollection aDateDoubleCurvePointCollection);

    void setInstrument(Instrument anInstrument);

    void setInterestRateIndexClassification(InterestRateIndexClassification anInterestRateIndexClassification);

    void setPriceYieldPoints(List aPriceYieldPoints);

    void setZeroCurveDefinition(ZeroCurveDefinition aZeroCurveDefinition);


}
