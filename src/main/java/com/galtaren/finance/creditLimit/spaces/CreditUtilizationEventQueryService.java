/*
 * Reads credit utilization events from the "CREDIT" space of a namespace's metaspace, addressing
 * fields by the short JSON keys the event serializer writes. buildCurrencyPositions asks the
 * private builder for a grouped sum query scoped to a counterparty and a position date, then turns
 * each result row into signed principal and price amounts added to a currency position collection.
 * The remaining methods fetch raw events by namespace, by utilization, by trade id or by guid,
 * either as batched iterators or as loaded lists and single results.
 */
package com.galtaren.finance.creditLimit.spaces;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditLimit;
import com.galtaren.finance.creditLimit.CreditLimitFactory;
import com.galtaren.finance.creditLimit.CreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.creditLimit.DailyCreditUtilization;
import com.galtaren.finance.creditLimit.SingleCreditLimitRule;
import com.galtaren.finance.creditLimit.SpaceCreditUtilizationEventC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.aggregation.AggregatedQuery;
import com.galtaren.spaces.aggregation.AggregatedQueryBuilder;
import com.galtaren.spaces.aggregation.AggregatedQueryResult;
import com.galtaren.spaces.aggregation.ReportingFieldBuilder;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CreditUtilizationEventQueryService
{

  /**
   * A ".fxid" suffix reaches the object id inside the nested reference object the serializer
   * writes under that key.
   */
  private static final String NAMESPACE = "ns.fxid";

  private static final String NAMESPACE_NAME = "nssh";

  private static final String TP_ORG = "tpo.fxid";

  private static final String TP = "tp.fxid";

  private static final String STATUS = "st";

  private static final String TRADE_DATE = "td";

  private static final String SETTLEMENT_DATE = "sd";

  private static final String LAST_ACTION = "lastA";

  private static final String CCLR = "cclr.fxid";

  private static final String ID = "_id";

  private static final String CU = "curef.fxid";

  private static final String TID = "tid";

  private static final String PRINCIPAL = "prn";

  private static final String PRICE = "pr";

  private static final String BUY_SELL = "bs";

  private static final String PRICE_CUR = "prc.fxid";

  private static final String PRINCIPAL_CUR = "prnc.fxid";

  /**
   * Batch size handed to getIterator by the iterator-returning lookups.
   */
  private static final int BATCH_SIZE = 500;

  /**
   * Aggregates the active credit utilization events of the given credit
   * utilization in the spaces store and adds the resulting amounts to a
   * currency position collection, creating one if none is given.
   * 
   * @param cu
   * @param baseDate
   * @param isNetting
   * @param isDailyAggregate
   * @return the currency position collection holding the aggregated amounts
   */
  @SuppressWarnings("unchecked")
  public static CurrencyPositionCollection buildCurrencyPositions(
      CreditUtilization cu, IdcDate baseDate, boolean isNetting,
      boolean isDailyAggregate, boolean ignoreLimitCcyPositions,
      boolean ignoreCurrentBusinessDate, boolean applyPandL, boolean dailyPandL,
      CurrencyPositionCollection ccyPosCol)
  {
    // The rule's parent must be a CounterpartyCreditLimitRule: the debug line casts it here, and
    // the query builder casts it unconditionally.
    CreditLimitRule clr = cu.getCreditLimitRule();
    if (CreditLimit.creditCalcLog.isDebugEnabled())
    {
      CreditLimit.creditCalcLog.debug(new StringBuilder(200)
          .append("CUEQS.buildCurrencyPositions : Begin. cu Id=")
          .append(cu.getObjectID()).append(",clr=").append(clr.getShortName())
          .append(",cpty=")
          .append(
              ((CounterpartyCreditLimitRule) clr.getParentRule()).getTradingParty())
          .append(",baseDate=").append(baseDate.getFormattedDate(2))
          .append(",netting=").append(isNetting).append(",dailyAggregate=")
          .append(isDailyAggregate).append(",calc=")
          .append(
              clr.getCreditUtilizationCalculator() != null ? clr
                  .getCreditUtilizationCalculator().getShortName() : null)
          .append(",allowNetting=").append(clr.isAllowNetting())
          .append(",ignoreLimitCcy=").append(ignoreLimitCcyPositions)
          .append(",ignoreCurrentDate=").append(ignoreCurrentBusinessDate)
          .toString());
    }
    // A supplied collection keeps its own base date, netting, daily aggregate and daily P&L
    // settings. isNetting and isDailyAggregate only configure a collection created here;
    // dailyPandL does that too and also shapes the query.
    if (ccyPosCol == null)
    {
      ccyPosCol = CreditLimitFactory.newCurrencyPositionCollection();
      ccyPosCol.setBaseDate(baseDate);
      ccyPosCol.setNetting(isNetting);
      ccyPosCol.setDailyAggregate(isDailyAggregate);
      ccyPosCol.setCreditUtilization(cu);
      ccyPosCol.setDailyPL(dailyPandL);
    }

    long startTime = System.currentTimeMillis();

    // Execute aggregated query.
    AggregatedQueryBuilder creditQueryBuilder =
        getAggregatedCreditUtilizationCurrencyPositionQuery(cu, baseDate,
            ignoreCurrentBusinessDate, dailyPandL);

    // Each result row is one group of principal currency, price currency, buy/sell and settlement
    // date, carrying the summed principal and price.
    AggregatedQuery query = creditQueryBuilder.build();

    Iterator<AggregatedQueryResult> itr = query.getResults().iterator();

    while (itr.hasNext())
    {
      AggregatedQueryResult result = itr.next();

      // Sums are cast to Double and currency ids and dates to Long, so a value of another type
      // from the store throws ClassCastException.
      double principalAmt = ((Double) (result.getValue("principal"))).doubleValue();
      double priceAmt = ((Double) (result.getValue("price"))).doubleValue();

      // Any value other than "B" counts as a sell.
      boolean isBuy = result.getValue("buySell").equals("B");
      long prnCcy = ((Long) (result.getValue("principalCcy"))).longValue();
      long prcCcy = ((Long) (result.getValue("priceCcy"))).longValue();
      long settleTime = ((Long) (result.getValue("settleDate"))).longValue();
      // The grouped settlement date arrives as epoch millis and is turned into an IdcDate.
      IdcDate date = DateTimeFactory.newDate(new Date(settleTime));

      Currency principalCcy = CurrencyFactory.getCurrency(prnCcy);
      Currency priceCcy = CurrencyFactory.getCurrency(prcCcy);

      // Buys add principal and subtract price, and sells do the reverse. A buy row with principal
      // 1,000,000 and price 1,100,000 adds +1,000,000 in the principal currency and -1,100,000 in
      // the price currency, each with that currency's leverage factor; true is passed for the
      // principal leg and false for the price leg.
      ccyPosCol.addCurrencyAmount(baseDate, date, isBuy ? principalAmt
          : -principalAmt, principalCcy, cu.getLeverageFactor(principalCcy),
          true);
      ccyPosCol.addCurrencyAmount(baseDate, date, isBuy ? -priceAmt
          : priceAmt, priceCcy, cu.getLeverageFactor(priceCcy), false);

    }

    long tt = System.currentTimeMillis() - startTime;
    // Only aggregations that take more than 10 ms are logged.
    if (tt > 10)
    {
      CreditLimit.creditCalcLog.info("Time taken to aggregate credit utilizatoin events for cu Id = "
          + cu.getObjectID() + " is " + tt + " ms.");
    }

    return ccyPosCol;
  }

  private static AggregatedQueryBuilder getAggregatedCreditUtilizationCurrencyPositionQuery(
      CreditUtilization cu, IdcDate baseDate, boolean ignoreCurrentDate,
      boolean dailyPandL)
  {

    // Scope comes from the counterparty rule, not the utilization: events are matched by namespace
    // and counterparty, with no filter on this utilization's id.
    CounterpartyCreditLimitRule cclr =
        (CounterpartyCreditLimitRule) (cu.getCreditLimitRule()).getParentRule();

    Namespace namespace = cclr.getRuleSet().getNamespace();
    // The metaspace and the query builder are both keyed by the namespace short name and "CREDIT".
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(
            namespace.getShortName(), "CREDIT");

    AggregatedQueryBuilder creditQueryBuilder =
        ms.createNewAggregatedQueryBuilder(namespace.getShortName(),
            "CREDIT");

    creditQueryBuilder.add(ms.defaultCriteriaSet().is(NAMESPACE,
        namespace.getObjectID()));

    // Without a trading party, the filter falls back to the organization id in tpo.fxid; otherwise
    // it matches the party id in tp.fxid.
    if (cclr.getTradingParty() == null)
    {
      creditQueryBuilder.add(ms.defaultCriteriaSet().is(TP_ORG,
          cclr.getTradingPartyOrganization().getObjectID()));
    }
    else
    {
      creditQueryBuilder.add(ms.defaultCriteriaSet().is(TP,
          cclr.getTradingParty().getObjectID()));
    }

    // A daily utilization uses its own date. Otherwise the base date is used, moved one day on
    // when the current date is ignored outside daily P&L; base date D with ignoreCurrentDate true
    // and dailyPandL false gives D+1.
    IdcDate posDate = baseDate;
    if (cu instanceof DailyCreditUtilization)
    {
      posDate = ((DailyCreditUtilization) cu).getDate();
    }
    else if (ignoreCurrentDate && !dailyPandL)
    {
      posDate = posDate.addDays(1);
    }

    // Daily P&L filters on trade date and everything else on settlement date, while grouping
    // always uses settlement date.
    String dateField = dailyPandL ? CreditUtilizationEventQueryService.TRADE_DATE
        : CreditUtilizationEventQueryService.SETTLEMENT_DATE;

    // A single limit rule takes every event dated on or after posDate. Other rules take only
    // events whose date equals posDate's epoch millis exactly, so stored dates must carry the same
    // time of day.
    if (cu.getCreditLimitRule() instanceof SingleCreditLimitRule)
    {
      creditQueryBuilder.add(ms.defaultCriteriaSet().greaterThanEquals(
          dateField,
          posDate.asJdkDate().getTime()));
    }
    else
    {
      creditQueryBuilder.add(ms.defaultCriteriaSet().is(
          dateField, posDate.asJdkDate().getTime()));
    }

    // Both status and last action must equal "A", the same text the serializer produces with
    // String.valueOf.
    creditQueryBuilder.add(ms.defaultCriteriaSet().is(STATUS,
        String.valueOf('A')));

    creditQueryBuilder.add(ms.defaultCriteriaSet().is(LAST_ACTION,
        String.valueOf('A')));

    // Events without a cclr reference are excluded; the serializer omits that key when the rule is
    // null.
    creditQueryBuilder.add(ms.defaultCriteriaSet().exists(CCLR, true));

    // The report and groupBy names are the keys buildCurrencyPositions reads back from each result
    // row.
    creditQueryBuilder.report(ReportingFieldBuilder.newSumField("principal",
        PRINCIPAL));

    creditQueryBuilder.report(ReportingFieldBuilder.newSumField("price",
        PRICE));

    creditQueryBuilder.groupBy("principalCcy", PRINCIPAL_CUR);
    creditQueryBuilder.groupBy("priceCcy", PRICE_CUR);
    creditQueryBuilder.groupBy("buySell", BUY_SELL);
    creditQueryBuilder.groupBy("settleDate", SETTLEMENT_DATE);

    return creditQueryBuilder;
  }

  public static Iterator<CreditUtilizationEvent> getCreditUtilizationEvents(
      Namespace namespace)
  {
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(
            namespace.getShortName(), "CREDIT");

    QueryBuilder creditQueryBuilder =
        ms.createNewQueryBuilder(namespace.getShortName(),
            "CREDIT");

    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(NAMESPACE,
        namespace.getObjectID()));

    // Covers every event in the namespace, fetched in batches of BATCH_SIZE.
    return (Iterator<CreditUtilizationEvent>) creditQueryBuilder.build().getIterator(
        SpaceCreditUtilizationEventC.class, BATCH_SIZE);
  }

  public static Iterator<CreditUtilizationEvent> getSpaceCreditUtilizationEvents(
      CreditUtilization cu)
  {
    Namespace namespace = cu.getNamespace();
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(
            namespace.getShortName(), "CREDIT");

    QueryBuilder creditQueryBuilder =
        ms.createNewQueryBuilder(namespace.getShortName(),
            "CREDIT");

    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(NAMESPACE,
        namespace.getObjectID()));
    // Narrows to events whose curef reference holds this utilization's object id.
    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(CU, cu.getObjectId()));

    return (Iterator<CreditUtilizationEvent>) creditQueryBuilder.build().getIterator(
        SpaceCreditUtilizationEventC.class, BATCH_SIZE);
  }

  @SuppressWarnings("unchecked")
  public static List<CreditUtilizationEvent> getSpaceCreditUtilizationEventsForTrade(
      String tId, Namespace namespace)
  {
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(
            namespace.getShortName(), "CREDIT");

    QueryBuilder creditQueryBuilder =
        ms.createNewQueryBuilder(namespace.getShortName(),
            "CREDIT");

    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(NAMESPACE,
        namespace.getObjectID()));
    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(TID, tId));

    // Loads every match into a list at once, unlike the iterator lookups.
    List<CreditUtilizationEvent> cues =
        creditQueryBuilder.build().getResultList(SpaceCreditUtilizationEventC.class);
    return cues;
  }

  @SuppressWarnings("unchecked")
  public static List<CreditUtilizationEvent> getSpaceCreditUtilizationEventsForTrade(
      String tId, String namespace)
  {
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(namespace,
            "CREDIT");

    QueryBuilder creditQueryBuilder =
        ms.createNewQueryBuilder(namespace, "CREDIT");

    // Matches the namespace by name through nssh rather than by id. nssh is written only outside
    // the credit update view, so an event serialized with that view lacks the key and cannot
    // match.
    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(NAMESPACE_NAME, namespace));
    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(TID, tId));

    List<CreditUtilizationEvent> cues =
        creditQueryBuilder.build().getResultList(SpaceCreditUtilizationEventC.class);
    return cues;
  }

  public static CreditUtilizationEvent getSpacesCreditUtilizationEvent(
      String cueGuid, String namespace)
  {
    Metaspace ms =
        Metaspaces.getInstance().getMetaspace(namespace,
            "CREDIT");

    QueryBuilder creditQueryBuilder =
        ms.createNewQueryBuilder(namespace, "CREDIT");

    // Looks up by the _id key alone; the namespace name only selects the metaspace and the query
    // scope.
    creditQueryBuilder = creditQueryBuilder.add(ms.defaultCriteriaSet().is(ID, cueGuid));

    CreditUtilizationEvent event =
        (CreditUtilizationEvent) creditQueryBuilder.build().getSingleResult(
            SpaceCreditUtilizationEventC.class);

    return event;
  }
}
