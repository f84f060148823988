/*
 * Holds a string key paired with an EntityReference through plain getters and setters, and offers
 * two more getters that, based on the reference's reference-only flag, expose either the reference
 * itself or its entity.
 */
package com.galtaren.message;

import com.galtaren.persistence.Entity;

public class MappedEntityReference {

  private String key;
  private EntityReference entityReference;

  public MappedEntityReference() {
  }

  public MappedEntityReference(String key, EntityReference ref) {
    this.key = key;
    entityReference = ref;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public EntityReference getEntityReference() {
    return entityReference;
  }

  public void setEntityReference(EntityReference ref) {
    entityReference = ref;
  }

  /**
   * Returns the reference only when it is reference-only, otherwise null; a reference must be set
   * first or this throws NullPointerException.
   */
  public EntityReference getSerializedEntityReference() {
    if (getEntityReference().isReferenceOnly()) {
    	return getEntityReference();
    }
    return null;
  }

  /**
   * In EntityReferenceC this yields null for a reference-only reference, the case where
   * getSerializedEntityReference() returns non-null.
   */
  public Entity getSerializableEntity() {
    return getEntityReference().getSerializableEntity();
  }

}
