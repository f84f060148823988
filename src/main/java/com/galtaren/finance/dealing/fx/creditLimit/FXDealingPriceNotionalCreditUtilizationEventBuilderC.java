/*
 * Builds one FX credit utilization event that measures the notional exposure of a single
 * dealing-price leg. createCreditUtilizationEvents wraps createCreditUtilizationEvent. That method
 * checks the entity and amount type, creates and registers the event, and fills it through
 * populateFXPosition using the credit provider's market data set. It then runs the value-date and
 * maximum-tenor checks. populateFXPosition copies trade and party details, records the dealt
 * amount as principal, and can convert it into the credit limit currency through spot rates to set
 * the reserved amount. Problems are recorded as error codes on the event instead of being thrown.
 */
package com.galtaren.finance.dealing.fx.creditLimit;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimit;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimitRuleSet;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.FXCreditUtilizationEvent;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.creditLimit.DealingPriceCreditUtilizationEventBuilderC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The log and getMarketDataSet used below are not declared in this class, so they come from
 * DealingPriceCreditUtilizationEventBuilderC.
 */
public class FXDealingPriceNotionalCreditUtilizationEventBuilderC extends DealingPriceCreditUtilizationEventBuilderC {
   @Override
   public CreditUtilizationEvent createCreditUtilizationEvent(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitRule creditRule, char amountType, Entity aLeg, boolean populateCreditLimitCcyAmount, boolean isCreditProviderMaker, IdcDate currentTradeDate) {
      // Any entity other than an FXLegDealingPrice yields null. createCreditUtilizationEvents then
      // returns an empty collection.
      if (!(aLeg instanceof FXLegDealingPrice)) {
         log.error("FXDealingPriceNotionalCreditUtilizationEventBuilderC.createCreditUtilizationEvent.ERROR - Wrong credit entity type");
         return null;
      }

      // Only amount type 'R' is handled. Any other char yields null and is logged as a warning,
      // not an error.
      if (amountType != 'R') {
         log.warn("FXDealingPriceNotionalCreditUtilizationEventBuilderC.createCreditUtilizationEvent.WARN - Wrong credit amount type");
         return null;
      }

      FXCreditUtilizationEvent cue = CreditLimitFactory.newFXCreditUtilizationEvent();
      // All later setters target this registered object, and it is the one returned. The namespace
      // lookup needs creditRule to have a parent rule that has a rule set.
      FXCreditUtilizationEvent registeredCue = (FXCreditUtilizationEvent) cue.getRegisteredObject();
      registeredCue.setNamespace(creditRule.getParentRule().getRuleSet().getNamespace());

      FXLegDealingPrice fxLegDealingPrice = (FXLegDealingPrice) aLeg;
      // The cast assumes the provider organization's market data set is an FX set.
      FXMarketDataSet fxMds = (FXMarketDataSet) getMarketDataSet(creditProviderOrg);
      populateFXPosition(registeredCue, fxLegDealingPrice, creditRule, fxMds, creditCpty, populateCreditLimitCcyAmount, isCreditProviderMaker);

      // These checks run after population, so a failure here sets a new error code after any
      // CONVERSION_RATE_UNAVAILABLE set during population. If both checks fail, the tenor code is
      // set last.
      if (!checkTradeLegMaturity(creditRule, fxLegDealingPrice, currentTradeDate)) {
         registeredCue.setErrorCode("INVALID_VALUE_DATE");
      }

      if (!checkMaximumTenor(creditRule, fxLegDealingPrice)) {
         registeredCue.setErrorCode("EXCEED_MAXIMUM_TENOR");
      }

      return registeredCue;
   }

   @Override
   public Collection<CreditUtilizationEvent> createCreditUtilizationEvents(Organization creditProviderOrg, TradingParty creditCpty, CreditLimitRule creditRule, char amountType, Entity creditEntity, final boolean isCreditProviderMaker, IdcDate operationalEffectiveDate) {
      // At most one event is added, so the result holds zero or one element. Passing true for
      // populateCreditLimitCcyAmount means events built this way always go through the
      // reserved-amount conversion.
      Collection<CreditUtilizationEvent> cues = new ArrayList<CreditUtilizationEvent>(2);
      CreditUtilizationEvent cue = createCreditUtilizationEvent(creditProviderOrg, creditCpty, creditRule, amountType, creditEntity, true, isCreditProviderMaker, operationalEffectiveDate);

      if (cue != null) {
         cues.add(cue);
      }

      return cues;
   }

