/*
 * Finds same-day FX spot trades that can be netted, groups them into netting positions, and books
 * one net trade per batch in place of the grouped trades. Positions come from a configured SQL
 * template or an EclipseLink ReportQuery. Rows are merged by a comma-joined signature string, and
 * only groups of more than one trade are kept. The direct-SQL route falls back to the report query
 * when it is skipped, finds no template, or throws. With trade ids enabled, the extraction step
 * fills the per-user caches nsData and userTradeData; netTrades and tradeDataForSig then read
 * them, and netTrades trims them after a successful run. netTrades opens or joins a transaction
 * and streams candidate trades into netTradesImpl, which reports its progress through counter
 * properties on the WorkflowMessage.
 */
package com.galtaren.finance.trade;

import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXTrade;
import com.galtaren.finance.positions.NettingPosition;
import com.galtaren.finance.positions.NettingSignature;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.finance.trade.facade.TradeStateFacadeC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.persistence.ejb.EntityServiceC;
import com.galtaren.persistence.ejb.TransactionIdFacadeC;
import com.galtaren.query.QueryServiceC;
import com.galtaren.query.ejb.QueryService;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.test.functor.ReadNamedEntityC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.util.EjbProxy;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * One instance holds the per-user caches. The cache is only used when netting and trade-detail
 * calls for a user reach the same instance that ran that user's position query.
 */
public class TradeNettingServiceC {

	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Read once when the instance is built. netTrades uses it when the message carries no
	 * tradeDate parameter, and setDefaultTradeDate can replace it.
	 */
	IdcDate defaultTradeDate = EndOfDayServiceFactory.getEndOfDayService().getCurrentTradeDate();
	EntityServiceC es = new EntityServiceC();
	/**
	 * Used by netTradesImpl to load the configured maker and taker users by short name within an
	 * organization.
	 */
	ReadNamedEntityC entityReader = new ReadNamedEntityC();
	/**
	 * Static, so one configuration MBean is shared by all instances. Most settings are read
	 * through it on each call, so their changes take effect without a restart.
	 */
	static TradeConfigurationMBean tradeConfigMBean = TradeConfigurationFactory
	        .getTradeConfigurationMBean();
	/**
	 * Read once when the class loads, so later changes to the configured batch size do not reach
	 * this value. It caps how many source trades go into one net trade per transaction.
	 */
	static int txBatchSize = tradeConfigMBean.getNettingTxBatchSize();

	/**
	 * Keyed by the session user's object id, then by signature string, giving the per-trade rows
	 * behind that signature. Only extractNettingPositionsWithTradeInfo fills it, replacing the
	 * user's whole entry each run, and getObjectsFromCache reads it.
	 */
	ConcurrentHashMap<Long, ConcurrentHashMap<String, ArrayList<TradeInfoHolder>>> nsData = new ConcurrentHashMap<Long, ConcurrentHashMap<String, ArrayList<TradeInfoHolder>>>();
	/**
	 * Per session user, the positions with more than one trade from the last trade-id extraction.
	 * netTrades takes trade ids from them and removes netted ids or whole entries after a
	 * successful run.
	 */
	ConcurrentHashMap<Long, ArrayList<NettingPosition>> userTradeData = new ConcurrentHashMap<Long, ArrayList<NettingPosition>>();
	/**
	 * Message property key holding HTML status text. netTrades resets it and netTradesImpl appends
	 * error lines and per-net-trade summaries to it.
	 */
	public static final String DETAILED_STATUS = "DetailedStatus";
	/**
	 * Largest number of transaction ids placed in one IN list by getTradesExpression(String[]).
	 */
	private static final int INSIZE = 400;

	public TradeNettingServiceC() {
	}

	public IdcDate getDefaultTradeDate() {
		return defaultTradeDate;
	}

	public void setDefaultTradeDate(IdcDate defaultTradeDate) {
		this.defaultTradeDate = defaultTradeDate;
	}

	/**
	 * Find Netting Positions for a given trade date.
	 *
	 * @param tradeDate
	 *            identifies date for which we are looking for trade positions to nett
	 */
	public List<NettingPosition> getAllTradeNettedGroups(final IdcDate tradeDate,
	        final User sessionUser) {
		// Passes no order id and no order grouping, so positions span all orders for the date.
		return getAllTradeNettedGroups(tradeDate, null, false, sessionUser);
	}

	/**
	 * Find Netting Positions for a given trade date.
	 *
	 * @param tradeDate
	 *            identifies date for which we are looking for trade positions to nett
	 * @param orderId
	 *            identifies orderId for which we are looking for trade positions to nett
	 */
	public List<NettingPosition> getAllTradeNettedGroups(final IdcDate tradeDate,
	        final String orderId, final boolean groupByOrderId, final User sessionUser) {

		// The route is chosen on every call from configuration. Even the direct SQL route can end
		// up running the report query as its fallback.
		if (tradeConfigMBean.isNettablePositionQueryDirectSqlExecutionEnabled()) {
			return getAllTradeNettedGroupsByDirectSql(tradeDate, orderId, groupByOrderId,
			        sessionUser);
		} else {
			return getAllTradeNettedGroupsByReportQuery(tradeDate, orderId, groupByOrderId,
			        sessionUser);
		}
	}

	/**
	 * Drops both cached views for the user. Afterwards netTrades queries positions afresh, and
	 * tradeDataForSig falls back to the report query until a new trade-id extraction runs.
	 */
	public void clearCache(final User user) {
		nsData.remove(user.getObjectID());
		userTradeData.remove(user.getObjectID());
	}

	protected List<NettingPosition> getAllTradeNettedGroupsByReportQuery(
	        final IdcDate tradeDate, final String orderId, final boolean groupByOrderId,
	        final User sessionUser) {

		// One timestamp serves both the execution-time cutoff in the selection and the elapsed
		// time in the closing log line.
		final long now = System.currentTimeMillis();

		ExpressionBuilder eb = new ExpressionBuilder();

		Organization sessionOrg = sessionUser.getOrganization();

		// Runs over trade legs with a row count, so each result row is one group of legs sharing
		// all the grouping columns added below.
		ReportQuery reportQuery = new ReportQuery(eb);
		reportQuery.setReferenceClass(TradeLegC.class);
		reportQuery.useCollectionClass(ArrayList.class);

		reportQuery.addCount();

		// Joins each leg's trade to its counterparty trades. The legal entity, trading party,
		// namespace and owning reference all come from this join.
		Expression subExp = eb.get("containingTrade").anyOf("cptyTrades");

		reportQuery.addItem("buyingcrnc1", eb.getField("IDCTRDLEG.BUYINGCRNC1"));
		reportQuery.addSum("sumCrnc1Amt", eb.getField("IDCTRDLEG.CRNC1AMT"));
		reportQuery.addSum("sumCrnc2Amt", eb.getField("IDCTRDLEG.CRNC2AMT"));
		reportQuery.addItem("currency1", eb.getField("IDCTRDLEG.CRNC1ID"));
		reportQuery.addItem("currency2", eb.getField("IDCTRDLEG.CRNC2ID"));
		reportQuery.addItem("tradeClassification", eb.get("containingTrade")
		        .get("tradeClassification").get("shortName"));

		// The "le" and "tp" items exist only under the matching flags, and the result loop reads
		// them back under the same flags. When trading-party grouping is off, "tp" holds the
		// organization id of the trading party's legal entity, later read as an OrganizationC.
		if (sessionOrg.isNettingGroupByLE()) {
			reportQuery.addItem("le", subExp.get("legalEntity").get("objectID"));
			reportQuery.addGrouping(subExp.get("legalEntity").get("objectID"));
		}
		if (sessionOrg.isNettingGroupByTP()) {
			reportQuery.addItem("tp", subExp.get("tradingParty").get("objectID"));
			reportQuery.addGrouping(subExp.get("tradingParty").get("objectID"));
		} else {
			reportQuery
			        .addItem(
			                "tp",
			                subExp.get("tradingParty").get("legalEntity").get("organization")
			                        .get("objectID"));
			reportQuery.addGrouping(subExp.get("tradingParty").get("legalEntity")
			        .get("organization").get("objectID"));
		}

		reportQuery.addItem("valueDate", eb.getField("IDCTRDLEG.VALUEDATE"));
		reportQuery.addItem("owningCptyRef", subExp.get("owningCptyRef"));

		// These groupings cover the classification, both currencies, the buy flag, value date and
		// owning reference. These are the fields the signature is built from, so distinct rows can
		// still collapse to one signature after the buy flip below.
		reportQuery.addGrouping(eb.get("containingTrade").get("tradeClassification")
		        .get("shortName"));
		reportQuery.addGrouping(eb.getField("IDCTRDLEG.CRNC1ID"));
		reportQuery.addGrouping(eb.getField("IDCTRDLEG.CRNC2ID"));
		reportQuery.addGrouping(eb.getField("IDCTRDLEG.BUYINGCRNC1"));
		reportQuery.addGrouping(eb.getField("IDCTRDLEG.VALUEDATE"));
		reportQuery.addGrouping(subExp.get("owningCptyRef"));

		if (groupByOrderId) {
			// getAllowingNull keeps trades that have no request, so they group under a null order
			// id instead of being dropped.
			Expression orderIdExp = eb.get("containingTrade").getAllowingNull("request")
			        .get("orderId");
			reportQuery.addItem("orderId", orderIdExp);
			reportQuery.addGrouping(orderIdExp);
		}

		// Only trades whose status is 'A' are selected.
		final Expression activeExp = eb.get("containingTrade").get("status").equal('A');
		// Limits the joined counterparty trade to the session organization's namespace, so the
		// owning reference, legal entity and trading party are the ones recorded in that
		// namespace.
		final Expression initiatorNSExp = subExp.get("namespace").get("objectID")
		        .equal(sessionOrg.getNamespace().getObjectID());

		// The interval is in seconds. Confirmed, verified and manual trades count only if executed
		// before now minus that many seconds; for example, an interval of 30 with now at 1,000,000
		// ms gives a cutoff of 970,000 ms.
		int timeInterval = TradeConfigurationFactory.getTradeConfigurationMBean()
		        .getNettingVerifiedDealsTimeInterval();
		Expression confirmedTrdExp = eb.get("containingTrade").get("state")
		        .equal(TradeStateFacadeC.CONFIRMED_STATE)
		        .or(eb.get("containingTrade").get("state").equal(TradeStateFacadeC.VERIFIED_STATE))
		        .or(eb.get("containingTrade").get("state").equal(TradeStateFacadeC.MANUAL_STATE));
		confirmedTrdExp = confirmedTrdExp.and(eb.get("containingTrade")
		        .get("executionDateTime").lessThan(new Timestamp(now - timeInterval * 1000)));

		// For organizations listed for net trades, NET-state trades also qualify. They sit outside
		// the OR with the time cutoff, so no execution-time limit applies to them.
		boolean includeNetTrades = isIncludeNetTradesForNetting(sessionOrg);
		Expression finalStateExp = confirmedTrdExp;
		if (includeNetTrades) {
			finalStateExp = eb.get("containingTrade").get("state").equal(TradeStateFacadeC.NET_STATE)
			        .or(confirmedTrdExp);
		}
		// Besides the state and namespace filters, only the FXSpot classification is selected.
		Expression finalExpr = activeExp
		        .and(initiatorNSExp)
		        .and(finalStateExp)
		        .and(eb.get("containingTrade").get("tradeClassification").get("shortName")
		                .equal("FXSpot"));

		// With a null trade date there is no date filter, and the positions built below carry a
		// null trade date.
		if (tradeDate != null) {
			Expression tradeDateExp = eb.get("containingTrade").get("tradeDate")
			        .equal(tradeDate.asSqlDate());
			finalExpr = finalExpr.and(tradeDateExp);
		}

		// A blank order id is treated like null and adds no filter.
		if (orderId != null && orderId.trim().length() > 0) {
			Expression orderIdExp = eb.get("containingTrade").getAllowingNull("request")
			        .get("orderId").equal(orderId);
			finalExpr = finalExpr.and(orderIdExp);
		}

		reportQuery.setSelectionCriteria(finalExpr);

		List<NettingPosition> out = new ArrayList<NettingPosition>();

		try {
			// Any exception while querying or reading rows lands in the catch below. Positions are
			// only added to out after the loop, so a failure part way returns an empty list.
			List<ReportQueryResult> results = (List) PersistenceFactory.newSession().executeQuery(reportQuery);

			out = new ArrayList<NettingPosition>(results.size());

			// Merges result rows whose signatures coincide.
			Map<String, NettingPosition> temp = new HashMap<String, NettingPosition>(8);

			NettingPosition np;

			for (ReportQueryResult result : results) {
				// The database returns the count as a BigDecimal; it becomes the position's trade
				// count.
				int count = ((BigDecimal) result.get("COUNT")).intValue();

				// Legal entity and trading party are resolved from the reference data cache only
				// under the grouping flags; otherwise they stay null and drop out of the
				// signature.
				LegalEntity le = sessionOrg.isNettingGroupByLE() ? (LegalEntity) ReferenceDataCacheC
				        .getInstance().getEntityByObjectId(
				                ((Long) result.get("le")).longValue(), CounterpartyC.class)
				        : null;

				TradingParty tp = sessionOrg.isNettingGroupByTP() ? (TradingParty) ReferenceDataCacheC
				        .getInstance().getEntityByObjectId(((Long) result.get("tp")).longValue(),
				                CounterpartyC.class)
				        : null;

				// The rate argument is the summed currency-2 amount over the summed currency-1
				// amount, for example 1,100,000 / 1,000,000 = 1.1. The buy flag is true only when
				// buyingcrnc1 is "T", and the tenor is always "SPOT".
				np = new NettingPosition(((String) result.get("tradeClassification")),
				        CurrencyFactory.getCurrency(((BigDecimal) result.get("currency1"))
				                .longValue()).getShortName(), CurrencyFactory.getCurrency(
				                ((BigDecimal) result.get("currency2")).longValue()).getShortName(),
				        tradeDate, DateTimeFactory.newDate(((java.util.Date) result
				                .get("valueDate"))), result.get("buyingcrnc1").equals("T") ? true
				                : false, le, "SPOT", tp, count, ((BigDecimal) result
				                .get("sumCrnc1Amt")).doubleValue(), ((BigDecimal) result
				                .get("sumCrnc2Amt")).doubleValue(), (((BigDecimal) result
				                .get("sumCrnc2Amt")).doubleValue() / ((BigDecimal) result
				                .get("sumCrnc1Amt")).doubleValue()),
				        ((Character) result.get("owningCptyRef")).charValue());

				// Mirrors the grouping flags. Without LE grouping the signature carries the
				// session organization; without TP grouping it carries the counterparty
				// organization read from the "tp" item.
				np.getNettingSignature().setOrg(sessionOrg.isNettingGroupByLE() ? null : sessionOrg);
				np.getNettingSignature().setTpOrg(
				        sessionOrg.isNettingGroupByTP() ? null
				                : (Organization) ReferenceDataCacheC.getInstance()
				                        .getEntityByObjectId(
				                                ((Long) result.get("tp")).longValue(),
				                                OrganizationC.class));

				// With order grouping each row's own order id enters the signature; otherwise a
				// non-blank filter order id is stamped on every position.
				if (groupByOrderId) {
					np.getNettingSignature().setOrderId((String) result.get("orderId"));
				} else if (orderId != null && orderId.trim().length() > 0) {
					np.getNettingSignature().setOrderId(orderId);
				}

				// Owning references B, D and M invert the buy flag. This happens before the
				// signature is read, so the inverted value is part of the key.
				if (np.getOwningCptyRef() == 'B' || np.getOwningCptyRef() == 'D'
				        || np.getOwningCptyRef() == 'M') {
					np.getNettingSignature().setBuy(!np.getNettingSignature().isBuy());
				}

				// This string is the merge key below and the value other methods compare against.
				String signature = np.getNettingSignature().getSignature();

				// The first row for a signature becomes the kept position. Later rows add their
				// trade counts and both amounts, but the rate stays the first row's; for example,
				// counts 1 and 3 merge to 4.
				if (temp.get(signature) == null) {
					temp.put(signature, np);
				} else {
					temp.get(signature).setNoOfTrades(temp.get(signature).getNoOfTrades() + np.getNoOfTrades());
					temp.get(signature).setAmount1(temp.get(signature).getAmount1() + np.getAmount1());
					temp.get(signature).setAmount2(temp.get(signature).getAmount2() + np.getAmount2());
				}
			}

			// A position backed by only one trade has nothing to net against, so only counts above
			// one are returned.
			for (NettingPosition posi : temp.values()) {
				if (posi.getNoOfTrades() > 1) {
					out.add(posi);
				}
			}

		} catch (Exception e) {
			log.error("TNS.getAllTradeNettedGroups :: Exception ", e);
		}

		// Logged whether or not the query failed, with the number of positions returned.
		log.info(new StringBuilder(200).append(
		        "TNS.getAllTradeNettedGroupsByReportQuery. Input date is ").append(tradeDate)
		        .append(",outputSize=").append(out.size()).append(",timeTaken=")
		        .append((System.currentTimeMillis() - now)).append(",user=")
		        .append(sessionUser.getFullName()).append(",org=")
		        .append(sessionOrg.getShortName()).toString());
		return out;
	}

