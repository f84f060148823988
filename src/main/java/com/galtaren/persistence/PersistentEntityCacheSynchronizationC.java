/*
 * Applies cluster cache synchronization messages to the local persistence caches and to the
 * reference data cache. processMessage reads a JMS object message whose payload is a list:
 * additions, modifications and deletions maps at indexes 0 to 2, plus an optional list of functor
 * property maps at index 3. Each map is keyed by entity class name, and each value is a list of
 * [objectID, version] tuples. Messages from this VM, unless same-VM synchronization is enabled,
 * only update reference data and notifications. Other messages go through processAdditions,
 * processModifications and processDeletions on a new session, and then the named functors run by
 * reflection. Errors are caught per class and logged, so one bad class name or entity does not
 * stop the others.
 */
package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.persistence.configuration.EntityServiceConfigurationFactory;
import com.galtaren.persistence.configuration.EntityServiceConfigurationMBean;
import com.galtaren.session.RemoteTransactionNotification;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.util.StopWatchC;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;

/**
 * Java base class providing handling of server cluster cache synchronization
 * notifications for persistent entity classes.
 */
public class PersistentEntityCacheSynchronizationC  {

	/* Logging */
	private Log log = LogFactory.getLog(this.getClass());

	/* Identifies source */
	private String VMID = ConfigurationFactory.getServerMBean().getSourceVMID();
	
