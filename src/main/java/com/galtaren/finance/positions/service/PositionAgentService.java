/*
 * Subscribes to position updates, grouped by organization and currency pair, for each organization
 * enabled for alerts. It caches the absolute net principal for each key while that value is at or
 * above the alert threshold. Subscription callbacks change the cache under a lock. A daemon
 * thread, started by startProcess, wakes every alert-interval minutes and logs a
 * PositionNotCovered line for each cached entry still at or above the threshold. Per-key flags
 * limit this to one line after each update, and per-organization configuration changes add or
 * remove subscriptions at runtime.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.FXNetPositionVOB;
import com.galtaren.finance.positions.PositionsDBHandlerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Watches net positions of alert-enabled organizations and logs an alert when the
 * absolute net base position stays at or above the configured threshold.
 */
public class PositionAgentService implements Runnable {
	private Thread notifierThread;
	private volatile boolean stopped = false;

	protected Log log = LogFactory.getLog(getClass());

	private final PositionServiceConfigurationMBean positionServiceMBean = PositionServiceConfigurationFactory
			.getPositionServiceConfigurationMBean();

	/**
	 * Holds the value per organization and pair, with the time the value first crossed the
	 * threshold; entries below the threshold are removed.
	 */
	private ConcurrentMap<SubscriberKey, ValueWrapper> cachedValues = new ConcurrentHashMap<SubscriberKey, ValueWrapper>();

	private final List<Integer> posServiceAlertEnabledOrgs = PositionsDBHandlerC
			.getOrgsEnabledForPositionServiceAlert();

	private final long ONE_MINUTE = 60 * 1000L;

	/**
	 * True once an alert has been logged for the key; each later update of a cached key resets it
	 * to false, allowing one more alert.
	 */
	private ConcurrentMap<SubscriberKey, Boolean> orgLogFlags =
	new ConcurrentHashMap<SubscriberKey, Boolean>();
	private final Lock lock = new ReentrantLock();

	/**
	 * Every subscription groups by organization, then currency pair, which gives one record per
	 * SubscriberKey.
	 */
	private final List<String> groupByCols = getGroupByCols();

	/**
	 * Keyed by organization GUID, so enabling the same organization twice replaces the earlier
	 * entry without unsubscribing it.
	 */
	private Map<String, PositionSubscriptionInfo> subscriptionInfoList = new ConcurrentHashMap<String, PositionSubscriptionInfo>();

	private List<String> getGroupByCols() {
		List<String> cols = new ArrayList<String>();
		cols.add(PositionSubscriptionHelperC.getOrgColName());
		cols.add(PositionSubscriptionHelperC.getCurrencyPairColName());
		return cols;

	}

	/**
	 * Subscriptions start here, so callbacks can fill the cache before startProcess runs; nothing
	 * is reported until the thread is started.
	 */
	public PositionAgentService() throws SQLException, PositionSubscriptionException {
		super();
		log.info("PositionServiceAgent : Alert Threshold : "
				+ positionServiceMBean.getAlertInterval() * ONE_MINUTE);
		log.info("PositionServiceAgent : Alert Limit : " + positionServiceMBean.getAlertThreshold());
		for (Integer posorg : posServiceAlertEnabledOrgs) {

			Organization org = ReferenceDataCacheC.getInstance()
					.getOrganization(posorg.intValue());
			log.info(" PositionServiceAgent : Org enabled for Service :  " + org.getShortName());
			createSubscription(org);
		}

		// register Org flag onPropertyChange

		positionServiceMBean
				.registerForPropertyChange(new PositionServiceConfigurationMBean.PropertyChangeHandler() {
					public void onPropertyChange(Organization org, String value) {

						try {
							// Matched case-insensitively; any value other than true or false
							// leaves the subscriptions unchanged.
							if (value.equalsIgnoreCase("true")) {
								createSubscription(org);
								log.info(" PositionServiceAgent : Org enabled for Service :  "
										+ org.getShortName());
							} else if (value.equalsIgnoreCase("false")) {
								removeSubscription(org);
								log.info(" PositionServiceAgent : Org enabled for Service :  "
										+ org.getShortName());
							}
						} catch (PositionSubscriptionException e) {

							log.error(" PositionServiceAgent : Org not enabled for Service :  "
									+ org.getShortName() + " error :  " + e);
						}
					}

				});

		notifierThread = new Thread(this);
		notifierThread.setDaemon(true);
	}

