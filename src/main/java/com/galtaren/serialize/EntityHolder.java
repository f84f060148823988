/*
 * Bundles several domain objects so they can travel together as one unit: a request, a trade, a
 * credit utilization event, a credit limit workflow state, a netting portfolio and a list of
 * further entities. Each property is a plain field whose getter returns it and whose setter stores
 * the reference exactly as given, with no copying, checking or defaulting.
 */
package com.galtaren.serialize;

import com.galtaren.finance.creditLimit.CreditLimitWorkflowState;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEvent;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.trade.Trade;
import com.galtaren.netting.model.NettingPortfolioC;
import com.galtaren.persistence.Entity;

import java.util.ArrayList;
import java.util.List;

public class EntityHolder {
    Request request;
    Trade trade;
    FXCreditUtilizationEvent cu;
    CreditLimitWorkflowState creditLimitWorkflowState;

    public CreditLimitWorkflowState getCreditLimitWorkflowState() {
        return creditLimitWorkflowState;
    }

    public void setCreditLimitWorkflowState(CreditLimitWorkflowState clws) {
        this.creditLimitWorkflowState = clws;
    }

    /**
     * Starts as an empty ArrayList, so getEntities returns a non-null list until setEntities is
     * called with null.
     */
    List<Entity> entities = new ArrayList<Entity>();

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Trade getTrade() {
        return trade;
    }

    public void setTrade(Trade trade) {
        this.trade = trade;
    }

    public FXCreditUtilizationEvent getFXCreditUtilizationEvent() {
        return cu;
    }

    public void setFXCreditUtilizationEvent(FXCreditUtilizationEvent cu) {
        this.cu = cu;
    }

    /**
     * Returns the held list itself, so whatever a caller adds to it is seen here.
     */
    public List<Entity> getEntities() {
        return entities;
    }

    public void setEntities(List<Entity> coll) {
        this.entities = coll;

    }

    NettingPortfolioC nettingPortfolio;

    public NettingPortfolioC getNettingPortfolio() {
        return nettingPortfolio;
    }

    public void setNettingPortfolio(NettingPortfolioC nettingPortfolio) {
        this.nettingPortfolio = nettingPortfolio;
    }
}
