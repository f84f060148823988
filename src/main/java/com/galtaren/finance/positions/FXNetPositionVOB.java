/*
 * Describes a netted FX position as a value object. It holds the two parties with their
 * organizations and users, trade and settlement dates, principal and settlement instruments,
 * receivable and payable amounts in each, market-rate settlement amounts, and profit and loss. A
 * list of child positions lets positions form a tree. FXNetPositionVOBC implements it as a plain
 * holder whose net and rate values are computed from the stored amounts.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.List;

public interface FXNetPositionVOB
{
    Counterparty getLegalEntity();
    void setLegalEntity(Counterparty le);

    Organization getOrganization();
    void setOrganization(Organization org);

    User getUser();
    void setUser(User usr);

  Counterparty getTradingParty();
    void setTradingParty(Counterparty tp);

    Organization getTradingPartyOrganization();
    void setTradingPartyOrganization(Organization org);

    User getTradingPartyUser();
    void setTradingPartyUser(User usr);

    IdcDate getSettlementDate();
    void setSettlementDate(IdcDate date);

    IdcDate getTradeDate();
    void setTradeDate(IdcDate tradeDate);

    Instrument getPrincipalInstrument();
    void setPrincipalInstrument(Instrument instrument);

    Instrument getSettlementInstrument();
    void setSettlementInstrument(Instrument instrument);

    double  getPrincipalReceivable();
    void setPrincipalReceivable(double amt);

    double getPrincipalPayable();
    void setPrincipalPayable(double amt);

    double getSettlementReceivable();
    void setSettlementReceivable(double amt);

    double getSettlementPayable();
    void setSettlementPayable(double amt);
    /**
     * In the shown implementation, a net value is receivable minus payable: 100 receivable and 40
     * payable give 60, and a larger payable gives a negative result.
     */
    double getNetPrincipal();

    double getNetSettlement();

    double getSettlementMarketReceivable();

    void setSettlementMarketReceivable(double settlementMarketReceivable);

    double getSettlementMarketPayable();

    void setSettlementMarketPayable(double settlementMarketPayable);

    double getNetMarketSettlement();
    void setCurrencyPair(String cp);
    String getCurrencyPair();


    double getPNL();
    void setPNL(double amount);

    double getMarketProfitLoss();
    void setMarketProfitLoss(double marketProfitLoss);

    /**
     * The shown implementation writes a comma-separated record that FXNetPositionVOBC.deSerialize
     * reads back field by field.
     */
    String serialize();

    boolean isHedged();

    void setHedged(boolean isHedged);

    /**
     * This is total absolute settlement amount divided by total absolute principal amount. When
     * both principal amounts are zero, double division gives Infinity or NaN rather than throwing.
     */
    double getPositionRate();

    double getMarketPositionRate();

    double getNetBuy();
    void setNetBuy(double netBuy);

    double getNetSell();
    void setNetSell(double netSell);

    String getCurrency();
    void setCurrency(String currency);

    void setHierarchyIndex(Integer index);
    Integer getHierrarchyIndex();

    /**
     * The shown implementation returns its live list, so a caller that adds to it changes the
     * tree.
     */
    List<FXNetPositionVOB>  getChildren();

  /**
   * The shown implementation stores a copy of the given node rather than the node itself.
   */
  void addLeafNode(FXNetPositionVOB leaf);

  User getSDUser();

  void setSDUser(User sdUser);

  Organization getSDUserOrg();

  void setSDUserOrg(Organization sdUserOrg);

  Currency getLimitCurrency();
  void setLimitCurrency(Currency limitCurrency);
}
