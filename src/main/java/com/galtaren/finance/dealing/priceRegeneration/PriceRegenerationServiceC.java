/*
 * Routes price regeneration work for quotes, raw bid/offer limit arrays and trades to a
 * PriceRegenerationCalculator from PriceRegenerationCalculatorFactory, but only once
 * isPriceRegenerationEnabled finds parameters, at trading-party level or else organization level,
 * that switch regeneration on. The Trade and SingleLegTrade overloads wrap their argument in a
 * PriceRegenerationTrade, delegate to the PriceRegenerationTrade overload, then copy the resulting
 * key, state and reject reason back onto the caller's object. Stopping reads the stored key to
 * find the provider organization before undoing the taken limit. Apply, start, stop and the three
 * status checks catch and log exceptions, so callers get a default result (true for start, false
 * for the checks) instead of an error. The scheduled, rapid-fire and blackout checks share one
 * static calculator rather than a factory-chosen one.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.priceRegeneration.fx.IndependentLiquidityRegenerationCalculatorC;
import com.galtaren.finance.fx.FXTradeC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;

public class PriceRegenerationServiceC
    implements PriceRegenerationService
{
  private Log log = LogFactory.getLog(getClass());
  /**
   * Static, so shared by every instance. Only the scheduled, rapid-fire and blackout checks use
   * it, bypassing PriceRegenerationCalculatorFactory, so those checks always go through this
   * independent liquidity calculator whatever the org or trade type.
   */
  private static PriceRegenerationCalculator prcRegenCalc = new IndependentLiquidityRegenerationCalculatorC();

  public void applyPriceRegenerationRules(Quote quote, TradingParty tp, boolean isMultiTier)
  {
    // The three-argument form always applies the limit on the quote (applyLimitOnQuote = true).
    applyTradingLimits(quote, tp, isMultiTier, true);
  }

  @Override
  public void applyPriceRegenerationRules(Quote quote, TradingParty tp, boolean isMultiTier, boolean applyLimitOnQuote)
  {
    applyTradingLimits(quote, tp, isMultiTier, applyLimitOnQuote);
  }

  public void applyPriceRegenerationRules(Organization org, TradingParty tp, String ccyPair, double bids[], double offers[], boolean isMultiTier)
  {
    // Defaults registerLimits to true, so limits passed through this overload are registered by
    // the calculator.
    applyPriceRegenerationRules(org, tp, ccyPair, true, bids, offers, isMultiTier);
  }

  public void applyPriceRegenerationRules(Organization org, TradingParty tp, String ccyPair, boolean registerLimits, double bids[], double offers[], boolean isMultiTier)
  {
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PRS.applyPriceRegenerationRules : Begin applying price regeneration rules. org=").append(org).append(",tp=").append(tp)
            .append(",ccyPair=").append(ccyPair).append(",registerLimits=").append(registerLimits).toString());
      }

      // When regeneration is disabled, this method leaves the bid and offer arrays untouched, and
      // the end log records prcRegenEnabled=false.
      boolean prcRegenEnabled = isPriceRegenerationEnabled(org, tp);
      if (prcRegenEnabled) {
        // Null is passed as the trade class because only raw limit arrays are available here,
        // unlike the quote path, which passes getTradeType(quote).
        PriceRegenerationCalculatorFactory
            .getPriceRegenerationCalculator(org, tp, null)
            .applyTradingLimits(org, tp, ccyPair, registerLimits, bids, offers, isMultiTier);
      }
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PRS.applyPriceRegenerationRules : End applying price regeneration rules. org=")
            .append(org).append(",tp=").append(tp).append(",ccyPair=").append(ccyPair).append(",prcRegenEnabled=").append(prcRegenEnabled).toString());
      }
    } catch (Exception e) {
      log.error(new StringBuilder(200).append("PRS.applyPriceRegenerationRules : org=").append(org).append(",tp=").append(tp).toString(), e);
    }
  }

  public boolean startPriceRegeneration(Trade trade, MessageHandler handler)
  {
    PriceRegenerationTrade prTrade = new PriceRegenerationTrade(trade);
    // Counterparty A must be a TradingParty. The cast runs outside any try block, so a
    // ClassCastException reaches the caller.
    boolean regen = startPriceRegeneration(prTrade, handler, (TradingParty) trade.getCounterpartyA());
    // Key and state are copied back whether regen is true or false, so a rejected start still
    // overwrites the trade's key and state with whatever the wrapper holds.
    trade.setPriceRegenerationKey(prTrade.getPriceRegenerationKey());
    trade.setPriceRegenerationState(prTrade.getPriceRegenerationState());
    // Resolves to the Trade overload, which writes to the workflow state map only when a reject
    // reason exists.
    copyRejectReason(trade, prTrade);
    return regen;
  }

  public boolean startPriceRegeneration(Trade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {
    PriceRegenerationTrade prTrade = new PriceRegenerationTrade(trade);
    boolean regen = startPriceRegeneration(prTrade, handler, priceRegenTradingParty);
    trade.setPriceRegenerationKey(prTrade.getPriceRegenerationKey());
    trade.setPriceRegenerationState(prTrade.getPriceRegenerationState());
    copyRejectReason(trade, prTrade);
    return regen;
  }

  /**
   * Same flow as the Trade variant, except that the party comes from getTradingParty() and the key
   * and state are stored on the trade's match event rather than on the trade.
   */
  public boolean startPriceRegeneration(SingleLegTrade trade, MessageHandler handler)
  {
    PriceRegenerationTrade prTrade = new PriceRegenerationTrade(trade);
    boolean regen = startPriceRegeneration(prTrade, handler, trade.getTradingParty());
    trade.getMatchEvent().setRegenKey(prTrade.getPriceRegenerationKey());
    trade.getMatchEvent().setRegenState(prTrade.getPriceRegenerationState());
    // Resolves to the SingleLegTrade overload, which sets the internal rejection reason even when
    // it is null.
    copyRejectReason(trade, prTrade);
    return regen;
  }


  public boolean startPriceRegeneration(SingleLegTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {
    PriceRegenerationTrade prTrade = new PriceRegenerationTrade(trade);
    boolean regen = startPriceRegeneration(prTrade, handler, priceRegenTradingParty);
    trade.getMatchEvent().setRegenKey(prTrade.getPriceRegenerationKey());
    trade.getMatchEvent().setRegenState(prTrade.getPriceRegenerationState());
    copyRejectReason(trade, prTrade);
    return regen;
  }

  /**
   * The cast of counterparty A happens before the callee's try block, so a wrong type is not
   * caught there.
   */
  public boolean startPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler)
  {
    return startPriceRegeneration(trade, handler, (TradingParty) trade.getCounterpartyA());
  }

  /**
   * Core start routine that every other start overload reaches. Any key, state or reject reason
   * left on the wrapper after takeTradingLimit is what the wrapping overloads copy back.
   */
  public boolean startPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {
    // Starts as true, so a disabled configuration lets the trade proceed. So does any exception,
    // including the one a null priceRegenTradingParty causes at getOrganization. Only the
    // calculator's takeTradingLimit can return false.
    boolean result = true;
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PRS.startPriceRegeneration : Begin startPriceRegeneration for trade=").append(trade).append(",tp=")
            .append(priceRegenTradingParty).append(",txId=").append(trade.getTransactionID()).toString());
      }
      // Parameters are looked up for the organization that owns priceRegenTradingParty.
      Organization org = priceRegenTradingParty.getOrganization();
      boolean prceRegenEnabled = isPriceRegenerationEnabled(org, priceRegenTradingParty);
      // The calculator is selected by that org, the party and the wrapper's getTradeClass().
      if (prceRegenEnabled) {
        result = PriceRegenerationCalculatorFactory
            .getPriceRegenerationCalculator(org, priceRegenTradingParty, trade.getTradeClass())
            .takeTradingLimit(trade, handler, priceRegenTradingParty);
      }
      if (log.isDebugEnabled()) {

        log.debug(new StringBuilder(200).append("PRS.startPriceRegeneration : End startPriceRegeneration for trade=")
            .append(trade).append(",result=").append(result)
            .append(",txId=").append(trade.getTransactionID())
            .append(",prcRegenEnabled=").append(prceRegenEnabled).toString());
      }
    } catch (Exception e) {
      log.error(new StringBuilder(200)
          .append("PRS.startPriceRegeneration : Error starting price regeneration. Trade=").append(trade).append(",tp=").append(priceRegenTradingParty).toString(), e);
    }

    return result;
  }


  /**
   * Wraps the trade and uses counterparty A as the party, mirroring the matching start overload.
   * Nothing is copied back to the trade after stopping.
   */
  public void stopPriceRegeneration(Trade trade, MessageHandler handler)
  {
    stopPriceRegeneration(new PriceRegenerationTrade(trade), handler, (TradingParty) trade.getCounterpartyA());
  }

  public void stopPriceRegeneration(Trade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {
    stopPriceRegeneration(new PriceRegenerationTrade(trade), handler, priceRegenTradingParty);
  }

  public void stopPriceRegeneration(SingleLegTrade trade, MessageHandler handler)
  {
    stopPriceRegeneration(new PriceRegenerationTrade(trade), handler, trade.getTradingParty());
  }


  public void stopPriceRegeneration(SingleLegTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {
    stopPriceRegeneration(new PriceRegenerationTrade(trade), handler, priceRegenTradingParty);
  }

  public void stopPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler)
  {
    stopPriceRegeneration(trade, handler, (TradingParty) trade.getCounterpartyA());
  }

  /**
   * Does not check isPriceRegenerationEnabled. Whether anything is undone depends only on the
   * trade carrying a regeneration key, so a taken limit is still released after the configuration
   * is switched off.
   */
  public void stopPriceRegeneration(PriceRegenerationTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty)
  {

    try {
      String prcRegenKey = trade.getPriceRegenerationKey();

      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PRS.stopPriceRegeneration : Begin stopPriceRegeneration for trade=").append(trade).append(",tp=")
            .append(priceRegenTradingParty).append(",txId=").append(trade.getTransactionID())
            .append(",priceRegenKey=").append(prcRegenKey).toString());
      }

      // A null key makes the call a no-op apart from logging, as the interface documents.
      if (prcRegenKey != null) {
        // The organization comes from the key's prefix rather than from priceRegenTradingParty. It
        // is null if the key cannot be parsed or names no known org.
        Organization org = getTradeProviderOrganizationFromKey(trade);

        PriceRegenerationCalculatorFactory
            .getPriceRegenerationCalculator(org, priceRegenTradingParty, trade.getClass())
            .undoTakeTradingLimit(trade, handler);
      }
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PRS.stopPriceRegeneration : End stopPriceRegeneration for trade=").append(trade)
            .append(",txId=").append(trade.getTransactionID()).append(",priceRegenerationKey=").append(trade.getPriceRegenerationKey()).toString());
      }

    } catch (Exception e) {
      log.error(new StringBuilder(150).append("PRS.stopPriceRegeneration : Trade=").append(trade)
          .append(",txId=").append(trade != null ? trade.getTransactionID() : null)
          .append(",tp=").append(priceRegenTradingParty).toString(), e);
    }
  }

  /**
   * Unlike the rapid-fire and blackout checks, this skips the isPriceRegenerationEnabled test. It
   * asks the shared calculator directly whether a regeneration is scheduled for org, tp and
   * ccyPair, and returns false on any exception.
   */
  public boolean isInPriceRegeneration(Organization org, TradingParty tp, String ccyPair)
  {

    boolean isInPriceRegen = false;
    try {
      isInPriceRegen = prcRegenCalc.isPriceRegenerationScheduled(org, tp, ccyPair);
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PRS.isInPriceRegeneration : isInPriceRegeneration check for org tp ccypair=")
            .append(org).append(tp).append(ccyPair).append(",result=").append(isInPriceRegen).toString());
      }
    } catch (Exception e) {
      log.error(new StringBuilder(150).append("PRS.isInPriceRegeneration : Org=").append(org).append(",tp=").append(tp).append(",ccyPair=").append(ccyPair).toString(), e);
    }

    return isInPriceRegen;

  }

  /**
   * Null parameters, when neither the resolved trading party nor the org has any, count as
   * disabled.
   */
  public boolean isPriceRegenerationEnabled(Organization org, TradingParty tp)
  {

    PriceRegenerationParameters prcRegenParam = getPriceRegenerationParameters(org, tp);
    return ((prcRegenParam != null) && prcRegenParam.isPriceRegenerationEnabled());

  }


  /**
   * Returns false when no parameters resolve. Otherwise the answer comes from the facade
   * registered under "PRICE_REGENERATION_PARAMETERS_FACADE". This method has no try block, so an
   * exception here reaches the caller.
   */
  public boolean isPriceRegenerationWithoutReplenishment(Organization org, TradingParty tp)
  {
    PriceRegenerationParameters prcRegenParam = getPriceRegenerationParameters(org, tp);
    if (prcRegenParam != null) {

      PriceRegenerationParametersFacade facade = (PriceRegenerationParametersFacade)
          prcRegenParam.getFacade("PRICE_REGENERATION_PARAMETERS_FACADE");
      return facade.isRegenerationWithoutReplenishment();

    }
    return false;

  }

  /**
   * Returns false without consulting the calculator when regeneration is disabled, and also false
   * if the check throws.
   */
  public boolean isInRapidFirePeriod(Organization org, TradingParty tp, String ccyPair)
  {
    boolean isInRapidFirePeriod = false;
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PRS.isInRapidFirePeriod : Begin isInRapidFirePeriod check for org tp ccyPair : ")
            .append(org).append(tp).append(ccyPair).toString());
      }
      if (isPriceRegenerationEnabled(org, tp)) {
        isInRapidFirePeriod = prcRegenCalc.isInRapidFirePeriod(org, tp, ccyPair);
      }
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PRS.isInRapidFirePeriod : End isInRapidFirePeriod check for org tp ccypair : ")
            .append(org).append(tp).append(ccyPair).append(" result : ").append(isInRapidFirePeriod).toString());
      }
    } catch (Exception e) {
      log.error("PRS.isInRapidFirePeriod : exception while checking in rapid fire period. org=" + org + ",tp=" + tp + ",ccyPair=" + ccyPair, e);
    }
    return isInRapidFirePeriod;
  }

  /**
   * Same gating as isInRapidFirePeriod: a disabled configuration or an exception yields false.
   */
  public boolean isInBlackoutUntilNextQuote(Organization org, TradingParty tp, String ccyPair)
  {
    boolean blackoutUntilNextQuote = false;
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PRS.isBlackoutUntilNextQuote : Begin isBlackoutUntilNextQuote check for org tp ccyPair : ")
            .append(org).append(tp).append(ccyPair).toString());
      }
      if (isPriceRegenerationEnabled(org, tp)) {
        blackoutUntilNextQuote = prcRegenCalc.isInBlackoutUntilNextQuote(org, tp, ccyPair);
      }
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PRS.isBlackoutUntilNextQuote : End isBlackoutUntilNextQuote check for org tp ccypair : ")
            .append(org).append(tp).append(ccyPair).append(" result : ").append(blackoutUntilNextQuote).toString());
      }
    } catch (Exception e) {
      log.error("PRS.isBlackoutUntilNextQuote : exception while checking blackout until next quote. org="
          + org + ",tp=" + tp + ",ccyPair=" + ccyPair, e);
    }
    return blackoutUntilNextQuote;
  }


  /**
   * Shared body of both quote overloads. A null quote makes quote.getOrganization() throw at the
   * enabled check; that is caught and logged, and nothing is applied.
   */
  protected void applyTradingLimits(Quote quote, TradingParty tp, boolean isMultiTier, boolean applyLimitOnQuote)
  {
    try {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200).append("PriceRegenerationServiceC.applyTradingLimits.DEBUG : Begin applying price regeneration rules. Quote=")
            .append(quote).append(",org=").append((quote != null) ? quote.getOrganization() : null).append(" tp=").append(tp).toString());
      }

      // The organization is taken from the quote itself, not from tp.
      boolean prcRegenEnabled = isPriceRegenerationEnabled(quote.getOrganization(), tp);
      if (prcRegenEnabled) {
        // getTradeType supplies the trade class the factory uses to choose a calculator.
        PriceRegenerationCalculatorFactory
            .getPriceRegenerationCalculator(quote.getOrganization(), tp, getTradeType(quote))
            .applyTradingLimits(quote, tp, isMultiTier, applyLimitOnQuote);
      }
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(200)
            .append("PriceRegenerationServiceC.applyTradingLimits.DEBUG : End applying price regeneration rules. Quote=")
            .append(quote).append(" tp=").append(tp).append(",prcRegenEnabled=").append(prcRegenEnabled).toString());
      }
    } catch (Exception e) {
      log.error(new StringBuilder(200)
          .append("PriceRegenerationServiceC.applyTradingLimits.ERROR : Quote=").append(quote)
          .append(",tp=").append(tp).toString(), e);
    }
  }


  /**
   * Falls back to FXTradeC.class when the quote, its request or the request's trade is missing, so
   * a quote without a trade is treated as an FX trade when a calculator is picked.
   */
  protected Class getTradeType(Quote quote)
  {
    if ((quote != null) && (quote.getRequest() != null) && (quote.getRequest().getTrade() != null)) {
      return quote.getRequest().getTrade().getClass();
    } else {
      return FXTradeC.class;
    }
  }

  /**
   * Parses the organization short name at the front of the regeneration key and resolves it
   * through ReferenceDataCacheC. Returns null for a null key, an unknown name or a parse failure.
   */
  protected Organization getTradeProviderOrganizationFromKey(PriceRegenerationTrade trade)
  {
    String key = trade.getPriceRegenerationKey();
    Organization org = null;
    try {
      if (key != null) {
        // the key starts with the provider org short name followed by ':'
        int delim1 = key.indexOf(':');
        // For a key such as "ABC:rest", delim1 is 3 and orgStr is "ABC". A key with no ':' gives
        // delim1 = -1, substring throws, and the catch below logs it and leaves org null.
        String orgStr = key.substring(0, delim1);
        // A lookup miss yields null, which is logged as a warning and returned rather than thrown.
        org = (Organization) ReferenceDataCacheC.getInstance().getEntityByShortName(orgStr, Organization.class, null, 'A');
        if (org == null) {
          log.warn(new StringBuilder(200).append("PriceRegenerationServiceC.getTradeProviderOrganizationFromKey.INFO : No org found from key=").append(key).append(",orgStr=").append(orgStr).toString());
        }

      }
    } catch (Exception e) {
      log.error("PriceRegenerationCalculatorC.getPriceRegenerationEventFromKey.ERROR : Exception on trade=" + trade + ",key=" + trade.getPriceRegenerationKey());
    }
    if (log.isInfoEnabled()) {
      log.info(new StringBuilder(300)
          .append("PriceRegenerationServiceC.getTradeProviderOrganizationFromKey.DEBUG : orgFromKey=")
          .append(org).append(",key=").append(key).toString());
    }
    return org;
  }


  /**
   * Resolves the effective parameters: the trading party's own when it has any, otherwise the
   * organization's. Returns null when neither source yields parameters.
   */
  private PriceRegenerationParameters getPriceRegenerationParameters(Organization org, TradingParty tradingParty)
  {
    // check at trading party level and then at organization level
    PriceRegenerationParameters prcRegenParam = null;
    // Resolves the given party against org through CounterpartyUtilC. If that yields null, the
    // trading-party level is skipped and only the org level is tried.
    TradingParty tp = CounterpartyUtilC.getTradingParty(tradingParty, org);
    if (tp == null) {
      log.warn(new StringBuilder(150)
          .append("PriceRegenerationServiceC.getPriceRegenerationParameters.WARN : No trading party found. Org=").append(org).append(",tradingParty=")
          .append(tradingParty).toString());
    }

    // Trading-party parameters win even if they only disable regeneration. Org-level parameters
    // are consulted only when tp has none.
    if (tp != null && tp.getPriceRegenerationParameters() != null) {
      prcRegenParam = tp.getPriceRegenerationParameters();
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(150)
            .append("PriceRegenerationServiceC.getPriceRegenerationParameters.DEBUG : Tp level price regeneration found. Org=")
            .append(org).append(",tp=").append(tp).append(",prcRegenParam=").append(prcRegenParam).toString());
      }
    } else if (org != null) {
      // May still be null if the org has none configured, which callers treat as disabled.
      prcRegenParam = org.getPriceRegenerationParameters();
      if (log.isDebugEnabled()) {
        log.debug(new StringBuilder(150).append("PriceRegenerationServiceC.getPriceRegenerationParameters.DEBUG : Org level price regeneration found. Org=")
            .append(org).append(",tp=").append(tp).append(",prcRegenParam=").append(prcRegenParam).toString());
      }
    }
    return prcRegenParam;
  }

  /**
   * Writes the reject reason, as the internal workflow code argument, only when it is non-null, so
   * an existing argument survives a successful start.
   */
  private void copyRejectReason(Trade trade, PriceRegenerationTrade prTrade) {
    if (prTrade.getRejectReason() != null) {
      trade.getWorkflowStateMap().setInternalWorkflowCodeArgument(prTrade.getRejectReason());
    }
  }

  /**
   * Always overwrites the internal rejection reason, so a start with no reject reason sets it to
   * null.
   */
  private void copyRejectReason(SingleLegTrade trade, PriceRegenerationTrade prTrade) {
    trade.setInternalRejectionReason(prTrade.getRejectReason());
  }

}
