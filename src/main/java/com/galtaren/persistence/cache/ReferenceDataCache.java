/*
 * Contract for an expirable reference data cache. It covers organizations and currencies looked up
 * by integer index, each with a maximum index. It also covers loading by class or by single
 * entity, updating an entity, and finding entities by GUID, object ID, or short name within a
 * namespace.
 */
package com.galtaren.persistence.cache;

import com.galtaren.cache.ExpirableCache;
import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.Namespace;
import com.galtaren.user.Organization;

public interface ReferenceDataCache extends ExpirableCache {

    public  Organization getOrganization(int index);
    
    public  Currency getCurrency(int index);

    public void loadReferenceData(Class aClass);

    public void loadReferenceDataEntity(Entity entity);

    public void updateReferenceData(Entity entity);

    public Entity getEntityByGuid(String guid, Class aClass);

    public Entity getEntityByObjectId(long objectId, Class aClass);

    public Entity getEntityByShortName(String shortName, Class aClass, Namespace namespace, Character separator);
    
    public int getCurrencyMaxIndex();
    
    public int getOrganizationMaxIndex();

}
