/*
 * Holds one netted FX position in memory. It can be built empty, from a persisted FXNetPosition,
 * from another position object, from a counterparty trade plus a value date and currency pair, or
 * from a list of child nodes. Net amounts and position rates are computed on each call from the
 * stored receivables and payables. serialize writes sixteen comma-separated fields, and the static
 * deSerialize reads them back in the same order. It resolves parties and users by object id,
 * organizations by short name, and instruments through CurrencyFactory.
 */
package com.galtaren.finance.positions;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.positions.fx.FXNetPosition;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import java.util.ArrayList;
import java.util.List;

/**
 * This objects are NOT managed objects (entity-beans)
 */

public class FXNetPositionVOBC implements FXNetPositionVOB {

    private Counterparty legalEntity;
    private Organization organization;
    private User user;

private Counterparty tradingParty;

    private Organization tradingPartyOrganization;
  private IdcDate settlementDate;
  private IdcDate tradeDate;

  private User tradingPartyUser;

    private Instrument principalInstrument;
    private Instrument settlementInstrument;

    /**
     * Amounts are stored as given; getNetPrincipal and getNetSettlement subtract payable from
     * receivable on every call.
     */
    private double principalReceivable;
    private double principalPayable;
    private double settlementReceivable;
    private double settlementPayable;
  private double profitLoss;
  /**
   * Currency pair text. It is set only by setCurrencyPair or by the FXNetPositionVOB copy
   * constructor; the other constructors leave it null.
   */
  private String cp;

  /**
   * These two market-rate settlement fields have no access modifier, so code in this package can
   * read or write them directly. The trade constructor leaves them at zero.
   */
  double settlementMarketPayable;
   double settlementMarketReceivable;
  private double marketProfitLoss;
  /**
   * Shared cache that deSerialize uses to turn object ids and short names back into counterparty,
   * user and organization entities. It is fetched once, when the class is loaded.
   */
  static ReferenceDataCacheC refCache=ReferenceDataCacheC.getInstance();

  private boolean isHedged;

  private String currency;
  private double netBuy;
  private double netSell;
  private Integer hierarchyIndex;
  /**
   * Starts as an empty list so addLeafNode and the list constructor can append without a null
   * check. setChildren replaces it with the caller's own list, so later appends land in that list.
   */
  private  List<FXNetPositionVOB> children=new ArrayList<FXNetPositionVOB>();
  private User sdUser;
  private Organization sdUserOrg;
  /**
   * Set only by setLimitCurrency or copied by the FXNetPositionVOB constructor.
   */
  private Currency limitCurrency;

   /**
    * Leaves every field at its default; deSerialize fills it in afterwards through the setters.
    */
   public FXNetPositionVOBC(){

    }

    /**
     * Copies parties, dates, instruments and all six amounts from a persisted position. Currency
     * pair, profit and loss, hierarchy index, limit currency and children stay unset. The sales
     * dealer organization is taken from the sales dealer user when there is one, and is otherwise
     * null.
     */
    public FXNetPositionVOBC(FXNetPosition pos){
        this.legalEntity = pos.getLegalEntity();
        this.organization = pos.getOrganization();
        this.user = pos.getUser();
        this.tradingParty = pos.getTradingParty();
        this.tradingPartyOrganization = pos.getTradingPartyOrganization();
        this.settlementDate = pos.getSettlementDate();
      this.tradeDate = pos.getTradeDate();
        this.tradingPartyUser = pos.getTradingPartyUser();
        this.principalInstrument = pos.getPrincipalInstrument();
        this.settlementInstrument = pos.getSettlementInstrument();
        this.principalReceivable = pos.getPrincipalReceivable();
        this.principalPayable = pos.getPrincipalPayable();
        this.settlementReceivable = pos.getSettlementReceivable();
        this.settlementPayable = pos.getSettlementPayable();
        settlementMarketPayable=pos.getSettlementMarketPayable();
        settlementMarketReceivable=pos.getSettlementMarketReceivable();
      this.sdUser=pos.getSDUser();
      this.sdUserOrg=(pos.getSDUser()!=null)?pos.getSDUser().getOrganization():null;

    }

