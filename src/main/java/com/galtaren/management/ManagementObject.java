/*
 * Contract for a serializable monitored object: identity through ObjectIdentifier and descriptor,
 * monitoring time in both IdcDateTime and Date forms, named string custom fields kept in a raw
 * HashMap, server and GUID tags, and a string round trip through serialize and deserialize. The
 * char constants are separator and bracket characters shared by all implementers.
 */
package com.galtaren.management;

import com.galtaren.time.IdcDateTime;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public interface ManagementObject extends Serializable
{
    /**
     * PIPE holds '&', not '|'; code using the name gets the ampersand.
     */
    char PIPE = '&';

    char OPEN_CURLY_BRACE = '{';
    char CLOSE_CURLY_BRACE = '}';
    char TILDE = '~';
    char COMMA = ',';

    char OBJ_SEPARATOR = '^';
    char COLL_SEPARATOR = '$';
    char OPEN_BRACE = '[';
    char CLOSE_BRACE = ']';
    char APOS = '`';

    ManagementObjectFactory getObjectFactory();

    ObjectIdentifier anonymousObjectIdentifier();

    ManagementObjectDescriptor getObjectDescriptor();

    ObjectIdentifier getObjectIdentifier();

    String getDomainName();

    String getName();

    IdcDateTime getMonitorDate();

    void setMonitorDate(IdcDateTime monitorDate);

    Date getMonitorsDate();

    void setMonitorsDate(Date monitorsDate);

    String setCustomFieldValue(String name, String value);

    ManagementObjectCustomField setCustomField(ManagementObjectCustomField field);

    String getCustomFieldValue(String name);

    ManagementObjectCustomField getCustomField(String name);

    HashMap getCustomFields();

    void setCustomFields(HashMap customFields);

    String getServer();

    void setServer(String server);

    String getGUID();

    void setGUID(String guid);

    String getVirtualServerName();

    void setVirtualServerName(String virtualServerName);

    String serialize();

    String deserialize(String s);

    boolean isWarmup();

    void setWarmup(boolean warmup);

    void reInit();

    void setName(String name);

    void reset();

}