	protected List<NettingPosition> getAllTradeNettedGroupsByDirectSql(final IdcDate tradeDate,
	        final String orderId, final boolean groupByOrderId, final User sessionUser) {
		try {
			// Direct SQL runs only with a null order id, a non-null trade date, and an
			// organization not listed for net trades. An empty order id string is not null, so it
			// also goes to the report query.
			if (orderId == null && tradeDate != null
			        && !isIncludeNetTradesForNetting(sessionUser.getOrganization())) {

				// Selects the template matching the grouping flags and the trade-id setting.
				String templateId = getSQLPropertyCode(sessionUser, groupByOrderId);

				String sqlTemplate = tradeConfigMBean
				        .getNettablePositionQuerySqlStatementTemplate(templateId);

				// A missing or blank template is not logged; control falls to the report query at
				// the end.
				if (sqlTemplate != null && sqlTemplate.trim().length() > 0) {
					/*
					 * SQL query template exists for the input tradeDate. Now
					 * generate proper sql statement from this template with
					 * input date and namespace
					 */
					String sqlStatement = generateSQLCommon(sqlTemplate, tradeDate, sessionUser);

					// now run the sql statement
					long t0 = System.currentTimeMillis();

					// executeSQL hands back raw database records, so the column names the extract
					// methods read must match the template's select list exactly.
					@SuppressWarnings("unchecked")
					Vector result = PersistenceFactory.newSession().executeSQL(sqlStatement);

					List<NettingPosition> positions = null;

					// With trade ids included, the template returns one row per trade and the
					// caches are refilled. Otherwise it returns grouped rows with counts and sums.
					if (tradeConfigMBean.isNettingTradesIncludeTid()) {
						positions = extractNettingPositionsWithTradeInfo(result,
						        sessionUser.getOrganization(), tradeDate, groupByOrderId,
						        sessionUser.getObjectID());
					} else {
						// This takes the query result which is a vector of
						// records
						// and converts them into list of netting positions
						positions = extractNettingPositions(result, sessionUser.getOrganization(),
						        tradeDate, groupByOrderId);
					}

					log.info(new StringBuilder(200)
					        .append("TNS.getAllTradeNettedGroupsByDirectSql : direct sql execution took=")
					        .append((System.currentTimeMillis() - t0)).append(",templateId=")
					        .append(templateId).append(",sessionUser=").append(sessionUser)
					        .append(",positions.size=")
					        .append((positions != null ? positions.size() : -1)).toString());

					if (log.isDebugEnabled()) {
						log.info(new StringBuilder(200)
						        .append(
						                "TNS.getAllTradeNettedGroupsByDirectSql : direct sql statement="
						                        + sqlStatement).append(",templateId=")
						        .append(templateId).append(",user=").append(sessionUser)
						        .append(",positions=").append(positions).toString());
					}

					// Any list returned here, even an empty one, is final; only the skipped,
					// no-template and exception cases fall back.
					return positions;
				}
			} else {
				log.info(new StringBuilder(200)
				        .append("TNS.getAllTradeNettedGroupsByDirectSql : direct sql execution is skipped for user=")
				        .append(sessionUser).toString());
			}
		}

		catch (Exception e) {
			// Any exception in template lookup, SQL execution or row conversion is logged, and the
			// report query result is returned instead.
			log.error(
			        "TNS.getAllTradeNettedGroupsByDirectSql : Exception while doing "
			                + "direct sql execution for user=" + sessionUser, e);
		}

		// fall back to report queries

		return getAllTradeNettedGroupsByReportQuery(tradeDate, orderId, groupByOrderId, sessionUser);
	}

	/**
	 * Builds the template id: one digit each for LE grouping, TP grouping and order grouping, then
	 * "TID" when trade ids are included. For example, LE on, TP off, order grouping on and ids on
	 * gives "101TID".
	 */
	protected String getSQLPropertyCode(final User user, boolean isGroupByOrderId) {
		StringBuilder builder = new StringBuilder(5);
		Organization org = user.getOrganization();
		builder.append(org.isNettingGroupByLE() ? "1" : "0");
		builder.append(org.isNettingGroupByTP() ? "1" : "0");
		builder.append(isGroupByOrderId ? "1" : "0");

		if (tradeConfigMBean.isNettingTradesIncludeTid()) {
			builder.append("TID");
		}

		return builder.toString();
	}

	/**
	 * Fills the template by plain text replacement of every occurrence of each placeholder.
	 * tradeDate must be non-null; the only caller ensures this.
	 */
	protected String generateSQLCommon(String SQLTemplate, final IdcDate tradeDate, User user) {
		String sql = SQLTemplate;

		StringBuilder tradeDateBuilder = new StringBuilder();
		tradeDateBuilder.append(tradeDate.getFormattedDate(10));
		tradeDateBuilder.append(" 00:00:00.0");
		sql = sql.replace("$TRADEDATE", tradeDateBuilder.toString());

		// The namespace and state ids are substituted as decimal text, so the template must use
		// the placeholders where numeric literals are expected.
		String namespaceId = Long.toString(user.getOrganization().getNamespace().getObjectID());
		sql = sql.replace("$NAMESPACEID", namespaceId);

		String confirmedStateId = Long.toString(TradeStateFacadeC.CONFIRMED_STATE.getObjectID());
		String verifiedStateId = Long.toString(TradeStateFacadeC.VERIFIED_STATE.getObjectID());
		String activeStateId = Long.toString(TradeStateFacadeC.MANUAL_STATE.getObjectID());

		sql = sql.replace("$CONFIRMEDSTATEID", confirmedStateId);
		sql = sql.replace("$VERIFIEDSTATEID", verifiedStateId);
		sql = sql.replace("$MANUALSTATEID", activeStateId);

		// $CURRENTTIME is the current time in the JVM's default time zone. No verified-deals
		// interval is subtracted here, unlike the report query, so the template is where any such
		// offset has to be applied.
		long now = System.currentTimeMillis();

		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String nowStr = datetimeFormat.format(new Date(now));

		sql = sql.replace("$CURRENTTIME", nowStr);

		return sql;
	}