	 /**
	  * Resolved once when the class loads and shared by all instances. It fires
	  * onReferenceDataEntityUpdate when reference data entities change.
	  */
	 protected static EntityServiceC entityService = (EntityServiceC) EntityServiceFactory
			.getEntityService();
	 // Set reference to configuration mbean
	 protected static EntityServiceConfigurationMBean entityServiceMBean =
			EntityServiceConfigurationFactory.getEntityServiceConfigurationMBean();
	/**
	 * Receives entity change events - only updating reference data and notifications
	 * for same VM notifications and processing fully otherwise.
	 * 
	 * @param aMessage
	 *            the message
	 * @param isDealingData whether the message carries dealing data; if so the secondary session is not updated
	 */
	protected void processMessage(javax.jms.Message aMessage, boolean isDealingData) {
		if (log.isDebugEnabled())
			log.debug("PECS.processMessage : onMessage(" + aMessage + ")"+" ,isDealingData="+isDealingData);
		try {
			// Two early exits: synchronization switched off, or this server subscribing to
			// nothing. In either case no statistics are recorded and no functors run.
			if (!PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()) {
				if (log.isDebugEnabled())
					log.debug("PECS.processMessage : cache synchronization disabled");
				return;
			}
			if (PersistenceFactory.getPersistenceMBean().isPersistenceCacheSubscribeNone())
				return;

			// now is the wall-clock receipt time, and start is a nanosecond mark. Both are passed
			// to the cluster runtime statistics only on the full processing path.
			long now = System.currentTimeMillis();
			long start = System.nanoTime(), stop;

			StopWatchC watch = null;
			// The stop watch exists only when timing is enabled for this class, so every later use
			// checks it for null.
			if (LogFactory.isTimingEnabled(this.getClass()))
				watch = LogFactory.getStopWatch(this.getClass(), "PersistentEntityCacheSynchronizationC.onMessage()");

			// A message that is not an ObjectMessage fails this cast; the outer catch only logs it
			// at debug level.
			javax.jms.ObjectMessage om = (javax.jms.ObjectMessage) aMessage;

			// messages from the same VM only update the reference data cache
			// and notifications - the objects themselves are updated in the
			// transaction process
			String vmid = om.getStringProperty(ClusterCommitEventAdapterC.SOURCE_VM_PROPERTY);
			// The source virtual server is used only in log output.
			String vs = om.getStringProperty(ClusterCommitEventAdapterC.SOURCE_VS_PROPERTY);

			// The same-VM branch is taken only when the source VM property equals this VM's
			// identifier. A message with no source property compares unequal and gets full
			// processing.
			if (VMID.equals(vmid) && !PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabledOnSameVM()) {
				java.util.List changes = (java.util.ArrayList) om.getObject();
				
				// Added reference data classes are refreshed from the database (enableRefresh
				// true) and then reloaded into the reference data cache.
				Map additions =(Map) changes.get(0);
				if(additions !=null){
					loadReferenceData(additions, true);
				}
				Map modifications =(Map) changes.get(1);
				// On the primary session, entities from this VM are not refreshed (doRefresh
				// false). Cached ones are only notified and pushed to the reference data cache.
				processSameVMModificationsForNotification(PersistenceFactory.newSession(),modifications,false,true);
				// The secondary session is refreshed but never notified. Dealing data never
				// reaches it, and the session must be enabled and already initialised.
				if(!isDealingData && entityServiceMBean.isMultiAppSecondarySessionUpdateEnabled() && SecondaryPersistenceFactory.isSecondarySessionInitialised()){
					
					processSameVMModificationsForNotification(SecondaryPersistenceFactory.newSecondarySession(),modifications,true,false);
				}
				Map deletions =(Map) changes.get(2);
				// Deletions from this VM are only removed from the reference data cache; nothing
				// is refreshed in the identity map.
				if(deletions !=null && !deletions.isEmpty()){
				 processDeletionsOnSameVM(PersistenceFactory.newSession(), deletions);
				}
				// if same VM, skip message
				
				if (log.isDebugEnabled())
					log.debug("PECS.processMessage : skip message from same VM. source vs=" + vs);
				// Returning here skips receive statistics and functors for same-VM messages.
				return;
			}

			if (log.isDebugEnabled()) {
				boolean syncFromSameVMEnabled = PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabledOnSameVM();
				log.debug("PECS.processMessage : processing message from sourcevm =" + vmid + ",this.vm=" + VMID + ",sourceVs=" + vs + ",syncFromSameVMEnabled=" + syncFromSameVMEnabled);
			}

			// The check at the top has already returned when synchronization is disabled. This
			// branch therefore runs unless the setting changes in between.
			if (PersistenceFactory.getPersistenceMBean().isPersistenceCacheSynchronizationEnabled()) {
				java.util.List changes = (java.util.ArrayList) om.getObject();

				java.util.Map additions = (java.util.Map) changes.get(0);
				java.util.Map modifications = (java.util.Map) changes.get(1);
				java.util.Map deletions = (java.util.Map) changes.get(2);
				java.util.ArrayList functorNames;
				// A three-element payload carries no functors, so an empty list keeps the later
				// loop and size logging uniform.
				if (changes.size() >= 4)
					functorNames = (java.util.ArrayList) changes.get(3);
				else
					functorNames = new java.util.ArrayList(0);

				if (log.isDebugEnabled()) {
					StringBuilder buf = new StringBuilder(200);
					buf.append("PECS.processMessage : processing ");
					buf.append(additions.size()).append('/');
					buf.append(modifications.size()).append('/');
					buf.append(deletions.size()).append('/');
					buf.append(functorNames.size()).append(" inserts/modifications/deletions/functors");
					buf.append(",vs=").append(vs);
					log.debug(buf.toString());
				}

				if (watch != null) {
					StringBuilder buf = new StringBuilder("PECS.processMessage : ");
					buf.append(additions.size()).append('/');
					buf.append(modifications.size()).append('/');
					buf.append(deletions.size());
					watch.setMessage(buf.toString());
				}

				// handle updates
				org.eclipse.persistence.sessions.Session session = PersistenceFactory.newSession();
				// All three maps share one session and are applied in order: additions, then
				// modifications, then deletions.
				processAdditions(session, additions);
				processModifications(session, modifications,true);
				processDeletions(session, deletions);
				if(!isDealingData && entityServiceMBean.isMultiAppSecondarySessionUpdateEnabled() && SecondaryPersistenceFactory.isSecondarySessionInitialised()){
					// Only modifications are applied to the secondary session, with primarySession
					// false. Uncached entities are not read there and no notifications are fired.
					processModifications(SecondaryPersistenceFactory.newSecondarySession(), modifications,false);
				}
				

				// track receive statistics
				stop = System.nanoTime();
				// The elapsed nanoseconds cover receipt through the cache updates and leave out
				// functor execution, which is timed separately below.
				long elapsed = (stop - start);
				PersistenceFactory.getPersistenceClusterRuntimeMBean().recordReceivedClusterNotification(now, elapsed);
				
				// handle functors
				start = System.currentTimeMillis();
				Map<String, Long> executedFunctors = processFunctors(functorNames);
				
				stop = System.currentTimeMillis();
				elapsed = (stop - start);
				// A threshold of one second means, for example, 1500 ms of handler time is logged
				// at info with per-functor timings; 800 ms is not.
				if(elapsed > 1000){
				
						log.info(new StringBuilder(200).append("PECS.processMessage : elapsed time in millisecond running RemoteTransactionNotification handlers: ").append(elapsed).append(",functors=").append(executedFunctors).append(",prop=").append(functorNames).toString());
				}

				if (watch != null)
					watch.stopAndLog();
			} else {
				if (log.isDebugEnabled())
					log.debug("PECS.processMessage : cache synchronization disabled");
			}
		}
		catch (Exception e) {
			// Any failure, including a malformed payload, is logged only at debug level, and the
			// method returns normally.
			log.debug("PECS.processMessage : error when processing message " + aMessage, e);
		}
	}
	/**
	 * Walks the registered reference data classes and matches them by name against the addition
	 * keys, since those keys are class name strings. With enableRefresh, the added objectIDs of a
	 * class are refreshed first, and then the whole class is reloaded. processAdditions passes
	 * false because it has already read the entities itself.
	 */
	private void loadReferenceData( Map additions, boolean enableRefresh) {
		ReferenceDataCacheC instance = ReferenceDataCacheC.getInstance();
		if (log.isDebugEnabled())
			log.debug("PECS.loadReferenceData : load reference data cache ");
		try {
			Iterator refIt = ReferenceDataCacheC.referenceDataMap.keySet().iterator();
			Set additionSet = additions.keySet();
			while (refIt.hasNext()) {
				Class refClass =(Class) refIt.next();
				if(additionSet.contains(refClass.getName())) {
					if(enableRefresh) {
						refreshReferenceData(refClass, (List)additions.get(refClass.getName()));
					}
					if (log.isDebugEnabled())
						log.debug("PECS.loadReferenceData : reference data load for class :"+refClass.getName());
					instance.loadReferenceData( refClass);
				}
			}
		}catch (Exception e){
			// One failure ends the loop, so later registered classes are not reloaded for this
			// message.
			log.warn("PECS.loadReferenceData : error when loading reference data ",e);
		}
	
	}
	/**
	 * Pushes a modified entity into the reference data cache for each registered update class it
	 * is assignable to. Subclasses match, and an entity matching two registered classes is passed
	 * to the cache twice.
	 */
	private void updateReferenceData( Entity modifiedEntity) {
		ReferenceDataCacheC instance = ReferenceDataCacheC.getInstance();
		if (log.isDebugEnabled())
			log.debug("PECS.updateReferenceData : updating reference data cache ");
		try {
			Iterator refIt = ReferenceDataCacheC.updateReferenceDataClasses.iterator();
			
			while (refIt.hasNext()) {
				Class refClass =(Class) refIt.next();
				if(refClass.isAssignableFrom(modifiedEntity.getClass())) {
					
					if (log.isDebugEnabled())
						log.debug("PECS.updateReferenceData : reference data load for class :"+refClass.getName());
					instance.updateReferenceData( modifiedEntity);
				}
			}
		}catch (Exception e){
			log.warn("PECS.updateReferenceData : error when loading reference data ",e);
		}
	
	}
	/**
	 * Each element of addedEntities is a tuple whose first element is the objectID. An entity
	 * already in the identity map is refreshed in place. Otherwise it is read with a refreshing
	 * ReadObjectQuery and loaded into the reference data cache as a single entity.
	 */
	private void refreshReferenceData(Class referenceClass, List addedEntities) {
		try {
		org.eclipse.persistence.sessions.Session	session = PersistenceFactory.newSession();
		Iterator it = addedEntities.iterator();
		if (log.isDebugEnabled())
			log.debug("PECS.refreshReferenceData : refresh reference data cache ");
			while(it.hasNext()){ 
				List addObj= (List)it.next();
				Long oid = (Long) addObj.get(0);
				Vector pk = new Vector(1);
				pk.add(oid);
				 // The identity map is keyed by objectID alone for the given class.
				 Entity entity= (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid,referenceClass);
				 if(entity !=null)
				 {
						session.refreshObject(entity);
				 }
				 else {
					 if (log.isDebugEnabled())
							log.debug("PECS.refreshReferenceData : insert of read-only object " + referenceClass.getName());

						// read object from database
						ExpressionBuilder eb = new ExpressionBuilder();
						// Selection is by the objectID attribute, matching the key used in the
						// identity map lookup.
						Expression exp = eb.get("objectID").equal(oid);
						ReadObjectQuery roq = new ReadObjectQuery();
						roq.setReferenceClass(referenceClass);
						roq.setSelectionCriteria(exp);
						roq.refreshIdentityMapResult(); // this returns result and
														// refreshes objects in
														// cache

						entity = (Entity) session.executeQuery(roq);

						if (log.isDebugEnabled())
							log.debug("PECS.refreshReferenceData : found entity after insert of read-only object " + referenceClass + " objectId=" + oid + " --> " + entity);
						ReferenceDataCacheC.getInstance().loadReferenceDataEntity(entity);
				 }
				
				
			}
		}catch (Exception e){
			log.warn("PECS.refreshReferenceData : error when refreshing reference data ",e);
		}
	
	}
	/**
	 * Processes additions - reading cached-type objects if they are not in the cache and refreshing them if they are.
	 * 
	 * @param session the persistence session
	 * @param additions the additions
	 */
	private void processAdditions(org.eclipse.persistence.sessions.Session session, Map additions) {
		// Cached entities are refreshed only when the incoming version is newer. Uncached entities
		// are read from the database only when the cache policy caches their class. Afterwards,
		// any registered reference data classes among the additions are reloaded without a second
		// refresh.
		try {
			java.util.Iterator classIt = additions.keySet().iterator();
			
			while (classIt.hasNext()) {
				String clzName = (String) classIt.next();
				// The per-class try means an unknown class name, which makes Class.forName throw,
				// skips just that class's tuples.
				try {
					Class clz = Class.forName(clzName);
					java.util.Iterator tupelIt = ((java.util.List) additions.get(clzName)).iterator();

					while (tupelIt.hasNext()) {
						java.util.List tupel = (java.util.List) tupelIt.next();
						Long oid = (Long) tupel.get(0);
						Long version = (Long) tupel.get(1);
						if (log.isDebugEnabled())
							log.debug("PECS.processAdditions : processing entity insert for " + clzName + ":" + oid + ":" + version);

						Vector pk = new Vector(1);
						pk.add(oid);
						Entity entity = (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid, clz);
						if (entity != null) {

							if (log.isDebugEnabled())
								log.debug("PECS.processAdditions :  comparing insert to existing cached entity " + entity);

							// The version must be strictly greater. For example, an incoming 5
							// against a cached 4 refreshes, but 4 against 4 is skipped as already
							// current.
							if (version > entity.getVersion()) {
								// refresh entity
								if (log.isDebugEnabled())
									log.debug("PECS.processAdditions :  refreshing inserted entity " + entity);

								entity = (Entity) session.refreshObject(entity);
							}
							else {
								if (log.isDebugEnabled())
									log.debug("PECS.processAdditions :  skipping refresh of inserted entity " + entity);
							}
						}
						else {
							// if not in cache, check that entity is of type we
							// cache

							if (!PersistenceFactory.getCachePolicy().isCached(clz)) {
								if (log.isDebugEnabled())
									log.debug("PECS.processAdditions : skipping insert of read-write object " + clzName + ":" + oid + ":" + version);
							}
							else {
								if (log.isDebugEnabled())
									log.debug("PECS.processAdditions : insert of read-only object " + clzName + ":" + oid + ":" + version);

								// read object from database
								ExpressionBuilder eb = new ExpressionBuilder();
								Expression exp = eb.get("objectID").equal(oid);
								ReadObjectQuery roq = new ReadObjectQuery();
								roq.setReferenceClass(clz);
								roq.setSelectionCriteria(exp);
								// refreshIdentityMapResult makes the query both return the row and
								// replace any identity map copy, so the new entity becomes cached.
								roq.refreshIdentityMapResult(); // this returns result and
																// refreshes objects in
																// cache

								entity = (Entity) session.executeQuery(roq);

								if (log.isDebugEnabled())
									log.debug("PECS.processAdditions : found entity after insert of read-only object " + clzName + ":" + oid + ":" + version + " --> " + entity);
								// The newly read entity is added to the reference data cache
								// individually, in addition to the class reload done after the
								// loop.
								ReferenceDataCacheC.getInstance().loadReferenceDataEntity(entity);
							}
						}
					}
				}
				catch (Exception e) {
					log.warn("PECS.processAdditions : skip entity insert for " + clzName + " due to error ", e);
				}
			}
				
			
			// Reloads reference data classes present in the additions, with refresh disabled
			// because the entities were just read or refreshed above.
			if(additions != null) {
				loadReferenceData( additions,false);
			}
		}
		catch (Exception e) {
			log.debug("PECS.processAdditions : error when processing insert", e);
		}
	}

