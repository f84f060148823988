package com.galtaren.finance.marketData;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.util.PropertyComparatorC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * The container dimension for fx market data elements
 *
 */
public class MarketDataSetC extends NamedEntityC implements MarketDataSet {

	/**
	 * Lazily created copy of this set registered in a private unit of work; only real-time sets
	 * get one, and it is cleared again by refresh and save.
	 */
	private transient MarketDataSetC sessionInstance = null;
	private transient UnitOfWork uow;
	private transient Session session = null;
	/**
	 * True only on the copy produced by getSessionInstance, so that copy returns itself and
	 * refuses refresh and save.
	 */
	private transient boolean isSessionInstance = false;
	/**
	 * Final, non-transient lock so the session copy is created at most once even when several
	 * threads ask at the same time.
	 */
	private final Object sessionInstanceLock = new Object();
	public static final String ROLL_TIME_BUSINESS_CENTER_NAME = "ROLLTIME";
	/**
	 * Static, so every set shares one lookup of the ROLLTIME business center; it stays null until
	 * first requested.
	 */
	private static BusinessCenter rolltimeBusinessCenter;

	/**
	* Constructor
	*/
	public MarketDataSetC() {
		extendedMarketDataSet = new ValueHolder();
		ownerMarketDataSet = new ValueHolder();
		// Both collections start as empty lists, so the owned-collection wrappers never wrap a
		// null value.
		ownedMarketDataSets = new ValueHolder(new ArrayList());
		marketDataElements = new ValueHolder(new ArrayList());
		businessCenter = new ValueHolder();
		marketDataFeedSystem = new ValueHolder();
	}

	/** 
	* Resets all the transient variables
	*/
	public void resetTransients() {
		super.resetTransients();

		// Dropping the wrappers makes the next getter rebuild them over the current value holders;
		// the session copy relies on this after registration.
		oMarketDataSets = null;
		oMarketDataElements = null;
	}

	/**
	* @return the effective date time
	*/
	public IdcDateTime getEffectiveDateTime() {
		return effectiveDateTime;
	}

	/**
	* Sets the effective date time
	* @param dt IdcDateTime the dateTime to be set
	*/
	public void setEffectiveDateTime(IdcDateTime dt) {
		effectiveDateTime = dt;
	}

	/**
	* @return true if real time else false
	*/
	public boolean isRealtime() {
		return realtime;
	}

	/**
	* Sets the realtime flag on or off
	* @param flag the boolean flag to set
	*/
	public void setRealtime(boolean flag) {
		realtime = flag;
	}

	/**
	* @return true if it is to be interpolated
	*/
	public boolean isInterpolate() {
		return interpolate;
	}

	/**
	* Sets the interpolate flag on or off
	* @param flag the boolean flag to set
	*/
	public void setInterpolate(boolean flag) {
		interpolate = flag;
	}

	/**
	* @return the base date
	*/
	public IdcDate getBaseDate() {
		return baseDate;
	}

	/**
	* Sets the base date
	* @param aDate the base date to set
	*/
	public void setBaseDate(IdcDate aDate) {
		baseDate = aDate;
	}

	/**
	 * @return the base date
	 */
	public IdcDate getCurrentBaseDate() {
	    //rolledDate = (today's date or the business centers) rolled date
	    if(isAbsoluteBaseDate() && getBaseDate() != null)
	        return  getBaseDate();
	    else
	    	return getCurrentRolledDate();
	}

	/**
	 * @return Objects of the owner BusinessCenter
	 */
	public BusinessCenter getBusinessCenter() {
		return (BusinessCenter) businessCenter.getValue();
	}

	/**
	 * @param bc the BusinessCenter to set
	 */
	public void setBusinessCenter(BusinessCenter bc) {
		businessCenter.setValue(bc);
	}

	/** 
	* @return the parent MarketDataSet
	*/
	public MarketDataSet getParentMarketDataSet() {
		return (MarketDataSet) extendedMarketDataSet.getValue();
	}
	/**
	* Sets the parent MarketDataSet
	*/
	public void setParentMarketDataSet(MarketDataSet aMarketDataSet) {
		extendedMarketDataSet.setValue(aMarketDataSet);
	}
	/**
	* @return extended MarketDataSet
	*/
	public MarketDataSet getExtendedMarketDataSet() {
		return (MarketDataSet) extendedMarketDataSet.getValue();
	}
	/**
	* Sets the extended MarketDataSet
	*/
	public void setExtendedMarketDataSet(MarketDataSet aMarketDataSet) {
		extendedMarketDataSet.setValue(aMarketDataSet);
	}

