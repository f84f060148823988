/*
 * Models one deposit futures point on a zero curve: it turns the quoted futures price into a
 * forward rate and finds the settlement and maturity dates of the underlying deposit. The futures
 * contract sits in a value holder. When a contract is set, its dates take priority; otherwise the
 * settlementDate passed to setSettlementDate is used. getMaturityDate and getTenorName both start
 * from these dates, and getMaturityDate also needs the curve element to be a
 * ZeroCurveDepositFuturesElement whose definition has a deposit index.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument;
import com.galtaren.finance.interestRateIndex.InterestRateIndex;
import com.galtaren.time.IdcDate;

import java.text.SimpleDateFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * ZeroCurveDepositFuturesPriceYieldPointC implements the getForwardRate, getMaturityDate and getSettlementDate methods.
 * Dates are taken from the deposit futures contract when one is set, otherwise from the stored settlement date.
 */
public class ZeroCurveDepositFuturesPriceYieldPointC extends ZeroCurvePriceYieldPointC implements ZeroCurveDepositFuturesPriceYieldPoint {
    private ValueHolderInterface depositFuturesContractHolder;
    private double convexityAdjustment = 0.0;
    /**
     * Transient, so it is not persisted; it is read only when no contract is set.
     */
    private transient IdcDate settlementDate;

public ZeroCurveDepositFuturesPriceYieldPointC() {
    super();
    // The holder must exist before any contract get or set, because those calls go straight
    // through it.
    setDepositFuturesContractHolder(new ValueHolder());
}
public double getConvexityAdjustment() {
    return convexityAdjustment;
}
public DepositFuturesInstrument getDepositFuturesContract() {
    return (DepositFuturesInstrument)getDepositFuturesContractHolder().getValue();
}
public ValueHolderInterface getDepositFuturesContractHolder() {
    return depositFuturesContractHolder;
}
public double getForwardRate() {
    // The price-implied rate plus the adjustment, as a decimal: price 95.50 with adjustment 0.10
    // gives 0.01 * (100 - 95.50 + 0.10) = 0.046.
    return 0.01 * (100.0 - super.getPriceYield() + getConvexityAdjustment());
}
public IdcDate getMaturityDate() {

    // The cast throws ClassCastException if this point's element is not a deposit futures element.
    InterestRateIndex index = ((ZeroCurveDepositFuturesElement)getZeroCurveElement()).getDepositFuturesInstrumentDefinition().getDepositIndex();
    DepositFuturesInstrument depositFuturesInstrument = getDepositFuturesContract();
    IdcDate depositSettlementDate = null;

    if(depositFuturesInstrument == null){
        // With no contract, the stored date is used as is and may be null.
        depositSettlementDate = getSettlementDate();
    }else{
        IdcDate lastTradeDate = getDepositFuturesContract().getLastTradeDate();
        // With a contract, the deposit start is derived from the last trade date through the
        // index's settlement rule, not taken from the contract's own settlement date as in
        // getSettlementDate.
        depositSettlementDate = index.getSettlementDate(lastTradeDate);
    }

    return index.getMaturityDateForSettlementDate(depositSettlementDate);
}
public IdcDate getSettlementDate() {
    IdcDate returnDate = null;
    DepositFuturesInstrument tempFutures = getDepositFuturesContract();
    if (tempFutures != null){
        returnDate = tempFutures.getSettlementDate();
    }else{
        returnDate = settlementDate;
    }
    return returnDate;
}
public String getTenorName() {
    SimpleDateFormat df = new SimpleDateFormat("MMMyy");
    // Uppercased month abbreviation plus two-digit year, using the default locale; a March
    // settlement gives "MAR" followed by the year's last two digits.
    return df.format(getSettlementDate().asJdkDate()).toUpperCase();
}
public void setConvexityAdjustment(double aConvexityAdjustment) {
    convexityAdjustment = aConvexityAdjustment;
}
public void setDepositFuturesContract(DepositFuturesInstrument aDepositFuturesInstrument) {
    getDepositFuturesContractHolder().setValue(aDepositFuturesInstrument);
}
public void setDepositFuturesContractHolder(ValueHolderInterface valueHolder) {
    depositFuturesContractHolder = valueHolder;
}

/**
 * @param aDate The settlementDate to set.
 */
public void setSettlementDate(IdcDate aDate) {
    settlementDate = aDate;
}
}