	/**
	 * Converts grouped template rows into positions in the same way as the report-query loop,
	 * reading the template's column aliases. Any cast or missing column error propagates to the
	 * caller, which then falls back.
	 */
	private List<NettingPosition> extractNettingPositions(Vector results,
	        Organization sessionOrg, IdcDate tradeDate, boolean groupByOrderId) {

		Map<String, NettingPosition> temp = new HashMap<String, NettingPosition>(8);

		for (DatabaseRecord result : (Vector<DatabaseRecord>) results) {

			// The count and sum columns are read under their literal expression names, so the
			// template must leave those columns unaliased.
			int count = ((BigDecimal) result.get("COUNT(T0.ID)")).intValue();

			LegalEntity le = sessionOrg.isNettingGroupByLE() ? (LegalEntity) ReferenceDataCacheC
			        .getInstance().getEntityByObjectId(((BigDecimal) result.get("LEID")).longValue(),
			                CounterpartyC.class) : null;

			TradingParty tp = sessionOrg.isNettingGroupByTP() ? (TradingParty) ReferenceDataCacheC
			        .getInstance().getEntityByObjectId(((BigDecimal) result.get("TPID")).longValue(),
			                CounterpartyC.class) : null;

			// The value date comes back as a Timestamp and is turned into a date value before
			// building the position.
			IdcDate valueDate = DateTimeFactory.newDate(new Date(
			        ((Timestamp) result.get("VALUEDATE")).getTime()));

			// Classification and tenor are fixed to FXSpot and SPOT here, so the template is
			// expected to select only spot trades.
			NettingPosition np = new NettingPosition(
			        "FXSpot",
			        CurrencyFactory.getCurrency(((BigDecimal) result.get("CRNC1ID")).longValue())
			                .getShortName(),
			        CurrencyFactory.getCurrency(((BigDecimal) result.get("CRNC2ID")).longValue())
			                .getShortName(), tradeDate, valueDate, (result.get("BUYINGCRNC1")
			                .equals("T") ? true : false), le, "SPOT", tp, count,
			        ((BigDecimal) result.get("SUM(T0.CRNC1AMT)")).doubleValue(),
			        ((BigDecimal) result.get("SUM(T0.CRNC2AMT)")).doubleValue(),
			        ((BigDecimal) result.get("SUM(T0.CRNC2AMT)")).doubleValue()
			                / ((BigDecimal) result.get("SUM(T0.CRNC1AMT)")).doubleValue(),
			        ((String) result.get("OWNINGCPTYREF")).charAt(0));

			np.getNettingSignature().setOrg(sessionOrg.isNettingGroupByLE() ? null : sessionOrg);

			np.getNettingSignature().setTpOrg(
			        sessionOrg.isNettingGroupByTP() ? null
			                : (Organization) ReferenceDataCacheC.getInstance().getEntityByObjectId(
			                        ((BigDecimal) result.get("ORGID")).longValue(),
			                        OrganizationC.class));

			// No filter order id is stamped here, because the direct route only runs with a null
			// order id.
			if (groupByOrderId) {
				np.getNettingSignature().setOrderId((String) result.get("ORDERID"));
			}

			if (np.getOwningCptyRef() == 'B' || np.getOwningCptyRef() == 'D'
			        || np.getOwningCptyRef() == 'M') {
				// Same inversion as in the report path, so both routes key the same trade to the
				// same signature.
				np.getNettingSignature().setBuy(!np.getNettingSignature().isBuy());
			}

			String signature = np.getNettingSignature().getSignature();

			if (temp.get(signature) == null) {
				temp.put(signature, np);
			} else {
				temp.get(signature).setNoOfTrades(temp.get(signature).getNoOfTrades() + np.getNoOfTrades());
				temp.get(signature).setAmount1(temp.get(signature).getAmount1() + np.getAmount1());
				temp.get(signature).setAmount2(temp.get(signature).getAmount2() + np.getAmount2());
			}
		}

		// Here we iterate over the positions (NettingPosition objects) and choose only
		// those positions which have number of trades >1
		List<NettingPosition> out = new ArrayList<NettingPosition>(results.size());
		for (NettingPosition posi : temp.values()) {
			if (posi.getNoOfTrades() > 1) {
				out.add(posi);
			}
		}
		return out;
	}