	/**
	* @return the owner MarketDataSet
	*/
	public MarketDataSet getOwnerMarketDataSet() {
		return (MarketDataSet) ownerMarketDataSet.getValue();
	}

	/**
	* Sets the owner MarketDataSet
	*/
	public void setOwnerMarketDataSet(MarketDataSet aMarketDataSet) {
		ownerMarketDataSet.setValue(aMarketDataSet);
	}

	/**
	* @return theowned MarketDataSets
	*/
	public Collection getOwnedMarketDataSets() {
		if (oMarketDataSets == null) {
			// The wrapper is built once and cached; edits through it reach the persisted holder
			// and are owned by this set.
			oMarketDataSets = new OwnedEntityCollectionC(this, ownedMarketDataSets);
		}
		return (oMarketDataSets);
	}

	/**
	* Sets the owned MarketDataSets
	*/
	public void setOwnedMarketDataSets(Collection aMarketDataSets) {
		getOwnedMarketDataSets().clear();
		if (aMarketDataSets != null) {
			getOwnedMarketDataSets().addAll(aMarketDataSets);
		}
	}

	/**
	* @return the specified owned MarketDataSet
	*/
	public MarketDataSet getOwnedMarketDataSet(String name) {
		Iterator it = getOwnedMarketDataSets().iterator();
		while (it.hasNext()) {
			MarketDataSet mds = (MarketDataSet) it.next();
			// Matching is exact and case-sensitive, and a child with a null name throws here; the
			// first match wins.
			if (mds.getName().equals(name)) {
				return mds;
			}
		}
		return null;
	}

	/**
	* @return true if this MarketDataSet has a parent MarketDataSet
	*/
	public boolean hasParentMarketDataSet() {
		return getExtendedMarketDataSet() != null;
	}

	/**
	* @return the collection of eventual ancestor data sets
	*/
	public  Collection getAncestorMarketDataSets() {
		// Ordered from the direct parent outward; a cycle in the extended chain would never end
		// this loop.
		Collection ancestors = (new ArrayList());
		MarketDataSet currentMDS = this;
		while (currentMDS.getExtendedMarketDataSet() != null) {
			currentMDS = currentMDS.getExtendedMarketDataSet();
			ancestors.add(currentMDS);
		}
		return ancestors;
	}

	/**
	* @return true if the given market data set is an ancestor of this market data set
	*/
	public  boolean isDescendentOf(MarketDataSet aMarketDataSet) {
		MarketDataSet mds = getExtendedMarketDataSet();
		 // Recursive, so a null argument is true for any set at the end of its chain, and a cyclic
		 // chain overflows the stack.
		 boolean isDescendent = mds == aMarketDataSet || (mds != null && mds.isDescendentOf(aMarketDataSet));
		 return isDescendent;
	}

	/**
	* @return the elements of the market data set
	*/
	public Collection getMarketDataElements() {
		if (oMarketDataElements == null) {
			oMarketDataElements = new OwnedEntityCollectionC(this, marketDataElements);
		}
		return (oMarketDataElements);
	}

	public void setMarketDataElements(Collection aMarketDataElements) {
		getMarketDataElements().clear();
		if (aMarketDataElements != null) {
			getMarketDataElements().addAll(aMarketDataElements);
		}
	}

	public boolean addMarketDataElement(MarketDataElement mde) {
		return getMarketDataElements().add(mde);
	}

	public boolean removeMarketDataElement(MarketDataElement mde) {
		return getMarketDataElements().remove(mde);
	}

	/**
	* Sets the owner
	*/
	public void setOwner(Entity e) {
		super.setOwner(e);
		if (e instanceof MarketDataSet) {
			setOwnerMarketDataSet((MarketDataSet) e);
		}
	}

	/**
	* @return the owner
	*/
	public Entity getOwner() {
		return getOwnerMarketDataSet();
	}

	public MarketDataElement findMarketDataElement(MarketDataElementMask mask) {
		return findMarketDataElement(mask, null);
	}

	protected MarketDataSet getExtendedMarketDataSetForFind() {
		// Call only when an extended set exists. A real-time parent can yield null when its
		// session copy cannot be built.
		if (getExtendedMarketDataSet().isRealtime()) {
			return getExtendedMarketDataSet().getSessionInstance();
		} else {
		    return getExtendedMarketDataSet();
	    }
	}

