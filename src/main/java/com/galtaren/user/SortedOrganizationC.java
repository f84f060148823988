package com.galtaren.user;

import com.galtaren.persistence.SortedRelationship;
import com.galtaren.persistence.SortedRelationshipC;

/**
 * Holds an organization together with an integer key used for ordering, e.g. the order
 * providers of a broker configuration.
 */
public class SortedOrganizationC extends SortedRelationshipC<Organization> implements SortedRelationship<Organization> {

    /**
     * Constructor
     */
    public SortedOrganizationC() {
        // Leaves the sort key and the organization to be filled in later through the base class.
        super();
    }

    /**
     * Constructor
     * @param aKey sort position of the organization
     * @param aValue the organization
     */
    public SortedOrganizationC(int aKey, Organization aValue) {
        super(aKey, aValue);
    }

}
