/*
 * Represents a user inside one organization. Its default legal entity and associated legal
 * entities are stored as short names and resolved lazily through
 * organization.legalEntityCollection into transient caches. Every change to those names clears the
 * matching cache. setDefault keeps the organization's UserCollection default pointer in step with
 * this user's flag.
 */
package com.galtaren.model;

import java.util.ArrayList;
import java.util.List;

public class User extends BaseModel {
	public final Organization organization;
	public final String shortName;
	private String defaultLegalEntity;
	private transient LegalEntity defaultLegalEntityObject;

	private List<String> associatedLegalEntities;
	private transient List<LegalEntity> associatedLegalEntityObjects;
	
	private boolean isDefault;

	public User(Organization organization, String shortName) {
		this.organization = organization;
		this.shortName = shortName;
		// The organization and its legalEntityCollection must be non-null. The size is only a
		// starting capacity.
		associatedLegalEntities = new ArrayList<String>(organization.legalEntityCollection.getNumberOfLegalEntities());
	}

	public LegalEntity getDefaultLegalEntity() {
		// Resolves only when no cached object exists and a name is set, so a null lookup result is
		// retried on the next call.
		if (defaultLegalEntityObject == null && null != defaultLegalEntity)
			defaultLegalEntityObject = organization.legalEntityCollection.get(defaultLegalEntity);
		return defaultLegalEntityObject;
	}

	public String getDefaultLegalEntityName() {
		return defaultLegalEntity;
	}

	public void setDefaultLegalEntity(String defaultLEName) {
		this.defaultLegalEntity = defaultLEName;
		this.defaultLegalEntityObject = null;
	}

	public boolean associateLegalEntity(String legalEntity) {
		if (!associatedLegalEntities.contains(legalEntity)) {
			associatedLegalEntities.add(legalEntity);
			// Dropping the cached object list makes the next getAssociatedLegalEntities rebuild
			// it, including this new name.
			associatedLegalEntityObjects = null;
			return true; // so that the calling module can take action
			// accordingly
		}
		return false;
	}

	public boolean disAssociateLegalEntity(String legalEntity) {
		// Returns false for a name that was never associated, so callers can tell a real change
		// from a no-op.
		if (!associatedLegalEntities.contains(legalEntity)) {
			return false;
		}
		if (associatedLegalEntities.remove(legalEntity)) {
			associatedLegalEntityObjects = null;
			return true;// so that the calling module can take action
			// accordingly
		}
		return false;
	}

	public boolean isAssociated(String legalEntity) {
		return associatedLegalEntities.contains(legalEntity);
	}

	/**
	 * returns true if some thing is associated with this user.
	 */
	public boolean isAssociated() {
		return associatedLegalEntities.size() > 0;
	}

	public List<LegalEntity> getAssociatedLegalEntities() {
		if(associatedLegalEntityObjects == null) {
			// Rebuilds in the same order as the names, one lookup per name, then reuses the list
			// until an associate or disassociate call clears it.
			associatedLegalEntityObjects = new ArrayList<LegalEntity>(associatedLegalEntities.size());
			for (String leShortName : associatedLegalEntities) {
				associatedLegalEntityObjects.add(organization.legalEntityCollection.get(leShortName));
			}
		}
		return associatedLegalEntityObjects;
	}

	public List<String> getAssociatedLegalEntityNames() {
		// Returns the live name list, so changes made through it do not clear the cached object
		// list.
		return associatedLegalEntities;
	}
	
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
		// True makes this user the collection's default, replacing any earlier one. False clears
		// the default only when this user holds it, so another user's default is left alone.
		if (isDefault) {
			this.organization.userCollection.setDefault(this);
		} else {
			if(this.equals(this.organization.userCollection.getDefault())) {
				this.organization.userCollection.setDefault(null);
			}
		}
	}
	
	public boolean isDefault() {
		return isDefault;
	}
}