	/**
	 * Processes modifications - refreshing cached objects with a newer version and notifying reference data updates;
	 * on the primary session non-cached objects of notification-enabled classes are read and notified.
	 * 
	 * @param session the persistence session
	 * @param modifications the modifications
	 * @param primarySession whether the session is the primary session
	 */
	private void processModifications(org.eclipse.persistence.sessions.Session session, Map modifications, boolean primarySession) {
		// Handles four cases. Cached and newer: refresh, notify if the class is
		// notification-enabled, and update reference data. Cached and not newer: notify only.
		// Uncached on the primary session: read and notify, but only for notification-enabled
		// classes. Any secondary session only refreshes cached entities with a newer version.
		try {
			java.util.Iterator classIt = modifications.keySet().iterator();
			while (classIt.hasNext()) {
				String clzName = (String) classIt.next();
				try {
					Class clz = Class.forName(clzName);

					java.util.Iterator tupelIt = ((java.util.List) modifications.get(clzName)).iterator();
					while (tupelIt.hasNext()) {
						java.util.List tupel = (java.util.List) tupelIt.next();
						Long oid = (Long) tupel.get(0);
						Long version = (Long) tupel.get(1);

						if (log.isDebugEnabled())
							log.debug("PECS.processModifications : processing entity modification for " + clzName + ":" + oid + ":" + version);

						Vector pk = new Vector(1);
						pk.add(oid);
						Entity cachedEntity = (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid, clz);
						if (cachedEntity != null) {

							if (log.isDebugEnabled())
								log.debug("PECS.processModifications : comparing modification to existing cached entity " + cachedEntity);

							if (version > cachedEntity.getVersion()) {
								// refresh entity
								if (log.isDebugEnabled())
									log.debug("PECS.processModifications : refreshing modified entity " + cachedEntity);
								// The refreshed object returned by the session is used for
								// notification, not the pre-refresh reference.
								Entity entity = 	(Entity) session.refreshObject(cachedEntity);	
								if(entity != null && primarySession &&  entityServiceMBean.isReferenceDataUpdateNotificationEnabledClass(entity.getClass())){
									entityService.onReferenceDataEntityUpdate(entity);
								}
								// Reference data is updated for every refreshed entity on the
								// primary session, whether or not its class is
								// notification-enabled.
								if(entity != null && primarySession ){
									updateReferenceData(entity);
								}
							}
							else {
								if (log.isDebugEnabled())
									log.debug("PECS.processModifications : skipping refresh of modified entity " + cachedEntity);
								// A version that is not newer, for example 3 against a cached 3,
								// still fires the notification on the primary session without a
								// refresh.
								if(cachedEntity != null && primarySession &&  entityServiceMBean.isReferenceDataUpdateNotificationEnabledClass(cachedEntity.getClass())){
									entityService.onReferenceDataEntityUpdate(cachedEntity);
								}
								
							}
						}
						else {
							// An entity that is not cached on a secondary session is ignored
							// entirely.
							if(primarySession ){
							// Here the gate for reading an uncached entity is notification
							// enablement, not the cache policy used for additions.
							if (!entityServiceMBean.isReferenceDataUpdateNotificationEnabledClass(clz)){
								if (log.isDebugEnabled())
									log.debug("PECS.processModifications : skipping modification of read-write object " + clzName + ":" + oid + ":" + version);
							}
							else {
								if (log.isDebugEnabled())
									log.debug("PECS.processModifications : modification of read-only object " + clzName + ":" + oid + ":" + version);

								// read object from database
								ExpressionBuilder eb = new ExpressionBuilder();
								Expression exp = eb.get("objectID").equal(oid);
								ReadObjectQuery roq = new ReadObjectQuery();
								roq.setReferenceClass(clz);
								roq.setSelectionCriteria(exp);
								roq.refreshIdentityMapResult(); // this returns result and
																// refreshes objects in
																// cache

								Entity entity = (Entity) session.executeQuery(roq);

								if (log.isDebugEnabled())
									log.debug("PECS.processModifications : found entity after modification of read-only object " + clzName + ":" + oid + ":" + version + " --> " + entity);
								// The query can find no row, so notification happens only when an
								// entity came back.
								if(entity != null){
								   entityService.onReferenceDataEntityUpdate(entity);
								}
							}
							}
						}
					}
				}
				catch (Exception e) {
					log.warn("PECS.processModifications : skip entity update for " + clzName + " due to error ", e);
				}
			}
		}
		catch (Exception e) {
			log.debug("PECS.processModifications : error when processing modification", e);
		}
	}