	protected MarketDataElement findMarketDataElement(MarketDataElementMask mask, Set visited) {
		// The visited set stops the climb when extended sets form a cycle; it is left null until
		// the first step up.
		if (visited != null && visited.contains(this)) {
			return null;
		}
		MarketDataElement result = getMarketDataElement(mask);
		if (result != null) {
			return result;
		} 
		else {
			if (log.isDebugEnabled()) {
				StringBuilder buf = new StringBuilder(200);
				buf.append("MarketDataSetC.findMarketDataElement.DEBUG : No element found in mds : ")
						.append(this)
						.append(" realTime : ")
						.append(isRealtime())
						.append(" isSessionInstance : ")
						.append(isSessionInstance())
						.append(" fxMask : ")
						.append(mask);
				log.debug(buf.toString());
			}
		}
		if (getExtendedMarketDataSet() != null) {
			MarketDataSet extMds = getExtendedMarketDataSetForFind();
			if (log.isDebugEnabled()) {

			    log.debug("MarketDataSetC.findMarketDataElement.DEBUG : check extended market data set : " +
			        extMds + " isRealTime : " + extMds.isRealtime() + " as there is no mde in this : " + this);
			}
			if(visited == null) {
				visited = new HashSet();
			}
			visited.add(this);
		    // The cast assumes every extended set is a MarketDataSetC.
		    return ((MarketDataSetC) extMds).findMarketDataElement(mask, visited);
		}
		return null; // no further sets to look in.
	}

	public MarketDataElement getMarketDataElement(MarketDataElementMask mask) {
		List elements = getMarketDataElements(mask);
		if (elements.size() == 0) {
			return null;
		} else if (elements.size() == 1) {
			return (MarketDataElement) elements.get(0);
		} else {
			// if multiple elements are found, return the last one
			return (MarketDataElement) elements.get(elements.size() - 1);
		}
	}

	public List getMarketDataElements(MarketDataElementMask mask) {
		if (!getMarketDataElements().isEmpty()) {
			// The selection uses the mask as a predicate; an empty result is returned unsorted.
			List elements = (List) CollectionUtils.select(getMarketDataElements(), mask);
			if(elements.size() > 0) {
				Collections.sort(elements, new PropertyComparatorC("effectiveDateTime"));
			}
			return elements;
		} else {
			return new ArrayList();
		}
	}

	/**
	* It returns the session instance of the data set if real time is true. 
	* If instance does not already exist, then it creates and returns that 
	* session instance.
	*/
	public MarketDataSet getSessionInstance() {
		//return null if its not a real time market data set
		if (!isRealtime()) {
			return null;
		}

		// Checked before the lock so callers that already hold the session copy skip the
		// synchronisation.
		if (isSessionInstance) {
			return this;
		}

		if (sessionInstance != null) {
			return sessionInstance;
		}

		synchronized (sessionInstanceLock) {
			if (sessionInstance == null) {
				try {

					// The session and unit of work are kept, so later rebuilds after save register
					// into the same unit of work; refresh drops them.
					if (session == null) {
						session = PersistenceFactory.newSession();
						uow = session.acquireUnitOfWork();
					}
					MarketDataSet extendedMds = getExtendedMarketDataSet();
					// Registration yields the working clone; the parent link on the clone is then
					// pointed at the parent's session copy so lookups stay inside session data.
					MarketDataSetC tmpMds = (MarketDataSetC) uow.registerObject(this);
					// if mds is realtime, we should point to the
					// session specific instance of the extended mds.
					if (extendedMds != null) {
						if (extendedMds.isRealtime()) {
							tmpMds.setExtendedMarketDataSet(extendedMds.getSessionInstance());
						} else {
							tmpMds.setExtendedMarketDataSet(extendedMds);
						}
					}
					tmpMds.resetTransients();
					tmpMds.isSessionInstance = true;
					sessionInstance = tmpMds;

				} catch (Exception e) {
					log.error("MarketDataSetC.getSessionInstance.ERROR : Error while creating the session instance for mds="
							+ this, e);
					// On failure the field stays null, so the next call tries again.
					return null;
				}
			}
		}
		return sessionInstance;
	}

