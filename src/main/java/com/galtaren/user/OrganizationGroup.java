/*
 * Named entity holding a collection of organizations that can be read or replaced as a whole.
 */
package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

import java.util.Collection;

public interface OrganizationGroup extends NamedEntity {

    Collection getOrganizations();

    void setOrganizations(Collection newOrganizations);
}
