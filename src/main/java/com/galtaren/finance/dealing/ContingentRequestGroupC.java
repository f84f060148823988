/*
 * Holds a group of contingent orders as a persistent entity: the parent group and primary request
 * are single references, and the OCO requests, OTO requests and child groups are collections, all
 * kept in EclipseLink value holders. Each collection is exposed through a transient
 * OwnedEntityCollectionC wrapper that is built on first access and dropped by resetTransients, so
 * the next call wraps the holder's current list. Collection setters clear and refill through that
 * wrapper rather than replacing the holder's list. setOwner keeps the entity owner and the parent
 * group link pointing at the same object.
 */
package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implementation of Contingent Request Group for holding contingency orders.
 */
public class ContingentRequestGroupC extends EntityC implements ContingentRequestGroup {
    /**
     * Single-valued holders start empty, so their getters return null until a value is set or
     * loaded.
     */
    private ValueHolderInterface parentRequestGroup = new ValueHolder();

    private ValueHolderInterface primaryRequest = new ValueHolder();

    /**
     * Collection holders start with empty lists, so a new instance never hands null to its
     * wrapper.
     */
    private ValueHolderInterface OCORequests = new ValueHolder(new ArrayList());

    private ValueHolderInterface OTORequests = new ValueHolder(new ArrayList());

    private ValueHolderInterface childrenRequestGroups = new ValueHolder(
        new ArrayList());

    private int contingentType;

    private int state;
    
    private String corelationId;
    private String groupId;

    /**
     * Cached view over the OCO holder's list; being transient, it is left out of Java
     * serialization and rebuilt on first access.
     */
    private transient OwnedEntityCollectionC oOCORequests;

    private transient OwnedEntityCollectionC oOTORequests;

    private transient OwnedEntityCollectionC oChildrenRequestGroups;

    /**
     * {@inheritDoc}
     * 
     * @see com.galtaren.persistence.EntityC#resetTransients()
     */
    @Override
    public void resetTransients() {
        // Dropping the cached wrappers makes each getter wrap whatever list its holder holds now,
        // instead of one it may no longer hold.
        super.resetTransients();
        oOCORequests = null;
        oOTORequests = null;
        oChildrenRequestGroups = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContingentRequestGroup getParentRequestGroup() {
        return (ContingentRequestGroup) parentRequestGroup.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentRequestGroup(ContingentRequestGroup p) {
        parentRequestGroup.setValue(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        // The cast throws ClassCastException if the owner is not a ContingentRequestGroup, after
        // super.setOwner has already run.
        setParentRequestGroup((ContingentRequestGroup) owner);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getOCORequests() {
        if (oOCORequests == null) {
            // Built once and reused by every later call until resetTransients clears it.
            oOCORequests = new OwnedEntityCollectionC(this, (Collection) OCORequests.getValue());
        }
        return oOCORequests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOCORequests(Collection<Request> oCORequests) {
        // Clearing through the wrapper keeps the holder's list object in place; a null argument
        // leaves the collection empty.
        getOCORequests().clear();
        if (oCORequests != null) {
            getOCORequests().addAll(oCORequests);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getOTORequests() {
        if (oOTORequests == null) {
            oOTORequests = new OwnedEntityCollectionC(this, (Collection) OTORequests.getValue());
        }
        return oOTORequests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOTORequests(Collection<Request> oTORequests) {
        getOTORequests().clear();
        if (oTORequests != null) {
            getOTORequests().addAll(oTORequests);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<ContingentRequestGroup> getChildrenRequestGroups() {
        if (oChildrenRequestGroups == null) {
            oChildrenRequestGroups = new OwnedEntityCollectionC(this, (Collection) childrenRequestGroups.getValue());
        }
        return oChildrenRequestGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setChildrenRequestGroups(Collection<ContingentRequestGroup> requestGroups) {
        // Same clear-then-refill pattern as the request setters, so a null argument removes all
        // child groups.
        getChildrenRequestGroups().clear();
        if (requestGroups != null) {
            getChildrenRequestGroups().addAll(requestGroups);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Request getPrimaryRequest() {
        return (Request) primaryRequest.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPrimaryRequest(Request request) {
        primaryRequest.setValue(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<Request> getAllContingentRequests() {
        // The HashSet drops a request found in both lists, so the result can be smaller than the
        // two sizes added; its iteration order is not defined.
        Set<Request> requests = new HashSet<Request>();
        requests.addAll(getOCORequests());
        requests.addAll(getOTORequests());
        return requests;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getState() {
        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setState(int aState) {
        state = aState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getContingentType() {
        return contingentType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setContingentType(int type) {
        contingentType = type;
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public String getCorelationId() {
		return corelationId;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public void setCorelationId(String corelationId) {
		this.corelationId = corelationId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getGroupId() {
		return groupId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGroupId(String Id) {
		groupId = Id;
	}
}
