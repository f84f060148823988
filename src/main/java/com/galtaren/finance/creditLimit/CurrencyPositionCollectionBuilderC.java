package com.galtaren.finance.creditLimit;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.creditLimit.configuration.CreditLimitConfigurationFactory;
import com.galtaren.finance.creditLimit.configuration.CreditLimitConfigurationMBean;
import com.galtaren.finance.creditLimit.spaces.CreditUtilizationEventQueryService;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;

/**
 * This class returns a {@link CurrencyPositionCollection} given a credit
 * utilization. The following sequence of steps are used to build positions:
 * <UL>
 * <LI>Attempts to create a {@link ReportQuery} and extract currency information
 * </li>
 * <OL>
 * <LI>Builds a single expression using date, status, last action, namespace,
 * trading party and counterparty credit limit rule properties</li>
 * <LI>Executes the query on the {@link CreditUtilizationEventC} class, summing
 * principal and price currency amounts grouped by date, currency and buy/sell
 * indicator</li>
 * <LI>Adds each returned currency amount to the
 * {@link CurrencyPositionCollection}</li>
 * </OL>
 * <LI>If an exception occurs, this object steps back and tries to actually
 * build the {@link CurrencyPositionCollection} from individual
 * {@link CreditUtilizationEvent} objects</li>
 * </UL>
 */
