/*
 * Persistent system property whose value is kept only as a string, with a scope string compared
 * against the GLOBAL, LOCAL and GROUP constants, and lazy links to a virtual server and a metadata
 * record through value holders. The Object-typed getValue and setValue pass straight through the
 * string accessors, and a null string value or server group reads back as "". The static lookup
 * resolves a virtual server name through the reference data cache, then queries properties by
 * short name and either that server, or its server group at GROUP scope. Two event methods copy
 * the short name and value into the JVM System properties.
 */
package com.galtaren.system.property;

import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.QueryService;
import com.galtaren.system.server.VirtualServer;
import com.galtaren.system.server.VirtualServerC;

import java.util.Vector;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Implementation of the <code>Property</code> interface for system properties.
 */
public class SystemPropertyC extends PropertyC implements Property {

    /**
     * Scope codes matched against getScope(): the group branch of the lookup filters on GROUP, and
     * SystemPropertyUtilC picks the server name for LOCAL, GROUP and GLOBAL.
     */
    public static final String SCOPE_TYPE_GLOBAL = "GLOBAL";
    public static final String SCOPE_TYPE_LOCAL = "LOCAL";
    public static final String SCOPE_TYPE_GROUP = "GROUP";
    public static final String VIRTUAL_SERVER_TYPE_GLOBAL = "GLOBALVS";

    /**
     * ValueHolder wrappers around the related virtual server and metadata; accessors unwrap them
     * with getValue and a cast, and setters swap the held value while keeping the same holder
     * instance.
     */
    private ValueHolderInterface virtualServer = new ValueHolder();
    /**
     * Null is turned into "" both on write and on read, so callers see "" for an unset group.
     */
    private String serverGroup;
    private String scope;
    /**
     * May be null in the field, but getStringValue and getValue report null as "".
     */
    private String stringValue;
    private ValueHolderInterface systemPropertyMetaData = new ValueHolder();

    /**
     * Both synchronize methods ignore the event and put shortName mapped to stringValue into the
     * JVM-wide System properties. The value is never null here, but a null short name fails
     * because Properties rejects null keys.
     */
    public void synchronizeIdcMBeanProperties(DescriptorEvent descriptorEvent) {
        java.lang.System.getProperties().put(getShortName(), getStringValue());
    }

    public void synchronizeWithIdcSystemProperties(DescriptorEvent descriptorEvent) {
        java.lang.System.getProperties().put(getShortName(), getStringValue());
    }

    /**
     * @return Returns the virtualServer.
     */
    public VirtualServer getVirtualServer() {
        return (VirtualServer) virtualServer.getValue();

    }

    /**
     * @param virtualServer
     *        The virtualServer to set.
     */
    public void setVirtualServer(VirtualServer virtualServer) {
        this.virtualServer.setValue(virtualServer);
    }

    /**
     * @return Returns the scope.
     */
    public String getScope() {
        return scope;
    }

    /**
     * @param scope
     *        The scope to set.
     */
    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getServerGroup() {
        if (serverGroup == null)
            return "";
        return serverGroup;
    }

    public void setServerGroup(String serverGroup) {
        if (serverGroup == null)
            serverGroup = "";
        this.serverGroup = serverGroup;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.system.property.Property#getStringValue()
     */
    @Override
    public String getStringValue() {
        return (stringValue == null ? "" : stringValue);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galtaren.system.property.Property#setStringValue(java.lang.String)
     */
    @Override
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * @return Returns the systemPropertyMetaData.
     */
    public SystemPropertyMetaDataC getSystemPropertyMetaData() {
        return (SystemPropertyMetaDataC) systemPropertyMetaData.getValue();
    }

    /**
     * @param systemPropertyMetaData
     *        The systemPropertyMetaData to set.
     */
    public void setSystemPropertyMetaData(SystemPropertyMetaDataC systemPropertyMetaData) {
        this.systemPropertyMetaData.setValue(systemPropertyMetaData);
    }

    @Override
    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    @Override
    public Object getValue() {
        // Object view of the string value, so a missing value reads as "" rather than null.
        return getStringValue();
    }

    @Override
    public void setValue(Object value) {
        // A non-String argument throws ClassCastException here; null is stored and later read back
        // as "".
        setStringValue((String) value);
    }

    /**
     * This method gets System Properties on the basis of virtual server name and property short name.
     *
     * @param virtualServerName Name of Virtual Server
     * @param propertyShortName Property short name
     */
    public static SystemPropertyC getSystemPropertyForVirtualServer(String virtualServerName, String propertyShortName) {
        return getSystemPropertyForVirtualServer(virtualServerName, propertyShortName, false);
    }

    /**
     * This method gets System Properties on the basis of virtual server name and property short name.
     *
     * @param virtualServerName Name of Virtual Server
     * @param propertyShortName Property short name
     * @param isGroupLevelProperty Specifies whether group level lookup happens
     */
    public static SystemPropertyC getSystemPropertyForVirtualServer(String virtualServerName,
            String propertyShortName, boolean isGroupLevelProperty) {

        // The virtual server is fetched from the reference data cache by short name with status
        // 'A', and either its identity or its server group drives the query below.
        VirtualServer onVirtualServer = (VirtualServer) ReferenceDataCacheC.getInstance().getEntityByShortName(
                virtualServerName, VirtualServerC.class, null, 'A');

        ExpressionBuilder eb = new ExpressionBuilder();
        // For short name "p" with a group lookup, the filter is shortName = p AND serverGroup =
        // the server's group AND scope = GROUP. Otherwise it is shortName = p AND virtualServer =
        // that server, with no scope filter.
        Expression exp = eb.get("shortName").equal(propertyShortName).and(isGroupLevelProperty ? (eb.get(
                "serverGroup").equal(onVirtualServer.getServerGroup()).and(eb.get("scope").equal(SCOPE_TYPE_GROUP)))
                : eb.get("virtualServer").equal(onVirtualServer));

        ReadAllQuery qry = new ReadAllQuery(SystemPropertyC.class, exp);
        QueryService qryService = QueryFactory.getQueryService();

        try {
            // find runs with status 'A'. Only the first element of the result is used and the
            // query sets no ordering, so when several rows match, the order the query returns
            // decides which one wins.
            Vector vect = (Vector) qryService.find(qry, 'A');
            if (vect.size() == 0)
                return null;
            SystemPropertyC property = (SystemPropertyC) vect.get(0);
            if (property != null)
                return property;

        } catch (Exception e) {
            // A query failure is logged and becomes a null return, the same result as no match, so
            // callers cannot tell the two apart.
            LogFactory.getLog(SystemPropertyC.class).error("Exception happened property lookup ", e);
        }
        return null;
    }

}
