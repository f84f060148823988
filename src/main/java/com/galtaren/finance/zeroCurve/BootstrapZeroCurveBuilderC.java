package com.galtaren.finance.zeroCurve;

import com.galtaren.exception.IncompletePricingDataException;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.curve.DateDoubleCurvePointCollection;
import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Algorithm for building discount points for a ZeroCurve using the bootstrapping
 * method.
 *
 * @see ZeroCurve
 *
 */
public class BootstrapZeroCurveBuilderC extends ZeroCurveBuilderC implements ZeroCurveBuilder {
	
	
    /*constant for par-parttial yield */
    protected final static int PAR_PARTYIELD = 1;
    /*constant for non-par-parttial yield */
    protected final static int NONPAR_PARTYIELD = 2;
    
    protected final static double NRTolerance = 1.0e-9 ;
    protected final static int NR_NumOfInteration = 400;
    
    /**
     * Field to hold the discount factor methodology
     */
    protected transient int discountFactorMethodology;
    
    /**
     * Indicates whether logging of debug messages is enabled or not.
     */
    private static final boolean DEBUG = true;
    
    
    /**
     * Method to specify partial yield. Since we do not have partial yield from CTM,
     * user can choose to set it to non-par-partial yield so it will be recalculated
     * from current set of discount factor, otherwise we use par-partial yield.
     * By default, par-partial yield is chosen. This method can be overwritten in order to get
     * non-par-partial yield.
     * @param aParSwapIndex
     * @return  part yield method
     */
    protected int getPartYieldMethod(ParSwapIndex aParSwapIndex) {
        return PAR_PARTYIELD;
    }
    
    
    /**
     * Get a chronologically sorted set of uncovered cash flow dates for the given long swap
     * @param aParSwap Specific ParSwapIndex
     * @param baseDate  settlement date for the zeroCurveElement which a long swap belongs to.
     * @return a list of chonologically sorted IdcDates which are the cash flows dates after baseDate and up to the end of swap
     */
    protected List getCashFlowDates(ParSwapIndex aParSwap, IdcDate baseDate) {
        // The list returned by the payment date rule is modified in place, so that rule must hand
        // back a mutable list.
        List listOfDates = null;
        int i;
        BusinessCalendar paymentCalendar = aParSwap.getPaymentCalendar();
        BusinessCalendar settlementCalendar = aParSwap.getSettlementCalendar();
        IdcDate beginDate = settlementCalendar.settlementDateFor(baseDate);
        IdcDate endDate = paymentCalendar.settlementDateFor(beginDate.addDatePeriod(aParSwap.getMaturityTerm()));
        listOfDates = aParSwap.getPaymentDateRule().exclusiveDatesBetween(beginDate,endDate);
        // Each schedule date is rolled onto a payment business day before use, so later
        // comparisons against curve dates see the dates the swap actually pays on.
        for(i=0;i<listOfDates.size();i++){ //give a snap shot here, it's better be a method in PaymentDateRule
            IdcDate rolledDate = paymentCalendar.settlementDateFor((IdcDate) listOfDates.get(i));
            listOfDates.set(i,rolledDate);
        }
        // With no schedule date strictly between begin and end, the list holds only maturity.
        IdcDate lastDate = listOfDates.isEmpty() ? null : (IdcDate) listOfDates.get(i-1);
        // The rolled maturity is appended only when it differs from the last rolled date, so
        // maturity is never listed twice.
        if (lastDate == null || lastDate.asDays() != endDate.asDays()) listOfDates.add(endDate);
        return listOfDates;
    }
    