	/**
	 * Processes deletions - refreshing cached entities and skipping non-cached entities.
	 * 
	 * @param session the persistence session
	 * @param deletions the deletions
	 */
	private void processDeletions(org.eclipse.persistence.sessions.Session session, Map deletions) {
		// Only entities present in the identity map are acted on. Each is refreshed through the
		// session and then removed from the reference data cache; entities that are not cached are
		// skipped.
		try {
			java.util.Iterator classIt = deletions.keySet().iterator();
			while (classIt.hasNext()) {
				String clzName = (String) classIt.next();
				try {
					Class clz = Class.forName(clzName);

					java.util.Iterator tupelIt = ((java.util.List) deletions.get(clzName)).iterator();
					while (tupelIt.hasNext()) {
						java.util.List tupel = (java.util.List) tupelIt.next();
						Long oid = (Long) tupel.get(0);
						Long version = (Long) tupel.get(1);

						if (log.isDebugEnabled())
							log.debug("PECS.processDeletions : processing entity delete for " + clzName + ":" + oid + ":" + version);

						Vector pk = new Vector(1);
						pk.add(oid);
						// only delete entities in cache
						Entity cachedEntity = (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid, clz);
						if (cachedEntity != null) {
							// refresh cached entity on delete
							if (log.isDebugEnabled())
								log.debug("PECS.processDeletions : refreshing deleted entity " + cachedEntity);

							Entity entity = (Entity) session.refreshObject(cachedEntity);
							
							// The entity removed is the reference taken from the identity map
							// before the refresh.
							ReferenceDataCacheC.getInstance().removeEntity(cachedEntity);
						}
						else {
							if (log.isDebugEnabled())
								log.debug("PECS.processDeletions : skipping entity delete for " + clzName + ":" + oid + ":" + version);
						}
					}
				}
				catch (Exception e) {
					log.warn("PECS.processDeletions : skip entity deletion for " + clzName + " due to error ", e);
				}
			}
		}
		catch (Exception e) {
			log.debug("PECS.processDeletions : error when processing delete", e);
		}
	}
	