	private void removeSubscription(Organization org) throws PositionSubscriptionException {

		PositionSubscriptionInfo positionSubscriptionInfoC = subscriptionInfoList.get(org.getGUID());
		log.info("PositionAgentService :  Removing subscription  : " + positionSubscriptionInfoC);

		if (positionSubscriptionInfoC != null) {
			PositionServiceProviderC.getInstance().unsubscribe(positionSubscriptionInfoC);
		} else {
			log.error("PositionAgentService :  null remove subscription for Org : "
					+ org.getShortName());
		}
		// Removed even when no subscription was found, so the map always forgets the organization.
		subscriptionInfoList.remove(org.getGUID());
	}

	private void createSubscription(Organization org) {
		PositionSubscriptionInfo positionSubscriptionInfo = new PositionSubscriptionInfoC();

		positionSubscriptionInfo.setOrganization(org);

		positionSubscriptionInfo.setGroupByColumns(groupByCols);
		try {
			PositionServiceProviderC.getInstance().subscribe(positionSubscriptionInfo,
					new PositionVOBMessageHandler() {
						public void onPositionChange(Collection<FXNetPositionVOB> message)
						{
							updateCache(message);
						}
					});
		} catch (PositionSubscriptionException e1) {

			log.error(" PositionServiceAgent : Org not enabled for Service :  " + org.getShortName()
					+ " error :  " + e1);
		}
		// Recorded even if subscribe threw, so a later removal or stopProcess still tries to
		// unsubscribe it.
		subscriptionInfoList.put(org.getGUID(), positionSubscriptionInfo);
	}

	private void updateCache(Collection<FXNetPositionVOB> message) {

		for (FXNetPositionVOB vob : message) {
			log.debug("PositionAgentService: VOB info inside update Cache  :" + vob);
			OrgNetBase orgNetBase = new OrgNetBase();

			// The object id is narrowed to an int here; raiseException widens it back to a long to
			// look up the organization.
			orgNetBase.key = new SubscriberKey(new Long(vob.getOrganization().getObjectID())
					.intValue(), vob.getCurrencyPair());

			// Short and long positions count alike: a net principal of -1.2M is stored as 1.2M.
			orgNetBase.netBase = Math.abs(vob.getNetPrincipal());

			log.debug("PositionAgentService.updateCache: abs netBase value : " + orgNetBase.netBase);

			// Read for each record, so a threshold change applies to the next update without a
			// restart.
			double limit = positionServiceMBean.getAlertThreshold();

			// Keeps the get-then-put or replace for one key atomic with respect to other updates.
			lock.lock();

			try {

				// Values below the limit clear any cached entry.
				if (orgNetBase.netBase >= limit) {

					ValueWrapper cachedValue = cachedValues.get(orgNetBase.key);

					if (cachedValue == null) {
						checkValueForAlert(orgNetBase);
					} else {
						log.debug("PositionAgentService.updateCache: cached netBase value : "
								+ cachedValue.netBase);
						orgLogFlags.put(orgNetBase.key, false);
						// Keeps the original updateTime. With a threshold of 1M, 1.2M at time t
						// and then 1.5M at t+3 leave the value at 1.5M with time t, and a later
						// 0.8M removes the entry.
						cachedValues.replace(orgNetBase.key, new ValueWrapper(orgNetBase.netBase,
								cachedValue.updateTime));
					}
				} else {
					// remove from cache too
					log.debug("PositionAgentService.updateCache: 0 netBase value : ");
					cachedValues.remove(orgNetBase.key);
					orgLogFlags.remove(orgNetBase.key);
				}
			} finally {
				lock.unlock();
			}

		}
	}

	public void run() {
		while (!stopped) {
			try {
				long interval = positionServiceMBean.getAlertInterval() * ONE_MINUTE;
				log.debug(" Position Agent Service  :  interval for thread sleep " + interval);
				// The interval is re-read each cycle; stopped is checked only after the sleep
				// ends, so stopping can lag by up to one interval.
				Thread.sleep(interval);
				verifyPosition();
			} catch (InterruptedException e) {
				// An interrupt is logged and the loop carries on until stopped is set.
				log.error(" EXCEPTION:PositionAgentService:  " + e);
			}
		}
	}

