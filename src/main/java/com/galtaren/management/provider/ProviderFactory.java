/*
 * Supplies provider management objects through one ProviderFactory, created in the static
 * initializer and returned by instance(). Static methods create provider objects and collections,
 * report the concrete object class, and build placeholder identifiers that use the name "ANY_NAME"
 * with the type "PROVIDER" or "PROVIDER_COLLECTION".
 */
package com.galtaren.management.provider;

import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectCustomField;
import com.galtaren.management.ManagementObjectCustomFieldC;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

public class ProviderFactory extends ManagementObjectFactory {
    protected static ProviderFactory instance;
    
    static {
        instance = new ProviderFactory();
    }
    
    public static ProviderFactory instance() {return instance;}
    
    public static ProviderManagementObject newProviderManagementObject(String name) {return new ProviderManagementObjectC(name);}
    public static ProviderManagementObjectCollectionC newProviderManagementObjectCollection() {return new ProviderManagementObjectCollectionC();}
    
    public static Class getManagementObjectClass() {
        return ProviderManagementObjectC.class;
    }

    public static ObjectIdentifier anonymousObjectIdentifier() {
        return new ObjectIdentifier("ANY_NAME", "PROVIDER");
    }
    
    public static ObjectIdentifier anonymousProviderCollectionObjectIdentifier() {
        return new ObjectIdentifier("ANY_NAME", "PROVIDER_COLLECTION");
    }

    /**
     * Links the new custom field to the given object through that object's GUID, together with the
     * type and value strings.
     */
    public ManagementObjectCustomField newCustomField(ManagementObject mo, String type, String value) {
    	return new ManagementObjectCustomFieldC(mo.getGUID(), type, value);
    }

    }