	/**
	 * Processes deletions only from reference data cache.
	 * @param session the persistence session
	 * @param deletions the deletions
	 */
	private void processDeletionsOnSameVM(org.eclipse.persistence.sessions.Session session, Map deletions) {
		// Same-VM variant: nothing is refreshed, because the deleting transaction ran here. The
		// identity map copy is used when present. Otherwise the reference data cache is searched
		// by objectID alone, without touching the database, and the entity is removed only if
		// found.
		try {
			java.util.Iterator classIt = deletions.keySet().iterator();
			while (classIt.hasNext()) {
				String clzName = (String) classIt.next();
				try {
					Class clz = Class.forName(clzName);

					java.util.Iterator tupelIt = ((java.util.List) deletions.get(clzName)).iterator();
					while (tupelIt.hasNext()) {
						java.util.List tupel = (java.util.List) tupelIt.next();
						Long oid = (Long) tupel.get(0);
						Long version = (Long) tupel.get(1);

						if (log.isDebugEnabled())
							log.debug("PECS.processDeletionsOnSameVM : processing entity delete for " + clzName + ":" + oid + ":" + version);

						Vector pk = new Vector(1);
						pk.add(oid);
						// only delete entities in cache
						Entity cachedEntity = (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid, clz);
						if (cachedEntity != null) {	
							// An identity map hit removes that instance from the reference data
							// cache, so the reference cache lookup is only a fallback.
							ReferenceDataCacheC.getInstance().removeEntity(cachedEntity);
						}
						else {
							Entity refCachedEntity = ReferenceDataCacheC.getInstance().getEntityByObjectIdFromCacheOnly(oid, clz);
							if (refCachedEntity != null) {
								ReferenceDataCacheC.getInstance().removeEntity(refCachedEntity);
							} else {
							if (log.isDebugEnabled())
								log.debug("PECS.processDeletionsOnSameVM : skipping entity remove from reference data cache for " + clzName + ":" + oid + ":" + version);
							}
						}
					}
				}
				catch (Exception e) {
					log.warn("PECS.processDeletionsOnSameVM : skip entity deletion for " + clzName + " due to error ", e);
				}
			}
		}
		catch (Exception e) {
			log.debug("PECS.processDeletionsOnSameVM : Exception when processing delete", e);
		}
	}