    /**
     * Calculate discount factor for a single  ZeroCurveElement deposit represented by
     * ZeroCurveDepositIndexElement.
     * @param  anElement deposit quote
     * @param  aZeroCurve  ZeroCurve under building
     */
    protected void addDiscountPointsToZeroCurve(ZeroCurveDepositIndexElement anElement, double aYield, ZeroCurve aZeroCurve) {
        DepositIndex anIndex = anElement.getDepositIndex();
        InterestRateUnits irUnit = anIndex.getInterestRateUnits();
        IdcDate quoteDate = anElement.getQuoteDate(aZeroCurve.getEffectiveDate());
        IdcDate settlementDate = anIndex.getSettlementDate(quoteDate);
        IdcDate maturityDate = anElement.getMaturityDate(quoteDate);
        
        double discountFactor = 1;
        double discountFactorAtSettlementDate = 1.0; // including settlement lag if needed
        IdcDate lastDateOnTheCurve =  aZeroCurve.getDiscountPoints().getLastDate();
        
        // A deposit cannot settle before the curve starts, so settlement is clamped to the
        // effective date to keep all discounting on the curve.
        if(settlementDate.isEarlierThan(aZeroCurve.getEffectiveDate())){
            settlementDate =  aZeroCurve.getEffectiveDate();
        }
        
        // When settlement is already on the curve, the deposit discount factor is chained from the
        // curve factor at settlement. For example, 0.999 at settlement times 0.99 for the deposit
        // period gives 0.98901 at maturity.
        if(settlementDate.asDays() <= lastDateOnTheCurve.asDays()) { // can use previous points on discint point collection
            discountFactorAtSettlementDate = aZeroCurve.getDiscountFactor(settlementDate);
            discountFactor = discountFactorAtSettlementDate * irUnit.discountFactorFromAnnualizedRate(aYield,settlementDate,maturityDate);
        } else { // no discount point at or before settlementDate
            InterestRateUnits zcUnit = aZeroCurve.getInterpolationInterestRateUnits();
            double fracOfDepositPeriod = irUnit.getDayCount().fractionOfYear(settlementDate,maturityDate);
            double fracOfDepositPeriodZC = zcUnit.getDayCount().fractionOfYear(settlementDate,maturityDate);
            double flatForward =  zcUnit.annualizedRateFromDiscountFactor(irUnit.discountFactorFromAnnualizedRate(aYield,fracOfDepositPeriod),fracOfDepositPeriodZC);
            double fracOfLastToMaturity =  zcUnit.getDayCount().fractionOfYear(lastDateOnTheCurve,maturityDate);
            discountFactor = zcUnit.discountFactorFromAnnualizedRate(flatForward,fracOfLastToMaturity) * aZeroCurve.getDiscountFactor(lastDateOnTheCurve);
        }
        // Discount points must be added in increasing date order, because later elements read
        // getLastDate() to decide what is already covered.
        aZeroCurve.addDiscountPoint(maturityDate,discountFactor);
        
    }
    
    /**
     * Calculate discount factor for a single  ZeroCurveElement swap represented by
     * ZeroCurveParSwapIndexElement.
     * @param  anElement parSwap quote
     * @param  aZeroCurve  ZeroCurve under building
     */
    protected void addDiscountPointsToZeroCurve(ZeroCurveParSwapIndexElement anElement, double aYield, ZeroCurve aZeroCurve) {
        ParSwapIndex aParSwap = anElement.getParSwapIndex();
        InterestRateUnits irUnit = aParSwap.getInterestRateUnits();
        IdcDate quoteDate = anElement.getQuoteDate(aZeroCurve.getEffectiveDate());
        IdcDate settlementDate = aParSwap.getSettlementCalendar().settlementDateFor(quoteDate);
        // The cash flow schedule is built from the quote date; the swap's own settlement date is
        // used only as the start of the first accrual period.
        List cashflowDates = getCashFlowDates(aParSwap,quoteDate);
        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountPoints();
        IdcDate date;
        ArrayList cashFlowDatesCovered = new ArrayList();
        ArrayList cashFlowDatesUnCovered = new ArrayList();
        
        int i=0;
        // Flows on or before the current curve end can be valued from existing points; the rest
        // must be solved for. The split depends on elements being processed in maturity order.
        for(i=0;i < cashflowDates.size();i++){
            date = (IdcDate) cashflowDates.get(i);
            if( date.asDays() <= discountPoints.getLastDate().asDays()){
                cashFlowDatesCovered.add(date);
            }else {
                cashFlowDatesUnCovered.add(date);
            }
        }
        // A methodology value other than the two known constants adds no points for the swap.
        switch ( getDiscountFactorMethodology()){
            case INTERPOLATED_YIELD:
                discountUsingInterpolatedYield(irUnit,aYield,getPartYieldMethod(aParSwap),settlementDate, cashFlowDatesCovered, cashFlowDatesUnCovered,aZeroCurve);
                break;
            case FORWARD_ITERATIVE:
                discountUsingForwardIterative(irUnit,aYield,getPartYieldMethod(aParSwap),settlementDate, cashFlowDatesCovered, cashFlowDatesUnCovered,aZeroCurve);
                break;
        }
    }
    
