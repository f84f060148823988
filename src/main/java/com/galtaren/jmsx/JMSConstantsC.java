/*
 * Holds the string keys shared by the JMS code: event names for adding, updating and deleting JNDI
 * entries and brokers, plus the field names, separator and operation names used in event and
 * property data.
 */
package com.galtaren.jmsx;

public class JMSConstantsC {

    /**
     * The two add-JNDI keys differ only by a trailing S, so any check by prefix rather than by
     * equality would match both.
     */
    public static final String ADDJNDIEvent_KEY = "ADDJNDI";
    public static final String ADDJNDISEvent_KEY = "ADDJNDIS";
    public static final String UPDATEJNDIEvent_KEY = "UPDATEJNDI";
    public static final String DELETEJNDIEvent_KEY = "DELJNDI";

    public static final String ADDBROKEREvent_KEY = "ADDBROKER";
    public static final String UPDATEBROKEREvent_KEY = "UPDATEBROKER";
    public static final String DELETEBROKEREvent_KEY = "DELBROKER";


    public static final String EVENT_KEY = "event";
    public static final String OPERATION_KEY = "operation";
    public static final String OBJECTGUID = "guid";
    public static final String COLLECTION_KEY = "col";
    /**
     * The separator is a fixed multi-character text, so a value containing it would be split at
     * that point.
     */
    public static final String SEPERATOR = "XX@@@@XX";

    public static final String SYSTEM_PROP_DELETED_KEY = "SystemPropertyDeleted";
    public static final String SYSTEM_PROP_ADD_OPERATION = "SYSTEM_PROP_ADD";
    public static final String SYSTEM_PROP_MODIFY_OPERATION = "SYSTEM_PROP_MODIFY";

    public static final String SHORT_NAME_KEY = "shortName";
    public static final String VALUE_KEY = "values";
    public static final String SCOPE_KEY = "scope";
    public static final String SERVER_NAMES_KEY = "serverNames";
}