	/**
	 * Processes functors - try to execute the specified functors.
	 * 
	 * @param functorNames the functor names
	 */
	private Map<String, Long> processFunctors(java.util.ArrayList functorNames) {
		// Each functor entry is a HashMap carrying its class name under IDC_REMOTE_FUNCTOR_NAME.
		// The name is removed before the map is handed to the functor, so the functor sees only
		// its own properties. The result maps each name to its run time in milliseconds; a
		// repeated name keeps only its last timing.
		Map<String, Long> executedFunctors = new HashMap();

		try {
				if (log.isDebugEnabled())
					log.debug(new StringBuilder(200).append("PECS.processFunctors : Start processing functors=").append(functorNames).toString());

			// executeFunctor catches its own errors. An exception here, such as a malformed entry,
			// ends the loop and skips the remaining functors.
			for (Iterator iter = functorNames.iterator(); iter.hasNext();) {
				HashMap functorProps = (HashMap) iter.next();

				String functorName = (String) functorProps.get("IDC_REMOTE_FUNCTOR_NAME");
				// This mutates the map taken from the message payload, so a second pass over the
				// same list would find no name.
				functorProps.remove("IDC_REMOTE_FUNCTOR_NAME");

				long t0 = System.currentTimeMillis();
				executeFunctor(functorName, functorProps);
				executedFunctors.put(functorName, System.currentTimeMillis() - t0);
			}
		}
		catch (Exception e) {
			log.debug("PECS.processFunctors : error when processing functors", e);
		}
		return executedFunctors;
	}

