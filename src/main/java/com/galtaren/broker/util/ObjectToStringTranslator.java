/*
 * Builds one-line, human-readable text for broker configuration objects. These include spreads,
 * tiers, execution rule conditions, rate filter parameters, stream schedules, cutoff timings and
 * lists of names. Every method is static and keeps no state. The collection and composite
 * renderers each create their own StringBuilder, while the per-condition helpers append into the
 * builder their caller passes in. Output mostly follows one bracketed shape: a "[ " opener, values
 * separated by spaces, a tilde after each list entry and a " ]" closer, built from the shared
 * delimiter constants. Filter numbers equal to Integer.MIN_VALUE or Integer.MAX_VALUE are left out
 * via isIntegerMinOrMax, and missing parts print as "Null", "None", "+" or "Not Defined".
 */
package com.galtaren.broker.util;

import com.galtaren.broker.filter.QuoteFilter;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.CutoffTimingHolder;
import com.galtaren.broker.model.ExecutionRule;
import com.galtaren.broker.model.ExecutionRuleCondition;
import com.galtaren.broker.model.MultiProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.MultiProviderRateFilterParams;
import com.galtaren.broker.model.SingleProviderRateFilterCcyPairParams;
import com.galtaren.broker.model.SingleProviderRateFilterParams;
import com.galtaren.broker.model.Spread;
import com.galtaren.broker.model.SpreadBias;
import com.galtaren.broker.model.SpreadType;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.broker.model.TenorSpread;
import com.galtaren.broker.model.Tier;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.user.Organization;
import com.galtaren.util.CollectionUtil;

import java.util.Collection;
import java.util.List;

public class ObjectToStringTranslator {

    /**
     * Delimiters shared by the renderers. Brackets open and close each rendering, braces wrap each
     * tier, and the tilde ends each list entry, so the last entry is also followed by a tilde
     * before the closing " ]".
     */
    public final static String tilde = "~";
    public final static String openingBracket = "[";
    public final static String closignBracket = "]";
    public final static String openingBraces = "{";
    public final static String closignBraces = "}";

    /**
     * Renders any value for display: null gives "Null", a Number goes through
     * defaultTranslatorForNumber so integer extremes print as "-", and anything else uses its own
     * toString.
     */
    public static String defaultTranslator(Object o) {
        if(null!=o && o instanceof  Number){
            return defaultTranslatorForNumber((Number) o);
        }else{
            return o == null ? "Null" : o.toString();
        }
    }
    /**
     * Prints "-" for null and for any number whose double value equals Integer.MIN_VALUE or
     * Integer.MAX_VALUE. For example, Integer.valueOf(2147483647) gives "-", a Long holding the
     * same value also gives "-", and 42 gives "42".
     */
    public static String defaultTranslatorForNumber(Number value) {
      return (value != null && !isIntegerMinOrMax(value.doubleValue())) ? value.toString() : "-";
    }
    
    /**
     * Maps the flag straight to "ON" or "OFF"; there is no third state.
     */
    public static String translateButton(boolean on){
      return on?"ON":"OFF";
    }
    
