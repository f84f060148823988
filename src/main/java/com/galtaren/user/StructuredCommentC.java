package com.galtaren.user;

import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Structured comment of an organization.
 */
public class StructuredCommentC extends NamedEntityC implements StructuredComment {

    /**
     * The organization sits in a ValueHolder so it can load lazily.
     */
    private ValueHolderInterface organization = new ValueHolder();
    private int sortOrder;

    public StructuredCommentC() {
    }

    public Organization getOrganization() {
        // Reading the holder may load the organization on first access rather than when the
        // comment is built.
        return (Organization) organization.getValue();
    }

    public void setOrganization(Organization anOrganization) {
        organization.setValue(anOrganization);
    }

    public void setSortOrder(int sortOrder) {
        // No getter in this class reads the value back.
        this.sortOrder = sortOrder;
    }
}
