/*
 * Base for delegates created by a custom data handler. It keeps the parent DataHandler through a
 * WeakReference, along with a name, a map of CustomField objects and a cached fully qualified
 * name. The FQName and HandlerController are both derived from the parent, and the FQName stays
 * cached until initialize clears it. start and stop do nothing, for subclasses to override.
 */
package com.galtaren.rtdata.handler;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.DataHandler;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataEntityCustomFieldC;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class DataHandlerDelegateC implements DataHandlerDelegate {
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Null until setParentHandler or the DataHandler constructor sets it, and getParentHandler
     * needs it set; the weak reference does not keep the parent alive.
     */
    protected transient WeakReference customDataHandler = null;

    protected transient String name = null;

    /** Transient field: RuntimeEntity: List of Custom fields for this object. */
    protected transient Map customFields = new HashMap();

    /** Transient field: RuntimeEntity: Fully qualified name. */
    protected transient String fqName = null;

    public DataHandlerDelegateC() {
    }
    
    public void initialize() {
		// Only the FQName cache is cleared, so the next getFQName rebuilds it from the current
		// parent and name.
		this.fqName = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Log getLog() {
        return log;
    }

    public DataHandlerDelegateC(DataHandler dataHandler) {
        this.customDataHandler = new WeakReference(dataHandler);
    }

    public DataHandler getParentHandler() {
    	DataHandler p = (DataHandler)this.customDataHandler.get();
    	if (p == null) {
			// Uses the cached FQName if any, else the plain name, since getFQName calls back here.
			this.log.warn((this.fqName != null ? this.fqName : this.getName()) + ": DataHandlerDelegateC.getParentHandler: "+
				"Parent is NULL.");
    	}
        return p;
    }

    public void setParentHandler(DataHandler parent) {
        this.customDataHandler = new WeakReference(parent);
    }

    /** Utility for getting the DataHandlerC's HandlerController
     */
    public HandlerController getHandlerController() {
        DataHandler parent = this.getParentHandler();
        if (parent != null) {
            return parent.getHandlerController();
        }
        return null;
    }

    /**
     * With a parent whose FQName is "P" and name "N", the result is "P.N"; without a parent it is
     * just the name, and either result stays cached until initialize.
     */
    public String getFQName() {
        if (this.fqName == null) {
            DataHandler parent = this.getParentHandler();
            if (parent != null) {
                fqName = parent.getFQName() + '.' + this.getName();
            } else {
                fqName = getName();
            }
        }
        return fqName;
    }

    /**
     * @see com.galtaren.persistence.CustomFieldContainer#getCustomFields()
     */
    public Map getCustomFields() {
        return this.customFields;
    }
    /**
     * @see com.galtaren.persistence.CustomFieldContainer#setCustomFields(Map)
     */
    public void setCustomFields(Map aMap) throws IllegalArgumentException {
        // Stores the given map itself, not a copy, so later setCustomField and putCustomField
        // calls write into the caller's map.
        this.customFields = aMap;
    }
    /**
     * @see com.galtaren.persistence.CustomFieldContainer#setCustomField(String, CustomField)
     */
    public void setCustomField(String key, CustomField cf) {
        this.customFields.put(key, cf);
    }
    /**
     * @see com.galtaren.persistence.CustomFieldContainer#getCustomFieldValue(String)
     */
    public Object getCustomFieldValue(String key) {
        // The key must be present: an absent key gives a null entry, and getValue then throws.
        CustomField cf = (CustomField) this.customFields.get(key);
        return cf.getValue();
    }
    /**
     * @see com.galtaren.persistence.CustomFieldContainer#putCustomField(String, Object)
     */
    public void putCustomField(String key, Object value) {
        // Wraps a raw value in a CustomField so it fits the map's value type.
        CustomField cf = new RTDataEntityCustomFieldC(key, value);
        this.setCustomField(key, cf);
    }

    /* (non-Javadoc)
     * @see com.galtaren.rtdata.handler.DataHandlerDelegate#start()
     */
    public void start() {
    }

    /* (non-Javadoc)
     * @see com.galtaren.rtdata.handler.DataHandlerDelegate#stop()
     */
    public void stop() {
    }

}