    /**
     * Renders each tenor as a brace group holding its pre-trade and post-trade bid, offer and
     * one-way spreads. Groups are separated only by the trailing space after "} ", so two tenors
     * give "[{ Tenor: ... } { Tenor: ... } ]". Null fields print as "null" through
     * StringBuilder.append, but the collection and its entries must be non-null. The capacity of
     * 200 is only a starting size.
     */
    public static String tenorSpreadTranslator(Collection<TenorSpread> tenorSpreads) {
        StringBuilder sb = new StringBuilder(200);
        sb.append('[');
        for (TenorSpread ts : tenorSpreads) {
            sb.append("{ Tenor: ");
            sb.append(ts.getTenor()).append(" Pre-Trade (Bid: ").append(ts.getBidSpread()).
                    append(",Offer: ").append(ts.getOfferSpread()).append(",1-Way:").append(ts.getOneWaySpread()).
                    append(") Post-Trade (Bid: ").append(ts.getPostBidSpread()).
                    append(",Offer: ").append(ts.getPostOfferSpread()).append(",1-Way:").append(ts.getPostOneWaySpread()).
                    append(") } ");
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Flattens all groups into one list of pair names, each followed by a tilde. A pair that sits
     * in more than one group is printed once per group. Groups holding pairs named A and B give "[
     * A~B~ ]", and an empty collection gives "[  ]".
     */
    public static String translateCurrencyPairGroups(Collection<CurrencyPairGroup> ccyPairGroups) {
        // Nine characters per group is only an initial capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(ccyPairGroups.size() * 9);
        sb.append(openingBracket).append(" ");
        for (CurrencyPairGroup cpg : ccyPairGroups) {
            Collection<CurrencyPair> currencyPairs = cpg.getCurrencyPairs();
            for (CurrencyPair cp : currencyPairs) {
                sb.append(cp.getName()).append(tilde);
            }
        }
        sb.append(" ").append(closignBracket);
        return sb.toString();

    }

    /**
     * Null becomes "Null"; otherwise only the convention's short name is shown.
     */
    public static String translateRateConvention(FXRateConvention rateConvention) {
        return rateConvention == null ? "Null" : rateConvention.getShortName();
    }

    /**
     * Same tilde-list layout as the pair groups, using each rate basis name.
     */
    public static String translateRateBasis(Collection<FXRateBasis> rateBases) {
        StringBuilder sb = new StringBuilder();
        sb.append(openingBracket).append(" ");
        for (FXRateBasis rb : rateBases) {
            sb.append(rb.getName()).append(tilde);
        }
        sb.append(" ").append(closignBracket);
        return sb.toString();
    }

    /**
     * Null becomes "Null". Otherwise the bias id is passed to SpreadBias.valueOf, and whatever
     * that returns is printed through String.valueOf, which shows "null" for a null result.
     */
    public static String translateSpreadBias(SpreadBias spreadBias) {
        if (spreadBias == null) {
            return "Null";
        }

        return String.valueOf(SpreadBias.valueOf(spreadBias.getId()));
    }

    /**
     * An empty tier collection returns "[Not Defined]" before config is touched. Otherwise config
     * and both of its spread biases must be non-null, because toString is called on the biases.
     */
    public static String translateTiers(Collection<Tier> tiers, Configuration config) {

        if (CollectionUtil.isEmpty(tiers)) {
            return "[Not Defined]";
        }

        String sp = " ";
        StringBuilder sb1 = new StringBuilder();
        sb1.append(openingBracket).append(sp);
        // Tiers are numbered from 1 in iteration order, so each label depends on the collection's
        // ordering.
        int tierCount = 1;
        // The biases are read once from config, so every tier prints the same min and max bias
        // text rather than a value of its own.
        String maxSpreadbias = config.getMaxSpreadBias().toString();
        String spreadMinBias = config.getSpreadBias().toString();
        for (Tier t : tiers) {

            // A null bid or offer limit prints "+". For example, a tier with bid limit 1000000 and
            // no offer limit shows "BidLimit: 1000000" and "OfferLimit: +". The spread numbers are
            // appended as they are, so null ones show "null".
            sb1.
                    append(openingBraces).
                    append("Tier ").append(tierCount).
                    append(sp).append(" BidLimit:").
                    append(sp).append(t.getBidLimit() != null ? t.getBidLimit() : "+").
                    append(sp).append(",OfferLimit:").
                    append(sp).append(t.getOfferLimit() != null ? t.getOfferLimit() : "+").
                    append(sp).append(",MinSpread:").append(sp).append(t.getSpreadMinimum()).append(sp).append(" Pips").append(sp).append("MinSpread Bias: ").append(spreadMinBias).
                    append(sp).append(",MaxSpread:").append(sp).append(t.getSpreadMaximum()).append(sp).append(" Pips").append(sp).append("MaxSpread Bias: ").append(maxSpreadbias).
                    append(sp).append(",FixedSpread - PreTrade ( Bid:").
                    append(sp).append(t.getSpreadFixedBid()).append(sp).append(" Pips").
                    append(sp).append(",Offer:").
                    append(t.getSpreadFixedOffer()).append(sp).append(" Pips").append(sp).append(" ) PostTrade (Bid:").
                    append(sp).append(t.getSpreadFixedPostBid()).append(" Pips").
                    append(sp).append(",Offer:").
                    append(sp).append(t.getSpreadFixedPostOffer()).
                    append(sp).append("Pips").append(sp).append(" )").
                    append(sp).append(closignBraces).
                    append(sp);


            tierCount++;

        }

        sb1.append(closignBracket);
        return sb1.toString();
    }

    /**
     * Returns "[Not Defined]" only when the rule is non-null and it has no conditions. With a null
     * rule, the header is still written with an empty rule name and the conditions are listed.
     * config must be non-null. The conditions are nested inside the header: "[ Configuration: C
     * Execution Rule: R [ ", then each condition in its own brackets, then " ] ]".
     */
    public static String translateESPExecutionRuleConditions(Collection<ExecutionRuleCondition> executionRuleConditions, ExecutionRule executionRule, Configuration config) {
        if (executionRule != null && CollectionUtil.isEmpty(executionRuleConditions)) {
            return "[Not Defined]";

        }
        String sp = " ";
        StringBuilder sb = new StringBuilder();
        sb.append(openingBracket).append(sp);
        sb.append("Configuration: ").append(config.getShortName()).append(sp);
        sb.append("Execution Rule: ").append(executionRule != null ? executionRule.getShortName() : "").append(sp);
        sb.append(openingBracket).append(" ");

        // Each condition is appended to the same builder by translateESPExecutionRuleCondition,
        // which adds its own brackets but no separator between conditions.
        for (ExecutionRuleCondition eruleCondition : executionRuleConditions) {
            translateESPExecutionRuleCondition(eruleCondition, sb);
        }

        sb.append(" ").append(closignBracket);
        sb.append(" ").append(closignBracket);

        return sb.toString();

    }

    /**
     * Same layout and "[Not Defined]" rule as the ESP variant. Conditions go through
     * translateRFSExecutionRuleCondition, which writes the same field set.
     */
    public static String translateRFSExecutionRuleConditions(Collection<ExecutionRuleCondition> executionRuleConditions, ExecutionRule executionRule, Configuration config) {
        if (executionRule != null && CollectionUtil.isEmpty(executionRuleConditions)) {
            return "[Not Defined]";

        }
        String sp = " ";
        StringBuilder sb = new StringBuilder();
        sb.append(openingBracket).append(sp);
        sb.append("Configuration: ").append(config.getShortName()).append(sp);
        sb.append("Execution Rule: ").append(executionRule != null ? executionRule.getShortName() : "").append(sp);
        sb.append(openingBracket).append(" ");

        for (ExecutionRuleCondition eruleCondition : executionRuleConditions) {
            translateRFSExecutionRuleCondition(eruleCondition, sb);
        }

        sb.append(" ").append(closignBracket);
        sb.append(" ").append(closignBracket);

        return sb.toString();

    }
  /**
   * Same header and "[Not Defined]" rule as the ESP and RFS variants. Each condition is rendered
   * by translateAutoExecutionRuleCondition, which writes a shorter field set that includes
   * condition type, time-in-force interval and the limit and top-of-book ranges.
   */
  public static String translateAutoExecutionRuleConditions(Collection<ExecutionRuleCondition> executionRuleConditions, ExecutionRule executionRule, Configuration config) {
    if (executionRule != null && CollectionUtil.isEmpty(executionRuleConditions)) {
      return "[Not Defined]";
      
    }
    String sp = " ";
    StringBuilder sb = new StringBuilder();
    sb.append(openingBracket).append(sp);
    sb.append("Configuration: ").append(config.getShortName()).append(sp);
    sb.append("Execution Rule: ").append(executionRule != null ? executionRule.getShortName() : "").append(sp);
    sb.append(openingBracket).append(" ");
    
    for (ExecutionRuleCondition eruleCondition : executionRuleConditions) {
    	translateAutoExecutionRuleCondition(eruleCondition, sb);
    }
    
    sb.append(" ").append(closignBracket);
    sb.append(" ").append(closignBracket);
    
    return sb.toString();
    
  }
  
    /**
     * Tilde list of filter names; filters named F1 and F2 give "[ F1~F2~ ]".
     */
    public static String translateQuoteFilters(List<QuoteFilter> filters) {
        StringBuilder sb = new StringBuilder();
        sb.append(openingBracket).append(" ");
        for (QuoteFilter qf   : filters) {
            sb.append(qf.getName()).append(tilde);
        }
        sb.append(" ").append(closignBracket);
        return sb.toString();

    }

    /**
     * Tilde list of organization short names, in iteration order.
     */
    public static String translateOrganization(Collection<Organization> providers) {
        StringBuilder sb1 = new StringBuilder();
        sb1.append(openingBracket).append(" ");
        for (Organization o : providers) {
            sb1.append(o.getShortName()).append(tilde);
        }
        sb1.append(" ").append(closignBracket);
        return sb1.toString();

    }

    /**
     * Null gives "Not Defined"; otherwise both calculation bases must be non-null. The pre-trade
     * basis label follows both pre-trade bid and offer, and the post-trade basis label follows
     * both post-trade values.
     */
    public static String translateSpread(Spread spread) {
        if (spread == null) {
            return "Not Defined";
        }

        String calculationPostBasis = spread.getCalculationPostBasis().toString();
        String calculationBasis = spread.getCalculationBasis().toString();
        // Only SpreadType.BIDOFFER counts as enabled; any other type, null included, prints
        // "Enabled: false".
        String spreadType = spread.getType() == SpreadType.BIDOFFER ? "Enabled: " + "true" : "Enabled: " + "false";
        String spreadPostType = spread.getTypePost() == SpreadType.BIDOFFER ? "Enabled: " + "true" : "Enabled: " + "false";

        StringBuilder sb1 = new StringBuilder();
        sb1.
                append(openingBracket).
                append(" ").
                append("Pre-Trade {").append(" ").append(spreadType).
                append(" ").append("Bid: ").append(spread.getBidSpread()).append(" ").append(calculationBasis).
                append(" ").append("Offer: ").append(spread.getOfferSpread()).append(" ").append(calculationBasis).
                append(" ").append("} Post-Trade {").append(" ").append(spreadPostType).
                append(" ").append("Bid: ").append(spread.getBidPostSpread()).append(" ").append(calculationPostBasis).
                append(" ").append("Offer: ").append(spread.getOfferPostSpread()).append(" ").append(calculationPostBasis).
                append(" ").append("}").append(" ").append("Preserve Spread:").append(" ").append(spread.isSpreadPreserved()).append(" ").append(closignBracket);
        return sb1.toString();
    }
  /**
   * Same output as translateSpread plus a one-way spread in each section, labelled with that
   * section's calculation basis.
   */
  public static String translateRFSSpread(Spread spread) {
    if (spread == null) {
      return "Not Defined";
    }
    
    String calculationPostBasis = spread.getCalculationPostBasis().toString();
    String calculationBasis = spread.getCalculationBasis().toString();
    String spreadType = spread.getType() == SpreadType.BIDOFFER ? "Enabled: " + "true" : "Enabled: " + "false";
    String spreadPostType = spread.getTypePost() == SpreadType.BIDOFFER ? "Enabled: " + "true" : "Enabled: " + "false";

    StringBuilder sb1 = new StringBuilder();
    sb1.
            append(openingBracket).
            append(" ").
            append("Pre-Trade {").append(" ").append(spreadType).
            append(" ").append("Bid: ").append(spread.getBidSpread()).append(" ").append(calculationBasis).
            append(" ").append("Offer: ").append(spread.getOfferSpread()).append(" ").append(calculationBasis).
            append(" ").append("1Way: ").append(spread.getOneWaySpread()).append(" ").append(calculationBasis).
            append(" ").append("} Post-Trade {").append(" ").append(spreadPostType).
            append(" ").append("Bid: ").append(spread.getBidPostSpread()).append(" ").append(calculationPostBasis).
            append(" ").append("Offer: ").append(spread.getOfferPostSpread()).append(" ").append(calculationPostBasis).
            append(" ").append("1Way: ").append(spread.getOneWayPostSpread()).append(" ").append(calculationPostBasis).
            append(" ").append("}").append(" ").append("Preserve Spread:").append(" ").append(spread.isSpreadPreserved()).append(" ").append(closignBracket);
    return sb1.toString();
  }

    /**
     * Null becomes "Null"; otherwise only the short name is shown.
     */
    public static String translateLegalEntity(LegalEntity legalEntity) {
        if (legalEntity == null) {
            return "Null";
        }
        return legalEntity.getShortName();
    }

  /**
   * Each configuration becomes its short name, a space and its sort order, closed by a tilde. For
   * example, "[ C1 2~C2 1~ ]" lists them in the collection's order, not sorted by the order value.
   */
  public static String translateSortOrders(Collection<Configuration> configs) {
    StringBuilder sb = new StringBuilder();
    sb.append(openingBracket).append(" ");
    for (Configuration config : configs) {
    	sb.append(config.getShortName()).append(" ").append(config.getSortOrder()).append(tilde);
    }
    sb.append(" ").append(closignBracket);
    return sb.toString();
  }
  
    /**
     * Each entry starts with a label from getCurrencyPairName, followed by numeric limits and two
     * flags separated by spaces, then the sort order and a tilde. A number equal to an integer
     * extreme is dropped with no placeholder, while both flags always print, so field positions
     * shift. For example, max percent deviation 0.5 with max pips deviation Integer.MAX_VALUE
     * prints "0.5" followed directly by the max spread.
     */
    public static String translateSingleProviderRateFilterCcyPairParams(Collection<SingleProviderRateFilterCcyPairParams> singleProviderRateFilterCcyPairParams) {
        StringBuilder sb = new StringBuilder();
        sb.append(openingBracket).append(" ");
        for (SingleProviderRateFilterCcyPairParams singleP : singleProviderRateFilterCcyPairParams) {
            sb.append(getCurrencyPairName(singleP)).append(" ");
            double value = singleP.getMaxPercentDeviation();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
            value = singleP.getMaxPipsDeviation();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
            value = singleP.getMaxSpread();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
          sb.append(singleP.isOneSidedRateFilterCheckEnabled()).append(" ");
          value = singleP.getInvertedRateTolerance();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
            // The count is held in the double value, so it prints in double form; for example, 5
            // prints as "5.0".
            value = singleP.getNumberOfRatesForAverage();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
          sb.append(singleP.isTimeLimitForAverageCheckEnabled()).append(" ");
          value = singleP.getTimeLimitForAverage();
            if (!isIntegerMinOrMax(value)) {
              sb.append(value).append(" ");
            }
            
          // The leading space gives a double space before the sort order, because whatever came
          // last already ends with a space.
          sb.append(" ").append(singleP.getSortOrder()).append(tilde);
        }
        sb.append(" ").append(closignBracket);
        return sb.toString();
    }

  
  
  /**
   * Same entry layout as the single-provider version, using staleness interval, off-market max
   * inverse spread and inverted rate tolerance. Each of these is dropped when it equals an integer
   * extreme.
   */
  public static String translateMultiProviderRateFilterCcyPairParams(Collection<MultiProviderRateFilterCcyPairParams> multiProviderRateFilterCcyPairParamses) {
    StringBuilder sb = new StringBuilder();
    sb.append(openingBracket).append(" ");
    for (MultiProviderRateFilterCcyPairParams singleP : multiProviderRateFilterCcyPairParamses) {
    	sb.append(getCurrencyPairName(singleP)).append(" ");
      
      double value = singleP.getStalenessCheckInterval();
      if (!isIntegerMinOrMax(value)) {
        sb.append(value).append(" ");
      }
      
      value = singleP.getOffMarketMaxInverseSpread();
      if (!isIntegerMinOrMax(value)) {
        sb.append(value).append(" ");
      }
      value = singleP.getInvertedRateTolerance();
      if (!isIntegerMinOrMax(value)) {
        sb.append(value).append(" ");
      }
      sb.append(" ").append(singleP.getSortOrder()).append(tilde);
    }
    sb.append(" ").append(closignBracket);
    return sb.toString();
  }
  
    /**
     * Renders one parameter set, which must be non-null. Each check flag always prints and is
     * followed by its value unless that value equals an integer extreme. The rate count has no
     * flag before it.
     */
    public static String translateSingleProviderRateFilterParams(SingleProviderRateFilterParams singleProviderRateFilterParams) {
        StringBuilder sb = new StringBuilder();
        double value = 0;
        sb.append(openingBracket).append(" ");
        sb.append(singleProviderRateFilterParams.isInvertedRateFilterCheckEnabled()).append(" ");
        value = singleProviderRateFilterParams.getInvertedRateTolerance();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        sb.append(singleProviderRateFilterParams.isMaxPercentDeviationCheckEnabled()).append(" ");
        value = singleProviderRateFilterParams.getMaxPercentDeviation();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        sb.append(singleProviderRateFilterParams.isMaxPipsDeviationCheckEnabled()).append(" ");
        value = singleProviderRateFilterParams.getMaxPipsDeviation();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        sb.append(singleProviderRateFilterParams.isMaxSpreadCheckEnabled()).append(" ");
        value = singleProviderRateFilterParams.getMaxSpread();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        value = singleProviderRateFilterParams.getNumberOfRatesForAverage();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        sb.append(singleProviderRateFilterParams.isTimeLimitForAverageCheckEnabled()).append(" ");
        value = singleProviderRateFilterParams.getTimeLimitForAverage();
        if (!isIntegerMinOrMax(value)) {
            sb.append(value).append(" ");
        }
        // No space is added before the closer, because the last item written already ends with
        // one.
        sb.append(closignBracket);
        return sb.toString();
    }

  
  /**
   * Unlike the other values here, the staleness interval always prints, even when it equals an
   * integer extreme. The min and max provider counts follow the off-market spread without flags of
   * their own.
   */
  public static String translateMultiProviderRateFilterParams(MultiProviderRateFilterParams multiProviderRateFilterParams) {
    StringBuilder sb = new StringBuilder();
    sb.append(openingBracket).append(" ");
    sb.append(multiProviderRateFilterParams.isInvertedRateFilterCheckEnabled()).append(" ");
    if (!isIntegerMinOrMax(multiProviderRateFilterParams.getInvertedRateTolerance())) {
      sb.append(multiProviderRateFilterParams.getInvertedRateTolerance()).append(" ");
    }
    sb.append(multiProviderRateFilterParams.isStalenessCheckEnabled()).append(" ");
    sb.append(multiProviderRateFilterParams.getStalenessCheckInterval()).append(" ");
    sb.append(multiProviderRateFilterParams.isOffmarketCheckEnabled()).append(" ");
    if (!isIntegerMinOrMax(multiProviderRateFilterParams.getOffMarketMaxInverseSpread())) {
      sb.append(multiProviderRateFilterParams.getOffMarketMaxInverseSpread()).append(" ");
    }
    if (!isIntegerMinOrMax(multiProviderRateFilterParams.getOffMarketMinProviders())) {
      sb.append(multiProviderRateFilterParams.getOffMarketMinProviders()).append(" ");
    }
    if (!isIntegerMinOrMax(multiProviderRateFilterParams.getOffMarketMaxProviders())) {
      sb.append(multiProviderRateFilterParams.getOffMarketMaxProviders()).append(" ");
    }
    sb.append(closignBracket);
    return sb.toString();
  }
  
  /**
   * Compares the double with the two int extremes after widening them. Only exactly -2147483648.0
   * or 2147483647.0 match, so 2147483646.5 still prints.
   */
  private static boolean isIntegerMinOrMax(double value) {
    if ((value == Integer.MIN_VALUE || value == Integer.MAX_VALUE)) {
      return true;
    }
    return false;
  }
  
    /**
     * A group takes precedence over a single pair: when a group is set, its short name is used;
     * otherwise the pair's toString is used, so the pair must be non-null.
     */
    public static String getCurrencyPairName(SingleProviderRateFilterCcyPairParams sp) {
        return sp.getCurrencyPairGroup() == null ? sp.getCurrencyPair().toString() : sp.getCurrencyPairGroup().getShortName();
    }

    /**
     * Same rule as the single-provider overload, applied to multi-provider entries.
     */
    public static String getCurrencyPairName(MultiProviderRateFilterCcyPairParams sp) {
        return sp.getCurrencyPairGroup() == null ? sp.getCurrencyPair().toString() : sp.getCurrencyPairGroup().getShortName();
    }

    /**
     * Writes the stream label once, then for each schedule its day, start time, start flag, end
     * time and end flag, closed by a tilde. One schedule gives "[ S d t1 true t2 false~ ]", and an
     * empty collection gives "[ S  ]".
     */
    public static String translateStreamSchedulers(Collection<StreamSchedule> streamSchedulers, String stream) {
      StringBuilder sb = new StringBuilder();
      sb.append(openingBracket).append(" ");
      sb.append(stream).append(" ");
      for(StreamSchedule schedule:streamSchedulers){
        sb.append(schedule.getDay()).append(" ");
        sb.append(schedule.getStartTime()).append(" ");
        sb.append(schedule.isStartTimeEnabled()).append(" ");
        sb.append(schedule.getEndTime()).append(" ");
        sb.append(schedule.isEndTimeEnabled()).append(tilde);
      }
      sb.append(" ");
      sb.append(closignBracket);
      return sb.toString();
    }
  
  /**
   * Renders one cutoff timing after the holder's text, which is "null" if the holder is null. Pair
   * and group are each written only when set, so an entry may show both or neither. The tilde is
   * written even though only one timing is shown.
   */
  public static String translateTODCutoffTiming(TODCutoffTiming cutOffTiming, CutoffTimingHolder coth) {
    StringBuilder sb = new StringBuilder();
    sb.append(openingBracket).append(" ");
    sb.append(coth).append(" ");
    sb.append(cutOffTiming.getSortOrder()).append(" ");
    sb.append(cutOffTiming.getGUID()).append(" ");
    if (cutOffTiming.getCurrencyPair() != null) {
      sb.append(cutOffTiming.getCurrencyPair()).append(" ");
    }
    if (cutOffTiming.getCurrencyPairGroup() != null) {
      sb.append(cutOffTiming.getCurrencyPairGroup()).append(" ");
    }
    sb.append(cutOffTiming.isActive()).append(tilde);
    sb.append(" ");
    sb.append(closignBracket);
    return sb.toString();
  }
  
      /**
       * Delegates unchanged, so ESP and RFS conditions render identically.
       */
      public static void translateESPExecutionRuleCondition(ExecutionRuleCondition ruleCondition, StringBuilder sb) {
        translateExecutionRuleCondition(ruleCondition,sb);
    }
    public static void translateRFSExecutionRuleCondition(ExecutionRuleCondition ruleCondition, StringBuilder sb) {
        translateExecutionRuleCondition(ruleCondition,sb);
    }
    
    /**
     * Appends one condition in brackets, with its fields in a fixed order. Most fields go through
     * StringBuilder.append and print "null" when missing. The two parameter objects are converted
     * with an explicit toString, so they must be non-null. A missing trade type prints an empty
     * string, and a missing sales dealer group prints "None".
     */
    public static void translateExecutionRuleCondition(ExecutionRuleCondition ruleCondition, StringBuilder sb) {
        sb.append(openingBracket).append(" ");
        sb.append(ruleCondition.getSortOrder()).append(" ");
        sb.append(ruleCondition.getExecutionMethod()).append(" ");
        sb.append(ruleCondition.isFullFillEnabled()).append(" ");
        sb.append(ruleCondition.getFullFill()).append(" ");
        sb.append(ruleCondition.isAutoCoverEnabled()).append(" ");
        sb.append(ruleCondition.isInflateEnabled()).append(" ");
        sb.append(ruleCondition.getInflateValue()).append(" ");
        sb.append(ruleCondition.getPricingStrategy()).append(" ");
        sb.append(ruleCondition.getStartTime()).append(" ");
        sb.append(ruleCondition.getStopTime()).append(" ");
        sb.append(ruleCondition.getLowAmount()).append(" ");
        sb.append(ruleCondition.getHighAmount()).append(" ");
        sb.append(ruleCondition.getLowNetAmount()).append(" ");
        sb.append(ruleCondition.getHighNetAmount()).append(" ");
        sb.append(ruleCondition.getPipsDeviation()).append(" ");
        sb.append(ruleCondition.getMinTenor()).append(" ");
        sb.append(ruleCondition.getMaxTenor()).append(" ");
        sb.append(ruleCondition.getTimeZone()).append(" ");
        sb.append(ruleCondition.getTradeType() == null ? "" : (Object) ruleCondition.getTradeType()).append(" ");
        sb.append(ruleCondition.getExecutionMethodParameters().toString()).append(" ");
        sb.append(ruleCondition.getExecutionPricingParameters().toString()).append(" ");
        sb.append(ruleCondition.getSalesDealerGroup() == null ? "None" : ruleCondition.getSalesDealerGroup().getShortName()).append(" ");
        sb.append(closignBracket);
    }
  
  /**
   * Appends the auto-execution subset of a condition in brackets. A missing condition type prints
   * an empty string, and other missing values print "null".
   */
  public static void translateAutoExecutionRuleCondition(ExecutionRuleCondition ruleCondition, StringBuilder sb) {
    sb.append(openingBracket).append(" ");
    sb.append(ruleCondition.getSortOrder()).append(" ");
    sb.append(ruleCondition.getConditionType() == null ? "" : (Object) ruleCondition.getConditionType()).append(" ");
    sb.append(ruleCondition.getExecutionMethod()).append(" ");
    sb.append(ruleCondition.getTimeInForceInterval()).append(" ");
    sb.append(ruleCondition.getLimitRange()).append(" ");
    sb.append(ruleCondition.getTobRange()).append(" ");
    sb.append(ruleCondition.getLowAmount()).append(" ");
    sb.append(ruleCondition.getHighAmount()).append(" ");
    sb.append(closignBracket);
  }
  
}