	/**
	 * Executes the named functor by reflection, calling its onCommit method with the given properties.
	 * 
	 * @param functorName name of functor
	 * @param functorProps serialized context
	 */
	private void executeFunctor(String functorName, Map functorProps) {

		try {
			// The class is loaded with this class's loader and not initialised until it is
			// instantiated. It must implement RemoteTransactionNotification, have a no-argument
			// constructor, and expose a public onCommit(HashMap).
			Class functorCls = Class.forName(functorName, false, PersistentEntityCacheSynchronizationC.class.getClassLoader());
			if (!RemoteTransactionNotification.class.isAssignableFrom(functorCls)) {
				if (log.isDebugEnabled())
					log.debug("PECS.executeFunctor : class is not a RemoteTransactionNotification: " + functorName);
				return;
			}
			Class[] paramTypes = { HashMap.class };
			Method functorMethod = functorCls.getMethod("onCommit", paramTypes);
			// A new functor instance is created for every execution, so no state carries over
			// between messages.
			RemoteTransactionNotification functor = (RemoteTransactionNotification) functorCls.newInstance();
			Object[] invokeArgs = { (HashMap) functorProps };
			functorMethod.invoke(functor, invokeArgs);
			
				if (log.isDebugEnabled())
					log.debug(new StringBuilder(200).append("PECS.executeFunctor : Executed functor=").append(functorName).append(",functorProps=").append(functorProps).toString());
			
		}
		catch (java.lang.ClassNotFoundException e) {
			// A functor class that is not on this server's classpath is ignored, and that is
			// logged at debug level only.
			if (log.isDebugEnabled())
				log.debug("PECS.executeFunctor : can't find the functor class: " + functorName);
		}
		catch (Exception e) {
			if (log.isDebugEnabled())
				log.debug("PECS.executeFunctor : error when executing functor " + functorName, e);
		}
	}

	
	/**
	 * Processes modifications for modified same VM entities. This is needed to refresh/notify the primary session and to refresh the secondary session.
	 * 
	 * @param session the persistence session
	 * @param modifications the modifications
	 * @param doRefresh whether cached entities are refreshed
	 * @param primarySession whether the session is the primary session
	 */
	private void processSameVMModificationsForNotification(org.eclipse.persistence.sessions.Session session, Map modifications, boolean doRefresh, boolean primarySession) {
		// Version numbers are read only for logging, and entities not in the identity map need no
		// action. doRefresh re-reads cached entities, which is used for the secondary session.
		// primarySession enables notification of enabled classes and the reference data update.
		try {
			java.util.Iterator classIt = modifications.keySet().iterator();
			while (classIt.hasNext()) {
				String clzName = (String) classIt.next();
				try {
					Class clz = Class.forName(clzName);

					java.util.Iterator tupelIt = ((java.util.List) modifications.get(clzName)).iterator();
					while (tupelIt.hasNext()) {
						java.util.List tupel = (java.util.List) tupelIt.next();
						Long oid = (Long) tupel.get(0);
						Long version = (Long) tupel.get(1);

						if (log.isDebugEnabled()){
							StringBuilder buf = new StringBuilder(200);
							buf.append("PECS.processSameVMModificationsForNotification : processing entity modification for ");
							buf.append(clzName).append(':').append(oid).append(':').append(version);
							log.debug(buf.toString());
						}

						Vector<Long> pk = new Vector(1);
						pk.add(oid);
						// only modify entities in cache - otherwise no action is necessary
						Entity cachedEntity = (Entity) session.getIdentityMapAccessor().getFromIdentityMap(oid, clz);
						if (cachedEntity != null) {
							if(doRefresh){
							   // refreshObject's result replaces cachedEntity, so the null check
							   // below also covers the refreshed result.
							   cachedEntity = (Entity) session.refreshObject(cachedEntity);
							}
							if (log.isDebugEnabled())
								log.debug("PECS.processSameVMModificationsForNotification : modified cached entity="+cachedEntity);
							
							if(cachedEntity != null && primarySession){
									if(entityServiceMBean.isReferenceDataUpdateNotificationEnabledClass(cachedEntity.getClass())) {
										entityService.onReferenceDataEntityUpdate(cachedEntity);
									}
									// Reference data is updated for every cached primary-session
									// entity, regardless of notification enablement.
									updateReferenceData(cachedEntity);
									
								}
						}
						
					}
				}
				catch (Exception e) {
					log.warn("PECS.processSameVMModificationsForNotification : skip entity update for " + clzName + " due to error ", e);
				}
			}
		}
		catch (Exception e) {
			log.debug("PECS.processSameVMModificationsForNotification : error when processing modification", e);
		}
	}
}