  /**
   * Copies another position, including hierarchy index, currency pair, profit and loss and limit
   * currency. The sales dealer user and organization, market profit and loss, hedged flag,
   * currency and net buy and sell are not copied. The children go into a new list, so appending to
   * either list later leaves the other unchanged, but the child objects are shared. A null child
   * list on the source makes the ArrayList constructor throw NullPointerException.
   */
  public FXNetPositionVOBC(FXNetPositionVOB pos){
   this.legalEntity = pos.getLegalEntity();
   this.organization = pos.getOrganization();
   this.user = pos.getUser();
   this.tradingParty = pos.getTradingParty();
   this.tradingPartyOrganization = pos.getTradingPartyOrganization();
   this.settlementDate = pos.getSettlementDate();
   this.tradeDate = pos.getTradeDate();
   this.tradingPartyUser = pos.getTradingPartyUser();
   this.principalInstrument = pos.getPrincipalInstrument();
   this.settlementInstrument = pos.getSettlementInstrument();
   this.principalReceivable = pos.getPrincipalReceivable();
   this.principalPayable = pos.getPrincipalPayable();
   this.settlementReceivable = pos.getSettlementReceivable();
   this.settlementPayable = pos.getSettlementPayable();
   settlementMarketPayable=pos.getSettlementMarketPayable();
   settlementMarketReceivable=pos.getSettlementMarketReceivable();
   this.hierarchyIndex=pos.getHierrarchyIndex();
    this.cp=pos.getCurrencyPair();
    this.profitLoss=pos.getPNL();
   this.limitCurrency=pos.getLimitCurrency();
   this.children=new ArrayList<FXNetPositionVOB> (pos.getChildren());

 }

    /**
     * Starts a position from one counterparty trade for the given value date and currency pair.
     * The organization comes from the legal entity, and the trading party organization from the
     * trading party's legal entity organization. The legal entity, trading party and trade must
     * therefore be non-null. Every amount stays at zero for the caller to fill in.
     */
    public FXNetPositionVOBC(CptyTrade pos,IdcDate valueDate,Currency baseCcy, Currency termCcy ){
        this.legalEntity = pos.getLegalEntity();
        this.organization = pos.getLegalEntity().getOrganization();
        this.user = pos.getUser();
        this.tradingParty = pos.getTradingParty();
        this.tradingPartyOrganization = pos.getTradingParty().getLegalEntityOrganization();
        this.settlementDate = valueDate;
      this.tradeDate =pos.getTrade().getTradeDate();
        this.tradingPartyUser = pos.getTradingPartyUser();
        this.principalInstrument = baseCcy;
        this.settlementInstrument = termCcy;
      this.sdUser=pos.getTrade().getSalesDealerUser();
      this.sdUserOrg=(pos.getTrade().getSalesDealerUser()!=null)?pos.getTrade().getSalesDealerUser().getOrganization():null;

    }

  // Input: list of FXNetPositionVOB leaf nodes, which become this node's children

  public FXNetPositionVOBC(List<FXNetPositionVOB> leafnodes){


    // Each node is added as is, without the copy that addLeafNode makes; all other fields keep
    // their defaults.
    for (FXNetPositionVOB vob:leafnodes){
     children.add(vob);
    }
  }


    public Counterparty getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(Counterparty le) {
        this.legalEntity = le;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization org) {
        this.organization = org;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User usr) {
        this.user = usr;
    }

    public Counterparty getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(Counterparty tp) {
        this.tradingParty = tp;
    }

    public Organization getTradingPartyOrganization() {
        return tradingPartyOrganization;
    }

    public void setTradingPartyOrganization(Organization org) {
        this.tradingPartyOrganization = org;
    }