    /**
     * Main method of populating discount points for a single ZeroCurveElement
     */
    protected void addDiscountPointsToZeroCurve(ZeroCurveElement anElement, double aYield, ZeroCurve aZeroCurve) {
        // Elements of any other type are silently skipped and add no discount point.
        if(anElement instanceof ZeroCurveDepositIndexElement) {
            this.addDiscountPointsToZeroCurve((ZeroCurveDepositIndexElement) anElement, aYield, aZeroCurve );
        } else if (anElement instanceof ZeroCurveParSwapIndexElement) {
            this.addDiscountPointsToZeroCurve((ZeroCurveParSwapIndexElement) anElement, aYield, aZeroCurve );
        }
    }
    
    /**
     * Calculate discount factor from futures price yield point. The realtive element is futures, we then find its corresponding
     * underlying index which is deposit.
     * @param aYieldPoint futuresPriceYieldPoint
     * @param aZeroCurve ZeroCurve under construction
     */
    protected void addDiscountPointsToZeroCurve(ZeroCurveDepositFuturesPriceYieldPoint aYieldPoint, ZeroCurve aZeroCurve) {
        DepositFuturesInstrument aFuture = aYieldPoint.getDepositFuturesContract();
        DepositIndex anIndex = aFuture.getDepositIndex();
        InterestRateUnits irUnit = anIndex.getInterestRateUnits();
        //@todo is this caculation correct?
        IdcDate settlementDate = anIndex.getSettlementDate(aFuture.getLastTradeDate());
        IdcDate maturityDate = aYieldPoint.getMaturityDate();
        double forwardRate = aYieldPoint.getForwardRate();
        double discountFactorAtSettlementDate = 1.0; // including settlement lag if needed
        double discountFactor = 1.0;
        IdcDate lastDateOnTheCurve =  aZeroCurve.getDiscountPoints().getLastDate();
        
        // This follows the same chaining and flat-forward rules as the deposit case, but uses the
        // futures forward rate instead of a quoted yield.
        if(settlementDate.asDays() <= lastDateOnTheCurve.asDays()) { //  can use previous points on discint point collection
            discountFactorAtSettlementDate = aZeroCurve.getDiscountFactor(settlementDate);
            discountFactor = discountFactorAtSettlementDate * irUnit.discountFactorFromAnnualizedRate(forwardRate,settlementDate,maturityDate);
        } else { // no discount point at or before settlementDate
            InterestRateUnits zcUnit = aZeroCurve.getInterpolationInterestRateUnits();
            double fracOfSettlementToMaturityZC = zcUnit.getDayCount().fractionOfYear(settlementDate,maturityDate);
            double fracOfSettlementToMaturity = irUnit.getDayCount().fractionOfYear(settlementDate,maturityDate);
            //@todo is there an assumption that we calculate back to first date on curve?
            double flatForward =  zcUnit.annualizedRateFromDiscountFactor(irUnit.discountFactorFromAnnualizedRate(forwardRate,fracOfSettlementToMaturity),fracOfSettlementToMaturityZC);
            double fracOfLastToMaturity =  zcUnit.getDayCount().fractionOfYear(lastDateOnTheCurve,maturityDate);
            discountFactor = zcUnit.discountFactorFromAnnualizedRate(flatForward,fracOfLastToMaturity) * aZeroCurve.getDiscountFactor(lastDateOnTheCurve);
        }
        aZeroCurve.addDiscountPoint(maturityDate,discountFactor);
    }
    
