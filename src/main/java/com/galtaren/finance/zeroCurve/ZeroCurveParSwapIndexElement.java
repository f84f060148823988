/*
 * Curve element backed by a par swap index, adding the swap's cash-flow dates measured from a
 * curve base date.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.time.IdcDate;

import java.util.List;

public interface ZeroCurveParSwapIndexElement extends ZeroCurveElement {
    List getCashFlowDates(IdcDate idcDate);

    ParSwapIndex getParSwapIndex();

    void setParSwapIndex(ParSwapIndex parSwapIndex);
}