   protected void populateFXPosition(FXCreditUtilizationEvent fxCreditUtilEvent, FXLegDealingPrice fxLegDealingPrice, CreditLimitRule creditRule, FXMarketDataSet fxMds, TradingParty creditCpty, boolean populateCreditLimitCcyAmount, Boolean isCreditProviderMaker) {
      // The leg and its trade are read through their registered objects, the same way the event
      // itself is handled.
      FXLeg fxLeg = (FXLeg) fxLegDealingPrice.getFXLeg().getRegisteredObject();
      FXPaymentParameters fxPayment = fxLegDealingPrice.getFXPayment();
      Trade trade = (Trade) fxLeg.getTrade().getRegisteredObject();
      // The cast requires the rule's parent to be a counterparty rule; checkMaximumTenor makes the
      // same assumption.
      CounterpartyCreditLimitRule cptyRule = (CounterpartyCreditLimitRule) creditRule.getParentRule();
      fxCreditUtilEvent.setTransactionId(trade.getTransactionID());
      fxCreditUtilEvent.setTradingParty(creditCpty);
      fxCreditUtilEvent.setTradingPartyOrganization(creditCpty.getLegalEntityOrganization());
      fxCreditUtilEvent.setLegalEntity(cptyRule.getLegalEntity());
      fxCreditUtilEvent.setSettlementDate(fxPayment.getValueDate());
      fxCreditUtilEvent.setTradeDate(trade.getTradeDate());

      Currency creditLimitCcy = creditRule.getCurrency();
      // The principal is the dealt amount in the dealt currency. The price is fixed at zero and
      // the price currency is the settled currency.
      fxCreditUtilEvent.setPrincipal(fxLegDealingPrice.getDealt().getAmount());
      fxCreditUtilEvent.setPrincipalCurrency((Currency) fxLegDealingPrice.getDealt().getInstrument());
      fxCreditUtilEvent.setPrice(0D);                   // for notional
      fxCreditUtilEvent.setPriceCurrency(fxLegDealingPrice.getSettledCurrency());
      fxLegDealingPrice.getFXPayment().getFXRate();
      fxCreditUtilEvent.setInstrument(creditLimitCcy);   // override dealtCurrency

      if (log.isDebugEnabled()) {
         String tradeNs = (trade.getNamespace() != null) ? trade.getNamespace().getShortName() : null;
         log.debug(new StringBuilder(400).append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.populateFXPosition.DEBUG - namespace=").append(tradeNs)
               .append(",txId=").append(trade.getTransactionID()).append(",dealtCcy=").append(fxLegDealingPrice.getDealtCurrency())
               .append(",settledCcy=").append(fxLegDealingPrice.getSettledCurrency()).append(",limitCcy=").append(creditLimitCcy)
               .append(",fxMds=").append(fxMds).toString());
      }

      // When the flag is false, the event keeps its descriptive fields but no reserved amount is
      // set.
      if (!populateCreditLimitCcyAmount) {
         return;
      }

      // Each flag says whether a conversion from the limit currency is needed. The flag for
      // whichever currency matches the limit currency is cleared.
      boolean checkPrinCcyRate = true;
      boolean checkPrcCcyRate = true;
      double reservedAmt = 0.0D;

      // Example: with a limit currency of USD and a leg dealing 1,000,000 USD against EUR,
      // reservedAmt starts at 1,000,000 and only the price-currency branch runs. That branch still
      // needs a valid USD/EUR rate, but it leaves 1,000,000 unchanged because the amount is
      // non-zero. If the limit currency matches neither currency, both branches run.
      if (creditLimitCcy.isSameAs(fxLegDealingPrice.getDealtCurrency())) {
         checkPrinCcyRate = false;
         reservedAmt = fxLegDealingPrice.getDealtAmount();
      } else if (creditLimitCcy.isSameAs(fxLegDealingPrice.getSettledCurrency())) {
         checkPrcCcyRate = false;
      }

      Currency prinCcy = fxCreditUtilEvent.getPrincipalCurrency();
      Currency prcCcy = fxCreditUtilEvent.getPriceCurrency();

      if (checkPrinCcyRate) {
         FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement(creditLimitCcy, prinCcy, true);

         // A rate counts as usable only if it exists and is strictly positive. The negated
         // comparison also rejects a NaN rate.
         if ((fxMde == null) || (fxMde.getFXRate() == null) || !(fxMde.getFXRate().getRate() > 0)) {
            log.error(new StringBuilder(200).append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.ERROR - No spot FXRate found for ccyPair=")
                  .append(CurrencyFactory.getCurrencyPairName(creditLimitCcy, prinCcy)).append(",mds=").append(fxMds.getShortName()).append(",txId=").append(fxCreditUtilEvent.getTransactionId()).toString());

            fxCreditUtilEvent.setErrorCode("CONVERSION_RATE_UNAVAILABLE");
            // On failure the reserved amount is whatever was gathered so far, rounded. In this
            // branch that is always zero, because this branch only runs when the limit currency is
            // not the dealt currency.
            fxCreditUtilEvent.setReservedAmount(creditLimitCcy.round(reservedAmt));

            return;
         } else {
            FXRate fxRate = fxMde.getFXRate();
            // The dealt amount is converted between its own currency and the limit currency using
            // the spot element's rate.
            reservedAmt = fxRate.getAmount(fxCreditUtilEvent.getPrincipal(), prinCcy);

            if (CreditLimit.creditCalcLog.isInfoEnabled()) {
               CreditLimit.creditCalcLog.info(new StringBuilder(400)
                     .append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.INFO - FXRateSource=").append(fxMds.getShortName())
                     .append(",realtimeMds=").append(fxMds.isRealtime()).append(",mdeOwner=").append(fxMde.getOwner()).append(",mdeType=").append(fxMde.getDescription())
                     .append(",ccyPair=").append(fxRate.getCurrencyPair().toString()).append(",spotRate=").append(fxRate.getSpotRate())
                     .append(",fwdPoints=").append(fxRate.getForwardPoints()).append(",rate=").append(fxRate.getRate())
                     .append(",mdeDate=").append(fxMde.getValueDate()).append(",mdeTenor=").append(fxMde.getTenor())
                     .append(",txId=").append(fxCreditUtilEvent.getTransactionId()).toString());

               // The extra line is logged only when the rate came from a market data set that has
               // no extended set. Realtime sets are swapped for their session instances before
               // element counts are logged, and -1 marks a missing extended set.
               if (fxMde.getOwner() instanceof MarketDataSet && ((MarketDataSet) fxMde.getOwner()).getExtendedMarketDataSet() == null) {
                  MarketDataSet clrsMds = fxMds.isRealtime() ? fxMds.getSessionInstance() : fxMds;
                  MarketDataSet extendedMds = clrsMds.getExtendedMarketDataSet();
                  extendedMds = (extendedMds != null && extendedMds.isRealtime()) ? extendedMds.getSessionInstance() : extendedMds;
                  CreditLimit.creditCalcLog.info(new StringBuilder(200)
                        .append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.INFO - fxMds=").append(clrsMds)
                        .append(",clrsMds.size=").append(clrsMds.getMarketDataElements().size())
                        .append(",extendedMds=").append(extendedMds)
                        .append(",extendedMds.size=").append((extendedMds != null) ? extendedMds.getMarketDataElements().size() : -1)
                        .toString());
               }
            }
         }
      }

      if (checkPrcCcyRate) {
         // This mirrors the principal branch, but the lookup pairs the limit currency with the
         // settled currency.
         FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement(creditLimitCcy, prcCcy, true);

         if ((fxMde == null) || (fxMde.getFXRate() == null) || !(fxMde.getFXRate().getRate() > 0)) {
            log.error(new StringBuilder(200).append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.ERROR - No spot FXRate found for ccyPair=")
                  .append(CurrencyFactory.getCurrencyPairName(creditLimitCcy, prcCcy)).append(",mds=").append(fxMds.getShortName()).append(",txId=").append(fxCreditUtilEvent.getTransactionId()).toString());

            fxCreditUtilEvent.setErrorCode("CONVERSION_RATE_UNAVAILABLE");
            // On failure here, reservedAmt may already hold the dealt amount or the converted
            // principal, so that partial value is stored alongside the error code.
            fxCreditUtilEvent.setReservedAmount(creditLimitCcy.round(reservedAmt));

            return;
         } else {
            FXRate fxRate = fxMde.getFXRate();

            // The rate is used only if nothing has been reserved yet, for example when the dealt
            // amount was zero. It is applied to the principal with prinCcy passed as the amount's
            // currency.
            if (reservedAmt == 0.0D) {
               reservedAmt = fxRate.getAmount(fxCreditUtilEvent.getPrincipal(), prinCcy);
            }

            if (CreditLimit.creditCalcLog.isInfoEnabled()) {
               CreditLimit.creditCalcLog.info(new StringBuilder(400)
                     .append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.INFO - FXRateSource=").append(fxMds.getShortName())
                     .append(",realtimeMds=").append(fxMds.isRealtime()).append(",mdeOwner=").append(fxMde.getOwner()).append(",mdeType=").append(fxMde.getDescription())
                     .append(",ccyPair=").append(fxRate.getCurrencyPair()).append(",spotRate=").append(fxRate.getSpotRate())
                     .append(",fwdPoints=").append(fxRate.getForwardPoints()).append(",rate=").append(fxRate.getRate())
                     .append(",mdeDate=").append(fxMde.getValueDate()).append(",mdeTenor=").append(fxMde.getTenor())
                     .append(",txId=").append(fxCreditUtilEvent.getTransactionId()).toString());

               if (fxMde.getOwner() instanceof MarketDataSet && ((MarketDataSet) fxMde.getOwner()).getExtendedMarketDataSet() == null) {
                  MarketDataSet clrsMds = fxMds.isRealtime() ? fxMds.getSessionInstance() : fxMds;
                  MarketDataSet extendedMds = clrsMds.getExtendedMarketDataSet();
                  extendedMds = (extendedMds != null && extendedMds.isRealtime()) ? extendedMds.getSessionInstance() : extendedMds;
                  CreditLimit.creditCalcLog.info(new StringBuilder(200)
                        .append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.setLimitCurrencyAmount.INFO - fxMds=").append(clrsMds)
                        .append(",clrsMds.size=").append(clrsMds.getMarketDataElements().size())
                        .append(",extendedMds=").append(extendedMds)
                        .append(",extendedMds.size=").append((extendedMds != null) ? extendedMds.getMarketDataElements().size() : -1)
                        .toString());
               }
            }
         }
      }

      // Rounding follows the limit currency's own rules, and it happens on every path that reaches
      // a reserved amount.
      fxCreditUtilEvent.setReservedAmount(creditLimitCcy.round(reservedAmt));
   }

