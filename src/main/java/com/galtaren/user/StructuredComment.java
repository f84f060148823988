package com.galtaren.user;

import com.galtaren.persistence.NamedEntity;

/**
 * A comment of a fixed text that an organization offers its users to pick from, kept in the
 * organization's sort order.
 */
public interface StructuredComment extends NamedEntity {

    Organization getOrganization();

    void setOrganization(Organization anOrganization);

    /**
     * Only a setter is declared, so the sort order cannot be read through this interface.
     */
    void setSortOrder(int sortOrder);
}
