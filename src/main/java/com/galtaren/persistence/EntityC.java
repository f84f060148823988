package com.galtaren.persistence;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.facade.EntityFacade;
import com.galtaren.facade.FacadeFactory;
import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.EntityReferenceC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.ServiceFactory;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.GUIDFactory;
import com.galtaren.workflow.NamedWorkflowState;
import com.galtaren.workflow.WorkflowFactory;
import com.galtaren.workflow.WorkflowStateMap;

import java.io.Serializable;
import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This class provides a base implementation for the <code>Entity</code> interface
 * including a working OID implementation, equality and clone methods.
 */
public class EntityC implements Entity, Cloneable, Serializable {

    // Constants
    private static final String LAST_MODIFIED_BY_KEY = "LAST_MODIFIED_BY";

    private Long version = new Long(0);

    private String guid = null;

    // The objectID acts as the primary key; it is 0 while no id has been assigned
    @FieldSerializer(shortName = "fxid", serializeUsing = NumberSerializer.class, views = AllViews.class)
    private long objectID = 0;

    // status is used to track active / passive flags
    private char status = 'A';

    private java.sql.Timestamp statusLastDateTimeModified;

    private Namespace namespace = null;

    private ValueHolderInterface externalSystemIds;

    protected String displayKey = null;

    private ValueHolderInterface workflowStateMap;

    protected java.sql.Timestamp createdDateTime;

    private java.sql.Timestamp modifiedDateTime;

    /**
     * Holder for the user who last modified this entity
     */
    private ValueHolderInterface lastModifiedBy;

    private ValueHolderInterface customFields;

    // the following fields are transient

    private transient Map<String, EntityFacade> facades;

    // Owned wrappers around the custom fields and external system ids
    private transient OwnedEntityMapC oCustomFields = null;

    private transient OwnedEntityCollectionC oExternalSystemIds = null;

    // cached string form of the object id
    private transient String s_objectId;

    private transient Map<String, Object> propertyMap;

    private transient Map<String, Object> stickyPropertyMap;

    protected Log log = LogFactory.getLog(getClass());

    protected static Log slog = LogFactory.getLog("com.galtaren.persistence.EntityC");

    protected static Map<Class, String> modifiedDateTable = new ConcurrentHashMap<Class, String>();

    protected static Map<Class, String> modifiedByTable = new ConcurrentHashMap<Class, String>();

    /**
     * Constructor for Entity
     */
    public EntityC() {
        // Creation and modification times start equal; modified moves on through update or the
        // update event.
        createdDateTime = new Timestamp(System.currentTimeMillis());
        modifiedDateTime = createdDateTime;
    }

    /**
     * Resets transient variables, e.g. after a merge or refresh, or when the
     * entity needs cache clearing
     */
    public void resetTransients() {
        resetFacadeTransients();
        oCustomFields = null;
        oExternalSystemIds = null;
        s_objectId = null;
        // Sticky properties survive this reset; only ordinary properties and cached wrappers are
        // dropped.
        if (propertyMap != null) {
            propertyMap.clear();
        }
    }

    /**
     * Returns the OID of this entity
     *
     * @return the OID of the entity
     */
    @Override
    public long getObjectID() {
        return objectID;
    }

    /**
     * Returns the OID of this entity.
     *
     * @return the OID of the entity
     */
    @Override
    public long getObjectId() {
        return getObjectID();
    }

    /**
     * Return the global unique ID of this entity.
     *
     * @return the GUID.
     */
    @Override
    public String getGUID() {
        // The GUID is generated lazily on first read and then kept; it is not synchronized, so
        // concurrent first reads may see different values.
        if (guid == null) {
            guid = GUIDFactory.nextGUID();
        }
        return guid;
    }

    /**
     * Set the GUID for this entity.
     *
     * @param aGUID - the GUID to assign.
     */
    @Override
    public void setGUID(String aGUID) {
        guid = aGUID;
    }

    /**
     * Resets the GUID for this entity to a newly generated one.
     */
    @Override
    public void resetGUID() {
        guid = GUIDFactory.nextGUID();
    }

    /**
     * Returns the encrypted OID of this entity
     *
     * @return the encrypted OID of the entity as a String, or null if the
     * encryption fails
     */
    @Override
    public String getEncryptedObjectID() {
        return encryptId(getObjectID());
    }

    /**
     * Returns the encrypted OID of this entity.
     *
     * @return the encrypted OID of the entity as a String, or null if the
     * encryption fails
     */
    @Override
    public String getEncryptedObjectId() {
        return getEncryptedObjectID();
    }

    /**
     * Sets the OID for the entity instance
     *
     * @param id the OID for this entity
     */
    @Override
    public void setObjectID(long id) {
        objectID = id;
    }

    /**
     * Sets the OID for the entity instance
     *
     * @param id the OID for this entity
     */
    @Override
    public void setObjectId(long id) {
        setObjectID(id);
    }

    /**
     * Returns the status for this entity, which may be either customized or any
     * of the pre definned entities:<br> 'A' - active<br> 'P' - passive<br>
     *
     * @return a char indicating active or passive status
     */
    @Override
    public char getStatus() {
        return status;
    }

