package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;

/**
Calculator for creating CreditUtilizationEvent for business entity TradingParty of an organization.
@see com.galtaren.finance.creditLimit.CreditUtilizationEvent
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderC
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderFactory
@see com.galtaren.finance.creditLimit.CreditLimitException
*/
public interface CreditUtilizationEventBuilder extends Calculator {
    // Default theCalculator name to use if non is found
    public static final String CALCULATOR_NAME = "CreditUtilizationEventBuilder";

    /**
    Create/Return collection of CreditUtilizationEvent associated with business entity.
    This method creates a list of CreditUtilizationEvent associated with business entity
    mostly "Trade" class.

    @param creditProviderOrg organization to credit limit entities.
    @param theTradingParty TradingParty that proposes credit entity.
    @param theCreditRule Credit rule used to limit TradingParty
    @param theAmountType theAmountType to be used in calculation of CU event.
    Amount to be limited for this counter party.
    @param theBusinessEntity The Entity (Trade) associated with this
    @param isTradingPartyMaker Indicate if this creditProviderOrg is a Maker or Taker
    of this CreditUtilizationEvent.
     @param tradeDate date currently set on trading book/app
    @return collection of CreditUtilizationEvent
    @exception CreditLimitException if TradingParty's credit limit set or evaluated or it is related
    information can not be retrived. where theOtherCallingParty is null.
    */
    public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(Organization creditProviderOrg,
            TradingParty theTradingParty, CreditLimitRule theCreditRule,
            char theAmountType, Entity theBusinessEntity,
            boolean isTradingPartyMaker, IdcDate tradeDate);

    /**
    Create/Return CreditUtilizationEvent of TradingParty for creditProviderOrg.
    This method creates a new CreditUtilizationEvent associated with TradingParty.
    mostly "Trade" class.

    @param creditProviderOrg An organization set or satisfies credit limit for this TradingParty
    @param theTradingParty TradingParty allowed to trade with creditor org.
    @param theCreditRule Credit rule used to limit TradingParty
    @param theAmountType theAmountType to be used in calculation of CU event.
    Amount to be limited for this counter party.
    @param theBusinessEntity The Entity (Trade) associated with this
    @param isTradingPartyMaker Indicate if this creditProviderOrg is Maker or Taker
    @param create if this the TradingParty conributes credit limit consuming
    amount to credit utilization of his counterparty(Calculator intends to create CreditUtilizationEvent).
    @param tradeDate date currently set on trading book/ack
    of this CreditUtilizationEvent.
    @return Collection of CreditUtilizationEvent
    @exception CreditLimitException if TradingParty's credit limit set or evaluated or it is related
    information can not be retrived.
    */
    public CreditUtilizationEvent createCreditUtilizationEvent(Organization creditProviderOrg,
            TradingParty theTradingParty, CreditLimitRule theCreditRule,
            char theAmountType, Entity theBusinessEntity,
            boolean isTradingPartyMaker, boolean create, IdcDate tradeDate);
}
