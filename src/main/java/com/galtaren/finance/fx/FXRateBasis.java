/*
 * Declares the fixed, per-currency-pair settings for FX trades and the date calculations built on
 * them. It covers the two currencies with their factors, pip factors and precisions (kept
 * separately for the direct and inverted quote), whether inversion is allowed, the business,
 * fixing and holiday calendars, and the settlement-date rule sets looked up by tenor.
 * Implementations hold this state behind paired getters and setters. Callers then derive spot,
 * value and fixing dates from a trade date through the same object.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dateGeneration.HolidayCalendar;
import com.galtaren.finance.instrument.InstrumentClassification;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.Entity;
import com.galtaren.rule.RuleSet;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * Represents the template-like, non-changing rules and parameters
 * that affect pricing, settlement, etc, for some fx forward, non-deliverable, etc type trades,
 * grouped and associated to its unique identifier, the currency pair.
 *
 */
public interface FXRateBasis extends Entity {

  /**
   * 10E3 is a double literal equal to 10000.0 (10 times 10 cubed), not 1000.
   */
  double DEFAULT_PIPS_VALUE = 10E3;

  int DEFAULT_PRECISION = 4;

  int DEFAULT_POINTS_PRECISION = 2;

  /**
   * Held as a plain String code, not as a Currency instance.
   */
  String NZDCurrency = "NZD";


  int getLog10PipFactor();


  int getLog10InversePipFactor();


  Currency getBaseCurrency();


  double getBaseCurrencyFactor();


  String getCurrencyPairString();


  FXRateConvention getFXRateConvention();


  double getPipsFactor();


  int getSpotPrecision();


  int getForwardPointsPrecision();


  int getForwardRatePrecision();


  /**
   * The inverse precisions are separate getters, so an inverted rate can be rounded with its own
   * digit counts rather than the direct ones.
   */
  int getInverseForwardRatePrecision();


  int getSpotPointsPrecision();


  int getInverseSpotPrecision();


  int getInverseForwardPointsPrecision();


  int getInverseSpotPointsPrecision();


  Currency getVariableCurrency();


  double getVariableCurrencyFactor();


  boolean matches(Currency baseCurrency, Currency variableCurrency);


  boolean matches(FXRateBasis fxrb);


  void setBaseCurrency(Currency baseCurrency);


  void setBaseCurrencyFactor(double baseCurrencyFactor);


  void setFXRateConvention(FXRateConvention fxrc);


  void setPipsFactor(double pipsFactor);


  void setSpotPrecision(int spotPrecision);


  void setForwardPointsPrecision(int forwardPointsPrecision);


  void setSpotPointsPrecision(int spotPointsPrecision);


  void setInverseSpotPrecision(int inverseSpotPrecision);


  void setInverseForwardPointsPrecision(int inverseForwardPointsPrecision);


  void setInverseSpotPointsPrecision(int inverseSpotPointsPrecision);


  void setVariableCurrency(Currency variableCurrency);


  void setVariableCurrencyFactor(double variableCurrencyFactor);


  boolean isAllowInverse();


  Currency getCrossCurrency();


  void setAllowInverse(boolean inverse);


  void setCrossCurrency(Currency crossCurrency);


  double getInversePipsFactor();


  void setInversePipsFactor(double d);


  /**
   * Returns the forward points rounding type.
   */
  int getRoundingType();


  void setRoundingType(int forwardPointsRoundingType);


  FXBusinessCalendar getFXBusinessCalendar();


  void setFXBusinessCalendar(FXBusinessCalendar fxbc);


  /**
   * A second, separately named rule-set pair is declared below. The interface does not tie the two
   * together, so each implementation decides whether they share one RuleSet.
   */
  RuleSet getSettlementDateRuleSet();


  void setSettlementDateRuleSet(RuleSet fxsdrs);


  /**
   * Each lookup takes the tenor either as its String id or as a Tenor object.
   */
  FXSettlementDateRule getSettlementDateRule(String tenorId);


  FXSettlementDateRule getSettlementDateRule(Tenor tenor);


  RuleSet getFXSettlementDateRuleSet();


  void setFXSettlementDateRuleSet(RuleSet fxsdrs);


  FXSettlementDateRule getFXSettlementDateRule(String tenorId);


  FXSettlementDateRule getFXSettlementDateRule(Tenor tenor);


  IdcDate getSpotDate(IdcDate tradeDate);


  IdcDate getSpotDate(IdcDate tradeDate, boolean checkNZDTradeDate);


  CurrencyPair getCurrencyPair();


  /**
   * Given particular trade date and tenor, return the value date.
   */
  IdcDate getValueDate(IdcDate tradeDate, Tenor tenor);


  /**
   * Given particular trade date and tenor, return the value date.
   */
  IdcDate getValueDate(IdcDate tradeDate, Tenor tenor, boolean useCurrentContext);


  /**
   * The fixing-date overloads take a trade date with a tenor, with a tenor and a setTradeDate
   * flag, or with no tenor at all.
   */
  IdcDate getFixingDate(IdcDate tradeDate, Tenor tenor);


  IdcDate getFixingDate(IdcDate tradeDate, Tenor tenor, boolean setTradeDate);


  boolean isBusinessDate(IdcDate aDate);


  boolean isFixingBusinessDate(IdcDate aDate);


  /**
   * Raw List return types, so the element type is not checked by the compiler and callers must
   * cast.
   */
  List getBusinessCalendars();


  List getFixingBusinessCalendars();


  HolidayCalendar getHolidayCalendar();


  HolidayCalendar getFixingHolidayCalendar();


  /**
   * Declared so that callers can clear any trade dates an implementation caches.
   */
  void resetTradeDateCache();


  IdcDate getNZDTradeDate(IdcDate tradeDate);


  void setNDF(boolean param);


  boolean isNDF();


  IdcDate getFixingDate(IdcDate tradeDate);


  FXBusinessCalendar getFixingBusinessCalendar();


  void setFixingBusinessCalendar(FXBusinessCalendar fxbc);


  InstrumentClassification getType();


  void setType(InstrumentClassification type);


  String getName();


  void setName(String name);


  /**
   * This flag pair is distinct from setNDF and isNDF above, and the interface does not link the
   * two.
   */
  boolean isNonDeliverable();


  void setNonDeliverable(boolean nonDeliverable);

}