    /**
     * Sets the current status of this entity
     *
     * @param aStatus a char indicating status
     */
    @Override
    public void setStatus(char aStatus) {
        status = aStatus;
        // Every status change, even to the same value, stamps the status change time.
        statusLastDateTimeModified = new java.sql.Timestamp(new Date().getTime());
    }

    /**
     * Returns true if the entity's state is set to the default active state 'A'
     *
     * @return true if this entity's state is active
     */
    @Override
    public boolean isActive() {
        return status == 'A';
    }

    /**
     * Convenience method to change the active state of this entity. Note, the
     * state changes to ACTIVE only if true is passed, to PASSIVE only if false
     * is passed.
     *
     * @param isNowActive a boolean value. true if the entity state should be
     *                    active.
     */
    @Override
    public void setActive(boolean isNowActive) {
        setStatus(isNowActive ? 'A' : 'P');
    }

    /**
     * Returns true if the entity's state is set to the default passive state
     * 'P'
     *
     * @return true if this entity's state is passive
     */
    @Override
    public boolean isPassive() {
        return status == 'P';
    }

    /**
     * The timestamp when the status element was last modified.
     *
     * @return a date datatype gen. while the status change
     */
    @Override
    public Date getStatusLastDateModified() {
        return this.statusLastDateTimeModified;
    }

    /**
     * Method used to set date when status ie 'active' / 'passive' is modified.
     *
     * @param statusLastDateModified
     */
    public void setStatusLastDateModified(Date statusLastDateModified) {
        // Null input throws a NullPointerException; the value is copied so later changes to the
        // argument do not leak in.
        this.statusLastDateTimeModified = new Timestamp(statusLastDateModified.getTime());
    }

    @Override
    public IdcDateTime getStatusLastDateTimeModified() {
        if (statusLastDateTimeModified == null) {
            return null;
        }
        return DateTimeFactory.newDateTime(statusLastDateTimeModified);
    }

    public void setStatusLastDateTimeModified(IdcDateTime aDateTime) {
        statusLastDateTimeModified = new java.sql.Timestamp(aDateTime.asJdkDate().getTime());
    }

