/*
 * Named group of organizations, stored as an ArrayList inside an EclipseLink value holder. The
 * list is exposed through an OwnedEntityCollectionC wrapper that is built lazily and owned by this
 * group. The wrapper is transient: resetTransients drops it, and the next getOrganizations call
 * rebuilds it. The owner holder is updated only when the owner is an Organization.
 */
package com.galtaren.user;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OrganizationGroupC extends NamedEntityC implements OrganizationGroup {

    private ValueHolderInterface organizations = new ValueHolder(new ArrayList());
    private ValueHolderInterface ownerOrganization = new ValueHolder();

    private transient OwnedEntityCollectionC oOrganizations;

    public void resetTransients() {
        super.resetTransients();
        oOrganizations = null;
    }

    public Collection getOrganizations () {
        if (oOrganizations == null) {
            oOrganizations = new OwnedEntityCollectionC(this, (ArrayList) organizations.getValue(), false);
        }
        return oOrganizations;
    }

    public void setOrganizations (Collection newOrganizations) {
        // Clears and refills through the wrapper, so passing null simply empties the group.
        getOrganizations().clear();
        if (newOrganizations != null) {
            getOrganizations().addAll(newOrganizations);
        }
    }

    public void setOwner (Entity entity) {
        super.setOwner(entity);
        if (entity instanceof Organization) { 
            ownerOrganization.setValue(entity);
        }
    }

    public Entity getOwner () {
        return (Entity)ownerOrganization.getValue();
    }
}
