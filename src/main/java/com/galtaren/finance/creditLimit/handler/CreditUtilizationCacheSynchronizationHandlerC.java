package com.galtaren.finance.creditLimit.handler;

import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRule;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.CreditWorkflowMessage;
import com.galtaren.finance.creditLimit.CurrencyPositionCollection;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.util.StringUtilC;

import java.util.Collection;

import org.eclipse.persistence.sessions.Session;

/**
 * Apply {@link CreditUtilizationEvent}s to the {@link CreditUtilization}s cached in the identity map
 * of a new session.
 * 
 *
 */
public class CreditUtilizationCacheSynchronizationHandlerC {

	private static Log log = LogFactory.getLog(CreditUtilizationCacheSynchronizationHandlerC.class);

	/**
	 * Events in a snapshot are joined by "#" and fields within an event by "~". Neither character
	 * may occur inside a field value, or the split on the receiving side shifts every later
	 * position.
	 */
	public static final String UTIL_EVENT_DELIMITER = "#";
	public static final String UTIL_EVENT_FIELD_DELIMITER = "~";
	/**
	 * These positions must match the append order in createUtilEventSnapshot. Adding or reordering
	 * a field means changing both places together.
	 */
	public static final int CREDIT_UTIL_OBJECTID_POS = 0;
	public static final int PRINCIPAL_CCY_POS = 1;
	public static final int PRICE_CCY_POS = 2;
	public static final int PRINCIPAL_CCYAMT_POS = 3;
	public static final int PRICE_CCYAMT_POS = 4;
	public static final int BUYSELL_POS = 5;
	public static final int ORIGINAL_PRINCIPAL_CCYAMT_POS = 6;
	public static final int ORIGINAL_PRICE_CCYAMT_POS = 7;
	public static final int LAST_ACTION_POS = 8;
	public static final int POSITION_DATE_POS = 9;
	public static final String ACTION_APPLY = "A";
	public static final String ACTION_REMOVE = "R";
	public static final String BUY = "B";

