/*
 * A zero curve element for a strip of deposit futures: which futures instrument definition to use,
 * how many contracts to take, and how many leading contracts to skip first.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.depositFuturesInstrument.DepositFuturesInstrumentDefinition;

public interface ZeroCurveDepositFuturesElement
    extends ZeroCurveElement {
    public DepositFuturesInstrumentDefinition getDepositFuturesInstrumentDefinition();

    public int getNumberOfFutures();

    public int getSkipNumberOfFutures();

    public void setDepositFuturesInstrumentDefinition(
            DepositFuturesInstrumentDefinition newFuturesDefinition);

    public void setNumberOfFutures(int newNumberOfFutures);

    public void setSkipNumberOfFutures(int newSkipNumberOfFutures);
}
