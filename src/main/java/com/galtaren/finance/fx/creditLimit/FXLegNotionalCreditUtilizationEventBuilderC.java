/*
 * Turns an FX leg into a credit utilization event for one credit limit rule.
 * createCreditUtilizationEvent checks the entity and amount type and picks a space event or a
 * registered FX event. populateFXPosition then copies the trade identity, dates, trade rate and
 * the buy and sell amounts seen from the credit provider's side. When asked,
 * setLimitCurrencyAmount converts the exposure into the rule's currency using spot market data.
 * Maturity and tenor checks then mark the event with error codes rather than rejecting it, and
 * createCreditUtilizationEvents wraps the single event in a collection with limit-currency
 * calculation switched on.
 */
package com.galtaren.finance.fx.creditLimit;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimit;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.instrument.InstrumentFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.creditLimit.TradeLegCreditUtilizationEventBuilderC;
import com.galtaren.persistence.Entity;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

/***
 * Builds CreditUtilizationEvents for FXLeg credit entities.
 */

public class FXLegNotionalCreditUtilizationEventBuilderC extends
    TradeLegCreditUtilizationEventBuilderC {

  /**
   * Builds and returns a used-amount credit utilization event for an FXLeg.
   * 
   * @param aLeg
   *          a FXLeg object, on which the credit event is to be generated.
   * @param amountType
   *          credit amount type; only 'U'sed is supported for FX legs.
   * @param creditRule
   *          CreditLimitRule object for which the event is built.
   * @param currentTradeDate
   *          business date used to check the value date of the leg.
   * @return the populated {@link CreditUtilizationEvent}, or null if the
   *         entity is not an FXLeg or the amount type is not supported.
   */
  @Override
  public CreditUtilizationEvent createCreditUtilizationEvent(
      Organization creditProviderOrg,
      TradingParty creditCpty,
      CreditLimitRule creditRule,
      char amountType,
      Entity aLeg,
      boolean calculateLimitCurrencyAmount,
      boolean isCreditProviderMaker,
      IdcDate currentTradeDate) {

    if (!(aLeg instanceof FXLeg)) {
      log.warn("FCUB.createCreditUtilizationEvent : Wrong credit entity type.leg="
          + aLeg);
      return null;
    }

    // Only the used credit amount type applies to FX legs
    if (amountType != 'U') {
      log.warn("FCUB.createCreditUtilizationEvent : Wrong credit amount type.");
      return null;
    }

    FXLeg fxLeg = (FXLeg) aLeg;
    // The market data set is read for the provider organization and cast to FX. It is only used
    // when populateFXPosition is asked to calculate the limit-currency amount.
    FXMarketDataSet fxMds = (FXMarketDataSet) getMarketDataSet(creditProviderOrg);

    // With spaces enabled a space CUE is used, except for RFS requests
    CreditUtilizationEvent registeredCue = null;
    // isRFSRequest returns true for an RFQ classification, so such trades always get the
    // registered FX event, whatever the spaces setting is.
    if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()
        && !isRFSRequest(fxLeg)) {
      registeredCue = CreditLimitFactory.newSpaceCreditUtilizationEvent();
    }
    else {
      // Obtain a new CUE and use its registered instance
      CreditUtilizationEvent cue = CreditLimitFactory
          .newFXCreditUtilizationEvent();
      // The registered copy is the object that is filled and returned, not cue itself.
      registeredCue = (CreditUtilizationEvent) cue
          .getRegisteredObject();

    }
    // The namespace comes from the rule set above the rule's parent, the same chain that
    // getCreditLimitRuleSet walks.
    registeredCue.setNamespace(creditRule.getParentRule().getRuleSet()
        .getNamespace());
    populateFXPosition(registeredCue, fxLeg, creditRule, fxMds, creditCpty,
        calculateLimitCurrencyAmount, isCreditProviderMaker);

    // Failed checks only set an error code, and the event is still returned, so callers must
    // inspect it. All three checks run in turn, so when several fail, the last setErrorCode call
    // carries the minimum-tenor code. They also run after populateFXPosition has returned early
    // for a missing counterparty.
    if (!checkTradeLegMaturity(creditRule, fxLeg, currentTradeDate)) {
      registeredCue.setErrorCode("INVALID_VALUE_DATE");
    }

    if (!checkMaximumTenor(creditRule, fxLeg)) {
      registeredCue.setErrorCode("EXCEED_MAXIMUM_TENOR");
    }

    if (!checkMinimumTenor(creditRule, fxLeg)) {
      registeredCue.setErrorCode("EXCEED_MINIMUM_TENOR");
    }

    return registeredCue;
  }

  /**
   * Returns a Collection holding the used-amount CreditUtilizationEvent, or an
   * empty Collection if none was built.
   */
  @Override
  public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(
      Organization creditProviderOrg,
      TradingParty creditCpty,
      CreditLimitRule creditRule,
      char amountType,
      Entity creditEntity,
      boolean isCreditProviderMaker,
      IdcDate currentTradeDate) {

    // At most one event is added in this method.
    Collection<CreditUtilizationEvent> cues = new ArrayList<CreditUtilizationEvent>(2);
    // Passing true means this path always fills the used amount through setLimitCurrencyAmount,
    // unless populateFXPosition stops early on a missing counterparty.
    CreditUtilizationEvent cue = createCreditUtilizationEvent(creditProviderOrg,
        creditCpty, creditRule, amountType, creditEntity, true,
        isCreditProviderMaker, currentTradeDate);
    // A null event comes from a non-FXLeg entity or an amount type other than 'U', and in that
    // case an empty collection is returned.
    if (cue != null) {
      cues.add(cue);
    }

    return cues;
  }

  /**
   * This method populates information in the {@code fxCreditUtilEvent}, which
   * includes large majority of the {@code fxLeg} details.
   */
  protected void populateFXPosition(
      CreditUtilizationEvent fxCreditUtilEvent,
      FXLeg fxLeg,
      CreditLimitRule creditRule,
      FXMarketDataSet fxMds,
      TradingParty creditCpty,
      boolean calculateLimitCurrencyAmount,
      boolean isCreditProviderMaker) {

    Currency creditLimitCcy = creditRule.getCurrency();
    FXPaymentParameters fxPayment = fxLeg.getFXPayment();
    // Trade-level fields are read from the registered trade, while payment details come straight
    // from the leg.
    Trade registeredTrade = (Trade) fxLeg.getTrade().getRegisteredObject();

    fxCreditUtilEvent.setTransactionId(registeredTrade.getTransactionID());
    fxCreditUtilEvent.setTradingParty(creditCpty);

    fxCreditUtilEvent.setTradingPartyOrganization(creditCpty
        .getLegalEntityOrganization());
    fxCreditUtilEvent.setInstrument(creditLimitCcy);
    fxCreditUtilEvent.setSettlementDate(fxPayment.getValueDate());
    fxCreditUtilEvent.setTradeDate(registeredTrade.getTradeDate());

    // Both counterparties must be present. If either is missing, the event keeps the identity and
    // date fields already set but gets no legal entity, amounts, rate or used amount.
    TradingParty cptyA = (TradingParty) registeredTrade.getCounterpartyA();
    if (cptyA == null) {
      fxCreditUtilEvent.setErrorCode("CREDITPARTY_UNAVAILABLE");
      return;
    }
    TradingParty cptyB = (TradingParty) registeredTrade.getCounterpartyB();
    if (cptyB == null) {
      fxCreditUtilEvent.setErrorCode("CREDITPARTY_UNAVAILABLE");
      return;
    }
    // When the credit provider is the maker, counterparty B supplies the legal entity and the
    // viewpoint for the buy and sell amounts read below; otherwise counterparty A does.
    fxCreditUtilEvent
        .setLegalEntity((isCreditProviderMaker) ? CounterpartyUtilC
            .getLegalEntity(cptyB) : CounterpartyUtilC.getLegalEntity(cptyA));
    String cptyRef = (isCreditProviderMaker) ? "counterpartyB"
        : "counterpartyA";
    Currency buyCcy = fxPayment.getBuyingCurrency(cptyRef);
    double buyAmt = fxPayment.getBuyingAmount(cptyRef);
    Currency sellCcy = fxPayment.getSellingCurrency(cptyRef);
    double sellAmt = fxPayment.getSellingAmount(cptyRef);

    // By default the bought side is the principal and the event is marked 'B'.
    char buyOrSell = 'B';
    Currency principalCcy = buyCcy;
    double principalAmt = buyAmt;
    Currency priceCcy = sellCcy;
    double priceAmt = sellAmt;

    // Log the event if buy or sell amount is zero
    if (buyAmt <= 0.0 || sellAmt <= 0.0) {
      log.info(new StringBuilder(400).append("FCUB.populateFXPosition : ")
          .append("buy or sell amount cannot be 0.0, buyAmt=").append(buyAmt)
          .append(" ,sellAmt=").append(sellAmt).toString());
    }

    if (log.isDebugEnabled()) {
      log.debug(new StringBuilder(400).append("FCUB.populateFXPosition : ")
          .append("namespace=").append(registeredTrade.getNamespace() != null ? registeredTrade.getNamespace().getShortName() : null).append(",txId=")
          .append(registeredTrade.getTransactionID()).append(",buyCcy=")
          .append(buyCcy).append(",sellCcy=").append(sellCcy)
          .append(",limitCcy=").append(creditLimitCcy).toString());
    }

    // Example: the limit currency is USD, and the provider side buys EUR 1,000,000 and sells USD
    // 1,100,000. USD matches the sell currency, so the event becomes 'S' with principal USD
    // 1,100,000 and price EUR 1,000,000. If the limit currency matches neither side, the bought
    // side stays as principal with 'B'.
    if (creditLimitCcy.isSameAs(sellCcy)) {
      buyOrSell = 'S';
      principalCcy = sellCcy;
      principalAmt = sellAmt;
      priceCcy = buyCcy;
      priceAmt = buyAmt;
    }
    AmountOfInstrument principalAoi = InstrumentFactory.newAmountOfInstrument(
        principalAmt, principalCcy);
    AmountOfInstrument priceAoi = InstrumentFactory.newAmountOfInstrument(
        priceAmt, priceCcy);

    // The trade level rate is used, not a market data rate
    FXRate tradeFXRate = fxLeg.getFXPayment().getFXRate();
    fxCreditUtilEvent.setTradeRate(tradeFXRate.getRate());
    fxCreditUtilEvent.setTradeSpotRate(tradeFXRate.getSpotRate());
    fxCreditUtilEvent.setTradeFwdPoints(tradeFXRate.getForwardPoints());
    fxCreditUtilEvent.setBaseCurrency(tradeFXRate.getBaseCurrency());
    fxCreditUtilEvent.setVariableCurrency(tradeFXRate.getVariableCurrency());
    fxCreditUtilEvent.setFxRateConvention(tradeFXRate.getFXRateConvention());
    fxCreditUtilEvent.setTradeLegName(fxLeg.getName());
    fxCreditUtilEvent.setPrincipal(principalAoi.getAmount());
    fxCreditUtilEvent.setPrincipalCurrency((Currency) principalAoi
        .getInstrument());
    fxCreditUtilEvent.setPrice(priceAoi.getAmount());
    fxCreditUtilEvent.setPriceCurrency((Currency) priceAoi.getInstrument());
    fxCreditUtilEvent.setBuySell(buyOrSell);

    // When this is false, no used amount is set on the event here.
    if (calculateLimitCurrencyAmount) {
      setLimitCurrencyAmount(fxCreditUtilEvent, creditLimitCcy, fxMds,
          fxCreditUtilEvent);
    }
  }

  protected CreditLimitRuleSet getCreditLimitRuleSet(CreditLimitRule clr) {
    return (CreditLimitRuleSet) clr.getParentRule().getRuleSet();
  }

  /**
   * Calculates amount in CreditLimit currency and stores it to the {@code cue}.
   */
  protected void setLimitCurrencyAmount(
      CreditUtilizationEvent fxCreditUtilEvent,
      Currency creditLimitCcy,
      FXMarketDataSet fxMds,
      CreditUtilizationEvent cue) {

    // Each flag stays true while that side's currency differs from the limit currency and so needs
    // a market rate. In the shown call, fxCreditUtilEvent and cue are the same object.
    boolean checkPrcCcyRate = true;
    boolean checkPrinCcyRate = true;
    double limitCcyAmt = 0.0;

    Currency prinCcy = fxCreditUtilEvent.getPrincipalCurrency();
    Currency priceCcy = fxCreditUtilEvent.getPriceCurrency();
    double prinAmt = fxCreditUtilEvent.getPrincipal();

    // Example: the limit currency is EUR, the principal is EUR 500,000 and the price is in USD.
    // limitCcyAmt becomes 500,000, and only the price currency is looked up in market data.
    if (prinCcy.isSameAs(creditLimitCcy)) {
      checkPrinCcyRate = false;
      if (log.isDebugEnabled()) {
        log.debug("FCUB.setLimitCurrencyAmount : CreditLimitCurrency is same as one of the currencies. ccy="
            + prinCcy);
      }

      limitCcyAmt = prinAmt;
    }

    double prcAmt = fxCreditUtilEvent.getPrice();
    // If both currencies equal the limit currency, the price amount is kept because it is assigned
    // second.
    if (priceCcy.isSameAs(creditLimitCcy)) {
      checkPrcCcyRate = false;
      if (log.isDebugEnabled()) {
        log.debug("FCUB.setLimitCurrencyAmount : CreditLimitCurrency is same as one of the currencies. ccy"
            + priceCcy);
      }

      limitCcyAmt = prcAmt;
    }

    // Get rate from market data
    FXMarketDataElement fxMde;
    FXRate fxRate;

    if (log.isDebugEnabled()) {
      log.debug(new StringBuilder(200)
          .append("FCUB.setLimitCurrencyAmount : ")
          .append("Calculating limit ccy amount from market data set=")
          .append(fxMds).append(" check with ").append(prinCcy)
          .append('/').append(creditLimitCcy).append(" and with ")
          .append(priceCcy).append('/').append(creditLimitCcy)
          .toString());
    }

    if (checkPrinCcyRate) {
      fxMde = fxMds.findSpotConversionMarketDataElement(creditLimitCcy,
          prinCcy, true);

      // A missing element, a missing price or an invalid price ends the method. The error code is
      // set, and whatever limitCcyAmt holds so far, possibly 0.0, becomes the used amount.
      if (fxMde == null || fxMde.getFXPrice() == null
          || !fxMde.getFXPrice().isValidPrice()) {

        log.warn(new StringBuilder(200)
            .append("FCUB.setLimitCurrencyAmount : ")
            .append("No spot FXRate found for ccy pair=")
            .append(
                CurrencyFactory.getCurrencyPairName(creditLimitCcy, prinCcy))
            .append(",mds=").append(fxMds.getShortName()).append(",txId=")
            .append(fxCreditUtilEvent.getTransactionId()).toString());

        cue.setErrorCode("CONVERSION_RATE_UNAVAILABLE");
        cue.setUsedAmount(limitCcyAmt);
        return;
      }

      // Prefer the bid rate, then the offer rate, then the element's rate
      fxRate = fxMde.getFXPrice().getBidFXRate() != null ? fxMde.getFXPrice()
          .getBidFXRate()
          : fxMde.getFXPrice().getOfferFXRate() != null ? fxMde.getFXPrice()
              .getOfferFXRate() : fxMde.getFXRate();
      // A value of 0.0 acts as "not yet set" here, so conversion only happens when neither side
      // matched the limit currency, or when the matched side's amount was itself 0.0.
      if (limitCcyAmt == 0.0) {
        limitCcyAmt = fxRate.getAmount(fxCreditUtilEvent.getPrincipal(),
            prinCcy);
      }

      // This trace goes to the separate credit calculation log only when that log's debug level is
      // on, and it does not affect the amount.
      if (CreditLimit.creditCalcLog.isDebugEnabled()) {
        CreditLimit.creditCalcLog.debug(new StringBuilder(400)
            .append("FCUB.setLimitCurrencyAmount : ").append("FXRateSource=")
            .append(fxMds.getShortName()).append(",realtimeMds=")
            .append(fxMds.isRealtime()).append(",mdeOwner=")
            .append(fxMde.getOwner()).append(",mdeType=")
            .append(fxMde.getDescription()).append(",ccyPair=")
            .append(fxRate.getCurrencyPair().toString()).append(",spotRate=")
            .append(fxRate.getSpotRate()).append(",fwdPoints=")
            .append(fxRate.getForwardPoints()).append(",rate=")
            .append(fxRate.getRate()).append(",mdeDate=")
            .append(fxMde.getValueDate()).append(",mdeTenor=")
            .append(fxMde.getTenor()).append(",txId=")
            .append(fxCreditUtilEvent.getTransactionId())
            .toString());

        // Log the market data sets when the element's owner has no extended set
        if (fxMde.getOwner() instanceof MarketDataSet
            && ((MarketDataSet) fxMde.getOwner())
                .getExtendedMarketDataSet() == null) {
          // Realtime sets are reported through their session instance, and the extended set is
          // resolved the same way.
          MarketDataSet clrsMds = fxMds.isRealtime() ? fxMds
              .getSessionInstance() : fxMds;
          MarketDataSet extendedMds = clrsMds.getExtendedMarketDataSet();
          if (extendedMds != null) {
            extendedMds = extendedMds.isRealtime() ? extendedMds
                .getSessionInstance() : extendedMds;
          }
          CreditLimit.creditCalcLog.debug(new StringBuilder(200)
              .append("FCUB.setLimitCurrencyAmount.INFO - fxMds=")
              .append(clrsMds).append(",clrsMds.size=")
              .append(clrsMds.getMarketDataElements().size())
              .append(",extendedMds=").append(extendedMds)
              .append(",extendedMds.size=")
              .append((extendedMds != null) ? extendedMds
                  .getMarketDataElements().size() : -1)
              .toString());
        }
      }
    }

    // The price side repeats the same lookup and failure handling against the price currency. When
    // the principal currency already equals the limit currency, this lookup still runs, and a
    // missing rate sets the error code even though the amount came directly from the principal.
    if (checkPrcCcyRate) {
      fxMde = fxMds.findSpotConversionMarketDataElement(creditLimitCcy,
          priceCcy, true);

      if (fxMde == null || fxMde.getFXPrice() == null
          || !fxMde.getFXPrice().isValidPrice()) {

        log.warn(new StringBuilder(200)
            .append("FCUB.setLimitCurrencyAmount : ")
            .append("No spot FXRate found for ccy pair=")
            .append(
                CurrencyFactory.getCurrencyPairName(creditLimitCcy, priceCcy))
            .append(",mds=").append(fxMds.getShortName()).append(",txId=")
            .append(fxCreditUtilEvent.getTransactionId()).toString());

        cue.setErrorCode("CONVERSION_RATE_UNAVAILABLE");
        cue.setUsedAmount(limitCcyAmt);
        return;
      }

      // Prefer the bid rate, then the offer rate, then the element's rate
      fxRate = fxMde.getFXPrice().getBidFXRate() != null ? fxMde.getFXPrice()
          .getBidFXRate()
          : fxMde.getFXPrice().getOfferFXRate() != null ? fxMde.getFXPrice()
              .getOfferFXRate() : fxMde.getFXRate();
      if (limitCcyAmt == 0.0) {
        limitCcyAmt = fxRate.getAmount(fxCreditUtilEvent.getPrincipal(),
            prinCcy);
      }

      if (CreditLimit.creditCalcLog.isDebugEnabled()) {
        CreditLimit.creditCalcLog.debug(new StringBuilder(400)
            .append("FCUB.setLimitCurrencyAmount : ").append("FXRateSource=")
            .append(fxMds.getShortName()).append(",realtimeMds=")
            .append(fxMds.isRealtime()).append(",mdeOwner=")
            .append(fxMde.getOwner()).append(",mdeType=")
            .append(fxMde.getDescription()).append(",ccyPair=")
            .append(fxRate.getCurrencyPair().toString()).append(",spotRate=")
            .append(fxRate.getSpotRate()).append(",fwdPoints=")
            .append(fxRate.getForwardPoints()).append(",rate=")
            .append(fxRate.getRate()).append(",mdeDate=")
            .append(fxMde.getValueDate()).append(",mdeTenor=")
            .append(fxMde.getTenor()).append(",txId=")
            .append(fxCreditUtilEvent.getTransactionId())
            .toString());

        // Log the market data sets when the element's owner has no extended set
        if (fxMde.getOwner() instanceof MarketDataSet
            && ((MarketDataSet) fxMde.getOwner())
                .getExtendedMarketDataSet() == null) {
          MarketDataSet clrsMds = fxMds.isRealtime() ? fxMds
              .getSessionInstance() : fxMds;
          MarketDataSet extendedMds = clrsMds.getExtendedMarketDataSet();
          if (extendedMds != null) {
            extendedMds = extendedMds.isRealtime() ? extendedMds
                .getSessionInstance() : extendedMds;
          }
          CreditLimit.creditCalcLog.debug(new StringBuilder(200)
              .append("FCUB.setLimitCurrencyAmount ").append(" : fxMds=")
              .append(clrsMds).append(",clrsMds.size=")
              .append(clrsMds.getMarketDataElements().size())
              .append(",extendedMds=").append(extendedMds)
              .append(",extendedMds.size=")
              .append((extendedMds != null) ? extendedMds
                  .getMarketDataElements().size() : -1)
              .toString());
        }
      }
    }

    // Reached only when every needed lookup succeeded. If both flags were false, no lookup ran and
    // the amount is that of the matched side.
    cue.setUsedAmount(limitCcyAmt);
    return;
  }

  /**
   * @return true if the value-date of {@code fxLeg} is the same as or later
   *         than current-date, false otherwise.
   */
  protected boolean checkTradeLegMaturity(CreditLimitRule creditRule,
      FXLeg fxLeg, IdcDate currentTradeDate) {

    // A value date equal to the current trade date passes; only a strictly earlier date fails. The
    // leg's value date must be set, since it is dereferenced here.
    if (fxLeg.getFXPayment().getValueDate().isEarlierThan(currentTradeDate)) {
      log.warn(new StringBuilder(200)
          .append("FCUB.checkTradeLegMaturity : ")
          .append("Invalid Value Date=")
          .append(fxLeg.getFXPayment().getValueDate()).append(",businessDate=")
          .append(currentTradeDate).append(",txId=")
          .append(fxLeg.getTrade().getTransactionID()).toString());

      return false;
    }

    return true;
  }

  /**
   * Returns true if the given deal satisfies the maximum-tenor criteria.
   * 
   * @param creditRule
   * @param fxLeg
   * @return true if no maximum-tenor criteria present, otherwise true if the
   *         deal satisfies the maximum-tenor criteria, false otherwise.
   */
  protected boolean checkMaximumTenor(CreditLimitRule creditRule,
      FXLeg fxLeg) {

    // The rule's own maximum tenor takes precedence, and the rule set's maximum applies only when
    // the rule has none. With neither set, the check passes.
    CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) creditRule
        .getParentRule();
    Tenor maxTenor = cclr.getMaximumTenor();
    if (maxTenor == null) {
      maxTenor = ((CreditLimitRuleSet) cclr.getRuleSet()).getMaximumTenor();
    }

    if (maxTenor != null) {
      // The limit date is the value date for the tenor counted from the trade date under the leg's
      // rate basis. A leg settling exactly on that date still passes.
      IdcDate maxTenorDate = fxLeg.getFXPayment().getFXRate().getFXRateBasis()
          .getValueDate(
              fxLeg.getTrade().getTradeDate(),
              maxTenor);
      return fxLeg.getFXPayment().getValueDate()
          .isEarlierThanOrEqualTo(maxTenorDate);
    }

    return true;
  }

  /**
   * Returns true if the given deal satisfies the minimum-tenor criteria.
   * 
   * @param creditRule
   * @param fxLeg
   * @return true if no minimum-tenor criteria present, otherwise true if the
   *         deal satisfies the minimum-tenor criteria, false otherwise.
   */
  protected boolean checkMinimumTenor(CreditLimitRule creditRule,
      FXLeg fxLeg) {

    CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) creditRule
        .getParentRule();
    // The rule's own minimum tenor takes precedence over the rule set's, and with neither set the
    // check passes.
    Tenor minTenor = cclr.getMinimumTenor();
    if (minTenor == null) {
      minTenor = ((CreditLimitRuleSet) cclr.getRuleSet()).getMinimumTenor();
    }

    if (minTenor != null) {
      IdcDate minTenorDate = fxLeg.getFXPayment().getFXRate().getFXRateBasis()
          .getValueDate(
              fxLeg.getTrade().getTradeDate(),
              minTenor);
      // This mirrors the maximum check: the leg must settle on or after the tenor date, and
      // settling exactly on it passes.
      return fxLeg.getFXPayment().getValueDate()
          .isLaterThanOrEqualTo(minTenorDate);
    }

    return true;
  }

  /**
   * Only a classification short name of RFQ, in any letter case, returns true. Any other name, or
   * a trade without a request, returns false, which lets the space event be used when spaces are
   * enabled.
   */
  private boolean isRFSRequest(FXLeg fxLeg) {
    Trade trade = fxLeg.getTrade();
    Request request = trade.getRequest();
    if (request != null) {
      String reqClsf = request.getRequestClassification().getShortName();
      // Requests classified as RFQ are treated as RFS
      if (reqClsf.equalsIgnoreCase("RFQ")) {
        return true;
      }
    }
    return false;
  }
}
