/*
 * Creates trade management objects and their custom fields through one shared factory instance.
 * The static methods build TradeManagementObjectC directly, and newCustomField links a field to
 * its trade by the trade's GUID.
 */
package com.galtaren.management.trade;

import com.galtaren.management.ManagementObject;
import com.galtaren.management.ManagementObjectCustomField;
import com.galtaren.management.ManagementObjectFactory;
import com.galtaren.management.ObjectIdentifier;

public class TradeFactory extends ManagementObjectFactory{

    
    protected static TradeFactory instance = new TradeFactory();
    
    public static TradeFactory instance() {
        return instance;
    }
    
    public static TradeManagementObject newTradeManagementObject(String name) {
        return new TradeManagementObjectC(name);
    }
    
    public static Class getManagementObjectClass() {
        return TradeManagementObjectC.class;
    }
    
    public static ObjectIdentifier anonymousObjectIdentifier() {
        // Returns a new identifier on each call with the fixed name "ANY_NAME" and type "TRADE".
        return new ObjectIdentifier("ANY_NAME", "TRADE");
    }
    
    @Override
    public ManagementObjectCustomField newCustomField(ManagementObject mo, String key, String value) {
        // The cast requires mo to be a TradeManagementObject; any other type throws
        // ClassCastException.
        return new TradeManagementObjectCustomFieldC(((TradeManagementObject)mo).getGUID(),key, value);
    }


}