	/**
	* This is used to refresh a session instance of the market data set,
	* thus refreshing any elements assigned in that instance. 
	* Session instances are used for real time market data sets.
	*/
	public void refreshSessionInstance() {
		if (!isRealtime()) {
			return;
		}

		if (isSessionInstance) {
			log.error("Cannot refresh session instance.");
			// Refreshing must be done on the shared set, never on its session copy.
			throw new IdcRuntimeException("Cannot refresh session instance.");
		}

		synchronized (sessionInstanceLock) {
			if (sessionInstance != null) {
				// Clearing first makes the next getSessionInstance build a new copy from the
				// refreshed state.
				sessionInstance = null;
			}
			if (uow != null) {
				uow.release();
				uow = null;
				session = null;
			}
		}
		try {
			// The refresh uses a new session, not the unit of work held by this set.
			PersistenceFactory.newSession().refreshObject(this);
		} catch (Exception e) {

			log.error("MarketDataSet -- refresh", e);
		}
	}

	/**
	* Saves the session instance of a real time market data set. 
	*/
	public void saveSessionInstance() {
		if (!isRealtime()) {
			return;
		}

		if (isSessionInstance) {
			log.error("Cannot save session instance.");
			throw new IdcRuntimeException("Cannot save session instance.");
		}
		synchronized (sessionInstanceLock) {
			if (sessionInstance != null) {
				try {
					// Commits the copy's changes and keeps the unit of work usable; the copy is
					// kept, and the failure thrown, if the commit fails.
					uow.commitAndResume();
				} catch (Exception e) {
					log.error("MarketDataSet -- save", e);
					throw new IdcRuntimeException("Cannot save session instance.", e);
				}
				sessionInstance = null;
			}
		}
	}

	/** 
	* @return the external system
	*/
	public ExternalSystem getMarketDataFeedSystem() {
		return (ExternalSystem) marketDataFeedSystem.getValue();
	}

	/** 
	* Sets the feed system to the provided value.
	* @param system <object> External System
	*/
	public void setMarketDataFeedSystem(ExternalSystem system) {
		marketDataFeedSystem.setValue(system);
	}
	protected boolean supportsCustomFieldFeature() {
		return true;
	}

	public CustomField newCustomField(String aKey, Object aValue) {
		return MarketDataFactory.newMarketDataSetCustomField(aKey, aValue);
	}

	protected boolean isSessionInstance() {
		return isSessionInstance;
	}

	private IdcDateTime effectiveDateTime;
	private boolean realtime = false;
	private boolean interpolate = true;
	private IdcDate baseDate;
	private boolean absoluteBaseDate;

	private ValueHolderInterface businessCenter;

	//market data elements -- this mds is the parent
	private ValueHolderInterface marketDataElements;

	//extended mds -- this i.e. current mds is the child
	private ValueHolderInterface extendedMarketDataSet;

	//owned mds -- this i.e. current mds is the parent
	private ValueHolderInterface ownedMarketDataSets;

	// The mds - this, is owned by.
	private ValueHolderInterface ownerMarketDataSet;

	private ValueHolderInterface marketDataFeedSystem;

	private transient OwnedEntityCollectionC oMarketDataSets;

	private transient OwnedEntityCollectionC oMarketDataElements;
	
	public void initTransients() {
		try {
			super.initTransients();
			// Forces the element wrapper into existence; failures are logged and not thrown.
			getMarketDataElements();
		} catch(Exception e) {
			log.error("MDS.initTransients : Exception while initializing the transient fields. this=" + this, e);
		}
	}

	public boolean isAbsoluteBaseDate() {
		return absoluteBaseDate;
	}

	public void setAbsoluteBaseDate(boolean absBaseDate) {
		this.absoluteBaseDate = absBaseDate;
	}

	public BusinessCenter getRollTimeBusinessCenter() {

		if (rolltimeBusinessCenter == null)
			rolltimeBusinessCenter =
				(BusinessCenter) ReferenceDataCacheC
					.getInstance()
					.getEntityByShortName(ROLL_TIME_BUSINESS_CENTER_NAME, BusinessCenter.class, null, null);

		return rolltimeBusinessCenter;
	}

	public IdcDate getCurrentRolledDate() {
		// Falls back to the shared ROLLTIME center when this set has none; if that lookup also
		// finds nothing, this throws.
		return getBusinessCenter() != null
			? getBusinessCenter().getCurrentRolledDate()
			: getRollTimeBusinessCenter().getCurrentRolledDate();
	}
}