	/**
	 * Apply changes to the currency positions of the {@link com.galtaren.finance.creditLimit.CreditUtilization}s
	 * found in the session cache, holding the lock of the parent counterparty credit limit rule while updating.
	 *
	 * @param event the utilization event passed on to the currency positions.
	 * @param eventSnapshot snapshot of the credit utilization events.
	 * @param tid tid of the deal which caused the utilization update.
	 * @param tradeDate trade date for the deal tid.
	 */
	public static void applyUtilizationEvents(String event,
		String eventSnapshot, String tid, IdcDate tradeDate) {
		if(log.isDebugEnabled()) {
			log.debug("CUSH.applyUtilizationEvents : updating credit currency positions cache. "
				 + "eventSnapshot=" + eventSnapshot + ",tid=" + tid);
		}
		try {
			/** Session whose identity map holds the cached credit utilizations. */
			Session session = PersistenceFactory.newSession();

			// A snapshot holding only "#" separators yields empty or no elements, so nothing is
			// applied.
			String[] events = eventSnapshot.split(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_DELIMITER);
			log.info(new StringBuilder(300)
				.append("CUSH.applyUtilizationEvents : handling credit events for tid=")
				.append(tid).append(",event=").append(event)
				.append(",eventSnapshot=").append(eventSnapshot)
				.toString());
			for (String utilEvent : events) {
				if (!StringUtilC.isNullOrEmpty(utilEvent)) {
					// A record shorter than ten fields throws ArrayIndexOutOfBoundsException. The
					// outer catch logs it, and any events after it in the snapshot are skipped.
					String[] utilEventFields = utilEvent.split(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
					String cuId = utilEventFields[CREDIT_UTIL_OBJECTID_POS];
					if(log.isDebugEnabled()){
						log.debug("CUSH.applyUtilizationEvents : processing cu object id=" + cuId);
					}
					// Only utilizations already in the new session's identity map are touched.
					// Uncached ones are skipped silently, and nothing is read from the database.
					CreditUtilization cu = (CreditUtilization)session.getIdentityMapAccessor().
						getFromIdentityMap(Long.valueOf(cuId), CreditUtilizationC.class);
					if(log.isDebugEnabled()) {
						log.debug(new StringBuilder(200)
							.append("CUSH.handle : cu from session cache=").append(cu)
							.append(",utilEvent=").append(utilEvent)
							.toString());
					}

                    if(cu != null) {
                        long dt = 0;
						// Passing false suggests positions are not built on demand; a null result
						// skips this utilization.
						CurrencyPositionCollection ccyPos = cu.getCurrencyPositions(false);
						if(ccyPos != null) {
							CounterpartyCreditLimitRule cclr = (CounterpartyCreditLimitRule)cu.getCreditLimitRule().getParentRule();
							try {
								Currency principalCcy = CurrencyFactory.getCachedCurrency(utilEventFields[PRINCIPAL_CCY_POS]);
								Currency priceCcy = CurrencyFactory.getCachedCurrency(utilEventFields[PRICE_CCY_POS]);
								double principalCcyAmt = Double.parseDouble(utilEventFields[PRINCIPAL_CCYAMT_POS]);
								double priceCcyAmt = Double.parseDouble(utilEventFields[PRICE_CCYAMT_POS]);
								// An empty original amount is treated as 0 rather than failing the
								// parse.
								double origPrincipalCcyAmt = (StringUtilC.isNullOrEmpty(utilEventFields[ORIGINAL_PRINCIPAL_CCYAMT_POS])
									? 0 : Double.parseDouble(utilEventFields[ORIGINAL_PRINCIPAL_CCYAMT_POS]));
								double origPriceCcyAmt = (StringUtilC.isNullOrEmpty(utilEventFields[ORIGINAL_PRICE_CCYAMT_POS])
									? 0 : Double.parseDouble(utilEventFields[ORIGINAL_PRICE_CCYAMT_POS]));
								boolean buySell = BUY.equals(utilEventFields[BUYSELL_POS]);
								// Any action code other than "A" or "R" is passed on as 'N'.
								char action = (ACTION_APPLY.equals(utilEventFields[LAST_ACTION_POS])
									? 'A'
									: ACTION_REMOVE.equals(utilEventFields[LAST_ACTION_POS])
										? 'R'
										: 'N');
								IdcDate valueDate = null;
								String posDateStr = utilEventFields[POSITION_DATE_POS];
								// The pattern must match the format written by getFormattedDate(2)
								// in createUtilEventSnapshot. A null date is written there as the
								// text "null", which is treated as no date.
								if(!StringUtilC.isNullOrEmpty(posDateStr) && !"null".equals(posDateStr)) {
									valueDate = DateTimeFactory.newDate(posDateStr,"dd-MMM-yyyy");
								}
								// All parsing is done before the lock is taken, so the lock only
								// guards the position and used amount update. If a parse fails, the finally block
								// still calls unlock on a lock that was never acquired.
								cclr.getLock().lock();
	                            long t0 = System.currentTimeMillis();
								if (log.isDebugEnabled()) {
									log.debug(new StringBuilder(200)
										.append("CUSH.applyUtilizationEvents : before updating the ccyPos=").append(ccyPos)
										.append(",cu=").append(cuId)
										.toString());
								}
								ccyPos.addUtilizationEventPosition(event, principalCcy, principalCcyAmt, priceCcy, priceCcyAmt,
									tradeDate, valueDate, origPrincipalCcyAmt, origPriceCcyAmt, buySell, action);
								// Runs under the lock, recomputing the used amount from
								// the updated positions.
								cu.setUsedAmount(cu.getCreditLimitRule().getCreditUtilizationCalculator().getRealtimeUtilizationAmount(cu));
								if (log.isDebugEnabled()) {
									log.debug(new StringBuilder(200)
										.append("CUSH.applyUtilizationEvents : after updating the ccyPos=").append(ccyPos)
										.toString());
								}
	                            // dt stays 0 when the update throws, so the slow-update warning
	                            // only fires for updates that completed.
	                            dt = System.currentTimeMillis() - t0;
							} finally {
								cclr.getLock().unlock();
	                            if(dt > 1000) {
	                                log.warn(new StringBuilder(200)
	                                    .append("CUSH.applyUtilizationEvents : time taken=").append(dt)
	                                    .append(",cclr=").append(cclr)
	                                    .toString());
	                            }
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure aborts the rest of the snapshot and is only logged; callers never see an
			// exception.
			log.warn("CUSH.applyUtilizationEvents : Error synchronizing the currency positions. " +
				"eventSnapshot=" + eventSnapshot + ",tid=" + tid, e);
		}
	}

	/**
	 * For a given {@link com.galtaren.finance.creditLimit.CreditWorkflowMessage}, get a string
	 * representing the credit utilization events.
	 *
	 * @param cwm {@link com.galtaren.finance.creditLimit.CreditWorkflowMessage} for which the credit utilization
	 *			events has to be obtained.
	 * @return string representation of the credit utilization events, or null if there are none.
	 */
	public static String createUtilEventSnapshot(CreditWorkflowMessage cwm) {
		Collection<CreditUtilizationEvent> events = cwm.getCreditUtilizationEventsForNotification();
		// A null collection from the message would throw here rather than return null.
		if (events.isEmpty()) {
			log.warn("CUSH.createUtilEventSnapshot : No events found for credit workflow message=" + cwm);
			return null;
		}
		StringBuilder snapshot = new StringBuilder(200);
		boolean initial = true;
		for(CreditUtilizationEvent cue : events) {
			// This writes the separator before every event except the first, so the output has no
			// leading or trailing "#".
			if(!initial) {
				snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_DELIMITER);
			}
			snapshot.append(cue.getCreditUtilization().getObjectID());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getPrincipalCurrency().getShortName());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getPriceCurrency().getShortName());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getPrincipal());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getPrice());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getBuySell());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getOriginalPrincipalAmount());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getOriginalPriceAmount());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			snapshot.append(cue.getLastAction());
			snapshot.append(CreditUtilizationCacheSynchronizationHandlerC.UTIL_EVENT_FIELD_DELIMITER);
			IdcDate posDate = cue.getSettlementDate();
			// A missing settlement date is appended as the literal "null".
			snapshot.append((posDate != null ? posDate.getFormattedDate(2) : null));

			initial = false;
		}

		return snapshot.toString();
	}
}
