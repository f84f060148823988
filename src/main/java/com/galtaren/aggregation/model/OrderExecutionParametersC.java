/*
 * Persistable entity holding a taker's order execution settings: a time in force, three boolean
 * switches about netting and order type conversion, and a lazily held link to the taker
 * organization function. Every accessor just reads or writes its field or value holder, with no
 * validation.
 */
package com.galtaren.aggregation.model;

import com.galtaren.persistence.EntityC;
import com.galtaren.taker.TakerOrganizationFunction;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Defines the order execution parameters specific a Taker
 */
public class OrderExecutionParametersC extends EntityC implements OrderExecutionParameters {


    /**
     * Starts at the interface default of 100; the unit is not fixed here.
     */
    private long timeInForce = DEFAULT_TIME_IN_FORCE;
    /**
     * The three switches start false until set.
     */
    private boolean isNetTradeOnOrderCompletion;
    private boolean isChangeIOCFOKOrdersToGTD;
    private boolean isShowFillsBeforeNetting;
    /**
     * An empty value holder, so getTakerOrganizationFunction returns null until a function is set.
     */
    private ValueHolderInterface takerOrganizationFunction = new ValueHolder();

    public void initTransients() {
        super.initTransients();
    }

    public void resetTransients() {
        super.resetTransients();
    }

    public TakerOrganizationFunction getTakerOrganizationFunction() {
        return (TakerOrganizationFunction) takerOrganizationFunction.getValue();
    }

    public void setTakerOrganizationFunction(TakerOrganizationFunction takerOrganizationFunction) {
        this.takerOrganizationFunction.setValue(takerOrganizationFunction);
    }

    public long getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(long timeInForce) {
        this.timeInForce = timeInForce;
    }

    public boolean isNetTradeOnOrderCompletion() {
        return isNetTradeOnOrderCompletion;
    }

    public void setNetTradeOnOrderCompletion(boolean netTradeOnOrderCompletion) {
        isNetTradeOnOrderCompletion = netTradeOnOrderCompletion;
    }

    public boolean isChangeIOCFOKOrdersToGTD() {
        return isChangeIOCFOKOrdersToGTD;
    }

    public void setChangeIOCFOKOrdersToGTD(boolean changeIOCFOKOrdersToGTD) {
        isChangeIOCFOKOrdersToGTD = changeIOCFOKOrdersToGTD;
    }

    public boolean isShowFillsBeforeNetting() {
        return isShowFillsBeforeNetting;
    }

    public void setShowFillsBeforeNetting(boolean showFillsBeforeNetting) {
        isShowFillsBeforeNetting = showFillsBeforeNetting;
    }
}
