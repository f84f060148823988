/*
 * Decides a per-entity boolean switch from configuration properties that share a prefix. init
 * loads the properties from the IdcMBean, strips the prefix, and keeps only keys that name an
 * existing organization ("ORG") or legal entity ("ORG.LE") in ReferenceDataCacheC. Each kept key
 * is stored with its parsed boolean value, and invalid keys are logged. isEnabled resolves a legal
 * entity by checking its own key, then its organization's key, then the same lookup for the sales
 * dealer legal entity, and finally the default value. init must run before isEnabled is called
 * with a non-null legal entity, because names is null until then.
 */
package com.galtaren.system.configuration;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class OrgLEPropertyHelper {
    private String propertyPrefix;
    private IdcMBean idcMBean;
    private boolean defaultValue;
    /**
     * Maps entity keys, after the prefix has been removed, to their configured values; it is
     * filled by initMap.
     */
    private Map<String, Boolean> names;
    protected static Log log = LogFactory.getLog(OrgLEPropertyHelper.class);
    
    
    public OrgLEPropertyHelper(IdcMBean idcMBean, String propertyPrefix, boolean defaultValue) {
        this.idcMBean = idcMBean;
        this.propertyPrefix = propertyPrefix;
        this.defaultValue = defaultValue;
    }

    public void init() {
        initMap();
    }

    public void init(boolean defaultValue) {
        this.defaultValue = defaultValue;
        init();
    }
    
    private void initMap() {
        // The map is created on the first load and cleared on reloads, so each init reflects only
        // the current properties.
        names = (names == null) ? new HashMap<String, Boolean>() : names;
        names.clear();
        Properties properties = idcMBean.getPropertiesWithPrefix(propertyPrefix);
        for (Object key : properties.keySet()) {
            String name = (String) key;
            // Strips the prefix from the key. For example, with prefix "p." the key "p.ORG1.LE1"
            // becomes "ORG1.LE1".
            String entityName = name.substring(propertyPrefix.length());
            if (validateOrganization(entityName) || (validateLegalEntity(entityName))) {
                String value = (String) properties.get(name);
                // Boolean.parseBoolean ignores case, so "TRUE" gives true, while "yes" or a null
                // value gives false.
                names.put(entityName, (value != null) && (Boolean.parseBoolean(value)) ? true : false);
            } else {
                log.error("OLPH.init : " + idcMBean.getMBeanName() + " : invalid property " + name);
            }
        }
    }

    private boolean validateLegalEntity(String entityName) {
        if(entityName.contains(".")) {
            String[] values = entityName.split("\\.");
            // Only exactly two dot-separated parts count, so "A.B.C" fails. The legal entity is
            // looked up by short name within the organization's namespace.
            if(values.length == 2) {
                String orgName = values[0];
                String LEName = values[1];
                Organization organization = ReferenceDataCacheC.getInstance().getOrganization(orgName);
                LegalEntity legalEntity = (organization != null) ? (LegalEntity) ReferenceDataCacheC.getInstance().getEntityByShortName(LEName, LegalEntityC.class, organization.getNamespace(), null) : null;
                return (organization != null && legalEntity != null);
            } 
        }
        return false;
    }
    
    private boolean validateOrganization(String entityName) {
        if(!entityName.contains(".")) {
            // Keys containing a dot are left to validateLegalEntity.
            return (ReferenceDataCacheC.getInstance().getOrganization(entityName) != null) ? true : false;
        } else {
            return false;
        }
    }
    
    public boolean isEnabled(LegalEntity legalEntity, LegalEntity salesDealerLegalEntity) {
        if(legalEntity == null) 
            return defaultValue;
        String LEKey = legalEntity.getOrganization().getShortName() + "." + legalEntity.getShortName();
        Boolean LEPropertyValue = names.get(LEKey);
        // A missing legal entity key falls back to the organization key and then to the sales
        // dealer. The sales dealer step calls back here with a null dealer, so the recursion ends
        // after at most one extra entity before reaching the default.
        return (LEPropertyValue != null) ? LEPropertyValue.booleanValue() : isEnabled(legalEntity.getOrganization(), salesDealerLegalEntity);
    }

    private boolean isEnabled(Organization organization, LegalEntity salesDealerLegalEntity) {
        Boolean OrgPropertyValue = names.get(organization.getShortName());
        return (OrgPropertyValue != null) ? OrgPropertyValue.booleanValue() : isSalesDealerEnabled(salesDealerLegalEntity);
    }

    private boolean isSalesDealerEnabled(LegalEntity salesDealerLegalEntity) {
        return isEnabled(salesDealerLegalEntity, null);
    }
}
