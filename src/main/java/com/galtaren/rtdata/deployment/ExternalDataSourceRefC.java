/*
 * Binds a named external data source, looked up through DataSourceManager, to the next
 * HandlerController. connect registers this object as a listener on that source. onMessage then
 * forwards each incoming RTMessage only if its data object matches every selector. Selectors come
 * from custom fields whose key starts with "selector."; they are built once and cached until
 * resetTransients clears them. The connected flag gates message handling, so a message that
 * arrives before connect or after disconnect is logged and dropped.
 */
package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.ExternalDataSource;
import com.galtaren.rtdata.ExternalDataSourceRef;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;
import com.galtaren.rtdata.datasource.DataSourceManager;
import com.galtaren.rtdata.datasource.DataSourceNotFoundException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class ExternalDataSourceRefC
    extends DataSourceRefC
    implements ExternalDataSourceRef, RTMessageListener {

    /* The name of external DataSource */
    protected String dataSourceName;

    /* Transient Field: RuntimeEntity: Used to cache the selectors */
    protected transient Map selectors = null;
    /**
     * Set by connect and cleared by disconnect; resetTransients leaves it unchanged, and onMessage
     * drops messages while it is false.
     */
    protected transient boolean connected = false;

    /**
     * Clearing the selector cache makes the next getSelectors call rebuild it from the current
     * custom fields.
     */
    public void resetTransients() {
        super.resetTransients();

        // Reset Transients.
        this.selectors = null;
    }

    /**
     * Connect to the corresponding ExternalDataSource.
     */
    public void connect() throws Exception {
        // The guard makes repeated calls register the listener only once; if the data source
        // lookup throws, the exception propagates and the flag stays false.
        if (!this.connected) {
            ExternalDataSource ds =
                DataSourceManager.getInstance().getDataSource(this.dataSourceName);
            ds.addListener(this);
            this.connected = true;
        }
    }

    /**
     * Disconnect from the corresponding ExternalDataSource.
     */
    public void disconnect() {
        ExternalDataSource ds = null;
        // A source that cannot be found is logged and the method returns early, leaving connected
        // as it was.
        try {
            ds = DataSourceManager.getInstance().getDataSource(this.dataSourceName);
        } catch (DataSourceNotFoundException e) {
            this.getLog().error("Couldnot find ExternalDataSource: " + this.dataSourceName);
            this.getLog().error("Exception: ", e);
            return;
        }
        ds.removeListener(this);
        this.connected = false;
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Returns the Name of the ExternalDataSourceRef.
     */
    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /**
     * Set the Name of the ExternalDataSource to which this DataSourceRef refers to
     * Note: This may change FQName of the object so all referers of this object need to
     * update themselves since where it was referenced has changed.
     */
    public void setDataSourceName(String name) {
        this.dataSourceName = name;
    }

    /**
     * Get the Property Selectors for filtering messages
     */
    public Map getSelectors() {
        if (this.selectors == null) {
            this.selectors = new HashMap();
            Map cfMap = super.getCustomFields();
            Iterator cfIt = cfMap.values().iterator();
            while (cfIt.hasNext()) {
                CustomField cf = (CustomField) cfIt.next();
                // Only the prefix test is case-insensitive: "Selector.symbol" and
                // "selector.symbol" both qualify, and the remainder keeps its original case.
                if (cf.getKey().toLowerCase().startsWith("selector.")) {
                    // Strips the nine-character prefix, so a field "selector.symbol" with value
                    // "EUR" yields the selector symbol -> EUR; the value is cast to String.
                    String key = cf.getKey().substring("selector.".length());
                    String value = (String) cf.getValue();
                    if (this.getLog().isDebugEnabled()) {
                        this.getLog().debug(
                            "ExternalDataSourceRefC.getSelectors: Adding Selector: "
                                + key + ':' + value);
                    }
                    // A field later in iteration order whose stripped key repeats an earlier one
                    // replaces its value.
                    this.selectors.put(key, value);
                }
            }
        }
        return this.selectors;
    }

    /**
     * RTMessageListener method: receives the a RTMessage.
     */
    public void onMessage(RTMessage msg) {

        if (!this.connected) {
            this.log.error("ExternalDataSourceRefC.onMessage: ExternalDataSourceRefC: "
                + this.getFQName() + " is NOT connection, but received a message: threadId="
                + msg.getThreadId() + " data=" + msg.getObject());

            this.log.error("ExternalDataSourceRefC.onMessage: ExternalDataSourceRefC: "
                + this.getFQName() + " will return without processing the mssage.");

            return;
        }

        try {
            Object data = msg.getObject();

            // An empty selector map leaves matches true, so every message is forwarded.
            Iterator keys = this.getSelectors().keySet().iterator();
            boolean matches = true;
            while (keys.hasNext()) {
                String property = (String) keys.next();
                String value = (String) this.selectors.get(property);
                // The selector key is read as a bean property path of the data object through
                // PropertyUtils; a missing property throws and lands in the catch below.
                Object propertyValue = PropertyUtils.getProperty(data, property);
                // The comparison is String.equals against the property value, so a match needs a
                // String equal to the selector text; for example, an Integer property 5 does not
                // match "5".
                if (value.equals(propertyValue)) {
                    if (this.getLog().isDebugEnabled()) {
                        this.getLog().debug(
                            "ExternalDataSourceRefC.onMessage: property: "
                                + property + " has matching value: " + propertyValue);
                    }
                    continue;
                }
                matches = false;
                if (this.getLog().isDebugEnabled()) {
                    this.getLog().debug(
                        "ExternalDataSourceRefC.onMessage: property: "
                            + property + " doesnot have matching value: expected: "
                            + value + " found: " + propertyValue);
                }
                // The first mismatch ends the scan, and the remaining selectors are not checked.
                break;
            }

            if (matches) {
                // The same message object, not a copy, is passed on.
                this.getNextHandlerController().handle(msg);
            } else {
                if (this.getLog().isDebugEnabled()) {
                    this.getLog().debug(
                        "ExternalDataSourceRefC.onMessage: Dropping message: "
                            + msg.toString());
                }
            }
        } catch (Exception e) {
            // A missing property or a failure in the next controller is logged as an error
            // and the message is lost.
            this.getLog().error("ExternalDataSourceRefC.onMessage: ExternalDataSourceRefC: "
                + this.getFQName() + " failed to process message: " + e.getMessage(), e);
        }
    }
}
