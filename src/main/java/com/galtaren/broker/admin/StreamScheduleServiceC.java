/*
 * Administers stream schedules and time-of-day cutoff timings for provider functions and
 * organizations, and keeps a static cache that resolves the cutoff timing for a holder, currency
 * pair and tenor. Each method that changes data starts a transaction from the admin factory, edits
 * the copies registered in it, sends remote notifications (the cutoff methods also write
 * change-log entries), then commits, or logs and releases the transaction on any exception. Cutoff
 * timing changes also adjust the cache after commit on a small thread pool, while getCutoffTiming
 * fills missing entries lazily from the holder's timings in sort order. Every cache key is the
 * holder GUID, then the currency pair name, then the tenor.
 */
package com.galtaren.broker.admin;

import com.galtaren.broker.model.CutoffTimingHolder;
import com.galtaren.broker.model.StreamSchedule;
import com.galtaren.broker.model.TODCutoffTiming;
import com.galtaren.broker.notify.Action;
import com.galtaren.broker.notify.NotificationFactory;
import com.galtaren.broker.notify.NotificationObserver;
import com.galtaren.broker.util.ObjectToStringTranslator;
import com.galtaren.broker.util.PriceMakingChangeLogger;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.provider.ProviderOrgFunction;
import com.galtaren.scheduler.ScheduleEvent;
import com.galtaren.scheduler.ScheduleEventC;
import com.galtaren.scheduler.ScheduleEventParameters;
import com.galtaren.scheduler.ScheduleEventParametersC;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.persistence.sessions.UnitOfWork;

public class StreamScheduleServiceC implements StreamScheduleService {

	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Static, so every instance of this service shares one cache. Writers and the lazy builder in
	 * getCutoffTiming synchronize on the map itself, while plain reads go through the concurrent
	 * map without that lock.
	 */
	private static final ConcurrentHashMap<String, TODCutoffTiming> functionCPHashMap = new ConcurrentHashMap<String, TODCutoffTiming>();

	/**
	 * Runs the post-commit cache additions and removals. With five threads, cache work from
	 * separate calls can run in any order relative to each other and to lookups.
	 */
	private final Executor executor = Executors.newFixedThreadPool(5);


	final Object Lock = new Object();

	/**
	 * Keys and event values for the map handed to the remote functor in addRemoteFunc.
	 */
	static final String EVENT = "event";
	static final String REMOVED = "removed";
	static final String REMOVED_TODS = "Removed_tods";
    static final String UPDATED = "updated";

	/**
	 * get the stream scheduler
	 *
	 * @param function the function
	 * @return the stream schedule
	 */
	@Override
	public Collection<StreamSchedule> getStreamScheduleForOrg(final ProviderOrgFunction function) {
		return function.getStreamSchedules();
	}

	@Override
	public void saveStreamSchedule(Collection<StreamSchedule> streamSchedules, ProviderOrgFunction function) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setStreamSchedulers ");
			s.append("{ stream = ").append(streamSchedules);
			s.append(", old streamSchedulers = ").append(function.getStreamSchedules());
			s.append(", new streamSchedulers = ").append(streamSchedules);
			s.append('}');
			log.debug(s.toString());
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		// Both strings are taken before the function is swapped for its registered copy, so the
		// change log records the schedules as the caller passed them.
		String oldValue = ObjectToStringTranslator.translateStreamSchedulers(function.getStreamSchedules(), function.getDisplayKey());
		String newValue = ObjectToStringTranslator.translateStreamSchedulers(streamSchedules, function.getDisplayKey());

