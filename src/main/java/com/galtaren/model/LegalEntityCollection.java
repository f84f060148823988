/*
 * Indexes one organization's legal entities by short name in a HashMap and tracks a separate
 * default entity, which LegalEntity.setDefault updates.
 */
package com.galtaren.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LegalEntityCollection extends BaseModel {

    public final Organization organization;
    
    private Map<String, LegalEntity> legalEntityMap;
    
    // can be null
    private LegalEntity defaultLegalEntity;
    
    public LegalEntityCollection(Organization organization) {
        this.organization = organization;
        legalEntityMap = new HashMap<String, LegalEntity>();
    }
    
    public void add(LegalEntity legalEntity) {
        // Entities owned by a different organization are dropped without error; an entity whose
        // short name is already present replaces the earlier one.
        if (!organization.equals(legalEntity.organization)) {
            return;
        }
        
        legalEntityMap.put(legalEntity.shortName, legalEntity);
    }
    
    public void remove(LegalEntity legalEntity) {
        // Removal goes by short name, so whatever entity is stored under that name is removed,
        // even if it is a different object.
        legalEntityMap.remove(legalEntity.shortName);
    }
    
    public LegalEntity getDefault() {
        return defaultLegalEntity;
    }
    
    /**
     * Sets default legal entity. # of default elements is not checked.
     */
    public void setDefault(LegalEntity defaultLegalEntity) {
        this.defaultLegalEntity = defaultLegalEntity;
    }
    
    public Collection<LegalEntity> getAll() {
        // Returns the HashMap's live values view, so later adds and removes show through it and
        // its order is not defined.
        return legalEntityMap.values();
    }
    
    public int getNumberOfLegalEntities() {
        return legalEntityMap.size();
    }
    
    public LegalEntity get(String legalEntityName) {
        return legalEntityMap.get(legalEntityName);
    }
}
