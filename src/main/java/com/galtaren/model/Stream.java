/*
 * Represents a named stream owned by an organization, with an index, a multicast group, a default
 * flag and an optional legal entity. The legal entity is stored by name and resolved lazily
 * against the organization's LegalEntityCollection. setDefault mirrors the default flag into the
 * organization's StreamCollection.
 */
package com.galtaren.model;

/**
 * Represents streams that are used during trading activity.
 * 
 */
public class Stream extends BaseModel {

    public final String name;
    public final Organization organization;

    private int index;

    /**
     *  Default stream this multicast is the default quoting mechanism to the configured destinations
     * if no stream is specified
     **/
    private boolean isDefault;

    private int multicastGroup;

    private String legalEntityName;

    /**
     * Transient cache for the entity resolved from legalEntityName.
     */
    private transient LegalEntity legalEntity;

    /**
     * All stream should have provider org
     */
    public Stream(Organization organization, String shortName) {
        this.name = shortName;
        this.organization = organization;
    }

    public LegalEntity getLegalEntity() {
        // Resolves the entity on the first call and caches it. If the name is not in the
        // collection, the lookup returns null and nothing is cached, so each later call tries
        // again and finds an entity added later.
        if (legalEntity == null && legalEntityName != null) {
            legalEntity = organization.legalEntityCollection.get(legalEntityName);
        }
        return legalEntity;
    }

    public String getLegalEntityName() {
        return legalEntityName;
    }

    public void setLegalEntity(String legalEntityName) {
        this.legalEntityName = legalEntityName;
        // Clearing the cache makes the next getLegalEntity call resolve the new name.
        this.legalEntity = null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMulticastGroup() {
        return multicastGroup;
    }

    public void setMulticastGroup(int multicastGroup) {
        this.multicastGroup = multicastGroup;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
        if (isDefault) {
            organization.streamCollection.setDefaultStream(this);
        } else if (this.equals(organization.streamCollection.getDefaultStream())) {
            organization.streamCollection.setDefaultStream(null);
        }
    }

    public boolean isDefault() {
        return isDefault;
    }

}
