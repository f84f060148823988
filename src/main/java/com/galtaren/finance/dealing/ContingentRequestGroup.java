package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;

import java.util.Collection;

/**
 * Aggregate the Contingent Requests into a group.
 */
public interface ContingentRequestGroup extends Entity {
    /**
     * Returns collection of contingent request of type OCO.
     * @return oco requests
     */
    Collection<Request> getOCORequests();

    /**
     * Sets the contingent OCO requests.
     * @param oCORequests
     */
    void setOCORequests(Collection<Request> oCORequests);

    /**
     * Returns collection of contingent request of type OTO.
     * @return oto requests
     */
    Collection<Request> getOTORequests();

    /**
     * Sets the contingent OTO requests.
     * @param oTORequests
     */
    void setOTORequests(Collection<Request> oTORequests);

    /**
     * Returns all contingent requests of type OCO and OTO.
     * @return all contingent requests
     */
    Collection<Request> getAllContingentRequests();

    /**
     * Returns the parent contingent request group. Or <code>null</code> if
     * there isn't parent.
     * @return parent group
     */
    ContingentRequestGroup getParentRequestGroup();

    /**
     * Sets the parent contingent request group.
     * @param parentRequestGroup
     */
    void setParentRequestGroup(ContingentRequestGroup parentRequestGroup);

    /**
     * Returns the children contingent request groups.
     * @return children groups.
     */
    Collection<ContingentRequestGroup> getChildrenRequestGroups();

    /**
     * Sets the children contingent request groups.
     * @param requestGroups
     */
    void setChildrenRequestGroups(Collection<ContingentRequestGroup> requestGroups);

    /**
     * Returns primary (parent) request.
     * @return primary request
     */
    Request getPrimaryRequest();

    /**
     * Sets the primary (parent) request.
     * @param primaryRequest
     */
    void setPrimaryRequest(Request primaryRequest);

    /**
     * Returns the state of the request group.
     * @return state of group.
     */
    int getState();

    /**
     * Sets the status of the group.
     * @param aState
     */
    void setState(int aState);

    /**
     * Returns the contingency type, like OTO or OCO.
     * @return type of contingency.
     */
    int getContingentType();

    /**
     * Sets the contingency type.
     * @param contingentType
     */
    void setContingentType(int contingentType);
    
	/**
	 * Returns correlation identifier. At the entering of the contingent
	 * requests correlation id is passed. At the end, on group creation, the
	 * client knows correlation id, but doesn't know group id. Consequently the
	 * client may find the appropriate group by its correlation id. The client
	 * can use correlation id until he/she knows group id which he/she can use
	 * further.
	 * 
	 * 
	 * @return correlation id
	 */
    String getCorelationId();

    /**
	 * Sets correlation id. At the entering of the contingent requests
	 * correlation id is passed. At the end, on group creation, the client knows
	 * correlation id, but doesn't know group id. Consequently the client may
	 * find the appropriate group by its correlation id. The client can use
	 * correlation id until he/she knows group id which he/she can use further.
	 * 
	 * 
	 * @param corelationId
	 *            correlation id
	 */
    void setCorelationId(String corelationId);

	/**
	 * Returns logical group id. Every new ContingentRequestGroup has
	 * newly generated id.
	 * 
	 * 
	 * @return group id
	 */
    String getGroupId();

    /**
	 * Sets logical group id. Every new ContingentRequestGroup has newly
	 * generated id.
	 * 
	 * 
	 * @param id
	 *            group id
	 */
    void setGroupId(String id);
}