    /**
     * Main method of populating discount points for a single ZeroCurvePriceYieldPoint
     */
    protected void addDiscountPointsToZeroCurve(ZeroCurvePriceYieldPoint aYieldPoint, ZeroCurve aZeroCurve) {
        if( aYieldPoint instanceof ZeroCurveDepositFuturesPriceYieldPoint) {
            this.addDiscountPointsToZeroCurve((ZeroCurveDepositFuturesPriceYieldPoint) aYieldPoint, aZeroCurve);
        } else { 
        	addDiscountPointsToZeroCurve(aYieldPoint.getZeroCurveElement(), aYieldPoint.getYield(), aZeroCurve);
        }    
    }
    
    
    /**
     * Populate the zero curve with a set of discount factors.
     * Discount points on the curve is the existing set of selected ZeroCurvePriceYiledPoint. Each element
     * is an quoted element used to re-cover relative discount points on the curve.
     * @param aZeroCurve    yield curve building
     */
    public void buildDiscountPoints (ZeroCurve aZeroCurve){
        
        Iterator selectedPriceYieldPoints = aZeroCurve.getPriceYieldPoints();
        // The curve is seeded with a discount factor of 1.0 at the effective date, so every later
        // element has a last date and factor to chain from.
        aZeroCurve.beginAddingDiscountPoints();
        double discountFactorAtBeginning = 1.0;
        ZeroCurvePriceYieldPoint aPPPoint;
        IdcDate effectiveDate = aZeroCurve.getEffectiveDate();
        aZeroCurve.addDiscountPoint(effectiveDate,discountFactorAtBeginning);
        
        
        // Points are processed in iterator order; each one extends the curve that the next one
        // reads, so that order must be chronological.
        while (selectedPriceYieldPoints.hasNext()){
            aPPPoint =(ZeroCurvePriceYieldPoint) selectedPriceYieldPoints.next();
            this.addDiscountPointsToZeroCurve(aPPPoint, aZeroCurve);
        }//loop
        
        aZeroCurve.endAddingDiscountPoints();
    }//end of method buildDiscountPoints
    
    /**
     * Calculate discount factor for swap by iterating forward rate method.
     * For the description of the calculation procedure, refer to
     * documnetation of Derivative Analytics.
     * @param swapIrUnit     intereset rate unit of the swap be discounting
     * @param parRate        swap par rate
     * @param aPartYieldMethod partial yield method
     * @param settlementDate settlementDate(lag included) of the swap-todo including lag
     * @param datesCovered   dates on zerocurve which cover part of cash flow of the swap
     * @param datesUnCovered dates on zerocurve which can not cover cash flow of the swap
     * @aZeroCurve           target curve being constructed.
     */
    protected void discountUsingForwardIterative(InterestRateUnits swapIrUnit,
    double parRate,
    int aPartYieldMethod,
    IdcDate settlementDate, ArrayList datesCovered,
    ArrayList datesUnCovered,
    ZeroCurve aZeroCurve){
        // If the curve already covers every flow, nothing needs solving.
        if(datesUnCovered.size() == 0) return;
        double   df,f,fract;
        int i=0;
        IdcDate lastKnownRateDate,date;
        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountPoints();
        IdcDate firstUncoveredDate = (IdcDate) datesUnCovered.get(0);
        double fixedLegKnownValue = calcFixedLegKnownValue(swapIrUnit,settlementDate,parRate,datesCovered,aZeroCurve);
        double floatingLegKnownValue = aZeroCurve.getDiscountFactor(settlementDate);
        // With no covered flow, the first uncovered period starts at settlement.
        IdcDate lastCoveredPaymentDate = datesCovered.isEmpty() ? settlementDate : (IdcDate)datesCovered.get(datesCovered.size()-1);
        // Newton-Raphson solves for a single flat forward rate that makes the swap price at par,
        // given the value of the flows already covered.
        f = NRSolveFlatForwardRate(swapIrUnit,parRate,fixedLegKnownValue,floatingLegKnownValue,lastCoveredPaymentDate,datesUnCovered,aZeroCurve);
        InterestRateUnits zcUnit = aZeroCurve.getInterpolationInterestRateUnits();
        lastKnownRateDate = discountPoints.getLastDate();
        double lastDiscountFactor = aZeroCurve.getDiscountFactor(lastKnownRateDate);
        
        // Uncovered dates are discounted step by step at the solved rate, each from the previous
        // one, so the new curve segment is a flat forward.
        for(i=0;i<datesUnCovered.size();i++){
            date = (IdcDate) datesUnCovered.get(i);
            fract = zcUnit.getDayCount().fractionOfYear(lastKnownRateDate,date);
            df = lastDiscountFactor * zcUnit.discountFactorFromAnnualizedRate(f,fract);
            aZeroCurve.addDiscountPoint(date,df);
            lastKnownRateDate = date;
            lastDiscountFactor = df;
        }
    }
    
