package com.galtaren.finance.creditLimit.admin;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventC;
import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationFactory;
import com.galtaren.dbms.maintenance.purgedb.configuration.DealingDataPurgeConfigurationMBean;
import com.galtaren.finance.creditLimit.CreditLimitWorkflowStateC;
import com.galtaren.persistence.ClusterCommitEventAdapterC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.rule.RuleSet;
import com.galtaren.rule.RuleSetAction;
import com.galtaren.rule.RuleSetActionC;
import com.galtaren.rule.RuleSetC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Removes the old rows from the system
 */
public class RemoveObsoleteDealingDataFunctorC extends CreditFunctorC {
	protected DealingDataPurgeConfigurationMBean purgeConfigMBean;
	
	/**
	 * Holds the names of the constraints that this instance actually disabled, so they can be
	 * re-enabled afterwards.
	 */
	protected Vector<String> disabledConstraints;
	
	/**
	 * Create an RODF instance
	 */
	public RemoveObsoleteDealingDataFunctorC(String name) {
		super();
		purgeConfigMBean = DealingDataPurgeConfigurationFactory.getDealingDataPurgeConfigurationMBean();
		disabledConstraints = new Vector<String>();
		setName(name);
	}

	/** (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.admin.CreditFunctorC#execute()
	 */
	public void execute() {
		try {
			String s = ConfigurationFactory.getServerMBean().getVirtualServerType();

			// allow execution only for the dealing servers
			if (s == null || (!s.equals("BrokerAdaptor") && 
				!s.equals("OrderAdaptor") &&
				!s.equals("FXIServer"))) {
				log.info("RODF.execute : Functor not executed as it is not a FXI dealing server. serverType=" + s);
				return;
			}
			
			// check if the functor is enabled
			if (isEnabled() && purgeConfigMBean.isDealingDataPurgeEnabled()) {
				start();

				// disable all the database constraints
				disableDatabaseConstraints();

				if (purgeConfigMBean.isDealingDataClassPurgeEnabled(CreditLimitWorkflowStateC.class.getSimpleName())) {
					// delete orphan CUERT objects
					deleteOrphanCreditLimitWorkflowStates();
				}

				if (purgeConfigMBean.isDealingDataClassPurgeEnabled(AuditEventC.class.getSimpleName())) {
					// delete the audit events
					deleteOldAuditEvents();
				}

				if (purgeConfigMBean.isDealingDataClassPurgeEnabled(RuleSetC.class.getSimpleName())) {
					// delete rulesets from the RuleSetActionC objects first as FK constraints
					deleteObsoleteRuleSetsFromRuleAction();

					// delete the rulesets finally
					deleteObsoleteRuleSets();
				}
			} else {
				log.info("RODF.execute : Functor not executed. this=" + this + ",isPurgeEnabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
			}
		} catch(Exception e) {
			log.error("RODF.execute : Exception", e);
		} finally {
			// enable the database constraints back
			enableDatabaseConstraints();
			// Runs after the constraints are re-enabled and the run is finished, so a suspension
			// requested during this run only takes effect once the database is back in its normal
			// state.
			finish();
		}
		if (suspensionInitiated) {
			suspended = true;
		}
	}
	
	/**
	 * Deletes the old audit events
	 */
	private void deleteOldAuditEvents() {
		// delete the old AE objects
		long t0 = System.currentTimeMillis();
		CursoredStream cursor = null;
		int aeCount=0;
		int batchCount = 0;
		int deletedAETotalCount = 0;
		try {
			Session session = PersistenceFactory.newSession();
	
			// get the batch size
			int batchSize = purgeConfigMBean.getCommitBatchSize(AuditEventC.class.getSimpleName());
	
			// create a query to get the first batch of AE records
			ExpressionBuilder eb = new ExpressionBuilder();
	
			// read all query for AE
			ReadAllQuery raq = new ReadAllQuery(eb);
			raq.setReferenceClass(AuditEventC.class);
			// Both the initial read size and the page size equal the commit batch size, so one
			// page is fetched per commit.
			raq.useCursoredStream(batchSize, batchSize);
	
			// add the ordering so that result is always in the same order
			raq.addOrdering(eb.get("objectID"));
	
			// start a new batch
			int num = 0;
			UnitOfWork uow = session.acquireUnitOfWork();
			// Every unit of work used for the purge carries this setting. Any new one acquired
			// later must set it too.
			uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
			long batchTime = System.currentTimeMillis();

			// This is the global floor. Each event is then checked against its own component's
			// keep period in shouldDeleteAuditEvent, and both go through getCutoffDate, so neither
			// can be less than 7 days.
			IdcDate minCutOffDate = getCutoffDate(purgeConfigMBean.getMinimumAuditDataKeepPeriod());
			cursor = (CursoredStream)session.executeQuery(raq);
			log.info("RODF.deleteOldAuditEvents : Query took " + (System.currentTimeMillis()-t0) + ",batchSize=" + batchSize);
			while(!cursor.atEnd()) {
				// The configuration is read again before every record, so turning the purge off
				// takes effect within the current run. Work already placed in the open unit of
				// work is still committed below.
				if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled() || 
					!purgeConfigMBean.isDealingDataClassPurgeEnabled(AuditEventC.class.getSimpleName())) {
					log.info("RODF.deleteOldAuditEvents : Skipping further audit events deletion due to configuration change. enabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
					break;
				}
				AuditEvent ae = (AuditEvent)cursor.read();

				try {
					// get the number of audit events we are dealing with
					aeCount++;

					// The cursor is ordered by objectID, so this early exit assumes that ids grow
					// with creation date. Once one event is newer than the shortest keep period,
					// every later event is treated as newer too and is not read.
					if (ae.getCreatedDate().getTime() > minCutOffDate.asJdkDate().getTime()) {
						// no need to process any more if we have reached the minimum cutoff date
						log.info("ROTF.deleteOldAuditEvents : Skipping further audit events upon reaching minimum cutoff date=" + minCutOffDate +
							",ae.createdDate=" + ae.getCreatedDate() + ",ae=" + ae + ",ae.component=" + ae.getComponent());
						break;
					}

					// check if the AE should be removed
					if (shouldDeleteAuditEvent(ae)) {
						// remove the AE now
						deleteAuditEvent(ae,uow);
	
						deletedAETotalCount++;
						log.info(new StringBuilder(200).append("RODF.deleteOldAuditEvents : Deleting audit event=").append(ae).append(",createdDate=").append(ae.getCreatedDate()).append(",component=").append(ae.getComponent()).append(",action=").append(ae.getAction()).append(",status=").append(ae.getStatus()).toString());
					} else {
						log.info(new StringBuilder(200).append("RODF.deleteOldAuditEvents : Skipping deletion of audit event=").append(ae).append(",createdDate=").append(ae.getCreatedDate()).append(",component=").append(ae.getComponent()).append(",action=").append(ae.getAction()).append(",status=").append(ae.getStatus()).toString());
					}
				} catch(Exception e) {
					log.error("RODF.deleteOldAuditEvents : Error deleting " + ae, e);
				}
	
				// check if a commit has to be issued
				if (++num == batchSize) {
					num= 0;
					batchCount++;
					long ct = commitTransaction(uow,"deleteOldAuditEvents");
					long now = System.currentTimeMillis();
					// avgBatchTime is the total time since the start divided by the number of
					// batches. For example, 60000 ms over 4 batches gives 15000.
					log.info(new StringBuilder(300).append("RODF.deleteOldAuditEvents : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(aeCount).append(",handledTotal=").append(deletedAETotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
					batchTime = System.currentTimeMillis();
					
					//release the records already read from the cursor.
					cursor.releasePrevious();

					//start a new unit of work after a commit has been issued
					uow = session.acquireUnitOfWork();
					uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
				}
			}
	
			// check if some changes are pending to be committed.
			if (num > 0) {
				long ct = commitTransaction(uow,"deleteOldAuditEvents");
				batchCount++;
				long now = System.currentTimeMillis();
				log.info(new StringBuilder(300).append("RODF.deleteOldAuditEvents : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(aeCount).append(",handledTotal=").append(deletedAETotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
			}
			
			//Close the cursor at the end of all AEs.
			cursor.close();
			// Setting the cursor to null prevents the finally block from closing it a second time.
			// The finally block still closes the cursor when an exception was thrown before this
			// point.
			cursor = null;
		} catch(Exception e) {
			log.error("RODF.deleteOldAuditEvents : Exception while removing the old data", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		log.info("RODF.deleteOldAuditEvents : Removed " + deletedAETotalCount +
			" of a total of " + aeCount + " time taken=" + (System.currentTimeMillis()-t0) + ",batchNum=" + batchCount);
	}

	/**
	 * Deletes the old rulesets
	 */
	private void deleteObsoleteRuleSets() {
		// delete the obsolete ruleset objects
		long t0 = System.currentTimeMillis();
		CursoredStream cursor = null;
		int rsCount=0;
		int batchCount = 0;
		int deletedRsTotalCount = 0;
		try {
			Session session = PersistenceFactory.newSession();
	
			// get the batch size
			int batchSize = purgeConfigMBean.getCommitBatchSize(RuleSetC.class.getSimpleName());
	
			// create a query to get the first batch of ruleset records
			ExpressionBuilder eb = new ExpressionBuilder();
			
			// get the obsolete rulesets
			Collection<String> obsoleteRuleSets = purgeConfigMBean.getObsoleteRuleSetsList();
			// With an empty or null obsolete list no query is run at all. An empty IN list would
			// not be a valid selection.
			if (obsoleteRuleSets == null || obsoleteRuleSets.isEmpty()) {
				log.info("RODF.deleteObsoleteRuleSets : No rulesets are configured for purge. rulesets=" + obsoleteRuleSets);
				return;
			}
			
			// create the expression to query rulesets to be deleted
			Vector<String> ruleSetNames = new Vector<String>(obsoleteRuleSets.size());
			ruleSetNames.addAll(obsoleteRuleSets);
			Expression rsNameExpr = eb.get("shortName").in(ruleSetNames);
			
			// read all query for rulesets
			ReadAllQuery raq = new ReadAllQuery(eb);
			raq.setReferenceClass(RuleSetC.class);
			raq.setSelectionCriteria(rsNameExpr);
			raq.useCursoredStream(batchSize, batchSize);
	
			// start a new batch
			int num = 0;
			UnitOfWork uow = session.acquireUnitOfWork();
			uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
			long batchTime = System.currentTimeMillis();

			cursor = (CursoredStream)session.executeQuery(raq);
			log.info("RODF.deleteObsoleteRuleSets : Query took " + (System.currentTimeMillis()-t0) + ",batchSize=" + batchSize);
			while(!cursor.atEnd()) {
				if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled() || 
					!purgeConfigMBean.isDealingDataClassPurgeEnabled(RuleSetC.class.getSimpleName())) {
					log.info("RODF.deleteObsoleteRuleSets : Skipping further rulesets prices deletion due to configuration change. enabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
					break;
				}
				RuleSet rs = (RuleSet)cursor.read();

				try {
					// get the number of rulesets we are dealing with
					rsCount++;

					// check if the RS should be removed
					if (shouldDeleteRuleSet(rs)) {
						// remove the RS now
						deleteRuleSet(rs,uow);
	
						deletedRsTotalCount++;
						log.info(new StringBuilder(200).append("RODF.deleteObsoleteRuleSets : Deleting ruleset=").append(rs).append(",shortname=").append(rs.getShortName()).append(",ns=").append(rs.getNamespace()).toString());
					} else {
						log.info(new StringBuilder(200).append("RODF.deleteObsoleteRuleSets : Skipping deletion of ruleset=").append(rs).append(",shortname=").append(rs.getShortName()).append(",ns=").append(rs.getNamespace()).toString());
					}
				} catch(Exception e) {
					log.error("RODF.deleteObsoleteRuleSets : Error deleting " + rs, e);
				}
	
				// check if a commit has to be issued
				if (++num == batchSize) {
					num= 0;
					batchCount++;
					long ct = commitTransaction(uow,"deleteObsoleteRuleSets");
					long now = System.currentTimeMillis();
					log.info(new StringBuilder(300).append("RODF.deleteObsoleteRuleSets : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(rsCount).append(",handledTotal=").append(deletedRsTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
					batchTime = System.currentTimeMillis();
					
					//release the records already read from the cursor.
					cursor.releasePrevious();
					
					//start a new unit of work after a commit has been issued
					uow = session.acquireUnitOfWork();
					uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
				}
			}
	
			// check if some changes are pending to be committed.
			if (num > 0) {
				long ct = commitTransaction(uow,"deleteObsoleteRuleSets");
				batchCount++;
				long now = System.currentTimeMillis();
				log.info(new StringBuilder(300).append("RODF.deleteObsoleteRuleSets : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(rsCount).append(",handledTotal=").append(deletedRsTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
			}
			
			//Close the cursor at the end of all rulesets.
			cursor.close();
			cursor = null;
		} catch(Exception e) {
			log.error("RODF.deleteObsoleteRuleSets : Exception while removing the old data", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		log.info("RODF.deleteObsoleteRuleSets : Removed " + deletedRsTotalCount +
			" of a total of " + rsCount + " time taken=" + (System.currentTimeMillis()-t0) + ",batchNum=" + batchCount);
	}

	/**
	 * Clears the obsolete ruleset references from the rulesetactions
	 */
	private void deleteObsoleteRuleSetsFromRuleAction() {
		// update the rulesetaction objects referring to obsolete rulesets
		long t0 = System.currentTimeMillis();
		CursoredStream cursor = null;
		int rsaCount=0;
		int batchCount = 0;
		int deletedRsaTotalCount = 0;
		try {
			Session session = PersistenceFactory.newSession();
	
			// get the batch size
			int batchSize = purgeConfigMBean.getCommitBatchSize(RuleSetC.class.getSimpleName());
	
			// create a query to get the first batch of rulesetaction records
			ExpressionBuilder eb = new ExpressionBuilder();
			
			// get the obsolete rulesets
			Collection<String> obsoleteRuleSets = purgeConfigMBean.getObsoleteRuleSetsList();
			if (obsoleteRuleSets == null || obsoleteRuleSets.isEmpty()) {
				log.info("RODF.deleteObsoleteRuleSetsFromRuleAction : No rulesets are configured for purge. rulesets=" + obsoleteRuleSets);
				return;
			}
			
			// create the expression to query rulesetactions referring to rulesets to be deleted
			Vector<String> ruleSetNames = new Vector<String>(obsoleteRuleSets.size());
			ruleSetNames.addAll(obsoleteRuleSets);
			Expression rsNameExpr = eb.get("sharedRuleSet").get("shortName").in(ruleSetNames);
			
			// read all query for rulesetactions
			ReadAllQuery raq = new ReadAllQuery(eb);
			raq.setReferenceClass(RuleSetActionC.class);
			raq.setSelectionCriteria(rsNameExpr);
			raq.useCursoredStream(batchSize, batchSize);
	
			// start a new batch
			int num = 0;
			UnitOfWork uow = session.acquireUnitOfWork();
			uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
			long batchTime = System.currentTimeMillis();

			cursor = (CursoredStream)session.executeQuery(raq);
			log.info("RODF.deleteObsoleteRuleSetsFromRuleAction : Query took " + (System.currentTimeMillis()-t0) + ",batchSize=" + batchSize);
			while(!cursor.atEnd()) {
				if (!isEnabled() || !purgeConfigMBean.isDealingDataPurgeEnabled() || 
					!purgeConfigMBean.isDealingDataClassPurgeEnabled(RuleSetC.class.getSimpleName())) {
					log.info("RODF.deleteObsoleteRuleSetsFromRuleAction : Skipping further rulesetaction update due to configuration change. enabled=" + purgeConfigMBean.isDealingDataPurgeEnabled());
					break;
				}
				RuleSetAction rsa = (RuleSetAction)cursor.read();

				try {
					// get the number of rulesetactions we are dealing with
					rsaCount++;

					// check if the RSA should be updated
					if (shouldUpdateRuleSetAction(rsa)) {
						// clear the RS reference now
						updateRuleSetAction(rsa,uow);
	
						deletedRsaTotalCount++;
						log.info(new StringBuilder(200).append("RODF.deleteObsoleteRuleSetsFromRuleAction : Updated rulesetaction=").append(rsa).append(",sharedRs=").append(rsa.getSharedRuleSet()).append(",ns=").append(rsa.getNamespace()).toString());
					} else {
						log.info(new StringBuilder(200).append("RODF.deleteObsoleteRuleSetsFromRuleAction : Skipping updating of rulesetaction=").append(rsa).append(",sharedRs=").append(rsa.getSharedRuleSet()).append(",ns=").append(rsa.getNamespace()).toString());
					}
				} catch(Exception e) {
					log.error("RODF.deleteObsoleteRuleSetsFromRuleAction : Error deleting " + rsa, e);
				}
	
				// check if a commit has to be issued
				if (++num == batchSize) {
					num= 0;
					batchCount++;
					long ct = commitTransaction(uow,"deleteObsoleteRuleSetsFromRuleAction");
					long now = System.currentTimeMillis();
					log.info(new StringBuilder(300).append("RODF.deleteObsoleteRuleSetsFromRuleAction : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(rsaCount).append(",handledTotal=").append(deletedRsaTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
					batchTime = System.currentTimeMillis();
					
					//release the records already read from the cursor.
					cursor.releasePrevious();
					
					//start a new unit of work after a commit has been issued
					uow = session.acquireUnitOfWork();
					uow.setProperty(ClusterCommitEventAdapterC.MULTI_APP, ClusterCommitEventAdapterC.MULTI_APP_DISABLED);
				}
			}
	
			// check if some changes are pending to be committed.
			if (num > 0) {
				long ct = commitTransaction(uow,"deleteObsoleteRuleSetsFromRuleAction");
				batchCount++;
				long now = System.currentTimeMillis();
				log.info(new StringBuilder(300).append("RODF.deleteObsoleteRuleSetsFromRuleAction : Stats for batchNum=").append(batchCount).append(",batchTime=").append(now-batchTime).append(",totalCount=").append(rsaCount).append(",handledTotal=").append(deletedRsaTotalCount).append(",commitTime=").append(ct).append(",avgBatchTime=").append((now-t0)/batchCount).toString());
			}
			
			//Close the cursor at the end of all rulesetactions.
			cursor.close();
			cursor = null;
		} catch(Exception e) {
			log.error("RODF.deleteObsoleteRuleSetsFromRuleAction : Exception while removing the old data", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		log.info("RODF.deleteObsoleteRuleSetsFromRuleAction : Removed " + deletedRsaTotalCount +
			" of a total of " + rsaCount + " time taken=" + (System.currentTimeMillis()-t0) + ",batchNum=" + batchCount);
	}
	
	/**
	 * Deletes the orphan IdcWorkflowStateCUERT objects
	 */
	private void deleteOrphanCreditLimitWorkflowStates() {
		// delete the old CUERT objects
		long t0 = System.currentTimeMillis();
		int wsCount=0;
		int batchCount = 0;
		int deletedWsTotalCount = 0;
		try {

			// get the configured batch size
			int batchSize = purgeConfigMBean.getCommitBatchSize(CreditLimitWorkflowStateC.class.getSimpleName());

			// call the purge method multiple times.
			long orphanRecordCount = getOrphanCreditLimitWorkflowStateCount();
			
			do {
				//	1. Bail out if there are no more orphaned records
				if(orphanRecordCount <= 0) {
					break;
				}

				//	2. delete the orphan records
				deleteOrphanCreditLimitWorkflowStates(batchSize);

				//	increment the deleted records count.
				deletedWsTotalCount += batchSize;

				wsCount = deletedWsTotalCount;
				
				//	3. check if the orphaned records are still there in the database
				long newCount = getOrphanCreditLimitWorkflowStateCount();
				// If a delete pass removed nothing, for example because it failed and only logged
				// the error, the count stays the same. Stopping here keeps the loop from spinning
				// forever.
				if(newCount == orphanRecordCount) {
					//	if it is the same then no need to loop again.
					log.info("RODF.deleteOrphanCreditLimitWorkflowStates : new record count is same as old record count. Skipping further deletes.");
					break;
				} else {
					//	update orphanRecordCount with new count
					orphanRecordCount = newCount;
				}
			} while(orphanRecordCount > 0);
		} catch(Exception e) {
			log.error("RODF.deleteOrphanCreditLimitWorkflowStates : Exception while removing the old data", e);
		}
		log.info("RODF.deleteOrphanCreditLimitWorkflowStates : Removed " + deletedWsTotalCount +
			" of a total of " + wsCount + " time taken=" + (System.currentTimeMillis()-t0) + ",batchNum=" + batchCount);
	}

	/**
	 * Get the cutoff date, keeping at least 7 days.
	 */
	private IdcDate getCutoffDate(DatePeriod dp) {
		IdcDate currentDate = DateTimeFactory.newDate();
		// Keeps at least 7 days whatever is configured. For example, a period of 30 days gives a
		// cutoff of today minus 30. A period of 3 days, or a null period, gives today minus 7.
		int daysToKeep = (dp != null && dp.asDays() > 7) ? dp.asDays() : 7;
		log.info("RODF.getCutoffDate : configured date period=" + dp + ",selected days=" + daysToKeep);
		return currentDate.subtractDays(daysToKeep);
	}

	/**
	 * Check if an AE should be deleted
	 */
	private boolean shouldDeleteAuditEvent(AuditEvent ae) {
		// get the audit data keep period from the configuration
		// subtract this from the current date and then compare the result to the AE's creation date
		try {
			IdcDate cutoffDate = getCutoffDate(purgeConfigMBean.getAuditDataKeepPeriod(ae.getComponent()));
			return (ae.getCreatedDate().getTime() < cutoffDate.asJdkDate().getTime());
		} catch(Exception e) {
			log.error("RODF.shouldDeleteAuditEvent : Exception on ae=" + ae, e);
		}
		// On any error the record is kept. Uncertainty leads to no deletion.
		return false;
	}

	/**
	 * Check if a ruleset should be deleted
	 */
	private boolean shouldDeleteRuleSet(RuleSet rs) {
		// get the list of obsolete rulesets
		// if the given ruleset is in the list then delete it.
		try {
			Collection<String> obsoleteRuleSets = purgeConfigMBean.getObsoleteRuleSetsList();
			if (obsoleteRuleSets == null || obsoleteRuleSets.isEmpty()) {
				return false;
			}
			
			// get the shortname and check if it has to be deleted
			if (rs.getShortName() == null || "CreditLimitRuleSet".equals(rs.getShortName())) {
				return false;
			}
			
			// check if the shortname is present as part of obsolete list
			if (!obsoleteRuleSets.contains(rs.getShortName())) {
				return false;
			}
			return true;
		} catch(Exception e) {
			log.error("RODF.shouldDeleteRuleSet : Exception on rs=" + rs, e);
		}
		return false;
	}

	/**
	 * Check if ruleset reference on the rulesetaction should be updated
	 */
	private boolean shouldUpdateRuleSetAction(RuleSetAction rsa) {
		// get the list of obsolete rulesets
		// if the given ruleset is in the list then clear the reference.
		try {
			Collection<String> obsoleteRuleSets = purgeConfigMBean.getObsoleteRuleSetsList();
			if (obsoleteRuleSets == null || obsoleteRuleSets.isEmpty()) {
				return false;
			}
			
			// get the shortname and check if it has to be updated
			if (rsa.getSharedRuleSet() == null || "CreditLimitRuleSet".equals(rsa.getSharedRuleSet().getShortName())) {
				return false;
			}
			
			// check if the shortname is present as part of obsolete list
			if (!obsoleteRuleSets.contains(rsa.getSharedRuleSet().getShortName())) {
				return false;
			}
			return true;
		} catch(Exception e) {
			log.error("RODF.shouldUpdateRuleSetAction : Exception on rsa=" + rsa, e);
		}
		return false;
	}

	/**
	 * Deletes the given audit event
	 */
	private void deleteAuditEvent(AuditEvent ae, UnitOfWork uow) {
		try {
			AuditEvent registeredAE = (AuditEvent)uow.registerObject(ae);
			uow.deleteObject(registeredAE);
		} catch(Exception e) {
			log.error("RODF.deleteAuditEvent : Exception on ae=" + ae, e);
		}
	}

	/**
	 * Deletes the given ruleset
	 */
	private void deleteRuleSet(RuleSet rs, UnitOfWork uow) {
		try {
			RuleSet registeredRs = (RuleSet)uow.registerObject(rs);
			// Empties the rule collection on the registered copy before deleting the ruleset, so
			// the rules are detached as part of the same commit.
			registeredRs.getRules().clear();
			uow.deleteObject(registeredRs);
		} catch(Exception e) {
			log.error("RODF.deleteRuleSet : Exception on rs=" + rs, e);
		}
	}

	/**
	 * Updates the ruleset reference on the rulesetaction
	 */
	private void updateRuleSetAction(RuleSetAction rsa, UnitOfWork uow) {
		try {
			RuleSetAction registeredRsa = (RuleSetAction)uow.registerObject(rsa);
			registeredRsa.setSharedRuleSet(null);
		} catch(Exception e) {
			log.error("RODF.updateRuleSetAction : Exception on rsa=" + rsa, e);
		}
	}

	/**
	 * Commit the transaction
	 */
	private long commitTransaction(UnitOfWork uow,String context) {
		long t0 = System.currentTimeMillis();
		long elapsed = 0;
		try {
			uow.commit();
			// The elapsed time covers the commit only, not the sleep that follows.
			elapsed = System.currentTimeMillis()-t0;
			// Pauses after each commit to spread the load on the database. A value of 0 or less
			// means no pause.
			long sleepInterval = purgeConfigMBean.getBatchSleepInterval();
			if (sleepInterval > 0) {
				Thread.sleep(sleepInterval);
			}
		} catch(Exception e) {
			// A failed commit is only logged. The caller then carries on with a new unit of work,
			// and the changes in the failed batch are not applied.
			log.error("RODF.commitTransaction : Exception on " + context, e);
		}
		return elapsed;
	}

	/**
	 * Disables the database constraints
	 */
	private void disableDatabaseConstraints() {
		Collection<String> constraints = purgeConfigMBean.getFKConstraints();

		if (constraints != null && !constraints.isEmpty()) {
			for(String constraint: constraints) {
				handleConstraint(constraint, false);
			}
		}
	}
	
	/**
	 * Enables the database constraints
	 */
	private void enableDatabaseConstraints() {
		if (!disabledConstraints.isEmpty()) {
			for(String constraint: disabledConstraints) {
				handleConstraint(constraint, true);
			}
		}
	}

	/**
	 * Handles the database constraints
	 * @param constraintName
	 * @param enable
	 */
	public void handleConstraint(String constraintName, boolean enable) {
		String newStatus = (enable) ? "enable" : "disable";

		try {
			// retrieve the table name from the constraint name
			// example constraint name = idccollatercon_cu_fk
			// extract everything up to the first _
			String tableName = constraintName.substring(0, constraintName.indexOf("_"));

			// get the session
			Session session = PersistenceFactory.newSession();

			// alter the constraint command
			// example: alter table idccollatercon disable constraint idccollatercon_cu_fk;
			String sql = "alter table " + tableName + " " + newStatus + " constraint " + constraintName;
			log.info("RODF.handleConstraint : executing sql=" + sql);
			long t0 = System.currentTimeMillis();
			session.executeNonSelectingSQL(sql);
			log.info("RODF.handleConstraint : finished executing sql="+sql+" took "+(System.currentTimeMillis()-t0));
			// keep track of a disabled constraint so that we can enable it later
			if (!enable) {
				// Only constraints whose disable statement succeeded are recorded.
				// enableDatabaseConstraints therefore never tries to re-enable one that this run
				// did not disable.
				disabledConstraints.add(constraintName);
			}
		} catch (Exception e) {
			// do not rethrow the exception as we will not be able to do much at this point in the system's processing life cycle
			log.error(new StringBuilder(200).append("RODF.handleConstraint : Exception while changing the constraint=").append(constraintName).append(" to ").append(newStatus).append(". This exception can be ignored.").toString(), e);
		}
	}
	
	/**
	 * Get the count of orphan IdcWorkflowStateCUERT records.
	 */
	public long getOrphanCreditLimitWorkflowStateCount() {
		long recordCount = 0;
		try {
			long t0 = System.currentTimeMillis();
			Session session = PersistenceFactory.newSession();

			// get the count of IDCWORKFLOWSTATECUERT records without an IDCCREDITUTILEVT record
			Vector orphanCount = session.executeSQL("SELECT COUNT(*) FROM IDCWORKFLOWSTATECUERT WHERE creditutilevtid NOT IN ( SELECT ID FROM IDCCREDITUTILEVT)");
			
			// An empty or null result is treated as zero orphans.
			if(orphanCount == null || orphanCount.isEmpty()) {
				return recordCount;
			}
			
			Record dbRecord = (Record)orphanCount.get(0);
			
			if(dbRecord == null) {
				return recordCount;
			}
			
			// The database returns COUNT(*) as a BigDecimal under the column label "COUNT(*)".
			// Both the cast and the key depend on that.
			BigDecimal count = (BigDecimal)dbRecord.get("COUNT(*)");
			
			recordCount = count.longValue();
			
			log.info(new StringBuilder(200).append("RODF.getOrphanCreditLimitWorkflowStateCount : Query for count took ").append(System.currentTimeMillis()-t0).append(",recordCount=").append(recordCount).toString());
		} catch(Exception e) {
			log.error("RODF.getOrphanCreditLimitWorkflowStateCount : exception while getting the IdcWorkflowStateCUERT record count.", e);
		}
		return recordCount;
	}
	
	/**
	 * Delete the orphan IdcWorkflowStateCUERT records.
	 */
	public boolean deleteOrphanCreditLimitWorkflowStates(int batchSize) {
		boolean status = false;
		try {
			long t0 = System.currentTimeMillis();
			Session session = PersistenceFactory.newSession();
			
			// delete the records
			String deleteSql = "DELETE FROM IDCWORKFLOWSTATECUERT WHERE creditutilevtid NOT IN ( SELECT ID FROM IDCCREDITUTILEVT) AND ROWNUM < " + (batchSize+1);
			session.executeNonSelectingSQL(deleteSql);
			log.info(new StringBuilder(200).append("RODF.deleteOrphanCreditLimitWorkflowStates : Deleted orphan credit limit workflow states took ").append(System.currentTimeMillis()-t0).toString());
			status = true;
		} catch(Exception e) {
			log.error("RODF.deleteOrphanCreditLimitWorkflowStates : exception while getting the IdcWorkflowStateCUERT record count.", e);
		}
		return status;
	}
}
