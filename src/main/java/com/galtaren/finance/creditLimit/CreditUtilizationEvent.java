package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

/**
An object used to hold credit limit impact information for business entity.
@see Trade
*/
public interface CreditUtilizationEvent extends Entity, CreditLimit {
/**
Retreive credit limit impact amount.
*/
public double getUsedAmount();
/**
set credit limit impact amount.
*/
public void setUsedAmount(double usedAmount);
/**
Retreive credit limit reserved impact amount.
*/
public double getReservedAmount();
/**
set credit limit impact reserved amount.
*/
public void setReservedAmount(double reservedAmount);
/**
Return credit limit entity of this.
@see com.galtaren.finance.creditLimit.CreditLimit
*/
public CreditUtilization getCreditUtilization();
/**
Set credit limit entity of this.
@see com.galtaren.finance.creditLimit.CreditLimit
*/
public void setCreditUtilization(CreditUtilization cu);
/**
Return last action on this. This value is set by the business entity that uses this.
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NEW
@see com.galtaren.finance.trade.Trade#LAST_ACTION_ENRICHED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_APPROVED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED_SOURCE
*/
public Character getLastAction();
/**
Set last action related to this.
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NEW
@see com.galtaren.finance.trade.Trade#LAST_ACTION_ENRICHED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_APPROVED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED_SOURCE
*/
public void setLastAction(Character lastAction);
/**
Set last action related to this.
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NEW
@see com.galtaren.finance.trade.Trade#LAST_ACTION_ENRICHED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_APPROVED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED
@see com.galtaren.finance.trade.Trade#LAST_ACTION_NOVATED_SOURCE
*/
public void setLastAction(char lastAction);
/**
Calculate amount of this given a valuation date & market data
*/
public double calculateUsedAmount(IdcDate valuationDate, MarketDataSet mds);
/**
Return error code if any occured while creating this
*/
public String getErrorCode();
/**
Set error code. This method sets the error code occured while creating this or
analyzing credit in member credit submit workflow.
Error code can be null if none such error encountered.
@see com.galtaren.finance.creditLimit.CreditLimitError
*/
public void setErrorCode(String errorCode);
/**
Return workflow state if filled.
*/
public CreditLimitWorkflowState getCreditLimitWorkflowState();
/**
Set workflow state for this
*/
public void setCreditLimitWorkflowState(CreditLimitWorkflowState creditLimitWorkflowState);
/**
Retreive credit limit rule/entity
*/
public CounterpartyCreditLimitRule getCounterpartyCreditLimitRule();
/**
Set credit limit rule/entity
*/
public void setCounterpartyCreditLimitRule(CounterpartyCreditLimitRule counterpartyCreditLimitRule);
/**
Retreive credit limit amount
*/
public double getLimitAmount();
/**
set credit limit amount
*/
public void setLimitAmount(double limitAmount);
/**
Retrive total Max Used amount from credit util table
*/
public double getTotalUsedAmount();
/**
set credit max used amount
*/
public void setTotalUsedAmount(double totalUsedAmount);
/**
Retrive total reserve amount from credit util table
*/
public double getTotalReservedAmount();
/**
set total reserve amount
*/
public void setTotalReservedAmount(double totalReservedAmount);
/**
Retrive available amount from credit util table
*/
public double getAvailableUsedAmount();
/**
Retrive available reserve amount from credit util table
*/
public double getAvailableReserveAmount();
/**
Set available Amount in credit util table
*/
public void setAvailableReserveAmount(double availableAmount);
/**
Retreive CreditUtilizationCalculator
*/
public CreditUtilizationCalculator getCreditUtilizationCalculator();
/**
Set CreditUtilizationCalculator
*/
public void setCreditUtilizationCalculator(CreditUtilizationCalculator cuc);

/**
* Position Snapshot
*/
public String getPositionSnapshot();

/**
* set Position Snapshot
*/
public void setPositionSnapshot(String positionSnapshot);

/**
* Market data Snapshot
*/
public String getMarketSnapshot();

/**
* set Market data Snapshot
*/
public void setMarketSnapshot(String marketSnapshot);
/**
 * Trade identity, amounts, dates, parties and rate fields below are plain get and set pairs copied
 * onto the event from the business entity.
 */
public String getTransactionId();

public void setTransactionId(String transactionId);
public double getOriginalPrincipalAmount();

public void setOriginalPrincipalAmount(double originalPrincipalAmount);

public double getOriginalPriceAmount();

public void setOriginalPriceAmount(double originalPriceAmount);

public IdcDate getTradeDate();

public void setTradeDate(IdcDate tradeDate);
public IdcDate getSettlementDate();

public void setSettlementDate(IdcDate settlementDate);
public Instrument getInstrument();

public void setInstrument(Instrument instrument);
public TradingParty getTradingParty() ;

public void setTradingParty(TradingParty tradingParty);

public Organization getTradingPartyOrganization();

public void setTradingPartyOrganization(Organization tradingPartyOrganization);

public LegalEntity getLegalEntity();

public void setLegalEntity(LegalEntity theLegalEntity);

/**
 * Buy or sell is kept as a single character; the accepted values come from the business entity
 * that sets it.
 */
public char getBuySell() ;

public void setBuySell(char buySell);

/**
 * Principal and price amounts each pair with their own currency, so an amount is read with its
 * matching currency.
 */
public double getPrincipal();

public Currency getPrincipalCurrency();

public void setPrincipal(double principal);

public void setPrincipalCurrency(Currency principalCurrency);

public double getPrice();

public Currency getPriceCurrency();

public void setPrice(double thePrice);

public void setPriceCurrency(Currency priceCurrency);
public String  getTradeLegName();

public void setTradeLegName(String  tradeLegName);
/**
 * Trade rate, spot rate and forward points are stored separately and are not derived from one
 * another here.
 */
public double  getTradeRate() ;

public void setTradeRate(double tradeRate);
public double getTradeSpotRate();

public void setTradeSpotRate(double tradeSpotRate);
public double getTradeFwdPoints();

public void setTradeFwdPoints(double tradeFwdPnt) ;
/**
 * Rate convention and basis are stored with base and variable currencies for valuing the event
 * later.
 */
public FXRateConvention getFxRateConvention() ;

public void setFxRateConvention(FXRateConvention fxRateConvention);

public FXRateBasis getFxRateBasis() ;

public void setFxRateBasis(FXRateBasis fxRateBasis);

public Currency getBaseCurrency();

public void setBaseCurrency(Currency baseCurrency);

public Currency getVariableCurrency();

public void setVariableCurrency(Currency varCurrency);

}