public class CurrencyPositionCollectionBuilderC extends CalculatorC
		implements CurrencyPositionCollectionBuilder
{
	protected static final String CREDIT_UTILIZATION_ID_FIELD = "CREDITUTILID";
	protected static final String POSITION_SETTLEMENT_DATE_FIELD = "POSSTLMTDATE";
	protected static final String TRADE_DATE_FIELD = "TRADEDATE";
	protected static final String POSITION_PRINCIPAL_AMOUNT_FIELD = "POSPRINCIPALAMT";
	protected static final String POSITION_PRINCIPAL_CURRENCY_FIELD = "POSPRINCIPALINSTRID";
	protected static final String POSITION_PRICE_AMOUNT_FIELD = "POSPRCAMT";
	protected static final String POSITION_PRICE_CURRENCY_FIELD = "POSPRCINSTRID";
	protected static final String POSITION_BUYSELL_FIELD = "POSBUYSELL";
	protected static final String NAMESPACE_ID_FIELD = "NAMESPACEID";
	protected static final String TRADING_PARTY_FIELD = "POSTPID";
	protected static final String TRADING_PARTY_ORGANIZATION_FIELD = "POSTRDGPARTYORG";
	protected static final String COUNTERPARTY_CREDIT_LIMIT_RULE_FIELD = "CPTYCRDTLMTRULE";
	public static final String POSITION_SETTLEMENT_DATE = "settlementDate";
	public static final String POSITION_TRADE_DATE = "tradeDate";
	protected static final String POSITION_SETTLEMENT_DATE_ATTRIBUTE = "Date";
	protected static final String CURRENCY_ATTRIBUTE = "Currency";
	protected static final String PRINCIPAL_CURRENCY_ATTRIBUTE = "PrincipalCcy";
	protected static final String PRICE_CURRENCY_ATTRIBUTE = "PriceCcy";
	protected static final String AMOUNT_ATTRIBUTE = "Amount";
	protected static final String PRINCIPAL_AMOUNT_ATTRIBUTE = "PrincipalAmt";
	protected static final String PRICE_AMOUNT_ATTRIBUTE = "PriceAmt";
	protected static final String BUYSELL_ATTRIBUTE = "BuySell";
	public static final String BUY = "B";
	protected static final char BUY_POSITION = 'B';
	private int batchSize = 100;
	protected static final CreditLimitConfigurationMBean configMBean =
			CreditLimitConfigurationFactory.getCreditConfigurationMBean();

	@Override
	public CurrencyPositionCollection buildCurrencyPositions(
			CreditUtilization cu, IdcDate baseDate, boolean isNetting,
			boolean isDailyAggregate, boolean ignoreLimitCcyPositions,
			boolean ignoreCurrentBusinessDate, boolean applyPandL,
			boolean dailyPandL)
	{
		long t0 = System.currentTimeMillis();
		CreditLimitRule clr = cu.getCreditLimitRule();
		if (CreditLimit.creditCalcLog.isDebugEnabled()) {
			CreditLimit.creditCalcLog
					.debug(new StringBuilder(200)
							.append("CPCB.buildCurrencyPositions : Begin. cu Id=")
							.append(cu.getObjectID())
							.append(",clr=")
							.append(clr.getShortName())
							.append(",cpty=")
							.append(((CounterpartyCreditLimitRule) clr
									.getParentRule()).getTradingParty())
							.append(",baseDate=")
							.append(baseDate.getFormattedDate(2))
							.append(",netting=").append(isNetting)
							.append(",dailyAggregate=").append(
									isDailyAggregate)
							.append(",calc=")
							.append(
									clr.getCreditUtilizationCalculator() != null ? clr
											.getCreditUtilizationCalculator().getShortName()
											: null)
							.append(",allowNetting=").append(clr.isAllowNetting())
							.append(",ignoreLimitCcy=")
							.append(ignoreLimitCcyPositions)
							.append(",ignoreCurrentDate=")
							.append(ignoreCurrentBusinessDate).toString());
		}
		CurrencyPositionCollection ccyPosCol;
		// The currency-pair query gets both currencies in one round trip, where the other path
		// needs two report queries.
		if (configMBean.isCreditCurrencyPairQueryEnabled()) {
			ccyPosCol = buildCurrencyPairPositions(cu,
					getCreditUtilizationCurrencyPositionExpression(cu, baseDate,
							ignoreCurrentBusinessDate, dailyPandL), baseDate,
					isNetting, isDailyAggregate, dailyPandL);
			// When spaces are enabled, the service receives the database-built collection, which
			// may be null, and its result replaces it. The null check below therefore also covers
			// what the service returns.
			if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()){
				ccyPosCol = CreditUtilizationEventQueryService.buildCurrencyPositions(cu,
						baseDate, isNetting, isDailyAggregate,
						ignoreLimitCcyPositions, ignoreCurrentBusinessDate,
						applyPandL, dailyPandL, ccyPosCol);
			}
		} else {
			ccyPosCol = buildCurrencyPositions(cu,
					getCreditUtilizationCurrencyPositionExpression(cu, baseDate,
							ignoreCurrentBusinessDate, dailyPandL), baseDate,
					isNetting, isDailyAggregate, dailyPandL);
		}
		long elapsed = System.currentTimeMillis() - t0;
		if (CreditLimit.creditCalcLog.isDebugEnabled()) {
			CreditLimit.creditCalcLog
					.debug(new StringBuilder(200)
							.append("CPCB.buildCurrencyPositions : Finished. Pos=")
							.append(ccyPosCol)
							.append(",clr=")
							.append(clr.getObjectID())
							.append(",time (ms)=")
							.append(elapsed)
							.append(",cuId=")
							.append(cu.getObjectID()).toString());
		}
		// If position building takes longer than expected then log
		if (elapsed > 5000) {
			CreditLimit.creditCalcLog
					.warn("CurrencyPositionCollectionBuilderC.buildCurrencyPositions : Time taken to build ccy positions="
							+ elapsed + ",cu=" + cu);
		}
		// A null result means no rows matched or the expression could not be built. An empty
		// collection with the same settings is created so callers always get a non-null value.
		if (ccyPosCol == null) {
			ccyPosCol = CreditLimitFactory.newCurrencyPositionCollection();
			ccyPosCol.setBaseDate(baseDate);
			ccyPosCol.setDailyAggregate(isDailyAggregate);
			ccyPosCol.setNetting(isNetting);
			ccyPosCol.setCreditUtilization(cu);
			ccyPosCol.setDailyPL(dailyPandL);
		}
		// These three flags are applied on every path, including the created empty collection,
		// because the builders above never set them.
		ccyPosCol.setIgnoreLimitCurrencyPositions(ignoreLimitCcyPositions);
		ccyPosCol.setIgnoreCurrentDatePositions(ignoreCurrentBusinessDate);
		ccyPosCol.setApplyPandL(applyPandL);
		return ccyPosCol;
	}

	/**
	 * Builds the {@link CurrencyPositionCollection} from the position snapshot
	 * held by the credit utilization instead of querying events.
	 * 
	 * @param cu
	 *            data from net position map is set on to the
	 *            {@link CurrencyPositionCollection} to build net exposure
	 *            dynamically
	 */
	@Override
	public CurrencyPositionCollection buildCurrencyPositionsFromSnapshot(
			CreditUtilization cu, IdcDate baseDate, boolean isNetting,
			boolean isDailyAggregate, boolean ignoreLimitCcyPositions,
			boolean ignoreCurrentBusinessDate, boolean applyPandL,
			boolean dailyPandL) {
		CreditLimitRule clr = cu.getCreditLimitRule();
		if (CreditLimit.creditCalcLog.isDebugEnabled()) {
			CreditLimit.creditCalcLog
			.debug(new StringBuilder(200)
					.append("CPCB.buildCurrencyPositionsFromSnapshot : Begin. cu Id=")
					.append(cu.getObjectID())
					.append(",clr=")
					.append(clr.getShortName())
					.append(",cpty=")
					.append(((CounterpartyCreditLimitRule) clr
							.getParentRule()).getTradingParty())
							.append(",baseDate=")
							.append(baseDate.getFormattedDate(2))
							.append(",netting=").append(isNetting)
							.append(",dailyAggregate=").append(
									isDailyAggregate)
									.append(",calc=")
									.append(
											clr.getCreditUtilizationCalculator() != null ? clr
													.getCreditUtilizationCalculator().getShortName()
													: null)
													.append(",allowNetting=").append(clr.isAllowNetting())
													.append(",ignoreLimitCcy=")
													.append(ignoreLimitCcyPositions)
													.append(",ignoreCurrentDate=")
													.append(ignoreCurrentBusinessDate).toString());
		}
		// The snapshot path runs no query. Every setting, including the flags that
		// buildCurrencyPositions sets last, is applied before the position map is deserialized
		// from cu.
		CurrencyPositionCollection ccyPosCol = CreditLimitFactory.newCurrencyPositionCollection();
		ccyPosCol.setBaseDate(baseDate);
		ccyPosCol.setDailyAggregate(isDailyAggregate);
		ccyPosCol.setNetting(isNetting);
		ccyPosCol.setCreditUtilization(cu);
		ccyPosCol.setDailyPL(dailyPandL);
		ccyPosCol.setIgnoreLimitCurrencyPositions(ignoreLimitCcyPositions);
		ccyPosCol.setIgnoreCurrentDatePositions(ignoreCurrentBusinessDate);
		ccyPosCol.setApplyPandL(applyPandL);
		ccyPosCol.deserializePositionMap(cu);
		return ccyPosCol;
	}

	/**
	 * This implementation constructs an {@link Expression} that looks like the
	 * following for the {@link CreditUtilizationEventC} class table columns:
	 * 
	 * <pre>
	 * (
	 * 		(lastAction = 'A')
	 * 		AND (status = 'A')
	 * 		AND (date &gt;= posDate, or date = posDate for a daily rule)
	 * 		AND (NAMESPACEID=&lt;ruleset_ns_id&gt;)
	 * 		AND (POSTPID=&lt;trading_party_id&gt; or POSTRDGPARTYORG=&lt;trading_party_org_id&gt;)
	 * 		AND (CPTYCRDTLMTRULE IS NOT NULL)
	 * )
	 * </pre>
	 * 
	 * Returns null if the expression could not be built.
	 */
	@Override
	public Expression getCreditUtilizationCurrencyPositionExpression(
			CreditUtilization cu, IdcDate baseDate, boolean ignoreCurrentDate,
			boolean dailyPandL) {
		try {
			ExpressionBuilder eb = new ExpressionBuilder();
			CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule) cu
					.getCreditLimitRule().getParentRule();
			// Build expressions for namespace
			Expression nsExpr = ((eb.getField(NAMESPACE_ID_FIELD))
					.equal(cclr.getRuleSet().getNamespace().getObjectID()));
			// Build expressions for trading party & organization
			Expression tpExpr;
			// Without a trading party, events are matched by the trading party organization
			// instead. In that case getTradingPartyOrganization() must be non-null, or the catch
			// returns null.
			if (cclr.getTradingParty() == null) {
				tpExpr = ((eb.getField(TRADING_PARTY_ORGANIZATION_FIELD)).equal(cclr
						.getTradingPartyOrganization().getObjectID()));
			} else {
				tpExpr = ((eb.getField(TRADING_PARTY_FIELD)).equal(cclr
						.getTradingParty().getObjectID()));
			}
			/* Use date as base date and add to it date applicable */
			IdcDate posDate = baseDate;
			// A daily utilization always uses its own date and ignores the ignoreCurrentDate flag.
			// Otherwise, skipping the current date moves the lower bound forward one day, for
			// example from base date D to D+1. With daily P&L the base date is kept.
			if (cu instanceof DailyCreditUtilization) {
				posDate = ((DailyCreditUtilization) cu).getDate();
			} else if (ignoreCurrentDate && !dailyPandL) {
				posDate = posDate.addDays(1);
			}
			/* Return an AND of the above expressions */
			return (getCurrencyPositionExpression(posDate, cu.getCreditLimitRule() instanceof
					SingleCreditLimitRule, dailyPandL))
					.and(nsExpr)
					.and(tpExpr)
					.and((eb
							.getField(COUNTERPARTY_CREDIT_LIMIT_RULE_FIELD))
							.notNull());
		} catch (Exception e) {
			log.warn(
					"CPCB.getCreditUtilizationCurrencyPositionExpression : cu="
							+ cu, e);
			// A null expression makes both builders skip the database query and return null, which
			// leads to an empty collection in buildCurrencyPositions.
			return null;
		}
	}

	/**
	 * Private method to build CurrencyPositionCollection using the specified
	 * {@link Expression} object.
	 * 
	 * @param cu
	 *            - {@link CreditUtilization}
	 * @param expr
	 *            - {@link Expression}
	 * @return {@link CurrencyPositionCollection}, or null if no positions were
	 *         found
	 */
	private CurrencyPositionCollection buildCurrencyPositions(
			CreditUtilization cu, Expression expr, IdcDate baseDate,
			boolean isNetting, boolean isDailyAggregate, boolean dailyPandL) {
		Map<String, CurrencyPositionCollection> resultMap = null;
		try {
			if (expr != null) {
				Session session = PersistenceFactory.newSession();
				// Extract principal currency separately
				Collection<ReportQueryResult> principalCcyPositions = queryCurrencyPositions(
						session, expr, true, dailyPandL);
				if (principalCcyPositions != null
						&& !principalCcyPositions.isEmpty()) {
					resultMap = new HashMap<String, CurrencyPositionCollection>(
							principalCcyPositions.size());
					extractQueryResults(cu, resultMap, principalCcyPositions,
							true, baseDate, isNetting, isDailyAggregate,
							dailyPandL);
				}
				// Now get info for price currency
				if (resultMap != null) {
					Collection<ReportQueryResult> priceCcyPositions = queryCurrencyPositions(
							session, expr, false, dailyPandL);
					if (priceCcyPositions != null
							&& !priceCcyPositions.isEmpty()) {
						extractQueryResults(cu, resultMap, priceCcyPositions,
								false, baseDate, isNetting, isDailyAggregate,
								dailyPandL);
					}
				}
			}
		} catch (Exception e) {
			log
					.warn(
							"CPCB.buildCurrencyPositions : Error building currency positions using report query. Going to build from events. ",
							e);
			// The fallback reuses the same expression. If the expression is null it is passed
			// through as the selection criteria unchanged. The event-based collection never gets
			// dailyPL set, and it always uses settlement date even when dailyPandL is true.
			return buildCurrencyPositionsFromEvents(expr, baseDate, isNetting,
					isDailyAggregate);
		}
		// Each map built here is keyed only by this cu's object ID, so it holds at most one
		// collection, and taking the first value returns that one. An empty or missing principal
		// result leaves the map null, and the method returns null without running the price query.
		return resultMap != null ? (CurrencyPositionCollection) resultMap
				.values().toArray()[0] : null;
	}

	private CurrencyPositionCollection buildCurrencyPairPositions(
			CreditUtilization cu, Expression expr, IdcDate baseDate,
			boolean isNetting, boolean isDailyAggregate, boolean dailyPandL) {
		CurrencyPositionCollection ccyPos = null;
		try {
			if (expr != null) {
				Session session = PersistenceFactory.newSession();
				// Principal and price currency are extracted in one query
				Collection<ReportQueryResult> ccyPairPositions = queryCurrencyPairPositions(
						session, expr, dailyPandL);
				if (ccyPairPositions != null && !ccyPairPositions.isEmpty()) {
					ccyPos = extractCurrencyPairQueryResults(cu,
							ccyPairPositions, baseDate, isNetting,
							isDailyAggregate, dailyPandL);
				}
			}
			return ccyPos;
		} catch (Exception e) {
			log
					.warn(
							"CPCB.buildCurrencyPairPositions : Error building currency pair positions using report query. Going to build from events. ",
							e);
			return buildCurrencyPositionsFromEvents(expr, baseDate, isNetting,
					isDailyAggregate);
		}
	}

	/**
	 * Builds a report on {@link CreditUtilizationEvent} using the specified
	 * expression and return the resulting query collection. In particular,
	 * request the summed principal or price currency amount grouped by date,
	 * currency and buy/sell indicator.
	 * 
	 * @param session
	 *            The {@link Session} object to be used
	 * @param expr
	 *            The expression to use
	 * @param isPrincipalCcy
	 *            A flag to indicate whether principal or price currency should
	 *            be used in query
	 * @param dailyPandL
	 *            A flag to indicate whether trade date instead of settlement
	 *            date should be used
	 * @return Return a {@link ReportQueryResult} collection.
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected Collection<ReportQueryResult> queryCurrencyPositions(
			Session session, Expression expr, boolean isPrincipalCcy,
			boolean dailyPandL) throws Exception {
		ExpressionBuilder eb = new ExpressionBuilder();
		ReportQuery query = new ReportQuery(eb);
		query.setReferenceClass(CreditUtilizationEventC.class);
		query.setSelectionCriteria(expr);
		// The trade date replaces the settlement date for both filtering and grouping when
		// dailyPandL is set. The result attribute is still named Date, so extraction reads both
		// the same way.
		String dateField = dailyPandL ? TRADE_DATE_FIELD
				: POSITION_SETTLEMENT_DATE_FIELD;
		Expression ccyExpr = isPrincipalCcy ? eb
				.getField(POSITION_PRINCIPAL_CURRENCY_FIELD) : eb
				.getField(POSITION_PRICE_CURRENCY_FIELD);
		query.useCollectionClass(ArrayList.class);
		// Add back the position date
		query.addAttribute(POSITION_SETTLEMENT_DATE_ATTRIBUTE, eb
				.getField(dateField));
		query.addAttribute(AMOUNT_ATTRIBUTE, isPrincipalCcy ? eb.getField(POSITION_PRINCIPAL_AMOUNT_FIELD)
				.sum() : eb.getField(POSITION_PRICE_AMOUNT_FIELD).sum());
		query.addAttribute(CURRENCY_ATTRIBUTE, ccyExpr);
		query.addAttribute(BUYSELL_ATTRIBUTE, eb.getField(POSITION_BUYSELL_FIELD));
		// Amounts are summed per date, currency and buy/sell. Buys and sells come back as separate
		// rows, and the sign is applied at extraction.
		query.addGrouping(eb.getField(dateField));
		query.addGrouping(ccyExpr);
		query.addGrouping(eb.getField(POSITION_BUYSELL_FIELD));
		return (Collection<ReportQueryResult>) session.executeQuery(query);
	}

	@SuppressWarnings("unchecked")
	protected Collection<ReportQueryResult> queryCurrencyPairPositions(
			Session session, Expression expr, boolean dailyPandL)
			throws Exception {
		ExpressionBuilder eb = new ExpressionBuilder();
		ReportQuery query = new ReportQuery(eb);
		query.setReferenceClass(CreditUtilizationEventC.class);
		query.setSelectionCriteria(expr);
		String dateField = dailyPandL ? TRADE_DATE_FIELD
				: POSITION_SETTLEMENT_DATE_FIELD;
		Expression prinCcyExpr = eb
				.getField(POSITION_PRINCIPAL_CURRENCY_FIELD);
		Expression prcCcyExpr = eb.getField(POSITION_PRICE_CURRENCY_FIELD);
		query.useCollectionClass(ArrayList.class);
		query.addAttribute(POSITION_SETTLEMENT_DATE_ATTRIBUTE, eb
				.getField(dateField));
		query.addAttribute(PRINCIPAL_AMOUNT_ATTRIBUTE, eb
				.getField(POSITION_PRINCIPAL_AMOUNT_FIELD).sum());
		query.addAttribute(PRICE_AMOUNT_ATTRIBUTE, eb.getField(
				POSITION_PRICE_AMOUNT_FIELD).sum());
		query.addAttribute(PRINCIPAL_CURRENCY_ATTRIBUTE, prinCcyExpr);
		query.addAttribute(PRICE_CURRENCY_ATTRIBUTE, prcCcyExpr);
		query.addAttribute(BUYSELL_ATTRIBUTE, eb.getField(POSITION_BUYSELL_FIELD));
		query.addGrouping(eb.getField(dateField));
		// Grouping by both currencies keeps each currency pair's principal and price totals in the
		// same row.
		query.addGrouping(prinCcyExpr);
		query.addGrouping(prcCcyExpr);
		query.addGrouping(eb.getField(POSITION_BUYSELL_FIELD));
		return (Collection<ReportQueryResult>) session.executeQuery(query);
	}

	/**
	 * Extract the results from the specified
	 * {@link ReportQueryResult} collection into the
	 * specified {@link Map} of {@link CurrencyPositionCollection} objects keyed
	 * by {@link CreditUtilization} ID.
	 * 
	 * @param cu
	 *            The {@link CreditUtilization} object
	 * @param resultMap
	 *            - a {@link Map} to be used with both collections
	 * @param queryResults
	 *            - a {@link Collection} of {@link ReportQueryResult} objects
	 * @param isPrincipalCcy
	 *            A flag to indicate whether principal or price currency should
	 *            be used in query
	 */
	protected void extractQueryResults(CreditUtilization cu,
			Map<String, CurrencyPositionCollection> resultMap,
			Collection<ReportQueryResult> queryResults,
			boolean isPrincipalCcy, IdcDate baseDate, boolean isNetting,
			boolean isDailyAggregate, boolean dailyPandL) {
		for (ReportQueryResult row : queryResults) {
			// The currency column holds an object ID that is resolved through CurrencyFactory. The
			// amount sum is cast to BigDecimal and converted to double, so a database returning
			// any other numeric type would fail the cast.
			long ccyId = ((Number) row.get(CURRENCY_ATTRIBUTE)).longValue();
			double amt = ((BigDecimal) row.get(AMOUNT_ATTRIBUTE))
					.doubleValue();
			String buySell = (String) row.get(BUYSELL_ATTRIBUTE);
			IdcDate date = DateTimeFactory
					.newDate((Date) row
							.get(POSITION_SETTLEMENT_DATE_ATTRIBUTE));
			// Get position collection using simple map lookup
			CurrencyPositionCollection ccyPosCol = resultMap
					.get(String.valueOf(cu.getObjectID()));
			// If no collection exists then create it
			if (ccyPosCol == null) {
				ccyPosCol = CreditLimitFactory.newCurrencyPositionCollection();
				ccyPosCol.setBaseDate(baseDate);
				ccyPosCol.setNetting(isNetting);
				ccyPosCol.setDailyAggregate(isDailyAggregate);
				ccyPosCol.setCreditUtilization(cu);
				ccyPosCol.setDailyPL(dailyPandL);
				resultMap.put(String.valueOf(cu.getObjectID()), ccyPosCol);
			}
			boolean isBuy = BUY.equals(buySell);
			Currency ccy = CurrencyFactory.getCurrency(ccyId);
			// Sign convention: on a buy the principal currency is positive and the price currency
			// negative, and a sell flips both. For example, a buy row with 1,000,000 principal and
			// 1,100,000 price adds +1,000,000 to the principal currency and -1,100,000 to the
			// price currency.
			ccyPosCol.addCurrencyAmount(baseDate, date, (isPrincipalCcy ? (isBuy ?
					amt : -amt) : (isBuy ? -amt : amt)), ccy, cu.getLeverageFactor(ccy),
					isPrincipalCcy);
		}
	}

	protected CurrencyPositionCollection extractCurrencyPairQueryResults(
			CreditUtilization cu, Collection<ReportQueryResult> queryResults,
			IdcDate baseDate, boolean isNetting, boolean isDailyAggregate,
			boolean dailyPandL) {
		CurrencyPositionCollection ccyPosCol = CreditLimitFactory
				.newCurrencyPositionCollection();
		ccyPosCol.setBaseDate(baseDate);
		ccyPosCol.setNetting(isNetting);
		ccyPosCol.setDailyAggregate(isDailyAggregate);
		ccyPosCol.setCreditUtilization(cu);
		ccyPosCol.setDailyPL(dailyPandL);
		for (ReportQueryResult row : queryResults) {
			long principalCcyId = ((Number) row.get(PRINCIPAL_CURRENCY_ATTRIBUTE))
					.longValue();
			long priceCcyId = ((Number) row.get(PRICE_CURRENCY_ATTRIBUTE))
					.longValue();
			double principalAmt = ((BigDecimal) row.get(PRINCIPAL_AMOUNT_ATTRIBUTE))
					.doubleValue();
			double priceAmt = ((BigDecimal) row.get(PRICE_AMOUNT_ATTRIBUTE))
					.doubleValue();
			String buySell = (String) row.get(BUYSELL_ATTRIBUTE);
			IdcDate date = DateTimeFactory
					.newDate((Date) row
							.get(POSITION_SETTLEMENT_DATE_ATTRIBUTE));
			boolean isBuy = BUY.equals(buySell);
			Currency principalCcy = CurrencyFactory.getCurrency(principalCcyId);
			Currency priceCcy = CurrencyFactory.getCurrency(priceCcyId);
			// Each grouped row has one principal and one price currency, so one row adds two
			// amounts with the same sign rule as extractQueryResults. Rows that differ only by
			// currency pair stay separate here and are combined inside the collection.
			ccyPosCol.addCurrencyAmount(baseDate, date, (isBuy ? principalAmt
					: -principalAmt), principalCcy, cu
					.getLeverageFactor(principalCcy), true);
			ccyPosCol
					.addCurrencyAmount(baseDate, date,
							(isBuy ? -priceAmt : priceAmt), priceCcy, cu
									.getLeverageFactor(priceCcy), false);
		}
		return ccyPosCol;
	}

	/**
	 * Returns an {@link Expression} that can be used to query
	 * {@link CreditUtilizationEvent} objects by last action, status and
	 * settlement or trade date.
	 */
	protected Expression getCurrencyPositionExpression(IdcDate baseDate,
			boolean isEntireCreditHorizon, boolean dailyPandL) {
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression statusExpr = eb.get("status").equal('A');
		Expression dateExpr;
		String dateField = dailyPandL ? "tradeDate" : "settlementDate";
		// Single credit limit rules cover every date from the position date onward. Other rules
		// match only the exact date.
		if (isEntireCreditHorizon) {
			dateExpr = ((eb.get(dateField))
					.greaterThanEqual(baseDate));
		} else {
			dateExpr = ((eb.get(dateField))
					.equal(baseDate));
		}
		Expression lastActionExpr = eb.get("lastAction").equal('A');
		return (lastActionExpr.and(statusExpr)).and(dateExpr);
	}

	/**
	 * Private method to build {@link CurrencyPositionCollection} using
	 * {@link CreditUtilizationEvent} objects
	 * 
	 * @param expr
	 *            - {@link Expression}
	 * @return {@link CurrencyPositionCollection}, or null if none could be
	 *         built
	 */
	protected CurrencyPositionCollection buildCurrencyPositionsFromEvents(
			Expression expr, IdcDate baseDate, boolean isNetting,
			boolean isDailyAggregate) {
		Collection<CurrencyPositionCollection> ccyPositions = null;
		CursoredStream cursor = null;
		try {
			ReadAllQuery raq = new ReadAllQuery(CreditUtilizationEvent.class);
			// The cursor reads and pages in batchSize rows at a time, matching the release
			// interval below.
			raq.useCursoredStream(batchSize, batchSize);
			raq.setSelectionCriteria(expr);
			CreditUtilizationEvent cue;
			int num = 0;
			cursor = (CursoredStream) PersistenceFactory.newSession()
					.executeQuery(raq);
			Map<String, CurrencyPositionCollection> resultMap = new HashMap<String, CurrencyPositionCollection>();
			while (!cursor.atEnd()) {
				cue = (CreditUtilizationEvent) cursor.read();
				CreditUtilization cu = cue.getCreditUtilization();
				// Events with no utilization, zero principal, no principal currency or no
				// settlement date are logged and skipped, and they do not count toward the release
				// batch.
				if (cu != null && cue.getPrincipal() != 0.0
						&& cue.getPrincipalCurrency() != null
						&& cue.getSettlementDate() != null) {
					CurrencyPositionCollection ccyPos = resultMap
							.get(String.valueOf(cu.getObjectID()));
					if (ccyPos == null) {
						ccyPos = CreditLimitFactory
								.newCurrencyPositionCollection();
						ccyPos.setBaseDate(baseDate);
						ccyPos.setDailyAggregate(isDailyAggregate);
						ccyPos.setNetting(isNetting);	
						ccyPos.setCreditUtilization(cu);
						resultMap.put(String.valueOf(cu.getObjectID()), ccyPos);
					}
					Currency principalCcy = cue.getPrincipalCurrency();
					double principalAmt = cue.getPrincipal();
					boolean isBuy = BUY_POSITION == cue.getBuySell();
					ccyPos.addCurrencyAmount(baseDate, cue.getSettlementDate(),
							(isBuy ? principalAmt : -principalAmt),
							principalCcy, cu.getLeverageFactor(principalCcy),
							true);
					Currency priceCcy = cue.getPriceCurrency();
					double priceAmt = cue.getPrice();
					// As in the report-query paths, the price amount takes the opposite sign to the
					// principal here. On a buy, the price amount is added as a negative value.
					ccyPos.addCurrencyAmount(baseDate, cue.getSettlementDate(),
							(isBuy ? -priceAmt : priceAmt), priceCcy, cu
									.getLeverageFactor(priceCcy), false);
					// Release after batch size
					if (++num == batchSize) {
						num = 0;
						cursor.releasePrevious();
					}
				} else {
					log.info("CPCB.buildCurrencyPositionsFromEvents : Invalid Event="
							+ cue + ",cu=" + cu);
				}
			}
			// The cursor is closed on both the normal and the exception path. After a failure
			// nothing built so far is returned and the result is null.
			cursor.close();
			ccyPositions = resultMap.values();
		} catch (Exception e) {
			log
					.warn(
							"CPCB.buildCurrencyPositionsFromEvents : Error while building currency positions from events.",
							e);
			if (cursor != null) {
				cursor.close();
			}
		}
		return ccyPositions != null && !ccyPositions.isEmpty()
				? (CurrencyPositionCollection) ccyPositions.toArray()[0] : null;
	}
}