    /**
     * Calculate discount factor for swap by interpolated yield method.
     * For the description of the calculation procedure, refer to documnetation of Derivative Analytics.
     * @param swapIrUnit     intereset rate unit of the swap be discounting
     * @param parRate        swap par rate
     * @param aPartYieldMethod partial yield method
     * @param settlementDate settlementDate(lag included) of the swap-todo including lag
     * @param datesCovered   dates on zerocurve which cover part of cash flow of the swap
     * @param datesUnCovered dates on zerocurve which can not cover cash flow of the swap
     * @aZeroCurve           target curve being constructed.
     */
    protected void discountUsingInterpolatedYield(InterestRateUnits swapIrUnit,
    double aYield,
    int aPartYieldMethod,
    IdcDate settlementDate,
    List datesCovered,
    List datesUnCovered,
    ZeroCurve aZeroCurve){
        // If the curve already covers every flow, nothing needs solving.
        if(datesUnCovered.size() == 0) return;
        double periodFrac = 0.0;
        double sumOfFracDisc = 0.0;
        
        double discountFactorAtSettlementDate = aZeroCurve.getDiscountFactor(settlementDate);
        // With no covered date the annuity stays 0.
        double[] discountFactors = new double[datesCovered.size()];
        //@todo Day count may be different
        if (!datesCovered.isEmpty()) {
            discountFactors[0] =  aZeroCurve.getDiscountFactor((IdcDate)datesCovered.get(0));
            periodFrac =  swapIrUnit.getDayCount().fractionOfYear(settlementDate,(IdcDate)datesCovered.get(0));
            sumOfFracDisc = discountFactors[0] * periodFrac;
        }
        for(int i = 1; i < datesCovered.size(); i++){
            discountFactors[i] = aZeroCurve.getDiscountFactor((IdcDate)datesCovered.get(i));
            periodFrac =  swapIrUnit.getDayCount().fractionOfYear((IdcDate)datesCovered.get(i-1),(IdcDate)datesCovered.get(i));
            sumOfFracDisc = sumOfFracDisc + discountFactors[i] * periodFrac;
        }//for
        double partYield = 0.0;
        double yearFracToNow = 0.0;
        double yield  =0.0;
        // Only the par method sets partYield; any other method leaves it at 0, so the interpolated
        // yields start from zero.
        switch (aPartYieldMethod)  {
            case PAR_PARTYIELD:
                // This is the par rate implied by the covered flows: the settlement factor minus
                // the last covered factor, divided by the annuity. With none covered, the quoted
                // yield is taken.
                partYield = discountFactors.length == 0 ? aYield : (discountFactorAtSettlementDate -
                discountFactors[discountFactors.length-1])/sumOfFracDisc;
                break;
            default:
                break;
        }
        // With no covered flow, the first uncovered period starts at settlement.
        IdcDate lastDateCovered = datesCovered.isEmpty() ? settlementDate : (IdcDate) datesCovered.get(datesCovered.size() -1);
        double sumOfPeriod = swapIrUnit.getDayCount().fractionOfYear(lastDateCovered, (IdcDate) datesUnCovered.get(datesUnCovered.size() - 1));
        double[] newDiscountFactors = new double[datesUnCovered.size()];
        
        for (int i =0; i < newDiscountFactors.length; i++){
            yearFracToNow = swapIrUnit.getDayCount().fractionOfYear(lastDateCovered, (IdcDate) datesUnCovered.get(i));
            // The yield is interpolated linearly in time from partYield at the last covered date
            // to the quoted yield at maturity. For example, at mid-period with partYield 0.04 and
            // yield 0.05 it gives 0.045.
            yield = (partYield * (sumOfPeriod - yearFracToNow)  + aYield * yearFracToNow) / sumOfPeriod;
            if(i == 0)
                periodFrac =  swapIrUnit.getDayCount().fractionOfYear(lastDateCovered,(IdcDate)datesUnCovered.get(0));
            else periodFrac =  swapIrUnit.getDayCount().fractionOfYear((IdcDate)datesUnCovered.get(i-1), (IdcDate) datesUnCovered.get(i));
            // This solves the par condition for the new factor: settlement factor = yield *
            // (annuity + factor * period) + factor.
            newDiscountFactors[i] = (discountFactorAtSettlementDate - yield * sumOfFracDisc) / (1 + yield *periodFrac);
            // The annuity is extended with each new factor, so the next date depends on every one
            // before it.
            sumOfFracDisc = sumOfFracDisc +  newDiscountFactors[i] * periodFrac;
            IdcDate  date = (IdcDate) datesUnCovered.get(i);
            aZeroCurve.addDiscountPoint(date,newDiscountFactors[i]);
        }//for
        
    }//method
    
    
    public static final int INTERPOLATED_YIELD = 1;
    public static final int FORWARD_ITERATIVE = 2;
    
    
    public BootstrapZeroCurveBuilderC() {
		setDiscountFactorMethodology(FORWARD_ITERATIVE);
	}
    