	/**
	 * Reads one template row per trade. Each row goes into the nsData list for its signature and
	 * is counted into a position carrying its trade id. Kept positions are also stored in
	 * userTradeData for later netting by id.
	 */
	private List<NettingPosition> extractNettingPositionsWithTradeInfo(Vector results,
	        Organization sessionOrg, IdcDate tradeDate, boolean groupByOrderId, long sessionUserId)
	        throws IdcNoSuchObjectException {

		Map<String, NettingPosition> temp = new HashMap<String, NettingPosition>(8);

		ConcurrentHashMap<String, ArrayList<TradeInfoHolder>> tradeMap = new ConcurrentHashMap<String, ArrayList<TradeInfoHolder>>();

		ArrayList<NettingPosition> nps = new ArrayList<NettingPosition>();

		// Fresh maps replace the user's previous cache entries before the loop. A failure part way
		// therefore leaves only the rows read so far.
		userTradeData.put(sessionUserId, nps);
		nsData.put(sessionUserId, tradeMap);
		boolean firstRun = true;
		for (DatabaseRecord result : (Vector<DatabaseRecord>) results) {
			double crnc1amt = ((BigDecimal) result.get("CRNC1AMT")).doubleValue();
			double crnc2amt = ((BigDecimal) result.get("CRNC2AMT")).doubleValue();
			String trdid = (String) result.get("TID");

			LegalEntity le = sessionOrg.isNettingGroupByLE() ? (LegalEntity) ReferenceDataCacheC
			        .getInstance().getEntityByObjectId(((BigDecimal) result.get("LEID")).longValue(),
			                CounterpartyC.class) : null;
			TradingParty tp = sessionOrg.isNettingGroupByTP() ? (TradingParty) ReferenceDataCacheC
			        .getInstance().getEntityByObjectId(((BigDecimal) result.get("TPID")).longValue(),
			                CounterpartyC.class) : null;
			IdcDate valueDate = DateTimeFactory.newDate(new Date(
			        ((Timestamp) result.get("VALUEDATE")).getTime()));

			// The buy flag is true only when BUYINGCRNC1 is "T", and it is inverted below before
			// any use.
			boolean isBuy = result.get("BUYINGCRNC1").equals("T") ? true : false;

			char owningCptyRef = ((String) result.get("OWNINGCPTYREF")).charAt(0);

			String orderId = null;
			Date execDate = new Date(((Timestamp) result.get("ENTRYDATETIME")).getTime());
			double rate = ((BigDecimal) result.get("RATE")).doubleValue();
			long userId = ((BigDecimal) result.get("ENTRYUSERID")).longValue();
			String displayOrderId = (String) result.get("DISPLAYORDERID");
			LegalEntity displayle = null;

			// The display legal entity is loaded unless the organization groups by trading party
			// without LE grouping; in that one case it stays null.
			if (sessionOrg.isNettingGroupByLE() || !sessionOrg.isNettingGroupByTP()) {
				displayle = (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByObjectId(
				        ((BigDecimal) result.get("DISLEID")).longValue(), CounterpartyC.class);
			}

			// The display trading party is always loaded. getObjectsFromCache and
			// TradeInfoHolder.toString read its short name without a null check.
			TradingParty displaytp = (TradingParty) ReferenceDataCacheC.getInstance()
			        .getEntityByObjectId(((BigDecimal) result.get("DISTPID")).longValue(),
			                CounterpartyC.class);
			// The order id enters the signature only with order grouping, so without it trades
			// from different orders merge.
			if (groupByOrderId) {
				orderId = (String) result.get("ORDERID");
			}

			// Inverted before the signature and the TradeInfoHolder are built, so the cached isBuy
			// carries the inverted value that getObjectsFromCache displays directly.
			if (owningCptyRef == 'B' || owningCptyRef == 'D' || owningCptyRef == 'M') {
				isBuy = !isBuy;
			}

			// The same fields the grouped routes set on NettingSignature go into this string. It
			// keys both nsData and temp, and seeds the NettingSignature built below.
			String tranSignature = getSignature(
			        "FXSpot",
			        CurrencyFactory.getCurrency(((BigDecimal) result.get("CRNC1ID")).longValue())
			                .getShortName(),
			        CurrencyFactory.getCurrency(((BigDecimal) result.get("CRNC2ID")).longValue())
			                .getShortName(), tradeDate, valueDate, isBuy, le, "SPOT", tp,
			        sessionOrg.isNettingGroupByLE() ? null : sessionOrg,
			        sessionOrg.isNettingGroupByTP() ? null
			                : (Organization) ReferenceDataCacheC.getInstance().getEntityByObjectId(
			                        ((BigDecimal) result.get("ORGID")).longValue(),
			                        OrganizationC.class), orderId);

			// Stores the entry user's short name, resolved from the reference data cache by the
			// row's user id.
			String userName = ((User) ReferenceDataCacheC.getInstance().getEntityByObjectId(userId,
			        User.class)).getShortName();
			// The holder's trade date is the requested trade date, not a per-row value.
			TradeInfoHolder trdInfo = new TradeInfoHolder(trdid, crnc1amt, crnc2amt, userName,
			        execDate, rate, displayle, displaytp, owningCptyRef, "FXSpot", isBuy,
			        tradeDate.asSqlDate(), displayOrderId);

			// Appends the row to the cached list for its signature, creating the list on first
			// sight.
			if (nsData.get(sessionUserId).get(tranSignature) == null) {
				ArrayList<TradeInfoHolder> tradeInfoHolders = new ArrayList<TradeInfoHolder>();
				tradeInfoHolders.add(trdInfo);
				nsData.get(sessionUserId).put(tranSignature, tradeInfoHolders);

			} else {
				nsData.get(sessionUserId).get(tranSignature).add(trdInfo);
			}

			// The first row for a signature creates a bare position from its amounts. Later rows
			// add one trade and their amounts, and every trade id is recorded; for example, rows
			// of 100, 200 and 300 give three trades and amount1 of 600.
			if (temp.get(tranSignature) == null) {
				NettingPosition np1 = new NettingPosition();
				np1.setNettingSignature(new NettingSignature(tranSignature));
				np1.setAmount1(crnc1amt);
				np1.setAmount2(crnc2amt);

				temp.put(tranSignature, np1);
				np1.getNettingSignature().setOrg(sessionOrg.isNettingGroupByLE() ? null : sessionOrg);
				np1.getNettingSignature().setTpOrg(
				        sessionOrg.isNettingGroupByTP() ? null
				                : (Organization) ReferenceDataCacheC.getInstance()
				                        .getEntityByObjectId(
				                                ((BigDecimal) result.get("ORGID")).longValue(),
				                                OrganizationC.class));
				np1.setNoOfTrades(1);
				np1.addTradeId(trdid);
			} else {
				NettingPosition np1 = temp.get(tranSignature);
				np1.setNoOfTrades(np1.getNoOfTrades() + 1);
				np1.setAmount1(np1.getAmount1() + crnc1amt);
				np1.setAmount2(np1.getAmount2() + crnc2amt);
				np1.addTradeId(trdid);
			}
		}

		// Here we iterate over the positions (NettingPosition objects) and choose only
		// those positions which have number of trades >1
		List<NettingPosition> out = new ArrayList<NettingPosition>(results.size());
		// Rate is computed only for kept positions, for example amount2 660 over amount1 600 gives
		// 1.1. nsData still keeps single-trade signatures, but userTradeData only gets these.
		for (NettingPosition posi : temp.values()) {
			if (posi.getNoOfTrades() > 1) {
				posi.setRate(posi.getAmount2() / posi.getAmount1());
				out.add(posi);
				userTradeData.get(sessionUserId).add(posi);
			}
		}
		return out;
	}

	/**
	 * Joins twelve fields with commas, using a single space for a null date, legal entity, trading
	 * party or organization and for a blank order id. For example, LE null, trading party 55,
	 * session org 7, tpOrg null and no order give "FXSpot,EUR,USD,d1,d2,true, ,SPOT,55,7, , ".
	 */
	public String getSignature(String trdType, String ccy1, String ccy2, IdcDate trdDate,
	        IdcDate valueDate, boolean isBuy, LegalEntity le, String tenor, TradingParty tp,
	        Organization sessionOrg, Organization tpOrg, String orderId) {

		StringBuilder sigb = new StringBuilder(256);

		sigb.append(trdType).append(',');
		sigb.append(ccy1).append(',');
		sigb.append(ccy2).append(',');
		sigb.append(trdDate == null ? " " : trdDate.getFormattedDate(10))
		        .append(',');
		sigb.append(valueDate == null ? " " : valueDate.getFormattedDate(10))
		        .append(',');
		sigb.append(isBuy).append(',');
		sigb.append(le == null ? " " : le.getObjectID()).append(',');
		sigb.append(tenor).append(',');
		sigb.append(tp == null ? " " : tp.getObjectID()).append(',');
		sigb.append(sessionOrg == null ? " " : sessionOrg.getObjectID()).append(',');
		sigb.append(tpOrg == null ? " " : tpOrg.getObjectID()).append(',');
		sigb.append(orderId == null || orderId.trim().length() <= 0 ? " " : orderId);

		return sigb.toString();
	}

	/**
	 * Treats a missing property as 0 and adds i, which may be negative. The property must hold an
	 * Integer for the cast to succeed; for example, absent plus 3 stores 3.
	 */
	protected void incr(WorkflowMessage wfm, String key, int i) {
		Integer cur = (Integer) wfm.getProperty(key);
		if (cur == null) {
			cur = 0;
		}
		wfm.setProperty(key, cur.intValue() + i);
	}

	/**
	 *
	 * @param msg
	 *            the top level message.. This will contain the status and actual message.
	 * @param ns
	 *            NettingSignature that identifies trade positions to nett.
	 */
	public void netTrades(WorkflowMessage msg, NettingSignature ns, String[] trades,
	        final User sessionUser) {
		// Start time for the closing log line.
		long t0 = System.currentTimeMillis();
		NettingPosition cachedNettingPosition = null;
		IdcTransaction tx = null;
		try {
			// A signature with no trade date and no trade type selects workflow mode. In that mode
			// the caller's current transaction is joined, no own transaction is released, and
			// signature validation always passes.
			boolean tradeWorkflow = isTradeWorkflow(ns);
			// Resets the HTML status text for this request.
			msg.setProperty(DETAILED_STATUS, "<br>");

			if (log.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder(16);

				if (trades != null) {
					for (String trdStr : trades) {
						sb.append(trdStr).append(',');
					}
				}
				log.debug("TNS.netTrades : trades are "
				        + sb
				        + ",Netting Signature is "
				        + (ns == null ? "None" : ns.getSignature())
				        + " , no of trades are "
				        + (trades == null ? "0" : trades.length));

			}

			// Outside workflow mode the current transaction is cleared and a new one installed, so
			// netTradesImpl picks it up through the session manager.
			if (!tradeWorkflow) {
				// Start a new transaction for this netting request
				IdcSessionManager.getInstance().setTransaction(null);
				tx = IdcSessionManager.getInstance().newTransaction();
				IdcSessionManager.getInstance().setTransaction(tx);
				UnitOfWork uow = tx.getUOW();
				// Classes added as read-only are not written back from this unit of work.
				uow.addReadOnlyClasses(TradeUtilsC.getDealingReadOnlyClasses());
				uow.addReadOnlyClass(TradeExternalSystemIdC.class);
				uow.addReadOnlyClass(CreditUtilizationEventC.class);

			} else {
				tx = IdcSessionManager.getInstance().getTransaction();
			}

			// Marked in progress; the block after the try sets the final SUCCESS or FAILURE.
			msg.setStatus(MessageFactory.newMessageStatus("NettingInProgress"));

			// A single-signature request counts as one position unless the caller already set a
			// total.
			if (null == msg.getProperty("NetPosTODO")) {
				msg.setProperty("NetPosTODO", Integer.valueOf(1));
			}

			if (ns == null) {
				// This code is executed when user selects all trades and clicks
				// Net all trades.
				if (trades != null && trades.length > 0) {
					log.warn("NettingServiceC.netTrades: Trades passed will be ignored "
					        + "as NettingSignature is not passed. By default all trades traded today "
					        + "are Netted.");
					// This return leaves the method before the final status check, so the
					// transaction is released and the status is set to FAILURE here.
					tx.release();
					msg.setStatus(MessageStatus.FAILURE);
					return;
				}

				List<NettingPosition> nps = null;

				if (tradeConfigMBean.isNettingTradesIncludeTid()) {
					// With trade ids included, the positions cached for this user by the last
					// extraction are netted. Only when none are cached are positions queried
					// again.
					nps = userTradeData.get(sessionUser.getObjectID());
					if (log.isDebugEnabled()) {
						log.debug("TNS: NetAll returned positions size from cache : "
						        + (nps == null ? 0 : nps.size()));
					}
				}

				if (nps == null) {
					// Uses the message's tradeDate parameter when present, else the default trade
					// date.
					nps = getAllTradeNettedGroups((msg.getParameterValue("tradeDate") == null ? defaultTradeDate
					        : (IdcDate) msg.getParameterValue("tradeDate")), sessionUser);
				}
				if (log.isDebugEnabled()) {
					log.debug("TNS.netTrades : No. of Netting positions are " + nps.size());
				}
				// Sort the netting positions
				Collections.sort(nps);

				// Each position that finishes without an abort adds one to NetPosDone. A position
				// with fewer than two candidates adds nothing, so the totals then differ and the
				// final status is FAILURE.
				msg.setProperty("NetPosTODO", Integer.valueOf(nps.size()));
				// Stops before the next position once netTradesImpl has set the ABORT property.
				for (Iterator npsi = nps.iterator(); npsi.hasNext()
				        && msg.getProperty("ABORT") == null;) {
					NettingPosition np = (NettingPosition) npsi.next();

					// Cached ids are fetched by transaction id with the last flag false, so each
					// trade is checked against the signature. Otherwise trades are selected by
					// signature expression and the check is skipped.
					if (tradeConfigMBean.isNettingTradesIncludeTid()) {
						if (log.isDebugEnabled()) {
							log.debug("TNS: NetAll, np signature returned from cache  : "
							        + np.getNettingSignature().getSignature());
						}
						// A cached position whose id list has been emptied is skipped without
						// calling netTradesImpl.
						String[] cachedTrdIds = new String[np.getTidList().size()];
						np.getTidList().toArray(cachedTrdIds);

						if (cachedTrdIds.length > 0) {
							if (log.isDebugEnabled()) {
								log.debug("TNS: NetAll returned trades from cache : "
								        + cachedTrdIds.length);
								StringBuilder trdStringBuilder = new StringBuilder();
								for (String tid : cachedTrdIds) {
									trdStringBuilder.append(tid).append("   ;");
								}
								log.debug(" TNS : NetAll trade ids returned from cache :"
								        + trdStringBuilder.toString());
							}
							netTradesImpl(msg, np.getNettingSignature(),
							        new CandidateEnumeration(getTradesStream(getTradesExpression(cachedTrdIds))),
							        false, sessionUser);
						}
					} else {
						CandidateEnumeration ce = new CandidateEnumeration(getTradesStream(getTradesExpression(
						        np.getNettingSignature(), sessionUser)));
						netTradesImpl(msg, np.getNettingSignature(), ce, true, sessionUser);
					}
				}

			} else { // This code is executed for single signature trades
				// With no explicit trades, the cached position whose signature string equals the
				// request's supplies its ids and is remembered for trimming after success. If
				// several match, the last one wins.
				if (trades == null && tradeConfigMBean.isNettingTradesIncludeTid()) {
					List<NettingPosition> nps = userTradeData.get(sessionUser.getObjectID());
					if (nps != null) {
						for (NettingPosition np : nps) {
							if (np.getNettingSignature().getSignature()
							        .equals(ns.getSignature())) {
								cachedNettingPosition = np;
								String[] cachedTrdIds = new String[np.getTidList().size()];
								np.getTidList().toArray(cachedTrdIds);
								if (cachedTrdIds.length > 0) {
									trades = cachedTrdIds;
								}
							}
						}
					}
				}
				// Without trade ids the signature expression selects the trades and validation is
				// skipped; explicit ids are validated one by one.
				if (trades == null) {
					netTradesImpl(
					        msg,
					        ns,
					        new CandidateEnumeration(getTradesStream(getTradesExpression(ns,
					                sessionUser))), true, sessionUser);
				} else {
					// Net only the given trades
					netTradesImpl(msg, ns,
					        new CandidateEnumeration(getTradesStream(getTradesExpression(trades))),
					        false, sessionUser);
				}
			}

			// Clearing tx after release means the catch block cannot release it a second time.
			if (!tradeWorkflow) {
				tx.release();
				tx = null;
			}
		} catch (Exception e) {
			// On any exception only an own transaction is released. The message is marked FAILURE
			// with an error entry, but the status check below still runs and sets the final
			// status.
			if (tx != null && !isTradeWorkflow(ns)) {
				tx.release();
			}
			log.error("TNS.netTrades (wflMsg) Exception " + e);
			e.printStackTrace();
			msg.setStatus(MessageStatus.FAILURE);

			final ErrorMessage errorMsg = MessageFactory.newErrorMessage();

			errorMsg.setCode("Exception " + e);
			errorMsg.setError("Exception happened", "Exception happened:: " + e);
			msg.addError(errorMsg);

		}

		Object posTODO = msg.getProperty("NetPosTODO");
		Object trdTODO = msg.getProperty("NetTradeTODO");

		if (posTODO != null && posTODO.equals(msg.getProperty("NetPosDone")) && trdTODO != null
		        && trdTODO.equals(msg.getProperty("NetTradeDone"))) {
			msg.setStatus(MessageStatus.SUCCESS);
			// After success the trade-id caches are trimmed. A remembered position loses the
			// netted ids and is dropped once empty, a net-all request drops the user's whole list,
			// and otherwise ids are removed from positions with the same signature. nsData is not
			// touched.
			if (tradeConfigMBean.isNettingTradesIncludeTid()) {
				if (cachedNettingPosition != null) {
					for (String tid : trades) {
						cachedNettingPosition.getTidList().remove(tid);
					}
					if (cachedNettingPosition.getTidList().size() == 0) {
						userTradeData.get(sessionUser.getObjectID()).remove(cachedNettingPosition);
					}
				} else {
					List<NettingPosition> nps = userTradeData.get(sessionUser.getObjectID());
					if (ns == null) {
						userTradeData.remove(sessionUser.getObjectID());
					} else if (nps != null) {
						for (NettingPosition np : nps) {
							if (np.getNettingSignature().getSignature()
							        .equals(ns.getSignature())) {
								for (String tid : trades) {
									np.getTidList().remove(tid);
								}
							}
						}
					}

				}
			}
		} else {
			msg.setStatus(MessageStatus.FAILURE);
		}

		log.info(new StringBuilder(200).append("TNS.netTrades : netting timeTaken=")
		        .append((System.currentTimeMillis() - t0)).append(",ns=").append(ns)
		        .append(",tradesList=").append(trades).toString());
	}

	/**
	 * True only for a non-null signature with no trade date and no trade type.
	 */
	private boolean isTradeWorkflow(NettingSignature ns) {
		return ns != null && ns.getTradeDate() == null && ns.getTradeType() == null;
	}

	protected void netTradesImpl(WorkflowMessage msg, NettingSignature ns, CandidateEnumeration ce,
	        boolean trusted, final User sessionUser) throws IdcException, InterruptedException,
	        RemoteException {

		// With fewer than two candidates nothing can be netted. The method returns before any
		// counter is touched, so NetPosDone is not incremented.
		if (ce.size() < 2) {
			// Must have at least two trades to net.
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("TNS.netTradesImpl ::   " + (ns == null ? "" : ns.getSignature())
			        + ", CandidateEnumeration size is " + ce.size());
		}
		// Uses whichever transaction netTrades installed or found on the session manager.
		final IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();

		// The per-position counters restart at the candidate count and zero, while the total
		// counters accumulate across positions through incr.
		msg.setProperty("NetTradeTODO", Integer.valueOf(ce.size()));
		msg.setProperty("NetTradeDone", Integer.valueOf(0));
		incr(msg, "NetTradeTotalTODO", ce.size());

		final long now = System.currentTimeMillis();

		final StringBuilder sb = new StringBuilder(64);
		boolean tradeWorkflow = isTradeWorkflow(ns);
		// The pause, in milliseconds, is applied after each netted trade and again after each
		// batch.
		final long pause = tradeConfigMBean.getNettingInterTradeMSPause();

		// Each pass of this loop fills one batch of at most txBatchSize qualifying trades and
		// books one net trade for it.
		while (ce.hasMoreElements() && msg.getProperty("ABORT") == null) {
			FXTrade clonedTrade = null;
			double ccy1Amount = 0;
			double ccy2Amount = 0;
			long businessExecutionDate = 0;

			// Counts the qualifying trades netted into the current batch.
			int count = 0;
			long nowCancelling = System.currentTimeMillis();

			while (ce.hasMoreElements() && count < txBatchSize && msg.getProperty("ABORT") == null) {

				FXTrade trd = (FXTrade) ce.nextElement();

				// Reads the buy flag from the first leg. It is inverted when the session user's
				// namespace owns the 'B' counterparty trade, or the 'D' one if it exists.
				boolean buySell = ((FXLeg) (trd.getTradeLegs().iterator().next())).getFXPayment()
				        .isBuyingCurrency1();

				if (trd.getCptyTrade('B').getNamespace().getObjectId() == sessionUser.getNamespace().getObjectId() || 
					(trd.getCptyTrade('D') != null && trd.getCptyTrade('D').getNamespace().getObjectId() == sessionUser.getNamespace().getObjectId())) {
					buySell = !buySell;
					if (log.isDebugEnabled()) {
						log.debug("TNS.netTradesImpl :: reversing buy/sell for  trade  "
						        + trd.getTransactionID());
					}
				}

				// Trades on the opposite side of the signature are skipped and taken off the
				// to-do counts, so they cause no failure.
				if (!tradeWorkflow && buySell != ns.isBuy()) {
					if (log.isDebugEnabled()) {
						log.debug("TNS.netTradesImpl ::  Dropping trade  "
						        + trd.getTransactionID());
					}
					incr(msg, "NetTradeTODO", -1);
					incr(msg, "NetTradeTotalTODO", -1);
					continue;
				}
				// Resolved only for the error message shown when the organizations are not
				// compatible.
				Organization tpOrg = ns.getTp() == null ? ns.getTpOrg() : ns.getTp()
				        .getLegalEntityOrganization();

				// Evaluated for every trade, although it depends only on the signature and the
				// session user.
				boolean tradingAllowedBetweeOrgs = nettingAllowedBetweenTheseOrgs(ns, sessionUser);
				TradeStateFacade tradeFacade = (TradeStateFacade) FacadeFactory.newEntityFacade(
				        "TradeStateFacade", trd);
				boolean isNetted = tradeFacade.isNetted();

				// A trade qualifies when it passes the signature check (or the flag skips it), the
				// organizations are compatible, and it is not already netted. Any other trade
				// stops the whole run through ABORT.
				if ((trusted || validateTradeWithNettingSignature(ns, trd, sessionUser))
				        && tradingAllowedBetweeOrgs && !isNetted) {

					count++;

					// The first qualifying trade of each batch is cloned to become the net trade;
					// later trades in the batch only add their amounts.
					if (clonedTrade == null) {
						clonedTrade = (FXTrade) TradeCloneServiceC.getClonedTrade(trd, false,
						        false, false, false);

						// Without LE grouping the net trade's counterparty A becomes the default
						// dealing entity of the source trade's A organization.
						if (!sessionUser.getOrganization().isNettingGroupByLE()) {
							clonedTrade.setCounterpartyA(trd.getCounterpartyA().getOrganization()
							        .getDefaultDealingEntity());
						}

						// Without TP grouping, counterparty B is the default dealing entity shared
						// by every trading party between the two organizations. If they disagree
						// or none has one, it is the B organization's default dealing entity; for
						// example, two parties both resolving to entity X give X.
						if (!sessionUser.getOrganization().isNettingGroupByTP()) {
							Collection<TradingParty> tps = CounterpartyUtilC.getTradingParties(
							        CounterpartyUtilC.getLegalEntity(trd.getCounterpartyB())
							                .getOrganization(),
							        trd.getCounterpartyA().getOrganization());
							LegalEntity finalLE = null;
							for (TradingParty tp : tps) {
								LegalEntity le = CounterpartyUtilC.getDefaultDealingEntity(tp);
								if (le == null) {
									continue;
								}
								if (finalLE == null) {
									finalLE = le;
								}
								if (!finalLE.isSameAs(le)) {
									finalLE = null;
									break;
								}
							}
							if (finalLE == null) {
								finalLE = trd.getCounterpartyB().getOrganization()
								        .getDefaultDealingEntity();
							}
							clonedTrade.setCounterpartyB(finalLE);
						}

						// Clears request, cover, order and reference links copied from the source
						// trade, and tags the channel.
						clonedTrade.setRequest(null);
						clonedTrade.setCoverTradeTxIds(null);
						clonedTrade.setCoveredTradeTxId(null);

						clonedTrade.setOriginatingOrderId(null);
						clonedTrade.setMakerReferenceId(null);
						clonedTrade.setTakerReferenceId(null);
						clonedTrade.setChannel("Admin/Net");
						// Set taker and maker counterparties
						clonedTrade.setTakerCounterparty(clonedTrade.getCounterpartyA());
						clonedTrade.setMakerCounterparty(clonedTrade.getCounterpartyB());

						// Get a new transaction id and allocate to trade
						TransactionIdFacadeC transactionIdFacade = (TransactionIdFacadeC) FacadeFactory
						        .newEntityFacade("TransactionIdFacade", clonedTrade);
						// One new transaction id serves as both the transaction id and the front
						// office id.
						String idStr = transactionIdFacade.newTransactionId();
						clonedTrade.setTransactionID(idStr);
						clonedTrade.setFrontOfficeID(idStr);

						// Stamp the trade with the current time
						Date nowDate = new Date();
						// This stamps the clone, not the source trade.
						clonedTrade.setEntryDate(nowDate);
						clonedTrade.setEntryDateTime(DateTimeFactory.newDateTime());
						clonedTrade.setExecutionDateTime(nowDate);
						clonedTrade.setConfirmationDateTime(nowDate);

						// Amounts and rate start at zero on the clone; the batch totals are
						// written in after the inner loop.
						FXPaymentParameters payment = TradeUtilsC.getFXPayment(clonedTrade, true);
						payment.setCurrency1Amount(0.0);
						payment.setCurrency2Amount(0.0);
						payment.getFXRate().setRate(0.0);

						// The maker organization name comes from tpOrg, or else from the trading
						// party's legal entity. The taker organization name comes from org, or
						// else from the legal entity.
						String makerOrgNettingSignature = (ns.getTpOrg() == null ? ns.getTp()
						        .getLegalEntity().getOrganization().getShortName() : ns.getTpOrg()
						        .getShortName());
						String takerOrgNettingSignature = (ns.getOrg() == null ? ns.getLe()
						        .getOrganization().getShortName() : ns.getOrg().getShortName());
						String makerUser = TradeConfigurationFactory
						        .getTradeConfigurationMBean().getMakerUser(
						                makerOrgNettingSignature);

						// A configured maker user is loaded by short name within the maker
						// organization. Without one, the clone keeps whatever maker user it was
						// cloned with.
						if (makerUser != null) {
							clonedTrade.setMakerUser((User) entityReader.execute(User.class,
							        makerUser, makerOrgNettingSignature));

						}

						// The taker lookup is keyed on both organization names; without a
						// configured taker the session user becomes the entry user.
						String takerUser = TradeConfigurationFactory
						        .getTradeConfigurationMBean().getTakerUser(
						                makerOrgNettingSignature, takerOrgNettingSignature);

						if (takerUser != null) {
							clonedTrade.setEntryUser((User) entityReader.execute(User.class,
							        takerUser, takerOrgNettingSignature));

						} else {
							clonedTrade.setEntryUser(sessionUser);
						}
					}

					FXPaymentParameters payment = TradeUtilsC.getFXPayment(trd, true);

					// Source amounts are summed as stored, with no sign adjustment for side.
					ccy1Amount += payment.getCurrency1Amount();
					ccy2Amount += payment.getCurrency2Amount();
					// The net trade gets the latest business execution date among its sources.
					if (trd.getBusinessExecutionDate().getTime() > businessExecutionDate) {
						businessExecutionDate = trd.getBusinessExecutionDate().getTime();
					}

					incr(msg, "NetTradeDone", 1);
					incr(msg, "NetTradeTotalDone", 1);
					(tradeWorkflow ? trd : ((FXTrade) trd.getRegisteredObject()))
					        .setNetTrade(clonedTrade);

					// The source is linked to the clone and then passed to the trade service with
					// "NETTED". In own-transaction mode the link is set on the registered copy
					// held by the unit of work.
					getTradeService().netTrade(trd, "NETTED");
					// Missing net positions on either counterparty trade are only logged and do
					// not stop netting.
					if (!trd.getCptyTrade('A').isNetPositionCreated()
					        || !trd.getCptyTrade('B').isNetPositionCreated()) {
						log.info("TNS.netTradesImpl : Netting  trade " + trd.getTransactionID()
						        + ", positions have not been created yet.");
					}

					if (log.isDebugEnabled()) {
						log.debug("TNS.netTradesImpl : Cancelled trade " + trd.getTransactionID());

					}
					if (pause > 0) {
						Thread.sleep(pause);
					}
				} else {
					// Setting count to 0 means the batch's net trade is not finished or committed.
					// ABORT then ends this loop, the outer loop and netTrades' position loop.
					msg.setStatus(MessageStatus.FAILURE);
					ErrorMessage errorMsg = MessageFactory.newErrorMessage();

					// The error code reflects the first failing condition: incompatible
					// organizations, then already netted, then signature mismatch.
					if (!tradingAllowedBetweeOrgs) {
						String message = "<font color=red>Netting Not Allowed with Cpty Org "
						        + tpOrg.getShortName()
						        + " as configurations do not match.</font>";
						errorMsg.setCode("Netting_Not_Allowed");
						errorMsg.setError("Netting_Not_Allowed", message);
						msg.setProperty(DETAILED_STATUS,
						        msg.getProperty(DETAILED_STATUS) + message);
					} else if (isNetted) {
						String message = "<font color=red>Trade " + trd.getTransactionID()
						        + " has already been netted.</font>";
						errorMsg.setCode("Trade_Already_Netted");
						errorMsg.setError("Trade_Already_Netted", message);
						msg.setProperty(DETAILED_STATUS,
						        msg.getProperty(DETAILED_STATUS) + message);
					} else {
						errorMsg.setCode("TRADESERVICE_GETDONETRADES_INVALIDQUERYPARAMETERS");
						errorMsg.setError("TRADE_NOT_VALID", "Trade with tid "
						        + trd.getTransactionID() + " does not qualify netting signature");
					}

					msg.addError(errorMsg);

					count = 0;
					msg.setProperty("ABORT", "true");
				}
			}

			log.warn("Time taken for cancelling " + count + " trades is "
			        + (System.currentTimeMillis() - nowCancelling) + " ms");

			// A net trade is booked only for batches with at least two sources. Its rate is ccy2
			// over ccy1, for example 1,105,000 / 1,000,000 = 1.105.
			if (count > 1) {
				FXPaymentParameters payment = TradeUtilsC.getFXPayment(clonedTrade, true);

				payment.setCurrency1Amount(ccy1Amount);
				payment.setCurrency2Amount(ccy2Amount);
				payment.getFXRate().setRate(ccy2Amount / ccy1Amount);
				// The clone goes to the trade service with "NET" and then gets its business
				// execution date.
				getTradeService().netTrade(clonedTrade, "NET");
				clonedTrade.setBusinessExecutionDate(new Timestamp(businessExecutionDate));

				if (!tradeWorkflow) {
					// In own-transaction mode each finished batch is committed and the unit of
					// work stays open for the next batch.
					tx.commitAndResume();
				}
				incr(msg, "NetTradeTotalCommited", count);

				StringBuilder nettedTrades = new StringBuilder(32);
				for (Trade nettedTrade : clonedTrade.getNettedTrades()) {
					nettedTrades.append(nettedTrade.getTransactionID()).append(',');
				}

				User loggedInUser = sessionUser;

				// Works on a copy of the user's decimal format to render the base amount in the
				// first currency's format.
				DecimalFormat df = (DecimalFormat) loggedInUser.getDisplayPreference()
				        .getDecimalFormat().clone();
				DecimalFormat df2 = payment.getCurrency1().getDecimalFormat(df);
				String amount = df2.format(payment.getCurrency1().round(
				        payment.getBaseCurrencyAmount()));
				CptyTrade cptyTradeFinal = null;
				// Finds the net trade's counterparty trade in the user's namespace; an owning
				// reference of B or D inverts the displayed side.
				for (CptyTrade cptyTrade : clonedTrade.getCptyTrades()) {
					if (cptyTrade.getNamespace().getObjectId() == loggedInUser.getNamespace()
					        .getObjectID()) {
						cptyTradeFinal = cptyTrade;
						break;
					}
				}
				boolean flip = false;
				if (cptyTradeFinal != null
				        && (cptyTradeFinal.getOwningCptyRef() == 'B' || cptyTradeFinal
				                .getOwningCptyRef() == 'D')) {
					flip = true;
				}

				// Buying currency 1 shows as "Buy" and not buying shows as "Sell"; the inversion
				// swaps the two.
				String buySell = !payment.isBuyingCurrency1() ? (flip ? "Buy" : "Sell")
				        : (flip ? "Sell" : "Buy");

				// The substring call drops the trailing comma from the list of netted transaction
				// ids.
				sb.append("<br><b>Trade ID:</b> " + clonedTrade.getTransactionID()
				        + "; <b> Amount:</b>" + amount + "; <b>Rate:</b>"
				        + payment.getFXRate().getSpotRate() + "; <b>Ccy Pair:</b> "
				        + payment.getFXRate().getCurrencyPair() + "; <b>Buy/Sell:</b> " + buySell
				        + "; <b>Netted Trades:</b> "
				        + nettedTrades.substring(0, nettedTrades.length() - 1));

				if (log.isDebugEnabled()) {
					log.debug("TNS.netTradesImpl : Created new trade "
					        + clonedTrade.getTransactionID() + " and transaction committed ");
				}
				if (ce.hasMoreElements()) {
					incr(msg, "NetTradeTODO", 1);
					incr(msg, "NetTradeTotalTODO", 1);

					ce.add(clonedTrade);

				}
			}
			log.info("TNS.netTradesImpl : Time taken for netting "
			        + ce.size()
			        + " trades is "
			        + (System.currentTimeMillis() - now)
			        + " ms. "
			        + "Milli second pause are  "
			        + pause);

			if (pause > 0) {
				Thread.sleep(pause);
			}
		}

		// NetPosDone counts only positions that finished without an abort.
		if (msg.getProperty("ABORT") == null) {
			incr(msg, "NetPosDone", 1);
		}

		// Appends this position's net-trade summaries after any error text already recorded.
		msg.setProperty(DETAILED_STATUS, (String) msg.getProperty(DETAILED_STATUS) + sb);
	}

	/**
	 * Netting is allowed when the session organization's TP-grouping flag equals the counterparty
	 * organization's LE-grouping flag. For example, true and true allow it, while true and false
	 * do not.
	 */
	public boolean nettingAllowedBetweenTheseOrgs(NettingSignature ns, final User sessionUser) {
		final Organization tpOrg = (ns.getTp() == null ? ns.getTpOrg() : ns.getTp()
		        .getLegalEntityOrganization());
		boolean out = (sessionUser.getOrganization().isNettingGroupByTP() && tpOrg
		        .isNettingGroupByLE())
		        || (!(sessionUser.getOrganization().isNettingGroupByTP()) && !(tpOrg
		                .isNettingGroupByLE()));

		if (log.isDebugEnabled()) {
			log.debug("TNS.nettingAllowedBetweenTheseOrgs : sessopm org is  "
			        + sessionUser.getOrganization().getShortName() + ", tp org is "
			        + tpOrg.getShortName() + ", output is " + out
			        + ", sessionUser.getOrganization().isNettingGroupByTP() = "
			        + sessionUser.getOrganization().isNettingGroupByTP()
			        + ", tpOrg.isNettingGroupByLE() = " + tpOrg.isNettingGroupByLE());
		}
		return out;
	}

	public boolean validateTradeWithNettingSignature(NettingSignature ns, FXTrade trd,
	        final User sessionUser) {
		// Workflow-mode signatures skip all field checks.
		if (isTradeWorkflow(ns)) {
			return true;
		}
		FXPaymentParameters params = TradeUtilsC.getFXPayment(trd, true);
		Namespace namespace = sessionUser.getNamespace();
		// Compares against the trade's counterparty trade in the session user's namespace.
		CptyTrade cptyTrade = trd.getCptyTrade(namespace);

		// Classification, both currencies, trade date, tenor, and legal entity (or organization)
		// and trading party (or its organization) must all match; the value date is not compared.
		boolean out = trd.getTradeClassification().getShortName().equals(ns.getTradeType())
		        && params.getCurrency1().getShortName().equals(ns.getCcy1())
		        && params.getCurrency2().getShortName().equals(ns.getCcy2())
		        && trd.getTradeDate().equals(ns.getTradeDate())
		        && (ns.getLe() == null ? ns.getOrg().getObjectId() == cptyTrade.getLegalEntity()
		                .getOrganization().getObjectId()
		                : (cptyTrade.getLegalEntity().getObjectId() == ns.getLe().getObjectId()))
		        && params.getTenor().getName().equals(ns.getTenor())
		        && (ns.getTp() == null ? ns.getTpOrg().getObjectId() == (cptyTrade
		                .getTradingParty().getLegalEntityOrganization().getObjectId())
		                : cptyTrade.getTradingParty().getObjectId() == ns.getTp().getObjectId());
		if (log.isDebugEnabled()) {
			log.debug(MessageFormat
			        .format("TNS.validateTradeWithNettingSignature : cptyTrade is {0}, namespace = {1}, "
			                + "ns is {2}, transaction id {3}", cptyTrade, namespace,
			                (ns == null ? "NULL" : ns.getSignature()), trd.getTransactionID()));

			log.debug(MessageFormat.format(
			        "TNS.validateTradeWithNettingSignature : le {0}, tp is {1}, ns tp {2}, ns le"
			                + " {3}", cptyTrade.getLegalEntity(), cptyTrade.getTradingParty(),
			        (ns == null ? "NULL" : ns.getTp()), (ns == null ? "NULL" : ns.getLe()))
			        + ", output is " + out);
		}
		return out;
	}

	/**
	 * Builds the expression selecting the trades that match the given netting signature
	 * within the namespace of the session user's organization.
	 */

	public static Expression getTradesExpression(NettingSignature ns, final User sessionUser) {
		// Builds the selection for trades behind one signature, with the same state and
		// time-cutoff rules as the position report query.
		Organization sessionOrg = sessionUser.getOrganization();
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression baseExpr = eb.anyOf("tradeLegs");
		Expression cptyTradeExp = eb.anyOf("cptyTrades");

		// Check if only active trades are to be identified
		final Expression activeExp = eb.get("status").equal('A');

		// check if the trades should be checked for state
		Expression confirmedTrdExp = eb.get("state")
		        .equal(TradeStateFacadeC.CONFIRMED_STATE)
		        .or(eb.get("state").equal(TradeStateFacadeC.VERIFIED_STATE))
		        .or(eb.get("state").equal(TradeStateFacadeC.MANUAL_STATE));

		// As in the report query, the interval is in seconds before now, and it applies only to
		// confirmed, verified and manual trades.
		int timeInterval = TradeConfigurationFactory.getTradeConfigurationMBean()
		        .getNettingVerifiedDealsTimeInterval();
		confirmedTrdExp = confirmedTrdExp.and(eb.get("executionDateTime").lessThan(
		        new Timestamp(System.currentTimeMillis() - timeInterval * 1000)));

		String orgsForNetTrades = TradeConfigurationFactory.getTradeConfigurationMBean()
		        .getOrgsShowNetTradesForNetting().trim();

		// The configured list is comma separated. For "ALPHA,BETA", ALPHA matches through "ALPHA,"
		// and BETA through ",BETA"; a list holding only "ALPHA" matches by equality.
		boolean includeNetTrades = orgsForNetTrades.indexOf(',' + sessionOrg.getShortName()) > -1
		        || orgsForNetTrades.indexOf(sessionOrg.getShortName() + ',') > -1
		        || orgsForNetTrades.equals(sessionOrg.getShortName());

		Expression finalStateExp = confirmedTrdExp;
		if (includeNetTrades) {
			finalStateExp = eb.get("state").equal(TradeStateFacadeC.NET_STATE)
			        .or(confirmedTrdExp);
		}
		// create the remaining expressions

		Expression trdTypeExp = eb.get("tradeClassification").get("shortName")
		        .equal(ns.getTradeType());

		// Currency codes from the signature are turned into object ids to compare with the leg's
		// currency columns.
		Expression ccyExp = baseExpr
		        .getField("IDCTRDLEG.CRNC1ID")
		        .equal(CurrencyFactory.getCurrency(ns.getCcy1()).getObjectID())
		        .and(
		                baseExpr.getField("IDCTRDLEG.CRNC2ID").equal(
		                        CurrencyFactory.getCurrency(ns.getCcy2()).getObjectID()));

		// the date part of trade date and value date comes from Netting signature
		Expression tradeDateExp = eb.get("tradeDate").equal(ns.getTradeDate().asSqlDate());
		Expression valueDateExp = baseExpr.getField("IDCTRDLEG.valueDate").equal(
		        ns.getValueDate().asSqlDate());

		// Without a legal entity, the taker side matches any counterparty trade in the signature
		// organization's namespace. With one, it must match that entity within the session
		// namespace; the maker side works the same way for trading party and organization.
		Expression takerCptyExp = ns.getLe() == null ? cptyTradeExp.get("namespace").equal(
		        ns.getOrg().getNamespace())
		        : cptyTradeExp.get("legalEntity").equal(ns.getLe()).and(
		                cptyTradeExp.get("namespace").equal(sessionOrg.getNamespace()));

		Expression makerCptyExp = ns.getTp() == null ? cptyTradeExp.get("tradingParty")
		        .get("legalEntity").get("organization").equal(ns.getTpOrg()) : cptyTradeExp.get(
		        "tradingParty").equal(ns.getTp()).and(
		        cptyTradeExp.get("namespace").equal(sessionOrg.getNamespace()));

		Expression cptyExp = makerCptyExp.and(takerCptyExp);

		// A non-blank order id also restricts matches to trades whose request carries it.
		if (ns.getOrderId() != null && ns.getOrderId().trim().length() > 0) {
			cptyExp = cptyExp.and(eb.getAllowingNull("request").get("orderId")
			        .equal(ns.getOrderId()));
		}

		// Both branches join the same terms; the configuration flag only changes their order.
		if (tradeConfigMBean.isNettingTradesOptQueryEnabled()) {
			return tradeDateExp.and(cptyExp).and(valueDateExp).and(trdTypeExp).and(activeExp)
			        .and(finalStateExp).and(ccyExp);
		} else {
			return activeExp.and(finalStateExp).and(trdTypeExp).and(ccyExp).and(tradeDateExp)
			        .and(valueDateExp).and(cptyExp);

		}
	}

	/**
	 * Builds an expression matching trades by transaction id, split into IN clauses of at
	 * most INSIZE ids each.
	 */
	public static Expression getTradesExpression(final String[] ids) {
		// Walks the ids in chunks of INSIZE, ORing one IN clause per chunk. For 900 ids the chunks
		// are 0–400, 400–800 and 800–900; an empty array returns null.
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression e = null;
		int si = 0;
		int ei = si + Math.min(INSIZE, ids.length - si);
		while (si <= ids.length - 1) {
			String[] tida = new String[ei - si];

			for (int ci = si; ci < ei; ci++) {
				tida[ci - si] = ids[ci];
			}
			if (e == null) {
				e = eb.get("transactionID").in(tida);
			} else {
				e = e.or(eb.get("transactionID").in(tida));
			}
			si = ei;
			ei = si + Math.min(INSIZE, ids.length - si);
		}
		return e;
	}

	/**
	 * Returns a CursoredStream containing FXTrades valid for the provided expression.
	 *
	 * @param e
	 *            an expression matching FXTrades valid for netting.
	 */
	private CursoredStream getTradesStream(Expression e) throws Exception {
		long t0 = System.currentTimeMillis();
		// A cursored stream with page sizes of 50 reads trades lazily as CandidateEnumeration
		// consumes them.
		ReadAllQuery reportQuery = new ReadAllQuery(FXTrade.class);
		reportQuery.useCollectionClass(ArrayList.class);
		reportQuery.setSelectionCriteria(e);
		reportQuery.useCursoredStream(50, 50);
		CursoredStream cs = (CursoredStream) PersistenceFactory.newSession().executeQuery(
		        reportQuery);
		log.info("TNS.getTradesStream : query timeTaken=" + (System.currentTimeMillis() - t0));
		return cs;
	}

	/**
	 *
	 * @return a two-dimensional array containing ordered elements describing
	 *         trades valid for this group.
	 */
	public Object[][] tradeDataForSig(final NettingSignature ns, final User loginUser) {
		// With trade ids included the cached rows are used, and getObjectsFromCache falls back to
		// this report query when none are cached.
		if (tradeConfigMBean.isNettingTradesIncludeTid()) {
			return getObjectsFromCache(ns, loginUser);
		} else {
			return getObjectsFromReportQuery(ns, loginUser);
		}
	}

	protected Object[][] getObjectsFromReportQuery(final NettingSignature ns,
	        final User loginUser) {
		final ReportQuery reportQuery = new ReportQuery();
		// Reuses the signature selection and its builder, so the joins added for the items below
		// are the same ones the selection filters on.
		reportQuery.setSelectionCriteria(getTradesExpression(ns, loginUser));
		final ExpressionBuilder eb = reportQuery.getSelectionCriteria().getBuilder();

		reportQuery.setReferenceClass(FXTrade.class);
		reportQuery.useCollectionClass(ArrayList.class);

		Expression baseExpr = eb.anyOf("tradeLegs");

		reportQuery.addItem("transactionID", eb.get("transactionID"));
		reportQuery.addItem("state", eb.get("workflowStateMap").get("state").get("shortName"));
		reportQuery.addItem("tradeDate", eb.get("tradeDate"));
		reportQuery.addItem("executionDateTime", eb.get("executionDateTime"));
		reportQuery.addItem("entryDateTime", eb.get("entryDateTime"));
		reportQuery.addItem("le", eb.anyOf("cptyTrades").get("legalEntity").get("shortName"));
		reportQuery.addItem("tp", eb.anyOf("cptyTrades").get("tradingParty").get("shortName"));

		reportQuery.addItem("entryUser", eb.get("entryUser").get("shortName"));

		reportQuery.addItem("buyingcrnc1", baseExpr.getField("IDCTRDLEG.BUYINGCRNC1"));
		reportQuery.addItem("currency1", baseExpr.getField("IDCTRDLEG.CRNC1ID"));
		reportQuery.addItem("currency2", baseExpr.getField("IDCTRDLEG.CRNC2ID"));
		reportQuery.addItem("currencyAmount1", baseExpr.getField("IDCTRDLEG.CRNC1AMT"));
		reportQuery.addItem("fxRateRate", baseExpr.getField("IDCTRDLEG.fxRateSpotRate"));
		reportQuery.addItem("currencyAmount2", baseExpr.getField("IDCTRDLEG.CRNC2AMT"));
		reportQuery.addItem("tradeClassification",
		        eb.get("tradeClassification").get("shortName"));
		reportQuery.addItem("tenor", baseExpr.getField("IDCTRDLEG.tenor"));
		reportQuery.addItem("valueDate", baseExpr.getField("IDCTRDLEG.valueDate"));
		reportQuery.addItem("owningCptyRef", eb.anyOf("cptyTrades").get("owningCptyRef"));
		reportQuery.addItem("orderId", eb.getAllowingNull("request").get("orderId"));

		List nsts = new ArrayList<Object>();

		// On failure the list stays empty and an empty array is returned.
		try {
			nsts = (List) PersistenceFactory.newSession().executeQuery(reportQuery);
		} catch (Exception e) {
			System.out.println("error");
			e.printStackTrace();
		}

		Iterator ti = nsts.iterator();

		SimpleDateFormat sdtf = loginUser.getDisplayPreference().getDateTimeFormat();
		Currency ccy1 = null;
		Currency ccy2 = null;
		String[] fs = { "0", "0.0", "0.00", "0.000", "0.0000", "0.00000", "0.000000", "0.0000000",
		        "0.00000000", "0.000000000", "0.0000000000" };
		// The rate convention comes from the organization's custom field, or else is looked up by
		// name through the QueryService.
		FXRateConvention frc = (FXRateConvention) loginUser.getOrganization().getCustomFieldValue(
		        "DirectFX_FXRateConvention");

		if (frc == null) {
			QueryService qs = (QueryService) new EjbProxy().getObject("QueryService");
			try {
				frc = (FXRateConvention) qs.find(FXRateConvention.class, "STDQOTCNV");
			} catch (Exception e) {
				System.out.println("error");
				e.printStackTrace();
			}
		}
		String rateZero = null;
		String rateZeroTrade = null;
		FXRateBasis fxrb = null;
		String buySell = null;
		String finalBuySell = null;
		SimpleDateFormat sdf = loginUser.getDisplayPreference().getDateFormat();

		List<Object[]> filteredData = new ArrayList<Object[]>();

		for (; ti.hasNext();) {
			ReportQueryResult fxt = (ReportQueryResult) ti.next();

			String orderId = (String) fxt.get("orderId");
			if (orderId == null) {
				orderId = "";
			}

			char owningCptyRef = (Character) fxt.get("owningCptyRef");
			boolean flip = owningCptyRef == 'B' || owningCptyRef == 'D';
			// buyingcrnc1 "F" reads as Sell, and anything else as Buy. Only owning references B
			// and D invert the label here.
			buySell = ("F".equals(fxt.get("buyingcrnc1")) ? (flip ? "Buy" : "Sell")
			        : (flip ? "Sell" : "Buy"));

			String signatureBuySell = ns.isBuy() ? "Buy" : "Sell";

			// Rows on the other side from the signature are left out.
			if (buySell.equals(signatureBuySell)) {
				finalBuySell = buySell;
				// Column layout: 0 id, 1 trade date, 2 entry time, 3 legal entity, 4 user, 5 side,
				// 6 pair, 7 and 9 formatted amounts, 8 rate text, 10 classification, 11 tenor, 12
				// value date, 13 "true", 14 and 16 amounts without separators, 15 raw rate, 17
				// trading party, 18 order id.
				Object[] aTradeData = new Object[19];
				aTradeData[0] = fxt.get("transactionID");
				aTradeData[1] = sdf.format(((IdcDate) fxt.get("tradeDate")).asSqlDate());
				aTradeData[2] = sdtf.format(fxt.get("entryDateTime"));
				aTradeData[3] = fxt.get("le");
				aTradeData[4] = fxt.get("entryUser");
				aTradeData[5] = buySell;

				// Currencies come from the first kept row and are reused for every later row.
				if (ccy1 == null) {
					ccy1 = CurrencyFactory.getCurrency(((BigDecimal) fxt.get("currency1"))
					        .longValue());
				}
				if (ccy2 == null) {
					ccy2 = CurrencyFactory.getCurrency(((BigDecimal) fxt.get("currency2"))
					        .longValue());
				}

				// Computed once per call. Precision defaults to 4, or comes from the basis in the
				// direct or inverse direction. Net-state rates get two more decimals, capped at
				// ten; for example, precision 5 gives "0.00000" and "0.0000000".
				if (rateZero == null) {
					int spotPrecision = 4;
					fxrb = frc.getFXRateBasis(ccy1, ccy2);
					if (fxrb != null) {
						spotPrecision = (("" + ccy1 + "/" + ccy2).equals(fxrb.toString()) ? fxrb
						        .getSpotPrecision() : fxrb.getInverseSpotPrecision());
					}

					rateZeroTrade = fs[Math.min(spotPrecision, fs.length - 1)];
					rateZero = fs[Math.min(spotPrecision + 2, fs.length - 1)];
				}

				aTradeData[6] = ns.getCcy1() + "/" + ns.getCcy2();
				aTradeData[7] = getCcyAmountInRequiredFormat(((BigDecimal) fxt
				        .get("currencyAmount1")).doubleValue(), ccy1, loginUser);
				// Rows in state "TSNET" use the wider rate pattern; all others use the trade
				// precision.
				aTradeData[8] = loginUser.getDisplayPreference()
				        .getDecimalFormat(
				                "TSNET".equals(fxt.get("state")) ? rateZero
				                        : rateZeroTrade).format(fxt.get("fxRateRate"));
				aTradeData[9] = getCcyAmountInRequiredFormat(((BigDecimal) fxt
				        .get("currencyAmount2")).doubleValue(), ccy2, loginUser);
				aTradeData[10] = fxt.get("tradeClassification");
				aTradeData[11] = fxt.get("tenor");
				aTradeData[12] = sdf.format(fxt.get("valueDate"));
				aTradeData[13] = "true";
				// Removing dots and commas leaves only the digits, for example "1,234.50" becomes
				// "123450".
				aTradeData[14] = getCcyAmountInRequiredFormat(((BigDecimal) fxt
				        .get("currencyAmount1")).doubleValue(), ccy1, loginUser).replaceAll("[.,]",
				        "");
				aTradeData[15] = fxt.get("fxRateRate");
				aTradeData[16] = getCcyAmountInRequiredFormat(((BigDecimal) fxt
				        .get("currencyAmount2")).doubleValue(), ccy2, loginUser).replaceAll("[.,]",
				        "");
				aTradeData[17] = fxt.get("tp");
				aTradeData[18] = orderId;
				filteredData.add(aTradeData);
			}
		}

		// Copies the kept rows into an exactly sized array.
		Object[][] filteredtradeData = new Object[filteredData.size()][];
		int index = 0;
		for (Object[] data : filteredData) {
			filteredtradeData[index] = data;
			index++;
		}

		return filteredtradeData;

	}

	private Object[][] getObjectsFromCache(NettingSignature ns, final User loginUser) {
		ConcurrentHashMap<String, ArrayList<TradeInfoHolder>> tradeMap = nsData.get(loginUser
		        .getObjectID());

		List<TradeInfoHolder> nsts = null;
		if (tradeMap != null) {
			nsts = tradeMap.get(ns.getSignature());
		}

		// With no cached map for the user, or no rows for the signature, the report query builds
		// the data instead.
		if (nsts == null || nsts.size() == 0) {
			return getObjectsFromReportQuery(ns, loginUser);
		}

		// Sized for all cached rows, but only rows on the signature's side are filled. For
		// example, with 5 cached rows and 3 matching, entries 3 and 4 stay null.
		Object[][] tradeData = new Object[nsts.size()][];
		Iterator ti = nsts.iterator();
		int count = 0;

		SimpleDateFormat sdtf = loginUser.getDisplayPreference().getDateTimeFormat();
		// Currencies come from the signature codes, so the null checks inside the loop only repeat
		// the same lookup.
		Currency ccy1 = CurrencyFactory.getCurrency(ns.getCcy1());
		Currency ccy2 = CurrencyFactory.getCurrency(ns.getCcy2());
		String[] fs = { "0", "0.0", "0.00", "0.000", "0.0000", "0.00000", "0.000000", "0.0000000",
		        "0.00000000", "0.000000000", "0.0000000000" };
		FXRateConvention frc = (FXRateConvention) loginUser.getOrganization().getCustomFieldValue(
		        "DirectFX_FXRateConvention");

		if (frc == null) {
			// Here the convention is found through a locally created QueryServiceC instead of the
			// EJB proxy.
			QueryServiceC qs = new QueryServiceC();
			try {
				frc = (FXRateConvention) qs.find(FXRateConvention.class, "STDQOTCNV");
			} catch (Exception e) {
				System.out.println("error");
				e.printStackTrace();
			}
		}
		String rateZero = null;
		String rateZeroTrade = null;
		FXRateBasis fxrb = null;
		String buySell = null;
		String finalBuySell = null;
		SimpleDateFormat sdf = loginUser.getDisplayPreference().getDateFormat();

		for (TradeInfoHolder fxt : nsts) {
			if (log.isDebugEnabled()) {
				log.debug("Objects From Cache   :" + fxt);
			}
			String orderId = fxt.displayOrderId;
			if (orderId == null) {
				orderId = "";
			}

			char owningCptyRef = fxt.owningCptyRef;
			// The cached buy flag is already expressed from the session organization's side.
			buySell = (!fxt.isBuy ? "Sell" : "Buy");
			String signatureBuySell = ns.isBuy() ? "Buy" : "Sell";
			if (buySell.equals(signatureBuySell)) {
				finalBuySell = buySell;
				Object[] aTradeData = new Object[19];
				aTradeData[0] = fxt.tradeId;
				aTradeData[1] = sdf.format(fxt.trdDate);
				aTradeData[2] = sdtf.format(fxt.execTime);
				aTradeData[3] = (fxt.le != null) ? fxt.le.getShortName() : "  ";
				aTradeData[4] = fxt.user;
				aTradeData[5] = (buySell);

				if (ccy1 == null) {
					ccy1 = CurrencyFactory.getCurrency(ns.getCcy1());
				}
				if (ccy2 == null) {
					ccy2 = CurrencyFactory.getCurrency(ns.getCcy2());
				}

				if (rateZero == null) {
					int spotPrecision = 4;
					fxrb = frc.getFXRateBasis(ccy1, ccy2);
					if (fxrb != null) {
						spotPrecision = (("" + ccy1 + "/" + ccy2).equals(fxrb.toString()) ? fxrb
						        .getSpotPrecision() : fxrb.getInverseSpotPrecision());
					}

					rateZeroTrade = fs[Math.min(spotPrecision, fs.length - 1)];
					rateZero = fs[Math.min(spotPrecision + 2, fs.length - 1)];
				}

				aTradeData[6] = ns.getCcy1() + "/" + ns.getCcy2();
				aTradeData[7] = getCcyAmountInRequiredFormat(fxt.crnc1Amt, ccy1, loginUser);
				// Cached rows always use the trade precision for the rate, with no net-state
				// widening.
				aTradeData[8] = loginUser.getDisplayPreference().getDecimalFormat(rateZeroTrade)
				        .format(fxt.rate);
				aTradeData[9] = getCcyAmountInRequiredFormat(fxt.crnc2Amt, ccy2, loginUser);
				aTradeData[10] = fxt.tradeClassification;
				// Tenor and value date come from the signature, not from the cached row.
				aTradeData[11] = ns.getTenor();
				aTradeData[12] = sdf.format(ns.getValueDate().asSqlDate());
				aTradeData[13] = "true";
				aTradeData[14] = getCcyAmountInRequiredFormat(fxt.crnc1Amt, ccy1, loginUser)
				        .replaceAll("[.,]", "");
				aTradeData[15] = fxt.rate;
				aTradeData[16] = getCcyAmountInRequiredFormat(fxt.crnc2Amt, ccy2, loginUser)
				        .replaceAll("[.,]", "");
				aTradeData[17] = fxt.tp.getShortName();
				aTradeData[18] = orderId;

				tradeData[count] = aTradeData;
				count++;
			}

		}
		return tradeData;

	}

	/**
	 * Rounds the amount with the currency's rounding, then formats it with the currency's format
	 * derived from a copy of the user's format.
	 */
	public String getCcyAmountInRequiredFormat(double amount, Currency ccy, User loggedInUser) {
		return getCurrencyAmountFormat(ccy, loggedInUser).format(ccy.round(amount));
	}

	protected DecimalFormat getCurrencyAmountFormat(Currency ccy, final User loggedInUser) {
		return ccy.getDecimalFormat(getAmountFormat(loggedInUser));
	}

	/**
	 * Each call returns a separate clone, so changes a caller makes to it do not reach the display
	 * preference's own instance.
	 */
	protected DecimalFormat getAmountFormat(final User loggedInUser) {
		// Clone the user's decimal format
		DecimalFormat amountFormat = (DecimalFormat) loggedInUser.getDisplayPreference()
		        .getDecimalFormat().clone();
		return amountFormat;
	}

	public TradeServiceC getTradeService() {
		return TradeServiceFactory.getTradeService();
	}

	protected boolean isIncludeNetTradesForNetting(Organization org) {
		// Same list-matching rule as in getTradesExpression, applied to the trimmed configured
		// string.
		final String orgsForNetTrades = tradeConfigMBean.getOrgsShowNetTradesForNetting().trim();
		return orgsForNetTrades.indexOf(',' + org.getShortName()) > -1
		        || orgsForNetTrades.indexOf(org.getShortName() + ',') > -1
		        || orgsForNetTrades.equals(org.getShortName());
	}

	/**
	 * One cached row per trade from the trade-id extraction. isBuy already holds the inverted
	 * side, and trdDate is the requested trade date.
	 */
	private class TradeInfoHolder {

		String tradeId;
		double crnc1Amt;
		double crnc2Amt;
		String user;
		java.util.Date execTime;
		double rate;
		LegalEntity le;
		TradingParty tp;
		char owningCptyRef;
		String orderId = null;
		String tradeClassification;
		boolean isBuy;
		java.util.Date trdDate;
		String displayOrderId;

		protected TradeInfoHolder(String tradeId, double crnc1Amt, double crnc2Amt, String user,
		        Date execTime, double rate, LegalEntity le, TradingParty tp, char owningCptyRef,
		        String tradeClassification, boolean buy, java.util.Date trdDate,
		        String displayOrderId) {
			this.tradeId = tradeId;
			this.crnc1Amt = crnc1Amt;
			this.crnc2Amt = crnc2Amt;
			this.user = user;
			this.execTime = execTime;
			this.rate = rate;
			this.le = le;
			this.tp = tp;
			this.owningCptyRef = owningCptyRef;
			this.tradeClassification = tradeClassification;
			this.isBuy = buy;
			this.trdDate = trdDate;
			this.displayOrderId = displayOrderId;

		}

		@Override
		public String toString() {
			// Debug text built for log output in getObjectsFromCache.
			StringBuilder sb = new StringBuilder(128);
			sb.append("tradeId: ").append(tradeId).append("crnc1amt : ").append(crnc1Amt)
			        .append("crnc2amt : " + crnc2Amt).append("user  : ").append(user)
			        .append("exec time : ").append(execTime).append("rate  : ").append(rate)
			        .append(" le : ").append(le != null ? le.getShortName() : "").append(" tp : ")
			        .append(tp.getShortName()).append("trdDate : ").append(trdDate)
			        .append(" display order id : ").append(displayOrderId);
			return sb.toString();
		}
	}
}
