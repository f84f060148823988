/*
 * Names a legal entity within a model Organization by short name. setDefault keeps the entity's
 * own flag and its organization's LegalEntityCollection default in step.
 */
package com.galtaren.model;

public class LegalEntity extends BaseModel {

    public final Organization organization;
    
    public final String shortName;

    private boolean isDefault;
    
    public LegalEntity(Organization organization, String shortName) {
        this.organization = organization;
        this.shortName = shortName;
    }

    public Organization getOrganization() {
        return organization;
    }
    
    /**
     * Passing true makes this entity the collection's default; passing false clears that default
     * only if it currently equals this entity, so unsetting a non-default entity leaves the
     * default in place.
     */
    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        if (isDefault) {
            organization.legalEntityCollection.setDefault(this);
        } else if (this.equals(organization.legalEntityCollection.getDefault())) {
            organization.legalEntityCollection.setDefault(null);
        }
    }

    public boolean isDefault() {
        return isDefault;
    }
}
