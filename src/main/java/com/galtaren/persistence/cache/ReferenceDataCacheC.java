/*
 * Holds the system's reference data in memory and resolves entities by GUID, object id or short
 * name. Lookups try layers in turn: the permanent maps guidEntityMap and objectIdEntityMap (or
 * ShortnameIndex for short names), then the inherited expirable cache, then an EclipseLink query
 * whose result is written back through populateReferenceDataCaches. Organizations are kept in an
 * array indexed by Organization.getIndex() and in maps by short name and by namespace. The
 * organization accessors fill these lazily through loadOrganizations the first time they find no
 * array. Currencies and users are delegated to CurrencyFactory and UserFactory. End-of-day FX
 * market data sets are kept per date for the last seven days. A single shared instance is exposed
 * by getInstance and can be swapped with _set_instance.
 */
package com.galtaren.persistence.cache;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.util.LogUtil;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.Session;

/**
 * Default implementation of ReferenceDataCache interface.
 * Loads the reference data of the system in-memory.
 *
 */
@SuppressWarnings({"JavaDoc"})
public class ReferenceDataCacheC extends ExpirableCacheC implements
		ReferenceDataCache {

	// Built from getClass(), so a subclass instance logs under the subclass's name.
	protected Log log = LogFactory.getLog(getClass());

	/** Organizations array */
	private Organization[] orgs;

	/**
	 * Maps the reference data class with loader function names
	 */
	public static final Map<Class, String> referenceDataMap = new HashMap<>(2);

	// The static initializer registers MarketDataSetC here.
	public static final Collection<Class> updateReferenceDataClasses = new HashSet<>(
			2);

	/**
	 * Map used to cache entities using GUID as key
	 */
	private Map<String, Entity> guidEntityMap = new ConcurrentHashMap<>();

	/**
	 * Map used to cache entities using objectId as key
	 */
	private Map<Class, Map<Long, Entity>> objectIdEntityMap = new ConcurrentHashMap<>();

	// index Organization maps
	Map<String, Organization> orgMap = new ConcurrentHashMap<>(100);
	// loadOrganizations only adds active or passive organizations here. getOrganization(Namespace)
	// also adds entries lazily, taken from the namespace's own organization set.
	Map<Namespace, Organization> nsOrgMap = new ConcurrentHashMap<>(100);

	// load market data	

	Map<IdcDate, FXMarketDataSet> eodMarketDataSets  = new ConcurrentHashMap<>();
	
	// Resolved lazily by getMAINNamespace and shared by every instance. Once it is non-null it is
	// never looked up again.
	private static Namespace MAIN_NAMESPACE = null;
	
	// These labels only appear in debug output. They say which layer (permanent maps, expirable
	// cache or database) produced a lookup result.
	private static final String REFERENCE_DATA_CACHE = "ReferenceDataCache";
	private static final String EXPIRABLE_CACHE ="ExpirableCache";
	private static final String DATABASE = "Database";
	// The short name of the FX market data sets that getEODMarketDataSet and
	// initEODMarketDataSetMap query per base date.
	private static final String END_OF_DAY_MDS = "EODMDS";

	// Created during class initialization, before the static block below runs. The constructor
	// reads neither static collection, so that order has no effect.
	private static ReferenceDataCacheC _refDataCache = new ReferenceDataCacheC();

	static {
		// The values are method-name suffixes. loadReferenceData(Class) calls "load" + suffix
		// reflectively, so OrganizationC maps to loadOrganizations() and CurrencyC to
		// loadCurrencies(). Renaming either method makes that lookup fail, and the failure is only
		// logged.
		referenceDataMap.put(OrganizationC.class, "Organizations");
		referenceDataMap.put(CurrencyC.class, "Currencies");
		
		updateReferenceDataClasses.add(MarketDataSetC.class);
	}
	
	
	/**
	 * Creates the ReferenceDataCacheC to hold in-memory data.
	 */
	protected ReferenceDataCacheC() {
		// The arguments go to ExpirableCacheC unchanged. The constructor is protected, so a
		// subclass instance can be installed through _set_instance.
		super(5, 10 * 60 * 1000, true);
	}

	/**
	 * Factory method to lookup singleton reference data cache.
	 * 
	 * @return ReferenceDataCacheC singleton.
	 */
	public static ReferenceDataCacheC getInstance() {
		// Reads the static field on every call, so callers see a replacement set through
		// _set_instance. References obtained earlier still point to the old instance.
		return _refDataCache;
	}


	/**
	 * Set the reference data cache to point to this instance
	 */
	public static void _set_instance(ReferenceDataCacheC instance) {
		_refDataCache = instance;
	}

	/**
	 * Retrieve the Organization by short name.
	 * 
	 * @return Organization organization instance.
	 */
	public Organization getOrganization(String shortName) {
		// A null array means no load has succeeded yet. If the load fails, the array stays null
		// and the next call tries again.
		if (orgs == null) {
			loadOrganizations();
		}
		// loadOrganizations puts every loaded organization here. On a miss, the fallback is
		// getEntityByShortName with no namespace and no status, which may go through
		// ShortnameIndex, the expirable cache and the database.
		Organization org = orgMap.get(shortName);
		if (org == null) { // not found in memory.
			org = (Organization) getEntityByShortName(shortName, OrganizationC.class, null, null);
			if (org != null) {
				// Keyed by the organization's own short name, so later calls are served from the
				// map.
				orgMap.put(org.getShortName(), org);
			}
		}
		return org;
	}

	/**
	 * Returns the <code>Organization</code> for a given <Code>Namespace</code>
	 * @param ns
	 * @return Organization The organization related to this namespace.
	 */
	public Organization getOrganization(Namespace ns) {
		if (orgs == null) {
			loadOrganizations();
		}
		// ns must not be null, because ConcurrentHashMap.get throws NullPointerException for a
		// null key.
		Organization org = nsOrgMap.get(ns);
		if (org == null) {
			// still not found
			// this might happen for MAIN or ERROR or any special namespace implementation 
			if (ns.getOrganizations() != null && !ns.getOrganizations().isEmpty() ) {
				// Takes the first element in the namespace's collection order. If there are
				// several organizations, which one is picked depends on that collection's
				// iteration order.
				org = (Organization) ns.getOrganizations().toArray()[0];
				if (org != null) {
					nsOrgMap.put(ns, org);
				}
			}
		}
		return org;
	}

	/**
	 * Retrieve organization instance by index.
	 * 
	 * @param index The index of the organization to retrieve.
	 * @return Organization organization instance or null if not found.
	 */
	public Organization getOrganization(int index) {
		if (orgs == null) {
			loadOrganizations();
		}
		// Any failure is caught, logged and turned into null, including an index outside the
		// array. For example, index 12 on an array of length 12 returns null.
		try {
			return orgs[index];
		} catch (Exception e) {
			log.error("RDC.getOrganization : Error while getting organization for index="+index,e);
			return null;
		}
	}

	/**
	 * Retrieve currency instance by index.
	 * 
	 * @param index The index of the currency to retrieve.
	 * @return Currency currency instance or null if not found.
	 */
	public Currency getCurrency(int index) {
		// Served by CurrencyFactory; nothing is cached in this class.
		return CurrencyFactory.getCurrencyByIndex(index);
	}

	/**
	 * Initializes the currencies through the CurrencyFactory.
	 */
	public void loadCurrencies() {
		// A failing CurrencyFactory.init is logged and swallowed, so callers cannot tell whether
		// currencies loaded.
		try {
			CurrencyFactory.init();
		} catch (Exception e) {
			log.error("RDC.loadCurrenies : Error while loading currencies" ,e);
		}
	}

	/**
	 * Load the Organizations cache
	 */
	public synchronized void loadOrganizations() {
		// Each call performs a full reload. Concurrent callers that all see a null array are
		// serialized by synchronized, but each of them still reloads.
		try {
			Session session = PersistenceFactory.newSession();
			Collection<Organization> organizations = session.readAllObjects(Organization.class);
			// One more than the row count, so slot 0 is allowed for when indices start at 1.
			int totalOrgs = organizations.size() + 1;
			
			// run the max ID statement to find out what our size should be
			int maxIndex = 0;
			// Asks the database for MAX(index). The array must reach that index, whatever the row
			// count is.
			ReportQuery query = new ReportQuery(Organization.class, new ExpressionBuilder());
			query.addMaximum("index");
			Collection<ReportQueryResult> results = (Collection<ReportQueryResult>) session.executeQuery(query);
			if (results != null) {				
	    		// A MAX report query returns a single row; its value comes back as a Number and
	    		// is null on an empty table, which makes the unboxing throw and the whole load end
	    		// in the catch, leaving orgs unchanged.
	    		ReportQueryResult results1 = (ReportQueryResult) results.toArray()[0]; // only 1 ret
	    		// Adding 1 turns the highest index into the array length it needs. For example, a
	    		// maximum index of 10 gives 11.
	    		maxIndex = ((Number) results1.get("index")).intValue()+1;
			}
			// With indices 1..10, totalOrgs is 11 and maxIndex is 11, so there is no warning. With
			// indices 0..9, totalOrgs is 11 and maxIndex is 10, so the warning is logged.
			if (totalOrgs != maxIndex) {
				log.warn("RDC.loadOrganizations : The total # of organizations mismatch with max Index."
						+ " totalOrgs=" + totalOrgs + " ,maxIndex=" + maxIndex);
			}
			// Taking the larger of the two sizes makes every stored index, up to the maximum, fit
			// in the array.
			int size = totalOrgs > maxIndex ? totalOrgs : maxIndex;
			Organization[] orgArray = new Organization[size];
			Map<Namespace, Organization> tempMap = new HashMap<>(size);
			for (Organization organization : organizations) {
				// Organizations with index -1 go to slot 0. If several have -1, the last one
				// iterated stays in that slot.
				orgArray[organization.getIndex() != -1 ? organization.getIndex() : 0] = organization;
				// orgMap and nsOrgMap are added to and never cleared here, so entries from earlier
				// loads that are not overwritten remain.
				orgMap.put(organization.getShortName(), organization);
				
				if (organization.isActive() || organization.isPassive()) {
					nsOrgMap.put(organization.getNamespace(), organization);
					// tempMap exists only to detect namespaces shared by two organizations within
					// this load. nsOrgMap keeps the one iterated last.
					Organization origOrg = tempMap.put(organization.getNamespace(), organization);
					
					if (origOrg != null) {
						log.warn("RDC.loadOrganizations : orgs with same namespace found for org="+organization+",otherOrg="+origOrg);
					}
				}
			}
			// The field is assigned only after the new array is fully built, so a failure earlier
			// in the load leaves the previous array in place.
			orgs = orgArray;
			if (log.isDebugEnabled()) {
				log.debug("Loaded " + orgs.length + " organizations");
			}
		} catch (Exception e) {
			log.error("RDC.loadOrganizations : Error while loading organizations" ,e);
		}
	}

	/**
	 * Updates an <code>Organization</code> in the cache.
	 *
	 * @param org
	 */
	public void updateOrganization(Organization org) {
		// Reloads when there is no array or the index lies past its end. For example, with length
		// 11 and index 11, a reload that sees maximum index 11 gives length 12, and slot 11 is
		// then set.
		if (orgs == null ||
				org.getIndex() > (orgs.length -1))
		{
			loadOrganizations();
		}
		// Negative indices, and indices still out of range after the reload, throw
		// IllegalArgumentException instead of growing the array.
		if (org.getIndex() >= 0
				&& org.getIndex() < orgs.length) {
			// Only the array slot is replaced; orgMap and nsOrgMap keep whatever instance they
			// held.
			orgs[org.getIndex()] = org;
			if (log.isDebugEnabled()) {
				log.debug("RDC.updateOrganization : Updated org " + org);
			}
		} else {
			throw new IllegalArgumentException("Organization id "
					+ org.getIndex() + " is outside of the range (0.."
					+ orgs.length + ")");
		}
	}

	// Order: organizations, currencies, market data sets, then users. The first three catch and
	// log their own exceptions, so one failing does not stop the others.
	protected void loadReferenceData() {
		loadOrganizations();
		loadCurrencies();
		loadMarketDataSets();
		loadUsers();
	}

	// Classes without an entry in referenceDataMap are ignored. getMethod runs on the runtime
	// class, so a public no-argument override in a subclass is the one invoked.
	public void loadReferenceData(Class referenceClass) {
		try {
			String methodSuffix = referenceDataMap.get(referenceClass);
			if (methodSuffix != null) {
				Method method = getClass().getMethod("load" + methodSuffix);
				method.invoke(this);
			}
		} catch (Exception e) {
			log.error("RDC.loadReferenceData : Error while loading reference data for class" + referenceClass.getName(),e);
		}
	}
	
	// Only User entities are handed to UserFactory; any other entity type is ignored. Versions
	// below 5 are also logged at info level.
	public void loadReferenceDataEntity( Entity entity ) {
		if  (entity instanceof User) {
			if (entity.getVersion() < 5) {
				log.info("RDC.loadReferenceDataEntity : loading the new user in UserFactory. user="
						+ ((User) entity).getFullName() + ",user.ns=" + entity.getNamespace()+",version="+entity.getVersion()
						);
			}
			UserFactory.loadUser((User)entity);
		}
	}

	// Only MarketDataSet changes are acted on. Exceptions are logged, not rethrown.
	public void updateReferenceData( Entity modifiedEntity ) {
		try {
			if ( modifiedEntity instanceof MarketDataSet)  {
				updateMarketDataSets((MarketDataSet)modifiedEntity);
			}
			 
		}  catch (Exception e)  {
			log.error("RDC.updateReferenceData : Error while updating modified entity"+modifiedEntity,e);
		}		
	}
	
	public void loadUsers() {
		UserFactory.loadUsers();
	}
	
	// Each preloaded name is looked up with status 'A' and no namespace. getEntityByShortName then
	// checks ShortnameIndex under MAIN only, skips the expirable cache because the namespace is
	// null, and queries the database without a namespace filter.
	public void loadMarketDataSets() {
		Collection<String> mdsList = null;
        try {
            mdsList = PersistenceFactory.getPersistenceMBean().getPreloadedMarketDataSets();
            if (mdsList != null) {
                for (String mdsName : mdsList)    {
                	MarketDataSet mds = (MarketDataSet) 
                			// activeOnly=true, ns=null
                			getEntityByShortName(mdsName, MarketDataSetC.class, null, 'A');
                	if (mds != null) {
                		// initialize the mds
                		mds.initTransients();
                		
                		// Stored in both permanent maps under the set's runtime class, so
                		// getEntityByObjectId finds it only when called with that exact class.
                		guidEntityMap.put(mds.getGUID(), mds);
            			Map<Long,Entity> mdsMap = objectIdEntityMap.get(mds.getClass());
            			if (mdsMap == null) {
            				// The initial capacity is the number of preloaded names.
            				mdsMap = new ConcurrentHashMap<>(mdsList.size());
            				objectIdEntityMap.put(mds.getClass(), mdsMap);
            			}
        				mdsMap.put(mds.getObjectID(), mds);                			
                	} else {
                		log.warn("RDC.loadMarketDataSets : Market data set could not be found. mdsName="+mdsName);
                	}
                }
            }
            // Runs after the loop, even when the preload list is null. An exception inside the
            // loop skips it.
            initEODMarketDataSetMap();
        } catch (Exception e)   {
        	log.error("RDC.loadMarketDataSets : Exception occured while loading market data sets. list="+mdsList,e);
        }		
	}

	// Only the passed instance has its transients re-initialized, and only if its short name is in
	// the preloaded list. The cached maps are left unchanged.
	public void updateMarketDataSets(MarketDataSet mds) {
		try {
			if (mds != null) {
		        Collection<String> mdsList = PersistenceFactory.getPersistenceMBean().getPreloadedMarketDataSets();
	            if (mdsList != null && mdsList.contains(mds.getShortName())) {
	        		// initialize the mds
	        		mds.initTransients();
	            }
			}			
		} catch (Exception e) {
			log.error("RDC.updateMarketDataSets : Exception occured while updating the mds="+mds,e);
		}
	}


	/**
	 * Retrieves the entity by GUID.
	 * 
	 * @param guid
	 *            The object GUID.
	 * @param aClass
	 *            The entity class to be retrieved.
	 * @return Entity
	 */
	public Entity getEntityByGuid(String guid, Class aClass) {
		String source = REFERENCE_DATA_CACHE;
		Entity entity = null;
		try {
			// Lookup order: first the permanent GUID map, then the expirable cache keyed by the
			// bare GUID, then the database.
			entity = guidEntityMap.get(guid);
			if (entity == null) { // entity < 1st level cache(guidEntityMap); look into 2nd level cache(expirableCache).				
				entity = (Entity) get(guid);
				if (entity == null) {
					source = DATABASE;  // query from DB
					if (guid != null && aClass != null) {
						long t0 = System.currentTimeMillis();
						
						ExpressionBuilder eb = new ExpressionBuilder();
						Expression expr = eb.get("guid").equal(guid);
						ReadObjectQuery raq = new ReadObjectQuery();							
						raq.setReferenceClass(aClass);
						raq.setSelectionCriteria(expr);
						
						// Each query opens a new session from PersistenceFactory.
						entity = (Entity) PersistenceFactory.newSession()
								.executeQuery(raq);
						
						if (LogUtil.getSwitch()) {
							log.info(new StringBuilder(200).append("RDC.getEntityByGuid : ")
									.append("DB_QUERY").append(" for entity with guid=")
									.append(guid).append(",class=")
									.append(aClass).append(entity).append(",timeTaken=")
									.append(System.currentTimeMillis() - t0).toString()
							);
						}
						if (entity == null) {
							log.warn(new StringBuilder(200).append("RDC.getEntityByGuid : No entity found after db query. guid=")
									.append(guid).append(",aClass=").append(aClass).toString()
							);
							if (log.isDebugEnabled()) {
								log.debug(new StringBuilder(200)
										.append("RDC.getEntityByGuid : Start stack trace for no entity found. guid=")
										.append(guid).append(",aClass=").append(aClass).toString()
								);
								Thread.dumpStack();
								log.debug(new StringBuilder(200)
									.append("RDC.getEntityByGuid : Finished stack trace for no entity found. guid=")
									.append(guid).append(",aClass=").append(aClass).toString()
								);
							}
						} else {
							// put into the caches
	                		populateReferenceDataCaches(entity , aClass, false ); // false - not reference data
						}
                    } else {
                    	log.warn(new StringBuilder(200).append("RDC.getEntityByGuid : Invalid params. guid=")
                    			.append(guid).append(",aClass=").append(aClass).toString()
                    	);
                    }					
				} else {
					source = EXPIRABLE_CACHE; // entity from expirable cache
				}
			}
		} catch (Exception e) {
			log.error("RDC.getEntityByGuid : Error getting the entity by guid=" + guid + ",aClass=" + aClass, e);				
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("RDC.getEntityByGuid : Query result=").append(entity).
				append(",guid=").append(guid).append(",aClass=").append(aClass).append(",source=").append(source).toString()
			);
		}
		return entity;
	}


	/**
	 * Retrieves the entity by Long id. This method checks for
	 * the entity only in the cache and returns that entity if found.
	 * It'll not hit the DB.
	 *
	 * @param id		The objectid value.
	 * @param aClass the class of the entity we want to lookup.
	 * @return Entity the corresponding entity or null if not found.
	 */
	public Entity getEntityByObjectIdFromCacheOnly(long id, Class aClass) {
		// Never queries the database. It checks the permanent map for the given class, then the
		// expirable cache under the class name followed by the id; for example, class com.x.Foo
		// with id 42 gives the key "com.x.Foo42".
		Entity entity = null;
		Map<Long,Entity> typeMap = objectIdEntityMap.get(aClass);
		if (typeMap != null) {
			entity = typeMap.get(id);
		}
		if (entity == null) {
			String expirableCacheKey = getObjectIdExpirableCacheKey(aClass, id);
			entity = (Entity) get(expirableCacheKey);
		}
		return entity;
	}

	
	/**
	 * Retrieves the entity by ObjectId.
	 * 
	 * @param id			The object id value.
	 * @return Entity	 The corresponding entity or null if not found.
	 */
	public Entity getEntityByObjectId(long id, Class aClass) {
		String source = REFERENCE_DATA_CACHE;
		Entity entity = null;
		try {
			Map<Long,Entity> typeMap = objectIdEntityMap.get(aClass);
			if (typeMap != null) {
				entity = typeMap.get(id);
			}
			if (entity == null) {
				String expirableCacheKey = getObjectIdExpirableCacheKey(aClass, id);
				entity = (Entity) get(expirableCacheKey);
				if (entity == null) {
					source = DATABASE; // query from DB
					// Only positive ids reach the database. An id of 0 or below, or a null class,
					// is logged as invalid and returns null.
					if (id > 0 && aClass != null) {
						long t0 = System.currentTimeMillis();
						
						ExpressionBuilder eb = new ExpressionBuilder();
						Expression expr = eb.get("objectID").equal(id);
						ReadObjectQuery raq = new ReadObjectQuery();							
						raq.setReferenceClass(aClass);
						raq.setSelectionCriteria(expr);
						
						entity = (Entity) PersistenceFactory.newSession()
								.executeQuery(raq);
						
						if (LogUtil.getSwitch()) {
							log.info(new StringBuilder(200).append("RDC.getEntityByObjectId : ")
									.append("DB_QUERY").append(" for entity with objectId=")
									.append(id).append(",class=")
									.append(aClass).append(entity).append(",timeTaken=")
									.append(System.currentTimeMillis() - t0).toString()
							);
						}
						if (entity == null) {
							log.warn(new StringBuilder(200).append("RDC.getEntityByObjectId : No entity found after db query. id=")
									.append(id).append(",aClass=").append(aClass).toString()
							);
							if (log.isDebugEnabled()) {
								log.debug(new StringBuilder(200)
										.append("RDC.getEntityByObjectId : Start stack trace for no entity found. guid=")
										.append(id).append(",aClass=").append(aClass).toString()
								);
								Thread.dumpStack();
								log.debug(new StringBuilder(200)
									.append("RDC.getEntityByObjectId : Finished stack trace for no entity found. guid=")
									.append(id).append(",aClass=").append(aClass).toString()
								);
							}
						} else {
							// put into the caches
	                		populateReferenceDataCaches(entity , aClass, false ); // false - not reference data
						}
                    } else {
                    	log.warn(new StringBuilder(200).append("RDC.getEntityByObjectId : Invalid params. id=")
                    			.append(id).append(",aClass=").append(aClass).toString()
                    	);
                    }
				} else {
					source = EXPIRABLE_CACHE; // entity from expirable cache
				}
			}
		} catch (Exception e) {
			log.error("RDC.getEntityByObjectId : Error getting the entity by objectId="+id+",aClass="+aClass, e);
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("RDC.getEntityByObjectId : QueryResult=").append(entity).
				append(",id=").append(id).append(",aClass=").append(aClass).append(",source=").append(source).toString()
			);
		}				
		return entity;
	}

	/**
	 * Retrieves the entity by name.
	 * 
	 * @param shortName The name of the entity to retrieve.
	 * @param aClass The entity class.
	 * @param ns The namespace.
	 * @param status the status of the entity.
	 * @return Entity The corresponding entity or null if not found.
	 */
	public Entity getEntityByShortName(String shortName, Class aClass, Namespace ns,
			Character status) {
		String source = REFERENCE_DATA_CACHE;
		Entity entity = null;
		try {
			// check if cached in base repository
			if (PersistenceFactory.getCachePolicy().isCached(aClass)
					&& (status == null || 'A' == status.charValue())) {
				// get entity from ShortnameIndex				
				List<Namespace> namespaces = new ArrayList<>(2);
				namespaces.add(getMAINNamespace());
				if (ns != null && !ns.equals(getMAINNamespace())) {
					namespaces.add(ns);
				}
				
				try {
					entity = (Entity)ShortnameIndex.findByShortName(aClass, shortName, namespaces);
				} catch (IdcNoSuchObjectException e) {
					if (log.isDebugEnabled()) {
						log.debug(new StringBuilder(200)
							.append("RDC.getEntityByShortName : Named entity not found in ShortnameIndex lookup. shortName=")
							.append(shortName).append(",aClass=").append(aClass)
							.append(",namespace=").append(ns).append(",status=")
							.append(status).toString()
						);
					}
				}				
			} 
			
			if (entity == null) {
				// 1. look into 2nd level cache(expirableCache).
				if (ns != null) {
					entity = (Entity) get(getShortNameExpirableCacheKey(shortName, ns, aClass));
				}
				
				// 2. look into MAIN ns
				if (entity == null && ns != null) {
					entity = (Entity) get(getShortNameExpirableCacheKey(
							shortName, getMAINNamespace(), aClass)
					);
				}
				
				// 3. query from DB if still not found in CACHE.
				if (entity == null) {
					source = DATABASE; // Query from DB
					if (shortName != null && aClass != null) {
						long t0 = System.currentTimeMillis();
						ExpressionBuilder eb = new ExpressionBuilder();
						Expression expr = eb.get("shortName").equal(shortName);
						ReadObjectQuery raq = new ReadObjectQuery();
						raq.setReferenceClass(aClass);
						
						Vector<Long> namespaceIds = new Vector<>();
						// The MAIN id is always collected, but the namespace filter is applied
						// only when ns is given. Without ns, any namespace can match.
						namespaceIds.add(getMAINNamespace().getObjectID());
						if (ns != null) {
							namespaceIds.add(ns.getObjectID());							
							Expression expr1 = eb.get("namespace").get("objectID").in(namespaceIds);
							expr = expr.and(expr1);
						}
						
						// if status given
						if ( status != null ) {
							Expression statusExpr = eb.get("status").equal(status);
							expr = expr.and( statusExpr );
						}
						raq.setSelectionCriteria(expr);

						entity = (Entity) PersistenceFactory.newSession()
								.executeQuery(raq);
						
						if (LogUtil.getSwitch()) {
							log.info(new StringBuilder(200)
								.append("RDC.getEntityByShortName : ").append("DB_QUERY")
								.append(" for named entity with shortname=").append(shortName)
								.append(",ns=").append(ns).append(",class=").append(aClass)
								.append(entity).append(",timeTaken=").append(System.currentTimeMillis() - t0)
								.toString()
							);
						}
						if (entity == null) {
							log.warn(new StringBuilder(200).append("RDC.getEntityByShortName : Named entity not found after db query. shortName=")
									.append(shortName).append(",aClass=").append(aClass)
									.append(",namespace=").append(ns)
									.append(",status=").append(status).toString()
							);
						} else {
	                		// Passing true skips the expirable cache. Entities whose class the
	                		// cache policy does not cache are therefore not kept anywhere after a
	                		// short-name query.
	                		populateReferenceDataCaches(entity , aClass, true ); // true - reference data
						}
                    } else {
                    	log.warn(new StringBuilder(200).append("RDC.getEntityByShortName : Invalid params. shortName=")
                    			.append(shortName).append(",aClass=").append(aClass).toString()
                    	);
                    }
				} else {
					source = EXPIRABLE_CACHE; // entity from expirable cache 
				}
			}
		} catch (Exception e) {
			log.error(new StringBuilder(200).append("RDC.getEntityByShortName : Named entity not found. shortName=")
					.append(shortName).append(",aClass=").append(aClass).append(",namespace=")
					.append(ns).append(",status=").append(status).toString(),e
			);
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("RDC.getEntityByShortName : Query result=")
					.append(entity).append("shortName=").append(shortName).append(",aClass=").append(aClass)
					.append(",source=").append(source).toString()
			);
		}				
		return entity;
	}

	// The expirable cache keys match those read by the lookups. For short name "ACME" in namespace
	// object id 7, the key is "ACME7" followed by the class name.
	void populateReferenceDataCaches(Entity entity, Class entityClass, boolean isReferenceData ) {
		if (entity != null) {
			if (!isReferenceData) {
				// put into expirable cache
				add(entity.getGUID(), entity);

				add(getObjectIdExpirableCacheKey(entityClass,entity.getObjectID()), entity);
				if (entity instanceof NamedEntity)
					add(getShortNameExpirableCacheKey(
							((NamedEntity) entity).getShortName(),
							entity.getNamespace(), entityClass
						),
						entity
					);
			}
			
			// The policy is checked on the entity's runtime class, but objectIdEntityMap is keyed
			// by the entityClass argument. Object-id lookups find the entity only under the class
			// passed here.
			if (PersistenceFactory.getCachePolicy().isCached(entity.getClass())) {
				guidEntityMap.put(entity.getGUID(), entity);

				Map<Long, Entity> typeMap = objectIdEntityMap.get(entityClass);
				if (typeMap == null) {
					typeMap = new ConcurrentHashMap<>();
					objectIdEntityMap.put(entityClass, typeMap);
				}
				typeMap.put(entity.getObjectID(), entity);
			}
		}
	}

	/**
	 * Removes an object from the cache 
	 * 
	 * @param entity
	 */
	public void removeEntity(Entity entity) {
		// Removes the entity from both permanent maps and from the three expirable-cache keys, all
		// keyed by the entity's runtime class. The organization array and maps are not touched,
		// and failures are only logged.
		try {
			if (entity != null ) {
				guidEntityMap.remove(entity.getGUID());
				Map<Long,Entity> typeMap = objectIdEntityMap.get(entity.getClass());
				if (typeMap != null) {
					typeMap.remove(Long.valueOf(entity.getObjectId()));
				}
				// remove form expirable cache
				remove(entity.getGUID());
				remove(getObjectIdExpirableCacheKey(entity.getClass(),entity.getObjectId()));
				if (entity instanceof NamedEntity) {
					remove(getShortNameExpirableCacheKey(
						((NamedEntity)entity).getShortName() , entity.getNamespace(), entity.getClass()
						)
					);
				}
			}
		} catch (Exception e) {
			log.error("RDC.removeEntity : Exception while removing entity from cache. entity="+entity,e);
		}
	}
	
	// This check-then-set has no lock, so concurrent first callers may each look up the namespace.
	// A null result is looked up again on the next call.
	private Namespace getMAINNamespace() {
		if (MAIN_NAMESPACE == null) {
			MAIN_NAMESPACE = UserFactory.getNamespace("MAIN");
		}
		return MAIN_NAMESPACE;
	}
	
	// Creates a counter at zero for a new key and then increments it, so the first call for a key
	// leaves it at 1.
	private void incMap(Map<String, AtomicLong> map, String key) {
		AtomicLong i = map.get(key);
		if (i == null) {
			i = new AtomicLong(0);
			map.put(key, i);
		}
		i.incrementAndGet();
	}
		
	/**
	 * get the key used for the expirable cache
	 * @param clazz
	 * @param id
	 * @return
	 */
	private String getObjectIdExpirableCacheKey(Class clazz, long id) {
		// The class name is concatenated directly with the id and no separator, for example
		// "com.x.Foo42".
		return clazz.getName()+id;
	}
	
	public String getShortNameExpirableCacheKey(String shortName, Namespace ns, Class aClass) {
		// ns must be non-null; the key is short name, namespace object id and class name,
		// concatenated.
		return new StringBuilder(100).append(shortName).append(ns.getObjectID()).append(aClass.getName()).toString();
	}	
	
	// A read-only view that reflects later changes to the map.
	public Map getGUIDMap() {
		return Collections.unmodifiableMap(guidEntityMap);
	}
	
	public Map getObjectIDMap() {
		// Only the outer map is read-only; the per-class inner maps it returns can still be
		// changed.
		return Collections.unmodifiableMap(objectIdEntityMap);
	}
	
	public void clearGUIDMap() {
		// Only the permanent GUID map is cleared. The object-id map and the expirable cache keep
		// their entries.
		log.warn("RDC.clearGUIDMap : clearing GUID map." );
		guidEntityMap.clear();
	}

	public void clearObjectIDMap() {
		log.warn("RDC.clearObjectIDMap : clearing object id map." );
		objectIdEntityMap.clear();
	}

	public void clearExpirableCache() {
		log.warn("RDC.clearExpirableCache : clearing expirable object id map." );
		// cache is inherited from ExpirableCacheC. Clearing it drops every GUID, object-id and
		// short-name entry added by populateReferenceDataCaches.
		cache.removeAll();;
	}

	public int getCurrencyMaxIndex() {
		return CurrencyFactory.getCurrencyMaxIndex();
	}
	
	public int getOrganizationMaxIndex() {
		if (orgs == null) {
			loadOrganizations();
		}
		// This is the array length, one past the highest slot; organizations with indices 0..10
		// give 11.
		return orgs.length;
	}

	public Organization[] getOrgs() {
		if (orgs == null) {
			loadOrganizations();
		}
		// Callers get a copy of the array, so changing its slots does not affect the cache. The
		// Organization objects themselves are shared.
		Organization[] orgsCopy = new Organization[orgs.length];
		System.arraycopy(orgs, 0, orgsCopy, 0, orgs.length);
		return orgsCopy;
	}

	public Currency[] getCurrencies() {
		return CurrencyFactory.getCurrencies();
	}

	public static Map<Class, String> getReferenceDataMap() {
		return Collections.unmodifiableMap(referenceDataMap);
	}
	
	public Map<String, Entity> getGuidEntityMap() {
		return Collections.unmodifiableMap(guidEntityMap);
	}

	public Map<Class, Map<Long, Entity>> getObjectIdEntityMap() {
		return Collections.unmodifiableMap(objectIdEntityMap);
	}

	public Map<String, Organization> getOrgMap() {
		return Collections.unmodifiableMap(orgMap);
	}

	public Map<Namespace, Organization> getNamespaceOrgMap() {
		return Collections.unmodifiableMap(nsOrgMap);
	}
	
	public FXMarketDataSet getEODMarketDataSet(IdcDate date) {
		FXMarketDataSet eodMds = null;
		if (date != null) {
			// A date missing from the map is queried again on every call, because a null result is
			// never stored.
			eodMds = eodMarketDataSets.get(date);
			if(eodMds==null)  {
				// query
				eodMds = queryMarketDataSetForDate(END_OF_DAY_MDS, date);
				
				
				// cache it only if it's at most 7 days old
				if (eodMds != null && DateTimeFactory.newDate().asDays() - date.asDays() <=7) {
					// Stored only when the date is at most 7 days before today, and dates after
					// today also pass. For example, if today is day 1000, day 993 is cached but
					// day 990 is queried each time.
					eodMarketDataSets.put(date, eodMds);
				}
			}
		}

		return eodMds;
	}

    public FXMarketDataSet queryMarketDataSetForDate(String eodMdsName, IdcDate date)    {
    	FXMarketDataSet eodMarketDataSet = null;
        try {
        	long t0 = System.currentTimeMillis();
        	
        	ExpressionBuilder eb = new ExpressionBuilder();					
			Expression expr = eb.get("shortName").equal(eodMdsName);
			// Matches on both short name and base date, with the date converted through asSqlDate.
			expr = expr.and( eb.get("baseDate").equal( date.asSqlDate())  );
			
			eodMarketDataSet = (FXMarketDataSet) PersistenceFactory
					.newSession().readObject( FXMarketDataSetC.class, expr					
			);			
			// Every query logs its elapsed time at warn level, whether or not a set was found.
			log.warn(new StringBuilder(200)
					.append("RDC.getEODMarketDataSetForDate : Queried eodmds for date=")
					.append(date).append(" took ms=")
					.append(System.currentTimeMillis()-t0).toString()
			);

        } catch (Exception e) {
       		// On failure, the error is logged and null is returned, just as when no set exists.
       		log.error("RDC.getEODMarketDataSetForDate : Error while getting EOD mds for date="+date,e);		
        }
        return eodMarketDataSet;
    }

    public void initEODMarketDataSetMap() {
    	try {
    		// Builds a new map and then swaps it in, so readers never see a half-filled map.
    		// Entries that getEODMarketDataSet added to the previous map are dropped at the swap.
    		Map<IdcDate, FXMarketDataSet> mdsMap = new ConcurrentHashMap<>();
        	IdcDate date = DateTimeFactory.newDate(); // today's date, it might not have a mds
        	// Covers today and the six previous days, seven dates in all, and skips any date
        	// without a set.
        	for (int i = 0; i < 7; i++) {
        		FXMarketDataSet eodMds = queryMarketDataSetForDate(END_OF_DAY_MDS, date);
        		if (eodMds != null) {
        			mdsMap.put(date, eodMds);
        		}
        		date = date.previousDate();
        	}
        	eodMarketDataSets = mdsMap;
    	} catch (Exception e) {
    		log.error("RDC.initEODMarketDataSetMap : Exception while initializing the market data sets map.",e);
    	}    	
    }

}