    @Override
    public boolean isSameAs(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null) {
            return false;
        }
        try {
            Entity ent = (Entity) anObject;
            // Entities of different classes are never the same even with equal ids; a non-zero id
            // alone decides identity for the same class.
            if ((objectID != ent.getObjectID()) || !getClass().equals(anObject.getClass())) {
                return false;
            } else {
                if (objectID != 0) {
                    return true;
                } else {
                    // Two unsaved entities (id 0) fall back to equals, so distinct new instances
                    // differ unless equals says otherwise.
                    return equals(ent);
                }
            }
        } catch (ClassCastException cce) {
            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(200).append("EntityC.isSameAs.DEBUG : Class cast exception. this=").append(this).append(",anObject=")
                        .append(anObject).toString());
            }
            return false;
        }
    }

    @Override
    public Namespace getNamespace() {
        return namespace;
    }

    @Override
    public void setNamespace(Namespace aNamespace) {
        namespace = aNamespace;
    }

    // -------------------------------------------------------
    public void setCreatedDateTime(java.sql.Timestamp createdDateTime) {
        // must copy values, this is a void and return non-immutable type
        this.createdDateTime = new java.sql.Timestamp(createdDateTime.getTime());
    }

    // -------------------------------------------------------
    @Override
    public EntityKey getEntityKey() {
        return (EntityKey) getPrimaryKey();
    }

    public Object getPrimaryKey() {
        return new EntityKeyC(objectID, getClass());
    }

    @Override
    public void addExternalSystemId(ExternalSystemId anExternalSystemId) {
        if (anExternalSystemId == null) {
            return;
        }
        // Ids are unique per external system short name, compared case-insensitively; adding a
        // second id for a system already present is silently ignored and its owner is not set.
        ExternalSystemId exid = findByName(getExternalSystemIds(), anExternalSystemId.getExternalSystem().getShortName());
        if (exid == null) {
            anExternalSystemId.setOwner(this);
            getExternalSystemIds().add(anExternalSystemId);
        }
    }

    @Override
    public void addExternalSystemId(ExternalSystem system, String id) {
        ExternalSystemId esid = newExternalSystemId();
        esid.setExternalSystem(system);
        esid.setSystemId(id);
        addExternalSystemId(esid);
    }

    @Override
    public void clearExternalSystemIds() {
        getExternalSystemIds().clear();
    }

    @Override
    public ExternalSystemId newExternalSystemId() {
        // subclasses with external id feature should override this method
        // in get their custom external system id instance
        throw new UnsupportedOperationException("External System Id for class " + getClass().getName());
    }

    @Override
    public Collection getExternalSystemIds() {
        // Creates a hook without invoking the getter hence returns the original
        // implementation
        if (oExternalSystemIds == null) {
            if (externalSystemIds == null) {
                externalSystemIds = new ValueHolder(new ArrayList());
            }
            // The owned wrapper is built once over the holder's list and cached; resetTransients
            // drops it so the next call rewraps the current holder value.
            oExternalSystemIds = new OwnedEntityCollectionC(this, (Collection) externalSystemIds.getValue(), false);
        }
        return oExternalSystemIds;
    }

    @Override
    public ExternalSystemId getExternalSystemId(String aShortName) {
        Iterator it = getExternalSystemIds().iterator();
        while (it.hasNext()) {
            ExternalSystemId ne = (ExternalSystemId) it.next();
            ExternalSystem sys = ne.getExternalSystem();
            if ((sys != null) && sys.getShortName().equalsIgnoreCase(aShortName)) {
                return ne;
            }
        }
        return null;
    }

    @Override
    public void removeExternalSystemId(ExternalSystemId anExternalSystemId) throws IllegalArgumentException {
        if (anExternalSystemId == null) {
            return;
        }
        // Removal goes by system short name, so the instance removed may differ from the one
        // passed; an unknown system throws.
        ExternalSystemId exid = findByName(getExternalSystemIds(), anExternalSystemId.getExternalSystem().getShortName());
        if (exid == null) {
            throw new IdcIllegalArgumentException("remove External System");
        }
        getExternalSystemIds().remove(exid);
    }

    @Override
    public void setExternalSystemId(String name, ExternalSystemId extSysId) {
        // The old id is looked up under the given name, but the new one is added under its own
        // system's short name.
        ExternalSystemId oldExtSysId = getExternalSystemId(name);
        if (oldExtSysId != null) {
            removeExternalSystemId(oldExtSysId);
        }
        if (extSysId != null) {
            addExternalSystemId(extSysId);
        }
    }

    @Override
    public void setExternalSystemIds(Collection newExternalSystemIds) {
        // copy the new ids first, then clear current list
        Collection newIds = (newExternalSystemIds != null) ? new ArrayList(newExternalSystemIds) : null;
        getExternalSystemIds().clear();
        if (newIds != null) {
            Iterator it = newIds.iterator();
            while (it.hasNext()) {
                ExternalSystemId esid = (ExternalSystemId) it.next();
                esid.setOwner(this);
                getExternalSystemIds().add(esid);
            }
        }
    }

    /**
     * Finds the external system id record for a given external system shortname
     *
     * @param exIds list of external system ids that one would can search through
     * @param aName external system short name
     * @return the external system id record
     */
    private static ExternalSystemId findByName(Collection exIds, String aName) {
        Iterator it = exIds.iterator();
        while (it.hasNext()) {
            ExternalSystemId exid = (ExternalSystemId) it.next();
            if (exid.getExternalSystem().getShortName().equalsIgnoreCase(aName)) {
                return exid;
            }
        }
        return null;
    }

    /**
     * Returns <code>true</code> if this entity supports the custom field
     * feature. By default this feature is not supported in <code>Entity</code>.
     *
     * @return <code>true</code> if this entity supports the custom field feature
     */
    protected boolean supportsCustomFieldFeature() {
        return false;
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        // subclasses with custom field feature should override this method in
        // get their own custom field instance
        throw new UnsupportedOperationException("Custom Field Feature for class " + getClass().getName());
    }

    /**
     * Asserts the underlying entity is CustomFieldCollaboration enabled.
     */
    private void assertCustomFieldFeature() {
        if (!supportsCustomFieldFeature()) {
            throw new UnsupportedOperationException("Custom Field Feature for class " + getClass().getName());
        }
    }

    @Override
    public Map getCustomFields() {

        if (oCustomFields == null) {
            if (customFields == null) {
                customFields = new ValueHolder(new HashMap());
            }
            // The cast requires the holder's value to be a HashMap; a holder loaded with another
            // map type fails here.
            oCustomFields = new OwnedEntityMapC(this, (HashMap) customFields.getValue(), false);
        }
        return oCustomFields;
    }

    @Override
    public void setCustomFields(Map aMap) throws IllegalArgumentException {

        // Only null is rejected; the message text is reached only for null. Values must be
        // CustomField instances and are re-keyed by their own key, not the map key.
        if (aMap == null) {
            throw new IllegalArgumentException("custom field map must be of type HashMap, but a " + (aMap != null ? aMap.getClass() : aMap) + " was passed");
        }
        getCustomFields().clear();
        // Values are copied first so that passing this entity's own custom field map still works
        // after it is cleared.
        Iterator entries = new ArrayList(aMap.values()).iterator();
        while (entries.hasNext()) {
            CustomField cf = (CustomField) entries.next();
            cf.setOwner(this);
            getCustomFields().put(cf.getKey(), cf);
        }
        update();
    }

    @Override
    public void putCustomField(String aKey, Object aValue) throws IllegalArgumentException, UnsupportedOperationException {
        assertCustomFieldFeature();

        // An existing field keeps its identity and only its value changes; a new one is created
        // through newCustomField, which throws unless a subclass overrides it.
        CustomField aField = (CustomField) getCustomFields().get(aKey);
        if (aField == null) {
            aField = newCustomField(aKey, aValue);
            aField.setOwner(this);
            getCustomFields().put(aKey, aField);
        } else {
            aField.setValue(aValue);
        }
        update();
    }

    @Override
    public void putCustomField(String aKey, int aValue) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        putCustomField(aKey, new Integer(aValue));
    }

    @Override
    public void putCustomField(String aKey, long aValue) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        putCustomField(aKey, new Long(aValue));
    }

    @Override
    public void putCustomField(String aKey, double aValue) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        putCustomField(aKey, new Double(aValue));
    }

    @Override
    public void putCustomField(String aKey, boolean aValue) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        if (aValue) {
            putCustomField(aKey, Boolean.TRUE);
        } else {
            putCustomField(aKey, Boolean.FALSE);
        }
    }

    @Override
    public void putCustomField(String aKey, char aValue) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        putCustomField(aKey, new Character(aValue));
    }

    @Override
    public CustomField getCustomField(String aKey) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        return (CustomField) getCustomFields().get(aKey);
    }

    @Override
    public Object getCustomFieldValue(String aKey) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        CustomField aField = getCustomField(aKey);
        if (aField == null) {
            return null;
        }
        return aField.getValue();
    }

    @Override
    public boolean containsCustomFieldKey(String aKey) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        return getCustomFields().containsKey(aKey);
    }

    @Override
    public Set customFieldKeySet() throws UnsupportedOperationException {

        assertCustomFieldFeature();
        return getCustomFields().keySet();
    }

    @Override
    public Collection customFieldValues() throws UnsupportedOperationException {

        assertCustomFieldFeature();
        return getCustomFields().values();
    }

    @Override
    public CustomField removeCustomField(String aKey) throws UnsupportedOperationException {

        assertCustomFieldFeature();
        // The modified time is bumped even when the key is absent.
        update();
        return (CustomField) getCustomFields().remove(aKey);
    }

    /**
     * Allows setting a custom field directly. If a custom field exists in the
     * collection with the same key, it is replaced.
     *
     * @param key if the key
     * @param cf  the custom field
     */
    public void setCustomField(String key, CustomField cf) {
        assertCustomFieldFeature();

        if (cf == null) {
            // Passing null removes the field under the key and detaches it from this owner.
            cf = (CustomField) getCustomFields().remove(key);
            if (cf != null) {
                cf.setOwner(null);
            }
        } else {
            cf.setOwner(this);
            getCustomFields().put(key, cf);
        }

        update();
    }

    @Override
    public void clearCustomFields() throws UnsupportedOperationException {

        assertCustomFieldFeature();

        getCustomFields().clear();
        update();
    }

    // Utility methods

    public static boolean isEntitiesMatch(Entity entity1, Entity entity2) {
        if (entity1 != null) {
            return entity1.isSameAs(entity2);
        } else {
            return entity2 == null;
        }
    }

    /**
     * Removes the vector element that is equal to the given entity.
     *
     * @param e the entity to test equality against
     * @param v a vector with entities, where a vector element that is equal to
     *          the given one will be removed
     */
    public static void removeFirstElementSameAsFrom(Entity e, Vector v) {
        Entity ve;
        for (int i = 0; i < v.size(); i++) {
            // Only the first matching element is removed; the loop stops so indices do not shift
            // under it.
            ve = (Entity) v.elementAt(i);
            if (e.isSameAs(ve)) {
                v.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Checks if the given entity is contained in the list.
     *
     * @param e the entity to test equality against
     * @param l the list
     * @return <code>true</code> if the list contains an entity that is equal to
     * the given entity.
     */
    public static boolean containsElementSameAs(Entity e, List l) {
        Iterator i = l.iterator();
        while (i.hasNext()) {
            if (e.isSameAs(i.next())) {
                return true;
            }
        }
        return false;
    }

    public String getTempId() {
        return null;
    }

    public void setTempId(String id) {
        return;
    }

    /**
     * Encrypts the database id by transforming it to a hex/octal format. This
     * can be decoded using decryptId.
     *
     * @param id The OID to encrypt.
     * @return The encrypted OID.
     * @see #decryptId(String)
     */
    public static String encryptId(long id) {
        try {
            // The result is hex, a dash, octal, a dash; for id 100 that is "64-144-". Negative ids
            // give the two's-complement digits of each radix.
            String hex = Long.toHexString(id);
            String octal = Long.toOctalString(id);
            StringBuilder result = new StringBuilder(hex.length() + octal.length() + 2);
            int index = hex.length();
            result.append(hex);
            result.insert(index, '-');
            result.insert(index + 1, octal);
            result.insert(index + 1 + octal.length(), '-');
            return result.toString();
        } catch (Exception e) {
            slog.warn("EntityC: unable to encrypt id " + id);
            return null;
        }
    }

    /**
     * Decrypts an id in the hex/octal format produced by encryptId.
     *
     * @param id The encrypted OID.
     * @return The OID, or -1 if the id cannot be decrypted.
     * @see #encryptId(long)
     */
    public static long decryptId(String id) {
        try {
            int startOctal = id.indexOf('-');
            if (startOctal < 0) {
                return -1;
            }
            int finishOctal = id.indexOf('-', startOctal + 1);
            if (finishOctal < 0) {
                return -1;
            }
            StringBuilder hex = new StringBuilder(id.length());
            // The hex part is rebuilt from the text before the first dash plus any text after the
            // second, so "64-144-" yields hex "64" and octal "144", both 100.
            hex.append(id.substring(0, startOctal)).append(id.substring(finishOctal + 1));
            String octal = id.substring(startOctal + 1, finishOctal);
            // Hex and octal must parse to the same value or the id is rejected with -1; -1 is also
            // returned for missing dashes, bad digits or a null argument.
            long hexId = Long.parseLong(hex.toString(), 16);
            long octalId = Long.parseLong(octal, 8);
            if (hexId != octalId) {
                return -1;
            }
            return hexId;
        } catch (Exception e) {
            slog.warn("EntityC: unable to decrypting id " + id);
            return -1;
        }
    }

    /**
     * Unlike putCustomField this does not call update, and on an existing key the passed field is
     * not stored but still gets this entity as owner.
     */
    public void addCustomField(CustomField cf) throws UnsupportedOperationException {
        assertCustomFieldFeature();
        String aKey = cf.getKey();

        CustomField aField = (CustomField) getCustomFields().get(aKey);
        if (aField == null) {
            getCustomFields().put(aKey, cf);
        } else {
            aField.setValue(cf.getValue());
        }
        cf.setOwner(this);
    }

    private static String IPNAME = null;

    public static void setOwner(Collection c, Entity e) {
        if (c == null) {
            return;
        }
        Iterator it = c.iterator();
        while (it.hasNext()) {
            ((Entity) it.next()).setOwner(e);
        }
    }

    @Override
    public void setOwner(Entity e) {
        // A null owner is ignored rather than clearing the namespace.
        if (e == null) {
            return;
        }
        setNamespace(e.getNamespace());
    }

    @Override
    public boolean isOwnedBy(Entity e) {
        // Ownership is transitive: this walks the owner chain until a match or a null owner, so a
        // cyclic chain would not terminate.
        if ((getOwner() != null) && getOwner().isSameAs(e)) {
            return true;
        }
        return (getOwner() != null) && getOwner().isOwnedBy(e);
    }

    @Override
    public Entity getOwner() {
        return null;
    }

    /**
     * Returns a key that can be used for displaying this entity in a user
     * interface.
     *
     * @return a non-null string.
     */
    @Override
    public String getDisplayKey() {
        if (displayKey != null) {
            return displayKey;
        }

        // build a key from class name, namespace and object id
        StringBuilder key = new StringBuilder(100).append(getClass().getName());
        key.append('.');
        Namespace ns = getNamespace();
        if (ns != null) {
            key.append(ns.getShortName());
        } else {
            key.append("MAIN");
        }
        key.append('.');
        key.append(objectID);
        return key.toString();
    }

    /**
     * Sets a key that can be used for displaying this entity in a user
     * interface. That is, it's the same key that is returned during a call to
     * {@link #getDisplayKey()}.
     *
     * @param aKey a non-null <code>String</code>.
     */
    @Override
    public void setDisplayKey(String aKey) {
        displayKey = aKey;
    }

    @Override
    public String toString() {
        // build a useful key including hashcode
        StringBuilder key = new StringBuilder(100).append(getClass().getName());
        key.append('.');
        Namespace ns = getNamespace();
        if (ns != null) {
            key.append(ns.getShortName());
        } else {
            key.append("MAIN");
        }
        key.append('.');
        key.append(objectID);
        // The hash code is appended so that unsaved entities with the same key can be told apart
        // in logs.
        key.append('#');
        key.append(hashCode());
        return key.toString();
    }

    /**
     * Clones this entity bean. The clone gets no object id or GUID and new,
     * empty custom fields, external system ids and workflow state.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The clone keeps the namespace, status and timestamps but starts with id 0, no GUID and
        // empty custom fields, external ids and workflow state, so it is treated as a new entity.
        EntityC e = (EntityC) super.clone();
        e.customFields = new ValueHolder(new HashMap());
        e.objectID = 0;
        e.guid = null;
        e.namespace = namespace;
        e.externalSystemIds = new ValueHolder(new ArrayList());
        e.oCustomFields = null;
        e.oExternalSystemIds = null;
        e.workflowStateMap = new ValueHolder();
        return e;
    }

    /**
     * Returns the workflow state map, { if it exists}
     *
     * @return may return null
     */

    @Override
    public WorkflowStateMap getWorkflowStateMap() {
        return (workflowStateMap != null) ? (WorkflowStateMap) workflowStateMap.getValue() : null;
    }

    @Override
    public void setWorkflowStateMap(WorkflowStateMap stateMap) {
        if (workflowStateMap == null) {
            workflowStateMap = new ValueHolder();
        }
        workflowStateMap.setValue(stateMap);
    }

    /**
     * Returns the <code>NamedWorkflowState</code> instance for the
     * <code>Entity</code> under the specified key. The key corresponds to the
     * semantic usage of workflow state for this entity, e.g., the task
     * implementation key. A <code>Entity</code> may have several state machines
     * associated with itself yielding various forms of state curation. Note the
     * <code>WorkflowState</code> may be a <code>StateGroup</code> retrieved
     * using the group id/subId of the returned
     * <code>NamedWorkflowState</code>.
     *
     * @return a <code>NamedWorkflowState</code>, or <code>null</code> if the
     * workflow map is null or has no workflow state under the given key.
     */
    @Override
    public NamedWorkflowState getWorkflowState(String key) {
        WorkflowStateMap stateMap = getWorkflowStateMap();
        return (stateMap != null) ? stateMap.getWorkflowState(key) : null;
    }

    /**
     * Sets the <code>NamedWorkflowState</code> instance for the
     * <code>Entity</code> under the specified key. The key corresponds to the
     * semantic usage of workflow state for this entity, e.g., the task
     * implementation key. A <code>Entity</code> may have several state machines
     * associated with itself yielding various forms of state curation. The
     * workflow state map is created if it does not exist yet.
     *
     * @param key   The key/name for the workflow state
     * @param state The workflow state
     */
    @Override
    public void setWorkflowState(String key, NamedWorkflowState state) {
        // The map is created on first use so a state can always be stored.
        if (getWorkflowStateMap() == null) {
            setWorkflowStateMap(WorkflowFactory.newWorkflowStateMap());
        }
        getWorkflowStateMap().setWorkflowState(key, state);
    }

    /**
     * Returns the object registered for this entity in the active transaction,
     * this entity itself if it is a dependent, otherwise null
     *
     * @return the registered entity
     * @see com.galtaren.session.IdcSessionManager#getTransaction()
     */
    @Override
    public Entity getRegisteredObject() {
        // Dependents are their own registered object; otherwise any lookup failure or lack of an
        // active transaction gives null.
        if (this instanceof Dependent) {
            return this;
        } else {
            IdcTransaction tx = IdcSessionManager.getInstance().getTransaction();
            if ((tx != null) && tx.isActive()) {
                try {
                    return tx.getRegisteredObject(this);
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Shares the sticky properties of the original object with the clone.
     */
    public void postClone(DescriptorEvent event) {
        if (event.getOriginalObject() != null) {
            // The sticky map is shared by reference with the original, not copied, so changes
            // through either are seen by both; resetTransients never clears it.
            stickyPropertyMap = ((EntityC) event.getOriginalObject()).stickyPropertyMap;
        }
    }

    /**
     * Updates the modified date/time stamp
     */
    public void updateModifiedDateTime(DescriptorEvent event) {
        if (log.isDebugEnabled()) {
            log.debug("EntityC: call updateModifiedDateTime() on " + this);
        }
        // Column names are looked up once per concrete class and cached in a shared static map;
        // the table is taken from whichever row field is named "version", so a class whose row has
        // no version column never gets a modified date written.
        String tableField = modifiedDateTable.get(getClass());
        if (tableField == null) {
            Record row = event.getRecord();
            Iterator keys = row.keySet().iterator();
            DatabaseField field;
            while (keys.hasNext()) {
                field = (DatabaseField) keys.next();
                if ("version".equalsIgnoreCase(field.getName())) {
                    String table = field.getTableName();
                    tableField = table + ".modifiedDate";
                    modifiedDateTable.put(getClass(), tableField);
                    if (log.isDebugEnabled()) {
                        log.debug("EntityC: using table " + table + " to store modifiedDate field for class " + getClass());
                    }
                    break;
                }
            }
        }
        if (tableField != null) {
            // The in-memory modified time and the value written to the row are the same instant,
            // so the entity and the stored row agree after the update.
            modifiedDateTime = new Timestamp(new Date().getTime());
            DatabaseField field = new DatabaseField(tableField);
            Record row = event.getRecord();
            row.put(field, modifiedDateTime);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("EntityC: skip updateModifiedDateTime() since table with column version not found for " + this);
            }
        }
    }

    /**
     * Updates the last modified by
     */
    public void updateLastModifiedBy(DescriptorEvent event) {
        UnitOfWork uow = (UnitOfWork) event.getSession();
        User user = (User) uow.getProperty(LAST_MODIFIED_BY_KEY);
        // The lookup order is the unit-of-work property, then the current transaction's user, then
        // the session context's user; each failing lookup is swallowed and the next is tried.
        if (user == null) {
            // first try the current transaction if exists
            // second try to retrieve the user from the sessioncontext
            // if failed to find a user, then skip changes to
            // last modified by field
            try {
                IdcTransaction xact = IdcSessionManager.getInstance().getTransaction();
                if (xact != null) {
                    user = xact.getUser();
                }
            } catch (Exception e) {
                // no transaction user available
            }
            if (user == null) {
                try {
                    IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext();
                    if (ctx != null) {
                        user = (User) ctx.getUser();
                    }
                } catch (Exception e) {
                    // no session user available
                }
            }

            if (user != null) {
                // The user is registered into the unit of work only when it already has an id, the
                // user class is writable and the unit of work is active; otherwise the plain user
                // object is stored as the property.
                if (!uow.isClassReadOnly(UserC.class) && (user.getObjectID() != 0) && uow.isActive()) {
                    user = (User) uow.registerObject(user);
                }
                // Caching the user on the unit of work means later entities in the same commit
                // skip the transaction and session lookups.
                uow.setProperty(LAST_MODIFIED_BY_KEY, user);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("EntityC: skip updateLastModifiedBy() since no session/xact user is set");
                }
            }
        }
        // With no user found from any source, neither the in-memory field nor the row column is
        // touched.
        if (user != null) {
            setLastModifiedBy(user);
            String tableField = modifiedByTable.get(getClass());
            if (tableField == null) {
                Record row = event.getRecord();
                Iterator keys = row.keySet().iterator();
                DatabaseField field;
                while (keys.hasNext()) {
                    field = (DatabaseField) keys.next();
                    if ("version".equalsIgnoreCase(field.getName())) {
                        String table = field.getTableName();
                        tableField = table + ".lastModifiedById";
                        modifiedByTable.put(getClass(), tableField);
                        if (log.isDebugEnabled()) {
                            log.debug("EntityC: using table " + table + " to store modifiedBy field for class " + getClass());
                        }
                        break;
                    }
                }
            }
            if (tableField != null) {
                DatabaseField lmb = new DatabaseField(tableField);
                Record row = event.getRecord();
                // The user id is written as a BigDecimal, the numeric type used for row values
                // here, alongside the index values in assignIndex.
                row.put(lmb, new BigDecimal(user.getObjectId()));
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("EntityC: skip updateLastModifiedBy() since table with column version not found for " + this);
                }
            }
        }
    }

    public void postBuild(DescriptorEvent event) {
        try {
            // Descriptor event handlers log and swallow every exception so that a failure here
            // does not abort the surrounding persistence operation.
            registerMBean();
        } catch (Exception e) {
            log.error("EntityC: error when registering mbean during postBuild() on " + this, e);
        }
    }

    public void postMerge(DescriptorEvent event) {
        try {
            resetTransients();
        } catch (Exception e) {
            log.error("EntityC: error when performing postMerge() on " + this, e);
        }
    }

    public void postRefresh(DescriptorEvent event) {
        try {
            resetTransients();
            if (event.getOriginalObject() != null) {
                stickyPropertyMap = ((EntityC) event.getOriginalObject()).stickyPropertyMap;
            }
        } catch (Exception e) {
            log.error("EntityC: error when performing postRefresh() on " + this, e);
        }
    }

    public void aboutToInsert(DescriptorEvent event) {
        try {
            registerMBean();
        } catch (Exception e) {
            log.error("EntityC: error when registering mbean during aboutToInsert() on " + this, e);
        }
        try {
            updateLastModifiedBy(event);
        } catch (Exception e) {
            log.error("EntityC: error when performing postRefresh() on " + this, e);
        }
    }

    public void aboutToUpdate(DescriptorEvent event) {
        try {
            updateModifiedDateTime(event);
            // Both the modified date and the last modified user are set on update; insert sets
            // only the user, the date coming from the constructor.
            updateLastModifiedBy(event);
        } catch (Exception e) {
            log.error("EntityC: error when performing postRefresh() on " + this, e);
        }
    }

    protected void registerMBean() {
    }

    public EntityReferenceC getEntityReference(String name) {
        Object result;
        try {
            result = PropertyUtils.getProperty(this, name);
        } catch (Exception e) {
            return null;
        }
        if (!(result instanceof Entity)) {
            return null;
        }
        EntityReferenceC ref = new EntityReferenceC();
        ref.setObject(result);
        return ref;
    }

    public void setEntityReference(String name, EntityReferenceC ref) {
        try {
            PropertyUtils.setProperty(this, name, ref.getObject());
        } catch (Exception e) {
        }
    }

    @Override
    public IdcDateTime getCreatedDateTime() {
        return DateTimeFactory.newDateTime(createdDateTime);
    }

    @Override
    public java.sql.Timestamp getCreatedTimestamp() {
        return createdDateTime;
    }

    @Override
    public void setCreatedTimestamp(Timestamp createdTs) {
        // A null timestamp leaves the creation time unchanged.
        if (createdTs != null) {
            createdDateTime = new Timestamp(createdTs.getTime());
        }
    }

    @Override
    public Date getCreatedDate() {
        return createdDateTime;
    }

    @Override
    public IdcDateTime getModifiedDateTime() {
        if (modifiedDateTime == null) {
            return null;
        }
        return DateTimeFactory.newDateTime(modifiedDateTime);
    }

    public Date getModifiedJavaDateTime() {
        return modifiedDateTime;
    }

    @Override
    public Date getModifiedDate() {
        return modifiedDateTime;
    }

    @Override
    public User getLastModifiedBy() {
        return (lastModifiedBy != null) ? (User) lastModifiedBy.getValue() : null;
    }

    @Override
    public void setModifiedDate(Date modifiedDate) {
        // must copy values, this is a void and return non-immutable type
        this.modifiedDateTime = new java.sql.Timestamp(modifiedDate.getTime());
    }

    @Override
    public void setLastModifiedBy(User aUser) {
        if (lastModifiedBy == null) {
            lastModifiedBy = new ValueHolder();
        }
        lastModifiedBy.setValue(aUser);
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public void update() {
        modifiedDateTime = new Timestamp(new Date().getTime());
    }

    @Override
    public Calculator getCalculator(String name) {
        return CalculatorFactory.getCalculator(name, this);
    }

    @Override
    public void addUpdateObserver(EntityObserver anObserver) {
        PersistenceFactory.getNotificationManager().addUpdateObserver(this, anObserver);
    }

    @Override
    public EntityFacade getFacade(String name) {
        if (facades == null) {
            facades = new ConcurrentHashMap<String, EntityFacade>(5);
        }
        EntityFacade ef = facades.get(name);
        // A cached facade that now points at another entity is discarded and a new one created for
        // this entity; a null facade from the factory is not cached.
        if ((ef != null) && (ef.getEntity() != this)) {
            ef = null;
        }
        if (ef == null) {
            ef = FacadeFactory.newEntityFacade(name, this);
            if (ef != null) {
                ef.setEntity(this);
                facades.put(name, ef);
            }
        }
        return ef;
    }


    @Override
    public Object getService(String name) {
        Object service = EjbFactory.getObject(name);
        // Service factories are asked for a service bound to this entity; any other object is
        // returned as found.
        if (service instanceof ServiceFactory) {
            try {
                return ((ServiceFactory) service).getService(this);
            } catch (RemoteException re) {
                log.error("Remote exception when calling ServiceFactory named " + name, re);
                return null;
            }
        } else {
            return service;
        }
    }

    @Override
    public String getReferenceId() {
        // Unsaved entities are referenced by GUID; once an id exists the string form is cached
        // until resetTransients.
        if (getObjectId() == 0) {
            return getGUID();
        }
        if (s_objectId == null) {
            s_objectId = Long.toString(getObjectId());
        }
        return s_objectId;
    }

    @Override
    public String getEventTimeCategoryName() {
        return new StringBuilder(128).append("com.galtaren.facade.EventTime.").append(getClass().getName()).toString();
    }

    @Override
    public void resetFacadeTransients() {
        try {
            if (facades != null) {
                for (EntityFacade ef : facades.values()) {
                    ef.resetTransients();
                }
            }
        } catch (Exception e) {
            log.error("EntityC.resetFacadeTransients.ERROR - Exception while resetting the facades.", e);
        }
    }

    @Override
    public Object getProperty(String name) {
        return (propertyMap != null) ? propertyMap.get(name) : null;
    }

    @Override
    public void setProperty(String name, Object val) {
        if (propertyMap == null) {
            propertyMap = new ConcurrentHashMap<String, Object>();
        }
        propertyMap.put(name, val);
    }

    @Override
    public void removeProperty(String name) {
        if (propertyMap != null) {
            propertyMap.remove(name);
        }
    }

    @Override
    public void resetTransientProperties() {
        resetFacadeTransients();
        if (propertyMap != null) {
            propertyMap.clear();
        }
    }


    @Override
    public Object getStickyProperty(String name) {
        return (stickyPropertyMap != null) ? stickyPropertyMap.get(name) : null;
    }

    @Override
    public void setStickyProperty(String name, Object val) {
        if (stickyPropertyMap == null) {
            stickyPropertyMap = new ConcurrentHashMap<String, Object>();
        }
        stickyPropertyMap.put(name, val);
    }

    @Override
    public void removeStickyProperty(String name) {
        if (stickyPropertyMap != null) {
            stickyPropertyMap.remove(name);
        }
    }


    @Override
    public void resetStickyProperties() {
        if (stickyPropertyMap != null) {
            stickyPropertyMap.clear();
        }
    }


    @Override
    public void initTransients() {
        if (log.isDebugEnabled()) {
            log.debug("EntityC.initTransients.DEBUG : initializing transients for entity=" + this + ",version=" + getVersion());
        }
    }


    protected void assignIndex(DescriptorEvent event, String tableName, BigDecimal index) {
        Record row = event.getRecord();
        // The index is written to the "idx" column of the given table in the current row.
        DatabaseField indexField = new DatabaseField(tableName + ".idx");
        row.put(indexField, index);
    }

    protected BigDecimal nextIndexSequence(String sequenceName) throws IllegalArgumentException {
        // need to call db
        StringBuilder sql = new StringBuilder(100).append("SELECT ").append(sequenceName).append("INDEX_SEQ.NEXTVAL FROM DUAL");
        if (log.isDebugEnabled()) {
            log.debug("EntityC.nextIndexSequence.DEBUG : executing sql " + sql);
        }
        try {
            Vector resultSet = PersistenceFactory.newSession().executeSQL(sql.toString());
            Record row = (Record) resultSet.elementAt(0);
            // the row's one column: labelled NEXTVAL by Oracle, by the whole expression by H2
            BigDecimal val = new BigDecimal(String.valueOf(row.values().iterator().next()));
            return val;
        } catch (Exception e) {
            log.error("EntityC.nextIndexSequence.ERROR : Error when retrieving next index sequence number from DB for table=" + sequenceName, e);
            throw new IllegalArgumentException("Unknown database index sequence for table name=" + sequenceName);
        }
    }
}
