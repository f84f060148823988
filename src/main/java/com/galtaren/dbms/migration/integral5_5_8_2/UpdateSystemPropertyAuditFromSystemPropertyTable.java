/*
 * Copies owner details onto active SystemPropertyAuditC rows for four kinds of owner, in this
 * order: system properties, JNDI entries, virtual servers and JMS brokers. load runs all four
 * kinds between startTransaction and endTransaction, ANDing their results so that a failure in any
 * kind makes the run report failure. For each kind, systemPropertyAuditMigration streams the
 * matching audits through a cursor and hands each batch of up to 50 to mergeSPtoSPA. mergeSPtoSPA
 * registers the batch in a new unit of work, copies fields from each audit's owner and commits
 * that batch on its own.
 */
package com.galtaren.dbms.migration.integral5_5_8_2;

import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.configuration.JMSBrokerC;
import com.galtaren.system.configuration.JNDIEntryC;
import com.galtaren.system.io.DataLoader;
import com.galtaren.system.io.FileLoaderC;
import com.galtaren.system.property.SystemPropertyC;
import com.galtaren.system.property.audit.SystemPropertyAuditC;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.util.StopWatchC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

public class UpdateSystemPropertyAuditFromSystemPropertyTable extends FileLoaderC implements DataLoader {

	public static void main(String[] args) {
		UpdateSystemPropertyAuditFromSystemPropertyTable loader = new UpdateSystemPropertyAuditFromSystemPropertyTable();
		// The command-line arguments are discarded and replaced, so the loader always runs with
		// only the -standalone option.
		args = new String[] { "-standalone" };
		try {
			loader.setOptions(args);
			loader.run();

		} catch (IllegalStateException e) {
			// An IllegalStateException escapes main, while any other exception is only logged.
			throw e;
		} catch (Exception e) {
			loader.logError("UpdateSystemPropertyAuditFromSystemPropertyTable.main.ERROR : Error encountered during system property Audit migration.", e);
		}

	}

	/**
	 * aFileName is ignored. Because &= on booleans still evaluates its right side, every kind is
	 * migrated even after an earlier kind has failed.
	 */
	@Override
	public boolean load(final String aFileName) {
		boolean passed = true;
		startTransaction();
		passed &= this.systemPropertyAuditMigration("SystemProperty");
		passed &= this.systemPropertyAuditMigration("JNDI");
		passed &= this.systemPropertyAuditMigration("VirtualServer");
		passed &= this.systemPropertyAuditMigration("JMSBroker");
		endTransaction(passed);
		return passed;
	}