	private void verifyPosition() {
		SubscriberKey key;
		ValueWrapper value;
		Map<SubscriberKey, ValueWrapper> valueMap = new HashMap<SubscriberKey, ValueWrapper>();
		lock.lock();
		try {
			// This is a read-only view of the live map, not a copy, so the loop below sees
			// concurrent changes.
			valueMap = Collections.unmodifiableMap(cachedValues);
		} finally {
			lock.unlock();
		}

		Set<SubscriberKey> keySet = valueMap.keySet();

		for (Iterator<SubscriberKey> iterator = keySet.iterator(); iterator.hasNext();) {

			key = iterator.next();
			// Re-read because the entry may have been removed since the key was seen.
			value = cachedValues.get(key);
			if (value == null) {
				continue;
			}
			log.debug("PositionAgentService.verifyPosition: netBase : " + value.netBase);
			// The alert depends only on the threshold; the elapsed minutes are just logged.
			if (value.netBase >= positionServiceMBean.getAlertThreshold()) {
				long elapsedTime = (System.currentTimeMillis() - value.updateTime) / ONE_MINUTE;
				log.debug("PositionAgentService.verifyPosition: elapsed time in minutes  :  "
						+ elapsedTime);

				OrgNetBase orgNetBase = new OrgNetBase();
				orgNetBase.key = key;
				orgNetBase.netBase = value.netBase;
				raiseException(orgNetBase);
			}
		}

	}

	private void checkValueForAlert(OrgNetBase orgNetBase) {
		long now = System.currentTimeMillis();
		ValueWrapper oldValue = cachedValues.put(orgNetBase.key,
				new ValueWrapper(orgNetBase.netBase, now));
		double limit = positionServiceMBean.getAlertThreshold();

		// Requires all four conditions: a previous entry, at least alert-interval minutes since
		// its time, a value no smaller than before, and a value strictly above the limit.
		if (oldValue != null
				&& (((now - oldValue.updateTime) / ONE_MINUTE) >= positionServiceMBean
						.getAlertInterval()) && orgNetBase.netBase >= oldValue.netBase
				&& orgNetBase.netBase > limit) {
			raiseException(orgNetBase);
		}

	}

	/**
	 * Logs a position alert once until the flag for this key is reset.
	 */
	private void raiseException(OrgNetBase orgNetBase) {

		// put returns the old flag, so the test and the set happen in one step per key.
		Boolean oldValue = orgLogFlags.put(orgNetBase.key, true);

		if (oldValue == null || !oldValue) {
			// MessageFormat formats the numbers with the default locale, for example 1500000.0
			// becomes 1,500,000 under an English locale.
			log.info(MessageFormat
					.format(
							"{0};BaseCpPos={1};Threshold={2};cp={3}",
							(" " + "PositionNotCovered"
									+ ";Org="
									+ ((NamedEntity) ReferenceDataCacheC.getInstance()
											.getEntityByObjectId((long) orgNetBase.key.orgId,
													OrganizationC.class)).getShortName()),
							orgNetBase.netBase, positionServiceMBean.getAlertThreshold(),
							orgNetBase.key.cp));
		}
	}

	/**
	 * Equality and hash use both orgId and cp; both must be non-null or equals and hashCode throw
	 * NullPointerException.
	 */
	private class SubscriberKey {
		Integer orgId;
		String cp;

		SubscriberKey(Integer orgId, String cp) {
			this.orgId = orgId;
			this.cp = cp;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof SubscriberKey))
				return false;

			SubscriberKey that = (SubscriberKey) o;

			if (!cp.equals(that.cp))
				return false;
			if (!orgId.equals(that.orgId))
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = orgId.hashCode();
			result = 31 * result + cp.hashCode();
			return result;
		}
	}

	private class OrgNetBase {
		SubscriberKey key;
		public double netBase;
	}

	private class ValueWrapper {
		double netBase;
		long updateTime;

		ValueWrapper(double netBase, long updateTime) {
			this.netBase = netBase;
			this.updateTime = updateTime;
		}
	}

	public void startProcess() {

		notifierThread.start();

	}

	/**
	 * The cache is cleared before unsubscribing, and the thread exits only after its current sleep
	 * ends.
	 */
	public void stopProcess() {

		cachedValues.clear();
		cachedValues = null;
		for (PositionSubscriptionInfo posInfo : subscriptionInfoList.values()) {

			PositionServiceProviderC.getInstance().unsubscribe(posInfo);
		}
		stopped = true;
	}

}
