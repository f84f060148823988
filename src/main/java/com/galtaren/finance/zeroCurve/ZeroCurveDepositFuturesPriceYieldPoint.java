/*
 * A price yield point for a single deposit futures contract, carrying the contract, its settlement
 * date, a convexity adjustment and a forward rate. ZeroCurveDepositFuturesElementC sets the
 * settlement date when it creates the point.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrument;
import com.galtaren.time.IdcDate;

public interface ZeroCurveDepositFuturesPriceYieldPoint
    extends ZeroCurvePriceYieldPoint {
    public double getConvexityAdjustment();

    public DepositFuturesInstrument getDepositFuturesContract();

    public double getForwardRate();

    public IdcDate getSettlementDate();

    public void setConvexityAdjustment(double newConvexityAdjustment);

    public void setDepositFuturesContract(DepositFuturesInstrument
            newDepositFuturesContract);

    public void setSettlementDate(IdcDate newSettlementDate);
}