   /**
    * Only a value date strictly before the current trade date fails. A same-day value date passes.
    */
   protected boolean checkTradeLegMaturity(CreditLimitRule creditRule, FXLegDealingPrice fxDp, IdcDate currentTradeDate) {
      if (fxDp.getValueDate().isEarlierThan(currentTradeDate)) {
         log.error(new StringBuilder(200).append("FXDealingPriceNotionalCreditUtilizationEventBuilderC.checkTradeLegMaturity.ERROR - Invalid Value Date=").append(fxDp.getValueDate())
               .append(",businessDate=").append(currentTradeDate).append(",txId=").append(fxDp.getFXLeg().getTrade().getTransactionID()).toString());
         return false;
      } else {
         return true;
      }
   }

   /**
    * The counterparty rule's maximum tenor takes precedence. The rule set's tenor is the fallback,
    * and when neither is set the check always passes.
    */
   protected boolean checkMaximumTenor(CreditLimitRule creditRule, FXLegDealingPrice fxDp) {
      CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) creditRule.getParentRule();
      Tenor maxTenor = cclr.getMaximumTenor();
      if (maxTenor == null) {
         maxTenor = ((CreditLimitRuleSet) cclr.getRuleSet()).getMaximumTenor();
      }

      if (maxTenor != null) {
         // The latest allowed date is derived from the trade date plus the tenor, using the leg
         // rate's basis for date rolling. A value date exactly on that date still passes.
         IdcDate maxTenorDate = fxDp.getFXPayment().getFXRate().getFXRateBasis().getValueDate(fxDp.getTrade().getTradeDate(), maxTenor);
         return fxDp.getFXPayment().getValueDate().isEarlierThanOrEqualTo(maxTenorDate);
      } else {
         return true;
      }
   }
}