    public User getTradingPartyUser() {
        return tradingPartyUser;
    }

    public void setTradingPartyUser(User usr) {
        this.tradingPartyUser = usr;
    }

    public IdcDate getSettlementDate() {
        return settlementDate;
    }

    public void setSettlementDate(IdcDate date) {
        this.settlementDate = date;
    }
  public IdcDate getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(IdcDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    public Instrument getPrincipalInstrument() {
        return principalInstrument;
    }

    public void setPrincipalInstrument(Instrument instrument) {
        this.principalInstrument = instrument;
    }

    public double getPrincipalReceivable() {
        return principalReceivable;
    }

    public void setPrincipalReceivable(double amt) {
        this.principalReceivable = amt;
    }

    public double getPrincipalPayable() {
        return principalPayable;
    }

    public void setPrincipalPayable(double amt) {
        this.principalPayable = amt;
    }

    public Instrument getSettlementInstrument() {
        return settlementInstrument;
    }

    public void setSettlementInstrument(Instrument instrument) {
        this.settlementInstrument = instrument;
    }

    public double getSettlementReceivable() {
        return settlementReceivable;
    }

    public void setSettlementReceivable(double amt) {
        this.settlementReceivable = amt;
    }

    public double getSettlementPayable() {
        return settlementPayable;
    }

    public void setSettlementPayable(double amt) {
        this.settlementPayable = amt;
    }

    public String getCurrencyPair() {
        return cp;
    }

    public double getPNL() {
        return profitLoss;
    }

    public void setPNL(double amount) {
        profitLoss = amount;
    }

    public double getMarketProfitLoss() {
      return marketProfitLoss;
    }

    public void setMarketProfitLoss(double marketProfitLoss) {
      this.marketProfitLoss = marketProfitLoss;
    }

    /**
     * Example: a principal receivable of 1,000,000 and a payable of 250,000 give a net of 750,000.
     */
    public double getNetPrincipal(){
        return getPrincipalReceivable() - getPrincipalPayable();
    }
  public double getSettlementMarketPayable() {
    return settlementMarketPayable;
  }

  public void setSettlementMarketPayable(double settlementMarketPayable) {
    this.settlementMarketPayable = settlementMarketPayable;
  }

  /**
   * Example: a market receivable of 1,100 and a market payable of 1,300 give -200.
   */
  public double getNetMarketSettlement() {
	 return getSettlementMarketReceivable()-getSettlementMarketPayable();
  }

  public double getSettlementMarketReceivable() {
    return settlementMarketReceivable;
  }


  public void setSettlementMarketReceivable(double settlementMarketReceivable) {
    this.settlementMarketReceivable = settlementMarketReceivable;
  }

  public double getNetSettlement(){
        return getSettlementReceivable() - getSettlementPayable();
    }

  /**
   * Signs are ignored. Principal 1,000 receivable and 500 payable, with settlement 1,800
   * receivable and 900 payable, gives 2,700 / 1,500 = 1.8. With both principal amounts zero, the
   * result is Infinity, or NaN if the settlement amounts are zero as well.
   */
  public double getPositionRate() {
    double settlementAmounts = Math.abs(getSettlementReceivable()) + Math.abs(getSettlementPayable());
    double baseAmounts = Math.abs(getPrincipalReceivable()) + Math.abs(getPrincipalPayable());

    return settlementAmounts / baseAmounts;
  }
   /**
    * The numerator uses the market-rate settlement amounts, and the denominator is the same
    * principal total as getPositionRate. The same zero cases give Infinity or NaN.
    */
   public double getMarketPositionRate() {
    double settlementAmounts = Math.abs(getSettlementMarketPayable()) + Math.abs(getSettlementMarketReceivable());
    double baseAmounts = Math.abs(getPrincipalReceivable()) + Math.abs(getPrincipalPayable());
    return settlementAmounts / baseAmounts;
  }
    public void setCurrencyPair(String cp){
        this.cp = cp;
    }

  public boolean isHedged() {
    return isHedged;
  }

  public void setHedged(boolean hedged) {
    isHedged = hedged;
  }

  public double getNetBuy() {
    return netBuy;
  }

  public void setNetBuy(double netBuy) {
    this.netBuy = netBuy;
  }

  public double getNetSell() {
    return netSell;
  }

  public void setNetSell(double netSell) {
    this.netSell = netSell;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setHierarchyIndex(Integer index) {
    hierarchyIndex=index;
  }

  public Integer getHierrarchyIndex() {
    return hierarchyIndex;
  }

  /**
   * Returns the list itself, not a copy.
   */
  public List<FXNetPositionVOB>  getChildren() {
    return children;
  }

  public void setChildren(List<FXNetPositionVOB> children) {
    this.children = children;
  }

  /**
   * Prints every field except the sales dealer user and organization and the limit currency.
   * Children are appended through the list's own toString, so a deep tree produces a long string.
   */
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("FXNetPositionVOBC");
    sb.append("{legalEntity=").append(legalEntity);
    sb.append(", organization=").append(organization);
    sb.append(", user=").append(user);
    sb.append(", tradingParty=").append(tradingParty);
    sb.append(", tradingPartyOrganization=").append(tradingPartyOrganization);
    sb.append(", settlementDate=").append(settlementDate);
    sb.append(", tradeDate=").append(tradeDate);
    sb.append(", tradingPartyUser=").append(tradingPartyUser);
    sb.append(", principalInstrument=").append(principalInstrument);
    sb.append(", settlementInstrument=").append(settlementInstrument);
    sb.append(", principalReceivable=").append(principalReceivable);
    sb.append(", principalPayable=").append(principalPayable);
    sb.append(", settlementReceivable=").append(settlementReceivable);
    sb.append(", settlementPayable=").append(settlementPayable);
    sb.append(", profitLoss=").append(profitLoss);
    sb.append(", cp='").append(cp).append('\'');
    sb.append(", settlementMarketPayable=").append(settlementMarketPayable);
    sb.append(", settlementMarketReceivable=").append(settlementMarketReceivable);
    sb.append(", marketProfitLoss=").append(marketProfitLoss);
    sb.append(", isHedged=").append(isHedged);
    sb.append(", currency='").append(currency).append('\'');
    sb.append(", netBuy=").append(netBuy);
    sb.append(", netSell=").append(netSell);
    sb.append(", hierarchyIndex=").append(hierarchyIndex);
    sb.append(", children=").append(children);
    sb.append('}');
    return sb.toString();
  }

  /**
   * Writes sixteen fields, each followed by a comma, including the last: legal entity id,
   * organization short name, user id, trading party id, trading party organization short name,
   * trading party user id, settlement and trade dates as day counts, the two instrument short
   * names, and then the six amounts. The parties, organizations, users and instruments must be
   * non-null. Currency pair, profit and loss, hedged flag, net buy and sell, hierarchy index,
   * children, sales dealer and limit currency are not written.
   */
  public String serialize(){
      StringBuilder sb =new StringBuilder(128);
      sb.append(legalEntity.getObjectID()).append(',');
      sb.append(organization.getShortName()).append(',');
      sb.append(user.getObjectID()).append(',');

      sb.append(tradingParty.getObjectID()).append(',');
      sb.append(tradingPartyOrganization.getShortName()).append(',');
      sb.append(tradingPartyUser.getObjectID()).append(',');

      // A null date is written as an empty field. This keeps the column positions, so deSerialize
      // still finds the later fields by index.
      sb.append((settlementDate==null)?"":settlementDate.getDays()).append(',');
      sb.append((tradeDate==null)?"":tradeDate.getDays()).append(',');

      sb.append(principalInstrument.getShortName()).append(',');
      sb.append(settlementInstrument.getShortName()).append(',');

      sb.append(principalReceivable).append(',');
      sb.append(principalPayable).append(',');

      sb.append(settlementReceivable).append(',');
      sb.append(settlementPayable).append(',');

      // The market payable is written before the market receivable, the reverse of the plain
      // amounts; deSerialize reads them in this same order.
      sb.append(settlementMarketPayable).append(',');
      sb.append(settlementMarketReceivable).append(',');

      return sb.toString();
    }

  /**
   * Rebuilds a position from serialize output by field index, and any field not in the record
   * stays at its default. A short record throws ArrayIndexOutOfBoundsException, and a non-numeric
   * id, day count or amount throws NumberFormatException.
   */
  public static FXNetPositionVOBC deSerialize(String input){

        // String.split drops the trailing empty string left by the final comma, so a full record
        // gives sixteen elements, indices 0 to 15.
        String elements[] = input.split(",");

        FXNetPositionVOBC instance =new FXNetPositionVOBC();

        // Counterparties and users are looked up by object id as CounterpartyC and UserC.
        // Organizations are looked up by short name as OrganizationC.
        instance.setLegalEntity((CounterpartyC) refCache.getEntityByObjectId(Long.parseLong(elements[0]),CounterpartyC.class));
        instance.setOrganization((OrganizationC) refCache.getEntityByShortName(elements[1],OrganizationC.class,null,null));
        instance.setUser((UserC) refCache.getEntityByObjectId(Long.parseLong(elements[2]),UserC.class));

        instance.setTradingParty((CounterpartyC) refCache.getEntityByObjectId(Long.parseLong(elements[3]),CounterpartyC.class));
        instance.setTradingPartyOrganization((OrganizationC) refCache.getEntityByShortName(elements[4],OrganizationC.class,null, null));
        instance.setTradingPartyUser((UserC) refCache.getEntityByObjectId(Long.parseLong(elements[5]),UserC.class));

        // A date is restored from its day count only when the field is non-blank, which matches
        // the empty field serialize writes for a null date.
        if (elements[6].trim().length() > 0) {
            instance.setSettlementDate(DateTimeFactory.newDate(Integer.parseInt(elements[6])));
        }

      if (elements[7].trim().length()>0) {
            instance.setTradeDate( DateTimeFactory.newDate(Integer.parseInt(elements[7])));
        }

        // Both instruments come back as Currency objects looked up by short name.
        instance.setPrincipalInstrument(CurrencyFactory.getCurrency(elements[8]));
        instance.setSettlementInstrument(CurrencyFactory.getCurrency(elements[9]));

        instance.setPrincipalReceivable(Double.parseDouble(elements[10]));
        instance.setPrincipalPayable(Double.parseDouble(elements[11]));

        instance.setSettlementReceivable(Double.parseDouble(elements[12]));
        instance.setSettlementPayable(Double.parseDouble(elements[13]));
        instance.setSettlementMarketPayable(Double.parseDouble(elements[14]));
        instance.setSettlementMarketReceivable(Double.parseDouble(elements[15]));

        return instance;
    }

 /**
  * Adds a copy made by the FXNetPositionVOB copy constructor, so later changes to the given node
  * do not show up in this tree. The copy lacks the fields that constructor skips, such as the
  * sales dealer user.
  */
 public void addLeafNode(FXNetPositionVOB vob) {

   FXNetPositionVOB vob1=new FXNetPositionVOBC(vob);
   children.add(vob1);
 }

 public User getSDUser(){
   return sdUser;
 }
 public void setSDUser(User sdUser){
   this.sdUser=sdUser;
 }

 public Organization getSDUserOrg(){
   return sdUserOrg;
 }
 public void setSDUserOrg(Organization sdUserOrg){
   this.sdUserOrg=sdUserOrg;
 }

 public Currency getLimitCurrency() {
  return limitCurrency;
 }

 public void setLimitCurrency(Currency limitCurrency) {
  this.limitCurrency = limitCurrency;
 }
}