	/**
	 * Returns false if building or reading the cursor throws, closing the cursor first. It
	 * rethrows an IllegalStateException. Otherwise it returns the AND of every batch's merge
	 * result.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean systemPropertyAuditMigration(String sysPropJNDI) {
		if (this.log.isDebugEnabled()) {
			this.log.debug("UpdateSystemPropertyAuditFromSystemPropertyTable.systemPropertyAuditMigration.DEBUG - begin");
		}
		StopWatchC watch = null;
		if (LogFactory.isTimingEnabled(this.getClass())) {
			watch = LogFactory.getStopWatch(this.getClass(), "UpdateSystemPropertyAuditFromSystemPropertyTable.systemPropertyAuditMigration");
		}
		int num = 0;
		CursoredStream cursor = null;
		int totalAuditEvents = 0;
		Session sessionRead;
		Collection spaColl = null;
		boolean passed = true;

		try {

			sessionRead = PersistenceFactory.newSession();
			ExpressionBuilder eb = new ExpressionBuilder();
			ReadAllQuery raq = new ReadAllQuery();
			raq.setReferenceClass(SystemPropertyAuditC.class);
			int batchSize = 50;
			// The initial read size and the page size are both 50, so the cursor fetches rows in
			// the same chunks that are merged below.
			raq.useCursoredStream(batchSize, batchSize);
			// Only audits whose status character is 'A' are migrated.
			Expression activeExpr = eb.get("status").equal('A');
			Expression auditType = null;
			// Maps the kind to the audit's type value. Only JNDI differs from its stored value,
			// "JNDIEntry"; the other three match their kind name.
			if (sysPropJNDI.equals("SystemProperty")) {
				auditType = eb.get("type").equal("SystemProperty");
			}
			else if (sysPropJNDI.equals("JNDI")) {
				auditType = eb.get("type").equal("JNDIEntry");
			}
			else if (sysPropJNDI.equals("VirtualServer")) {
				auditType = eb.get("type").equal("VirtualServer");
			}
			else if (sysPropJNDI.equals("JMSBroker")) {
				auditType = eb.get("type").equal("JMSBroker");
			}
			raq.setSelectionCriteria(activeExpr.and(auditType));
			cursor = (CursoredStream) sessionRead.executeQuery(raq);

			// Read active SystemPropertyAuditC of the requested type, set
			// properties from owner to audit
			int batchNum = 0;
			while (!cursor.atEnd()) {
				if (num == 0) {
					// A new list is made at the start of each batch rather than cleared, so a list
					// already passed to mergeSPtoSPA is never altered afterwards.
					spaColl = new ArrayList<SystemPropertyAuditC>(batchSize);
				}
				spaColl.add(cursor.read());
				totalAuditEvents++;
				// Persist everything 50 at a time.
				if (++num >= batchSize) {
					batchNum++;
					this.log.warn("UpdateSystemPropertyAuditFromSystemPropertyTable.systemPropertyAuditMigration: Running batches: " + spaColl.size() + ", batch number="
							+ batchNum);
					passed &= this.mergeSPtoSPA(spaColl, sysPropJNDI);
					// clear everything for re-use.
					num = 0;
					// Drops the cursor's hold on audits already read, so memory stays bounded by
					// about one batch.
					cursor.releasePrevious();
				}
			}
			// Persist last batch
			if (num > 0) // persist some leftover after the last complete batch
			{				
				// num is 0 after the loop when the count is an exact multiple of 50, for example
				// 100, so no empty batch is merged.
				if (spaColl != null) {
					batchNum++;
					passed &= this.mergeSPtoSPA(spaColl, sysPropJNDI);
				}
			}
			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			log.error("UpdateSystemPropertyAuditFromSystemPropertyTable.systemPropertyAuditMigration", e);
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
			return false;
		} 

		if (watch != null) {
			watch.stopAndLog();
		}
		if (this.log.isDebugEnabled()) {
			this.log.debug("UpdateSystemPropertyAuditFromSystemPropertyTable.systemPropertyAuditMigration.DEBUG - end");
		}
		// The total counts every audit read, including those whose owner was missing or whose
		// batch failed to commit.
		log.warn("Migration Done for total Audit events-> "+totalAuditEvents);
		return passed;
	}

	/**
	 * Set SPA properties and commit
	 * 
	 * @param spaColl
	 * @param sysPropJNDI
	 * @return whether the batch was committed
	 */
	@SuppressWarnings("rawtypes")
	private boolean mergeSPtoSPA(final Collection spaColl, final String sysPropJNDI) {
		// Each batch gets a new session and unit of work. The working copies returned by
		// registerObject are what receive the new values and are written on commit.
		try {
			Session session = PersistenceFactory.newSession();
			UnitOfWork uow = session.acquireUnitOfWork();

			if (sysPropJNDI.equals("SystemProperty")) {
				for (final Object o : spaColl) {
					SystemPropertyAuditC spa = (SystemPropertyAuditC) uow.registerObject(o);
					// instance of SysProp still exists
					final SystemPropertyC sp = spa.getSystemProperty();

					// Audits whose owner is gone are left unchanged, in each of the four kinds.
					if (sp != null) {
						spa.setPropOrJndiName(sp.getShortName());
						spa.setScope(sp.getScope());
						spa.setServerName(sp.getVirtualServer().getShortName());
						spa.setServerGroup(sp.getServerGroup());
						spa.setOwnerDescription(sp.getDescription());
						spa.setOwnerStatus(String.valueOf(sp.getStatus()));
						if (sp.getNamespace() != null) {
							spa.setOwnerNamespace(sp.getNamespace().getShortName());
						}
					}
				}
			}
			else if (sysPropJNDI.equals("JNDI")) {
				for (final Object o : spaColl) {
					SystemPropertyAuditC spa = (SystemPropertyAuditC) uow.registerObject(o);
					final JNDIEntryC je = spa.getJndiEntry();
					if (je == null) {
						continue;
					}
					spa.setPropOrJndiName(je.getJndiName());
					spa.setScope(je.getScope());
					spa.setServerName(je.getVirtualServer().getShortName());
					spa.setServerGroup(je.getServerGroup());
					spa.setOwnerStatus(String.valueOf(je.getStatus()));
					if (je.getNamespace() != null) {
						spa.setOwnerNamespace(je.getNamespace().getShortName());
					}
					// The audit records "Queue" for a queue entry and "Topic" for every other JNDI
					// entry.
					if (je.isQueueEntry()) {
						spa.setTopicOrQueue("Queue");
					}
					else {
						spa.setTopicOrQueue("Topic");
					}
				}
			}
			else if (sysPropJNDI.equals("VirtualServer")) {
				for (final Object o : spaColl) {
					SystemPropertyAuditC spa = (SystemPropertyAuditC) uow.registerObject(o);
					final VirtualServer vs = spa.getVirtualServer();
					if (vs == null) {
						continue;
					}
					spa.setServerName(vs.getShortName());
					spa.setServerGroup(vs.getServerGroup());
					spa.setOwnerStatus(String.valueOf(vs.getStatus()));
					// Unlike system property and JNDI audits, virtual server audits get no name,
					// scope or description, but they do get the server's type short name.
					spa.setVirtualServerType(vs.getVirtualServerType().getShortName());

					if (vs.getNamespace() != null) {
						spa.setOwnerNamespace(vs.getNamespace().getShortName());
					}

				}
			}
			else if (sysPropJNDI.equals("JMSBroker")) {
				for (final Object o : spaColl) {
					SystemPropertyAuditC spa = (SystemPropertyAuditC) uow.registerObject(o);
					// vs here holds the audit's JMS broker. The broker's own short name is stored
					// as the server name.
					final JMSBrokerC vs = spa.getJmsBroker();
					if (vs == null) {
						continue;
					}
					spa.setServerName(vs.getShortName());
					spa.setServerGroup(vs.getServerGroup());
					spa.setOwnerStatus(String.valueOf(vs.getStatus()));
					spa.setVirtualServerType(vs.getVirtualServerType().getShortName());

					if (vs.getNamespace() != null) {
						spa.setOwnerNamespace(vs.getNamespace().getShortName());
					}

				}
			}
			// The commit covers only this batch's registered audits. Earlier batches were
			// committed through their own units of work.
			uow.commit();

		} catch (Exception e) {
			// Any failure, including a failed commit, is printed; the batch is lost and the
			// caller counts its kind as failed.
			e.printStackTrace();
			return false;
		}
		return true;

	}
}