    /**
     *  Get the discountFactor methodology.
     * @return The discountFactorMethodology.
     */
    protected int getDiscountFactorMethodology() {
        return discountFactorMethodology;
    }
    
    /**
     * Set the discountFactor methodology for the zeroCurve.
     * @param aMethdology an int representing the methdology
     */
    protected void setDiscountFactorMethodology(int aMethdology) {
        discountFactorMethodology = aMethdology;
    }
    
    
    protected double calcFixedLegKnownValue(InterestRateUnits swapIrcUnit,IdcDate swapSettlementDate,
    double parRate, ArrayList cashFlowDatesCovered, ZeroCurve aZeroCurve){
        double fixedLegKnownValue = 0;
        double fract;
        IdcDate date,lastDate;
        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountPoints();
        lastDate = swapSettlementDate;
        //fixed leg
        for(int i=0; i<cashFlowDatesCovered.size(); i++){
            date =  (IdcDate)cashFlowDatesCovered.get(i);
            fract = swapIrcUnit.getDayCount().fractionOfYear(lastDate,date);
            fixedLegKnownValue = fixedLegKnownValue + aZeroCurve.getDiscountFactor(date)*fract;
            lastDate = date;
        }//for
        fixedLegKnownValue = parRate * fixedLegKnownValue;
        return fixedLegKnownValue;
    }//method
    
    protected double NRSolveFlatForwardRate(InterestRateUnits swapUnits,double parRate,
    double fixedLegKnownValue,
    double floatingLegKnownValue,
    IdcDate lastCoveredPaymentDate,
    ArrayList cashFlowDatesUnCovered,
    ZeroCurve aZeroCurve) {
        double f,derivative,residule;
        int i;
        
        f = parRate;
        derivative = 1;
        residule = calcNRResidule(swapUnits,f,parRate,fixedLegKnownValue,floatingLegKnownValue,lastCoveredPaymentDate,cashFlowDatesUnCovered,aZeroCurve);
        
        // Iteration continues until both the residual and the last Newton step are within 1e-9, or
        // until 400 iterations. The starting derivative of 1 makes the first check test the
        // residual alone.
        for(i=0;(i<NR_NumOfInteration)&&((Math.abs(residule) > NRTolerance) || (Math.abs(residule / derivative) > NRTolerance)); i++){
            derivative = calcNRDerivatitive(swapUnits,f,parRate,lastCoveredPaymentDate,cashFlowDatesUnCovered,aZeroCurve);
            f = f - residule/derivative;
            residule = calcNRResidule(swapUnits,f,parRate,fixedLegKnownValue,floatingLegKnownValue,lastCoveredPaymentDate,cashFlowDatesUnCovered,aZeroCurve);
        }//loop
        // Reaching the limit without converging is treated as bad input data.
        if(i==NR_NumOfInteration)
            throw new IncompletePricingDataException("Equation solver does not converge, please check data");
        return f;
    }
    
