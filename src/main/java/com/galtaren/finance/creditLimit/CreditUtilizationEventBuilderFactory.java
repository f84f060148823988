/*
 * Chooses and caches the CreditUtilizationEventBuilder for a business entity and credit rule, on
 * top of CalculatorFactory's name-and-class registry. When the shared instance is created, its
 * constructor registers default builders under the plain calculator name for Request, Quote and
 * Trade. It also registers them under rule-type names for FXLegDealingPrice and FXLeg, for the
 * gross notional, daily settlement and tenor settlement types. A lookup tries the rule-type name
 * first and the plain name second, and it caches only a non-null result.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.creditLimit.QuoteCreditUtilizationEventBuilderC;
import com.galtaren.finance.dealing.creditLimit.RequestCreditUtilizationEventBuilderC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.fx.creditLimit.FXDealingPriceNotionalCreditUtilizationEventBuilderC;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.creditLimit.FXLegNotionalCreditUtilizationEventBuilderC;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.creditLimit.TradeCreditUtilizationEventBuilderC;
import com.galtaren.persistence.Entity;
import com.galtaren.util.Factory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
A default CreditUtilizationEventBuilderFactory used to set/retreive specific implementation
of CreditUtilizationEventBuilder for the given specific Trade class.
@see com.galtaren.finance.calculator.Calculator
@see com.galtaren.finance.trade.Trade
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilderFactory
@see com.galtaren.finance.creditLimit.CreditLimit
@see com.galtaren.finance.creditLimit.CreditLimitC
@see com.galtaren.finance.creditLimit.CreditUtilizationEventBuilder
*/
public  class CreditUtilizationEventBuilderFactory extends Factory {
    /**
     * Classification short names that get their own builder registrations; each becomes a
     * calculator name through getUtilEventBuilderNameForCreditRuleType.
     */
    protected static final String GROSS_NOTIONAL_CREDIT_TYPE = "GROSSNOTIONAL";
    protected static final String DAILY_SETTLEMENT_CREDIT_TYPE = "DAILYSETTLEMENT";
    protected static final String TENOR_SETTLEMENT_CREDIT_TYPE = "TENORSETTLEMENT";

    /**
     * The instance used by the static lookup. Building it at class load runs setDefaultBuilders,
     * so the defaults are in CalculatorFactory before the first lookup through this class.
     */
    protected static CreditUtilizationEventBuilderFactory current = new CreditUtilizationEventBuilderFactory();

    /**
     * The cache keyed by entity class plus rule classification is a ConcurrentHashMap, so
     * concurrent first lookups may both resolve and store a builder.
     */
    private  Map<String, CreditUtilizationEventBuilder> calcMap = new ConcurrentHashMap<String, CreditUtilizationEventBuilder>(3);

    /**
     * Each new instance registers the defaults again in the shared CalculatorFactory registry.
     */
    public CreditUtilizationEventBuilderFactory() {
     setDefaultBuilders();
   }
    /**
    Set a CreditUtilizationEventBuilder to a specific CreditLimit class.
    User of this API can change the default CreditUtilizationEventBuilder
    @param calcName name under which the builder is registered
    @param creditRuleType A subclass/object of Entity to transform with CreditUtilizationEventBuilder
    @param ueb CreditUtilizationEventBuilder implements Calculator
    */
    public  static void setCreditUtilizationEventBuilder(String calcName, Class creditRuleType,
        Class ueb) {
        // Registers directly in CalculatorFactory. Nothing in this class removes entries from
        // calcMap, so a key that is already cached keeps returning its earlier builder after a new
        // registration.
        CalculatorFactory.putCalculator(calcName, creditRuleType, ueb);
    }

