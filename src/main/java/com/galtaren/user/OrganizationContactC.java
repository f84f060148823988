/*
 * Contact linked to an organization through an EclipseLink value holder, where the owner and the
 * organization are kept as the same object.
 */
package com.galtaren.user;

import com.galtaren.persistence.Entity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OrganizationContactC extends ContactC implements OrganizationContact {

    private ValueHolderInterface organization = new ValueHolder();

    public Organization getOrganization () {
        return (Organization) organization.getValue();
    }

    public void setOrganization (Organization aOrganization) {
        organization.setValue(aOrganization);
    }

    /**
     * After the superclass records the owner, the entity is cast to Organization, so any other
     * entity type throws ClassCastException.
     */
    public void setOwner (Entity entity) {
        super.setOwner(entity);
        setOrganization((Organization) entity);
    }

    /**
     * Reads the owner back from the organization holder, not from the superclass.
     */
    public Entity getOwner () {
        return getOrganization();
    }
}