    protected double calcNRDerivatitive(InterestRateUnits swapUnits,double projectedFlatForward,double parRate,
    IdcDate lastCoveredPaymentDate,ArrayList cashFlowDatesUnCovered, ZeroCurve aZeroCurve){
        double fract,value,fractForPeriod;
        int i;
        IdcDate currentDate,lastDate;
        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountPoints();
        IdcDate lastKnownRateDate = discountPoints.getLastDate();
        double lastDiscountFactor = aZeroCurve.getDiscountFactor(lastKnownRateDate);
        
        
        InterestRateUnits zcUnit = aZeroCurve.getInterpolationInterestRateUnits();
        IdcDate swapMaturityDate = (IdcDate) cashFlowDatesUnCovered.get(cashFlowDatesUnCovered.size()-1);
        fract = zcUnit.getDayCount().fractionOfYear(lastKnownRateDate,swapMaturityDate);
        // The derivative terms fract*DF come from the derivative of a continuously compounded
        // factor taken without its sign; this matches the residual only under that compounding
        // convention.
        value = fract*zcUnit.discountFactorFromAnnualizedRate(projectedFlatForward,fract);
        
        lastDate = lastKnownRateDate;
        for(i=0;i<cashFlowDatesUnCovered.size();i++){
            currentDate = (IdcDate)cashFlowDatesUnCovered.get(i);
            fractForPeriod = swapUnits.getDayCount().fractionOfYear(lastDate,currentDate);
            fract = zcUnit.getDayCount().fractionOfYear(lastKnownRateDate,currentDate);
            value = value + fractForPeriod*fract*zcUnit.discountFactorFromAnnualizedRate(projectedFlatForward,fract);
            lastDate = currentDate;
        }
        return value;
    }
    
    
    
    protected double calcNRResidule(InterestRateUnits swapUnits,double projectedFlatForward,double parRate,
    double fixedLegKnownValue,
    double floatingLegKnownValue,
    IdcDate lastCoveredPaymentDate,
    ArrayList cashFlowDatesUnCovered,
    ZeroCurve aZeroCurve){
        double float_leg_value,fixectLeg_value_two,fract,fractForPeriod,fixedLeg_value;
        int i;
        IdcDate currentDate,lastDate;
        
        DateDoubleCurvePointCollection discountPoints = aZeroCurve.getDiscountPoints();
        IdcDate lastKnownRateDate = discountPoints.getLastDate();
        
        InterestRateUnits zcUnit = aZeroCurve.getInterpolationInterestRateUnits();
        IdcDate swapMaturityDate = (IdcDate) cashFlowDatesUnCovered.get(cashFlowDatesUnCovered.size()-1);
        fract = zcUnit.getDayCount().fractionOfYear(lastKnownRateDate,swapMaturityDate);
        // This is the projected discount factor at swap maturity; the floating leg is valued as
        // the settlement factor minus that maturity factor.
        float_leg_value = aZeroCurve.getDiscountFactor(lastKnownRateDate)*zcUnit.discountFactorFromAnnualizedRate(projectedFlatForward,fract);
        
        lastDate = lastCoveredPaymentDate;
        fixectLeg_value_two = 0;
        for(i=0;i<cashFlowDatesUnCovered.size();i++){
            currentDate =  (IdcDate)cashFlowDatesUnCovered.get(i);
            fractForPeriod = swapUnits.getDayCount().fractionOfYear(lastDate,currentDate);
            fract = zcUnit.getDayCount().fractionOfYear(lastKnownRateDate,currentDate);
            fixectLeg_value_two = fixectLeg_value_two + fractForPeriod*zcUnit.discountFactorFromAnnualizedRate(projectedFlatForward,fract);
            lastDate = currentDate;
        }//for
        // The uncovered flows are scaled by the factor at the last curve date, because the flat
        // forward is applied from that date.
        fixectLeg_value_two = aZeroCurve.getDiscountFactor(lastKnownRateDate)*fixectLeg_value_two*parRate;
        fixedLeg_value = fixedLegKnownValue + fixectLeg_value_two;
        float_leg_value = floatingLegKnownValue - float_leg_value;
        // The residual is zero when the floating leg equals the fixed leg, which means the swap is
        // at par.
        return float_leg_value - fixedLeg_value;
    }//method
}//class