    /**
    Return a CreditUtilizationEventBuilder for this CreditRule and BusinessEntity
    @param bEntity The Entity (Trade) associated with this
    @param creditRule Credit rule that has counter party rule related to this entity
    */
    public static CreditUtilizationEventBuilder newCreditUtilizationEventBuilder(Entity bEntity,
        CreditLimitRule creditRule) {

        // Routes the lookup through current so that a subclass instance placed there can change
        // how builders are chosen.
        return current._newCreditUtilizationEventBuilder(bEntity, creditRule);

    }
    protected CreditUtilizationEventBuilder _newCreditUtilizationEventBuilder(Entity bEntity,
        CreditLimitRule creditRule) {

      // The key joins the entity class name and the classification short name with no separator,
      // for example an FXLeg class name followed by GROSSNOTIONAL. A null entity, rule or
      // classification throws here.
      String key=  bEntity.getClass().getName()+creditRule.getClassification().getShortName();
      CreditUtilizationEventBuilder calc = calcMap.get(key);
      if (calc == null) {
          // For classification GROSSNOTIONAL this yields
          // GROSSNOTIONAL_CreditUtilizationEventBuilder, which matches the names used in
          // setDefaultBuilders.
          String calcName = getUtilEventBuilderName(creditRule);
          calc=(CreditUtilizationEventBuilder)CalculatorFactory.getCalculator(calcName, bEntity);
          if (calc == null) {
              // With no rule-type builder for this entity, the lookup falls back to the plain
              // name, which is how Request, Quote and Trade are registered.
              calc=(CreditUtilizationEventBuilder)CalculatorFactory.getCalculator(CreditUtilizationEventBuilder.CALCULATOR_NAME,
                                                                                  bEntity);
          }
          // A miss is not cached, so each later call for the same key asks CalculatorFactory again
          // and may return null again.
          if (calc != null ) {
            calcMap.put(key, calc);
          }
      }

      return calc;

    }
    /**
     * The Request, Quote and Trade entries use the plain calculator name, so they apply whatever
     * the rule's classification is, unless a rule-type builder also matches.
     */
    protected void setDefaultBuilders() {
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(
            CreditUtilizationEventBuilder.CALCULATOR_NAME, Request.class,
            RequestCreditUtilizationEventBuilderC.class);
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilder.CALCULATOR_NAME,
            Quote.class,
            QuoteCreditUtilizationEventBuilderC.class);
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilder.CALCULATOR_NAME,
            Trade.class,
            TradeCreditUtilizationEventBuilderC.class);

        // The FX dealing-price and FX leg builders are registered under all three rule types, so
        // these three classifications all resolve to the same pair of builders.
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(GROSS_NOTIONAL_CREDIT_TYPE),
            FXLegDealingPrice.class,
            FXDealingPriceNotionalCreditUtilizationEventBuilderC.class);
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(GROSS_NOTIONAL_CREDIT_TYPE),
            FXLeg.class, FXLegNotionalCreditUtilizationEventBuilderC.class);

        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(DAILY_SETTLEMENT_CREDIT_TYPE),
            FXLegDealingPrice.class,
            FXDealingPriceNotionalCreditUtilizationEventBuilderC.class);
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(DAILY_SETTLEMENT_CREDIT_TYPE),
            FXLeg.class, FXLegNotionalCreditUtilizationEventBuilderC.class);

        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(TENOR_SETTLEMENT_CREDIT_TYPE),
            FXLegDealingPrice.class,
            FXDealingPriceNotionalCreditUtilizationEventBuilderC.class);
        CreditUtilizationEventBuilderFactory.setCreditUtilizationEventBuilder(CreditUtilizationEventBuilderFactory.
            getUtilEventBuilderNameForCreditRuleType(TENOR_SETTLEMENT_CREDIT_TYPE),
            FXLeg.class, FXLegNotionalCreditUtilizationEventBuilderC.class);
    }

    /**
     * Derives the rule-type calculator name from the rule's classification short name, so the rule
     * must have a classification.
     */
    protected static String getUtilEventBuilderName(CreditLimitRule creditRule) {

      return getUtilEventBuilderNameForCreditRuleType(creditRule.getClassification().getShortName());
    }
    protected static String getUtilEventBuilderNameForCreditRuleType(String creditRuleType) {

      // Appends an underscore and CALCULATOR_NAME to the type. DAILYSETTLEMENT becomes
      // DAILYSETTLEMENT_CreditUtilizationEventBuilder.
      return new StringBuilder(64).append(creditRuleType).append('_').append(CreditUtilizationEventBuilder.CALCULATOR_NAME).toString();
    }
}