		try {
			// From here on the edits go to the copy registered in the current transaction, so they
			// are committed with it.
			function = (ProviderOrgFunction) function.getRegisteredObject();
			// The new schedules are registered too, so the set stored on the function holds
			// registered copies. A null collection makes the HashSet constructor throw, which ends
			// in the catch block.
			streamSchedules = register(streamSchedules);
			function.setStreamSchedule(new HashSet<StreamSchedule>(streamSchedules));
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyUpdate(function, Action.STREAM_SCHEDULERS_MODIFIED);
			PriceMakingChangeLogger.logChange("U", function.getOrganization(), Action.STREAM_SCHEDULER, oldValue, newValue);

			// Commit comes after the notification and change log, so a failure in any earlier step
			// releases the transaction instead of persisting.
			txService.commit(tx);

		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(function);
			s.append(", streamSchedulers = ").append(streamSchedules);
			s.append('}');
			log.error(s.toString(), e);
			// The exception is logged and not rethrown, so the caller gets no signal that the save
			// failed.
			txService.release(tx);
		}
	}


	/**
	 * add the stream schedule to the function
	 *
	 * @param streamSchedule the stream schedule to be added
	 * @param function       the function the stream schedule is being added to
	 */
	@Override
	public void addStreamSchedule(final StreamSchedule streamSchedule, ProviderOrgFunction function) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", streamSchedule = ").append(streamSchedule);
			s.append('}');
			log.debug(s.toString());
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			StreamSchedule cloneStreamSchedule = (StreamSchedule) streamSchedule.getRegisteredObject();
			function = (ProviderOrgFunction) function.getRegisteredObject();
			Set<StreamSchedule> streamSchedules = function.getStreamSchedules();
			// Mutates the registered function's own set rather than replacing it, so the addition
			// rides on the transaction.
			streamSchedules.add(cloneStreamSchedule);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyAdd(cloneStreamSchedule);
			// The schedule events below are built before the commit, so they are part of that
			// transaction.

			//Create ScheduleEvent for starttime and stop time
			ScheduleEventParameters startevntParams = new ScheduleEventParametersC();
			startevntParams.setEventName("startTimeEvent");
			// The start and end events take their times from the schedule's start and end times.
			startevntParams.setEventTime(DateTimeFactory.newDateTime(streamSchedule.getStartTime()));

			ScheduleEventParameters endevntParams = new ScheduleEventParametersC();
			endevntParams.setEventName("endTimeEvent");
			endevntParams.setEventTime(DateTimeFactory.newDateTime(streamSchedule.getEndTime()));

			// Both events are registered, owned by the function, and carry only the parameters set
			// above.
			ScheduleEvent startevent = (ScheduleEvent) (new ScheduleEventC()).getRegisteredObject();
			startevent.setOwner(function);
			startevent.setScheduleEventParameters(startevntParams);

			ScheduleEvent endevent = (ScheduleEvent) (new ScheduleEventC()).getRegisteredObject();
			endevent.setOwner(function);
			endevent.setScheduleEventParameters(endevntParams);
			tx.commit();


		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ streamSchedule = ").append(streamSchedule);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}

	/**
	 * remove the stream schedule from the function
	 *
	 * @param streamSchedule the stream schedule to be removed
	 * @param function       the function the stream schedule is being removed from
	 */
	@Override
	public void removeSteamSchedule(final StreamSchedule streamSchedule, ProviderOrgFunction function) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".addStream ");
			s.append("{ function = ").append(function);
			s.append(", stream = ").append(streamSchedule);
			s.append('}');
			log.debug(s.toString());
		}
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		try {
			StreamSchedule cloneStreamSchedule = (StreamSchedule) streamSchedule.getRegisteredObject();
			function = (ProviderOrgFunction) function.getRegisteredObject();
			Set<StreamSchedule> streamSchedules = function.getStreamSchedules();

			streamSchedules.remove(cloneStreamSchedule);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// Announced by class and object id, the form notifyRemove takes.
			remote.notifyRemove(cloneStreamSchedule.getClass(), cloneStreamSchedule.getObjectId());
			tx.commit();
		} catch (Exception e) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".setQuotePublicationInterval ");
			s.append("{ stream = ").append(streamSchedule);
			s.append('}');
			log.error(s.toString(), e);
			txService.release(tx);
		}
	}


	/*
	 * register a remote functor with the current transaction.
	 */
	private void addRemoteFunc(Entity entity, TODCutoffTiming cloneTODTiming, String event) {
		// Sized for the three entries setRemoteFunctorValues puts.
		HashMap<String, Object> functorMap = new HashMap<String, Object>(3);
		if (event.equals(REMOVED)) {
			setRemoteFunctorValues(entity, cloneTODTiming, event, functorMap);
		} else {
			setRemoteFunctorValues(entity, cloneTODTiming, REMOVED, functorMap);
		}

		if (log.isDebugEnabled()) {
			log.debug("calling remote notification : " + functorMap);
		}
		// Attaches the functor to the session's current transaction, so this must run while that
		// transaction is still open, before commit.
		IdcSessionManager.getInstance().getTransaction().addRemoteFunctor(TODRemoteFunctorC.class.getName(), functorMap);
	}

	private void setRemoteFunctorValues(final Entity entity, final TODCutoffTiming cloneTODTiming, final String event,
			final HashMap<String, Object> functorMap) {
		// Each prefix is the holder GUID plus a pair name, the same as makeKey without the tenor,
		// which removeCurrencyPairsFromCache(ArrayList) appends later.
		String baseKey = entity.getGUID();
		ArrayList<String> todObjects = getTodKeysUpToCurrencyPair(cloneTODTiming, baseKey);
		functorMap.put(EVENT, event);
		functorMap.put(REMOVED_TODS, todObjects);
		functorMap.put("idc_handler_remote_only", "1");
	}

	/*
	 *  get the Cutofftiming keys. this useful in finding out the cut-off keys present in each and every tod.
	 */
	private ArrayList<String> getTodKeysUpToCurrencyPair(final TODCutoffTiming cloneTODTiming, final String baseKey) {
		// Example: holder GUID G and a timing whose group holds pairs named P1 and P2 give the
		// list GP1, GP2.
		ArrayList<String> todObjects = new ArrayList<String>();
		for (CurrencyPair cp : getCurrencyPairs(cloneTODTiming)) {
			todObjects.add(baseKey + cp.getName());
		}
		return todObjects;
	}

	@Override
	public void addCutoffTiming(TODCutoffTiming todTiming, CutoffTimingHolder coth) {
		debugOp(coth, "addCutoffTiming", todTiming);
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		// Captured before any edits, so the change log shows the timing as passed in.
		String cutOffTimingInfo = ObjectToStringTranslator.translateTODCutoffTiming(todTiming, coth);
		try {
			TODCutoffTiming cloneTODTiming = (TODCutoffTiming) todTiming.getRegisteredObject();
			coth = (CutoffTimingHolder) coth.getRegisteredObject();

			Collection todCutoffTimings = coth.getTODCutoffTimings();
			todCutoffTimings.add(cloneTODTiming);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			// The timing itself is announced only when the holder is its own cutoff organization;
			// otherwise only the organization update below goes out.
			if (coth.getCutoffOrganization() == coth) {
				remote.notifyAdd(cloneTODTiming);
			}
			remote.notifyUpdate(coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING);
			PriceMakingChangeLogger.logChangeTOD("A", coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING, cutOffTimingInfo, null);
			if (tx != null) {
				tx.commit();
			}
			// The cache is updated after commit and off this thread, so a lookup right after this
			// call may still see the old entry. The isOrg flag picks whether the timing's user
			// organization or provider function GUID keys the entries.
			addCurrencyPairsToCacheAsynch(coth instanceof Organization, todTiming);
		}
		catch (Exception e) {
			error(e, tx, txService, todTiming);
		}
	}

	@Override
	public void updateCutoffTiming(final TODCutoffTiming todTiming, final CutoffTimingHolder coth, final TODCutoffTiming newCOT) {
		debugChange(coth, "updateCutoffTiming", todTiming, newCOT);
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		String cutOffTimingInfo = ObjectToStringTranslator.translateTODCutoffTiming(todTiming, coth);

		try {
			TODCutoffTiming cloneTODTiming = (TODCutoffTiming) todTiming.getRegisteredObject();
			// Copies all five settings from newCOT onto the registered copy, which is what gets
			// committed.
			updateFrom(cloneTODTiming, newCOT);
			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			remote.notifyAdd(cloneTODTiming);
			// When the holder is not its own cutoff organization, both the holder and its
			// organization are notified.
			if (coth.getCutoffOrganization() != coth)
				remote.notifyUpdate(coth, Action.TOD_CUTOFF_TIMING);

			remote.notifyUpdate(coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING);
			PriceMakingChangeLogger.logChangeTOD("U", coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING, cutOffTimingInfo, null);
			// Registered before commit so the functor travels with this transaction.
			addRemoteFunc(coth, cloneTODTiming, UPDATED);

			if (tx != null) {
				tx.commit();
			}

			// Runs after commit and compares the caller's original todTiming with newCOT. If the
			// sort order or either enabled flag differs, it copies those onto todTiming and drops
			// that timing's keys for both tenors.
			flushCacheIfNecessary(coth, todTiming, newCOT);
			// todTiming now carries the new sort order and flags. Because updateCache only
			// replaces entries that exist, keys dropped just above stay empty until the next
			// getCutoffTiming rebuilds them.
			addCurrencyPairsToCacheAsynch(coth instanceof Organization, todTiming);
		}
		catch (Exception e) {
			error(e, tx, txService, todTiming);
		}
	}


	@Override
	public void removeCutoffTiming(final TODCutoffTiming todTiming, CutoffTimingHolder coth) {
		debugOp(coth, "removeCutoffTiming", todTiming);
		TransactionService txService = AdminFactory.getInstance().getTransactionService();
		IdcTransaction tx = txService.start();
		String cutOffTimingInfo = ObjectToStringTranslator.translateTODCutoffTiming(todTiming, coth);
		try {
			UnitOfWork uow = txService.get().getUOW();
			TODCutoffTiming cloneTODTiming = (TODCutoffTiming) todTiming.getRegisteredObject();
			coth = (CutoffTimingHolder) coth.getRegisteredObject();

			Collection todCutoffTimings = coth.getTODCutoffTimings();
			todCutoffTimings.remove(cloneTODTiming);

			// The timing is both taken out of the holder's collection and deleted in the unit of
			// work, so it leaves storage, not just the link.
			uow.deleteObject(cloneTODTiming);

			NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
			if (coth.getCutoffOrganization() == coth)
				remote.notifyRemove(cloneTODTiming.getClass(), cloneTODTiming.getObjectId());
			remote.notifyUpdate(coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING);
			PriceMakingChangeLogger.logChangeTOD("R", coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING, cutOffTimingInfo, null);
			// The key prefixes are computed from the timing's pairs now, while it is still
			// readable in the open transaction.
			addRemoteFunc(coth, cloneTODTiming, REMOVED);
			if (tx != null) {
				txService.get().commit();
			}
			// Keyed by the registered holder's GUID, for both tenors of each pair.
			removeCurrencyPairsFromCacheAsynch(coth, todTiming);
		}
		catch (Exception e) {
			error(e, tx, txService, todTiming);
		}
	}

	@Override
	public void updateCutoffTimeZone(CutoffTimingHolder coth, String timezone) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".updateCutoffTimeZone ");
			s.append("{ function = ").append(coth);
			s.append(", timezone = ").append(timezone);
			if (coth != null && !timezone.equals(coth.getTodTimeZone())) {
				s.append(", timezone changed from ").append(coth.getTodTimeZone()).append("to ").append(timezone);
			}
			s.append('}');
			log.debug(s.toString());
		}
		// Nothing happens when coth is null or the zone is unchanged; timezone must not be null
		// here, since equals is called on it.
		if (coth != null && !timezone.equals(coth.getTodTimeZone())) {
			TransactionService txService = AdminFactory.getInstance().getTransactionService();
			IdcTransaction tx = txService.start();
			try {
				coth = (CutoffTimingHolder) coth.getRegisteredObject();
				coth.setTodTimeZone(timezone);
				NotificationObserver remote = NotificationFactory.getInstance().getRemoteNotification();
				remote.notifyAdd(coth);
				PriceMakingChangeLogger.logChangeTOD("U", coth.getCutoffOrganization(), Action.TOD_CUTOFF_TIMING, timezone, null);
				if (tx != null) {
					tx.commit();
				}
			}
			catch (Exception e) {
				StringBuilder s = new StringBuilder(200);
				s.append(this).append(".updateCutoffTimeZone ");
				s.append("{ function = ").append(coth);
				s.append(", timezone = ").append(timezone);
				s.append('}');
				log.error(s.toString(), e);
				txService.release(tx);
			}
		}
	}

	/**
	 * Orders timings by ascending sort order, so lower numbers come first; equal orders compare as
	 * 0 and keep their list order, since Collections.sort is stable.
	 */
	protected static Comparator cotSortOrderComparator = new Comparator() {
		@Override
		public int compare(Object arg0, Object arg1) {
			TODCutoffTiming tod1 = (TODCutoffTiming) arg0;
			TODCutoffTiming tod2 = (TODCutoffTiming) arg1;
			if (tod1.getSortOrder() > tod2.getSortOrder()) {
				return 1;
			}
			if (tod1.getSortOrder() < tod2.getSortOrder()) {
				return -1;
			}
			return 0;
		}
	};

	/**
	 * get enabled todCutoffTiming for the tenor associated with an organization and currency pair
	 *
	 * @param t     the necessary tenor
	 * @param coth  the necessary CutoffTimingHolder
	 * @param cp    the currency pair in question
	 * @return <code>null</code> if no TODCutOffTimings are enable for the given tenor
	 */
	@Override
	public TODCutoffTiming getCutoffTiming(final Tenor t, final CutoffTimingHolder coth, final String cp) {
		if (log.isDebugEnabled()) {
			log.debug("StreamScheduleService::getTODCutoffTiming(" + t + ", " + coth + ":" + (coth == null ? ""
					: coth.getCutoffOrganization()) + ", " + cp + ")");
		}
		// A null holder, tenor or pair gives null with no cache access.
		if (coth == null || t == null || cp == null) {
			return null;
		}
		String cotKey = makeKey(t, coth, cp);
		// Fast path: a hit returns without taking the map lock.
		TODCutoffTiming cot = functionCPHashMap.get(cotKey);
		if (log.isDebugEnabled()) {
			log.debug("found: " + cotKey + " -> " + cot);
		}
		if (cot == null) {

			// build cache
			ArrayList<TODCutoffTiming> sfcots = new ArrayList<TODCutoffTiming>(coth.getTODCutoffTimings());
			Collections.sort(sfcots, cotSortOrderComparator);
			synchronized (functionCPHashMap) {
				// Re-checked under the lock so two callers missing the same key do not both
				// rebuild.
				if (functionCPHashMap.get(cotKey) == null) // another call to
				// getTODCutoffTiming()
				// may have
				// populated all
				// of the cache
				// entries other
				// than for a resolvable cotKey
				{
					for (Iterator i = sfcots.iterator(); i.hasNext();) {
						TODCutoffTiming cotn = (TODCutoffTiming) i.next();
						if (log.isDebugEnabled()) {
							log.debug("cot n: " + cotn.getSortOrder() + " " + cotn);
						}
						// Only timings enabled for tenor t are cached. putIfAbsent with the
						// ascending sort means the lowest sort order wins per pair: timings A
						// (order 1) and B (order 2) both covering pair P leave key G+P+t pointing
						// to A.
						if (cotn.isEnabled(t)) {
							for (CurrencyPair cpn : getCurrencyPairs(cotn)) {
								String cotnKey = makeKey(t, coth, cpn);
								if (log.isDebugEnabled()) {
									log.debug("cache putIfAbsent( " + cotnKey + ", " + cotn + " )");
								}
								functionCPHashMap.putIfAbsent(cotnKey, cotn);
							}
						}
					}
				}
			}
		}
		// Re-read after the rebuild; still null when no enabled timing covers the pair for this
		// tenor.
		cot = functionCPHashMap.get(cotKey);
		if (log.isDebugEnabled()) {
			log.debug("returning: " + cotKey + " -> " + cot);
		}
		return cot;
	}

	private void addCurrencyPairsToCacheAsynch(final boolean isOrg, final TODCutoffTiming cot) {
		final boolean fisOrg = isOrg;
		final TODCutoffTiming fcot = cot;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				addCurrencyPairsToCache(fisOrg, fcot);
			}
		});
	}

	private void addCurrencyPairsToCache(final boolean isOrg, final TODCutoffTiming tod) {
		// Chooses which owner's GUID forms the cache keys, matching the holder kind that
		// addCutoffTiming and updateCutoffTiming pass.
		Entity func = isOrg ? tod.getUserOrganization() : tod.getProviderOrgFunction();
		for (CurrencyPair cp : getCurrencyPairs(tod)) {
			updateCache(func, tod, cp);
		}
	}

	private void updateCache(final Entity function, final TODCutoffTiming tod, final CurrencyPair cp) {
		synchronized (functionCPHashMap) {
			// Holds the map lock across both tenors, so a rebuild in getCutoffTiming cannot run
			// between the today and tomorrow updates.
			updateCache(Tenor.TODAY_TENOR, function, tod, cp);
			updateCache(Tenor.TOMORROW_TENOR, function, tod, cp);
		}
	}

	/**
	 * A timing replaces the cached entry only when the two differ in enabled state for this
	 * tenor, or when the new one has a strictly lower sort order. An empty key is left for the
	 * next lookup to rebuild. A timing disabled for the tenor never touches the cache.
	 */
	private void updateCache(final Tenor t, final Entity function, final TODCutoffTiming tod, final CurrencyPair cp) {
		if (tod.isEnabled(t)) {
			String cotKey = makeKey(t, function, cp);
			TODCutoffTiming todPresent = functionCPHashMap.get(cotKey);
			boolean okToAdd = false;
			if (log.isDebugEnabled()) {
				log.debug("current cutoff " + t + ": " + todPresent + " for key :" + cotKey);
			}
			if (todPresent != null) {
				// tod is known to be enabled for t here, so this holds only when the cached timing
				// is disabled for t.
				if (!Boolean.valueOf(tod.isEnabled(t)).equals(todPresent.isEnabled(t))) {
					okToAdd = true;
				}
				else {
					if (!Boolean.valueOf(tod.isEnabled(t)).equals(todPresent.isEnabled(t))) {
						okToAdd = true;
					}
					if (log.isDebugEnabled()) {
						log.debug("cur.sortOrder: " + todPresent.getSortOrder() + " new.sortOrder: "
								+ tod.getSortOrder());
					}
					// Example: cached sort order 2, new sort order 1, so 1 < 2 and the new timing
					// replaces it; a new order of 2 or 3 leaves the cached entry.
					if (tod.getSortOrder() < todPresent.getSortOrder()) {
						okToAdd = true;
					}
				}
			}
			if (okToAdd) {
				if (log.isDebugEnabled()) {
					log.debug("cache put: " + cotKey + " -> " + tod);
				}
				functionCPHashMap.put(cotKey, tod);
			}
		}
	}

	protected void flushCacheIfNecessary(final Entity origin, final TODCutoffTiming curCOT, final TODCutoffTiming newCOT) {
		if (log.isDebugEnabled()) {
			log.debug("flushCacheIfNecessary");
		}
		// Example: current order 3, new order 1; the order is copied across and the pairs' keys
		// are flushed. Any flag change flushes keys for both tenors, even if only one flag moved.
		boolean needToRemovePairs = false;
		if (newCOT.getSortOrder() != curCOT.getSortOrder()) {
			needToRemovePairs = true;
			curCOT.setSortOrder(newCOT.getSortOrder());
		}
		if (!Boolean.valueOf(newCOT.isEnabled()).equals(curCOT.isEnabled())) {
			needToRemovePairs = true;
			curCOT.setIsEnabled(newCOT.isEnabled());
		}
		if (!Boolean.valueOf(newCOT.isEnabledTOM()).equals(curCOT.isEnabledTOM())) {
			needToRemovePairs = true;
			curCOT.setIsEnabledTOM(newCOT.isEnabledTOM());
		}
		if (log.isDebugEnabled()) {
			log.debug("flushCacheIfNecessary flushing");
		}
		if (needToRemovePairs) {
			removeCurrencyPairsFromCache(origin, curCOT);
		}
	}

	private void removeCurrencyPairsFromCacheAsynch(final Entity func, final TODCutoffTiming cot) {
		final Entity ffunc = func;
		final TODCutoffTiming fcot = cot;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				removeCurrencyPairsFromCache(ffunc, fcot);
			}
		});
	}

	private void removeCurrencyPairsFromCache(final Entity func, final TODCutoffTiming tod) {
		for (CurrencyPair cp : getCurrencyPairs(tod)) {
			// Drops both tenor keys for each pair the timing covers, whether or not that pair was
			// cached.
			removeCurrencyPairFromCache(makeKey(Tenor.TODAY_TENOR, func, cp));
			removeCurrencyPairFromCache(makeKey(Tenor.TOMORROW_TENOR, func, cp));
		}
	}

	protected void removeCurrencyPairsFromCache(final ArrayList<String> cotKeyUpToCPs) {
		for (String cotKeyUpToCP : cotKeyUpToCPs) {
			// Appending each tenor to the GUID-plus-pair prefix yields the same strings makeKey
			// builds.
			removeCurrencyPairFromCache(cotKeyUpToCP + Tenor.TODAY_TENOR);
			removeCurrencyPairFromCache(cotKeyUpToCP + Tenor.TOMORROW_TENOR);
		}
	}

	protected void removeCurrencyPairFromCache(final String cotKey) {
		TODCutoffTiming removedCot = null;
		// Removal takes the map lock so it does not interleave with a rebuild or an updateCache
		// pair.
		synchronized (functionCPHashMap) {
			removedCot = functionCPHashMap.remove(cotKey);
		}
		if (log.isDebugEnabled()) {
			log.debug("remote Action cache remove: " + cotKey + " -> " + removedCot);
		}
	}

	private String makeKey(final Tenor t, final Entity function, final CurrencyPair cp) {
		return makeKey(t, function, cp.getName());
	}

	private String makeKey(final Tenor t, final Entity function, final String cpName) {
		// Example: GUID G, pair name P and a tenor whose string is T give GPT; the parts are
		// joined with no separator.
		return function.getGUID() + cpName + t;
	}

	protected void debugChange(final Object origin, final String op, final TODCutoffTiming curCOT,
			final TODCutoffTiming newCOT) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".").append(op);
			s.append(" { function = ").append(origin);
			s.append(", TodTiming = ").append(curCOT);
			// Only differing fields are listed, e.g. sort order 3 to 1 appends ", sortOrder
			// changed from 3 to 1".
			appendChange(s, "sortOrder", "" + curCOT.getSortOrder(), "" + newCOT.getSortOrder());
			appendChange(s, "cutOff time", "" + curCOT.getCutoffTime(), "" + newCOT.getCutoffTime());
			appendChange(s, "active", "" + curCOT.isEnabled(), "" + newCOT.isEnabled());
			appendChange(s, "cutOff time TOM", "" + curCOT.getCutoffTimeTOM(), "" + newCOT.getCutoffTimeTOM());
			appendChange(s, "active TOM", "" + curCOT.isEnabledTOM(), "" + newCOT.isEnabledTOM());
			s.append('}');
			log.debug(s.toString());
		}
	}

	protected void appendChange(final StringBuilder sb, final String label, final String curValue, final String newValue) {
		if (!curValue.equals(newValue)) {
			sb.append(", ").append(label).append(" changed from ").append(curValue).append(" to ").append(newValue);
		}
	}

	protected void debugOp(final Object origin, final String op, final TODCutoffTiming newCOT) {
		if (log.isDebugEnabled()) {
			StringBuilder s = new StringBuilder(200);
			s.append(this).append(".").append(op);
			s.append(" { function = ").append(origin);
			s.append(", TodTiming = ").append(newCOT);
			s.append('}');
			log.debug(s.toString());
		}
	}

	/**
	 * Logs the timing and releases the transaction; the exception is not rethrown.
	 */
	protected void error(final Exception e, final IdcTransaction tx, final TransactionService txService, final TODCutoffTiming cot) {
		StringBuilder s = new StringBuilder(200);
		s.append(this).append("{ Todtiming = ").append(cot).append('}');
		log.error(s.toString(), e);
		txService.release(tx);
	}

	/**
	 * Copies only the enabled flags, sort order and cutoff times; the pair or group the timing
	 * covers is left unchanged.
	 */
	protected void updateFrom(final TODCutoffTiming snkCOT, final TODCutoffTiming srcCOT) {
		snkCOT.setIsEnabled(srcCOT.isEnabled());
		snkCOT.setSortOrder(srcCOT.getSortOrder());
		snkCOT.setCutoffTime(srcCOT.getCutoffTime());
		snkCOT.setCutoffTimeTOM(srcCOT.getCutoffTimeTOM());
		snkCOT.setIsEnabledTOM(srcCOT.isEnabledTOM());
	}

	public Collection<CurrencyPair> getCurrencyPairs(final TODCutoffTiming cot) {
		// A pair group takes precedence over the single pair; without one, a one-element list of
		// the timing's own pair is returned.
		if (cot.getCurrencyPairGroup() != null) {
			return cot.getCurrencyPairGroup().getCurrencyPairs();
		}
		Collection<CurrencyPair> cps = new ArrayList<CurrencyPair>();
		cps.add(cot.getCurrencyPair());
		return cps;
	}

	private <E extends Entity> List<E> register(final Collection<E> originals) {
		// Null in gives null out; otherwise registered copies come back in the same order as the
		// originals.
		if (originals == null) {
			return null;
		}
		List<E> clones = new ArrayList<E>(originals.size());
		for (Entity entity : originals) {
			clones.add((E) entity.getRegisteredObject());
		}
		return clones;
	}
}
