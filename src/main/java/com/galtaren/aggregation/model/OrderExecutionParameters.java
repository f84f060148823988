package com.galtaren.aggregation.model;

import com.galtaren.persistence.Entity;
import com.galtaren.taker.TakerOrganizationFunction;

/**
 * Defines the order execution parameters specific a Taker
 */
public interface OrderExecutionParameters extends Entity {


    /**
     * Default used to initialise timeInForce in the implementation.
     */
    public static final int DEFAULT_TIME_IN_FORCE = 100;

    /**
     * @return the {@link TakerOrganizationFunction} applicable for the Taker.
     */
    public TakerOrganizationFunction getTakerOrganizationFunction();

    public void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction);

    /**
     * @return Defined Time In Force (TIF)
     */
    public long getTimeInForce();

    /**
     * A new entity starts from DEFAULT_TIME_IN_FORCE until this is set.
     */
    public void setTimeInForce(long timeInForce);

    /**
     * @return whether the trade should be netted on completion of the Order
     */
    public boolean isNetTradeOnOrderCompletion();

    /**
     * All boolean flags here default to false.
     */
    public void setNetTradeOnOrderCompletion(boolean netTradeOnOrderCompletion);

    /**
     * @return whether IOC and FOK Orders should be changed to Good Till Date (GTD) type
     */
    public boolean isChangeIOCFOKOrdersToGTD();

    public void setChangeIOCFOKOrdersToGTD(boolean changeIOCFOKOrdersToGTD);

    /**
     * @return whether fills should be shown before netting
     */
    public boolean isShowFillsBeforeNetting();

    public void setShowFillsBeforeNetting(boolean showFillsBeforeNetting);


}
